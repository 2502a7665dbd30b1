/*
 * Shows the signed-in user's profile from the bean cached in SettingUtil and lets the user edit
 * the nickname, mobile and email in separate activities. onCreateView binds the views, makes this
 * fragment their click listener and fills them from the cached bean. A row click starts an edit
 * activity with a request code. onActivityResult writes the returned value into the shared user
 * field and sends the whole bean through UserLogic.editUserInfo. On success the callback posts the
 * bean to the handler, which updates the row, saves the bean back to SettingUtil and broadcasts
 * "user_info_change".
 */
package com.synoria.worldlist.login.fragments;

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

import com.synoria.utils.DateUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;
import com.synoria.buz.login.activitys.ChangeMobileInfoActivity;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.worldlist.login.logics.UserLogic;

public class PersonalInfoFragment extends Fragment implements View.OnClickListener {
    private CircleImageView header;
    private DialogUtil headerDialog;
    private RelativeLayout rl_nickname, rl_mobile, rl_email, rl_changepassword, rl_publish_boobuz;
    private TextView nick_content, mobile_content, email_content, gender_content, txt_lastName, txt_firstName;
    private TextView txt_birthDate, txt_taxiDriverLic, txt_driverLicPost, txt_taxiLic, txt_taxiLicPost, txt_plateNumber, txt_constructor, txt_model, txt_company, txt_color, txt_passengerNum;
    private LinearLayout driver_info;
    /**
     * Goes between country code and number in the mobile row, so code "33" and number "612345678"
     * show as "33  612345678"; setText and the handler both use it.
     */
    private String split = "  ";
    private Button logout;
    private TextView call_phone;
    private LinearLayout ll_taxi_lic, ll_taxi_post;

    /**
     * Holds the host activity's intent at first, then is replaced by the edit intent built on each
     * row click.
     */
    private Intent intent;
    /**
     * Sent with startActivityForResult and matched in onActivityResult to tell which edit came
     * back, so the three values must stay distinct.
     */
    private final int MOBILE_REQUEST_CODE = 305, NICK_REQUEST_CODE = 306, EMAIL_REQUEST_CODE = 307;

    /**
     * Loaded once in initData. Each edit sets its new value on this object before the request is
     * sent, and the same object reaches the handler as msg.obj.
     */
    private UserInfoBean user;
    /**
     * Used as Message.what values to pick which row the handler refreshes after a successful save.
     */
    private final int HANDLER_MOBILE = 103, HANDLER_NICK = 104, HANDLER_EMAIL = 105;
    private String sMobile;
    /**
     * Set from the mobile edit result and read later by the handler to build the stored default
     * mobile string.
     */
    private String nationalAbb;
    private String sCountryCode;
    private long userId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_info, null);
        // Read before initView and initData; onClick later replaces it.
        intent = getActivity().getIntent();
        // initView must run before initData, because setText writes into the views that initView
        // looks up.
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

        txt_lastName = (TextView) view.findViewById(R.id.txt_lastName);
        txt_firstName = (TextView) view.findViewById(R.id.txt_firstName);
        txt_birthDate = (TextView) view.findViewById(R.id.txt_birthDate);
        txt_taxiDriverLic = (TextView) view.findViewById(R.id.txt_driver_license_num);
        txt_driverLicPost = (TextView) view.findViewById(R.id.txt_driver_license_post);
        txt_taxiLic = (TextView) view.findViewById(R.id.txt_taxi_license_num);
        txt_taxiLicPost = (TextView) view.findViewById(R.id.txt_taxi_license_post);
        txt_plateNumber = (TextView) view.findViewById(R.id.txt_plate_number);
        txt_constructor = (TextView) view.findViewById(R.id.txt_constructor);
        txt_model = (TextView) view.findViewById(R.id.txt_model);
        txt_company = (TextView) view.findViewById(R.id.txt_company);
        txt_color = (TextView) view.findViewById(R.id.txt_color);
        txt_passengerNum = (TextView) view.findViewById(R.id.txt_passenger_number);
        driver_info = (LinearLayout) view.findViewById(R.id.driver_info);

        logout = (Button) view.findViewById(R.id.logout);
        call_phone = (TextView) view.findViewById(R.id.call_phone);
        ll_taxi_lic = (LinearLayout) view.findViewById(R.id.ll_taxi_lic);
        ll_taxi_post = (LinearLayout) view.findViewById(R.id.ll_taxi_post);
        // Runs only after every view above is found, since it registers listeners on them.
        clickListener();

    }

    /**
     * If no bean is cached, user stays null, the views keep their layout contents, and every
     * result handler below then skips the server request.
     */
    public void initData() {
        UserInfoBean userInfoBean = SettingUtil.getInstance().getUserInfoBean();
        user = userInfoBean;
        if (userInfoBean != null) {
            setText(userInfoBean);
        }
    }

    /**
     * Each registered view's click goes to onClick. Views with no matching case there fall through
     * to the empty default.
     */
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
     * An empty value gets a "please fill in" hint and its text is not set. The mobile row needs
     * both country code and number, or it shows only the hint.
     */
    private void setText(UserInfoBean user) {
        if (TextUtils.isEmpty(user.getNickName())) {
            nick_content.setHint(R.string.sPleaseFillIn);
        } else {
            nick_content.setText(user.getNickName());
        }
        if (!TextUtils.isEmpty(user.getCountryCode()) && !TextUtils.isEmpty(user.getMobile())) {
            mobile_content.setText(user.getCountryCode() + split + user.getMobile());
        } else {
            mobile_content.setHint(R.string.sPleaseFillIn);
        }
        if (TextUtils.isEmpty(user.getEmail())) {
            email_content.setHint(R.string.sPleaseFillIn);
        } else {
            email_content.setText(user.getEmail());
        }
        // Only genders 0, 1 and 2 are mapped; any other value leaves the gender view as it was.
        if (user.getGender() == 0) {
            gender_content.setText(R.string.sUnknown);
        } else if (user.getGender() == 1) {
            gender_content.setText(R.string.sMale);
        } else if (user.getGender() == 2) {
            gender_content.setText(R.string.sFemale);
        }


        txt_lastName.setText(user.getLastName());
        txt_firstName.setText(user.getFirstName());
        // The birth date is formatted by DateUtils with the pattern yyyy-MM-dd.
        txt_birthDate.setText(DateUtils.getTimeStr(user.getBirthDate(),"yyyy-MM-dd"));
        txt_taxiDriverLic.setText(user.getDriverLicenseNum());
        txt_driverLicPost.setText(user.getDriverLicensePostcode());
        txt_taxiLic.setText(user.getTaxiLicenseNum());
        txt_taxiLicPost.setText(user.getTaxiLicensePostcode());
        txt_plateNumber.setText(user.getPlateNum());
        txt_constructor.setText(user.getConstructor());
        txt_model.setText(user.getModel());
        txt_company.setText(user.getCompany());
        txt_color.setText(user.getColor());
        // Adding "" turns the seat count into a String, so setText gets text; an int passed alone
        // would be read as a string resource id.
        txt_passengerNum.setText(user.getSeatNum()+"");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nickname:
                intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
                intent.putExtra("title", getString(R.string.sNickname));
                // The row's current text becomes the editor's starting content. A row that only
                // shows its hint has empty text, so the editor starts empty.
                intent.putExtra("content", nick_content.getText().toString());
                intent.putExtra("hint", getString(R.string.sNickname));
                startActivityForResult(intent, NICK_REQUEST_CODE);
                break;
            case R.id.rl_mobile:
                intent = new Intent(getActivity(), ChangeMobileInfoActivity.class);
                String mobile = mobile_content.getText().toString();
                // The whole displayed mobile string, country code, two spaces and number, goes as
                // one "codemobile" extra.
                intent.putExtra("codemobile", mobile);
                startActivityForResult(intent, MOBILE_REQUEST_CODE);
                break;
            case R.id.rl_email:
                intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
                intent.putExtra("title", getString(R.string.sEmail));
                // Asks the shared single-field editor for an email keyboard; the nickname edit
                // sends no inputType.
                intent.putExtra("inputType", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                intent.putExtra("content", email_content.getText().toString());
                intent.putExtra("hint", getString(R.string.sEmail));
                startActivityForResult(intent, EMAIL_REQUEST_CODE);
                break;
            case R.id.rl_publish_boobuz:
                Tools.jumpToPersonalPage(getActivity());
                break;
            case R.id.call_phone:
                // The number to dial is the call_phone view's own text, trimmed of surrounding
                // spaces.
                String number = call_phone.getText().toString().trim();
                PhoneUtils.callPhoneNumber(getActivity(), number);
                break;
            default:
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity that = getActivity();
        // Any result code other than RESULT_CANCELED is treated as a completed edit.
        if (resultCode != Activity.RESULT_CANCELED) {
            String et_content;
            String regionId;
            switch (requestCode) {

                case MOBILE_REQUEST_CODE:
                    // Like the email case, nothing is sent without the result intent and a loaded
                    // user.
                    if (data == null || user == null) break;
                    // The edit activity returns the number as "et_content" and the region as
                    // "regionId"; the region is stored as the user's country code.
                    et_content = data.getStringExtra("et_content");
                    regionId = data.getStringExtra("regionId");
                    nationalAbb = data.getStringExtra("nationalAbb");
                    user.setCountryCode(regionId);
                    user.setMobile(et_content);
                    // The whole user bean is sent, not just the changed field. onFailure is empty,
                    // so after a failed save the row, SettingUtil and the broadcast are left
                    // untouched.
                    UserLogic.editUserInfo(getActivity(), user, new UserLogic.EditUserInfoListener() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            // The UI update and storage happen in the handler, not in the callback
                            // itself; the bean travels as msg.obj.
                            Message msg = handler.obtainMessage(HANDLER_MOBILE, user);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(String result) {

                        }
                    });

                    break;
                case NICK_REQUEST_CODE:
                    if (data == null || user == null) break;
                    // The nickname comes back under "content", the same key the email edit uses.
                    String nick = data.getStringExtra("content");
                    user.setNickName(nick);
                    UserLogic.editUserInfo(getActivity(), user, new UserLogic.EditUserInfoListener() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            // Passes the edited bean to the handler, which shows the new nickname.
                            Message msg = handler.obtainMessage(HANDLER_NICK, user);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(String result) {

                        }
                    });

                    break;
                case EMAIL_REQUEST_CODE:
                    // Unlike the nickname case, the email is also checked for null before it is
                    // set and sent.
                    if (data != null) {
                        String email = data.getStringExtra("content");
                        if (email != null && user != null) {
                            user.setEmail(email);
                            UserLogic.editUserInfo(getActivity(), user, new UserLogic.EditUserInfoListener() {
                                @Override
                                public void onSuccess(String result, boolean isSuccess) {
                                    // Passes the edited bean to the handler, which shows the new
                                    // email.
                                    Message msg = handler.obtainMessage(HANDLER_EMAIL, user);
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void onFailure(String result) {

                                }
                            });

                        }
                    }
                    break;
            }
        }
    }

    // Shows the saved user info, stores it and notifies listeners of the change
    private Handler handler = new Handler() {
        // Runs on the looper the handler was bound to when the fragment was built. Each case shows
        // the new value, saves the bean and broadcasts the change.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case HANDLER_MOBILE:
                    UserInfoBean mUser = (UserInfoBean) msg.obj;
                    // Rebuilds the display string in the same "code, two spaces, number" form that
                    // setText uses.
                    String mobile = mUser.getCountryCode() + split + mUser.getMobile();
                    mobile_content.setText(mobile);
                    // Stores the default mobile as nationalAbb, country code and number joined by
                    // hyphens, for example "FR-33-612345678", using the nationalAbb saved when the
                    // result arrived.
                    SettingUtil.getInstance().setDefaultMobile(nationalAbb + "-" + mUser.getCountryCode() + "-" + mUser.getMobile());
                    // Saving the bean here means a later initData reads the edited values.
                    SettingUtil.getInstance().setUserInfoBean(mUser);
                    // The broadcast has only the action name and no extras; the new data exists
                    // only in the bean just saved to SettingUtil.
                    Intent mIntent = new Intent("user_info_change");
                    SynoriaApplication.getInstance().sendBroadcast(mIntent);
                    break;
                case HANDLER_NICK:
                    UserInfoBean nUser = (UserInfoBean) msg.obj;
                    // Only the nickname row is refreshed; the other views keep their text.
                    nick_content.setText(nUser.getNickName());
                    SettingUtil.getInstance().setUserInfoBean(nUser);
                    Intent nIntent = new Intent("user_info_change");
                    SynoriaApplication.getInstance().sendBroadcast(nIntent);
                    break;
                case HANDLER_EMAIL:
                    UserInfoBean eUser = (UserInfoBean) msg.obj;
                    // Only the email row is refreshed; the other views keep their text.
                    email_content.setText(eUser.getEmail());
                    // Saving the bean here means a later initData reads the new email.
                    SettingUtil.getInstance().setUserInfoBean(eUser);
                    Intent eIntent = new Intent("user_info_change");
                    SynoriaApplication.getInstance().sendBroadcast(eIntent);
                    break;
            }
        }
    };
}
