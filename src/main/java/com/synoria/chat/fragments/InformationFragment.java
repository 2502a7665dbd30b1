/*
 * Shows one user's profile with the actions that fit how it was opened. From a search result it
 * sends a friend request; for a pending request it offers agree or refuse; for an existing contact
 * it opens a one-to-one chat. The mode is fixed in onActivityCreated from the arguments and
 * applied by initData, which also fills in the name and avatar. Agreeing runs the network call on
 * a worker thread and reports back through mHandler, which saves, broadcasts and switches the
 * buttons to the plain chat layout.
 */
package com.synoria.chat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.db.UserOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

public class InformationFragment extends Fragment implements View.OnClickListener {

    private ContactBean contactBean;
    private CircleImageView avatarImg;
    private TextView cityTv, userNameTv, chatTv, refuseTv, agreeTv;
    private ImageView genderImg;
    private BitmapUtils bitmapUtils;
    private Activity mActivity;
    private boolean bChat;
    /**
     * True only when opened from a search result; the chat button then sends a friend request
     * instead of opening a chat.
     */
    private boolean bAddFriend = false;
    private SearchUserResultBean searchUserResultBean;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the dialogs, intents, toasts and finish calls, including those made from worker
        // threads and from mHandler.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_info, null);
        avatarImg = (CircleImageView) view.findViewById(R.id.img_avatar);
        cityTv = (TextView) view.findViewById(R.id.textview_city);
        genderImg = (ImageView) view.findViewById(R.id.img_gender);
        chatTv = (TextView) view.findViewById(R.id.textview_chat);
        refuseTv = (TextView) view.findViewById(R.id.textview_refuse);
        agreeTv = (TextView) view.findViewById(R.id.textview_agree);
        userNameTv = (TextView) view.findViewById(R.id.textview_name);
        chatTv.setOnClickListener(this);
        refuseTv.setOnClickListener(this);
        agreeTv.setOnClickListener(this);
        cityTv = (TextView) view.findViewById(R.id.textview_city);
        genderImg = (ImageView) view.findViewById(R.id.img_gender);
        avatarImg = (CircleImageView) view.findViewById(R.id.img_avatar);
        view.findViewById(R.id.layout_position).setOnClickListener(this);
        view.findViewById(R.id.layout_experience).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must be non-null, as ContactInfoActivity sets it. Without a search result
        // the contact bean must be present, because initData and the click handlers dereference
        // it.
        Bundle bundle = getArguments();
        bChat = bundle.getBoolean("bChat");
        contactBean = (ContactBean) bundle.getSerializable("contact");
        searchUserResultBean = (SearchUserResultBean) bundle.getSerializable("searchresult");
        if (searchUserResultBean != null) {
            bAddFriend = true;

        }
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_chat:
                if (bAddFriend) {
                    DialogShowLogic.showDialog(mActivity,  getString(R.string.sLoading), false);
                    new Thread() {
                        @Override
                        public void run() {
                            // Runs off the main thread, and the activity closes once addFriend
                            // returns, whatever it did.
                            ContactLogic.getInstance().addFriend(searchUserResultBean.getUserId(), "", "你好，我们成为好朋友吧", UserOperDb.getInstance().getNickName());
                            DialogShowLogic.dimissDialog();
                            mActivity.finish();
                        }
                    }.start();


                } else {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, SingleChatActivity.class);
                    intent.putExtra("toUserId", contactBean.getUserId());
                    intent.putExtra("toUserNickname", contactBean.getNickName());
                    startActivity(intent);
                }

                break;
            case R.id.textview_refuse:
                // Refusing runs on the main thread: it declines the request, deletes the sender's
                // pending session for the current user and closes the screen.
                ContactLogic.getInstance().refuseAddFriend(contactBean.getChatSessionBean());
                ChatOperDb.getInstance().delSession(contactBean.getChatSessionBean().getFromUserId(), SettingUtil.getInstance().getUserId());
                mActivity.finish();
                break;
            case R.id.textview_agree:
                DialogShowLogic.showDialog(mActivity, getString(R.string.sLoading), false);
                new Thread() {
                    @Override
                    public void run() {
                        // A blocking call, hence the worker thread. The session delete and the
                        // first save happen here, and mHandler then carries the outcome back to
                        // the thread that created the fragment.
                        boolean bSuccess = ContactLogic.getInstance().agreedToBeFriends(contactBean.getChatSessionBean());
                        if (bSuccess) {
                            ChatOperDb.getInstance().delSession(contactBean.getChatSessionBean().getFromUserId(), SettingUtil.getInstance().getUserId());
                            contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                            ContactOperDb.getInstance().save(contactBean);
                            mHandler.sendEmptyMessage(SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(FAIL);
                        }
                    }
                }.start();
                break;

        }
    }

    /**
     * Message codes passed from the worker thread to mHandler.
     */
    private final int SUCCESS = 1;
    private final int FAIL = 2;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. ContactInfoActivity creates it in onCreate, so that is the main thread, which
     * makes the view and toast updates below legal.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    Intent intent = new Intent("adapter.notify");
                    // The request flag is cleared only here, after the worker's save, so the
                    // second save below is what stores the contact as no longer pending. The
                    // broadcast carries the same updated bean to adapter.notify listeners.
                    contactBean.setbRequst(false);
                    contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                    intent.putExtra("contact", contactBean);
                    mActivity.sendBroadcast(intent);
                    DialogShowLogic.dimissDialog();
                    ContactOperDb.getInstance().save(contactBean);
                    Toast.makeText(mActivity, "添加成功", Toast.LENGTH_SHORT).show();
                    // Goes from the request layout back to the single chat button, matching what
                    // initData shows for a contact that is not a request.
                    chatTv.setVisibility(View.VISIBLE);
                    refuseTv.setVisibility(View.GONE);
                    agreeTv.setVisibility(View.GONE);
                    break;
                case FAIL:
                    DialogShowLogic.dimissDialog();
                    Toast.makeText(mActivity, "添加失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void initData() {
        // The avatar cache sits under the app's external files directory. The default image is
        // login_nophoto when DateUtils.isDayNight returns true and the night variant otherwise.
        bitmapUtils = new BitmapUtils(mActivity, Tools.getCachePath(mActivity.getExternalFilesDir(null).getAbsolutePath() + "/boobuz/"));
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }

        // Request mode hides chat and shows refuse and agree. Add-friend mode keeps the chat
        // button but changes its label, and a plain contact keeps the layout defaults.
        if (!bAddFriend) {
            if (contactBean.isbRequst()) {
                chatTv.setVisibility(View.GONE);
                refuseTv.setVisibility(View.VISIBLE);
                agreeTv.setVisibility(View.VISIBLE);
            }
        } else {
            chatTv.setText("添加");
        }


        String nickName = null;
        if (searchUserResultBean != null)
            nickName = searchUserResultBean.getNickName();
        // If both beans were present, the contact's value would win because it is assigned last;
        // with neither, the name view keeps its layout text.
        if (contactBean != null)
            nickName = contactBean.getNickName();

        if (!TextUtils.isEmpty(nickName)) {
            userNameTv.setText(nickName);
        }
        String avartUrl = null;
        if (searchUserResultBean != null)
            avartUrl = searchUserResultBean.getAvatarUrl();
        if (contactBean != null)
            avartUrl = contactBean.getAvatarUrl();
        // The default image is set first, so an empty URL leaves the day or night default in
        // place; otherwise bitmapUtils then loads the URL into the same view.
        if (DateUtils.isDayNight())
            avatarImg.setImageResource(R.drawable.login_nophoto);
        else avatarImg.setImageResource(R.drawable.login_nophoto_night);
        if (!TextUtils.isEmpty(avartUrl)) {
            bitmapUtils.display(avatarImg, avartUrl);
        }


    }


}
