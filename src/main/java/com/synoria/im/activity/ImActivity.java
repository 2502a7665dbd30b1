package com.synoria.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synoria.views.MarqueeTextView;
import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.db.NotificationOperDb;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.fragment.ImContactFragment;
import com.synoria.im.fragment.ImConversationFragment;
import com.synoria.map.QRScanActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.NotificationFragment;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnReadUtils;
import com.synoria.views.PagerSlidingTabView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * user im main entry, include chat session, friend list(contact), notification features
 */
public class ImActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView unreadMsgTv;
    private TextView contactUnreadTv;
    private TextView notificationUnreadCountTv;
    private ViewPager viewPager;
    private PagerSlidingTabView pagerTabStrip;
    private PagerSlidingTabAdapter slidTabAdapter;
    private List<Fragment> fragments;
    private ImConversationFragment sessionFragment;
    private ImContactFragment contactFragment;
    private MarqueeTextView titleTv;//title in toolbar

    private ChatDbChangeReceiver dbChangeReceiver;
    private View llMore;
    private PopupWindow contactPopWindow;

    private int top;//the px of the distance of 70dp from the top of the screen
    private View halftransparentView;
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("db.chat.action.unread.msg") || action.equals("db.notification.action.change")) {
                    getUnreadMsg();
                }
            }
        }
    };
    private Activity mActivity;
    private NotificationFragment notificationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        top = Tools.dip2px(mActivity,70);
        setContentView(R.layout.activity_im);
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("db.chat.action.unread.msg");
        intentFilter.addAction("db.notification.action.change");
        registerReceiver(dbChangeReceiver, intentFilter);
        initView();
        initData();
        View view=findViewById(R.id.view_title_bar);

        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Tools.getStatusBarHeight(mActivity));
        view.setLayoutParams(layoutParams);
    }

    private void initView() {
        llMore=findViewById(R.id.ll_more);
        findViewById(R.id.ll_more).setOnClickListener(this);
        findViewById(R.id.ll_search).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);

        unreadMsgTv = (TextView) findViewById(com.login.R.id.unread_msg_number);
        notificationUnreadCountTv = (TextView) findViewById(R.id.notification_unread_msg_number);
        contactUnreadTv=(TextView) findViewById(R.id.contact_unread_tv);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerTabStrip = (PagerSlidingTabView) findViewById(com.login.R.id.slidingTabStrip);
        halftransparentView=findViewById(R.id.halftransparent_view);
    }

    private void initData() {
        sessionFragment = ImConversationFragment.newInstance("session");
        Bundle bundle = new Bundle();
        sessionFragment.setArguments(bundle);

        contactFragment = ImContactFragment.newInstance("contact");
        Bundle bundle2 = new Bundle();
        contactFragment.setArguments(bundle2);
        fragments = new ArrayList<>();
        fragments.add(sessionFragment);
        fragments.add(contactFragment);
        notificationFragment = NotificationFragment.newInstance("notification");
        fragments.add(notificationFragment);


        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(slidTabAdapter);
        viewPager.setOffscreenPageLimit(3);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        getUnreadMsg();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_more) {
            if (contactPopWindow == null) {
                initPopWindow();
            } else {
                contactPopWindow.showAtLocation(llMore, Gravity.TOP | Gravity.RIGHT, 5,top);
                halftransparentView.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.ll_search) {
            Intent intent = new Intent(mActivity, ImBuzSearchActivity.class);
            startActivity(intent);
        }else if (id == R.id.ll_back) {
            mActivity.onBackPressed();
        }
    }
    private View.OnClickListener contactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (contactFragment == null) return;
            int id = v.getId();
            if (id == R.id.layout_create_group) {
                contactPopWindow.dismiss();
                Intent intent = new Intent(mActivity, ImCreateGroupActivity.class);
                intent.putExtra("bOnlySelectContacts", true);
                startActivity(intent);
            } else if (id == R.id.layout_add_people) {
                contactPopWindow.dismiss();
                Intent intent = new Intent(mActivity, AddFriendActivity.class);
                startActivity(intent);
            } else if (id == R.id.layout_scan_qrcode) {
                contactPopWindow.dismiss();
                Intent intent = new Intent(mActivity, QRScanActivity.class);
                startActivity(intent);
            } else if (id == R.id.layout_my_qrcode) {
                contactPopWindow.dismiss();
                Intent intent = new Intent(mActivity, QrPreviewActivity.class);
                intent.putExtra("userId", SettingUtil.getInstance().getUserId());
                startActivity(intent);
            }

        }
    };

    private void initPopWindow() {
        contactPopWindow = new PopupWindow(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_contact, null);
        contactPopWindow.setContentView(view);
        contactPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        contactPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        contactPopWindow.setFocusable(true);
        contactPopWindow.setTouchable(true);
        contactPopWindow.setBackgroundDrawable(getResources().getDrawable(com.login.R.drawable.bg_transparent));
        contactPopWindow.setOutsideTouchable(true);

        contactPopWindow.showAtLocation(llMore, Gravity.TOP | Gravity.RIGHT, 5, top);
        halftransparentView.setVisibility(View.VISIBLE);
        contactPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                halftransparentView.setVisibility(View.GONE);

            }
        });
        view.findViewById(R.id.layout_create_group).setOnClickListener(contactListener);
        view.findViewById(R.id.layout_add_people).setOnClickListener(contactListener);
        view.findViewById(R.id.layout_scan_qrcode).setOnClickListener(contactListener);
        view.findViewById(R.id.layout_my_qrcode).setOnClickListener(contactListener);
    }

    private void getUnreadMsg() {
        new AsyncTask<String, Void, Map<String, Long>>() {
            @Override
            protected Map<String, Long> doInBackground(String... params) {
                Map<String, Long> map = new HashMap<>();
                long count = ImDb.getAllUnreadMsgCount();
                map.put("notifi_chat", count);
                count = ImDb.getNewInvitedCount();
                map.put("newfriends", count);
                count=NotificationOperDb.getInstance().getAllUnreadNotificationCount();
                map.put("notification",count);
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Long> result) {
                super.onPostExecute(result);
                Long count = result.get("notifi_chat");
                UnReadUtils.adjustUnReadCount(count, unreadMsgTv);
                unreadMsgTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                count = result.get("newfriends");
                UnReadUtils.adjustUnReadCount(count,contactUnreadTv);
                contactUnreadTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                contactFragment.setNewFriendCount(count);
                long notificationCount=result.get("notification");
                UnReadUtils.adjustUnReadCount(notificationCount,notificationUnreadCountTv);
                notificationUnreadCountTv.setVisibility(notificationCount>0? View.VISIBLE:View.GONE);
            }

        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbChangeReceiver != null) {
            unregisterReceiver(dbChangeReceiver);
            dbChangeReceiver = null;
        }
        dbChangeListener = null;
    }

}
