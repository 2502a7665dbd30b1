/*
 * Shows either a phone-and-password login form or a logged-in panel with avatar, nickname and
 * logout button, choosing between them by whether the stored user id is positive. Login and logout
 * run through UserLogic with callbacks. Those callbacks post messages to the fragment's Handler,
 * which swaps the two layouts, re-enables the login button, dismisses the progress dialog and
 * informs the LoginListener. The country label and nationalAbb are shared state: setPhoneNumber
 * and onActivityResult fill them, and doLogin reads them. The LoginListener is called without a
 * null check, so setGuideLoginSuccessCallback must run before any login or logout result arrives.
 */
package com.synoria.buz.login.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.tools.ToastUtils;
import com.common.utils.tools.WxTools;
import com.synoria.bean.FollowerBean;
import com.synoria.buz.login.activitys.FindPassActivity;
import com.synoria.buz.login.activitys.IDDCodeActivity;
import com.synoria.worldlist.login.activitys.LoginActivity;
import com.synoria.buz.login.activitys.SMSCodeActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.FollowerOperDb;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.services.PushService;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.CartUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.util.List;
import java.util.Locale;

/**
 * Handles every click in both layouts itself, switching on the clicked view id.
 */
public class LoginFragment extends Fragment implements View.OnClickListener{
    /**
     * False while the password is masked; each tap on the eye icon flips it.
     */
    private boolean mbDisplayFlg;
    private LoginListener loginListener;
    /**
     * Callback to the host: one method for each login outcome and one for logout, which fires
     * whether the server logout succeeded or failed.
     */
    public interface LoginListener{
        void loginSuccess();
        void loginFailure(String status);
        void loginOut();
    }

    /**
     * Stores the listener that the login callbacks and the Handler call directly, so it must be
     * set before the user can log in or out.
     */
    public void setGuideLoginSuccessCallback(LoginListener loginListener){
        this.loginListener = loginListener;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_login, null);
        // Both layouts are inflated together, and initView decides which one is visible.
        initView(view);
        return view;
    }

    //倒入需要判断登陆和登出的布局
    private void initView(View view) {
        view_loginout = (RelativeLayout) view.findViewById(R.id.view_loginout);
        view_login = (LinearLayout)view.findViewById(R.id.view_login);
        // The mode is chosen once, at view creation; after that only the Handler switches layouts.
        if(SettingUtil.getInstance().getUserId() > 0L){
            initLoginOutView();
        }else{
            initLoginView();
            // Only the login form is pre-filled from the last remembered mobile number.
            setPhoneNumber();
        }
    }

    //Init login layout
    private void initLoginView() {
        view_login.setVisibility(View.VISIBLE);
        view_loginout.setVisibility(View.GONE);
        register = (Button) view_login.findViewById(R.id.register);
        forget_password = (Button)view_login.findViewById(R.id.forget_password);
        icon_show_password = (ImageView) view_login.findViewById(R.id.icon_show_password);
        ll_countryCode = (LinearLayout)view_login.findViewById(R.id.ll_region);
        txt_countryCode = (TextView)view_login.findViewById(R.id.txt_region);
        mobileEt = (EditText) view_login.findViewById(R.id.et_username);
        mobileEt.setOnEditorActionListener(sloginListener);
        passwordEt = (EditText)view_login.findViewById(R.id.et_password);
        // Sets an explicit default typeface and a masking transformation, so the field starts
        // hidden to match mbDisplayFlg being false.
        passwordEt.setTypeface(Typeface.DEFAULT);
        passwordEt.setTransformationMethod(new PasswordTransformationMethod());		//显示“.”

        // Both the mobile and the password field submit the form from the keyboard through
        // sloginListener.
        passwordEt.setOnEditorActionListener(sloginListener);
        login = (Button)view_login.findViewById(R.id.login);
        wx_login = (ImageView) view_login.findViewById(R.id.wechat_login);
        phoneLogin = (ImageView) view_login.findViewById(R.id.phone_login);
        register = (Button) view_login.findViewById(R.id.register);
        setLoginClickListener();
    }

    private ImageView icon_show_password;
    private LinearLayout ll_countryCode;
    private TextView txt_countryCode;

    //Init head
    public void setHeader(){
        String url = SettingUtil.getInstance().getUserImgUrl();
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(userHead, url);
        }
        else {
            ImageLoader.loadDrawable(userHead, com.login.R.drawable.login_nophoto);
        }
    }

    //Init logout layout
    private void initLoginOutView() {
        view_login.setVisibility(View.GONE);
        view_loginout.setVisibility(View.VISIBLE);
        userHead = (SimpleDraweeView)view_loginout.findViewById(R.id.userHead);
        nickName = (TextView)view_loginout.findViewById(R.id.nickName);
        loginOut = (Button)view_loginout.findViewById(R.id.loginOut);
        setHeader();
        String nick = SettingUtil.getInstance().getUserNick();
        // An empty nickname leaves the TextView with whatever text the layout already has.
        if (!TextUtils.isEmpty(nick)) {
            nickName.setText(nick);
        }
        setLoginOutClickListener();
    }

    //设置登陆布局的点击事件
    private void setLoginClickListener() {
        forget_password.setOnClickListener(this);
        icon_show_password.setOnClickListener(this);
        ll_countryCode.setOnClickListener(this);
        // Restricts the mobile field to the digits 0 to 9 and reports a phone input type, so the
        // keyboard offers a dial pad and rejects "+" or "-".
        mobileEt.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars ={'1','2','3','4','5','6','7','8','9','0'};
                return numberChars;
            }
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        login.setOnClickListener(this);
        wx_login.setOnClickListener(this);
        register.setOnClickListener(this);
        phoneLogin.setOnClickListener(this);
    }

    //设置登出布局的点击事件
    private void setLoginOutClickListener() {
        loginOut.setOnClickListener(this);
    }

    /**
     * Expects the stored mobile to be three dash-separated parts, abbreviation-code-number. For
     * example "XX-+1-5551234" gives nationalAbb "XX", code "+1" and the field text "5551234".
     */
    public void setPhoneNumber(){
        Locale locale = Tools.getAppLocale();
        nationalAbb= locale.getCountry();
        String userMobile = SettingUtil.getInstance().getDefaultMobile();
        if (!TextUtils.isEmpty(userMobile)) {
            // String.replace returns a new string, and this result is not assigned, so split below
            // works on the stored text unchanged.
            userMobile.replace("+","-");
            String[] sp = userMobile.split("-");
            nationalAbb = sp[0];
            // An empty first part, as in "-+1-5551234", falls back to the app locale's country.
            if (TextUtils.isEmpty(nationalAbb)) {
                nationalAbb = locale.getCountry();
            }
            String countryName = IDDCodeUtils.getDate(getActivity(), nationalAbb);
            String code = sp[1];
            String phoneNumber = sp[2];
            // If no country name is found, the label is left as it was, but the number is still
            // filled in.
            if (countryName != null) {
                // The label becomes "name" + two spaces + code. doLogin later cuts everything
                // before the first "+", so the code part must keep its "+".
                txt_countryCode.setText(countryName + split + code);
            }
            mobileEt.setText(phoneNumber);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-cancelled result from the region picker replaces the label and the
        // abbreviation.
        if(resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode){
                case REGION:
                    // The picker returns the whole label text in "info" and the country
                    // abbreviation separately in "nationalAbb".
                    String strReturn = data.getStringExtra("info");
                    txt_countryCode.setText(strReturn);
                    nationalAbb = data.getStringExtra("nationalAbb");
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wechat_login) {
            boolean isInstallWeChat = WxTools.getInstance(getActivity(), "YOUR_WECHAT_APP_ID").isWXAppInstalled();
            if (isInstallWeChat) {
                WxTools.getInstance(getActivity(), "YOUR_WECHAT_APP_ID").wxLogin();
            } else {
                ToastUtils.showToast(getActivity(), com.login.R.string.sNoWechat);
            }
        } else if (id == R.id.ll_region) {
            // REGION is the request code that onActivityResult matches to read the picked country.
            startActivityForResult(new Intent(getActivity(), IDDCodeActivity.class), REGION);
        } else if (id == R.id.register) {
            //跳转注册
            ((LoginActivity)getActivity()).jumpRegisterTab();
        } else if (id == R.id.forget_password) {
            getActivity().startActivity(new Intent(getActivity(), FindPassActivity.class));
        } else if (id == R.id.ll_login) {//click blank space on the login pass
            Tools.hideKeyBoard(getActivity());
        } else if (id == R.id.icon_show_password) {
            // The first tap reveals the text: HideReturnsTransformationMethod shows characters and
            // only hides line breaks.
            if (!mbDisplayFlg) {
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                icon_show_password.setImageResource(R.drawable.icon_show_password);
            } else {
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                icon_show_password.setImageResource(R.drawable.icon_show_password_open);
            }
            // Moves the cursor back to the end after the transformation changes, so further typing
            // appends.
            passwordEt.setSelection(passwordEt.getText().length());
            mbDisplayFlg = !mbDisplayFlg;
        } else if (id == R.id.loginOut) {
            // The dialog stays up until one of the logout Handler cases dismisses it.
            DialogShowLogic.showDialog(getActivity(), (getActivity().getString(com.login.R.string.sAlertLogouting)), false);
            // Both logout callbacks only post a message, so the layout changes happen in the
            // Handler rather than inside the callback.
            UserLogic.guideLoginOut(SettingUtil.getInstance().getUserId(),getActivity(), new UserLogic.LoginOutListener() {
                @Override
                public void loginOutSuccess() {
                    handler.sendMessage(handler.obtainMessage(HANDLER_LOGINOUT_SUCCESS));
                }

                @Override
                public void loginOutFailure() {
                    handler.sendMessage(handler.obtainMessage(HANDLER_LOGINOUT_FAILURE));
                }
            });
        } else if (id == R.id.login) {
            Tools.hideKeyBoard(getActivity());
            doLogin();
        } else if (id == R.id.phone_login) {
            Intent intent = new Intent(getActivity(), SMSCodeActivity.class);
            intent.putExtra("title",getString(com.login.R.string.sExpressLogin));
            startActivity(intent);
        }

    }

    private void doLogin(){
        // Takes the dial code from the visible label. For example "Country  +86" becomes "+86".
        String countrycode = txt_countryCode.getText().toString().trim();
        countrycode = countrycode.substring(countrycode.indexOf("+"));
        String mobile = mobileEt.getText().toString().trim();
        String password = passwordEt.getText().toString().trim();
        // The checks run in order and show at most one toast: empty mobile, then empty password,
        // then a password length outside 6 to 16.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(getActivity(), com.login.R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), com.login.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
        }
        else if(password.length() < 6 || password.length() > 16){//用户密码6~16位
            Toast.makeText(getActivity(), com.login.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
        }
        else {
            // Disabling the button blocks a second submit; both Handler result cases make it
            // clickable again.
            login.setClickable(false);
            Tools.hideKeyBoard(getActivity());
            // The password goes through SHA1Util.Md5 before it is passed on, together with the raw
            // mobile, the dial code and the country abbreviation.
            UserLogic.login(SHA1Util.Md5(password),mobile,countrycode,nationalAbb ,getActivity(),new UserLogic.LoginListener() {
                @Override
                public void loginSuccess() {
                    //登陆关注数据更新
                    BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {
                        @Override
                        public void onCallback(Object object) {
                            if (object != null) {
                                List<FollowerBean> mList = (List<FollowerBean>) object;
                                FollowerOperDb.getInstance().saveOrUpdateAll(mList);
                            }
                        }
                    });
                    CartUtils.getCartList();
                    // Stopping and then starting the push service restarts it for the newly
                    // logged-in user, and the chat connection is started as well.
                    PushService.actionStop();
                    PushService.actionStart();
                    XmppTools.startChatConnected();
                    Tools.showToast(com.login.R.string.sAlertLoginSuccess);
                    // The host is told about success before the Handler switches this fragment to
                    // the logged-in panel.
                    loginListener.loginSuccess();
                    Message msg = handler.obtainMessage(HANDLER_LOGIN_SUCCESS);
                    handler.sendMessage(msg);
                }

                @Override
                public void loginFailure(String status) {
                    loginListener.loginFailure(status);
                    // Status "02" or "05" gets one message, and every other status gets the
                    // general failure message.
                    if (status.equals("02") || status.equals("05"))
                    {
                        Tools.showToast (com.login.R.string. sAlertWrongLogin);
                    }
                    else
                    {
                        Tools.showToast (com.login.R.string. sAlertLoginFail);
                    }
                    // The Handler clears the local login settings for the stored user id and
                    // re-enables the login button.
                    Message msg = handler.obtainMessage(HANDLER_LOGIN_FAILURE);
                    handler.sendMessage(msg);
                }
            });
        }
    }
    /**
     * Null-guarded because the fields exist only after initLoginView has run.
     */
    public void clearPassWord(){
        if(passwordEt != null){
            passwordEt.setText("");
        }
    }
    /**
     * Also blanks the stored default mobile, so setPhoneNumber will not pre-fill it next time.
     */
    public void clearInput(){
        clearPassWord();
        if(mobileEt != null){
            mobileEt.setText("");
            SettingUtil.getInstance().setDefaultMobile("");
        }

    }


    /**
     * Either the IME "done" action or a hardware Enter key submits the form; returning true
     * consumes the event so nothing else handles it.
     */
    private TextView.OnEditorActionListener sloginListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
           if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event!= null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                doLogin();
                return true;
            }
                return false;
        }
    };
    private ImageView wx_login;
    private ImageView phoneLogin;
    /**
     * These what-codes carry callback results to the Handler; REGION is a separate request code
     * for the region picker.
     */
    private final int HANDLER_LOGIN_SUCCESS = 101;
    private final int HANDLER_LOGIN_FAILURE = 102;
    private final int HANDLER_LOGINOUT_SUCCESS = 103;
    private final int HANDLER_LOGINOUT_FAILURE = 104;
    private final int REGION = 301;
    private LinearLayout view_login;
    private RelativeLayout view_loginout;
    private Button loginOut, register, login, forget_password;
    private SimpleDraweeView userHead;
    private TextView nickName;
    private EditText mobileEt, passwordEt;
    private ViewPager viewPager;
    /**
     * Country abbreviation sent with the login; filled from the stored mobile, the locale or the
     * region picker.
     */
    private String nationalAbb;
    /**
     * Separator between the country name and the dial code in the region label.
     */
    private String split = "  ";
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // After login: fetches online favourites, clears the password, re-enables the
                // button, shows the logged-in panel and closes the dialog.
                case HANDLER_LOGIN_SUCCESS:
                    OnlineRecordLogic.getOnlineFavoriteRecord();
                    clearPassWord();
                    login.setClickable(true);
                    initLoginOutView();
                    DialogShowLogic.dimissDialog();
                    break;
                case HANDLER_LOGIN_FAILURE:
                    login.setClickable(true);
                    // Clears the local login state for the current user id so a failed attempt
                    // does not leave a half-logged-in state.
                    UserLogic.loginOutSetting(SynoriaApplication.getInstance(), SettingUtil.getInstance().getUserId());
                    DialogShowLogic.dimissDialog();
                    break;
                // Rebuilds the login form and clears both the inputs and the remembered mobile.
                case HANDLER_LOGINOUT_SUCCESS:
                    initLoginView();
                    clearInput();
                    view_login.setVisibility(View.VISIBLE);
                    view_loginout.setVisibility(View.GONE);
                    loginListener.loginOut();
                    DialogShowLogic.dimissDialog();
                    break;
                // A failed server logout still returns the user to the login form, but keeps the
                // typed inputs and the remembered mobile.
                case HANDLER_LOGINOUT_FAILURE:
                    initLoginView();
                    view_login.setVisibility(View.VISIBLE);
                    view_loginout.setVisibility(View.GONE);
                    loginListener.loginOut();
                    DialogShowLogic.dimissDialog();
                    break;
            }
        }
    };
}
