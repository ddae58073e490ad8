/*
 * Shows the contacts of a bound social account, matched against app users, in a list with
 * pull-to-refresh and load-more paging. onCreate reads the account type from the intent, resolves
 * the site code and bound Share, builds a FollowsListAdapter and, for any type other than 1,
 * starts a refresh. refreshThirdFriend and loadMoreThirdFriend run on HttpTaskManager's worker:
 * each fetches one page of contacts for the current type, joins their ids with getUids, asks
 * TravelService.invokeSiteFriend for the matching app users, then replaces or appends adapter
 * rows. A posted runOnUiThread block re-enables the list and resets the in-flight flag, while
 * per-site page counters carry paging state between calls.
 */
package com.melmezo.travel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.FollowsListAdapter;
import com.melmezo.travel.common.adapter.FriendListAdapter;
import com.melmezo.travel.common.share.Share;
import com.melmezo.travel.common.share.ShareBindManager;
import com.melmezo.travel.common.share.ShareURL;
import com.melmezo.travel.common.share.ShareUils;
import com.melmezo.travel.common.share.SnsUser;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.views.xlistview.XListView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FriendListActivity extends BaseActivity {
	/**
	 * Intent extra key for the bound-account type; its value chooses the site code, the Share and
	 * the branch taken in each switch.
	 */
	public static final String TYPE = "type";
	public static final int NAME = 1;
	/**
	 * Stays 0 when the extra is absent; it is compared with the ShareBindManager constants, and a
	 * value matching none leaves site as "" and runs no fetch branch.
	 */
	private int type = 0;
	private HttpTaskManager taskManager;
	private ShareBindManager shareBindManager;
	/**
	 * Built over an empty list; afterTextChanged passes each search text to its filter.
	 */
	private FriendListAdapter adapter;
	private Button cancel;
	private EditText editText;
	private ArrayList<SnsUser> list;
	private Share share;
	private TravelService travelService;
	private CommonPreferenceDAO dao;
	private StringBuffer uids;
	private String site = "";
	private String uid = "";
	private String sessionId;
	private XListView listView;
	private Handler handler = new Handler();
	private boolean hasMore = true;
	private FollowsListAdapter userAdapter;
	private ProgressDialog pd;
	/**
	 * Page sizes and cursors per site. The SHARE_SINA cursor is replaced by next_cursor from each
	 * response, while the SHARE_QQ and SHARE_DOUBAN indexes grow by one per load-more.
	 */
	private int sinaPerPageCount = 200;
	private int sinaPageIndex = 0;
	private int renrenPerPageCount = 50;
	private int renrenPageIndex = 1;
	private int qqPerPageCount = 30;
	private int qqPageIndex = 0;
	private int doubanPerPageCount = 20;
	private int doubanPageIndex = 0;
	
	/**
	 * Guards that stop a second load-more or refresh from starting while one is running; each is
	 * set false when its work starts and back to true only inside the UI-thread block that work
	 * posts.
	 */
	private boolean isLoadMore = true;
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list_activity);
		Intent intent = getIntent();
		type = intent.getIntExtra(TYPE, 0);
		shareBindManager = new ShareBindManager(this);
		taskManager = HttpTaskManager.getInstance();
		List<SnsUser> users = new ArrayList<SnsUser>();
		// Must run before any fetch, since site is sent with every invokeSiteFriend call.
		initSiteAndUid();
		adapter = new FriendListAdapter(users, this, taskManager, handler, type);
		listView = (XListView) findViewById(R.id.frined_listview);
		editText = (EditText) findViewById(R.id.friend_list_search_edit);
		cancel = (Button) findViewById(R.id.friend_list_search_cancel);
		// Supplies accessToken, uid and userName for the friend request URLs of the chosen site.
		share = shareBindManager.getBindShare(type);
		travelService = new TravelService();
		dao = new CommonPreferenceDAO(FriendListActivity.this);
		sessionId = dao.getSessionId();
		ArrayList<UserEntity> useList = new ArrayList<UserEntity>();
		// Rows in the visible list are UserEntity objects from the app server, not the raw SnsUser
		// contacts.
		userAdapter = new FollowsListAdapter(FriendListActivity.this, useList,
				mHandler, sessionId, dao.getLoginUserId(), httpManager);
		listView.setAdapter(userAdapter);
		renderListView();
		// With type 1 no page is loaded at start; rows appear only after a pull-to-refresh.
		if (type != 1) {
			refreshThirdFriend();
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendListActivity.this.finish();
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit re-runs the filter with the full current text, so clearing the box
				// filters with "".
				adapter.getFilter().filter(s.toString());
			}
		});

	}

	/**
	 * Enables both pull directions and routes them to refreshThirdFriend and loadMoreThirdFriend;
	 * taps open the tapped user's home screen.
	 */
	private void renderListView() {
		listView.setScrollable(true);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setAdapter(userAdapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh(XListView listview) {
				refreshThirdFriend();
			}

			@Override
			public void onLoadMore(XListView listview) {
				loadMoreThirdFriend();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// List positions run one ahead of adapter indexes, so a tap at 3 reads item 2; a
				// tap at 0 is left as 0 and reads the first item.
				if (position > 0) {
					position--;
				}
				Intent intent = new Intent();
				// The cast holds because userAdapter is built over UserEntity rows.
				intent.putExtra("userId", ((UserEntity)userAdapter.getItem(position)).getId());
				intent.setClass(FriendListActivity.this, UserHomeActivity.class);
				startActivity(intent);
			}
	
		});
	}

	/**
	 * Reloads the first page for the current type on the worker thread, resets that site's cursor
	 * and replaces all rows with the matched app users.
	 */
	private void refreshThirdFriend() {
		taskManager.submit(new Runnable() {

			@Override
			public void run() {
				// Checked on the worker thread; a refresh requested while isRefresh is false is
				// dropped, not queued.
				if (isRefresh) {
					isRefresh = false;
					// The list stays unscrollable and unclickable until enableXListView runs in
					// the posted UI block.
					diableXListView(listView);
					ArrayList<SnsUser> firstList = new ArrayList<SnsUser>();
					switch (type) {
					case ShareBindManager.SHARE_SINA:
						// Refresh always asks from cursor 0 with 200 per page; the next_cursor the
						// reply carries becomes the start of the next load-more.
						sinaPageIndex = 0;
						try {
							String result = ShareUils.getData(ShareURL
									.getSinaFriendUrl(share.accessToken,
											share.uid, share.userName,
											sinaPerPageCount + "", sinaPageIndex
													+ ""));
							JSONObject obj = new JSONObject(result);
							// optInt gives 0 when next_cursor is absent, so the next load-more
							// starts from the first page again.
							sinaPageIndex = obj.optInt("next_cursor");
							JSONArray jsonArray = obj.getJSONArray("users");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray
										.get(i);
								SnsUser snsUser = new SnsUser();
								// optLong yields 0 for a missing id, so such a contact is sent as
								// "0".
								snsUser.id = jsonObject.optLong("id") + "";
								snsUser.name = jsonObject
										.optString("screen_name");
								snsUser.smallImageUrl = jsonObject
										.optString("profile_image_url");
								firstList.add(snsUser);
							}
							String uids = getUids(firstList);
							final ArrayList<UserEntity> resetList = travelService
									.invokeSiteFriend(sessionId, site, uids);
							// setFollowList replaces the rows on the UI thread, together with
							// notifyDataSetChanged, so the adapter's data and the view stay in step.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									userAdapter.setFollowList(resetList);
									userAdapter.notifyDataSetChanged();
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Posted even after an exception, so a failed request still clears the
						// refresh spinner and allows the next refresh.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								isRefresh = true;
								enableXListView(listView);
								userAdapter.notifyDataSetChanged();
							}
						});
						break;
					case ShareBindManager.SHARE_RENREN:
						ArrayList<SnsUser> renrenFirstList = new ArrayList<SnsUser>();
						// Refresh resets the page index to 0 and requests renrenPerPageCount (50)
						// contacts.
						renrenPageIndex = 0;
						try {
							String url = "https://api.renren.com/restserver.do";
							String result = ShareUils.postData(url,
									ShareURL.getRenRenFriendUrl(
											share.accessToken, renrenPageIndex
													+ "", renrenPerPageCount
													+ ""));
							// The reply must be a top-level JSON array; anything else throws,
							// skips to the catch and leaves the current rows as they were.
							JSONArray jsonArray = new JSONArray(result);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray
										.get(i);
								SnsUser snsUser = new SnsUser();
								snsUser.id = jsonObject.optString("id");
								snsUser.name = jsonObject.optString("name");
								snsUser.smallImageUrl = jsonObject
										.optString("headurl");
								renrenFirstList.add(snsUser);
							}
							String uids = getUids(renrenFirstList);
							final ArrayList<UserEntity> resetList = travelService
									.invokeSiteFriend(sessionId, site, uids);
							userAdapter.setFollowList(resetList);
						} catch (Exception e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								isRefresh = true;
								enableXListView(listView);
								userAdapter.notifyDataSetChanged();
							}
						});
						break;
					case ShareBindManager.SHARE_QQ:
						try {
							qqPageIndex = 0;
							String result = ShareUils.getData(ShareURL
									.getQQFriendUrl(share.accessToken,
											share.uid, qqPerPageCount, qqPageIndex));
							System.out.println("qq:" + result);
							JSONObject jsonObject = new JSONObject(result);
							// Only ret 0 is treated as success; any other code leaves the rows
							// untouched, but the UI block below still re-enables the list.
							if (jsonObject.optInt("ret") == 0) {
								// data is read as text and parsed again, so it works whether the
								// reply holds it as a nested object or as a JSON string.
								JSONObject jobj = new JSONObject(jsonObject.optString("data"));
								JSONArray jsonArray = jobj.getJSONArray("info");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject friendJson = (JSONObject)jsonArray.get(i);
									SnsUser snsUser = new SnsUser();
									// getString throws when openid is missing, which abandons the
									// whole page rather than skipping one contact.
									snsUser.id = friendJson.getString("openid");
									snsUser.name = friendJson.optString("nick");
									snsUser.accout = friendJson.optString("name");
									// Appends "/30" to the head URL; with an empty head the result
									// is just "/30".
									snsUser.smallImageUrl = friendJson.optString("head") + "/30";
									firstList.add(snsUser);
								}
								String uids = getUids(firstList);
								final ArrayList<UserEntity> resetList = travelService.invokeSiteFriend(
										sessionId, site, uids);
								userAdapter.setFollowList(resetList);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								isRefresh = true;
								enableXListView(listView);
								userAdapter.notifyDataSetChanged();
							}
						});
						break;
					case ShareBindManager.SHARE_DOUBAN:
						doubanPageIndex = 0;
						// Refresh asks for start-index 0 with max-results 20, and the reply is
						// parsed as XML, not JSON.
						String result = ShareUils.getData("http://api.douban.com/people/" + 
								share.uid + "/contacts?start-index="+doubanPageIndex+"&max-results=" + doubanPerPageCount);
						// Gets an empty list if the XML cannot be parsed, so no ids are sent and
						// the result comes from an empty uids string.
						ArrayList<SnsUser> doubanList = getDoubanFriendList(result);
						String uids = getUids(doubanList);
						final ArrayList<UserEntity> resetList = travelService
								.invokeSiteFriend(sessionId, site, uids);
						userAdapter.setFollowList(resetList);
						runOnUiThread(new Runnable() {
	
							@Override
							public void run() {
								isRefresh = true;
								enableXListView(listView);
								userAdapter.notifyDataSetChanged();
							}
						});
						break;
					}
				}
			}
		});
	}

	/**
	 * Loads the next page for the current type and appends the matched users; ignored while a
	 * previous load-more is still running.
	 */
	private void loadMoreThirdFriend() {
		if (isLoadMore) {
			// Re-resolves site and uid before every page, so each request uses the current
			// binding.
			initSiteAndUid();
			isLoadMore = false;
			taskManager.submit(new Runnable() {

				@Override
				public void run() {
					diableXListView(listView);
					ArrayList<SnsUser> moreList = new ArrayList<SnsUser>();
					switch (type) {
					case ShareBindManager.SHARE_SINA:
						try {
							String result = ShareUils.getData(ShareURL
									.getSinaFriendUrl(share.accessToken,
											share.uid, share.userName,
											sinaPerPageCount + "", sinaPageIndex
													+ ""));
							JSONObject obj = new JSONObject(result);
							// Advances the cursor from this reply; a failed request leaves it
							// where it was, so the same page is asked for again.
							sinaPageIndex = obj.optInt("next_cursor");
							JSONArray jsonArray = obj.getJSONArray("users");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray
										.get(i);
								SnsUser snsUser = new SnsUser();
								snsUser.id = jsonObject.optLong("id") + "";
								snsUser.name = jsonObject
										.optString("screen_name");
								snsUser.smallImageUrl = jsonObject
										.optString("profile_image_url");
								moreList.add(snsUser);
							}
							String uids = getUids(moreList);
							final ArrayList<UserEntity> addList = travelService
									.invokeSiteFriend(sessionId, site, uids);
							// Appends to the existing rows instead of replacing them as refresh
							// does.
							userAdapter.addNextData(addList);
						} catch (Exception e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								isLoadMore = true;
								enableXListView(listView);
								userAdapter.notifyDataSetChanged();
							}
						});
						break;
					case ShareBindManager.SHARE_RENREN:
						try {
							String url = "https://api.renren.com/restserver.do";
							String result = ShareUils.postData(url,
									ShareURL.getRenRenFriendUrl(
											share.accessToken, renrenPageIndex
													+ "", renrenPerPageCount
													+ ""));
							JSONArray jsonArray = new JSONArray(result);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray
										.get(i);
								System.out.println("renren:"+jsonObject);
								SnsUser snsUser = new SnsUser();
								snsUser.id = jsonObject.optString("id");
								snsUser.name = jsonObject.optString("name");
								snsUser.smallImageUrl = jsonObject
										.optString("headurl");
								moreList.add(snsUser);
							}
							String uids = getUids(moreList);
							final ArrayList<UserEntity> addList = travelService
									.invokeSiteFriend(sessionId, site, uids);
							userAdapter.addNextData(addList);
						} catch (Exception e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								isLoadMore = true;
								enableXListView(listView);
								userAdapter.notifyDataSetChanged();
							}
						});
						break;
					case ShareBindManager.SHARE_QQ:
						try {
							// Incremented before the request, so the first load-more after a
							// refresh asks for page 1; a failed request still leaves the index
							// advanced.
							qqPageIndex++;
							String result = ShareUils.getData(ShareURL
									.getQQFriendUrl(share.accessToken,
											share.uid, qqPerPageCount, qqPageIndex));
							System.out.println("qq:" + result);
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.optInt("ret") == 0) {
								JSONObject jobj = new JSONObject(jsonObject.optString("data"));
								JSONArray jsonArray = jobj.getJSONArray("info");
								for (int i = 0; i  < jsonArray.length(); i++) {
									JSONObject friendJson = (JSONObject)jsonArray.get(i);
									SnsUser snsUser = new SnsUser();
									snsUser.id = friendJson.getString("openid");
									snsUser.name = friendJson.optString("nick");
									snsUser.accout = friendJson.optString("name");
									snsUser.smallImageUrl = friendJson.optString("head") + "/30";
									moreList.add(snsUser);
								}
								String uids = getUids(moreList);
								final ArrayList<UserEntity> addList = travelService
										.invokeSiteFriend(sessionId, site, uids);
								userAdapter.addNextData(addList);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
	
							@Override
							public void run() {
								isLoadMore = true;
								enableXListView(listView);
								userAdapter.notifyDataSetChanged();
							}
						});
						break;
					case ShareBindManager.SHARE_DOUBAN:
						// Incremented before the request: start-index goes 0 on refresh, then 1, 2
						// and so on, one step per load-more.
						doubanPageIndex++;
						String doubanUrl = "http://api.douban.com/people/"
								+ share.uid + "/contacts?start-index=" + doubanPageIndex + "&max-results=" +
								doubanPerPageCount;
						String result = ShareUils.getData(doubanUrl);
						ArrayList<SnsUser> doubanList = getDoubanFriendList(result);
						String uids = getUids(doubanList);
						final ArrayList<UserEntity> addList = travelService
								.invokeSiteFriend(sessionId, site, uids);
						userAdapter.addNextData(addList);
						runOnUiThread(new Runnable() {
	
							@Override
							public void run() {
								isLoadMore = true;
								enableXListView(listView);
								userAdapter.notifyDataSetChanged();
							}
						});
						break;
					}
				}
			});
		}
	}

	/**
	 * Maps type to the site code sent to invokeSiteFriend and to the bound account's uid; an
	 * unmatched type keeps the previous values.
	 */
	private void initSiteAndUid() {
		switch (type) {
		case ShareBindManager.SHARE_QQ:
			site = "qq";
			uid = shareBindManager.getBindShare(ShareBindManager.SHARE_QQ).uid;
			break;
		case ShareBindManager.SHARE_SINA:
			site = "sina";
			uid = shareBindManager.getBindShare(ShareBindManager.SHARE_SINA).uid;
			break;
		case ShareBindManager.SHARE_RENREN:
			site = "xn";
			uid = shareBindManager.getBindShare(ShareBindManager.SHARE_RENREN).uid;
			break;
		case ShareBindManager.SHARE_DOUBAN:
			site = "db";
			uid = shareBindManager.getBindShare(ShareBindManager.SHARE_DOUBAN).uid;
			break;
		 
		}
	}

	/**
	 * Sets each contact's state from the app users: a match by the per-site id copies the app id,
	 * face and name and sets follow or notfollow; otherwise it is invite. With an empty entity
	 * list every contact becomes invite.
	 */
	private void getFriends(List<SnsUser> snsUsers,
			List<UserEntity> userEntities) {
		for (SnsUser snsUser : snsUsers) {
			if (userEntities.size() > 0) {
				for (UserEntity entity : userEntities) {
					// The break keeps the first match; later non-matching entities cannot reset
					// the state to invite.
					if (compareSnsUserAndUserEntity(snsUser, entity, type)) {
						snsUser.uid = entity.getId();
						snsUser.hostImageUrl = entity.getFace();
						snsUser.hostName = entity.getName();
						snsUser.state = (entity.isFollow() ? SnsUser.State.follow
								: SnsUser.State.notfollow);
						L.e("snsUser", "is in 517");
						break;
					} else {
						snsUser.state = SnsUser.State.invite;
					}
				}
			} else {
				snsUser.state = SnsUser.State.invite;
			}
		}
	}

	/**
	 * Compares the contact id with the app user's stored id for the same site; an unmatched type
	 * returns false.
	 */
	private boolean compareSnsUserAndUserEntity(SnsUser snsUser,
			UserEntity entity, int type) {
		boolean result = false;
		switch (type) {
		case ShareBindManager.SHARE_QQ:
			if (snsUser.id.equals(entity.getQqUserId())) {
				result = true;
			} else {
				result = false;
			}
			break;
		case ShareBindManager.SHARE_SINA:
			if (snsUser.id.equals(entity.getSinaUserId())) {
				result = true;
			} else {
				result = false;
			}
			break;
		case ShareBindManager.SHARE_RENREN:
			if (snsUser.id.equals(entity.getXnUserId())) {
				result = true;
			} else {
				result = false;
			}
			break;
		case ShareBindManager.SHARE_DOUBAN:
			if (snsUser.id.equals(entity.getDbUserId())) {
				result = true;
			} else {
				result = false;
			}
			break;
		 
		}
		return result;
	}

	/**
	 * Joins contact ids with commas for invokeSiteFriend, reusing the uids field as its buffer.
	 */
	private String getUids(List<SnsUser> tempList) {
		uids = new StringBuffer();
		for (SnsUser sns : tempList) {
			uids.append(sns.id).append(",");
		}
		// With an empty list the buffer is empty and an empty string is returned. Example: ids
		// "7" and "9" build "7,9," and this returns "7,9".
		if (uids.length() > 0) {
			uids.deleteCharAt(uids.length() - 1);
		}
		return uids.toString();
	}

	/**
	 * Acts on the listView field and blocks scrolling, focus and clicks while a fetch is in
	 * flight.
	 */
	private void diableXListView(XListView listview) {
		listView.setScrollable(false);
		listView.setFocusable(false);
		listView.setClickable(false);
	}

	/**
	 * Stops both the load-more and refresh indicators, so one call ends either kind of fetch.
	 */
	private void enableXListView(XListView listView) {
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setScrollable(true);
		listView.setFocusable(true);
		listView.setClickable(true);
	}

	/**
	 * Walks the XML with a pull parser: a start tag named entry opens a new SnsUser, the id, title
	 * and link tags inside it fill its fields, and the matching end tag adds it to the list. Tags
	 * outside an entry are ignored because user is null there. If parsing throws, the contacts
	 * collected so far are returned.
	 */
	private ArrayList<SnsUser> getDoubanFriendList(String result) {
		ArrayList<SnsUser> list = new ArrayList<SnsUser>();

		try {
			SnsUser user = null;  

			XmlPullParserFactory pullParserFactory;

			pullParserFactory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(new StringReader(result));

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					System.out.println("start_document");
					break;

				case XmlPullParser.START_TAG:
					if ("entry".equals(parser.getName())) {
						user = new SnsUser();
					}
					if (user != null) {
						if ("id".equals(parser.getName())) {
							String id = parser.nextText();
 							// Keeps the text after the last "/", so "a/b/42" gives "42"; text
 							// without a slash gives index -1 and the whole string is kept.
 							int index = id.lastIndexOf("/");
							try {
								user.id = id.substring(index + 1);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}

						if ("title".equals(parser.getName())) {
							user.name = parser.nextText();
						}
						// icon links carry rel="icon" as attribute 1 and the image href as attribute 0
						if ("link".equals(parser.getName())) {
							String icon =parser.getAttributeValue(1);
							if ("icon".equals(icon)) {
								user.smallImageUrl = parser.getAttributeValue(0);
							}
						}
					}
					break;

				case XmlPullParser.END_TAG:

					// Adds the contact only when an entry was actually opened, then clears user so
					// the next entry starts fresh.
					if ("entry".equals(parser.getName()) && (user != null)) {
						list.add(user);
						user = null;
					}
					break;

				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Public inner class holding a display name and image URL.
	 */
	public class User {
		public String name;
		public String imageUrl;
	}
}
