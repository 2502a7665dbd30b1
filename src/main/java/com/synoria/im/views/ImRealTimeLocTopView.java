/*
 * Shows a banner while real-time location sharing is active. It holds a title with the number of
 * sharing users, a horizontal avatar list built on the shared SynoriaApplication.userIds, a chat
 * button and a stop button. Construction first starts a background load of all conversations into
 * sessionList and then inflates the layout. The chat button opens the sharing conversation in one
 * of three ways: it switches ImTabChatActivity's ViewPager to that page, calls a chat listener, or
 * starts ImTabChatActivity. The stop button cancels the shared timer, leaves navigation location
 * sharing if the nav system is initialised, and notifies the stop listener.
 */
package com.synoria.im.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.map.adapters.RealTimeLocHeaderAdapter;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import java.util.List;

public class ImRealTimeLocTopView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private TextView real_time_title;
    private RecyclerView real_time_loc_top_header;
    private ImageView chat;
    private TextView stop;
    private RealTimeLocStopListener realTimeLocStopListener;
    private RealTimeLocChatListener realTimeChatListener;
    /**
     * Filled on a background thread by initData and read by the chat button handler to find the
     * page index.
     */
    public List<ConversationBean> sessionList;
    private Intent intent;
    private RealTimeLocHeaderAdapter realTimeLocHeaderAdapter;

    /**
     * initData runs before initView, so the conversation load can proceed while the layout is
     * inflated.
     */
    public ImRealTimeLocTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initData();
        initView();
    }

    public ImRealTimeLocTopView(Context context) {
        super(context);
        this.context =context;
        initData();
        initView();
    }

    private void initView() {
        inflate(context, R.layout.real_time_loc_top_title, this);
        real_time_title = (TextView) findViewById(R.id.real_time_title);
        chat = (ImageView) findViewById(R.id.chat);
        stop = (TextView) findViewById(R.id.stop);
        mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        real_time_loc_top_header = (RecyclerView) findViewById(R.id.real_time_loc_top_header);
        real_time_loc_top_header.setLayoutManager(mLinearLayoutManager);
        // The adapter is built on the shared SynoriaApplication.userIds list. Call
        // notifyUserHeader after that list changes.
        realTimeLocHeaderAdapter = new RealTimeLocHeaderAdapter(context, SynoriaApplication.userIds);
        real_time_loc_top_header.setAdapter(realTimeLocHeaderAdapter);
        clickListener();
    }

    private void clickListener() {

        chat.setOnClickListener(this);
        stop.setOnClickListener(this);
    }
    /**
     * Builds the title from the current list size. For example, with 3 entries in userIds it shows
     * the label followed by "(3)". It then rebinds the avatar list.
     */
    public void notifyUserHeader() {
        real_time_title.setText(context.getString(com.login.R.string.sChatRealTimeLocation) + "(" + SynoriaApplication.userIds.size() + ")");
        realTimeLocHeaderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.chat: {

                // Inside ImTabChatActivity, finds the conversation whose rid and ctype both match
                // the sharing target. The index found in sessionList is used as the pager
                // position, and it stays 0 when nothing matches.
                if (context instanceof ImTabChatActivity) {
                    ViewPager viewpager = (ViewPager) ((Activity)context).findViewById(R.id.viewpager);
                    int index = 0;
                    for(int i=0;i<sessionList.size();i++){
                        if(sessionList.get(i).rid==SynoriaApplication.realTimeLocId&&sessionList.get(i).ctype==SynoriaApplication.realTimeCtype){
                            index= i;
                            break;
                        }
                    }
                    // Switches only when the pager is not already on that page.
                    if (viewpager.getCurrentItem()!=index){

                    viewpager.setCurrentItem(index);
                    }

                } else {

                    // A registered chat listener takes precedence over launching the activity.
                    if (realTimeChatListener!= null) {

                        realTimeChatListener.realTimeChat();
                    } else {

                        // Passes the sharing conversation's rid and ctype, plus whether navigation
                        // is running, to ImTabChatActivity.
                        Intent intent = new Intent();
                        intent.setClass(context, ImTabChatActivity.class);
                        intent.putExtra("rid", SynoriaApplication.realTimeLocId);
                        intent.putExtra("ctype",SynoriaApplication.realTimeCtype);
                        intent.putExtra("isFromNavi", SynoriaApplication.isNavigating());
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not
                        // an Activity. FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an
                        // existing ImTabChatActivity in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }
            }
            break;
            case R.id.stop: {

                // Cancels the shared timer and sets it to null, so other code that checks
                // SynoriaApplication.timer sees that no sharing timer is running.
                if (SynoriaApplication.timer != null) {
                    SynoriaApplication.timer.cancel();
                    SynoriaApplication.timer = null;
                }
                // Leaves navigation location sharing only when the nav system has been
                // initialised.
                if (Constant.bInitNavSystem) {
                    PositionLogic.exitChatShareLocation();
                }
                // Called without a null check, so setRealTimeLocStopListener must run before the
                // stop button can be tapped.
                realTimeLocStopListener.realTimeLocStop();
            }
            break;
        }
    }

    /**
     * Horizontal layout manager for the avatar list, created in initView.
     */
    protected LinearLayoutManager mLinearLayoutManager;

    public void setRealTimeLocStopListener(RealTimeLocStopListener realTimeLocStopListener) {

        this.realTimeLocStopListener = realTimeLocStopListener;
    }


    public interface RealTimeLocStopListener {

        void realTimeLocStop();
    }
    public interface RealTimeLocChatListener{

        void realTimeChat();
    }
    /**
     * Loads all conversations off the main thread. The result is assigned to sessionList inside
     * doInBackground itself, and onPostExecute adds nothing further.
     */
    private void initData(){
        new AsyncTask<String, Void, List<ConversationBean>>(){

            @Override
            protected List<ConversationBean> doInBackground(String... params) {
                sessionList = ImDb.getAllConversation();
                return sessionList;
            }

            @Override
            protected void onPostExecute(List<ConversationBean> conversationBeenList) {
                super.onPostExecute(conversationBeenList);
            }
        }.execute("hkjshk");
    }

    /**
     * Optional. While it is null, the chat button falls back to starting ImTabChatActivity
     * directly.
     */
    public void setRealTimeLocChatListener(RealTimeLocChatListener realTimeChatListener) {

        this.realTimeChatListener = realTimeChatListener;
    }
}
