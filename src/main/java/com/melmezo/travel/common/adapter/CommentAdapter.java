/*
 * Shows a travel's comments as a list in which each top-level comment is followed by its replies,
 * and offers reply, delete or view-user actions for each row. Incoming lists go through
 * getSortList, which orders them into threads and fills in reply target names, before refilling
 * the one commentList the adapter keeps. getView binds a row from that list, looking up a photo in
 * the local record store for top-level comments. Deletes run on the HTTP task manager, and their
 * results are posted back through the handler. After addItems, addItem or setDataSource the caller
 * must call notifyDataSetChanged; only a successful delete calls it here.
 */
package com.melmezo.travel.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.ReplyActivity;
import com.melmezo.travel.activity.UserHomeActivity;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.common.voice.VoicePlayer;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.CommentEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.FaceManager;
import com.melmezo.travel.utils.ImageUtils;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.utils.ToastUtil;
import com.melmezo.travel.views.MultiSelectDialog;
import com.melmezo.travel.views.VoiceButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

	/**
	 * Kept for the adapter's whole life; setDataSource and addItem clear and refill this same
	 * object rather than replacing it.
	 */
	private ArrayList<CommentEntity> commentList;

	private CommonPreferenceDAO preferenceDAO;
	private Context context;
	/**
	 * Passed to image loads for each row and used to post delete results back from the background
	 * task.
	 */
	private Handler handler;

	private TravelService service = new TravelService();

	protected HttpTaskManager httpManager = HttpTaskManager.getInstance();

	public CommentAdapter(Context context, ArrayList<CommentEntity> commentList, Handler handler) {
		this.commentList = commentList;
		this.context = context;
		this.handler = handler;
		this.preferenceDAO = new CommonPreferenceDAO(context);
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the comment; the comments are read through
		// getDataSource instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends without threading or notifying, so the added comments keep their given order after
	 * the current ones.
	 */
	public void addItems(ArrayList<CommentEntity> moreList) {
		commentList.addAll(moreList);
	}

	/**
	 * The new comment goes to the front, then the whole list is re-threaded so that a reply moves
	 * under its parent instead of staying at the top.
	 */
	public void addItem(CommentEntity entity) {
		commentList.add(0, entity);
		setDataSource(commentList);
	}

	public ArrayList<CommentEntity> getDataSource() {
		return commentList;
	}

	public void setDataSource(ArrayList<CommentEntity> dataList) {
		// Sorting has to come before the clear, because addItem passes commentList itself as
		// dataList and clearing first would leave nothing to sort.
		ArrayList<CommentEntity> sortList = getSortList(dataList);
		commentList.clear();
		this.addItems(sortList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
		}
		final CommentEntity entity = commentList.get(position);
		ImageLoadView iconImageLoadView = (ImageLoadView) convertView.findViewById(R.id.commentListItemUserIcon);
		final ImageLoadView imageLoadView = (ImageLoadView) convertView.findViewById(R.id.commentListItemImage);
		// Listeners are set again on every bind because rows are recycled, so a row never keeps
		// the previous comment's click targets.
		iconImageLoadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent((Activity) context, UserHomeActivity.class);
				intent.putExtra("userId", entity.getUserId());
				context.startActivity(intent);
			}
		});
		TextView contentTextView = (TextView) convertView.findViewById(R.id.commentListItemTextView);
		TextView nameTextView = (TextView) convertView.findViewById(R.id.commentListItemNameTextView);
		TextView timeTextView = (TextView) convertView.findViewById(R.id.commentListItemTimeTextView);
		TextView replyTextView = (TextView) convertView.findViewById(R.id.commentListItemReplyTextView);
		TextView huifuTextView = (TextView) convertView.findViewById(R.id.commentListItemHuifuTextView);
		TextView huifuNameTextView = (TextView) convertView.findViewById(R.id.commentListItemHuifuNameTextView);
		VoiceButton button = (VoiceButton) convertView.findViewById(R.id.voiceIMG);
		RelativeLayout voiceView = (RelativeLayout) convertView.findViewById(R.id.commentListItemVoiceView);
		final TextView voiceTextView = (TextView) convertView.findViewById(R.id.commentListItemVoiceTextView);
		final ImageView voiceImage = (ImageView) convertView.findViewById(R.id.commentListItemVoiceImageView);

		contentTextView.setText(entity.getContent());
		FaceManager.getInstance(context).setEmotionParten(contentTextView);
		nameTextView.setText(entity.getUserName());
		// cTime is in seconds and is scaled to milliseconds, so "1500" becomes 1,500,000; it must
		// be numeric, or valueOf throws.
		timeTextView.setText(StringUtils.convertSecondsToMMDDHHMMString(Long.valueOf(entity.getcTime()) * 1000));
		RecordDAO recordDAO = new RecordDAO(context);
		// A comment counts as top-level when its replyId is zero or points at itself; only then
		// are the avatar and any photo shown.
		if (StringUtils.isZero(entity.getReplyId()) || entity.getReplyId().equals(entity.getId())) {
			iconImageLoadView.setVisibility(View.VISIBLE);
			replyTextView.setVisibility(View.GONE);
			huifuTextView.setVisibility(View.GONE);
			huifuNameTextView.setVisibility(View.GONE);
			iconImageLoadView.setImageUrl(entity.getUserFace(), handler);
			// The record is looked up at most once per comment: its pic, or the no_display_photo
			// marker when the record is missing or not of type 6, is stored on the entity, so
			// later binds skip the query.
			if (!StringUtils.isZero(entity.getRecordId()) && TextUtils.isEmpty(entity.getPhotoPath())) {
				RecordEntity recordEntity = recordDAO.getOne(
				        null,
				        "id = ?",
				        new String[] {
					        entity.getRecordId()
				        });
				if (recordEntity != null && recordEntity.getRecordType() == 6) {
					entity.setPhotoPath(recordEntity.getPic());
				} else {
					entity.setPhotoPath("no_display_photo");
				}
			}
			if (!TextUtils.isEmpty(entity.getPhotoPath()) && !entity.getPhotoPath().equals("no_display_photo")) {
				imageLoadView.setVisibility(View.VISIBLE);
				String imageUrl = ImageUtils.converImageUrl(720, 2000, "f",
				        entity.getPhotoPath());
				imageLoadView.setImageUrl(imageUrl, handler);
			} else {
				imageLoadView.setVisibility(View.GONE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the avatar's space, so a reply sits indented under
			// its parent.
			iconImageLoadView.setVisibility(View.INVISIBLE);
			imageLoadView.setVisibility(View.GONE);
			replyTextView.setVisibility(View.VISIBLE);
			// The reply target label appears only when this reply carries an hfUserName, which
			// getSortList may have filled in.
			if (TextUtils.isEmpty(entity.getHfUserName())) {
				huifuTextView.setVisibility(View.GONE);
				huifuNameTextView.setVisibility(View.GONE);
			} else {
				huifuTextView.setVisibility(View.VISIBLE);
				huifuNameTextView.setVisibility(View.VISIBLE);
				huifuNameTextView.setText(entity.getHfUserName());
			}

		}

		// A comment with a voice clip shows its text inside the voice view and hides the plain
		// text view.
		if (TextUtils.isEmpty(entity.getVoice())) {
			contentTextView.setVisibility(View.VISIBLE);
			voiceView.setVisibility(View.GONE);
		} else {
			voiceTextView.setText(entity.getContent());
			contentTextView.setVisibility(View.GONE);
			voiceView.setVisibility(View.VISIBLE);
			voiceView.setClickable(true);
			voiceView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The icon switches to the pause image when playback starts and back to the
					// play image when it stops.
					VoicePlayer.getInstance().play(entity.getVoice(), new VoicePlayer.VoicePlayCallback() {

						@Override
						public void onVoiceStopCallback() {
							voiceImage.setImageResource(R.drawable.talk_voiceplay);
						}

						@Override
						public void onVoiceStartCallback(long length) {
							voiceImage.setImageResource(R.drawable.talk_voicepause);
						}

						@Override
						public void onTimeChange(long time) {
						}
					});
				}
			});
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final MultiSelectDialog dialog = new MultiSelectDialog((Activity) context);
				dialog.setTitle("");
				dialog.addBtn("回复", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(context, ReplyActivity.class);
						intent.putExtra("travelId", entity.getTravelId());
						intent.putExtra("recordId", entity.getRecordId());
						// Replying to a top-level comment sends its own id as replyId, and
						// replying to a reply reuses that reply's replyId, so every answer joins
						// the root comment's thread.
						intent.putExtra(
						        "replyId",
						        StringUtils.isZero(entity.getReplyId()) ? entity.getId() : entity.getReplyId());
						intent.putExtra("hfUserId", entity.getUserId());
						context.startActivity(intent);
					}
				});
				// Only the logged-in user's own comments offer delete; anyone else's offer a link
				// to that author's page instead.
				if (entity.getUserId().equals(preferenceDAO.getLoginUserId())) {
					dialog.addBtn("删除", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The delete call runs on the task manager's thread; each outcome is
							// posted through the handler, so the list and the toasts are changed
							// there rather than here.
							httpManager.submit(new Runnable() {

								@Override
								public void run() {
									try {
										service.invokeDelComment(preferenceDAO.getSessionId(), entity.getId());
										handler.post(new Runnable() {

											@Override
											public void run() {
												// Removes the comment itself, wherever it now sits in
												// the list.
												commentList.remove(entity);
												notifyDataSetChanged();
											}
										});
									} catch (ServiceException e) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												ToastUtil.show(context, "删除失败，请重试");
											}
										});
									} catch (Exception e) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												ToastUtil.show(context, R.string.network_bad);
											}
										});
									}
								}
							});
						}
					});
				} else {
					dialog.addBtn("查看TA", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent((Activity) context, UserHomeActivity.class);
							intent.putExtra("userId", entity.getUserId());
							context.startActivity(intent);
						}
					});
				}
				dialog.show();
			}
		});
		return convertView;
	}

	/**
	 * Builds threads by walking the input from last to first. A top-level comment goes to the
	 * front, so top-level comments keep their input order; a reply goes right after the last row
	 * that is its parent or shares its replyId, and a reply whose parent is not yet placed is
	 * dropped. Each reply must therefore come before its parent in the input. Example: for [R1,
	 * R2, A], with both replies to A, the result grows as [A], then [A, R2], then [A, R2, R1].
	 */
	private ArrayList<CommentEntity> getSortList(ArrayList<CommentEntity> list) {
		ArrayList<CommentEntity> sortList = new ArrayList<CommentEntity>();
		// Maps the userId of each placed comment to its userName, so a later reply whose hfUserId
		// matches gets that name as its reply target.
		Map<String, String> userMap = new HashMap<String, String>();
		for (int i = list.size() - 1; i >= 0; i--) {
			CommentEntity entity = list.get(i);
			String replyId = entity.getReplyId();
			if (!TextUtils.isEmpty(replyId) && !replyId.equals("0") && !replyId.equals(entity.getId())) {
				int pos = -1;
				for (int j = 0; j < sortList.size(); j++) {
					// pos ends at the last match, not the first, so the reply goes after the
					// others already in that thread.
					if (entity.getReplyId().equals(sortList.get(j).getId())
					        || entity.getReplyId().equals(sortList.get(j).getReplyId())) {
						pos = j;
					}
				}
				if (-1 != pos) {
					if (userMap.containsKey(entity.getHfUserId())) {
						entity.setHfUserName(userMap.get(entity.getHfUserId()));
					}
					sortList.add(pos + 1, entity);
					userMap.put(entity.getUserId(), entity.getUserName());
				}
			} else {
				sortList.add(0, entity);
				userMap.put(entity.getUserId(), entity.getUserName());
			}
		}
		return sortList;
	}
}
