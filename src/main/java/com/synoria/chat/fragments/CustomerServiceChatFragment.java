/*
 * Shows the customer-service chat thread in a pull-to-refresh list and sends text, voice, file,
 * location, image and video messages to it through MessageLogic, each send using
 * Constant.CUSTOMER_SERVICE_TOKEN and the same fixed peer string. onCreateView builds the list,
 * footer and adapter, then initData loads stored records on a worker thread and hands them to the
 * handler, which pushes them into the adapter and scrolls to the end after a short delay.
 * insertMsg and updateMsg let the host feed live messages into the same adapter. A host-supplied
 * scroll callback fires when the user taps an item or starts dragging, and selectListViewBottom
 * stops any fling by reflection before jumping to the last row.
 */
package com.synoria.chat.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravifen.logic.MediaInfo;
import com.dravifen.logic.MessageLogic;
import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.chat.adapters.CustomServiceChatAdapter1;
import com.synoria.chat.views.ChatPullToRefreshListView;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CustomerServiceChatFragment extends Fragment {



    /**
     * Guards the delayed jump to the last row in both the load handler and insertMsg; while true,
     * new content does not move the list.
     */
    private boolean isScroll;

    /**
     * The Message.what value the handler acts on; initData's worker thread sends it once loading
     * ends.
     */
    private final int HANDLER_MSGS = 100;
    private CustomServiceChatAdapter1 mAdapter;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment
     * and handleMessage runs there; this lets the worker thread in initData hand results to the
     * adapter without touching views itself.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == HANDLER_MSGS) {
                // By now mList is the list the worker thread loaded, not the empty one the adapter
                // was built with, so this swaps in the stored records.
                mAdapter.setData(mList);
                // Waiting 200 ms lets the list take in the new rows before selecting index size -
                // 1, so 30 loaded records end on row 29, the newest message.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isScroll && mList!=null) {
                            pullChatlistView.setSelection(mList.size() - 1);
                        }
                    }
                }, 200);
            }
        }
    };

    /**
     * Chat records shown by the adapter; reassigned by the worker thread in initData, and its size
     * sets the scroll target after loading or inserting.
     */
    private List<CustomerChatBean> mList;
    /**
     * Adds one live message through the adapter, then after the same 200 ms delay scrolls to the
     * last row unless isScroll is set.
     */
    public void insertMsg(CustomerChatBean bean){
        mAdapter.insertMsg(bean);
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isScroll && mList!=null) {
                    pullChatlistView.setSelection(mList.size() - 1);
                }
            }
        }, 200);
    }



    /**
     * Passes an edited message to the adapter to refresh in place; unlike insertMsg it never
     * scrolls.
     */
    public void updateMsg(CustomerChatBean bean){
        mAdapter.updateMsg(bean);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_service_chat,null);
        initView(view);
        return view;
    }
    /**
     * Sets the height in pixels of the footer TextView below the last row; text is assigned in
     * initView, so this only works after onCreateView has run.
     */
    public void setHeight(int height){
        ViewGroup.LayoutParams layoutParams = text.getLayoutParams();
        layoutParams.height = height;
        text.setLayoutParams(layoutParams);
    }
    /**
     * Returns the footer's laid-out height, which is 0 before the first layout pass even if
     * setHeight was already called.
     */
    public int getHeight(){
        return text.getHeight();
    }
    private ChatPullToRefreshListView pullChatlistView;
    private ListView refreshableView ;
    private TextView text;

    /**
     * Order matters: the list must be found before initData builds the adapter, which takes
     * pullChatlistView, and the footer is added before the adapter is set, the order older
     * ListView versions require.
     */
    private void initView(View view) {
        pullChatlistView = (ChatPullToRefreshListView) view.findViewById(R.id.pullChatlistView);
        // Pulling is allowed only from the top of the list.
        pullChatlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The flags (true, false) select the loading layout at the list's start; (false, true)
        // below selects the one at the end.
        ILoadingLayout startLabels =
                pullChatlistView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(com.login.R.string.pull_to_refresh_pull));
        startLabels.setReleaseLabel(getString(com.login.R.string.pull_to_refresh_release));
        startLabels.setRefreshingLabel(getString(com.login.R.string.pull_to_refresh_refreshing));

        // Labels for the end of the list

        ILoadingLayout endLabels = pullChatlistView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel(getContext().getString(com.login.R.string.sPushToRefresh));
        endLabels.setRefreshingLabel(getString(
                com.login.R.string.loading));

        refreshableView= pullChatlistView.getRefreshableView();
        // Inflated without a parent and attached as a ListView footer; its TextView is kept so
        // setHeight and getHeight can act on it.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.chat_list_footer_view, null);
        text = (TextView) footerView.findViewById(com.login.R.id.text);
        refreshableView.addFooterView(footerView);
        initData();
        clickListener();
    }

    /**
     * Sets an empty list and adapter at once so the list has something to show, then loads stored
     * records off the calling thread. A null result from getChatRecordList becomes an empty list,
     * so the handler never passes null to setData. Calling this again starts over with a fresh
     * empty list and another load.
     */
    public void initData(){
        mList = new ArrayList<>();
        mAdapter = new CustomServiceChatAdapter1(getActivity(),mList,false,pullChatlistView);
        pullChatlistView.setAdapter(mAdapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mList = MessageLogic.getInstance().getChatRecordList(SynoriaApplication.getInstance(),Constant.CUSTOMER_SERVICE_TOKEN,"synoria_kefu",true);
                if(mList == null) {
                    mList = new ArrayList<>();
                }
                // Posts to the fragment's handler so the adapter update and scroll run on the
                // handler's thread rather than this worker.
                handler.sendMessage(handler.obtainMessage(HANDLER_MSGS));
            }
        }).start();
    }
    public void sendVoice(String path,long duration){
        MessageLogic.getInstance().sendVoiceMsg(SynoriaApplication.getInstance(), Constant.CUSTOMER_SERVICE_TOKEN,"synoria_kefu", path, duration);

    }
    /**
     * Sends each picked album item in order as its own message, routing by isVideo to sendVideo or
     * sendImg; an empty list sends nothing.
     */
    public void sendImgOrVideo(List<ImageItem> mCheckedAlbumList){
        for (int i = 0; i < mCheckedAlbumList.size(); i++) {
            if (mCheckedAlbumList.get(i).isVideo()) {
                sendVideo(mCheckedAlbumList.get(i));
            } else {
                sendImg(mCheckedAlbumList.get(i));
            }
        }
    }

    public void sendFile(String path){
        MessageLogic.getInstance().sendFileMsg(SynoriaApplication.getInstance(), Constant.CUSTOMER_SERVICE_TOKEN,"synoria_kefu", path);

    }
    public void sharePoi(String poi){
        MessageLogic.getInstance().sendSharePoiMsg(SynoriaApplication.getInstance(), Constant.CUSTOMER_SERVICE_TOKEN,"synoria_kefu", poi);
    }
    /**
     * Copies the zip path, source path and pixel size into a new MediaInfo, the form sendImageMsg
     * takes.
     */
    public void sendImg(ImageItem imageItem){
        MediaInfo mediaInfoItem = new MediaInfo();
        mediaInfoItem.setZipPath(imageItem.getZipPath());
        mediaInfoItem.setSourcePath(imageItem.getSourcePath());
        mediaInfoItem.setHeight(imageItem.getHeight());
        mediaInfoItem.setWidth(imageItem.getWidth());
        MessageLogic.getInstance().sendImageMsg(SynoriaApplication.getInstance(), Constant.CUSTOMER_SERVICE_TOKEN, "synoria_kefu",mediaInfoItem);
    }
    /**
     * Same as sendImg plus the thumbnail path, duration and length that a video message also
     * carries.
     */
    public void sendVideo(ImageItem imageItem){
        MediaInfo videoInfoItem = new MediaInfo();
        videoInfoItem.setZipPath(imageItem.getZipPath());
        videoInfoItem.setSourcePath(imageItem.getSourcePath());
        videoInfoItem.setVideoThumbPath(imageItem.getVideoThumbPath());
        videoInfoItem.setVideoDuration(imageItem.getVideoDuration());
        videoInfoItem.setLength(imageItem.getLength());
        videoInfoItem.setHeight(imageItem.getHeight());
        videoInfoItem.setWidth(imageItem.getWidth());
        MessageLogic.getInstance().sendVideoMsg(SynoriaApplication.getInstance(), Constant.CUSTOMER_SERVICE_TOKEN,"synoria_kefu",videoInfoItem);
    }
    public interface HideInputViewClickListener {
        void hideInputViewClick();
    }

    private HideInputViewClickListener hideInputViewClickListener;

    public void setHideInputViewClickListener(HideInputViewClickListener hideInputViewClickListener) {
        this.hideInputViewClickListener = hideInputViewClickListener;
    }
    public void sendMsg(String tx){
        MessageLogic.getInstance().sendMsgText(SynoriaApplication.getInstance(), Constant.CUSTOMER_SERVICE_TOKEN,"synoria_kefu", tx);
}
    private   int firstTop;

    /**
     * Reflective handles looked up once per class: AbsListView's private fling runnable field and
     * its endFling method.
     */
    private static Field mFlingEndField;

    private static Method mFlingEndMethod;

    static {
        try {
            mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
            mFlingEndField.setAccessible(true);
            Class<?> mFlingRunnableClass = mFlingEndField.getType();
            mFlingEndMethod = mFlingRunnableClass.getDeclaredMethod("endFling");
            mFlingEndMethod.setAccessible(true);
        } catch (Exception e) {
            // Any lookup failure leaves the method null, which is the single value stop checks
            // before trying to end a fling.
            mFlingEndMethod = null;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);



    }

    /**
     * The item click and scroll listeners call listViewScrollCallBack without a null check, so
     * setListViewScrollCallBack must be called before the user taps or drags the list.
     */
    private void clickListener() {
        pullChatlistView.setOnCustomLongClickListener(new ChatPullToRefreshListView.CustomLongClickListener() {
            @Override
            public void onLongClickListener() {
                // Deferred with post so editBackground runs after the long-press handling in
                // progress returns, not inside it.
                pullChatlistView.post(new Runnable() {
                    @Override
                    public void run() {
                        editBackground();
                    }
                });

            }
        });


        pullChatlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listViewScrollCallBack.scrollBack();

            }
        });
        pullChatlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the start of a finger drag fires the callback; flinging and settling to
                // idle do not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    listViewScrollCallBack.scrollBack();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });

    }

    public interface OnLongClickListener{
     void onLongClick();
    }

    private void editBackground(){

    }

    /**
     * Posted so the selection runs after any pending layout; getCount also counts the added
     * footer, so with 20 messages, one footer and no headers the count is 21 and index 20, the
     * footer, is selected.
     */
    public void scrollMyListViewToBottom() {
        pullChatlistView.post(new Runnable() {
            @Override
            public void run() {
                refreshableView.setSelection(refreshableView.getCount() - 1);
            }
        });
    }

    /**
     * Stops any fling first, since a fling still in motion would keep scrolling after the jump and
     * carry the list away from the bottom.
     */
    public void selectListViewBottom() {
        stop(pullChatlistView);
        scrollMyListViewToBottom();
    }

    public void setListViewScrollCallBack(SingleListViewScrollCallBack listViewScrollCallBack) {
        this.listViewScrollCallBack = listViewScrollCallBack;
    }

    private SingleListViewScrollCallBack listViewScrollCallBack;

    public interface SingleListViewScrollCallBack {
        void scrollBack();
    }
    // Stops an ongoing fling through AbsListView's internal fling runnable
    public void stop(ChatPullToRefreshListView lv) {
        // A null method means the static lookup failed and the call is skipped. The field is read
        // from the inner ListView, not the pull-to-refresh wrapper, because only the inner view is
        // an AbsListView; any exception from get or invoke is caught and printed.
        if (mFlingEndMethod!= null) {
            try {
                Object mFlingEndRunnable = mFlingEndField.get(lv.getRefreshableView());
                mFlingEndMethod.invoke(mFlingEndRunnable);
            } catch (Exception e)
            { e.printStackTrace(); }
        }
    }



}
