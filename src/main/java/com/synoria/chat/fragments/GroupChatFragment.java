/*
 * Shows one group chat room's messages in a pull-to-refresh list and sends new messages to that
 * room. The room comes from the fragment arguments. History loads off the main thread in pages of
 * 20: initData loads the newest page, and each pull-down prepends an older page while shifting the
 * selection so the same row stays on screen. Text, voice, image, location, share and hotel-list
 * messages go through MultiChatLogic, while video and file messages are written straight to
 * MultiChatOperDb along with a session row update. A per-room or shared background image is chosen
 * through LocalImageListActivity and tracked in SynoriaApplication.backMap, and real-time location
 * sharing state lives in SynoriaApplication static fields.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.adapters.GroupChatAdapter;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.FileUtil;
import com.synoria.chat.views.ChatPullToRefreshListView;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.MultiChatOperDb;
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
import java.util.Timer;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the OnRefreshListener2, only the pull-down callback loads data; the pull-up callback just
 * logs.
 */
public class GroupChatFragment extends Fragment  implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private ListView refreshableView;
	private TextView text;
	private ChatPullToRefreshListView chatRefreshListView;
	private LinearLayout input;
	private ViewTreeObserver input_vto;
	private DialogUtil dialog;
	private Context mActivity;
	private ImageView img_back;
	private boolean bShowTitle;
	/**
	 * Message code for mHandler2; the message's obj must be the Bitmap to put into img_back.
	 */
	private final int INIT_BG = 1;
	public final int EDIT_DIALOG = 2;
	private final int REAL_TIME_LOC_HANDLER = 301;
	private GroupChatAdapter mAdapter;
	private List<MultiChatMsgBean> mList;
	private Intent intent;
	private long roomID;
	private String roomJid;
	private String roomName;
	private String backgroundpath;
	private MultiUserChat multiUserChat;
	private long mineId;
	private long toUserId;
	private File all_back_file;
	private String backPath;
	private ChatDbChangeReceiver dbChangeReceiver;
	private File background_file;
	private boolean isFromNavi;
	private RealTimeLocTipCancelListener realTimeLocTipCancelListener;
	private boolean isScroll;
	/**
	 * Request codes passed to startActivityForResult from the background dialog and matched again
	 * in onActivityResult; the first sets one room's background, the second sets the shared one.
	 */
	private final int EDIT_BACKGROUND = 305 ;
	private final int EDIT_ALL_BACKGROUND = 306;
	/**
	 * Message code for mHandler2 whose obj is a list of older records to prepend.
	 */
	private final int LOAD_MORE = 100;
	private final int MANAGE_CODE=201;
	/**
	 * List position kept across a prepend of older records. It is read before loading and then
	 * shifted by the number of rows added, so the row the user was looking at keeps its place.
	 */
	int mCurrentPosition=0;
	/**
	 * Pixel offset passed to setSelectionFromTop after a prepend; set in onPullDownToRefresh and
	 * in the scroll listener.
	 */
	int firstTop=0;
	float startX;
	float startY;
	/**
	 * Set by initData so onActivityCreated loads history only once per fragment instance.
	 */
	private boolean isLoaded = false;
	private String delete_all_back="delete_all_back";
	/**
	 * Host-supplied callback called on item clicks and when a touch scroll starts; clickListener's
	 * listeners call it without a null check, so it must be set before the user touches the list.
	 */
	private MultiListViewScrollCallBack listViewScrollCallBack;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * its cases run on that thread and may touch views.
	 */
	private Handler mHandler2 = new Handler(){
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_BG:
				Bitmap bm = (Bitmap) msg.obj;
				img_back.setImageBitmap(bm);
				break;
			case LOAD_MORE:
				chatRefreshListView.onRefreshComplete();
				List<MultiChatMsgBean> msgList = (List<MultiChatMsgBean>) msg.obj;
				if(msgList!=null&&msgList.size()>0){
					mList.addAll(0, msgList);
				    // New position is the new list size minus the old value; for example, with 45
				    // rows after the prepend and a stored value of 5, the list selects row 40.
				    mCurrentPosition=mList.size()-mCurrentPosition;
				    Debuglog.i("------chatdev: ","Thread: " + Thread.currentThread().getName());
					mAdapter.notifyDataSetChanged();
					chatRefreshListView.setSelection(mCurrentPosition);
				}
				break;
			case EDIT_DIALOG:
				editBackground();
				break;
			}
		}
	};
	/**
	 * Returning false leaves the long click unconsumed, so other handlers still receive it.
	 */
	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View view) {
			return false;
		}
	};
	

	/**
	 * Order matters: getArgumentsData must run before initView, because the adapter is built with
	 * isFromNavi, and before initBackground, which keys backMap by mineId and roomID. The adapter
	 * is created while mList is still null; data arrives later in initData.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mActivity = getActivity();
		backgroundpath = Tools.getChatBackgroundPath(mActivity);
		background_file = new File(backgroundpath);
		all_back_file = new File(backgroundpath, "chat_all_background.jpeg");
		getArgumentsData();
		View view = inflater.inflate(R.layout.fragment_multi_chat, null);
		initView(view);
		initBackground();
		return view;
	}

	/**
	 * Loads history here only while the fragment is visible to the user and has not loaded yet;
	 * initData sets isLoaded, so later calls skip this.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(!isLoaded){
				if(getUserVisibleHint()){
					initData(true);
				}
		}
	}
	
	/**
	 * Only resolves backPath; it does not load an image into img_back. The per-room path from
	 * backMap is tried first, then the shared chat_all_background file if the per-room path is not
	 * a file. A stored "delete" marker overrides both, so a room whose background was removed does
	 * not fall back to the shared image. The map key is the arithmetic sum of the two long ids,
	 * e.g. 7 + 100 = 107.
	 */
	public void initBackground() {
		String chat_back_path = SynoriaApplication.backMap.get(mineId + roomID);
		backPath = SynoriaApplication.backMap.get(mineId + roomID);
		if (!Tools.isFile(backPath) && Tools.isFile(all_back_file)) {
			backPath = all_back_file.getAbsolutePath();
		} 
		if(chat_back_path!=null&&chat_back_path.equals("delete")){
			backPath=chat_back_path;
		} 
	}
	
	/**
	 * Expects arguments holding a ChatSessionBean under "ChatSessionBean"; without them, b or bean
	 * is null and this throws. multiUserChat is created only if an XMPP connection exists now;
	 * each send method retries that creation later.
	 */
	private void getArgumentsData() {
		Bundle b=getArguments();
		ChatSessionBean bean = (ChatSessionBean) b.getSerializable("ChatSessionBean");
		bShowTitle = b.getBoolean("bShowTitle");
		isFromNavi = b.getBoolean("isFromNavi");
		roomJid = bean.getRoomJid();
		toUserId = bean.getToUserId();
		roomName = bean.getRoomName();
		roomID = bean.getRoomID();
		mineId = SettingUtil.getInstance().getUserId();
		if(SynoriaApplication.xmppConnection != null){
			multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, bean.getRoomJid());
		}
	}

	/**
	 * Resizes the footer TextView that initListView appends below the rows, which changes how much
	 * room follows the last message.
	 */
	public void setHeight(int height){
		ViewGroup.LayoutParams layoutParams = text.getLayoutParams();
		layoutParams.height = height;
		text.setLayoutParams(layoutParams);
	}
	public int getHeight(){
		return text.getHeight();
	}
	/**
	 * PULL_FROM_START means only pulling down from the top starts a refresh. The footer added at
	 * the end makes the list's row count one more than the data count, which isLastItemVisible and
	 * scrollMyListViewToBottom both depend on.
	 */
	private void initListView(View view) {
		chatRefreshListView = (ChatPullToRefreshListView) view.findViewById(R.id.lv_chatlist);  //ChatPullToRefreshListView
		chatRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);	
		chatRefreshListView.setOnRefreshListener(this);
		ILoadingLayout startLabels = chatRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(""+mActivity.getString(com.login.R.string.pull_to_refresh_pull));
		startLabels.setReleaseLabel(""+mActivity.getString(com.login.R.string.pull_to_refresh_release));
		startLabels.setRefreshingLabel(""+mActivity.getString(com.login.R.string.pull_to_refresh_refreshing));
		ILoadingLayout endLabels = chatRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getContext().getString(com.login.R.string.sPushToRefresh));
		endLabels.setRefreshingLabel(getString(com.login.R.string.loading));
		refreshableView = chatRefreshListView.getRefreshableView();
		View recommedFooterView = LayoutInflater.from(mActivity).inflate(R.layout.chat_list_footer_view,null);
		text = (TextView)recommedFooterView.findViewById(com.login.R.id.text);
		refreshableView.addFooterView(recommedFooterView);
	}

	/**
	 * Posting defers the jump until pending layout has run, so getCount includes rows added just
	 * before. The count includes the footer, so the last index selects the footer below the newest
	 * message.
	 */
	public void scrollMyListViewToBottom() {
		chatRefreshListView.post(new Runnable() {
			@Override
			public void run() {
				refreshableView.setSelection(refreshableView.getCount() - 1);
			}
		});
	}
	/**
	 * Reflection handles on AbsListView's private fling runnable and its endFling method. If
	 * either lookup fails, mFlingEndMethod is left null, and stop() checks that and does nothing.
	 */
	private static Method mFlingEndMethod;
	private static Field mFlingEndField;
	static {
		try {
			mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
			mFlingEndField.setAccessible(true);
			mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
			mFlingEndMethod.setAccessible(true);
		} catch (Exception e) {
			mFlingEndMethod = null;
		}
	}

	/**
	 * Stops any fling first so leftover momentum cannot carry the list away from the bottom
	 * position that the posted scroll sets.
	 */
	public void selectListViewBottom() {
		stop(chatRefreshListView);
		scrollMyListViewToBottom();
	}
	/**
	 * Calls endFling on the list's current fling runnable. If no fling runnable exists yet, the
	 * invoke on null throws, and that exception, like any reflection failure, is swallowed.
	 */
	public void stop(ChatPullToRefreshListView mainListView) {
		if (mFlingEndMethod != null) {
			try {
				mFlingEndMethod.invoke(mFlingEndField.get(mainListView.getRefreshableView()));
			} catch (Exception e) {
				// do nothing
			}
		}
	}
	/**
	 * Does nothing when the chat was opened from navigation. Otherwise FLAG_ACTIVITY_CLEAR_TOP
	 * brings an already running MapActivity forward and closes the activities above it, and the
	 * "realtimeloc" extra tells it to show location sharing.
	 */
	private void go2Map(){
		if(!isFromNavi){
			Intent intent = new Intent(mActivity, MapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("realtimeloc", true);
			mActivity.startActivity(intent);
		}
	}
	/**
	 * Wires the adapter's real-time location callback and the list's click, custom long-click and
	 * scroll listeners. All of them rely on mAdapter and chatRefreshListView from initView, so
	 * this runs last in initView.
	 */
	private void clickListener() {
		mAdapter.setRealTimeLocationCallback(new GroupChatAdapter.RealTimeLocationCallback() {
			@Override
			public void realtime(MultiChatMsgBean mMultiChatMsgBean) {
				// The sharing state is confirmed before the map opens, so the map starts with
				// realTimeLocId and userIds already set.
				confirmRealTimeLocation(mMultiChatMsgBean);
				go2Map();
			}
		});
		chatRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				listViewScrollCallBack.scrollBack();
			}
		});
		chatRefreshListView.setOnCustomLongClickListener(new ChatPullToRefreshListView.CustomLongClickListener() {
			@Override
			public void onLongClickListener() {
				// Posting runs editBackground after the current touch event has finished instead
				// of opening a dialog in the middle of it.
				chatRefreshListView.post(new Runnable() {
					@Override
					public void run() {
						editBackground();
					}
				});
			}
		});
		chatRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// State 1 is SCROLL_STATE_TOUCH_SCROLL, meaning the user has started dragging the
				// list.
				if(scrollState==1) {
					listViewScrollCallBack.scrollBack();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// isScroll becomes true whenever the last item is off screen; only the send
				// methods set it back to false.
				if(firstVisibleItem + visibleItemCount != totalItemCount)
					isScroll = true;
				// A zero height means the list has not been laid out yet, so a jump to the bottom
				// is queued for after layout.
				if(chatRefreshListView.getHeight() == 0){
					scrollMyListViewToBottom();
				}

				// While the top row is visible, records the top edge of the last visible child as
				// the offset later used by setSelectionFromTop.
				if (firstVisibleItem==0) {
					View v = view.getChildAt(firstVisibleItem+visibleItemCount-1);
					if (v != null)
						firstTop = v.getTop();
				}
			}
		});

	}
	/**
	 * Both this listener and onClickListener call multiHideMoreClickListener, which has to be set
	 * through setHideMoreClickListener beforehand.
	 */
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			multiHideMoreClickListener.hideMoreClickListen();
		}
	};
	AdapterView.OnItemLongClickListener onItemLongClickListener=new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false;
		}
	};
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			multiHideMoreClickListener.hideMoreClickListen();
		}
	};
	/**
	 * ll_input and img_back are looked up in the host activity's layout, not the fragment's view,
	 * so the activity must contain both ids before onCreateView runs.
	 */
	@SuppressLint("NewApi")
	private void initView(View view) {
		input = (LinearLayout) getActivity().findViewById(R.id.ll_input);
		img_back = (ImageView) getActivity().findViewById(R.id.img_back);
		initListView(view);
		mAdapter = new GroupChatAdapter(mActivity, mList, isFromNavi , chatRefreshListView);
		chatRefreshListView.setAdapter(mAdapter);
		clickListener();
	}

	/**
	 * set_tv and set_all each open the picker limited to one pick through the static
	 * Bimp.CAN_ADD_MAX_COUNT, and differ only in the request code. delete_ll removes the room file
	 * unless it is the shared file, then stores the "delete" marker so initBackground will not
	 * fall back to the shared image. delete_all empties the whole background directory and the
	 * map. Image clearing goes through mHandler2 so it runs on that handler's thread.
	 */
	private void showDialog(final DialogUtil dialog, int[] ids) {
		dialog.showDialog(ids, new DialogUtil.DialogCallback() {
			@SuppressLint("NewApi")
			@Override
			public void onClickBack(int id) {
				if (id == R.id.set_tv) {
					Intent intent = new Intent(mActivity,LocalImageListActivity.class);
					intent.putExtra("type", 1);  //跳转的时候不能显示视频  使视频无法选择
					Bimp.CAN_ADD_MAX_COUNT=1;
					startActivityForResult(intent, EDIT_BACKGROUND);
					dialog.dismiss();
				} else if (id == R.id.set_all) {
					Intent intent = new Intent(mActivity,LocalImageListActivity.class);
					intent.putExtra("type", 1);  //跳转的时候不能显示视频  使视频无法选择
					Bimp.CAN_ADD_MAX_COUNT=1;
					startActivityForResult(intent, EDIT_ALL_BACKGROUND);
					dialog.dismiss();
				} else if (id == R.id.delete_ll) {
					if (!backPath.contains("chat_all_background")) {
						Tools.deleteFile(backPath);
					}
					SynoriaApplication.backMap.put(mineId + roomID, "delete");
					backPath = "";
					mHandler2.post(new Runnable() {
						@Override
						public void run() {
							img_back.setImageDrawable(null);
						}
					});
					dialog.dismiss();
				} else if (id == R.id.delete_all) {
					FileUtil.deleteAllFiles(new File(backgroundpath));
					SynoriaApplication.backMap.clear();
					mHandler2.post(new Runnable() {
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

	/**
	 * Returns early while the adapter's message dialog or this background dialog is showing, so
	 * two dialogs never stack.
	 */
	private void editBackground() {
		if (mAdapter.getChatMsgDialog() != null
				&& mAdapter.getChatMsgDialog().isShowing()) { return; }
		if (dialog != null && dialog.isShowing()) { return; }
		int[] ids = { R.id.set_tv, R.id.set_all, R.id.delete_ll,
				R.id.delete_all, R.id.cancel_tv };
		dialog = new DialogUtil(mActivity, R.layout.editbackground_dialog,
				ids, Gravity.BOTTOM, 0, 0, 0, 0);
		// s lists which delete choices apply: delete_ll when backPath names an existing file,
		// delete_all when the background directory holds at least one file, both when both hold,
		// and none otherwise.
		int[] s = {};
		if (Tools.isFile(backPath)) {
			s = new int[] { R.id.delete_ll };
		}
		if (background_file.isDirectory() && background_file.listFiles().length > 0) {
			s = new int[] { R.id.delete_all };
			if (Tools.isFile(backPath)) {
				s = new int[] { R.id.delete_ll,R.id.delete_all };
			}
			}
		showDialog(dialog, s);
	}

	/**
	 * A cancelled result returns before any other step. Both cases read the single picked item
	 * from the static Bimp.tempSelectBitmap and then put the picker limit back to 4.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED) { return; }
		switch (requestCode) {
		case EDIT_BACKGROUND:
			if (Bimp.tempSelectBitmap.size() > 0) {
				File file = setBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					BitmapDrawable big = new BitmapDrawable(bitmap);
					img_back.setImageDrawable(big);
					backPath = file.getAbsolutePath();
				}
			}
			Bimp.CAN_ADD_MAX_COUNT= 4;
			break;
		// Setting the shared background also clears the picked list, empties backMap and deletes
		// every stored background in ChatBackgroundOperDb, so every room falls back to the new
		// shared file.
		case EDIT_ALL_BACKGROUND:
			if (Bimp.tempSelectBitmap.size() == 0) {
				Bimp.CAN_ADD_MAX_COUNT= 4;
				break;
			}
			File file = setAllBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				BitmapDrawable big = new BitmapDrawable(bitmap);
				img_back.setImageDrawable(big);
				backPath = file.getAbsolutePath();
			}
			Bimp.CAN_ADD_MAX_COUNT= 4;
			Bimp.tempSelectBitmap.clear();
			SynoriaApplication.backMap.clear();
			ChatBackgroundOperDb.getInstance().deleteAllBackground();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the open background dialog against the current activity so its bottom placement
	 * follows the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (dialog != null) {
			dialog.initdialog(getActivity(), Gravity.BOTTOM, 0, 0, 0, 0);
		}
	}

	/**
	 * Writes a scaled copy of the picked image named after the id sum, e.g. mineId 7 and roomID
	 * 100 give "107.jpeg", and records it in backMap before the caller checks that the file
	 * exists.
	 */
	private File setBackground(String path) {
		long id = mineId + roomID;
		File file = new File(backgroundpath, id + ".jpeg");
		double targetwidth = 1024;
		BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), targetwidth, 70);
		SynoriaApplication.backMap.put(id, file.getAbsolutePath());
		return file;
	}

	/**
	 * Empties the whole background directory first, which removes every per-room image as well,
	 * then writes the shared chat_all_background.jpeg.
	 */
	private File setAllBackground(String path) {
		FileUtil.deleteAllFiles(new File(backgroundpath));
		File file = new File(backgroundpath,"chat_all_background.jpeg");
		double targetwidth = 1024;
		BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), targetwidth, 70);
		return file;
	}

	/**
	 * Cancels the room's notification, with roomID cast to int as its id. It then marks the room
	 * read and loads the newest 20 records off the main thread. mList is replaced with the result
	 * and handed to the adapter in onPostExecute. Selecting the last index shows the newest
	 * message.
	 */
	public void initData(final boolean setSelection) {
		Tools.cancelNotification((int)roomID,SynoriaApplication.getInstance());
		isLoaded = true;
		upDateUnReadCount();
		new AsyncTask<String, Void, List<MultiChatMsgBean>>(){

			@Override
			protected List<MultiChatMsgBean> doInBackground(String... params) {
				// Offset 0 and the current time request the 20 newest records.
				return HistoryRecordLogic.getInstance().getGroupRecords(0,roomJid,20, DateUtils.getCurrTime());
			}
			@Override
			protected void onPostExecute(List<MultiChatMsgBean> result) {
				super.onPostExecute(result);
				// mList is replaced here, and insertMsg and onPullDownToRefresh both work on this
				// list afterwards.
				mList = result;
				mAdapter.setData(mList);
				if (setSelection) {
					chatRefreshListView.setSelection(mList.size() - 1);
				}
			}
		}.execute("hkjshk");
	}

	/**
	 * Marks the room's messages read and sets the session's unread count to 0 in the database,
	 * then broadcasts "db.chat.action.session". The broadcast goes out after both updates, so
	 * receivers read the updated rows.
	 */
	public void upDateUnReadCount(){
		MultiChatMsgBean messageBean = new MultiChatMsgBean();
		messageBean.setRoomJid(roomJid);
		messageBean.setToUserId(toUserId);
		messageBean.setIsReaded(1);
		MultiChatOperDb.getInstance().updateUnreadToRead(messageBean);

		ChatSessionBean chatSessionBean = new ChatSessionBean();
		chatSessionBean.setRoomJid(roomJid);
		chatSessionBean.setToUserId(toUserId);
		chatSessionBean.setNotReadCount(0);
		MultiChatOperDb.getInstance().updateSessionUnreadToRead(chatSessionBean);
		     Intent intent=new Intent();
		     intent.setAction("db.chat.action.session");
		     SynoriaApplication.getInstance().sendBroadcast(intent);
	}


	/**
	 * Returns true for a missing or empty adapter. With 20 messages plus the footer, the adapter
	 * count is 21 and lastItemPosition is 20, so a last visible position of 19 already passes the
	 * position check and the bottom edge decides the result.
	 */
	protected boolean isLastItemVisible(ListView listView) {
		final Adapter adapter = listView.getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;
		} else {

			final int lastItemPosition = adapter.getCount() - 1;
			final int lastVisiblePosition = listView.getLastVisiblePosition();

			/**
			 * This check should really just be: lastVisiblePosition ==
			 * lastItemPosition, but PtRListView internally use a FooterView
			 * which messes the positions up. For me we'll just subtract one to
			 * account for it and rely on the inner condition which checks
			 * getBottom().
			 */
			if (lastVisiblePosition>=lastItemPosition -1) {
				// Converts the adapter position to a child index, capped at the last child so
				// getChildAt stays in range.
				final int childIndex = lastVisiblePosition
						- listView.getFirstVisiblePosition();
				final View lastVisibleChild = listView.getChildAt(Math.min(
						childIndex, listView.getChildCount() - 1));
				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= listView.getBottom();
				}
			}
		}
		return false;
	}

	/**
	 * Saves the last visible position and the list's top before loading, so the view can be
	 * restored after older rows are prepended.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Debuglog.i("------chatdev","pullDownToRefresh: 加载等多异步请求历史接口：");
		mCurrentPosition = refreshableView.getLastVisiblePosition();
		firstTop = chatRefreshListView.getTop();

			new AsyncTask<String, Void, List<MultiChatMsgBean>>(){
				@Override
				protected List<MultiChatMsgBean> doInBackground(String... params) {
					int index;
					long date;
					// Page offset is the current row count and the cutoff is the first record's
					// date. With 20 rows whose first date is T, this requests getGroupRecords(20,
					// roomJid, 20, T); an empty list starts from offset 0 and the current time.
					if ( mList!= null && mList.size() > 0 ) {
						index = mList.size();
						date = mList.get(0).getDate();
					}else {
						index = 0;
						date = DateUtils.getCurrTime();
					}
					return HistoryRecordLogic.getInstance().getGroupRecords(index, roomJid, 20,date);
				}
				@Override
				protected void onPostExecute(List<MultiChatMsgBean> result) {
					super.onPostExecute(result);
					chatRefreshListView.onRefreshComplete();
					if (result!=null && result.size()>0) {
						mList.addAll(0,result);
						mAdapter.notifyDataSetChanged();
						// Moves the saved position past the new rows: last visible 19 plus 20
						// loaded gives 39, which is the same message as before.
						mCurrentPosition=result.size() + mCurrentPosition;
						refreshableView.setSelectionFromTop(mCurrentPosition, firstTop);
					}
				}
			}.execute("hkjshk");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Debuglog.i("------chatdev","onPullUpToRefresh: 加载等多");
	}

	public interface RealTimeLocTipCancelListener{
		void tipCancel();
	}

	public void setOnRealTimeLocTipCancelListener(RealTimeLocTipCancelListener listener){
		realTimeLocTipCancelListener = listener;
	}

	/**
	 * Blank input after trimming only shows a toast, but both branches still jump to the bottom.
	 * isScroll is cleared before sending.
	 */
	public void sendMsg(String msg) {
		msg = msg.trim();
		if(!msg.isEmpty()){
			if(multiUserChat == null && SynoriaApplication.xmppConnection != null){
				multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);

			}
			isScroll = false;
			MultiChatLogic.getInstance().sendMsgText(roomJid, roomID, msg, roomName);
		}else {
			Tools.showToast(com.login.R.string.sChatNoBlankMassage);
		}
		selectListViewBottom();
	}
	public void sendShareAppMsg(String msg) {
		if(multiUserChat == null && SynoriaApplication.xmppConnection != null){
			multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
		}
		isScroll = false;
		MultiChatLogic.getInstance().sendShareAppMsg(mActivity,roomJid, roomID, msg, roomName);
	}



	/**
	 * The voice clip goes out with "aac" as its format string and its duration in voiceTime.
	 */
	public void sendVoice(String localPath, long voiceTime) {
		if(multiUserChat == null && SynoriaApplication.xmppConnection != null){
			multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
		}
		isScroll = false;
		MultiChatLogic.getInstance().sendMsgVoice(roomJid, roomID, roomName, "aac", localPath, voiceTime);
	}

	public void sharePoi(String poi) {
		MultiChatLogic.getInstance().sendSharePoiMsg(roomJid, roomID, poi, roomName);
	}

	/**
	 * Video items are collected and written with one batch insert and one session update. Image
	 * items are each handed to sendImg as they are reached, so images and videos may reach the
	 * chat in a different order from itemlist.
	 */
	public void sendImgOrVideo(List<ImageItem> itemlist) {
		isScroll = false;
		List<MultiChatMsgBean> videoList=new ArrayList<>();
		for (int i = 0; i < itemlist.size(); i++) {
			if (itemlist.get(i).isVideo()) {
				MultiChatMsgBean bean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName);
				String videoUrl = itemlist.get(i).getZipPath();
				long videoDuration = itemlist.get(i).getVideoDuration();
				// With no thumbnail supplied, one is taken from the video and written to the
				// picture cache under a file name that includes the current time in milliseconds.
				if (itemlist.get(i).getVideoThumbPath() == null) {
					Bitmap thumb = BitmapTools.getVideoThumbnail(videoUrl, 2);
					String thumbPath = Tools.getCachePicPath(mActivity) + "thumb_" + System.currentTimeMillis() + ".jpeg";
					BitmapTools.compressBitmap2File(thumb, thumbPath, 50);
					bean.setMediaThumbNativePath(thumbPath);
				} else {
					bean.setMediaThumbNativePath(itemlist.get(i).getVideoThumbPath());
				}
				bean.setMediaNativePath(videoUrl);
				JSONObject content = new JSONObject();
				// Size stays 0 when the file is absent; videoUrl is written as an empty string in
				// the content JSON.
				long videoSize = 0;
				File file = new File(videoUrl);
				if (file.exists()) {
					videoSize = file.length();
				}
				try {
					content.put("videoDuration", videoDuration);
					content.put("videoSize", videoSize);
					content.put("videoUrl", "");
					content.put("width", itemlist.get(i).getWidth());
					content.put("height", itemlist.get(i).getHeight());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bean.setContent(content.toString());
				// The Smack message built here is only used for its packet id, which becomes the
				// record's message id; it is not sent.
				org.jivesoftware.smack.packet.Message message = getMessageBean(roomJid, roomID, "", "msg_type_video", roomName);
				bean.setMessageId(message.getPacketID());
				bean.setSendStatus(0);
				videoList.add(bean);
			} else {
				sendImg(itemlist.get(i));
			}
		}
		if (videoList.size()>0) {
			MultiChatOperDb.getInstance().insertMultiChatMsgs(videoList);
			String content = SynoriaApplication.getInstance().getString(com.login.R.string.sChatVideo);
			// The session preview is the localized video label, stored with type msg_type_text.
			updateSession(roomJid,roomID,content,"msg_type_text",roomName);
		}
		
	}

	public void sendImg(ImageItem item) {
		isScroll = false;
		MultiChatLogic.getInstance().sendMsgImgFirst(roomJid, roomID, roomName, item);
	}

	/**
	 * Builds a local record for an outgoing message: toUserId and the nickname are the current
	 * user's, fromJid is the room, isComing is 1, isReaded is 0 and the date is the current time.
	 */
	private MultiChatMsgBean getChatInfoTo(final String roomJid, final long roomID, final String msg, String contentType, final String roomName) {
		long time = DateUtils.getCurrTime();
		MultiChatMsgBean bean = new MultiChatMsgBean();
		bean.setToUserId(SettingUtil.getInstance().getUserId());
		bean.setToUserNickName(SettingUtil.getInstance().getUserNick());
		bean.setRoomName(roomName);
		bean.setRoomID(roomID);
		bean.setFromJid(roomJid);
		bean.setIsComing(1);
		bean.setContent(msg);
		bean.setDate(time);
		bean.setIsReaded(0);
		bean.setType(contentType);
		return bean;
	}
	/**
	 * Addresses a groupchat message to the room. A body is set only for non-empty text, and an
	 * empty avatar URL or nickname is sent as "".
	 */
	private org.jivesoftware.smack.packet.Message getMessageBean(final String roomJid, long roomID, String msg, String contentType, final String roomName) {
		org.jivesoftware.smack.packet.Message mMessage = new org.jivesoftware.smack.packet.Message(roomJid,
				org.jivesoftware.smack.packet.Message.Type.groupchat);
		if(!TextUtils.isEmpty(msg))
			mMessage.setBody(msg);
		mMessage.setProperty("msgType",contentType);
		mMessage.setProperty("roomName", roomName);
		String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
		mMessage.setProperty("fromImgUrl", TextUtils.isEmpty(userImgUrl)?"":userImgUrl);
		String userNick = SettingUtil.getInstance().getUserNick();
		mMessage.setProperty("fromNickName",TextUtils.isEmpty(userNick)?"":userNick);
		mMessage.setProperty("roomId", roomID);
		return mMessage;
	}

	/**
	 * Single-item form of the video branch in sendImgOrVideo: it uses the source path instead of
	 * the zip path, keeps the item's thumbnail path as given, and inserts one row.
	 */
	public void sendVideo(ImageItem item) {
		isScroll = false;
		MultiChatMsgBean bean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName);
		bean.setMediaNativePath(item.getSourcePath());
		bean.setMediaThumbNativePath(item.getVideoThumbPath());

		JSONObject content = new JSONObject();
		long videoSize = 0;
		File file = new File(item.getSourcePath());
		if (file.exists()) {
			videoSize = file.length();
		}
		try {
			content.put("videoDuration", item.getVideoDuration());
			content.put("videoSize", videoSize);
			content.put("videoUrl", "");
			content.put("width", item.getWidth());
			content.put("height", item.getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bean.setContent(content.toString());
		org.jivesoftware.smack.packet.Message message = getMessageBean(roomJid, roomID, "", "msg_type_video", roomName);
		bean.setMessageId(message.getPacketID());
		bean.setSendStatus(0);
		MultiChatOperDb.getInstance().insertMultiChatMsg(bean);
		String msg = SynoriaApplication.getInstance().getString(com.login.R.string.sChatVideo);
		updateSession(roomJid, roomID, msg, "msg_type_text", roomName);
	}



	/**
	 * A null path only shows a toast. If the file is missing, the content is an empty JSON object,
	 * but the record and the session update are still written.
	 */
	public void sendFile(String filePath) {
		if(filePath == null){
			Toast.makeText(
					getActivity(), getActivity().getString(com.login.R.string.fileNotFind),
					Toast.LENGTH_SHORT).show();
		}else {
			MultiChatMsgBean bean = getChatInfoTo(roomJid, roomID, "", "msg_type_file", roomName);
			bean.setMediaNativePath(filePath);

			JSONObject content = new JSONObject();
			File file = new File(filePath);
			if (file.exists()) {
				try {
					content.put("fileSize", file.length());
					content.put("fileName", Tools.getFileFormatName(filePath));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			bean.setContent(content.toString());
			org.jivesoftware.smack.packet.Message message = getMessageBean(roomJid, roomID, "", "msg_type_file", roomName);
			bean.setMessageId(message.getPacketID());
			bean.setSendStatus(0);
			bean.setIsComing(1);
			MultiChatOperDb.getInstance().insertMultiChatMsg(bean);
			String msg = SynoriaApplication.getInstance().getString(com.login.R.string.Files);
			updateSession(roomJid, roomID, msg, "msg_type_text", roomName);
		}
	}
	/**
	 * Inserts or updates the room's session row with groupChat type, unread count 0, isdispose "0"
	 * and the current time.
	 */
	void updateSession(String fromJid, long roomId, String content, String type, String roomName) {
		ChatSessionBean sessionBean = new ChatSessionBean();
		sessionBean.setFromJid(fromJid);
		sessionBean.setRoomName(roomName);
		sessionBean.setRoomID(roomId);
		sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
		sessionBean.setContent(content);
		sessionBean.setType(type);
		sessionBean.setIsdispose("0");
		sessionBean.setChatType("groupChat");
		sessionBean.setNotReadCount(0);
		sessionBean.setTime(DateUtils.getCurrTime());
		MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
	}


	/**
	 * A "real_time_location_start" string publishes the room in the SynoriaApplication location
	 * fields, adds the user's id to userIds at most once, and opens the map. A
	 * "real_time_location_end" string cancels and clears the shared timer, empties userIds and
	 * resets realTimeLocId to 0. Any other string changes no state here, and every string is then
	 * sent to the room.
	 */
	public void sendRealTimeLocation(String real_time_location) {
		if(real_time_location.equals("real_time_location_start")){
			mHandler2.sendMessage(mHandler2.obtainMessage(REAL_TIME_LOC_HANDLER, true));
			if(Constant.bInitNavSystem){
				PositionLogic.enterChatShareLocation(mActivity);
			}
			SynoriaApplication.realTimeLocId = roomID;
			SynoriaApplication.realTimeLocType = "multichat";
			SynoriaApplication.roomJid = roomJid;
			SynoriaApplication.roomName = roomName;
			if(!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())){
				SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
			}
			go2Map();
		}
		if(real_time_location.equals("real_time_location_end")){
			if (SynoriaApplication.timer != null) {
				SynoriaApplication.timer.cancel();
				SynoriaApplication.timer = null;
			}
			if(SynoriaApplication.getInstance().userIds != null) {
				SynoriaApplication.getInstance().userIds.clear();
			}
			SynoriaApplication.realTimeLocId = 0 ;
			mHandler2.sendMessage(mHandler2.obtainMessage(REAL_TIME_LOC_HANDLER, false));
			if (Constant.bInitNavSystem) {
				PositionLogic.exitChatShareLocation();
			}
		}
		if(multiUserChat == null && SynoriaApplication.xmppConnection != null){
				multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
		}
		isScroll = false;
		MultiChatLogic.getInstance().sendRealTimeLocation(roomJid,roomID, real_time_location,roomName, null);
	}
	/**
	 * Joins sharing started by another member. It sets the same static fields as a start, then
	 * stores the timer from getUserPoint in SynoriaApplication.timer, the timer that an end in
	 * sendRealTimeLocation cancels.
	 */
	public void confirmRealTimeLocation(MultiChatMsgBean bean) {
		if(Constant.bInitNavSystem){
			PositionLogic.enterChatShareLocation(mActivity);
		}
		if(!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())){
			SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
		}
		SynoriaApplication.realTimeLocId = roomID ;
		SynoriaApplication.realTimeLocType = "multichat" ;
		SynoriaApplication.roomJid = roomJid ;
		SynoriaApplication.roomName = roomName ;
		SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
		if(multiUserChat == null && SynoriaApplication.xmppConnection != null){
			multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
		}
			
		isScroll = false;	
		MultiChatLogic.getInstance().confirmRealTimeLocation(roomJid,roomID, "real_time_location_start",roomName, null);
	}
	public interface MultiListViewScrollCallBack{
		void scrollBack();
	}
	public void setListViewScrollCallBack(MultiListViewScrollCallBack listener){

		this.listViewScrollCallBack = listener;
	}

	/**
	 * Updates from other rooms are ignored.
	 */
	public void updateMsg(MultiChatMsgBean mMultiChatMsgBean) {
		if(mMultiChatMsgBean.getRoomID() == roomID){
			mAdapter.updateMsg(mMultiChatMsgBean);
		}
	}

	/**
	 * Messages for other rooms are ignored. With an empty list, the adapter takes the message
	 * directly.
	 */
	public void insertMsg(MultiChatMsgBean mMultiChatMsgBean) {
		if(mMultiChatMsgBean.getRoomID() == roomID){
			if(mList == null || mList.size() <= 0){
				mAdapter.insertMsg(mMultiChatMsgBean);
			}else {
				MultiChatMsgBean bigMsg = mList.get(0);
				MultiChatMsgBean smallMsg = mList.get(mList.size()-1);
				long insertDate = mMultiChatMsgBean.getDate();
				// With dates [100, 200, 300], 250 falls strictly between the first and last dates,
				// so it is added and the list is re-sorted by ascending date. 400 comes after the
				// last date and is appended by the adapter. 50, 100 and 300 match neither test and
				// are dropped.
				if(insertDate < smallMsg.getDate() && insertDate > bigMsg.getDate()){
				mList.add(mMultiChatMsgBean);
				Collections.sort(mList, new Comparator<MultiChatMsgBean>() {
					@Override
					public int compare(MultiChatMsgBean bean1, MultiChatMsgBean bean2) {
						return new Long(bean1.getDate()).compareTo(new Long(bean2.getDate()));
					}
				});
				mAdapter.setData(mList);
				}
				else if(insertDate > smallMsg.getDate()){
					mAdapter.insertMsg(mMultiChatMsgBean);
					
				}
			}
			
		}
	}
	/**
	 * Both delMsg overloads pass the removal straight to the adapter, by record or by packet id.
	 */
	public void delMsg(MultiChatMsgBean mMultiChatMsgBean) {
		mAdapter.delMsg(mMultiChatMsgBean);
	}
	public void delMsg(String packetId) {
		mAdapter.delMsg(packetId);
	}

	public interface  MultiHideMoreClickListener{
		void hideMoreClickListen();
	}
	private MultiHideMoreClickListener multiHideMoreClickListener;

	public void setHideMoreClickListener(MultiHideMoreClickListener multiHideMoreClickListener){
		this.multiHideMoreClickListener = multiHideMoreClickListener;
	}

	public void initdialog() {
		mAdapter.initShareAppDialog();
		
	}
	/**
	 * Goes through the same sendSharePoiMsg call as sharePoi.
	 */
	public void shareBoobuzMsg(String poi) {
		MultiChatLogic.getInstance().sendSharePoiMsg(roomJid, roomID, poi, roomName);
	}
	public void sendHotelListMsg(String hotelList) {
		MultiChatLogic.getInstance().sendHotelList(roomJid, roomID, hotelList, roomName);
	}
	/**
	 * This timer is separate from SynoriaApplication.timer. clearTimer2 cancels only this one.
	 */
	Timer timer;
	/**
	 * Setting the field to null makes repeated calls do nothing.
	 */
	public void clearTimer2(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
}
