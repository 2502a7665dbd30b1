/*
 * Runs an SMS-code login screen. The user picks a region, types a digits-only phone number, asks
 * for a code (which locks the button for a 60-second countdown), then submits the code. A
 * successful login response builds a UserInfoBean and starts three profile requests: user info,
 * boobuz info and online POI photos. Each request reports through its own flag (-1 pending, 0
 * failed, 1 done), and a Timer polls these flags. If any flag is 0, stored user info is cleared;
 * once all are 1, the bean is persisted, broadcast, and the activity finishes. verifyPhone must
 * run before getCode or doLogin because it fills countryCode and mobile.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.map.BaseActivity;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.login.SmsLogin.SmsVerificationHttpImp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Polls the three request flags after a login; created in loginSuccess and released only
     * through cancelTimer.
     */
    private Timer mTimer;

    private TimerTask mTimerTask;
    private UserInfoBean userBean;
    /**
     * Separator between region name and dialing code in txt_region; verifyPhone later reads the
     * code from the "+" onward, so the label must keep that shape.
     */
    private String split = "  ";
    /**
     * nationalAbb comes from the app locale, the stored default mobile or the region picker;
     * countryCode and mobile are overwritten by verifyPhone on every button press.
     */
    private String nationalAbb, countryCode, mobile;
    private String verifyCode;

    private Context context;

    private TextView titleView;

    private TextView txt_region;
    private EditText phoneView;
    private EditText codeView;

    private Button obtain;
    private View submit;

    private String language;
    private LinearLayout ll_region;

    /**
     * Request flags: -1 pending, 0 failed, 1 done. They are written from network callbacks and a
     * worker thread, and read on the Timer thread.
     */
    private int boobuz = -1;
    private int boobuzPhoto = -1;
    private int userInfo = -1;
    private final String TAG = "-----smscode";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code);
        context=this;
        // Maps the setting 0 to zh, 1 to en and -1 to fr. Any other value leaves language null,
        // and that is what getCode then sends.
        int lan = SettingUtil.getInstance().getLanguage();
        switch (lan){
            case 0:
                language="zh";
                break;
            case 1:
                language="en";
                break;
            case -1:
                language="fr";
                break;
        }
        // initView must come first, because initData writes into txt_region and titleView and
        // setListener attaches to the same views.
        initView();
        initData();
        setListener();
    }


    private void initView() {
        titleView = (TextView) findViewById(com.login.R.id.top_bar_title);

        ll_region = (LinearLayout)findViewById(R.id.ll_region);
        txt_region = (TextView) findViewById(R.id.txt_region);

        phoneView = (EditText) findViewById(R.id.et_mobile);
        codeView = (EditText) findViewById(R.id.sms_code);
        obtain = (Button) findViewById(R.id.obtain_code);
        submit = findViewById(R.id.submit);
    }

    private void initData() {
        Intent intent = getIntent();
        // The locale's country is only a default; a stored default mobile below replaces it.
        Locale locale = Tools.getAppLocale();
        nationalAbb = locale.getCountry();
        String countryCode = SettingUtil.getInstance().getDefaultMobile();
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode.replace("+","-");
            // The stored value has the form abb-code-mobile as written by the timer task, e.g.
            // "FR-+33-612345678" splits into ["FR", "+33", "612345678"].
            String arry[] = countryCode.split("-");
            nationalAbb = arry[0];
            // Looks up the region's display name by abbreviation, so the label reads e.g. "France
            // +33", the format verifyPhone parses.
            String name = IDDCodeUtils.getDate(context, nationalAbb);
            countryCode = arry[1];
            // The stored mobile part may be empty, which split() drops
            String phoneNo = arry.length > 2 ? arry[2] : "";
            txt_region.setText(name + split + countryCode);
        }

        // A caller-supplied "title" extra replaces the default express-login title.
        String title = intent.getStringExtra("title");
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setText(com.login.R.string.sExpressLogin);
        }
    }

    private void setListener() {
        ll_region.setOnClickListener(this);
        submit.setOnClickListener(this);
        findViewById(R.id.ll_find_pass).setOnClickListener(this);
        // Only the digits 0-9 can be typed, and the phone input class brings up the numeric
        // keypad, so mobile always parses as a number unless empty.
        phoneView.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        obtain.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the region picker; its answer arrives in onActivityResult under
        // REGION_REQUEST_CODE.
        if (id == R.id.ll_region) {
            startActivityForResult(new Intent(context, IDDCodeActivity.class), REGION_REQUEST_CODE);
        } else if (id == R.id.obtain_code) {
            // Both buttons first run verifyPhone, which sets countryCode and mobile as a side
            // effect, then check connectivity before sending anything.
            if (verifyPhone()) {
                if (!Tools.isNetworkConnected()) {
                    ToastUtils.showToast(context, getString(com.login.R.string.sAlertNetError));
                    return;
                }
                getCode();
            }
        } else if (id == R.id.submit) {
            if (verifyPhone()) {
                if (!Tools.isNetworkConnected()) {
                    ToastUtils.showToast(context, getString(com.login.R.string.sAlertNetError));
                    return;
                }
                doLogin();
            }
        }
    }

    private void doLogin() {


        // The loading dialog opens before the code is checked, so the empty-code path must dismiss
        // it again. Other paths close it in showResultCode, showFailure or the poll task.
        DialogShowLogic.showDialog(context, getString(com.login.R.string.sLoading), true);
        verifyCode = codeView.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            DialogShowLogic.dimissDialog();
            ToastUtils.showToast(context, getString(com.login.R.string.sWrongVerifyCode));
        } else {
            String imei = Tools.getIemi();
            // Sends the fields verifyPhone just set. A true isSuccess hands the response text to
            // loginSuccess; false lets showResultCode map the server's "code" to a toast.
            SmsVerificationHttpImp.getInstance().mobileVerifyLogin(mobile, countryCode, verifyCode, nationalAbb, imei,
                    new SmsVerificationHttpImp.SmsVerificationCallback() {
                        @Override
                        public void onSuccess(Object response, boolean isSuccess) {
                            if (isSuccess) {
                                loginSuccess(response.toString());
                            } else {
                                showResultCode(response.toString());
                            }
                        }

                        @Override
                        public void onFailure(Exception exception, String reason) {
                            showFailure();
                        }
                    });
        }
    }

    /**
     * Uses opt* getters, so missing keys become "" or 0; a missing "id" gives userId 0, which is
     * still used for the three follow-up requests.
     */
    private void loginSuccess(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            String loginId = jsonObject.optString("loginId");
            String nickName = jsonObject.optString("nickName");
            int userType = jsonObject.optInt("userType", 0);
            int certify = jsonObject.optInt("certify", 0);
            final long userId = jsonObject.optLong("id", 0);
            String pwd = jsonObject.optString("pwd");
            String identity_type  = jsonObject.optString("identity_type" );

            userBean = new UserInfoBean();
            userBean.setUserId(userId);
            userBean.setLoginId(loginId);
            userBean.setCountryCode(countryCode);
            userBean.setMobile(mobile);
            userBean.setPassword(pwd);
            userBean.setImei(Tools.getIemi());
            userBean.setNationalAbb(nationalAbb);
            userBean.setIdentityType(identity_type);
            userBean.setUserType(userType);
            userBean.setCertify(certify);
            userBean.setNickName(nickName);

            // Stored right away; each follow-up callback adds its fields to the same bean and
            // stores it again.
            SettingUtil.getInstance().setUserInfoBean(userBean);

            // Resets all flags to pending so values left over from an earlier attempt on this
            // screen cannot decide the new poll.
            boobuz = boobuzPhoto = userInfo = -1;
            // Polls until all three requests below have reported their state
            mTimer = new Timer();
            mTimerTask = new TimerTask(){

                @Override
                public void run() {


                    // Each tick reads the three flags. If any request has failed, it clears the
                    // stored user info and saves the default mobile with an empty number part, so
                    // a later start pre-fills only the region. The timer is then cancelled and the
                    // loading dialog dismissed.
                    if (boobuz == 0 || boobuzPhoto == 0 || userInfo == 0){
                        cancelTimer();
                        DialogShowLogic.dimissDialog();

                        SettingUtil.getInstance().setUserInfo("");
                        SettingUtil.getInstance().setDefaultMobile(nationalAbb + "-" + countryCode + "-");
                        Debuglog.i(TAG,"--------boobuz: "+boobuz + "boobuzPhoto: " +boobuzPhoto + " userINfo: " +userInfo);
                    }else {
                        // This branch also cancels the timer. It runs only once all
                        // three requests report 1. The full bean is then persisted as JSON,
                        // "action_mobile_login" is broadcast with the bean, and the activity
                        // finishes.
                        if (  boobuz == 1 && boobuzPhoto == 1 && userInfo == 1){
                            cancelTimer();

                            String user = new Gson().toJson(userBean);
                            Debuglog.i(TAG,"-----sdfasdf---sucdess: " + user);
                            SettingUtil.getInstance().setUserInfo(user);
                            DialogShowLogic.dimissDialog();
                            ToastUtils.showToast(context, getString(com.login.R.string.sAlertLoginSuccess));
                            SettingUtil.getInstance().setUserInfoBean(userBean);
                            SettingUtil.getInstance().setDefaultMobile(nationalAbb + "-" + countryCode + "-" + mobile);
                            Intent intent = new Intent("action_mobile_login");
                            intent.putExtra("login", true);
                            intent.putExtra("bean", userBean);
                            SynoriaApplication.getInstance().sendBroadcast(intent);
                            finish();
                        }
                    }
                }

            };

            // First check after 200 ms, then every 300 ms on the Timer's own thread. While any
            // flag stays -1 and none is 0, it keeps ticking until onDestroy cancels it.
            mTimer.schedule(mTimerTask,200,300);


            // Started after scheduling; they run in parallel and each callback sets only its own
            // flag.
            getBoobuzInfor(userId);
            getOnlinePoiInfor(userId);
            getUserInfo(userId);
        } catch (JSONException e) {
            e.printStackTrace();
            Debuglog.i(TAG,"loginjsonexception");
            SettingUtil.getInstance().setUserInfo("");
        }
    }
    // 查询注册信息
    private void getUserInfo(final long userId){
        HttpServicesImp.getInstance().getMyselfInfoById(userId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(final String result, boolean isSuccess) {
                if (isSuccess){
                    Debuglog.i(TAG,"saveinfosuccess");
                    Gson gson = new Gson();
                    // Posted to the shared handler, so the call runs on that handler's thread, not
                    // inside this callback.
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.ModifyMyselfBoobuz(userId, 1);
                        }
                    });
                    // 解析数据  获取我自己信息
                    UserInfoBean resultBean = gson.fromJson(result, UserInfoBean.class);
                    // With no bean present the flag stays -1, and the poll keeps waiting.
                    if (userBean != null){
                        userBean.setImage(resultBean.getImage());
                        userBean.setGender(resultBean.getGender());
                        userBean.setNickName(resultBean.getNickName());
                        userBean.setEmail(resultBean.getEmail());

                        String user = new Gson().toJson(userBean);
                        Debuglog.i(TAG, " getUserInfo--user: " + user);
                        SettingUtil.getInstance().setUserInfo(user);
                        SettingUtil.getInstance().setUserInfoBean(userBean);
                        userInfo = 1;
                    }
                } else {
                    Debuglog.i(TAG,"saveUserInfoFailure");
                    userInfo = 0;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i(TAG,"saveUserInfoonFailure:"+msg);
                // A network failure also shows the network-error toast, separate from the poll's
                // failure handling.
                Tools.showToast(com.login.R.string.sAlertNetError);
                userInfo = 0;
            }
        });
    }
    // 查询boobuz主页信息
    public void getBoobuzInfor(long userId){
        HttpServicesImp.getInstance().getBoobuzInfor(userId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess){
                    Debuglog.i(TAG,"getBoobuzInforSuccess");

                    String visible;
                    String city;
                    String avatar;
                    try {
                        JSONObject obj = new JSONObject(result);
                        visible = obj.getString("visible");
                        city  = obj.getString("city");
                        avatar = obj.getString("avatar");
                        if (userBean != null){
                            userBean.setVisible(visible);
                            userBean.setCity(city);
                            userBean.setAvatar(avatar);
                            // The flag only becomes 1 when there is a bean to update.
                            boobuz = 1;
                            SettingUtil.getInstance().setUserInfoBean(userBean);
                        }

                    } catch (JSONException e) {
                        boobuz = 0;
                    }


                } else {
                    boobuz = 0;
                    Debuglog.i(TAG,"getBoobuzInforFailure");
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
               boobuz = 0;
              Debuglog.i(TAG,"getBoobuzInforonFailure:"+msg);
            }
        });
    }

    /**
     * Sends a JSON array with one BoobuzParamInfo: poiId from the stored user id and resource type
     * 3. The userId argument is passed to the request separately.
     */
    private void getOnlinePoiInfor(long userId){
        List<BoobuzParamInfo> infoList= new ArrayList<BoobuzParamInfo>();
        BoobuzParamInfo info = new BoobuzParamInfo();
        info.setPoiId(SettingUtil.getInstance().getUserId());
        info.setPoiResourceType(3);
        infoList.add(info);
        HttpServicesImp.getInstance().getOnlinePoiInfoList3(userId, new Gson().toJson(infoList),
                new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(final String result, boolean isSuccess) {
                        if (isSuccess) {
                            // RevertJSONPhotoSequence runs on a new thread. If it returns null,
                            // boobuzPhoto is set to 0.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String resultStr = CTopWnd.RevertJSONPhotoSequence(result);
                                    if (resultStr != null){
                                        Debuglog.i(TAG,"getOnlinePoiInfoSuccess");

                                        try{
                                            JSONObject json = new JSONObject(resultStr);
                                            JSONArray infor =json.optJSONArray("infor");
                                            // A missing or empty "infor" array still counts as
                                            // success, with boobuzFilled stored as false.
                                            if (infor == null || infor.length() == 0){
                                                SettingUtil.getInstance().setBoobuzFilled(false);
                                                boobuzPhoto = 1;
                                            } else {
                                                // Only the first entry is read; the profile counts
                                                // as filled when it has at least one photo.
                                                JSONObject object = infor.getJSONObject(0);
                                                PoiOnlineInfoBean onlinePoiInfoBean = new Gson().fromJson(
                                                        object.toString(), PoiOnlineInfoBean.class);
                                                // If Gson yields no bean, the flag is still set to 1
                                                // and the stored filled state is left unchanged.
                                                if (onlinePoiInfoBean != null) {
                                                    List<PhotoInfo> photos = onlinePoiInfoBean.getPhotos();
                                                    if (photos != null && photos.size() > 0) {
                                                        userBean.setBoobuzFilled(true);
                                                        SettingUtil.getInstance().setBoobuzFilled(true);

                                                    } else {
                                                        userBean.setBoobuzFilled(false);
                                                        SettingUtil.getInstance().setBoobuzFilled(false);
                                                    }
                                                }
                                                boobuzPhoto = 1;

                                            }

                                        }catch (JSONException e) {
                                            Debuglog.i(TAG,"getOnlinePoiInfoJSONException");
                                            boobuzPhoto = 0;
                                            e.printStackTrace();
                                        }

                                    } else {
                                        boobuzPhoto = 0;
                                    }
                                 }
                            }).start();

                        } else {
                            Debuglog.i(TAG,"getOnlinePoiInfoFailure");
                            boobuzPhoto = 0;
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Debuglog.i(TAG,"getOnlinePoiInfoNetWorong");
                        boobuzPhoto = 0;
                    }
                });
    }

    /**
     * The button is locked and the countdown started before the request goes out, so it stays
     * locked for the full 60 s even if sending fails.
     */
    private void getCode() {
        updateObtainView(true);
        SmsVerificationHttpImp.getInstance().getVerificationCode(
                mobile, countryCode, language, new SmsVerificationHttpImp.SmsVerificationCallback() {
                    @Override
                    public void onSuccess(Object response, boolean isSuccess) {
                        Debuglog.i(TAG, "response: " + response + " isSuccess:" + isSuccess);
                        if (isSuccess) {
                            ToastUtils.showToast(context, getString(com.login.R.string.sVerifySMSSuccess));
                        } else {
                            showResultCode(response.toString());
                        }
                    }

                    @Override
                    public void onFailure(Exception exception, String reason) {
                        Debuglog.i(TAG, "exception: " + exception + "   result:" + reason);
                        showFailure();
                    }
                });
    }


    /**
     * Shows a toast matching the "code" field of the server's response.
     */
    private void showResultCode(String result) {
        // Dismisses the dialog first. An empty or non-JSON response leaves resultCode null, giving
        // the generic failure toast. "10" means too frequent; "03", "51", "52" and "53" all mean a
        // wrong code; any other code falls back to generic failure.
        DialogShowLogic.dimissDialog();
        String resultCode = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                resultCode = jsonObject.optString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(resultCode)) {
            ToastUtils.showToast(context, getString(com.login.R.string.sAlertOperateFail));
        } else if ("10".equals(resultCode)) {
            ToastUtils.showToast(context, getString(com.login.R.string.sRequestTooFrequent));
        } else if ("03".equals(resultCode) || "51".equals(resultCode) || "52".equals(resultCode) || "53".equals(resultCode)){
            ToastUtils.showToast(context, getString(com.login.R.string.sWrongVerifyCode));
        } else {
            ToastUtils.showToast(context, getString(com.login.R.string.sAlertOperateFail));
        }
    }

    /**
     * countryCode is the label from its "+" onward, e.g. "France  +33" gives "+33". The number is
     * checked against nationalAbb as a long, and the keyboard is hidden only when the check
     * passes.
     */
    private boolean verifyPhone() {
        boolean result = false;
        String region = txt_region.getText().toString().trim();
        countryCode = region.substring(region.indexOf("+"));
        mobile = phoneView.getText().toString().trim();

        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(context, getString(com.login.R.string.sAlertInputMobile));
        } else if (!Tools.isPhoneNumber(nationalAbb, Long.parseLong(mobile))){
            ToastUtils.showToast(context, getString(com.login.R.string.sAlertInputMobile));
        } else {
            result = true;
            Tools.hideKeyBoard(context);
        }
        return result;
    }

    /**
     * Shared by both network-failure callbacks; it closes the loading dialog so the screen is
     * usable again.
     */
    private void showFailure() {
        DialogShowLogic.dimissDialog();
        ToastUtils.showToast(context, getString(com.login.R.string.sAlertOperateFail));
    }

    CountDownTimer countDownTimer;

    /**
     * Passing true disables the button and starts a 60 s countdown with 1 s ticks; integer
     * division drops the fraction, so 42700 ms shows "42s". onFinish restores the colour, label
     * and clickability. Passing false only re-enables the flags and starts no timer.
     */
    private void updateObtainView(boolean isFinished) {
        obtain.setFocusable(!isFinished);
        obtain.setClickable(!isFinished);
        if (isFinished) {
            obtain.setTextColor(context.getResources().getColor(com.login.R.color.gray2));
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    obtain.setText((millisUntilFinished / 1000) + "s");
                }

                @Override
                public void onFinish() {
                    obtain.setTextColor(context.getResources().getColor(com.login.R.color.black));
                    obtain.setText(com.login.R.string.sGetVerifyCode);
                    obtain.setFocusable(true);
                    obtain.setClickable(true);
                }
            }.start();
        }
    }

    /**
     * Ties the region picker's result to the handler below.
     */
    private final int REGION_REQUEST_CODE = 301;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-cancelled result is read as carrying "info", a label in the "name  +code" form,
        // and "nationalAbb".
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REGION_REQUEST_CODE:
                    txt_region.setText(data.getStringExtra("info"));
                    nationalAbb = data.getStringExtra("nationalAbb");
                    break;
            }
        }
    }


    /**
     * Can be called repeatedly, since it nulls both references after cancelling. It is called from
     * both poll branches on the Timer thread and from onDestroy.
     */
    private void cancelTimer() {
        if(mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer=null;
        }
        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask=null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling when the screen closes, including when a request never reported and the
        // timer would otherwise keep ticking.
        cancelTimer();
    }
}
