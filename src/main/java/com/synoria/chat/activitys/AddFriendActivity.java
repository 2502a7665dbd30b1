/*
 * Shows an add-friend screen: a header row with share, QR-scan, phone-contact and search entries
 * sits above a list of recommended users fetched from the server. onCreate builds the list and
 * header first, then attaches the header click listeners. Only when the network is up does it show
 * the progress bar and request recommendations. The request callback parses the JSON reply into a
 * new list stored in friends and posts GET_SUCCESS or GET_FAILED to MyHandler, which hides the
 * progress bar and, on success, hands friends to the adapter. A background lookup also fills the
 * application-wide user name that the share text uses.
 */
package com.synoria.chat.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.adapters.HeardAndFootWrapper;
import com.synoria.bean.UserSaveBean;
import com.synoria.chat.adapters.RecommendFriendAdapter;
import com.synoria.db.OperDb;
import com.synoria.im.activity.ImBuzSearchActivity;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.BaseActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity implements RecommendFriendAdapter.OnItemClickListener {
    private String TAG = AddFriendActivity.class.getSimpleName();
    private RecyclerView rvRecommend;
    private RecommendFriendAdapter recommendFriendAdapter;
    private HeardAndFootWrapper mHeardAndFootWrapper;
    /**
     * Replaced as a whole by the parsed list when the reply holds a non-empty "obj" array;
     * otherwise it keeps its earlier contents, and GET_SUCCESS still shows them.
     */
    private List<BoobuzInfoBean> friends = new LinkedList<>();
    private ProgressBar proBar;
    /**
     * Message codes for myHandler; its switch ignores any other what value.
     */
    private final int GET_SUCCESS = 0;
    private final int GET_FAILED = 1;
    /**
     * Created at field initialisation so it already exists when initView passes it to the adapter.
     */
    private MyHandler myHandler = new MyHandler(this);
    private LinearLayout llWechat;
    private LinearLayout llZing;
    private LinearLayout llContact;
    private RelativeLayout rlEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        // initView must run before initListener, because the header views that receive listeners
        // are only assigned while initHeadView builds the header, and checkNet needs proBar.
        initView();
        initListener();
        checkNet();
        getUserName();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(com.login.R.id.top_bar_title);
        if (tv_title != null)
            tv_title.setText(getString(com.login.R.string.sChatAddNewFriend));
        rvRecommend = (RecyclerView) findViewById(R.id.rvRecommend);
        proBar = (ProgressBar) findViewById(R.id.proBar);
        rvRecommend = (RecyclerView) findViewById(R.id.rvRecommend);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRecommend.setLayoutManager(layoutManager);
        // The adapter starts without data and is wrapped in HeardAndFootWrapper so the header view
        // takes the first row; the adapter is also given the wrapper as its parent adapter and the
        // handler.
        recommendFriendAdapter = new RecommendFriendAdapter(this, this, null);
        recommendFriendAdapter.setHandler(myHandler);
        mHeardAndFootWrapper = new HeardAndFootWrapper(recommendFriendAdapter);
        recommendFriendAdapter.setParentAdapter(mHeardAndFootWrapper);
        mHeardAndFootWrapper.addHeaderView(initHeadView());
        rvRecommend.setAdapter(mHeardAndFootWrapper);
    }

    private View initHeadView() {
        View view = getLayoutInflater().inflate(R.layout.add_friend_head, null);
        // The header is inflated without a parent, so it gets explicit params to fill the list
        // width and wrap its height.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llWechat = (LinearLayout) view.findViewById(R.id.llWechat);
        llZing = (LinearLayout) view.findViewById(R.id.llZing);
        llContact = (LinearLayout) view.findViewById(R.id.llContact);
        rlEdit = (RelativeLayout) view.findViewById(R.id.rlEdit);
        return view;
    }

    /**
     * Runs only while the application user name is empty: it reads the stored user record for the
     * saved user id on the shared fixed thread pool and copies the name only if it is non-empty. A
     * share click before this finishes formats whatever userName holds at that moment.
     */
    private void getUserName() {
        if(TextUtils.isEmpty(SynoriaApplication.userName)){
            SynoriaApplication.fixedThreadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    UserSaveBean userSaveBean = OperDb.getInstance().getUserInfoById(SettingUtil.getInstance().getUserId());
                    if(userSaveBean!=null&&!TextUtils.isEmpty(userSaveBean.getUserName())){
                        SynoriaApplication.userName = userSaveBean.getUserName();
                    }
                }
            });
        }
    }

    private void initListener() {
        llWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String content = String.format(SynoriaApplication.getInstance().getApplicationContext().getString(com.login.R.string.sShareToWeChatText), SynoriaApplication.userName);
                String title = getString(com.login.R.string.sShareToWeChatTitle);
                String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.synoria.worldlist";
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), com.login.R.drawable.icon_map_share);
                // Only the 150×150 thumbnail is passed on, so the full-size decoded bitmap is
                // recycled straight after scaling.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                bmp.recycle();
                Tools.wechatShareWeb(AddFriendActivity.this, 0, url, title, content, thumbBmp);
            }
        });
        llZing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendActivity.this,QRScanActivity.class);
                startActivity(intent);
            }
        });
        llContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendActivity.this,PhoneContactActivity.class);
                startActivity(intent);
            }
        });
        rlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendActivity.this,ImBuzSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * When the callback's isError flag is true, the body is parsed as a JSON object and its "obj"
     * array is read; a false flag or onFailure posts GET_FAILED instead.
     */
    private void initData() {
        ChatHttpImp.getRecommendUsers(new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object data, boolean isError) {
                if (isError) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("obj");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int length = jsonArray.length();
                        List<BoobuzInfoBean> datas = new ArrayList<>();
                        // Each array element becomes a BoobuzInfoBean with id from "userid", image
                        // from "image", gender from "gender" and nickname from "nickName"; missing
                        // keys fall back to the opt defaults (0 or empty string).
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            long userId = obj.optLong("userid");
                            String iamge = obj.optString("image");
                            String phone = obj.optString("phone");
                            String email = obj.optString("nickName");
                            int gender = obj.optInt("gender");
                            BoobuzInfoBean boobuzInfoBean = new BoobuzInfoBean();
                            boobuzInfoBean.setGender(gender);
                            boobuzInfoBean.setId(userId);
                            boobuzInfoBean.setImage(iamge);
                            boobuzInfoBean.setNickname(email);
                            datas.add(boobuzInfoBean);
                        }
                        friends = datas;
                    }
                    // Reached for an empty or missing array too, so the adapter is then given the
                    // unchanged friends list.
                    success();
                } else {
                    failed();
                }
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                failed();
            }
        });
    }

    /**
     * UI work is posted to the handler, which was built on the thread that created the activity,
     * instead of being done in the network callback.
     */
    private void success() {
        myHandler.sendEmptyMessage(GET_SUCCESS);
    }

    private void failed() {
        myHandler.sendEmptyMessage(GET_FAILED);
    }

    /**
     * When offline only a toast is shown; no request is made and the progress bar stays hidden,
     * with no retry from this screen.
     */
    private void checkNet() {
        if (!Tools.isNetworkConnected()) {
            ToastUtils.showToast(this, getString(com.login.R.string.sAlertNetError));
        } else {
            proBar.setVisibility(View.VISIBLE);
            initData();
        }

    }

    @Override
    public void onItemClick(View view, int position, Object o) {

    }

    /**
     * Keeps only a weak reference to the activity and drops the message once it is collected; both
     * codes hide the progress bar, and only GET_SUCCESS fills the list.
     */
    private class MyHandler extends Handler {
        WeakReference<Activity> reference;

        MyHandler(Activity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case GET_SUCCESS:
                        proBar.setVisibility(View.GONE);
                        recommendFriendAdapter.setData(friends);
                        break;
                    case GET_FAILED:
                        proBar.setVisibility(View.GONE);
                        break;
                }
            }
        }

    }
}
