/*
 * A header bar shown while location is shared in real time: it shows a title with the number of
 * sharing users, a horizontal list built by RealTimeLocHeaderAdapter from
 * SynoriaApplication.userIds, and chat and stop buttons. Construction starts a background load of
 * all chat sessions into sessionList, then inflates the layout and wires the clicks. The chat
 * button looks for the session that matches SynoriaApplication.realTimeLocId and then switches the
 * tab pager, hands off to a registered chat listener, or starts a chat activity. The stop button
 * cancels the shared timer, leaves location sharing when navigation is initialized, and notifies
 * the stop listener.
 */
package com.synoria.views;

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

import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.ChatOperDb;
import com.synoria.map.adapters.RealTimeLocHeaderAdapter;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import java.util.List;

public class RealTimeLocTopView extends RelativeLayout implements View.OnClickListener{
    private Context context;
    private RealTimeLocHeaderAdapter realTimeLocHeaderAdapter;
    private TextView real_time_title, stop;
    private RecyclerView real_time_loc_top_header;
    protected LinearLayoutManager mLinearLayoutManager;
    private ImageView chat;
    /**
     * Null until the background load finishes; the loops in onClick treat null as no sessions, so
     * an early tap on chat finds no match.
     */
    public List<ChatSessionBean> sessionList;
    /**
     * Must be set before the stop button can be tapped, because onClick calls it directly.
     */
    private RealTimeLocStopListener realTimeLocStopListener;
    /**
     * When set, it replaces the activity launch on every screen except TabChatActivity.
     */
    private RealTimeLocChatListener realTimeChatListener;
    /**
     * Rebuilt inside onClick on each matching chat tap and only read within that same pass.
     */
    private Intent intent;

    public RealTimeLocTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The load is only started here; sessionList is read at click time, so it does not need to
        // finish before the views exist.
        initData();
        initView();
    }

    public RealTimeLocTopView(Context context) {
        super(context);
        this.context = context;
        initData();
        initView();
    }

    private void initView() {
        inflate(context, R.layout.real_time_loc_top_title, this);
        real_time_title =  (TextView) findViewById(R.id.real_time_title);
        chat = (ImageView) findViewById(R.id.chat);
        stop = (TextView) findViewById(R.id.stop);
        mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        real_time_loc_top_header = (RecyclerView) findViewById(R.id.real_time_loc_top_header);
        real_time_loc_top_header.setLayoutManager(mLinearLayoutManager);
        // The adapter gets the shared userIds list itself, so later changes to that list need only
        // a notify call, not a new adapter.
        realTimeLocHeaderAdapter = new RealTimeLocHeaderAdapter(context, SynoriaApplication.userIds);
        real_time_loc_top_header.setAdapter(realTimeLocHeaderAdapter);
        clickListener();
    }

    private void clickListener() {
        chat.setOnClickListener(this);
        stop.setOnClickListener(this);
    }

    /**
     * Call this after SynoriaApplication.userIds changes; with three entries the title gets "(3)"
     * appended.
     */
    public void notifyUserHeader() {
        real_time_title.setText(context.getString(com.login.R.string.sChatRealTimeLocation) + "(" + SynoriaApplication.userIds.size() + ")");
        realTimeLocHeaderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int i;
        int id = v.getId();
        if (id == R.id.chat) {
            if (context instanceof TabChatActivity) {
                ViewPager viewPager = (ViewPager)((Activity)context).findViewById(R.id.viewpager);
                // Stays 0 when nothing matches, so the pager falls back to its first page; this
                // assumes the pages are in the same order as sessionList.
                int index = 0;
                for (i = 0; sessionList != null && i < sessionList.size(); i++) {
                    // && binds tighter than ||, so this matches either a group session whose room
                    // is realTimeLocId or a single chat whose sender is realTimeLocId.
                    if (sessionList.get(i).getChatType().equals("groupChat") && sessionList.get(i).getRoomID() == SynoriaApplication.realTimeLocId ||
                            sessionList.get(i).getChatType().equals("chat") && sessionList.get(i).getFromUserId() == SynoriaApplication.realTimeLocId) {
                        index = i;
                        break;
                    }
                }
                if (viewPager.getCurrentItem() != index) {
                    viewPager.setCurrentItem(index);
                }
            } else {
                if (realTimeChatListener == null) {
                    // Set true for a group match as well as a single-chat match; it stays false,
                    // and nothing starts, when no session matches.
                    boolean isSingleChat = false;
                    for (i = 0; sessionList != null && i < sessionList.size(); i++) {
                        if(sessionList.get(i).getChatType().equals("groupChat") && sessionList.get(i).getRoomID() == SynoriaApplication.realTimeLocId){
                            isSingleChat = true;
                            // If this screen already shows the matching room, the tap does nothing
                            // instead of reopening it.
                            if (context instanceof MultiChatActivity && ((MultiChatActivity)context).getRoomId() == sessionList.get(i).getRoomID()) {
                                return;
                            }
                            intent = new Intent(context, MultiChatActivity.class);
                            intent.putExtra("ChatSessionBean", sessionList.get(i));
                            break;
                        } else if(sessionList.get(i).getChatType().equals("chat") && sessionList.get(i).getFromUserId() == SynoriaApplication.realTimeLocId){
                            // The same guard for single chat, comparing the target user id with
                            // the matched sender.
                            if (context instanceof SingleChatActivity && ((SingleChatActivity)context).getToUserId() == sessionList.get(i).getFromUserId()) {
                                return;
                            }
                            intent = new Intent(context, SingleChatActivity.class);
                            intent.putExtra("toUserId", sessionList.get(i).getFromUserId());
                            intent.putExtra("toUserNickname", sessionList.get(i).getFromUserNickName());
                            isSingleChat = true;
                            break;
                        }
                    }
                    if (isSingleChat) {
                        intent.putExtra("isFromNavi", SynoriaApplication.isNavigating());
                        // NEW_TASK lets startActivity work from a non-activity context; CLEAR_TOP
                        // reuses an existing instance by clearing the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                } else {
                    realTimeChatListener.realTimeChat();
                }
            }
        } else if (id == R.id.stop) {
            // The timer is shared across the app, so it is nulled as well as cancelled to show
            // other code that it has stopped.
            if (SynoriaApplication.timer != null) {
                SynoriaApplication.timer.cancel();
                SynoriaApplication.timer = null;
            }
            if (Constant.bInitNavSystem) {
                PositionLogic.exitChatShareLocation();
            }
            realTimeLocStopListener.realTimeLocStop();
        }
    }

    public void setRealTimeLocStopListener(RealTimeLocStopListener realTimeLocStopListener) {
        this.realTimeLocStopListener = realTimeLocStopListener;
    }

    /**
     * The string passed to execute is ignored by doInBackground; the query takes no arguments.
     */
    private void initData() {
        new AsyncTask<String, Void, List<ChatSessionBean>>(){

            @Override
            protected List<ChatSessionBean> doInBackground(String... strings) {
                // The query runs on the worker thread; sessionList stays null until the result
                // is delivered to the main thread.
                return ChatOperDb.getInstance().findAllSessions();
            }

            @Override
            protected void onPostExecute(List<ChatSessionBean> chatSessionBeen) {
                super.onPostExecute(chatSessionBeen);
                // Runs on the main thread, so click handlers read a fully assigned list.
                sessionList = chatSessionBeen;
            }
        }.execute("hkjshk");
    }

    public void setRealTimeLocChatListener(RealTimeLocChatListener realTimeChatListener) {
        this.realTimeChatListener = realTimeChatListener;
    }

    /**
     * Put into effect by the host to react after the stop button has torn down the shared timer.
     */
    public interface RealTimeLocStopListener {
        void realTimeLocStop();
    }

    /**
     * Put into effect by hosts that open the chat themselves instead of this view starting an
     * activity.
     */
    public interface RealTimeLocChatListener {
        void realTimeChat();
    }
}
