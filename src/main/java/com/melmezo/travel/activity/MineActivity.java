/*
 * Shows the logged-in user's profile header and their list of travels, drawn from the local
 * database and refreshed from the server. onCreate builds the views and, when logged in, starts
 * two background fetches. On success, each fetch writes through the DAOs and then posts back
 * through mHandler, where the header or refreshTravels redraws the screen. onResume always redraws
 * from the database and then picks the flipper page. The portrait picker works only after
 * initUserInfo has created photoUtil, whose camera, gallery and crop results come back through
 * onActivityResult.
 */
package com.melmezo.travel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.MineBonceListAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.dao.UserDAO;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.PhotoObtainManger;
import com.melmezo.travel.utils.image.SingleImageLoader;
import com.melmezo.travel.views.CommonPlusxView;
import com.melmezo.travel.views.DeleteTravelDialog;
import com.melmezo.travel.views.MultiSelectDialog;

import java.util.ArrayList;

public class MineActivity extends BaseActivity
{
	/**
	 * Screen density, written on every onCreate. Because it is static, all instances share the
	 * last value.
	 */
	private static float						scale							= 0;
	/**
	 * Created in initView. onResume and refreshTravels use it without a null check, so initView
	 * must run before either of them.
	 */
	private MineBonceListAdapter				adapter;
	private TextView							mineNameTextView;
	private ImageView							mineIconImageLoadView;
	private TextView							fansTextView;
	private TextView							zujiTextView;
	private TextView							zhaopianTextView;
	private UserDAO								userDAO;
	/**
	 * Written both by the initUserInfo worker and by refreshTravels, and null until a matching
	 * user row exists. The track button does nothing while it is null.
	 */
	private UserEntity							userEntity;
	private CommonPreferenceDAO					preferenceDAO;
	private TravelDAO							travelDAO;
	private PhotoObtainManger					photoUtil;
	private TravelService						service;
	private ViewFlipper							flipper;
	private TextView							travelCountTextView				= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);
		MineActivity.scale = this.getResources().getDisplayMetrics().density;
		this.preferenceDAO = new CommonPreferenceDAO(this);
		this.travelDAO = new TravelDAO(this);
		this.userDAO = new UserDAO(this);
		this.service = new TravelService();
		initView();
		// A logged-out user gets no network calls here. onResume then decides from cached travels
		// alone.
		if (this.preferenceDAO.isLogined())
		{
			initUserInfo();
			initUserTravels();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws from the database first, so cached travels appear before any fetch returns.
		this.refreshTravels();
		if (this.preferenceDAO.isLogined())
		{
			flipper.setDisplayedChild(1);
			initUserInfo();
			// Travels are fetched again only when the list is still empty. A user with cached rows
			// waits for the fetch started in onCreate.
			if (this.adapter.getDataSource().size() == 0)
			{
				initUserTravels();
			}
		}
		else
		{
			// A logged-out user still sees page 1 if travels remain in the database. Page 0, which
			// holds the login and try-now buttons, is shown only when the list is empty.
			if (this.adapter.getCount() > 0)
			{
				flipper.setDisplayedChild(1);
			}
			else
			{
				flipper.setDisplayedChild(0);
			}
		}
	}

	private void initView()
	{
		final ListView mineTravelListView = (ListView) findViewById(R.id.mineTravelListView);
		View headerView = LayoutInflater.from(this).inflate(R.layout.mine_header, null);
		// The header is added as a non-selectable row at list position 0, so every travel row is
		// offset by one.
		mineTravelListView.addHeaderView(headerView, null, false);
		ImageView coverImageLoadView = (ImageView) headerView.findViewById(R.id.coverImageLoadView);
		this.mineIconImageLoadView = (ImageView) headerView.findViewById(R.id.faceImageLoadView);
		this.mineNameTextView = (TextView) headerView.findViewById(R.id.nameTextView);
		this.zujiTextView = (TextView) headerView.findViewById(R.id.trackCount);
		this.zhaopianTextView = (TextView) headerView.findViewById(R.id.photoCount);
		this.fansTextView = (TextView) headerView.findViewById(R.id.fansCount);
		this.travelCountTextView = (TextView) headerView.findViewById(R.id.travelCountTextView);
		headerView.findViewById(R.id.chat).setVisibility(View.INVISIBLE);
		headerView.findViewById(R.id.follow).setVisibility(View.INVISIBLE);
		// pick one of the three header backgrounds at random
		int pos = (int) (Math.random() * 2.99);
		// Math.random() is below 1, so the product is below 2.99 and the cast yields only 0, 1 or
		// 2. For example, 0.7 gives 2.093, which truncates to 2.
		switch (pos)
		{
		case 0:
			coverImageLoadView.setImageResource(R.drawable.headbg1);
			break;
		case 1:
			coverImageLoadView.setImageResource(R.drawable.headbg2);
			break;
		case 2:
			coverImageLoadView.setImageResource(R.drawable.headbg3);
			break;
		}
		headerView.findViewById(R.id.photoLayout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent();
				// Sends the stored login id rather than userEntity, so this works before the user
				// row has loaded.
				intent.putExtra("userId", MineActivity.this.preferenceDAO.getLoginUserId());
				intent.setClass(MineActivity.this, UserPhotoActivity.class);
				startActivity(intent);
			}
		});
		headerView.findViewById(R.id.trackLayout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (MineActivity.this.userEntity != null)
				{
					Intent intent = new Intent();
					intent.putExtra("userId", MineActivity.this.userEntity.getId());
					intent.putExtra("userFace", MineActivity.this.userEntity.getFace());
					intent.setClass(MineActivity.this, TrackZoneHomeAcitivity.class);
					startActivity(intent);
				}
			}
		});
		headerView.findViewById(R.id.fansLayout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				String userId = MineActivity.this.preferenceDAO.getLoginUserId();
				Intent intent = new Intent();
				intent.putExtra("userId", userId);
				intent.setClass(MineActivity.this, PersonalFunsActivity.class);
				startActivity(intent);
			}
		});
		this.adapter = new MineBonceListAdapter(this, new ArrayList<TravelEntity>(), mHandler);
		mineTravelListView.setAdapter(this.adapter);
		mineTravelListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// skip the list header
				if (position > 0)
				{
					// For example, list position 3 maps to data index 2.
					position--;
				}
				// Keeps a click past the data from reading outside the list.
				if (position < MineActivity.this.adapter.getCount())
				{
					String travelId = MineActivity.this.adapter.getDataSource().get(position).getId();
					// The detail screen gets only the list index through the intent. The travel id
					// itself travels through preferences.
					MineActivity.this.preferenceDAO.setLastEditTravelId(travelId);
					L.i("MineActivity", "item click setLastEditTravelId: " + MineActivity.this.preferenceDAO.getLastEditTravelId());
					Intent intent = new Intent(MineActivity.this, MineTravelDetailSimpleActivity.class);
					intent.putExtra("position", position);
					MineActivity.this.startActivity(intent);
				}
			}
		});
		mineTravelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position > 0)
				{
					position--;
				}
				DeleteTravelDialog dialog = new DeleteTravelDialog(MineActivity.this, MineActivity.this.adapter.getDataSource().get(position));
				// Reloading on dismiss drops a travel that the dialog deleted from the database.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						MineActivity.this.refreshTravels();
					}
				});
				dialog.show();
				// Returning true consumes the long press, so the normal item click does not fire
				// after it.
				return true;
			}
		});
		// The login and try-now buttons live in the activity layout, outside the list header.
		findViewById(R.id.mine_login_Button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MineActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.mine_try_now_Button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MineActivity.this, CreateTravelActivity.class);
				startActivity(intent);
			}
		});
		ImageView bottomRightImageView = (ImageView) findViewById(R.id.botRightBtn);
		bottomRightImageView.setImageResource(R.drawable.chuanjianxiangce);
		bottomRightImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MineActivity.this, CreateTravelActivity.class);
				startActivity(intent);
			}
		});
		flipper = (ViewFlipper) findViewById(R.id.rootViewFlipper);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		CommonPlusxView plusView = (CommonPlusxView) findViewById(R.id.commonBottomPlus);
		plusView.close();
	}

	/**
	 * Fetches the user profile in the background, saves it to the user table and fills the header.
	 * The portrait click handler and photoUtil are set up here, so the portrait can be changed
	 * only after this has run.
	 */
	private void initUserInfo()
	{
		// photoUtil gets mHandler and the portrait view so it can report and show the picked image
		// itself.
		this.photoUtil = new PhotoObtainManger(this, this.mHandler, this.mineIconImageLoadView);
		this.httpManager.submit(new Runnable()
		{
			public void run()
			{
				// Runs on the httpManager worker; the entity is written here and read on the UI
				// thread, where refreshTravels may reset the field, so the posted runnable uses this copy.
				final UserEntity user = MineActivity.this.userEntity = MineActivity.this.service.invokeUserInfo(MineActivity.this.preferenceDAO.getSessionId(), MineActivity.this.preferenceDAO.getLoginUserId());
				L.d("user_debug", "userEntity ...  =" + user);
				// A null profile leaves the stored row and the header as they were.
				if (user != null)
				{
					// Updating the stored row means a later refreshTravels shows the new counts as
					// well.
					MineActivity.this.userDAO.update(user, "id = ?", new String[]
					{ user.getId() });
					MineActivity.this.mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							SingleImageLoader.getInstance().setHeadImage(MineActivity.this.mineIconImageLoadView, user.getFace());
							MineActivity.this.mineNameTextView.setText(user.getName());
							MineActivity.this.zujiTextView.setText("" + user.getTrackCount());
							MineActivity.this.zhaopianTextView.setText("" + user.getPhotoCount());
							MineActivity.this.fansTextView.setText("" + user.getFanCount());
						}
					});
				}
			}
		});
		this.mineIconImageLoadView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MineActivity.this.showModifyPortrait();
				return;
			}
		});
	}

	/**
	 * Downloads the user's travels and replaces the local copies under the rule below, then
	 * redraws the list from the database. A ServiceException is swallowed, so the screen keeps
	 * showing whatever is stored locally.
	 */
	private void initUserTravels()
	{
		this.httpManager.submit(new Runnable()
		{
			public void run()
			{
				try
				{
					// The two numeric arguments are passed to the service unchanged.
					ArrayList<TravelEntity> travelList = MineActivity.this.service.invokeMyTravels(MineActivity.this.preferenceDAO.getSessionId(), 200, 1);
					for (TravelEntity entity : travelList)
					{
						// Each downloaded travel is tagged with the login user's name and state 0
						// before it is stored.
						entity.setUserName(MineActivity.this.preferenceDAO.getLoginUserName());
						entity.setState(0);
					}
					ArrayList<TravelEntity> userTravelList = MineActivity.this.travelDAO.query(null, "userId = ? and state in( ? , ?, ? )", new String[]
					{ MineActivity.this.preferenceDAO.getLoginUserId(), "1", "2", "3" }, null);
					// replace the local copies only when there are no pending local changes
					if (userTravelList.size() == 0 && travelList.size() > 0)
					{
						// Delete then insert replaces every row for this user, not only the ones
						// that came back.
						MineActivity.this.travelDAO.delete("userId = ?", new String[]
						{ MineActivity.this.preferenceDAO.getLoginUserId() });
						MineActivity.this.travelDAO.insert(travelList);
					}
					// Redrawing is posted through mHandler so that list and view updates stay off
					// this worker.
					MineActivity.this.mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							MineActivity.this.refreshTravels();
						}
					});
				}
				catch (ServiceException e)
				{
				}
			}
		});
	}

	/**
	 * Reloads the header and the list from local storage only, with no network call. It is called
	 * from onResume, after a fetch and when the delete dialog is dismissed.
	 */
	public void refreshTravels()
	{
		this.userEntity = this.userDAO.getOne(null, "id = ?", new String[]
		{ this.preferenceDAO.getLoginUserId() });
		// With no stored user row, for example when logged out, the header keeps its previous
		// text.
		if (this.userEntity != null)
		{
			SingleImageLoader.getInstance().setHeadImage(this.mineIconImageLoadView, this.userEntity.getFace());
			L.d("user_debug", "userEntity.getTrackCount()   =" + this.userEntity.getTrackCount());
			this.mineNameTextView.setText(this.userEntity.getName());
			this.zujiTextView.setText("" + this.userEntity.getTrackCount());
			this.zhaopianTextView.setText("" + this.userEntity.getPhotoCount());
			this.fansTextView.setText("" + this.userEntity.getFanCount());
			this.travelCountTextView.setText("" + this.userEntity.getTravelCount());
		}
		// Rows in state 3 are left out, and the newest cTime comes first.
		ArrayList<TravelEntity> userTravelList = this.travelDAO.query(null, "userId = ? and state <> ? order by cTime desc", new String[]
		{ this.preferenceDAO.getLoginUserId(), "3" }, null);
		if (this.travelCountTextView != null)
		{
			// This overwrites the travel count set from userEntity just above. For example, with
			// four local rows of which one is in state 3, the header shows 3 whatever the server
			// count was.
			this.travelCountTextView.setText("" + userTravelList.size());
		}
		this.adapter.setDataSource(userTravelList);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The camera, gallery and crop results are handled by photoUtil; other codes are ignored.
		if (requestCode == PhotoObtainManger.CAMERA_RESULT)
		{
			this.photoUtil.getCameraResult(requestCode, resultCode, data);
		}
		if (requestCode == PhotoObtainManger.GALLERRY)
		{
			this.photoUtil.getGalleryResult(requestCode, resultCode, data);
		}
		if (requestCode == PhotoObtainManger.CROP)
		{
			this.photoUtil.getCropResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Each button dismisses the dialog before checking storage. Without external storage, the user
	 * gets a toast instead of the camera or gallery.
	 */
	private void showModifyPortrait()
	{
		final MultiSelectDialog dialog = new MultiSelectDialog(this);
		dialog.setTitle(getResources().getString(R.string.set_portrait_way));
		dialog.addBtn(getResources().getString(R.string.get_photo_camera), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (ImageUtils.isExternalStorageAvailable())
				{
					MineActivity.this.photoUtil.startCameraForPhoto();
				}
				else
				{
					Toast.makeText(MineActivity.this, "SD卡不存在，请检查SD卡", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.addBtn(getResources().getString(R.string.get_photo_gallary), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (ImageUtils.isExternalStorageAvailable())
				{
					MineActivity.this.photoUtil.getPhotoFromGallery();
				}
				else
				{
					Toast.makeText(MineActivity.this, "SD卡不存在，请检查SD卡", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}
}
