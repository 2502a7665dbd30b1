/*
 * Shows a one-to-one chat with a single peer. It loads message history in pages of 20, sends text,
 * voice, image, video, file, place and live-location messages through ChatLogic, and manages
 * per-chat and shared background images. onActivityCreated or a caller runs initData to load the
 * newest page into SingleChatAdapter; pulling down prepends older pages, and insertMsg and
 * updateMsg merge live updates by timestamp. The isScroll flag is shared by the scroll listener
 * and the send methods, and decides whether a reload jumps to the last row. Background choices
 * live as files under one directory, keyed in SynoriaApplication.backMap by the sum of the two
 * user ids.
 */
package com.synoria.chat.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.adapters.SingleChatAdapter;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.FileUtil;
import com.synoria.chat.views.ChatPullToRefreshListView;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.BitmapUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleChatFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * Log tag used by insertMsg to trace which insertion case ran.
	 */
	private String TAG = SingleChatFragment.class.getSimpleName();
	private Context mContext;
	private ImageView img_back;
	/**
	 * Path of the background for this chat: a per-chat file, the shared all-chats file, the marker
	 * "delete", or empty after a delete.
	 */
	private String backPath;
	private File all_back_file;
	private File background_file;
	private String backgroundpath;
	private boolean bShowTitle;
	/**
	 * mineId + toUserId is the backMap key and per-chat file name; for example 5 + 12 gives key 17
	 * and file "17.jpeg".
	 */
	private long mineId, toUserId;
	private String toUserNickname;
	private TextView text;
	private ChatPullToRefreshListView pullChatlistView;
	private ListView refreshableView;
	private SingleChatAdapter mAdapter;
	private List<ChatMsgBean> mList;
	private boolean isFromNavi;
	private boolean isLoaded = false;
	/**
	 * Last visible row before a pull-down load, moved forward by the number of prepended rows so
	 * the view stays on the same message.
	 */
	private  int mCurrentPosition;
	/**
	 * True once the list is not showing its last row; reset to false by the send methods so the
	 * next reload jumps to the bottom again.
	 */
	private boolean isScroll;
	/**
	 * Top offset recorded in onScroll while row 0 is visible, reused by setSelectionFromTop after
	 * older messages are prepended.
	 */
	private int firstTop;
	
	/**
	 * Must be set before the user touches or taps the list, because the item-click and scroll
	 * listeners call it without a null check.
	 */
	private SingleListViewScrollCallBack listViewScrollCallBack;
	/**
	 * 是否允许与对方聊天
	 */
	volatile boolean isCanChat;
	//编辑聊天背景
	private final int EDIT_BACKGROUND = 305;
	private final int EDIT_ALL_BACKGROUND = 306;
	
	/**
	 * Kept so editBackground can refuse to open a second dialog and so onConfigurationChanged can
	 * re-lay it out.
	 */
	private DialogUtil dialog;

	/**
	 * Created on the thread that builds the fragment, normally the main thread, and used to run
	 * view changes from dialog callbacks there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The background directory and shared-file paths must exist before initBackground runs
		// below.
		mContext = getActivity();
		backgroundpath = Tools.getChatBackgroundPath(mContext);
		background_file = new File(backgroundpath);
		all_back_file = new File(backgroundpath, "chat_all_background.jpeg");

		getArgumentsData();
		View view = inflater.inflate(R.layout.fragment_multi_chat, null);
		initView(view);
		initBackground();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads only the first time, and only while the fragment is marked visible; a pager host
		// can call initData later when the page is shown.
		if (!isLoaded)
		{
			if (getUserVisibleHint())
			{
				initData(true);
			}
		}

	}

	@SuppressLint("StaticFieldLeak")
	public void initData(final boolean isSetSelected)
	{
		// Clears the notification whose id is the peer id cast to int.
		Tools.cancelNotification((int) toUserId, SynoriaApplication.getInstance());

		// Set before the async load so onActivityCreated does not start a second load.
		isLoaded = true;
		upDateUnReadCount();
		new AsyncTask<String, Void, List<ChatMsgBean>>() {

			@Override
			protected List<ChatMsgBean> doInBackground(String... params) {
				// Assigns the field directly from the worker thread, fetching the 20 newest
				// records before the current time from offset 0.
				mList = HistoryRecordLogic.getInstance().getSingleRecords(0, toUserId, 20, DateUtils.getCurrTime());
				return mList;
			}

			@Override
			protected void onPostExecute(List<ChatMsgBean> result) {
				super.onPostExecute(result);
				mAdapter.setData(mList);
				// Jumps to the last message only when the user has not scrolled away and the
				// caller asked for it.
				if (!isScroll  && mList != null && isSetSelected)
					pullChatlistView.setSelection(mList.size() - 1);
			}
		}.execute();
	}

	/**
	 * Marks the peer's incoming messages to me as read and resets the session's unread count to 0.
	 * It then broadcasts "db.chat.action.session" so session lists can refresh.
	 */
	public void upDateUnReadCount()
	{
		ChatMsgBean msg = new ChatMsgBean();
		msg.setFromUserId(toUserId);
		msg.setIsReaded(1);
		msg.setToUserId(mineId);
		msg.setIsComing(0);
		ChatOperDb.getInstance().updateUnreadToRead(msg);
		ChatSessionBean session = new ChatSessionBean();
		session.setFromUserId(toUserId);
		session.setNotReadCount(0);
		session.setToUserId(mineId);
		ChatOperDb.getInstance().updateSessionUnreadToRead(session);
		Intent i = new Intent();
		i.setAction("db.chat.action.session");
		SynoriaApplication.getInstance().sendBroadcast(i);
	}
	
	private void getArgumentsData() {
		Bundle bundle = getArguments();
		// A missing toUserId becomes -1.
		toUserId = bundle.getLong("toUserId", -1);
		toUserNickname = bundle.getString("toUserNickname");
		mineId = SettingUtil.getInstance().getUserId();
		bShowTitle = bundle.getBoolean("bShowTitle");
		isFromNavi = bundle.getBoolean("isFromNavi");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread, likely because the contact check may hit storage; send
				// methods read the result later.
				isCanChat = ContactLogic.getInstance().isCanChat(toUserId);
				
			}
		}).start();
	}

	public void initBackground() {
		// Both reads fetch the same backMap entry. backpath keeps the raw value so a "delete"
		// marker can override the fallback below.
		String backpath = SynoriaApplication.backMap.get(mineId + toUserId);

		backPath = SynoriaApplication.backMap.get(mineId + toUserId);
		// With no per-chat file, falls back to the shared background when it exists.
		if (!Tools.isFile(backPath)) {
			if (Tools.isFile(all_back_file))
				backPath = all_back_file.getAbsolutePath();
		}

		// A deleted per-chat background stays "delete", so the shared image is not used for this
		// chat.
		if (backpath != null && backpath.equals("delete")) {
			backPath = backpath;
		}
	}

	private void initView(View view) {
		// img_back is looked up in the host activity's layout, not the fragment's view, so the
		// activity must provide that id.
		img_back = (ImageView) getActivity().findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		initListView(view);
		// mList is still null here; initData later fills the adapter through setData.
		mAdapter = new SingleChatAdapter(mContext, mList, isFromNavi, pullChatlistView);
		pullChatlistView.setAdapter(mAdapter);
		
		clickListener();
	}

	private void initListView(View view) {
		pullChatlistView = (ChatPullToRefreshListView) view.findViewById(R.id.lv_chatlist);
		// Only pull-down is enabled, which loads older history; that is why onPullUpToRefresh is
		// empty.
		pullChatlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullChatlistView.setOnRefreshListener(this);
		ILoadingLayout start = pullChatlistView.getLoadingLayoutProxy(true, false);
		start.setPullLabel(getString(com.login.R.string.pull_to_refresh_pull));
		start.setReleaseLabel(getString(com.login.R.string.pull_to_refresh_release));
		start.setRefreshingLabel(getString(com.login.R.string.pull_to_refresh_refreshing));
		ILoadingLayout end = pullChatlistView.getLoadingLayoutProxy(false, true);
		end.setPullLabel(getContext().getString(com.login.R.string.sPushToRefresh));
		end.setRefreshingLabel(getString(com.login.R.string.loading));
		refreshableView = pullChatlistView.getRefreshableView();
		// A footer whose text view serves as a spacer that showBottom, setHeight and getHeight
		// resize or hide.
		View emptyview = LayoutInflater.from(mContext).inflate(R.layout.chat_list_footer_view, null);
		text = (TextView) emptyview.findViewById(com.login.R.id.text);
		refreshableView.addFooterView(emptyview);
	}

	public void showBottom(boolean isShow){
		if(isShow){
			text.setVisibility(View.VISIBLE);
		}else{
			text.setVisibility(View.GONE);
		}
	}

	public void setHeight(int height){
		ViewGroup.LayoutParams params = text.getLayoutParams();
		params.height = height;
		text.setLayoutParams(params);
	}

	public int getHeight(){
		return text.getHeight();
	}


	/**
	 * 滚动到最底部
	 */
	public void scrollMyListViewToBottom() {
		// Posted so the selection runs after layout; getCount includes the footer, so the last row
		// selected is the spacer.
		pullChatlistView.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				refreshableView.setSelection(refreshableView.getCount() - 1);
			}
		});
	}

	/**
	 * 选中listview 底部
	 */
	public void selectListViewBottom(){
		// Stops any running fling first, otherwise the ongoing fling could keep moving the list
		// past the selection.
		stop(pullChatlistView);
		scrollMyListViewToBottom();
	}

	private void clickListener() {
		mAdapter.setRealTimeLocationCallback(new SingleChatAdapter.RealTimeLocationCallback() {

			@Override
			public void realtime() {
				// Starts location sharing first so the map opens with live tracking already
				// active.
				confirmRealTimeLocation();
				go2Map();
			}
		});
		pullChatlistView
				.setOnCustomLongClickListener(new ChatPullToRefreshListView.CustomLongClickListener() {
					@Override
					public void onLongClickListener() {
						// Posted so the background dialog opens after the long-press handling
						// finishes.
						pullChatlistView.post(new Runnable() {
							@Override
							public void run() {
								editBackground();
							}
						});
					}
				});

		pullChatlistView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
											int position, long id) {
						listViewScrollCallBack.scrollBack();

					}
				});
		pullChatlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {// 当滚动时
					listViewScrollCallBack.scrollBack();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// If the first visible index plus the visible count misses the total, the bottom
				// row is off screen, so the user has scrolled away.
				int temp = firstVisibleItem + visibleItemCount;
				if (temp != totalItemCount) {
					isScroll = true;
				}

				// A zero height means the list has not been laid out yet, so it keeps snapping to
				// the bottom until it has.
				if (pullChatlistView.getHeight() == 0)
					scrollMyListViewToBottom();

					if (firstVisibleItem == 0)
					{
						// With row 0 visible, temp - 1 is the last visible child; its top becomes
						// the offset reused after a pull-down load.
						View firstVisibleItemView = view.getChildAt(temp-1);
						if (firstVisibleItemView != null)
							firstTop = firstVisibleItemView.getTop();
					}
			}

			
		});

	}

	private void go2Map()
	{
		// Skipped when the chat was opened from navigation. Otherwise CLEAR_TOP brings an existing
		// MapActivity forward with the real-time flag.
		if (!isFromNavi) {
			Intent intent = new Intent(mContext, MapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("realtimeloc", true);
			mContext.startActivity(intent);
		}
	}
	public void stop(ChatPullToRefreshListView ptrRv) {
		// Reflection failed in the static block, so there is no fling to stop and the call does
		// nothing.
		if (mFlingEndMethod == null)
			return;

		try {
			// Reads the list view's private fling runnable and calls its endFling method to halt
			// scrolling.
			Object fling = mFlingEndField.get(ptrRv.getRefreshableView());
			mFlingEndMethod.invoke(fling);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDialog(final DialogUtil dialog, int[] gone) {
		dialog.showDialog(gone, new DialogUtil.DialogCallback() {

			@SuppressLint("NewApi")
			@Override
			public void onClickBack(int id) {
				if (id == R.id.set_tv) {
					Intent intent = new Intent(mContext,
							LocalImageListActivity.class);
					intent.putExtra("type", 1);
					// Limits the image picker to one image; onActivityResult sets the limit back
					// to 4.
					Bimp.CAN_ADD_MAX_COUNT = 1;
					startActivityForResult(intent,
							EDIT_BACKGROUND);
					dialog.dismiss();

				} else if (id == R.id.set_all) {

					Intent intent = new Intent(mContext,
							LocalImageListActivity.class);
					intent.putExtra("type", 1);
					Bimp.CAN_ADD_MAX_COUNT = 1;
					startActivityForResult(intent,
							EDIT_ALL_BACKGROUND);
					dialog.dismiss();
				} else if (id == R.id.delete_ll) {

					// Deletes only a per-chat file, never the shared one. The "delete" marker then
					// stops initBackground from falling back to the shared image.
					if (!backPath.contains("chat_all_background"))
						Tools.deleteFile(backPath);
					SynoriaApplication.backMap.put(mineId + toUserId, "delete");
					backPath = "";
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							img_back.setImageDrawable(null);
							dialog.dismiss();
						}
					});
				} else if (id == R.id.delete_all) {

					// Removes every background file, the shared one included, and forgets all
					// per-chat mappings.
					FileUtil.deleteAllFiles(new File(backgroundpath));
					SynoriaApplication.backMap.clear();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							img_back.setImageDrawable(null);
						}
					});
					dialog.dismiss();
				} else if (id == R.id.cancel_tv) {
					dialog.dismiss();
				}

			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes read the picker's choice from the static Bimp.tempSelectBitmap list
		// and use only its first item.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case EDIT_BACKGROUND:
				// 选择单个背景
				if (Bimp.tempSelectBitmap.size() > 0) {
					File file = setBackground(Bimp.tempSelectBitmap.get(0)
							.getSourcePath());
					if (file.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(file
								.getAbsolutePath());
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						img_back.setImageDrawable(drawable);
						backPath = file.getAbsolutePath();
					}
				}
				// Restores the picker limit and empties the shared selection even when nothing was
				// chosen, so the next picker starts fresh.
				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
				break;
			case EDIT_ALL_BACKGROUND:

				// An empty selection leaves existing backgrounds untouched.
				if (Bimp.tempSelectBitmap.size() == 0) {
					Bimp.CAN_ADD_MAX_COUNT = 4;
					break;
				}
				File file = setAllBackground(Bimp.tempSelectBitmap.get(0)
						.getSourcePath());
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(file
							.getAbsolutePath());
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					img_back.setImageDrawable(drawable);
					backPath = file.getAbsolutePath();
				}
				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
				// Clearing the map and the stored per-chat records makes every chat fall back to
				// the new shared file.
				SynoriaApplication.backMap.clear();
				ChatBackgroundOperDb.getInstance().deleteAllBackground();
				break;
			default:
				break;

			}
		}

	}

	private File setAllBackground(String originalpath) {
		// Empties the whole directory first, so every per-chat background is removed before the
		// shared one is written.
		FileUtil.deleteAllFiles(new File(backgroundpath));

		File file = new File(backgroundpath, "chat_all_background.jpeg");

		BitmapUtils.generateMiddleBmp(originalpath, file.getAbsolutePath(),
				1024.0, 70);

		return file;
	}

	private File setBackground(String originalpath) {
		long toUserId2 = mineId + toUserId;
		File file2 = new File(backgroundpath, toUserId2 + ".jpeg");
		BitmapUtils.generateMiddleBmp(originalpath, file2.getAbsolutePath(),
				1024.0, 70);
		// Records the new file under the id-sum key so initBackground finds it when the chat is
		// reopened.
		SynoriaApplication.backMap.put(toUserId2, file2.getAbsolutePath());
		return file2;
	}

	private void editBackground() {
		// Does nothing while a message dialog or this dialog is already open, so a long press
		// cannot stack dialogs.
		if (mAdapter.getChatMsgDialog() != null
				&& mAdapter.getChatMsgDialog().isShowing()) {
			return;
		}

		if (dialog != null && dialog.isShowing())
			return;

		int[] ids = { R.id.set_tv, R.id.set_all, R.id.delete_ll,
				R.id.delete_all, R.id.cancel_tv };
		dialog = new DialogUtil(mContext, R.layout.editbackground_dialog, ids,
				Gravity.BOTTOM, 0, 0, 0, 0);

		// Builds the id list handed to the dialog: delete_ll when this chat has a background file,
		// delete_all when the directory holds any file, and both when both hold.
		int[] visible = {};
		if (Tools.isFile(backPath)) {
			visible = new int[] { R.id.delete_ll };
		}

		if (background_file.isDirectory()) {
			File[] listFiles = background_file.listFiles();
			if (listFiles.length > 0) {
				visible = new int[] { R.id.delete_all };
				if (Tools.isFile(backPath)) {
					visible = new int[] { R.id.delete_ll, R.id.delete_all };
				}
			}
		}

		showDialog(dialog, visible);
	}


	/**
	 * 发送文本
	 * @param content
	 */
	public void sendMsg(String content){
		if (isCanChat)
		{
			// Blank input after trimming is rejected. Either way the list is scrolled to the
			// bottom afterwards.
			content = content.trim();
			if (!content.isEmpty())
			{
				// Clearing isScroll lets the reload caused by the new message jump to the last
				// row.
				isScroll = false;
				ChatLogic.getInstance().sendMsgText(toUserId, toUserNickname, content);
			}
			else
				Tools.showToast(com.login.R.string.sChatNoBlankMassage);
		}
		else {
			Tools.showToast(com.login.R.string.sNotAllowedChat);
		}
		selectListViewBottom();
	}

	/**
	 * 分享地点、app
	 * @param msg
	 */
	public void sendShareAppMsg(String msg){
		if (isCanChat)
		{
			isScroll = false;
			ChatLogic.getInstance().sendShareAppMsg(mContext, msg, toUserId, toUserNickname);
		}
		else {
			Tools.showToast(com.login.R.string.sNotAllowedChat);
		}
	}

	public void sendVoice(String path, long videoDuration){
		if (isCanChat)
		{
			try
			{
				isScroll = false;
				ChatLogic.getInstance().sendMsgVoice(toUserId, toUserNickname, "aac", path, videoDuration);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else {
			Tools.showToast(com.login.R.string.sNotAllowedChat);
		}
	}

	/**
	 * 分享地点信息
	 *
	 * @param info
	 */
	public void sharePoi(String info) {
		ChatLogic.getInstance().sendSharePoiMsg(toUserId, toUserNickname, info);
	}

	/**
	 * 发送图片  或 视频
	 * @param selectItems
	 */
	public void sendImgOrVideo(List<ImageItem> selectItems){
		// Videos are gathered into one batch and stored together, while each image is handed to
		// sendImg as it is met.
		if (isCanChat)
		{
			isScroll = false;
			List<ChatMsgBean> mList = new ArrayList<>();
			for (int i = 0; i < selectItems.size(); i++) {
				if (selectItems.get(i).isVideo()) {
					ChatMsgBean msg = ChatLogic.getInstance().getChatInfoTo(toUserId, toUserNickname, "", "msg_type_video");
					msg.setTime(DateUtils.getCurrTime());
					String originPath =  selectItems.get(i).getZipPath();
					long duration = selectItems.get(i).getVideoDuration();
					// With no thumbnail from the picker, it takes a frame from the video and
					// writes it as a JPEG under the cache path.
					if(selectItems.get(i).getVideoThumbPath() == null){
						Bitmap temp = BitmapTools.getVideoThumbnail(originPath, 2);
						String videopath = Tools.getCachePicPath(mContext) + "thumb_" + System.currentTimeMillis() + ".jpeg";
						BitmapTools.compressBitmap2File(temp, videopath, 50);
						msg.setMediaThumbNativePath(videopath);
					}else{
						msg.setMediaThumbNativePath(selectItems.get(i).getVideoThumbPath());
					}

					msg.setMediaNativePath(originPath);
					JSONObject json = new JSONObject();
					File file = new File(originPath);
					// Stays 0 when the file is missing, so the JSON still carries a videoSize
					// field.
					long videoSize = 0;
					if (file.exists())
						videoSize = file.length();
					try {
						json.put("videoDuration", duration);
						json.put("videoSize", videoSize);
						// The video URL starts empty in the stored message.
						json.put("videoUrl", "");
						json.put("width", selectItems.get(i).getWidth());
						json.put("height", selectItems.get(i).getHeight());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msg.setContent(json.toString());
					// Takes the packet id of a freshly built Smack message as a new message id.
					msg.setMessageId(getMessageBean("", "msg_type_video").getPacketID());
					msg.setSendStatus(0);
					mList.add(msg);
				} else {
					sendImg(selectItems.get(i));
				}
			}
			// The session text is updated only when at least one video was stored; images go
			// through ChatLogic instead.
			if (mList.size() > 0) {
				//插入数据库
				ChatOperDb.getInstance().insertChatMsgs(mList);
				updateSession(toUserId, toUserNickname, "msg_type_text", SynoriaApplication.getInstance().getString(com.login.R.string.sChatVideo));
			}
		}
		else
			Tools.showToast(com.login.R.string.sNotAllowedChat);
	}

	/**
	 * 发送图片
	 * @param item
	 */
	public void sendImg(final ImageItem item){
		if (isCanChat)
		{
			isScroll = false;
			// Images are queued on the app's single-thread executor, so several images are
			// processed one at a time in the order chosen.
			SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
					@Override
					public void run() {
						ChatLogic.getInstance().sendMsgImgFirst(toUserId, toUserNickname, item);
					}
			});
		}
		else
			Tools.showToast(com.login.R.string.sNotAllowedChat);
	}

	public void sendRealTimeLocation(String singChatType){
		// Start registers this chat as the live-location target, adds the current user to the
		// tracked ids once, and opens the map.
		if (singChatType.equals("real_time_location_start"))
		{
			if(Constant.bInitNavSystem)
				PositionLogic.enterChatShareLocation(mContext);
			SynoriaApplication.realTimeLocId = toUserId;
			SynoriaApplication.realTimeNickName = toUserNickname;
			SynoriaApplication.realTimeLocType = "singlechat";
			long userId = SettingUtil.getInstance().getUserId();
			if (!SynoriaApplication.userIds.contains(userId)) {
				SynoriaApplication.userIds.add(userId);
			}
			go2Map();
		}

		// End cancels the position timer, clears the tracked ids and resets the target id to 0.
		// The message below is sent for any type value.
		if (singChatType.equals("real_time_location_end")){
			if (SynoriaApplication.timer != null) {
				SynoriaApplication.timer.cancel();
				SynoriaApplication.timer = null;
			}
			if (SynoriaApplication.getInstance().userIds != null) {
				SynoriaApplication.getInstance().userIds.clear();
			}
			SynoriaApplication.realTimeLocId = 0;
			if (Constant.bInitNavSystem)
				PositionLogic.exitChatShareLocation();
		}
		ChatLogic.getInstance().sendRealTimeLocation(singChatType, toUserId, toUserNickname, null);
	}

	/**
	 * 确认开启实时位置
	 */
	public void confirmRealTimeLocation(){
		if(Constant.bInitNavSystem)
			PositionLogic.enterChatShareLocation(mContext);
		SynoriaApplication.realTimeLocId = toUserId;
		SynoriaApplication.realTimeNickName = toUserNickname;
		SynoriaApplication.realTimeLocType = "singlechat";
		long userId = SettingUtil.getInstance().getUserId();
		if (!SynoriaApplication.userIds.contains(userId)) {
			SynoriaApplication.userIds.add(userId);
		}
		// Unlike a plain start, this also starts the timer that polls positions for the tracked
		// user ids.
		SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
		ChatLogic.getInstance().confirmRealTimeLocation("real_time_location_start", toUserId, toUserNickname, null);
	}

	/**
	 * 发送视频
	 *
	 * @param item
	 */
	public void sendVideo(final ImageItem item) {

		ChatMsgBean msg = ChatLogic.getInstance().getChatInfoTo(toUserId, toUserNickname, "", "msg_type_video");
		msg.setTime(DateUtils.getCurrTime());
		Debuglog.i("sendVideoTime", "sendVideo=" + DateUtils.getCurrTime());
		msg.setMediaNativePath(item.getSourcePath());
		msg.setMediaThumbNativePath(item.getVideoThumbPath());
		JSONObject json = new JSONObject();
		File file = new File(item.getSourcePath());
		long videoSize = 0;
		// videoSize stays 0 when the source file is missing.
		if (file.exists())
			videoSize = file.length();
		try {
			json.put("videoDuration", item.getVideoDuration());
			json.put("videoSize", videoSize);
			json.put("videoUrl", "");
			json.put("width", item.getWidth());
			json.put("height", item.getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.setContent(json.toString());
		msg.setMessageId(getMessageBean("", "msg_type_video").getPacketID());
		msg.setSendStatus(0);

		ChatOperDb.getInstance().insertChatMsg(msg);
		updateSession(toUserId, toUserNickname, "msg_type_text", SynoriaApplication.getInstance().getString(com.login.R.string.sChatVideo));
	}

	/**
	 * 发送文件
	 * @param path
	 */
	public void sendFile(String path){
		// A null path only shows a toast and stores nothing.
		if (path == null)
			Toast.makeText(getActivity(), getActivity().getString(com.login.R.string.fileNotFind), Toast.LENGTH_SHORT).show();
		else {
			ChatMsgBean msg = ChatLogic.getInstance().getChatInfoTo(toUserId, toUserNickname, "", "msg_type_file");
			msg.setTime(DateUtils.getCurrTime());
			msg.setMediaNativePath(path);
			JSONObject json = new JSONObject();
			File file = new File(path);
			// Size and name are added only for an existing file; otherwise the stored content is
			// "{}".
			if (file.exists()) {
				try {
					json.put("fileSize", file.length());
					json.put("fileName", Tools.getFileFormatName(path));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			msg.setContent(json.toString());
			msg.setMessageId(getMessageBean("", "msg_type_file").getPacketID());
			msg.setSendStatus(0);
			msg.setIsComing(1);
			ChatOperDb.getInstance().insertChatMsg(msg);
			updateSession(toUserId, toUserNickname, "msg_type_text", SynoriaApplication.getInstance().getString(com.login.R.string.Files));
		}
	}

	/**
	 * Writes the session row for this conversation with 0 unread, the given preview text and type,
	 * and chat type "chat".
	 */
	void updateSession(long fromUseId, String fromUserNickName, String type, String content)
	{
		ChatSessionBean session = new ChatSessionBean();
		session.setFromUserId(fromUseId);
		session.setFromUserNickName(fromUserNickName);
		session.setToUserId(SettingUtil.getInstance().getUserId());
		session.setToUserNickName(SettingUtil.getInstance().getUserNick());
		session.setNotReadCount(0);
		session.setContent(content);
		session.setTime(DateUtils.getCurrTime());
		session.setType(type);
		session.setChatType("chat");
		ChatOperDb.getInstance().insertOrUpdateSession(session);
	}

	/**
	 * 设置不同类型msg
	 *
	 * @param body
	 * @return
	 */
	private org.jivesoftware.smack.packet.Message getMessageBean(String body, String msg_type) {
		// The Smack message is built to carry a new packet id plus message type, nickname and
		// avatar properties. Empty profile values become "".
		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
		if (!TextUtils.isEmpty(body)) {
			msg.setBody(body);
		}
		msg.setProperty("msgType", msg_type);
		//用户的昵称
		String userNick = SettingUtil.getInstance().getUserNick();
		msg.setProperty("fromNickName", TextUtils.isEmpty(userNick) ? "" : userNick);
		String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
		msg.setProperty("fromImgUrl", TextUtils.isEmpty(userImgUrl) ? "" : userImgUrl);

		return msg;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (Tools.isLandscape(getActivity())) {
			Log.i("chatlog", "siglechatFRagment land");
		} else {
			Log.i("chatlog", "siglechatFragment por");
		}

		// Re-lays out an open or earlier background dialog for the new orientation.
		if (dialog != null)

			dialog.initdialog(getActivity(), Gravity.BOTTOM, 0, 0, 0, 0);
	}

	public void updateMsg(ChatMsgBean entity) {
		// Ignores updates whose sender is not this chat's peer.
		if (entity.getFromUserId() == toUserId)
			mAdapter.updateMsg(entity);
	}

	public void insertMsg(ChatMsgBean entity) {
		if (entity.getFromUserId() == toUserId) {
			if (mList != null && mList.size() > 0) {
				Log.i(TAG, "insertMsg");
				ChatMsgBean first = mList.get(0);
				ChatMsgBean last = mList.get(mList.size() - 1);
				long time = entity.getTime();
				// Merges by time against the loaded range. With first at 100 and last at 200, a
				// time of 150 is added and the list re-sorted, 250 is appended, and 50 is ignored.
				// A time equal to the first or last timestamp matches no branch and is also
				// dropped.
				if (time < last.getTime() && time > first.getTime()) {
					Log.i(TAG, "< >");
					mList.add(entity);
					Collections.sort(mList, new Comparator<ChatMsgBean>() {

						@Override
						public int compare(ChatMsgBean object1, ChatMsgBean object2) {
							Long time1 = new Long(object1.getTime());
							Long time2 = new Long(object2.getTime());
							return time1.compareTo(time2);
						}
					});
					mAdapter.setData(mList);
				} else if (time > last.getTime()) {
					mAdapter.insertMsg(entity);
					Log.i(TAG, " >");
				} else if (time < first.getTime()) {
					Log.i(TAG, " <");

				}

			} else {
				Log.i(TAG, " size 0");
				mAdapter.insertMsg(entity);
			}
		}
	}

	public void delMsg(ChatMsgBean entity) {
		mAdapter.delMsg(entity);
	}

	public void delMsg(String packetId) {
		mAdapter.delMsg(packetId);
	}

	public void initdialog(){
		mAdapter.initShareAppDialog();
	}

	/**
	 *  分享地点信息
	 * @param shareContent
	 */
	public void shareBoobuzMsg(String shareContent) {
		ChatLogic.getInstance().sendSharePoiMsg(toUserId, toUserNickname, shareContent);
	}

	public void sendHotelListMsg(String content){
		ChatLogic.getInstance().sendHotelList(toUserId, toUserNickname, content);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		Debuglog.i("------chatdebug", "pullDownToRefresh: 加载等多异步请求历史接口：");
		// Remembers the last visible row before older messages shift everything down.
		mCurrentPosition = refreshableView.getLastVisiblePosition();
		new AsyncTask<String, Void, List<ChatMsgBean>>() {

			@Override
			protected List<ChatMsgBean> doInBackground(String... params) {
				long time;
				int size;
				// Pages backwards using the loaded count as offset and the oldest loaded message's
				// time; with nothing loaded it starts from offset 0 and the current time.
				if (mList != null && mList.size() > 0) {
					size = mList.size();
					time = mList.get(0).getTime();
				} else {
					size = 0;
					time = DateUtils.getCurrTime();
				}
				List<ChatMsgBean> list = HistoryRecordLogic.getInstance().getSingleRecords(size, toUserId, 20, time);
				Debuglog.i("------chatdebug", "pullDownToRefresh: " + list);
				return list;
			}

			@Override
			protected void onPostExecute(List<ChatMsgBean> result) {
				super.onPostExecute(result);
				pullChatlistView.onRefreshComplete();
				if (result != null && result.size() > 0) {
					Debuglog.i("------chatdebug", "pullDownToRefresh: " + result);
					mList.addAll(0, result);
					mAdapter.notifyDataSetChanged();


					// For example, if row 19 was last visible and 20 older messages arrive, it
					// becomes row 39, so the same message stays at the firstTop offset.
					mCurrentPosition +=result.size();
					refreshableView.setSelectionFromTop(mCurrentPosition, firstTop);

				} else {
					Debuglog.i("------chatdebug", "pullDownToRefresh: 没有更多记录");
				}

			}

		}.execute("hkjshk");
	}

	@Override

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	public void setListViewScrollCallBack(SingleListViewScrollCallBack listViewScrollCallBack) {
		this.listViewScrollCallBack = listViewScrollCallBack;
	}

	/**
	 * Implemented by the host to react when the user taps or starts dragging the message list.
	 */
	public interface SingleListViewScrollCallBack{
		void scrollBack();
	}

	private static final Field mFlingEndField;
	private static final Method mFlingEndMethod;

	static {
		Field runnable = null;//内部类
		Method end = null;//内部类的结束方法

		try {
			runnable = AbsListView.class.getDeclaredField("mFlingRunnable");
			runnable.setAccessible(true);
			end = runnable.getType().getDeclaredMethod("endFling");
			end.setAccessible(true);
		} catch (Exception e) {
			end = null;
		}

		mFlingEndField = runnable;
		mFlingEndMethod = end;
	}
}
