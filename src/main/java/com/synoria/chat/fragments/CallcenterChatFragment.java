/*
 * Shows one call-center chat room's history in a pull-to-refresh list, sends messages of several
 * kinds to that room, and lets the user set or remove the chat background. On creation it reads
 * the room identity from its arguments, wires the list and adapter, and works out a background
 * path. Data loads once, from onActivityCreated when the fragment is visible or when a host calls
 * initData. History is read in pages of 20 on background tasks, and older pages are put in front
 * on pull-down while the visible row stays in place. Send methods first resolve callcenterBean
 * lazily and stop if it stays null. They then pass the reply state set by the adapter's reply
 * callback; video and file messages are built and stored locally here, and the other kinds are
 * handed to CallCenterLogic.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.activitys.CallCenterManageActivity;
import com.synoria.chat.adapters.CallcenterChatAdapter;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.FileUtil;
import com.synoria.chat.views.ChatPullToRefreshListView;
import com.synoria.db.CallcenterChatOperDb;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the pull-down half of OnRefreshListener2 does any work, and onClick reacts only to the
 * img_manage_group view id.
 */
public class CallcenterChatFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private View footerView;
	private LinearLayout input;
    private Context context;
	private ChatPullToRefreshListView lv_chatlist;
	private CallcenterChatAdapter mAdapter;
	/**
	 * onScroll sets this to true when the last row is not visible, and most send paths and
	 * clearChatList set it back to false.
	 */
	private boolean isScroll;
	private ListView refreshableView;
	/**
	 * Before a pull-down load this holds the last visible position, and afterwards it is moved
	 * forward by the number of rows put in front, so the same message stays on screen.
	 */
	private int mCurrentPosition;
	/**
	 * This is the pixel offset passed to setSelectionFromTop; both onScroll and
	 * onPullDownToRefresh write it.
	 */
	private int firstTop;
	private ImageView img_back;
	private ViewTreeObserver input_vto;
	/**
	 * backPath is the background in effect for this room: a per-room file path, the global
	 * chat_all_background.jpeg path, the literal "delete", or "" after a delete.
	 */
	private String backPath,backgroundpath;
	/**
	 * The sum mineId + roomID is both the backMap key and the per-room file name; for example,
	 * mineId 1000 and roomID 25 give key 1025 and file 1025.jpeg.
	 */
	private  long mineId;
	private File background_file,all_back_file;// 所有背景
	private String delete_all_back = "delete_all_back";
	private boolean bShowTitle,isFromNavi;
    private String roomJid,roomName;
	private long toUserId,roomID;
	private TextView text;
	/**
	 * mList starts as null, is assigned on the worker thread in initData, is handed to the adapter
	 * through setData, and gets older pages added at index 0 on pull-down.
	 */
	private List<CallCenterChatMsgBean> mList;
	Timer timer;
	/**
	 * This set once initData has run, so onActivityCreated does not load the data a second time.
	 */
	private boolean isLoaded = false;
	private DialogUtil dialog;
	private ChatDbChangeReceiver dbChangeReceiver;
	/**
	 * Together with the three fields below, this is filled by the adapter's reply callback and
	 * passed along by the send methods; only resetReplyData clears them.
	 */
	private boolean isReplyMsg_;
	private long replyUserId_;
	private int byReplyId_;
	private String replyNickName_ = "";
	private MultiListViewScrollCallBack listViewScrollCallBack;
	private RealTimeLocTipCancelListener realTimeLocTipCancelListener;
	
	
	private MultiHideMoreClickListener multiHideMoreClickListener;//点击全屏客服聊天界面listview回调
	
	float startX,startY;
	private Intent intent;

	
	/**
	 * A host can supply this through setCurrCallcenterRoomInfo; otherwise it is looked up by
	 * roomID the first time it is needed, and a role of 50 selects the local history source.
	 */
	private CallCenterRoomBean callcenterBean = null;

	/**
	 * 初始化聊天背景
	 */
	private final int INIT_BG = 1;
	/**
	 * 编辑背景
	 */
	public final int EDIT_DIALOG = 2;
/**
 * 客服聊天初始化实时位置
 */
	private final int REAL_TIME_LOC_HANDLER = 301;
	/**
	 * Built with no Looper argument, so it runs on the looper of the thread that constructs the
	 * fragment. INIT_BG expects a Bitmap in msg.obj.
	 */
	private Handler mHandler2 = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case INIT_BG:
					img_back.setImageBitmap((Bitmap) msg.obj);
					break;
				case EDIT_DIALOG:
					editBackground();
					break;
				/**
				 * 客服聊天初始化实时位置
				 */
				case REAL_TIME_LOC_HANDLER:
					break;
				default:
					break;
			}
		}
	};


	/**
	 * This dereferences multiHideMoreClickListener without a null check, so
	 * setHideMoreClickListener must be called before any click reaches it.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			multiHideMoreClickListener.hideMoreClickListen();
		}
	};
	
	/**
	 * Returning false leaves the long press unconsumed, so other handlers still receive it.
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false;
		}
	};
	
	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};
	
	/**
	 * Like onItemClickListener, this needs multiHideMoreClickListener to be set first.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			multiHideMoreClickListener.hideMoreClickListen();
		}
	};
	/**
	 * 请求编辑背景
	 */
	private final int EDIT_BACKGROUND = 305;

	/**
	 * 编辑所有背景
	 */
	private final int EDIT_ALL_BACKGROUND = 306;

	/**
	 * 消息管理
	 */
	private final int MANAGE_CODE = 201;

	/**
	 * Calls the private endFling on the ListView's current fling runnable, so momentum scrolling
	 * stops at once. Any reflection failure, including a null method after a failed static lookup,
	 * is swallowed and the call does nothing.
	 */
	public void stop(ChatPullToRefreshListView gridView) {
		try {
			mFlingEndMethod.invoke(mFlingEndField.get(gridView.getRefreshableView()));
		} catch (Exception ignored) {
		}
	}

	private static Field mFlingEndField;

	private static Method mFlingEndMethod;

	// 通过反射取得ListView的endFling，用于立即停止惯性滚动
	static {
		try {
			// mFlingRunnable is a private AbsListView field. If the lookup fails, the catch below
			// leaves mFlingEndMethod null, and stop then does nothing.
			mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
			mFlingEndField.setAccessible(true);
			Class mFlingRunnableClass = mFlingEndField.getType();
			mFlingEndMethod = mFlingRunnableClass.getDeclaredMethod("endFling");
			mFlingEndMethod.setAccessible(true);
		} catch (Exception e) {
			mFlingEndMethod = null;
		}
	}

	/**
	 * Sets the footer text view's layout height, which changes how much blank space follows the
	 * last message.
	 */
	public void setHeight(int height) {
		ViewGroup.LayoutParams params = text.getLayoutParams();
		params.height = height;
		text.setLayoutParams(params);
	}

	public int getHeight() {
		return text.getHeight();
	}

	/**
	 * Cancels the timer and drops the reference, so a second call does nothing.
	 */
	public void clearTimer() {
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
	}

	public void setHideMoreClickListener(MultiHideMoreClickListener multiHideMoreClickListener) {
		this.multiHideMoreClickListener = multiHideMoreClickListener;
	}



	/**
	 * The arguments must be read before initBackground, because the background key depends on
	 * mineId and roomID. initBackground only works out backPath; no image is set here.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.context = getActivity();
		backgroundpath = Tools.getChatBackgroundPath(context);
		background_file = new File(backgroundpath);//所有背景图片
		all_back_file = new File(backgroundpath, "chat_all_background.jpeg");//设置所有背景
		getArgumentsData();
		// Inflating with a null parent means the container's layout params are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.fragment_call_center_chat, null);
		initView(view);
		initBackground();
		return view;
	}



	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the fragment is hidden at this point, nothing loads until a host calls initData.
		if(!isLoaded && getUserVisibleHint()){//尚未加载且可见时加载数据
			initData(true);
		}
	}

	public void setCurrCallcenterRoomInfo(CallCenterRoomBean roomBean){
		callcenterBean = roomBean;
	}
	/**
	 * 初始化聊天背景
	 */
	public void initBackground(){
		// The key is the sum of the two ids, matching the file name that setBackground writes.
		long chatBackgroundName = mineId+ roomID;
		String value = SynoriaApplication.backMap.get(chatBackgroundName);
		backPath = SynoriaApplication.backMap.get(chatBackgroundName);
		// If this room has no background file of its own, the global background file is used when
		// it exists.
		if (!Tools.isFile(backPath)) {//判断该房间的背景是否存在
			if (Tools.isFile(all_back_file)) {//判断 chat_all_background.jpeg 是否存在,存在说明已经设置了全局背景
				backPath = all_back_file.getAbsolutePath();
			}
		}
		// A "delete" marker wins over both paths, so a room whose background was removed does not
		// fall back to the global image.
		if (value!=null&&value.equals("delete")) {//如果之前删除LOGO，则取消logo图标
			backPath = value;
		}
	}
	private void getArgumentsData()
	{
		// This needs an arguments Bundle that holds a ChatSessionBean under "ChatSessionBean"; a
		// missing bundle or bean throws a NullPointerException in the lines below.
		Bundle bun = getArguments();
		ChatSessionBean bean=(ChatSessionBean) bun.getSerializable("ChatSessionBean");
		bShowTitle=bun.getBoolean("bShowTitle");//是否显示标题 btn
		isFromNavi = bun.getBoolean("isFromNavi");
		roomJid = bean.getRoomJid();
		toUserId = bean.getToUserId();
		roomName = bean.getRoomName();
		roomID = bean.getRoomID();
		mineId = SettingUtil.getInstance().getUserId();
	}
	public void resetReplyData(){
		replyNickName_ = "";
		replyUserId_ = 0;
		isReplyMsg_ = false;
		byReplyId_ = 0;
	}
	/**
	 * 初始化布局参数
	 * @param view
	 */
	private void initView(View view) {
        // These views are looked up in the host activity, not the fragment layout, so the
        // activity's layout must contain ll_input and img_back.
        input = (LinearLayout) getActivity().findViewById(R.id.ll_input);
        img_back = (ImageView) getActivity().findViewById(R.id.img_back);
		initListView(view);
		
		// mList is still null here; the rows arrive later through setData in initData.
		mAdapter = new CallcenterChatAdapter(context, mList, isFromNavi, lv_chatlist);
		lv_chatlist.setAdapter(mAdapter);
		clickListener();
	}
	private void initListView(View view) {
		//群聊天listview
		lv_chatlist = (ChatPullToRefreshListView) view.findViewById(R.id.lv_chatlist);
		// Only pull-from-start is enabled, so onPullUpToRefresh is not triggered by pulling.
		lv_chatlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_chatlist.setOnRefreshListener(this);
		
		// The proxy (true, false) sets the header labels, and the proxy (false, true) below sets
		// the footer labels.
		ILoadingLayout startLabels = lv_chatlist.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(context.getString(com.login.R.string.pull_to_refresh_pull));// 下拉刷新标记
		startLabels.setReleaseLabel(context.getString(com.login.R.string.pull_to_refresh_release));// 释放更新标记
		startLabels.setRefreshingLabel(context.getString(com.login.R.string.pull_to_refresh_refreshing));// 刷新中...
		
		ILoadingLayout endLabels = lv_chatlist.getLoadingLayoutProxy(false, true);//上拉刷新
		endLabels.setPullLabel(getContext().getString(com.login.R.string.sPushToRefresh));
		endLabels.setRefreshingLabel(getString(com.login.R.string.loading));
		
		refreshableView = lv_chatlist.getRefreshableView();
		//footer view
        footerView = LayoutInflater.from(context).inflate(R.layout.chat_list_footer_view, null);
        // The footer is added in initListView, before initView calls setAdapter; older ListView
        // versions require footers to be added before the adapter is set.
        refreshableView.addFooterView(footerView);
        text = (TextView) footerView.findViewById(com.login.R.id.text);
	}
	/**
	 * Posting waits until layout has run. getCount includes header and footer views, so the
	 * selected last row is the footer itself.
	 */
	public void scrollMyListViewToBottom() {
		lv_chatlist.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				refreshableView.setSelection(refreshableView.getCount() - 1);
			}
		});
	}
	/**
	 * The fling is stopped first so that momentum scrolling does not move the list away from the
	 * bottom selection.
	 */
	public void selectListViewBottom(){
		stop(lv_chatlist);
		scrollMyListViewToBottom();
	}
	private void clickListener() {
		// This only stores the reply target; the next send call reads these fields.
		mAdapter.setReplyClickListener(new CallcenterChatAdapter.ReplyClickListener() {

			@Override
			public void reply(boolean isReplyMsg,long replyUserId,String replyNickName,int byReplyId) {
				isReplyMsg_ = isReplyMsg;
				replyUserId_ = replyUserId;
				replyNickName_ = replyNickName;
				byReplyId_ = byReplyId;
			}
		});
		// The CallCenterChatMsgBean is passed to confirmRealTimeLocation as a MultiChatMsgBean,
		// which compiles only because it is a subtype.
		mAdapter.setRealTimeLocationCallback(new CallcenterChatAdapter.RealTimeLocationCallback() {
			@Override
			public void realtime(CallCenterChatMsgBean bean) {
				//a人点击了位置共享，则b，c等人会受到了位置共享邀请，点击“接受”后，会来到这里
				confirmRealTimeLocation(bean);
				// The user's own id is added once, after confirmRealTimeLocation has added the
				// sender's id.
				if(!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())){
					SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
				}
				go2Map();//自己必须加入到位置共享中去
			}
		});

		
		// This calls listViewScrollCallBack without a null check, so setListViewScrollCallBack
		// must be called first.
		lv_chatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listViewScrollCallBack.scrollBack();
			}
		});
		
		// The dialog is posted to the list's queue, so it opens after the current touch dispatch
		// returns.
		lv_chatlist.setOnCustomLongClickListener(new ChatPullToRefreshListView.CustomLongClickListener() {
			public void onLongClickListener() {
				lv_chatlist.post(new Runnable() {
					@Override
					public void run() {
						editBackground();
					}
				});
			}
		});
		
		//触屏滑动隐藏输入框
		lv_chatlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the start of a finger drag notifies the host; fling and idle states do not.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {  
					listViewScrollCallBack.scrollBack();
				}   
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, firstVisibleItem 5 with 8 visible rows gives 13; with 20 rows in
				// total, isScroll becomes true.
				int lastItem = firstVisibleItem + visibleItemCount ;
				if (lastItem!=totalItemCount) {
					isScroll=true;
				}
				// A height of 0 means the list has not been laid out yet, so a scroll to the
				// bottom is posted for after layout.
				if (lv_chatlist.getHeight()==0) {
					scrollMyListViewToBottom();
				}
				  // getChildAt takes an index among the visible children, so lastItem-1 maps to a
				  // visible row only when the first visible item is 0; firstTop then holds that
				  // last row's top.
				  if(firstVisibleItem == 0 && view.getChildAt(lastItem-1) != null){
					  firstTop =  view.getChildAt(lastItem-1).getTop();
				  }
			}
		});
	}
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings back an existing MapActivity in the task instead of stacking
	 * a new one, and nothing happens when the user came from the map.
	 */
	private void go2Map(){
		if (!isFromNavi) {//not from map(navi) enter map(navi)
			Intent intent = new Intent(context, MapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("realtimeloc",true);
			context.startActivity(intent);
		}
	}
	private void editBackground(){
		// These two checks keep the fragment from opening a second dialog over the adapter's
		// message dialog or over its own dialog.
		if(mAdapter.getChatMsgDialog()!=null&&mAdapter.getChatMsgDialog().isShowing()) return;
		if(dialog!=null&&dialog.isShowing()) return;
		int[] dialogIds = {R.id.set_tv,R.id.set_all,R.id.delete_ll,R.id.delete_all,R.id.cancel_tv};
		dialog = new DialogUtil(context, 
				R.layout.editbackground_dialog, dialogIds,Gravity.BOTTOM, 0, 0, 0, 0);
		//显示与隐藏的ID
		int [] showOrHideIds = new int[]{};
		// The later assignments replace the earlier ones. For example, if the room has its own
		// background and the directory holds files, both delete_ll and delete_all are passed to
		// showDialog.
		if(Tools.isFile(backPath)){//判断该房间背景是否存在
			showOrHideIds = new int[]{R.id.delete_ll};
		}
		if(background_file.isDirectory()&&background_file.listFiles().length>0){//判断背景目录中是否有图片
			showOrHideIds = new int[]{R.id.delete_all};
			if (Tools.isFile(backPath)) {//如果存在该房间背景
				showOrHideIds = new int[]{R.id.delete_ll,R.id.delete_all};
			}
		}
		showDialog(dialog, showOrHideIds);
	}

	private void showDialog(DialogUtil dialog,int[] showOrHideIds){
		  dialog.showDialog(showOrHideIds,new DialogUtil.DialogCallback(){
			@Override
			public void onClickBack(int resId) {
				// Bimp.CAN_ADD_MAX_COUNT is a static value shared by the whole process; it limits
				// the picker to one image, and onActivityResult and onDestroy set it back to 4.
				if(resId == R.id.set_tv)
				{
					Intent intent = new Intent(context, LocalImageListActivity.class);
					intent.putExtra("type", 1);
					Bimp.CAN_ADD_MAX_COUNT = 1;
					startActivityForResult(intent, EDIT_BACKGROUND);
					dialog.dismiss();
				}
				else if(resId == R.id.set_all)
				{
					Intent intent = new Intent(context, LocalImageListActivity.class);
					intent.putExtra("type", 1);
					Bimp.CAN_ADD_MAX_COUNT = 1;
					startActivityForResult(intent, EDIT_ALL_BACKGROUND);
					dialog.dismiss();
				}
				else if(resId == R.id.delete_ll)
				{//设置该房间的聊天背景为logo（背景恢复成主颜色）
					// The global file is not deleted here, so other rooms keep it. The "delete"
					// marker below stops initBackground from falling back to the global image for
					// this room.
					if (!backPath.contains("chat_all_background")) {//判断删除的不是所有背景，所有背景做另外处理
						Tools.deleteFile(backPath);
					}
					SynoriaApplication.backMap.put(mineId+ roomID, "delete");
					backPath = "";
					// The image is cleared on the handler's looper.
					mHandler2.post(new Runnable() {
						@Override
						public void run() {
							img_back.setImageDrawable(null);
						}
					});
					dialog.dismiss();
				}
				else if(resId == R.id.delete_all)
				{
					// This removes every background file, per-room and global, and clearing
					// backMap also drops any "delete" markers.
					FileUtil.deleteAllFiles(new File(backgroundpath));//删除所有背景（包括每个聊天界面的背景)
					SynoriaApplication.backMap.clear();
					mHandler2.post(new Runnable() {
						@Override
						public void run() {
							img_back.setImageDrawable(null);
						}
					});
					dialog.dismiss();
				}
				else if(resId == R.id.cancel_tv)
				{
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen image is read from the static Bimp.tempSelectBitmap, which the picker fills;
		// only the first selected item is used.
		if(resultCode != Activity.RESULT_CANCELED)
		{
			switch (requestCode) {
			
			case EDIT_BACKGROUND:
				if (Bimp.tempSelectBitmap.size()>0) {
					File f = setBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
					if (f.exists()) {
						Bitmap bitmap= BitmapFactory.decodeFile(f.getAbsolutePath());
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						img_back.setImageDrawable(drawable);
						backPath = f.getAbsolutePath();
					}
				}
				// The shared picker limit and the shared selection are reset so that other screens
				// start clean.
				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
				break;
			case EDIT_ALL_BACKGROUND:
				// An empty selection only restores the limit and leaves the current background as
				// it is.
				if (Bimp.tempSelectBitmap.size() == 0) {
					Bimp.CAN_ADD_MAX_COUNT = 4;
					break;
				}
				File f = setAllBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
				if (f.exists()) {
					Bitmap bitmap= BitmapFactory.decodeFile(f.getAbsolutePath());
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					img_back.setImageDrawable(drawable);
					backPath = f.getAbsolutePath();
				}
				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
				// A global background replaces all per-room ones: setAllBackground has already
				// emptied the directory, and here the map and the stored background records are
				// cleared too.
				SynoriaApplication.backMap.clear();
				ChatBackgroundOperDb.getInstance().deleteAllBackground();
				break;
			}
		}
	}

	/**
	 * Writes the picked image, through BitmapUtils.generateMiddleBmp, to
	 * <backgroundpath>/<mineId+roomID>.jpeg and records that path in backMap, which replaces any
	 * "delete" marker.
	 */
	private File setBackground(String imgpath){

		long chatBackgroundName = mineId+ roomID;
		File f = new File(backgroundpath, chatBackgroundName+".jpeg");
		BitmapUtils.generateMiddleBmp(imgpath, f.getAbsolutePath(), 1024, 70);
		SynoriaApplication.backMap.put(chatBackgroundName, f.getAbsolutePath());
		return f;
	}

	/**
	 * The directory is emptied first, so every per-room background file is removed before the
	 * global one is written.
	 */
	private File setAllBackground(String imgpath){
		FileUtil.deleteAllFiles(new File(backgroundpath));
		File f = new File(backgroundpath, "chat_all_background.jpeg");
		BitmapUtils.generateMiddleBmp(imgpath, f.getAbsolutePath(), 1024, 70);
		return f;
	}
	/**
	 * The Bimp limits are process-wide static values, so they are put back to 4, 3 and 10 when
	 * this screen goes away.
	 */
	public void onDestroy() {
		super.onDestroy();
		Bimp.CAN_ADD_MAX_COUNT = 4;
		Bimp.MAX_VIDEO_COUNT=3;
		Bimp.MAX_PHOTO_COUNT=10;
	}
	/**
	 * isLoaded and the read-state update happen at once on the calling thread, and only the
	 * history query runs in the background. The notification is cancelled by the hash code of the
	 * room's call-center JID.
	 */
	public void initData(final boolean isSetSelected) {
		if(callcenterBean != null) {
			Tools.cancelNotification(callcenterBean.getCallcenterJID().hashCode(),SynoriaApplication.getInstance());
		}
		isLoaded = true;
		upDateUnReadCount();
		//这里去读数据库
		new AsyncTask<String, Void, List<CallCenterChatMsgBean>>(){
	         
	        protected void onPostExecute(List<CallCenterChatMsgBean> result) {
	            super.onPostExecute(result);
	            //这里去更新列表
				mAdapter.setData(mList);
				// onPostExecute uses the mList field and not result. If doInBackground returned
				// null, setData receives whatever mList holds, and no selection is made.
				if(isSetSelected && mList != null && mList.size() > 0){
					lv_chatlist.setSelection(mList.size()-1);//判断是否要滚动到底部
				}
	        }
	 
			@Override
			protected List<CallCenterChatMsgBean> doInBackground(String... params) {
				if(callcenterBean == null) {
					callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
				}
				if(callcenterBean == null) {
					return null;
				}
				// A role of 50 reads getLocalCallcenterRecords; any other role reads
				// getCallcenterRecords. Both fetch up to 20 records from offset 0, with the
				// current time as the date argument.
				if(callcenterBean.getCallcenterRole() == 50) {
					mList = HistoryRecordLogic.getInstance().getLocalCallcenterRecords(0, roomJid, 20, DateUtils.getCurrTime());
				}else {
					mList = HistoryRecordLogic.getInstance().getCallcenterRecords(0, roomJid, 20, DateUtils.getCurrTime());
				}
				return mList;
			}
	    }.execute("hkjshk");
		
	}
	public void updateMsg(CallCenterChatMsgBean bean) {
		// Messages for other rooms are ignored.
		if(bean.getRoomID() == roomID) {
			mAdapter.updateMsg(bean);
		}
	}
	/**
	 * Worked example: first date 100, last date 500. A date of 300 is added and the list
	 * re-sorted, 600 goes to adapter.insertMsg, and 50 is dropped. A date equal to 100 or 500
	 * matches none of the branches and is also dropped.
	 */
	public void insertMsg(CallCenterChatMsgBean bean) {
		if(bean.getRoomID() == roomID) {
			if(mList!=null && mList.size()>0) {
				CallCenterChatMsgBean firstBean = mList.get(0);
				CallCenterChatMsgBean lastBean = mList.get(mList.size() - 1);
				long tempDate = bean.getDate();
				if(tempDate < lastBean.getDate() && tempDate > firstBean.getDate()) {
					mList.add(bean);
					// The comparator sorts in ascending date order, and Collections.sort keeps
					// messages with equal dates in their current order.
					Collections.sort(mList, new Comparator<CallCenterChatMsgBean>() {
						public int compare(CallCenterChatMsgBean lhs, CallCenterChatMsgBean rhs) {
							Long d1 = new Long(lhs.getDate());
							Long d2 = new Long(rhs.getDate());
							return d1.compareTo(d2);
						}
					});
					
					mAdapter.setData(mList);
				}else if(tempDate > lastBean.getDate()) {
					mAdapter.insertMsg(bean);
				}else if(tempDate < firstBean.getDate()) {
	
				}
			}else {
				// With no loaded rows, the adapter appends the message directly.
				mAdapter.insertMsg(bean);
			}
		}
		
	}
	public void delMsg(CallCenterChatMsgBean bean) {
		mAdapter.delMsg(bean);
	}
	public void delMsg(String messageId) {
		mAdapter.delMsg(messageId);
	}

	/**
	 * Marks the room's messages as read, sets the session's unread count to 0, and then broadcasts
	 * db.chat.action.session so session listeners can refresh.
	 */
	public void upDateUnReadCount(){
		CallCenterChatMsgBean chatInfo = new CallCenterChatMsgBean();
		chatInfo.setRoomJid(roomJid);
		chatInfo.setToUserId(toUserId);
		chatInfo.setIsReaded(1);

		CallcenterChatOperDb.getInstance().updateUnreadToRead(chatInfo);
		
		ChatSessionBean sessionInfo = new ChatSessionBean();
		sessionInfo.setRoomJid(roomJid);
		sessionInfo.setToUserId(toUserId);
		sessionInfo.setNotReadCount(0);
		MultiChatOperDb.getInstance().updateSessionUnreadToRead(sessionInfo);
		
		Intent intent = new Intent();
		intent.setAction("db.chat.action.session");
		SynoriaApplication.getInstance().sendBroadcast(intent);
	}

	@SuppressLint("StaticFieldLeak")
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
		Debuglog.i("------devuser", "pullDownToRefresh: 加载等多异步请求历史接口：");
		// Worked example: last visible position 19 and 20 rows returned gives 39, which is the
		// same message after the new rows are put in front.
		mCurrentPosition = refreshableView.getLastVisiblePosition();
	    firstTop =  lv_chatlist.getTop();
		new AsyncTask<String, Void, List<CallCenterChatMsgBean>>(){
            
            protected void onPostExecute(List<CallCenterChatMsgBean> result) {
                super.onPostExecute(result);
                // The refresh indicator is closed before the result is checked, so an empty or
                // null result still ends the spinner.
                lv_chatlist.onRefreshComplete();
    			if(result!=null&&result.size()>0){
    				mList.addAll(0, result);
	    			mAdapter.notifyDataSetChanged();
					mCurrentPosition = mCurrentPosition + result.size();
	    			
	    			refreshableView.setSelectionFromTop(mCurrentPosition, firstTop);
    			}
            }
    
   			@Override
   			protected List<CallCenterChatMsgBean> doInBackground(String... params) {
   				int offset = 0;
   				long date = 0;
   				// Paging continues from the oldest loaded message: the offset is the loaded count
   				// and the date is the first row's date. With an empty list it starts at the
   				// current time.
   				if(mList!=null&&mList.size()>0){
   				   offset = mList.size();
   				   date = mList.get(0).getDate(); 
   				}else{
   				   date = DateUtils.getCurrTime();
   				}
   				
   				List<CallCenterChatMsgBean> list = new LinkedList<CallCenterChatMsgBean>();
    			// With no callcenterBean, an empty list is returned and nothing is put in front of
    			// the list.
    			if(callcenterBean!=null) {
    				if(callcenterBean.getCallcenterRole() == 50) {
						list = HistoryRecordLogic.getInstance().getLocalCallcenterRecords(offset, roomJid, 20, date);
					}else {
						list = HistoryRecordLogic.getInstance().getCallcenterRecords(offset, roomJid, 20, date);
					}
    			}
   				return list;
   			}
   		}.execute("hkjshk");
	}

	/**
	 * Left empty; the list mode does not enable pulling from the end.
	 */
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.login.R.id.img_manage_group) {
			// Opens the room management screen with the room's name, id and JID.
			intent = new Intent(context, CallCenterManageActivity.class);
			intent.putExtra("groupName", roomName);
			intent.putExtra("roomId",roomID);
			intent.putExtra("roomJid",roomJid);
			getActivity().startActivity(intent);
		}
	}
	public void setOnRealTimeLocTipCancelListener(
			RealTimeLocTipCancelListener realTimeLocTipCancelListener) {
		this.realTimeLocTipCancelListener = realTimeLocTipCancelListener;
	}
	
	public void sendMsg(String message){
		// Only trimmed text is sent; a blank message shows a toast instead.
		String trim = message.trim();
		if (!trim.isEmpty()) {
			isScroll=false;
			// This lookup runs on the caller's thread, and the message is not sent if no role can
			// be found.
			if(callcenterBean == null) {
				callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
			}
			if(callcenterBean == null) {
				return;
			}
			CallCenterLogic.getInstance().sendMsgText(roomJid, roomID, trim, roomName,callcenterBean.getCallcenterRole(),
					byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
		}else {
			Tools.showToast(com.login.R.string.sChatNoBlankMassage);
		}
	}

	public void sendShareAppMsg(String appName){

		isScroll=false;
		if(callcenterBean == null) {
			callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
		}
		if(callcenterBean == null) {
			return;
		}
		CallCenterLogic.getInstance().sendShareAppMsg(context, roomJid, roomID, appName, roomName,
				callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
	}
	/**
	 * Unlike most senders, this leaves isScroll unchanged.
	 */
	public void sharePoi(String message){
		if(callcenterBean == null) {
			callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
		}
		if(callcenterBean == null) {
			return;
		}
		CallCenterLogic.getInstance().sendSharePoiMsg(roomJid,roomID,message,roomName,
				callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
	}

	public void sendVoice(String filePath,long mDuration){
		isScroll=false;
		if(callcenterBean == null) {
			callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
		}
		if(callcenterBean == null) {
			return;
		}
		// The voice file is sent with the format string "aac" and its duration.
		CallCenterLogic.getInstance().sendMsgVoice(roomJid,roomID,roomName,"aac",filePath,mDuration,
				callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
	}
	/**
	 * Each image is sent at once through sendImg, while videos are collected and stored in one
	 * batch at the end. An early return skips the batch, so videos collected so far are not
	 * stored.
	 */
	public void sendImgOrVideo(List<ImageItem>  mlist){
		isScroll=false;
		List<CallCenterChatMsgBean> videoList = new ArrayList<CallCenterChatMsgBean>();
		for(int i=0;i<mlist.size();i++){
			if(mlist.get(i).isVideo()){//video
				if(callcenterBean == null) {
					callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
				}
				if(callcenterBean == null) {
					return;
				}
				CallCenterChatMsgBean bean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName,
						callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_);
				String path = mlist.get(i).getZipPath();
				long videoDuration = mlist.get(i).getVideoDuration();
				// With no thumbnail given, a frame is taken from the video and written as
				// thumb_<current millis>.jpeg in the picture cache directory.
				if (mlist.get(i).getVideoThumbPath()==null) {
					Bitmap bitmap = BitmapTools.getVideoThumbnail(path, 2);
					String recreateDownLoadPath2 = Tools.getCachePicPath(context);
					String string2 = recreateDownLoadPath2 + "thumb_" +System.currentTimeMillis()+".jpeg";
					BitmapTools.compressBitmap2File(bitmap, string2,50);
					bean.setMediaThumbNativePath(string2);
				}else {
					bean.setMediaThumbNativePath(mlist.get(i).getVideoThumbPath());
				}
				bean.setMediaNativePath(path);
				// The content JSON records duration, size (0 when the file is missing), width and
				// height, with videoUrl left empty.
				JSONObject jsonObject = new JSONObject();
				File f = new File(path);
				long size = 0;
				if(f.exists()){
					size = f.length();
				}
					try {
						jsonObject.put("videoDuration",videoDuration);
						jsonObject.put("videoSize", size);
						jsonObject.put("videoUrl", "");
						jsonObject.put("width", mlist.get(i).getWidth());
						jsonObject.put("height", mlist.get(i).getHeight());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				bean.setContent(jsonObject.toString());
				// The message id is the packet id of a Smack message built only for that id; this
				// message is not sent from here.
				bean.setMessageId(getMessageBean(roomJid, roomID, "", "msg_type_video", roomName,
						callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_).getPacketID());
				bean.setSendStatus(0);//发送状态
				videoList.add(bean);
			}else {
				if(callcenterBean == null) {
					callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
				}
				if(callcenterBean == null) {
					return;
				}
				sendImg(mlist.get(i));
			}
			
		}
		// The session preview uses the localized video label, with type msg_type_text.
		if (videoList.size()>0) {
			CallcenterChatOperDb.getInstance().insertCallcenterMsgs(videoList);
			updateSession(roomJid,roomID, SynoriaApplication.getInstance().getString(com.login.R.string.sChatVideo),"msg_type_text",roomName);
		}
	}
	public void sendImg(ImageItem imgItem){
		isScroll=false;
		if(callcenterBean == null) {
			callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
		}
		if(callcenterBean == null) {
			return;
		}
		CallCenterLogic.getInstance().sendMsgImg(roomJid,roomID, roomName, imgItem,
				callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
	}
	/**
	 * Builds a local outgoing record: the current user's id and nick go in the toUser fields, jid
	 * goes in fromJid, isComing is 1, read is 0, and the date is the current time.
	 */
	private CallCenterChatMsgBean getChatInfoTo(String jid,long roomID, String msg,String msgType,String roomName,
												int role,boolean isReplyMsg,
												long replyUserId,String replyUserNickName) {
		long currTime = DateUtils.getCurrTime();
		CallCenterChatMsgBean callCenterChatMsgBean = new CallCenterChatMsgBean();
		callCenterChatMsgBean.setReplyMsg(isReplyMsg);
		callCenterChatMsgBean.setReplyUserId(replyUserId);
		callCenterChatMsgBean.setSenderRole(role);
		callCenterChatMsgBean.setReplyNickName(replyUserNickName);
		callCenterChatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
		callCenterChatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
		callCenterChatMsgBean.setRoomName(roomName);
		callCenterChatMsgBean.setRoomID(roomID);
		callCenterChatMsgBean.setFromJid(jid);
		callCenterChatMsgBean.setIsComing(1);
		callCenterChatMsgBean.setContent(msg);
		callCenterChatMsgBean.setDate(currTime);
		callCenterChatMsgBean.setIsReaded(0);
		callCenterChatMsgBean.setType(msgType);
		return callCenterChatMsgBean;
	}
	private org.jivesoftware.smack.packet.Message getMessageBean(String from,long roomId, String msg,String msgType,String roomName,int role,
									boolean isReplyMsg,long replyUserId,String replyUserNickName) {
		
		// For a reply, "/<replyUserId>@<service name>" is added to from; for example, "room", 42
		// and "svc" give "room/42@svc". This needs xmppConnection to be non-null whenever
		// isReplyMsg is true.
		if(isReplyMsg) {
			from = from+"/"+replyUserId+"@"+SynoriaApplication.xmppConnection.getServiceName();
		}
		
		org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(from,
				org.jivesoftware.smack.packet.Message.Type.callcenterchat);
		if (!TextUtils.isEmpty(msg)) {
			message.setBody(msg);
		}
		message.setProperty("isReplyMsg", isReplyMsg ? 1 : 0);
        message.setProperty("replyUserId", replyUserId);
        message.setProperty("replyNickName", replyUserNickName);
        message.setProperty("senderRole", role);
		message.setProperty("msgType", msgType);
		message.setProperty("roomName", roomName);
		String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
		// A null or empty image URL or nick is stored as "", so the property is never null.
		message.setProperty("fromImgUrl", TextUtils.isEmpty(userImgUrl)?"":userImgUrl);
		String userNick = SettingUtil.getInstance().getUserNick();
		message.setProperty("fromNickName", TextUtils.isEmpty(userNick)?"":userNick);
		message.setProperty("roomId", roomId);
		return message;
	}
	/**
	 * Unlike sendImgOrVideo, this uses the source path and the item's own thumbnail path, without
	 * making a thumbnail.
	 */
	public void sendVideo(ImageItem video){
		isScroll=false;
		if(callcenterBean == null) {
			callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
		}
		if(callcenterBean == null) {
			return;
		}
		CallCenterChatMsgBean bean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName,callcenterBean.getCallcenterRole(),
				isReplyMsg_,replyUserId_,replyNickName_);
		bean.setMediaNativePath(video.getSourcePath());
		bean.setMediaThumbNativePath(video.getVideoThumbPath());
		
		JSONObject jsonObject = new JSONObject();
		File f = new File(video.getSourcePath());
		long size = 0;
		if(f.exists()){
			size = f.length();
		}
			try {
				jsonObject.put("videoDuration",video.getVideoDuration());
				jsonObject.put("videoSize", size);
				jsonObject.put("videoUrl", "");
				jsonObject.put("width", video.getWidth());
				jsonObject.put("height", video.getHeight());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		bean.setContent(jsonObject.toString());
		bean.setMessageId(getMessageBean(roomJid, roomID, "", "msg_type_video", roomName,
				callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_).getPacketID());
		bean.setSendStatus(0);//发送状态
		CallcenterChatOperDb.getInstance().insertCallcenterMsg(bean);
		updateSession(roomJid,roomID, SynoriaApplication.getInstance().getString(com.login.R.string.sChatVideo),"msg_type_text", roomName);
	}
	public void sendFile(String filePath) {
		// A null path only shows the fileNotFind toast, and nothing is stored.
		if (filePath == null) {
			Toast.makeText(getActivity(), getActivity().getString(com.login.R.string.fileNotFind), Toast.LENGTH_SHORT).show();
		}else {
			isScroll=false;
			if(callcenterBean == null) {
				callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
			}
			if(callcenterBean == null) {
				return;
			}
			CallCenterChatMsgBean bean = getChatInfoTo(roomJid, roomID, "", "msg_type_file", roomName,callcenterBean.getCallcenterRole(),
					isReplyMsg_,replyUserId_,replyNickName_);
			bean.setMediaNativePath(filePath);
			JSONObject jsonObject = new JSONObject();
			File f = new File(filePath);
			// For a missing file the content stays "{}", with no size or name.
			if(f.exists()){
					try {
						jsonObject.put("fileSize", f.length());
						jsonObject.put("fileName", Tools.getFileFormatName(filePath));
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			bean.setContent(jsonObject.toString());
			bean.setMessageId(getMessageBean(roomJid, roomID, "", "msg_type_file", roomName,
					callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_).getPacketID());
			bean.setSendStatus(0);//发送状态
			bean.setIsComing(1);
			CallcenterChatOperDb.getInstance().insertCallcenterMsg(bean);
			updateSession(roomJid,roomID, SynoriaApplication.getInstance().getString(com.login.R.string.Files),"msg_type_text", roomName);
		}
	}

	/**
	 * Inserts or updates the room's session row with the preview text and type, chat type
	 * callcenterChat, the current time and no unread messages.
	 */
	void updateSession(String tojid,long roomId,String content,String type,String roomName){
		ChatSessionBean sessionBean = new ChatSessionBean();
		sessionBean.setFromJid(tojid);
		sessionBean.setRoomName(roomName);
		sessionBean.setRoomID(roomId);
		sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
		sessionBean.setContent(content);
		sessionBean.setType(type);
		
		sessionBean.setIsdispose("0");
		sessionBean.setChatType("callcenterChat");
		sessionBean.setNotReadCount(0);
		long currTime = DateUtils.getCurrTime();
		sessionBean.setTime(currTime);
		MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
	}
	/**
	 * 发送实时位置共享的开始或结束消息
	 * @param action
	 */
	public void sendRealTimeLocation(String action) {
		// To start, the previous sharing users are cleared, sharing is entered when the navigation
		// system is ready, the user's own id is added, and the map is opened.
		if(action.equals("real_time_location_start")) {//开始位置共享
			if(SynoriaApplication.userIds!=null) {
				SynoriaApplication.userIds.clear();//清空之前加入位置共享的用户
			}
			mHandler2.sendMessage(mHandler2.obtainMessage(REAL_TIME_LOC_HANDLER, true));
			if(Constant.bInitNavSystem) {//启动位置共享
				PositionLogic.enterChatShareLocation(context);
			}
			if(!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())){
				SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
			}
			go2Map();//自己必须加入到位置共享中去
		}
		// To end, the app-wide timer started by confirmRealTimeLocation is cancelled and sharing
		// is exited.
		if(action.equals("real_time_location_end")) {//取消共享地图时
			if(SynoriaApplication.timer != null) {
				SynoriaApplication.timer.cancel();
				SynoriaApplication.timer = null;
			}
			mHandler2.sendMessage(mHandler2.obtainMessage(REAL_TIME_LOC_HANDLER, false));
			if(Constant.bInitNavSystem) {//关闭位置共享
				PositionLogic.exitChatShareLocation();
			}
		}
		isScroll=false;
		// Both actions, and any other action string, are still sent to the room.
		CallCenterLogic.getInstance().sendRealTimeLocation(roomJid,roomID,action,roomName,null);
	}
	public void confirmRealTimeLocation(MultiChatMsgBean bean) {//接受位置共享邀请
		if(Constant.bInitNavSystem) {
			// Sharing is entered only when the navigation system has been set up.
			PositionLogic.enterChatShareLocation(context);
		}
		if(!SynoriaApplication.userIds.contains(bean.getSendUseId())){
			SynoriaApplication.userIds.add(bean.getSendUseId());
		}
		// getUserPoint gets the whole id list. Its returned timer replaces the one stored in
		// SynoriaApplication, which the end action cancels.
		SynoriaApplication.timer=ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
		isScroll=false;
		CallCenterLogic.getInstance().confirmRealTimeLocation(roomJid, roomID, "real_time_location_confirm", roomName,null);
	}
	public void onStop() {
		super.onStop();
	}




	public interface MultiListViewScrollCallBack{
		void scrollBack();
	}
	public interface RealTimeLocTipCancelListener{
		void tipCancel();
	}
	public interface MultiHideMoreClickListener{
		void hideMoreClickListen();
	}
	public void setListViewScrollCallBack(MultiListViewScrollCallBack listViewScrollCallBack) {
		this.listViewScrollCallBack = listViewScrollCallBack;
	}

    /**
     * The open dialog is set up again for the new configuration, with the same bottom gravity and
     * zero offsets.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(dialog != null)
        {
            dialog.initdialog(getActivity(), Gravity.BOTTOM, 0, 0, 0, 0);
        }

    }

	public void clearChatList() {
		// A null or empty list leaves everything as it is, and isScroll is reset only when an
		// adapter exists.
		if(mList!=null && mList.size()>0){
			mList.clear();
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
				isScroll = false;
			}
		}
	}

	public void initdialog() {
		mAdapter.initShareAppDialog();
	}
	/**
	 * This goes through the same sendSharePoiMsg call as sharePoi, but it also resets isScroll.
	 */
	public void shareBoobuzMsg(String boobuzMsg) {
		isScroll=false;
		if(callcenterBean == null) {
			callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
		}
		if(callcenterBean == null) {
			return;
		}
		CallCenterLogic.getInstance().sendSharePoiMsg(roomJid,roomID,boobuzMsg,roomName, callcenterBean.getCallcenterRole(),
				byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
	}

	/**
	 * Hotel list content goes through CallCenterLogic.sendHotelList, with the same role check and
	 * reply fields as the other senders.
	 */
	public void sendHotelListMsg(String hotelMsg) {
		isScroll=false;
		if(callcenterBean == null) {
			callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
		}
		if(callcenterBean == null) {
			return;
		}
		CallCenterLogic.getInstance().sendHotelList(roomJid,roomID,hotelMsg,roomName,callcenterBean.getCallcenterRole(),
				byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
	}
}
