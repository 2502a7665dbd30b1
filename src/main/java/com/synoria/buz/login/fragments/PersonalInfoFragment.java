/*
 * Shows the signed-in user's nickname, mobile, email and gender from the local user database, and
 * lets each row open an editing activity for a result. When an editor returns, onActivityResult
 * writes the new value into the shared userInfo object and sends it to the server through
 * UserLogic.editUserInfo or one of the password services. If the server rejects a nickname or
 * mobile change, the old value is put back. A successful edit is posted to the handler, which
 * updates the matching TextView, saves the field to UserInfoOperDb and, for profile fields,
 * broadcasts "user_info_change".
 */
package com.synoria.buz.login.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.buz.login.activitys.ChangeMobileInfoActivity;
import com.synoria.buz.login.activitys.ChangePassActivity;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;
import com.login.AccountHttpServices.AccountHttpImp;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the hosting activity's intent after onCreateView, then is replaced by each editor
     * intent that onClick launches.
     */
    private Intent intent;
    private TextView nick_content, mobile_content, email_content, gender_content, call_phone;
    private RelativeLayout rl_nickname, rl_mobile, rl_email, rl_changepassword, rl_publish_boobuz;
    /**
     * Goes between country code and number on screen, so "86" and "5550100" show as "86  5550100".
     */
    private String split = "  ";
    private CircleImageView header;
    private LinearLayout ll_taxi_lic, ll_taxi_post, driver_info;
    /**
     * Shared by the views, the click handlers, the server callbacks and the handler. initData
     * replaces it with the database row, and edits change it in place before the server call.
     */
    private UserInfo userInfo = new UserInfo();
    private Button logout;
    private DialogUtil headerDialog;
    /**
     * Only nationalAbb is assigned, from the mobile editor's result, and the handler reads it to
     * build the stored default mobile.
     */
    private String sCountryCode, sMobile, nationalAbb;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so they must
     * stay distinct from one another.
     */
    private final int MOBILE_REQUEST_CODE = 305;
    private final int NICK_REQUEST_CODE = 306;
    private final int EMAIL_REQUEST_CODE = 307;
    private final int CHANGEPASS_REQUEST_CODE = 308;
    /**
     * Message.what values for the handler, one for each kind of confirmed edit.
     */
    private final int HANDLER_MOBILE = 103;
    private final int HANDLER_NICK = 104;
    private final int HANDLER_EMAIL = 105;
    private final int HANDLER_PASS = 106;
    /**
     * A Handler made with no Looper binds to the thread that builds the fragment, so the view and
     * database writes below run there, whatever thread the server callback used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intentAction;
            UserInfo info;
            switch (msg.what) {
                case HANDLER_MOBILE:
                    info = (UserInfo) msg.obj;
                    // The default mobile is stored as nationalAbb, code and number joined by
                    // dashes: "AB", "86" and "5550100" give "AB-86-5550100".
                    String total = info.getCountryCode() + split + info.getMobile();
                    mobile_content.setText(total);
                    SettingUtil.getInstance().setDefaultMobile(nationalAbb+"-"+info.getCountryCode()+"-"+info.getMobile());
                    UserInfoOperDb.getInstance().updateMobile(info.getMobile());
                    // Broadcast through the application so that other screens showing profile data
                    // can reload it.
                    intentAction = new Intent("user_info_change");
                    SynoriaApplication.getInstance().sendBroadcast(intentAction);
                    break;
                case HANDLER_NICK:
                    info = (UserInfo) msg.obj;
                    nick_content.setText(info.getNickName());
                    UserInfoOperDb.getInstance().updateNickName(userInfo.getNickName());
                    intentAction = new Intent("user_info_change");
                    SynoriaApplication.getInstance().sendBroadcast(intentAction);
                    break;
                case HANDLER_EMAIL:
                    info = (UserInfo) msg.obj;
                    email_content.setText(info.getEmail());
                    UserInfoOperDb.getInstance().updateEmail(info.getEmail());
                    intentAction = new Intent("user_info_change");
                    SynoriaApplication.getInstance().sendBroadcast(intentAction);
                    break;
                // A password change is only saved locally; nothing on this screen shows it and no
                // broadcast is sent.
                case HANDLER_PASS:
                    info = (UserInfo) msg.obj;
                    UserInfoOperDb.getInstance().updatePassword(info.getPassword());
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_personal_info, null);
        intent = getActivity().getIntent();
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        header = (CircleImageView) view.findViewById(R.id.userHead);
        rl_nickname = (RelativeLayout) view.findViewById(R.id.rl_nickname);
        rl_mobile = (RelativeLayout) view.findViewById(R.id.rl_mobile);
        rl_email = (RelativeLayout) view.findViewById(R.id.rl_email);
        rl_changepassword = (RelativeLayout) view.findViewById(R.id.rl_changepassword);
        rl_publish_boobuz = (RelativeLayout) view.findViewById(R.id.rl_publish_boobuz);
        nick_content = (TextView) view.findViewById(R.id.nickname_content);
        mobile_content = (TextView) view.findViewById(R.id.mobile_content);
        email_content = (TextView) view.findViewById(R.id.email_content);
        gender_content = (TextView) view.findViewById(R.id.gender_content);
        driver_info = (LinearLayout) view.findViewById(R.id.driver_info);
        logout = (Button) view.findViewById(R.id.logout);
        call_phone = (TextView) view.findViewById(R.id.call_phone);
        ll_taxi_lic = (LinearLayout) view.findViewById(R.id.ll_taxi_lic);
        ll_taxi_post = (LinearLayout) view.findViewById(R.id.ll_taxi_post);
        // Listeners are attached only after every view has been found, because clickListener uses
        // each of them.
        clickListener();
    }

    /**
     * When the database returns no user, the views keep their layout defaults.
     */
    public void initData() {
        userInfo = UserInfoOperDb.getInstance().getUserInfo();
        if (userInfo != null) {
            setText(userInfo);
        }
    }

    private void clickListener() {
        rl_nickname.setOnClickListener(this);
        rl_mobile.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        rl_changepassword.setOnClickListener(this);
        rl_publish_boobuz.setOnClickListener(this);
        call_phone.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    /**
     * An empty value shows a "please fill in" hint instead of text, and the mobile row needs both
     * the country code and the number. Gender 0, 1 and 2 map to unknown, male and female; any
     * other value leaves the layout's text.
     */
    private void setText(UserInfo userInfo) {
        if (TextUtils.isEmpty(userInfo.getNickName())) {
            nick_content.setHint(com.login.R.string.sPleaseFillIn);
        } else {
            nick_content.setText(userInfo.getNickName());
        }
        if (TextUtils.isEmpty(userInfo.getCountryCode()) || TextUtils.isEmpty(userInfo.getMobile())) {
            mobile_content.setHint(com.login.R.string.sPleaseFillIn);
        } else {
            String total = userInfo.getCountryCode() + split + userInfo.getMobile();
            mobile_content.setText(total);
        }
        if (TextUtils.isEmpty(userInfo.getEmail())) {
            email_content.setHint(com.login.R.string.sPleaseFillIn);
        } else {
            email_content.setText(userInfo.getEmail());
        }
        if (userInfo.getGender() == 0) {
            gender_content.setText(com.login.R.string.sUnknown);
        } else if (userInfo.getGender() == 1) {
            gender_content.setText(com.login.R.string.sMale);
        } else if (userInfo.getGender() == 2) {
            gender_content.setText(com.login.R.string.sFemale);
        }
    }

    @Override
    public void onClick(View v) {
        // Each editable row starts an activity for a result and passes the text shown now as its
        // starting value.
        switch (v.getId()) {
            case R.id.rl_mobile:
                intent = new Intent(getActivity(), ChangeMobileInfoActivity.class);
                // Sends the combined display text, such as "86  5550100", not separate code and
                // number; when only the hint shows, this is an empty string.
                String mobile = mobile_content.getText().toString();
                intent.putExtra("codemobile", mobile);
                startActivityForResult(intent, MOBILE_REQUEST_CODE);
                break;
            case R.id.rl_nickname:
                intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
                intent.putExtra("title", getString(com.login.R.string.sNickname));
                intent.putExtra("content", nick_content.getText().toString());
                intent.putExtra("hint", getString(com.login.R.string.sNickname));
                startActivityForResult(intent, NICK_REQUEST_CODE);
                break;
            case R.id.rl_email:
                intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
                intent.putExtra("title", getString(com.login.R.string.sEmail));
                // Only the email editor gets an inputType extra, set to the email-address
                // variation; the nickname editor gets none.
                intent.putExtra("inputType", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                intent.putExtra("content", email_content.getText().toString());
                intent.putExtra("hint", getString(com.login.R.string.sEmail));
                startActivityForResult(intent, EMAIL_REQUEST_CODE);
                break;
            case R.id.call_phone:
                // Dials whatever number the call_phone view shows, with surrounding spaces
                // trimmed.
                String phoneNumber = call_phone.getText().toString().trim();
                PhoneUtils.callPhoneNumber(getActivity(), phoneNumber);
                break;
            case R.id.rl_publish_boobuz:
                Tools.jumpToPersonalPage(getActivity());
                break;
            case R.id.rl_changepassword:
                // Changing the password needs a bound mobile number. Without one, a toast is shown
                // and no editor is launched.
                if (TextUtils.isEmpty(userInfo.getMobile())) {
                    ToastUtils.showToast(getActivity(), "必须绑定手机号，才能修改密码");
                    return;
                }
                intent = new Intent(getActivity(), ChangePassActivity.class);
                // pageType 0 is for accounts whose identity type is "username" and 1 for all
                // others. The editor sends pageType back, and it picks between modifyPassword and
                // resetPassWord.
                if ("username".equals(userInfo.getIdentityType())) {
                    intent.putExtra("pageType", 0);
                } else {
                    intent.putExtra("pageType", 1);
                }
                startActivityForResult(intent, CHANGEPASS_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a server reply into a toast. Code "01" means the mobile already exists and "02" the
     * nickname; a null, empty or unparsable reply, or any other code, gives the generic failure.
     * For example {"code":"02"} gives the nickname toast, while null skips parsing and leaves code
     * null.
     */
    private void showResultCode(String result) {
        String code = null;
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                code = jsonObject.optString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getActivity(), getString(com.login.R.string.sAlertOperateFail));
        } else if ("01".equals(code)) {
            ToastUtils.showToast(getActivity(), getString(com.login.R.string.sAlertMobileExist));
        } else if ("02".equals(code)) {
            ToastUtils.showToast(getActivity(), getString(com.login.R.string.sAlertNickNameExist));
        } else {
            ToastUtils.showToast(getActivity(), getString(com.login.R.string.sAlertOperateFail));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED is skipped, so RESULT_OK or any custom result code is handled.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case MOBILE_REQUEST_CODE:
                    // The mobile editor returns the number, a region id used as the country code,
                    // and the national abbreviation kept for the handler.
                    String content = data.getStringExtra("et_content");
                    String regionId = data.getStringExtra("regionId");
                    nationalAbb = data.getStringExtra("nationalAbb");
                    // The old values are captured as finals so that either callback can restore
                    // them if the update fails.
                    final String oldCountryCode = userInfo.getCountryCode();
                    final String oldMobile = userInfo.getMobile();
                    userInfo.setCountryCode(regionId);
                    userInfo.setMobile(content);
                    // The whole userInfo object is sent, so the other fields go along as they are
                    // now held.
                    UserLogic.editUserInfo(getActivity(), userInfo, new UserLogic.EditUserInfoListener() {
                        @Override
                        public void onSuccess(String result, boolean success) {
                            if (success) {
                                // The message carries the same shared userInfo object, which now
                                // holds the new code and number.
                                Message msg = handler.obtainMessage(HANDLER_MOBILE, userInfo);
                                handler.sendMessage(msg);
                            } else {
                                // Restoring the old values keeps the in-memory object matching the
                                // server. The screen needs no change, since views are updated only
                                // on success.
                                userInfo.setCountryCode(oldCountryCode);
                                userInfo.setMobile(oldMobile);
                                showResultCode(result);
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            Debuglog.i("------kevinmarsh: ", " failure: " + errorMessage);
                            userInfo.setCountryCode(oldCountryCode);
                            userInfo.setMobile(oldMobile);
                            showResultCode(null);
                        }
                    });
                    break;
                case NICK_REQUEST_CODE:
                    String nickname = data.getStringExtra("content");
                    final String oldNickname = userInfo.getNickName();
                    userInfo.setNickName(nickname);
                    UserLogic.editUserInfo(getActivity(), userInfo, new UserLogic.EditUserInfoListener() {
                        @Override
                        public void onSuccess(String result, boolean success) {
                            if (success) {
                                // Before the handler update, the user id and new nickname are also
                                // passed to Tools.updateUserInfo.
                                Tools.updateUserInfo(userInfo.getUserId(), userInfo.getNickName(), null);
                                Message msg = handler.obtainMessage(HANDLER_NICK, userInfo);
                                handler.sendMessage(msg);
                            } else {
                                userInfo.setNickName(oldNickname);
                                showResultCode(result);
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            Debuglog.i("------kevinmarsh: ", " failure: " + errorMessage);
                            userInfo.setNickName(oldNickname);
                            showResultCode(null);
                        }
                    });
                    break;
                case EMAIL_REQUEST_CODE:
                    // Unlike the other branches, this one checks the returned data, the email and
                    // userInfo for null before editing.
                    if (data != null) {
                        String email = data.getStringExtra("content");
                        if (email != null && userInfo != null) {
                            userInfo.setEmail(email);
                            UserLogic.editUserInfo(getActivity(), userInfo, new UserLogic.EditUserInfoListener() {
                                @Override
                                public void onSuccess(String result, boolean success) {
                                    if (success) {
                                        Message msg = handler.obtainMessage(HANDLER_EMAIL, userInfo);
                                        handler.sendMessage(msg);
                                    } else {
                                        showResultCode(result);
                                    }
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    Debuglog.i("------kevinmarsh: ", " failure: " + errorMessage);
                                    showResultCode(null);
                                }
                            });
                        }
                    }
                    break;
                case CHANGEPASS_REQUEST_CODE:
                    // pageType comes back from ChangePassActivity and defaults to 0, which takes
                    // the modifyPassword path with the old password.
                    final String np1 = data.getStringExtra("new_password");
                    int pagetype = data.getIntExtra("pageType", 0);
                    if (pagetype == 1) {
                        resetPassWord(np1);
                    } else {
                        String oldPass = data.getStringExtra("old_password");
                        modifyPassword(oldPass, np1);
                    }
                    break;
            }
        }
    }

    /**
     * Shows a submitting dialog, then sends the user id, login id and new password to
     * AccountHttpImp. Every path through the callbacks closes the dialog: after the toasts, on a
     * JSON error and on a network failure.
     */
    private void resetPassWord(final String np) {
        DialogShowLogic.showDialog(getActivity(), getString(com.login.R.string.sAlertSubmiting), true);
        long userID = SettingUtil.getInstance().getUserId();
        // The login id goes out as the account identifier in the reset request.
        String email = userInfo.getLoginId();
        AccountHttpImp.getInstance().resetPassword(userID, email, np, new AccountHttpImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                Debuglog.i("-----kevinmarsh: ", " result: " + result);
                String code;
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    code = json.getString("code");
                    // This check does not return, so code "04" shows its toast in addition to the
                    // success or failure toast below.
                    if (code.equals("04")) { // wrong old password
                        Tools.showToast(com.login.R.string.sAlertWrongOldPassword);
                    }
                    // The success flag, not the code, decides whether the new password is saved
                    // locally through the handler.
                    if (success) {
                        userInfo.setPassword(np);
                        Message msg = handler.obtainMessage(HANDLER_PASS, userInfo);
                        handler.sendMessage(msg);
                        Tools.showToast(com.login.R.string.sAlertModifySuccess);
                    } else {
                        Tools.showToast(com.login.R.string.sAlertModifyFail);
                    }
                    DialogShowLogic.dimissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(com.login.R.string.sAlertModifyFail);
                }
            }

            @Override
            public void onFailure(Exception e, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(com.login.R.string.sAlertNetError);
            }
        });
    }

    /**
     * Follows the same flow as resetPassWord, but sends the user id with the old and new passwords
     * to HttpServicesImp.modifyPassword.
     */
    private void modifyPassword(final String op, final String np) {
        DialogShowLogic.showDialog(getActivity(), getString(com.login.R.string.sAlertSubmiting), true);
        long userID = SettingUtil.getInstance().getUserId();
        HttpServicesImp.getInstance().modifyPassword(userID, op, np, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                String code;
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    code = json.getString("code");
                    // Code "04" marks a wrong old password. Like the reset path, it adds a toast
                    // and then falls through to the success check.
                    if (code.equals("04")) { // wrong old password
                        Tools.showToast(com.login.R.string.sAlertWrongOldPassword);
                    }
                    // Only when success is true is the new password saved into userInfo and posted
                    // to the handler for the database.
                    if (success) {
                        userInfo.setPassword(np);
                        Message msg = handler.obtainMessage(HANDLER_PASS, userInfo);
                        handler.sendMessage(msg);
                        Tools.showToast(com.login.R.string.sAlertModifySuccess);
                    } else {
                        Tools.showToast(com.login.R.string.sAlertModifyFail);
                    }
                    DialogShowLogic.dimissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The dialog is closed here as well, so a malformed reply cannot leave the
                    // submitting dialog on screen.
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(com.login.R.string.sAlertModifyFail);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(com.login.R.string.sAlertNetError);
            }
        });
    }
}
