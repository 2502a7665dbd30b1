/*
 * Binds a list of reviews and their replies to an ExpandableListView, with each RecommendationItem
 * as a group row and each of its ReplyBean entries as a child row. setData replaces the list and
 * runs data(), which marks the first online and the first offline item so that fillGroupView can
 * show a section header above them. getGroupView and getChildView reuse rows through ViewHolder
 * and ChildHolder, fill them, and attach click handlers for voice playback, likes, profile jumps,
 * replying and long-press deletion. Deletion goes through deleteReivewAndReply, which notifies
 * RecommendationLogic, possibly asks the server to delete, edits mList in place and refreshes the
 * list. Load-more only works after both setListView and setCallBack have been called.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.bean.OnLineRecBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.db.SendReviewOperDb;
import com.synoria.map.RecommendationsActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.RecommendationItem;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.utils.RecommendationUtils;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.DelDialog;
import com.synoria.views.SlideBackRecyclerView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

public class RecommendationListAdapter extends BaseExpandableListAdapter{
	/**
	 * Must be an Activity, because fillGroupView and fillChildListView cast it to Activity to read
	 * theme attributes.
	 */
	private Context mContext;
	/**
	 * Shared and edited in place: the like and dislike socket calls, CustomUrlTextView long-press
	 * handling and deleteReivewAndReply all get this same list, not a copy.
	 */
	private List<RecommendationItem> mList;
	/**
	 * Passed through unchanged to RecommendationUtils.fillRecyclerView when photo rows are filled.
	 */
	private String title;
	private LayoutInflater mInflater;
	/**
	 * Set by data() once it has marked an online item, and reset by setData. fillGroupView also
	 * reads it to decide whether the section header is shown.
	 */
	private boolean isFirstOnLine = false;
	/**
	 * Counterpart of isFirstOnLine for offline items. While it is still false and an online item
	 * exists, fillGroupView hides every section header.
	 */
	public boolean isFirstOffline = false;
	private OnParentItemClickListener clickListener;
	/**
	 * Receives "show more comments" requests from the child rows.
	 */
	private RecommendationsActivity.ClickMoreCommentsCallBack callBack;
	/**
	 * Together with mListView, enables load-more. When either one is null the check in
	 * getGroupView is skipped.
	 */
	private ScrollToLastCallback scrollToLastCallback;
	private ExpandableListView mListView;

	/**
	 * The constructor does not run data(), so first-item header flags are only assigned when the
	 * list comes in through setData.
	 */
	public RecommendationListAdapter(Context context,List<RecommendationItem> list,String title,RecommendationsActivity.ClickMoreCommentsCallBack callBack){
		this.mList = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.title = title;
		this.callBack = callBack;
	}

	public void setCallBack(ScrollToLastCallback callBack) {
		this.scrollToLastCallback = callBack;
	}

	public void setListView(ExpandableListView listView) {
		this.mListView = listView;
	}

	/**
	 * Clears both marker flags before data() so that a new list gets its own first online and
	 * first offline items. Flags already set on items from an earlier pass are not cleared here.
	 */
	public void setData(List<RecommendationItem> list){
		isFirstOffline = false;
		isFirstOnLine = false;
		this.mList = list;
		data(mList);
		notifyDataSetChanged();
	}
	/**
	 * Single pass in list order. Only the first online item and the first offline item get
	 * flagged; every later item of the same kind is skipped. An empty list leaves both flags
	 * false.
	 */
	private void data(List<RecommendationItem> items) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isOnLine()) {
				if (!isFirstOnLine) {
					items.get(i).setFirstOnLine(true);
					isFirstOnLine = true;
				}
			}else {
				if (!isFirstOffline) {
					items.get(i).setFirstOffline(true);
					isFirstOffline = true;
				}
			}
		}
	}

	@Override
	public int getGroupCount() {
		// A list that was never supplied counts as zero groups instead of throwing.
		if(mList==null){
			return 0;
		}
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose replies are null has no child rows.
		if(mList.get(groupPosition).getReplies()==null){
			return 0;
		}
		return mList.get(groupPosition).getReplies().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getReplies().get(childPosition);
	}

	/**
	 * Group and child ids come from creation time, and hasStableIds reports true, so two items
	 * with the same createTime share an id.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return mList.get(groupPosition).getCreateTime();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getReplies().get(childPosition).getCreateTime();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}


	/**
	 * Looks for a cached copy under Tools.getVoicePath named after the URL's last path segment. If
	 * one exists the callback runs at once with its path; otherwise the file is downloaded there
	 * with xUtils HttpUtils and the callback gets the downloaded path. On failure the file is
	 * deleted and the callback is never called, so a later tap starts the download again.
	 */
	private void downLoadVoice(String voiceUrl, final DownLoadVoiceCallBack callBack){
		final String mPathEnd = voiceUrl.substring(voiceUrl.lastIndexOf("/"));
		final File voiceFile = new File(Tools.getVoicePath(mContext),mPathEnd);
		if (Tools.isFile(voiceFile)) {
			callBack.callBack(voiceFile.getAbsolutePath());
		}else {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.download(voiceUrl,voiceFile.getAbsolutePath(),true,true, new RequestCallBack<File>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					String path = responseInfo.result.getPath();
					callBack.callBack(path);
				}

				@Override
				public void onFailure(HttpException e, String s) {
					Tools.deleteFile(voiceFile);
				}
			});
		}
	}

	/**
	 * Builds or reuses a group row, fills it through fillGroupView and then sets the row-level
	 * handlers. Listeners set after fillGroupView replace any that fillGroupView set on the same
	 * views; recImage is one example.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		final ViewHolder holder;
		// Inflating with a null parent means the root's layout params from the XML are not
		// applied. Every view lookup happens only once per row, and the holder is kept in the view
		// tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.recommendations_item_layout_full, null);
			holder.recImage = (CircleImageView) convertView.findViewById(R.id.rec_image);
			holder.recTitle = (TextView)convertView.findViewById(R.id.rec_title);
			holder.recUser = (TextView)convertView.findViewById(R.id.rec_name);
			holder.recInfo = (CustomUrlTextView)convertView.findViewById(R.id.rec_info);
			holder.recInfo.setMovementMethod();
			holder.recInfo.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			holder.recTime = (TextView)convertView.findViewById(R.id.rec_time);
			holder.zanView = convertView.findViewById(R.id.correct_view);
			holder.zanTextView = (TextView)convertView.findViewById(R.id.correct_text_view);
			holder.zanView.setVisibility(View.VISIBLE);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rec_score);
			holder.likeImg = (ImageView)convertView.findViewById(R.id.like_iamge);
			holder.likeImg.setSelected(false);
			holder.recRecyclerView = (SlideBackRecyclerView) convertView.findViewById(com.login.R.id.recyclerview);
			holder.replyNum = (TextView) convertView.findViewById(R.id.comment_text_view);
			holder.rl_chat_voice = convertView.findViewById(R.id.rl_chat_voice);
			holder.img_voice = (ImageView) convertView.findViewById(R.id.img_voice);
			holder.replyView = convertView.findViewById(R.id.reply_view);
			holder.showRecLayout = convertView.findViewById(R.id.show_rec_type_layout);
			holder.showRecText = (TextView) convertView.findViewById(R.id.show_rec_type_text);
			holder.sendStatus = (TextView) convertView.findViewById(R.id.state_text);
			holder.soundView = (TextView) convertView.findViewById(R.id.soundView);
			holder.correctReplyView = convertView.findViewById(R.id.correct_reply_view);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new click listener is set on every bind because the captured groupPosition changes
		// when a row is reused.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentClick(groupPosition);
			}
		});
		if (!TextUtils.isEmpty(mList.get(groupPosition).voiceUrl)) {
			holder.rl_chat_voice.setVisibility(View.VISIBLE);
		}else {
			holder.rl_chat_voice.setVisibility(View.GONE);
		}
		final RecommendationItem voiceItem = mList.get(groupPosition);
		// Marks which item this reused row currently shows. The voice download callback compares
		// against it so that a late result does not change a row that has since been bound to
		// another item.
		holder.boundItem = voiceItem;
		// The first tap only triggers the download. When it finishes, the container's listener is
		// replaced with a ChatVoicePlayClickListener for the local file, so later taps go to that
		// listener.
		holder.rl_chat_voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mList.get(groupPosition).voiceUrl)) {
					downLoadVoice(mList.get(groupPosition).voiceUrl, new DownLoadVoiceCallBack() {
						@Override
						public void callBack(String voicePath) {
							if (holder.boundItem != voiceItem) {
								return;
							}
							ChatVoicePlayClickListener listener = new ChatVoicePlayClickListener(voicePath, mContext, holder.img_voice);
							holder.rl_chat_voice.setOnClickListener(listener);
						}
					});
				}
			}
		});

		holder.fillGroupView(mList.get(groupPosition), groupPosition);

		final boolean isOnLine = mList.get(groupPosition).isOnLine();
		final TextView textView = holder.zanTextView;
		final View coView = holder.zanView;
		final ImageView likeImg = holder.likeImg;
		// The liked state at bind time decides whether a tap sends dislikeComment or
		// likeRecommendation. Both receive mList and the position so they can update the counter
		// views. Offline items only show a toast.
		if (mList.get(groupPosition).isLiked()) {
			holder.likeImg.setSelected(true);
			holder.zanView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isOnLine) {
						SocketServiceImp.dislikeComment(mContext, textView, coView, likeImg, groupPosition, mList,null);
					}else {
						Tools.showToast(mContext.getString(com.login.R.string.sNotOfflineReviewLike));
					}
				}
			});
		}else {
			holder.likeImg.setSelected(false);
			holder.zanView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isOnLine) {
						SocketServiceImp.likeRecommendation(mContext, textView, coView, likeImg, groupPosition, mList,null);
					}else {
						Tools.showToast(mContext.getString(com.login.R.string.sNotOfflineReviewLike));
					}
				}
			});
		}

		// close to the end of the list: let the callback load more
		if (mListView!=null && scrollToLastCallback!=null) {
			// getLastVisiblePosition counts flattened rows, so expanded children move it too.
			// Example: with 50 groups and the last visible position at 30, 50 - 20 = 30 <= 30, so
			// the callback fires. It fires again on every group bind while this holds, so the
			// callback has to cope with repeated calls.
			int lastVisiblePosition = mListView.getLastVisiblePosition();
			if ((getGroupCount() - 20 <= lastVisiblePosition) || lastVisiblePosition>= getGroupCount()) {
				scrollToLastCallback.onScrollToLast(groupPosition);
			}
		}

		final RecommendationItem recommendationItem = mList.get(groupPosition);
		holder.recImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative user id means there is no profile to open. Offline items show the
				// same toast even when they have a valid id.
				if (recommendationItem.getUserId() < 0) {
					Toast.makeText(mContext, mContext.getString(com.login.R.string.sNoPersoanlPage), Toast.LENGTH_SHORT).show();
				}else {
					if (recommendationItem.isOnLine()) {
						ContactLogic.getInstance().jump2contactInfoPage(mContext,recommendationItem.getUserId(), null, null, 0);
					}else {
						Toast.makeText(mContext, mContext.getString(com.login.R.string.sNoPersoanlPage), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});




		// Long-press delete is offered only on the current user's own online reviews that are not
		// being sent right now (send status 1). Every other row has its long-click listener
		// cleared so a reused row does not keep an earlier handler.
		if (recommendationItem.getUserId() == SettingUtil.getInstance().getUserId() && recommendationItem.isOnLineReview && recommendationItem.getSendStatus() != 1) {
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final DelDialog delDialog = new DelDialog(mContext);
					delDialog.showDelReviewDialog(new DelDialog.DelDialogCallback() {
						@Override
						public void onClickBack(int res) {
							if (res == R.id.del_view) {
								deleteReivewAndReply(recommendationItem, null, groupPosition, false);
								delDialog.dismiss();
							}else if (res == com.login.R.id.cancel_view) {
								delDialog.dismiss();
							}
						}
					}, false);
					return true;
				}
			});
		} else {
			convertView.setOnLongClickListener(null);
			if (!VersionDef.RELEASE_VERSION) {

			}
		}

		return convertView;
	}

	/**
	 * Shared by group rows and their child rows. Online items still being sent or pending (send
	 * status other than 0) ignore the tap. Offline items show a toast, because replying is not
	 * supported for them.
	 */
	public void contentClick(int groupPosition) {
		if (mList.get(groupPosition).isOnLine()) {
			if (mList.get(groupPosition).getSendStatus() != 0) {
				return;
			}
			if (clickListener != null) {
				clickListener.click(groupPosition);
			}
		}else {
			Toast.makeText(mContext, mContext.getString(com.login.R.string.sOffLineDataNoSupportReply), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles both kinds of deletion. When isReply is true, only replyBean is used; otherwise only
	 * item and groupPosition are used. Either path first notifies RecommendationLogic. Send status
	 * above 1 means the entry exists only in the local SendReviewOperDb table, so it is deleted by
	 * creation time without a server call. Any other status also sends a delete request through
	 * SocketServiceImp, and its result is ignored.
	 */
	public void deleteReivewAndReply(RecommendationItem item, final OnLineRecBean.ReplyBean replyBean, int groupPosition, boolean isReply) {
		SendReviewBean sendReviewBean = new SendReviewBean();
		sendReviewBean.setExpand10(true);
		if (isReply) {
			if (replyBean!=null) {
				sendReviewBean.setReply(true);
				if (replyBean.getSendStatus() > 1) {
					SendReviewOperDb.getInstance().deleteReviewByTime(replyBean.getCreateTime());
					sendReviewBean.setSendTime(replyBean.getCreateTime());
					RecommendationLogic.getInstance().notificeChange(sendReviewBean);
				}else {
					sendReviewBean.setSendTime(replyBean.getCreateTime());
					sendReviewBean.setParentId(replyBean.getCommentId());
					sendReviewBean.setId(replyBean.getId());
					RecommendationLogic.getInstance().notificeChange(sendReviewBean);
					SocketServiceImp.deleteReply(mContext, replyBean.getCommentId(), replyBean.getId(), new SocketServiceImp.SendServiceCallBack3() {
						@Override
						public void callback(boolean res) {

						}
					});
				}
				// Finds the parent review by id equal to the reply's commentId, then finds the
				// reply by createTime. It removes that reply and lowers the parent's reply count,
				// which never goes below zero.
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).getId() == replyBean.getCommentId()) {
						List<OnLineRecBean.ReplyBean> replies = mList.get(i).getReplies();
						if (replies!=null) {
							for (int j = 0; j < replies.size(); j++) {
								if (replies.get(j).getCreateTime() == replyBean.getCreateTime()) {
									int num = mList.get(i).getReplyNum();
									if (num > 0) {
										mList.get(i).setReplyNum(--num);
									}
									mList.get(i).getReplies().remove(j);
									break;
								}
							}
						}
					}
				}
			}else {
				return;
			}
		}else {
			if (item==null) {
				return;
			}
			if (item.getSendStatus() > 1) {
				SendReviewOperDb.getInstance().deleteReviewByTime(item.getCreateTime());
				sendReviewBean.setSendTime(item.getCreateTime());
				RecommendationLogic.getInstance().notificeChange(sendReviewBean);
			}else {
				sendReviewBean.setSendTime(item.getCreateTime());
				sendReviewBean.setCommentId(item.getId());
				RecommendationLogic.getInstance().notificeChange(sendReviewBean);
				SocketServiceImp.deleteReview(mContext, item.getPoiResourceType(), item.getId(), item.getParentId(),
						item.m_sStaticName, item.m_nStaticLat, item.m_nStaticLng, new SocketServiceImp.SendServiceCallBack3() {
					@Override
					public void callback(boolean res) {

					}
				});

				// Removing the first online item passes its section-header flag to the item that
				// follows. If that item is offline, it still gets marked as first online.
				if (item.isFirstOnLine()) {
					if (groupPosition+1 < mList.size()) {
						mList.get(groupPosition + 1).setFirstOnLine(true);
					}
				}

				// Only this server-backed branch removes the review from mList directly. If that
				// leaves the list empty, a separate notification with the "noReview" marker is
				// sent.
				mList.remove(groupPosition);
				if (mList.size() == 0) {
					SendReviewBean sendReviewBean1 = new SendReviewBean();
					sendReviewBean1.setExpand2("noReview");
					RecommendationLogic.getInstance().notificeChange(sendReviewBean1);
				}
			}
		}
		// Runs for every path that does not return early, so the rows are redrawn after the
		// in-place edits.
		notifyDataSetChanged();
	}

	public void setOnParentClickListener(OnParentItemClickListener clickListener){
		this.clickListener = clickListener;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public interface OnParentItemClickListener{
		void click(int groupPosition);
	}

	/**
	 * Builds or reuses a reply row and fills it through ChildHolder. Profile, reply and long-press
	 * delete handlers are set again on each bind because they capture this reply and its group.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if(convertView==null){
			childHolder = new ChildHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.rec_reply_item_layout, null);
			childHolder.recImage = (CircleImageView) convertView.findViewById(R.id.rec_image);
			childHolder.recUser = (TextView)convertView.findViewById(R.id.rec_name);
			childHolder.recInfo = (CustomUrlTextView)convertView.findViewById(R.id.rec_info);
			childHolder.recInfo.setMovementMethod();
			childHolder.recInfo.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			childHolder.recTime = (TextView)convertView.findViewById(R.id.rec_time);
			childHolder.zanView = convertView.findViewById(R.id.correct_view);
			childHolder.zanTextView = (TextView)convertView.findViewById(R.id.correct_text_view);
			childHolder.likeImg = (ImageView)convertView.findViewById(R.id.like_iamge);
			childHolder.likeImg.setSelected(false);
			childHolder.recRecyclerView = (SlideBackRecyclerView) convertView.findViewById(com.login.R.id.recyclerview);
			childHolder.moreReplyView = convertView.findViewById(R.id.more_comments_layout);
			childHolder.sendState = (TextView) convertView.findViewById(R.id.state_text);
			childHolder.replyContent = convertView.findViewById(R.id.reply_content);
			childHolder.img_voice = (ImageView) convertView.findViewById(R.id.img_voice);
			convertView.setTag(childHolder);
		}else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		childHolder.fillChildListView(mList.get(groupPosition).getReplies(), childPosition, groupPosition);

		final OnLineRecBean.ReplyBean replyBean = mList.get(groupPosition).getReplies().get(childPosition);

		childHolder.recImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// As with groups, a negative user id has no profile page. Replies do not check
				// online state here.
				if (replyBean.getUserId() < 0) {
					Toast.makeText(mContext, mContext.getString(com.login.R.string.sNoPersoanlPage), Toast.LENGTH_SHORT).show();
				}else {
					ContactLogic.getInstance().jump2contactInfoPage(mContext, replyBean.getUserId(), null, null, 0);
				}
			}
		});
		childHolder.recInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentClick(groupPosition);
			}
		});
		childHolder.replyContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentClick(groupPosition);
			}
		});

		// Unlike group rows, a reply the current user owns can be long-pressed for deletion
		// whatever its send status.
		if(replyBean.getUserId() == SettingUtil.getInstance().getUserId()) {
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final DelDialog delDialog = new DelDialog(mContext);
					delDialog.showDelReviewDialog(new DelDialog.DelDialogCallback() {
						@Override
						public void onClickBack(int res) {
							if (res == R.id.del_view) {
								deleteReivewAndReply(null, replyBean, groupPosition, true);
								delDialog.dismiss();
							}else if (res == com.login.R.id.cancel_view) {
								delDialog.dismiss();
							}
						}
					}, true);
					return true;
				}
			});
		} else {
			convertView.setOnLongClickListener(null);
			if (!VersionDef.RELEASE_VERSION) {

			}
		}

		return convertView;
	}

	/**
	 * Caches one group row's views. boundItem tracks the item the row currently shows, so async
	 * callbacks can tell whether the row has been reused.
	 */
	class ViewHolder {
		public CircleImageView recImage;
		public TextView recTitle;
		public TextView recUser;
		public CustomUrlTextView recInfo;
		public SlideBackRecyclerView recRecyclerView;
		public TextView recTime;
		public View zanView;
		public TextView zanTextView;
		public TextView replyNum;
		public RatingBar ratingBar;
		public ImageView likeImg;
		public View rl_chat_voice;
		public ImageView img_voice;
		public TextView soundView;
		public View replyView;
		public View showRecLayout;
		public TextView showRecText;
		public TextView sendStatus;
		public View correctReplyView;
		public RecommendationItem boundItem;

		/**
		 * Fills text, time, rating, like count, reply count, author, section header and photo
		 * strip for one review. Views that depend on optional data are always set to shown or
		 * hidden explicitly, so a reused row does not keep the previous item's state.
		 */
		public void fillGroupView(final RecommendationItem recommendationItem, final int groupPosition) {
			recInfo.setReviewLongClick(mList, groupPosition);
			boolean isOnLine1 = recommendationItem.isOnLine();
			if (!isOnLine1) {
				replyView.setVisibility(View.GONE);
			}else {
				replyView.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(recommendationItem.voiceUrl)) {
				// soundView is only updated when a voice URL exists, so rows without voice keep
				// whatever text was there before; only their container is hidden, in getGroupView.
				soundView.setText(recommendationItem.voiceTime + "''");
			}
			recInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					contentClick(groupPosition);
				}
			});


			final TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
			this.recTitle.setText(recommendationItem.getTitle());
			// Online item times are divided by 1000 before formatting, while offline times are
			// passed as stored.
			if (isOnLine1) {
				this.recTime.setText(Tools.getChatShowTimeStr(mContext, recommendationItem.getCreateTime()/1000));
			}else {
				this.recTime.setText(Tools.getChatShowTimeStr(mContext, recommendationItem.getCreateTime()));
			}
			this.zanTextView.setText(recommendationItem.getLikeNum() + "");
			this.ratingBar.setRating(recommendationItem.getRank());
			if (!TextUtils.isEmpty(recommendationItem.getContent())) {
				this.recInfo.setVisibility(View.VISIBLE);
				this.recInfo.setText(recommendationItem.getContent());
				TextAutoLinkUtils.addLinks(recInfo);
			}else {
				this.recInfo.setText("");
				this.recInfo.setVisibility(View.GONE);
			}
			this.replyNum.setText(recommendationItem.getReplyNum()+"");
			final long recUserId = recommendationItem.getUserId();
			// Online reviews get name and avatar through Tools.fillUserInfo. Offline ones use the
			// stored name and a zipped photo path, and their avatar tag is set to the picture id.
			if (recommendationItem.isOnLineReview()) {
				Tools.fillUserInfo(mContext, recUserId, this.recUser, this.recImage, null);
			}else {
				this.recImage.setTag(recommendationItem.getUserPicId());
				this.recUser.setText(recommendationItem.getStrUser());
				Tools.getListPoiZipPicByPathInTask(this.recImage, (int)recommendationItem.getUserPicId(), recommendationItem.m_sUserPhotoZipFullPath, (int)mContext.getResources().getDisplayMetrics().density, com.login.R.drawable.poiphoto_loading_s);
				this.recImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, mContext.getString(com.login.R.string.sNoPersoanlPage), Toast.LENGTH_SHORT).show();
					}
				});
			}
			typedArray.recycle();
			// Example: a list that holds only online items leaves isFirstOffline false, so the
			// header is hidden even on the first online item. A list with any offline item shows
			// the header on both first items, with different texts.
			if (recommendationItem.isFirstOnLine() || recommendationItem.isFirstOffline()) {
				showRecLayout.setVisibility(View.VISIBLE);
				if (recommendationItem.isFirstOnLine()) {
					showRecText.setText(mContext.getString(com.login.R.string.sMoreReviews));
				}else {
					showRecText.setText(mContext.getString(com.login.R.string.sRecommendedReviews));
				}
				if (isFirstOnLine && !isFirstOffline) {
					showRecLayout.setVisibility(View.GONE);
				}else {
					showRecLayout.setVisibility(View.VISIBLE);
				}
			}else {
				showRecLayout.setVisibility(View.GONE);
			}
			// Any nonzero send status means the review is not on the server yet. It then shows its
			// local photo and video strings and its send state, hides the correct/reply controls,
			// and formats its time divided by 1000 even when the item is offline.
			if (recommendationItem.getSendStatus()>0) {
				fillUnSendRecycler(mContext, recRecyclerView, recommendationItem);
				sendStatus.setVisibility(View.VISIBLE);
				correctReplyView.setVisibility(View.GONE);
				showSendState(sendStatus, recommendationItem.getSendStatus(), recommendationItem);
				recTime.setText(Tools.getChatShowTimeStr(mContext, recommendationItem.getCreateTime()/1000));
			}else {
				if (isOnLine1) {
					sendStatus.setVisibility(View.GONE);
					correctReplyView.setVisibility(View.VISIBLE);
					if (recommendationItem.getPhotos() != null && recommendationItem.getPhotos().size() != 0) {
						recRecyclerView.setVisibility(View.VISIBLE);
						RecommendationUtils.fillRecyclerView(mContext, recRecyclerView, recommendationItem, null, true, title, false);
					}else {
						// An empty adapter is installed and the strip hidden, so a reused row
						// cannot keep showing the previous item's photos.
						RecShowNativePicAdapter adapter = new RecShowNativePicAdapter(mContext, null, null);
						LinearLayoutManager imgManager = new LinearLayoutManager(mContext);
						imgManager.setOrientation(LinearLayoutManager.HORIZONTAL);
						recRecyclerView.setLayoutManager(imgManager);
						recRecyclerView.setAdapter(adapter);
						recRecyclerView.setHasFixedSize(true);
						recRecyclerView.setVisibility(View.GONE);
					}
				}else {
					sendStatus.setVisibility(View.GONE);
					// Offline reviews decide whether photos exist from the local photo id array,
					// not from getPhotos.
					if (recommendationItem.m_localPhotoIds != null && recommendationItem.m_localPhotoIds.length != 0) {
						recRecyclerView.setVisibility(View.VISIBLE);
						RecommendationUtils.fillRecyclerView(mContext, recRecyclerView, recommendationItem, null, false, title, false);
					}else {
						RecShowNativePicAdapter adapter = new RecShowNativePicAdapter(mContext, null, null);
						LinearLayoutManager imgManager = new LinearLayoutManager(mContext);
						imgManager.setOrientation(LinearLayoutManager.HORIZONTAL);
						recRecyclerView.setLayoutManager(imgManager);
						recRecyclerView.setAdapter(adapter);
						recRecyclerView.setHasFixedSize(true);
						recRecyclerView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Caches one reply row's views. It has no bound-item marker, because no async callback here
	 * writes back into the row.
	 */
	class ChildHolder{
		public CircleImageView recImage;
		public TextView recUser;
		public CustomUrlTextView recInfo;
		public SlideBackRecyclerView recRecyclerView;
		public TextView recTime;
		public View zanView;
		public TextView zanTextView;
		public RatingBar ratingBar;
		public View moreReplyView;
		public ImageView likeImg;
		public View rl_chat_voice;
		public ImageView img_voice;
		public TextView sendState;
		public View replyContent;

		/**
		 * The reply count passed to "show more comments" is read from the parent review when the
		 * row is bound, not when it is tapped.
		 */
		public void fillChildListView(List<OnLineRecBean.ReplyBean> gReplies, int childPosition, int groupPosition) {
			final OnLineRecBean.ReplyBean replyBean = gReplies.get(childPosition);
			final int replyNum = mList.get(groupPosition).getReplyNum();

			recInfo.setReplyOnClick(gReplies, childPosition);
			// The more-comments entry is shown only on replies flagged for it. Its click handler
			// is still set on every row.
			if (replyBean.isShowMoreComments()) {
				moreReplyView.setVisibility(View.VISIBLE);
			}else {
				moreReplyView.setVisibility(View.GONE);
			}
			moreReplyView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callBack!=null) {
						callBack.showMoreComment(replyBean.getCommentId(),replyBean.getReplyPageNum(), replyNum);
					}
				}
			});

			final TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
			this.recTime.setText( Tools.getChatShowTimeStr(mContext, replyBean.getCreateTime()/1000));
			typedArray.recycle();
			this.zanTextView.setText(""+replyBean.getLikeNum());
			if (!TextUtils.isEmpty(replyBean.getContent())) {
				this.recInfo.setVisibility(View.VISIBLE);
				this.recInfo.setText(replyBean.getContent());
				TextAutoLinkUtils.addLinks(recInfo);
			}else {
				this.recInfo.setVisibility(View.GONE);
			}

			final long recUserId = replyBean.getUserId();
			Tools.fillUserInfo(mContext, recUserId, this.recUser, this.recImage,null);
			// A pending reply is converted twice, first to a RecommendationBean and then to a
			// RecommendationItem, so that showSendState can build a retry request from it. Its
			// photo strip comes from a separate reply-to-item conversion.
			if (replyBean.getSendStatus() != 0) {
				com.synoria.bean.RecommendationBean recBean = RecommendationUtils.replyBean2RecoBean(replyBean);
				RecommendationItem item = RecommendationUtils.recBean2RecItem(recBean, 0);
				showSendState(sendState, replyBean.getSendStatus(), item);
				sendState.setVisibility(View.VISIBLE);
				fillUnSendRecycler(mContext, recRecyclerView, SendReviewUtils.reply2RecommendationItem(replyBean));
			}else {
				if (replyBean.getPhotos() != null && replyBean.getPhotos().size() != 0) {
					sendState.setVisibility(View.GONE);
					recRecyclerView.setVisibility(View.VISIBLE);
					RecommendationUtils.fillRecyclerView(mContext, recRecyclerView,null, replyBean.getPhotos(), true, title, true);
				}else {
					sendState.setVisibility(View.GONE);
					RecShowNativePicAdapter adapter = new RecShowNativePicAdapter(mContext, null, null);
					LinearLayoutManager imgManager = new LinearLayoutManager(mContext);
					imgManager.setOrientation(LinearLayoutManager.HORIZONTAL);
					recRecyclerView.setLayoutManager(imgManager);
					recRecyclerView.setAdapter(adapter);
					recRecyclerView.setHasFixedSize(true);
					recRecyclerView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Maps send status to a label: 1 is sending, 2 is failed with tap to retry, and 3 is the
	 * mobile data tip. Status 0 and any other value leave the current text unchanged. A null
	 * TextView is ignored.
	 */
	public void showSendState(final TextView textView, int sendStatus, final RecommendationItem recommendationItem) {
		if (textView == null) {
			return;
		}
		if (sendStatus == 0) {

		}else if (sendStatus == 1) {
			textView.setText(mContext.getString(com.login.R.string.sSending));
		}else if (sendStatus == 2) {
			textView.setText(mContext.getString(com.login.R.string.sSendFailClickAgain));
		}else if (sendStatus == 3) {
			textView.setText(mContext.getString(com.login.R.string.s3G4GSendTip));
		}
		// Clearing first means only a failed item ends up with a retry handler, even on a reused
		// row.
		textView.setOnClickListener(null);
		if (sendStatus == 2) {
			if (recommendationItem != null) {
				// The retry request is built once, when the status is bound, so later changes to
				// the item are not included in it.
				final SendReviewBean sendReviewBean = SendReviewUtils.sendReviewBean2RecBean(RecommendationUtils.recItem2RecoBean(recommendationItem));
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sendReviewBean != null) {
							// Retry only runs on Wi-Fi, or on any connection when the traffic
							// setting allows it; otherwise the tap does nothing. Any photo or
							// video string marks the request as carrying pictures before it is
							// sent again.
							if (Utils.isWifiOk() || (Utils.isNetworkConnected() && SettingUtil.getInstance().getSnapshotTrafficshotShowState())) {
								if (!TextUtils.isEmpty(sendReviewBean.getPhotosString()) || !TextUtils.isEmpty(sendReviewBean.getVideoThumString())) {
									sendReviewBean.setHavePicture(true);
								}
								textView.setText(mContext.getString(com.login.R.string.sSending));
								SendReviewUtils.sendReview(sendReviewBean,false);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Shows the unsent photos and videos of an item parsed from its photoString and videoString.
	 * The strip is hidden with an empty adapter when both strings are empty or parse to no items;
	 * otherwise the adapter's maximum count is set to the parsed item count.
	 */
	public void fillUnSendRecycler(Context context, RecyclerView recyclerView, RecommendationItem recommendationItem) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		if (TextUtils.isEmpty(recommendationItem.photoString) && TextUtils.isEmpty(recommendationItem.videoString)) {
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(new ExperienceRecyclerAdapter(null, context));
			recyclerView.setHasFixedSize(true);
			recyclerView.setVisibility(View.GONE);
		}else {
			List<ImageItem> imageItems = ExperienceUtils.photoString2ImageItem(recommendationItem.photoString, recommendationItem.videoString);
			if (imageItems.size()>0) {
				recyclerView.setVisibility(View.VISIBLE);
				PoiInfoPhotoAdapter addResPicAdapter = new PoiInfoPhotoAdapter(context, imageItems, null);
				addResPicAdapter.setMaxCount(imageItems.size());
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(addResPicAdapter);
			}else {
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(new ExperienceRecyclerAdapter(null, context));
				recyclerView.setHasFixedSize(true);
				recyclerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Receives the local file path of a voice clip, either from the cache or after a successful
	 * download.
	 */
	private interface DownLoadVoiceCallBack {
		void callBack(String voicePath);
	}
}
