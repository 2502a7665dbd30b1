/*
 * Driver sign-up screen that collects a driver's personal, licence and vehicle details, checks
 * them on submit and sends them to the server as an updated user profile. Fields are bound and
 * listeners are attached in initView and clickListener; onClick then dispatches on the tapped
 * view's id. Focusing any input posts its top offset to a Handler, which scrolls the form so the
 * field is visible. On submit the fields are validated one at a time, copied into the UserInfoBean
 * loaded from SettingUtil, and sent with HttpServicesImp; a successful reply updates the stored
 * driver and certification state.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.BirthDateDialog;
import com.synoria.views.DelEditText;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import java.util.Calendar;

public class CarDriverSignActivity extends SwipeBackActivity implements
        View.OnClickListener {

    private TextView topTitle;
    private BirthDateDialog dialog;
    private Context context;

    private DelEditText last;
    private DelEditText first;
    private TextView birth;
    private DelEditText dri_lis;
    private DelEditText dri_post;
    private DelEditText taxi_lis;
    private DelEditText taxi_post;
    private DelEditText plate;
    private DelEditText constructor;
    private DelEditText model;
    private DelEditText classification;
    private DelEditText color;
    private DelEditText passenger_num;

    private ScrollView top_scrollview;

    private TextView register_submit;
    private TextView txt_agree;
    private CheckBox cb;
    /**
     * Holds the launching intent until onCreate has read its extras; tapping the agreement link
     * later replaces it with the intent for the agreement screen.
     */
    private Intent intent;

    private UserInfoBean user;
    /**
     * Birth date in milliseconds, set only by the date picker callback; this number, not the birth
     * text, is what gets submitted.
     */
    private long milliSecond;
    /**
     * When this equals "cardriver" the taxi licence fields are hidden and filled with placeholders
     * on submit.
     */
    private String car_driver;
    private String title;

    private View taxi_lis_divider;
    private View taxi_post_divider;

    /**
     * Created in initView on the current thread's looper; it receives the focused field's top
     * offset and performs the scroll.
     */
    private Handler messageHandler;
    private long userId;

    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        intent = this.getIntent();
        car_driver = this.intent.getStringExtra("cardriver");
        title = intent.getStringExtra("title");
        setContentView(R.layout.activity_taxi_car_driver_sign);

        initView();

        // The user bean is read after the views are built and is the object that submit fills in
        // and sends.
        userId = SettingUtil.getInstance().getUserId();
        user = SettingUtil.getInstance().getUserInfoBean();
    }

    private void initView() {
        Looper looper = Looper.myLooper();
        messageHandler = new MessageHandler(looper);

        top_scrollview = (ScrollView) findViewById(R.id.top_scrollview);

        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sBecomeTaxiD);
        // A non-empty "title" extra replaces the default top bar text; null or "" keeps the
        // default.
        if (title != null && !title.equals("")) {
            topTitle.setText(title);
        }
        last = (DelEditText) findViewById(R.id.last);
        first = (DelEditText) findViewById(R.id.first);
        birth = (TextView) findViewById(R.id.birth);
        dri_lis = (DelEditText) findViewById(R.id.dri_lis);
        dri_post = (DelEditText) findViewById(R.id.dri_post);
        taxi_lis = (DelEditText) findViewById(R.id.taxi_lis);
        taxi_post = (DelEditText) findViewById(R.id.taxi_post);
        taxi_lis_divider = findViewById(R.id.taxi_lis_divider);
        taxi_post_divider = findViewById(R.id.taxi_post_divider);

        plate = (DelEditText) findViewById(R.id.plate);
        constructor = (DelEditText) findViewById(R.id.constructor);
        model = (DelEditText) findViewById(R.id.model);
        classification = (DelEditText) findViewById(R.id.classification);
        color = (DelEditText) findViewById(R.id.color);
        passenger_num = (DelEditText) findViewById(R.id.passenger_num);
        register_submit = (TextView) findViewById(R.id.register_submit);

        txt_agree = (TextView) findViewById(R.id.txt_agree);
        cb = (CheckBox) findViewById(R.id.check);

        // Hides both taxi licence inputs together with their dividers so the form closes up with
        // no blank rows.
        if (car_driver != null && car_driver.equals("cardriver")) {
            taxi_lis.setVisibility(View.GONE);
            taxi_post.setVisibility(View.GONE);
            taxi_lis_divider.setVisibility(View.GONE);
            taxi_post_divider.setVisibility(View.GONE);
        }

        clickListener();

    }

    private void clickListener() {

        txt_agree.setOnClickListener(this);
        register_submit.setOnClickListener(this);
        birth.setOnClickListener(this);
        // A tap on the root layout is routed to onClick, which hides the soft keyboard.
        findViewById(R.id.rl_driversign).setOnClickListener(this);

        last.setOnEditTextFocusListener(onEditTextFocusListener);
        first.setOnEditTextFocusListener(onEditTextFocusListener);
        dri_lis.setOnEditTextFocusListener(onEditTextFocusListener);
        dri_post.setOnEditTextFocusListener(onEditTextFocusListener);
        taxi_lis.setOnEditTextFocusListener(onEditTextFocusListener);
        taxi_post.setOnEditTextFocusListener(onEditTextFocusListener);
        plate.setOnEditTextFocusListener(onEditTextFocusListener);
        constructor.setOnEditTextFocusListener(onEditTextFocusListener);
        model.setOnEditTextFocusListener(onEditTextFocusListener);
        classification.setOnEditTextFocusListener(onEditTextFocusListener);
        color.setOnEditTextFocusListener(onEditTextFocusListener);
        passenger_num.setOnEditTextFocusListener(onEditTextFocusListener);
    }

    /**
     * 输入框焦点事件监听器，输入框获得焦点时滚动到输入框的位置（竖屏时为输入框Top-100px的位置）
     */
    private DelEditText.OnEditTextFocusListener onEditTextFocusListener = new DelEditText.OnEditTextFocusListener() {
        @Override
        public void onEditTextFocus(View view, boolean hasFoucs) {
            // Only focus gain is handled; losing focus posts nothing, so the form does not scroll
            // when a field is left.
            if (hasFoucs) {
                Message msg = Message.obtain();
                // getTop() is boxed into an Integer, which handleMessage casts back before
                // scrolling.
                msg.obj = view.getTop();
                messageHandler.sendMessage(msg);
            }
        }
    };

    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Landscape scrolls exactly to the field's top; portrait leaves 100 px above it, so a
            // field with top 640 scrolls to 540 in portrait and to 640 in landscape.
            if (Tools.isLandscape(context)) {
                top_scrollview.scrollTo(0, (Integer) msg.obj);
            } else {
                top_scrollview.scrollTo(0, ((Integer) msg.obj) - 100);
            }
        }
    }

    /**
     * Turns the seat count text into an int, returning 0 for text that is not a valid integer so
     * that the range check on submit rejects it; for example "4" gives 4 and "four" gives 0.
     */
    private static int parsePassengerNum(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 注册
        if (id == R.id.register_submit) {
            final String sLast = last.getText().toString().trim();
            final String sFirst = first.getText().toString().trim();
            final String sBirth = birth.getText().toString().trim();
            final String sDri_lis = dri_lis.getText().toString().trim();
            final String sDri_post = dri_post.getText().toString().trim();
            String sTaxi_lis = taxi_lis.getText().toString().trim();
            String sTaxi_post = taxi_post.getText().toString().trim();
            final String sPlate = plate.getText().toString().trim();
            final String sConstructor = constructor.getText().toString().trim();
            final String sModel = model.getText().toString().trim();
            String sClassification = classification.getText().toString()
                    .trim();
            final String sColor = color.getText().toString().trim();
            final String sPassenger_num = passenger_num.getText().toString()
                    .trim();
            // Parsed before validation; an empty field yields 0, but the empty-text check runs
            // first, so that case shows the "please enter" message instead of the range message.
            int passengerNum = parsePassengerNum(sPassenger_num);

            // With the placeholder values the two taxi licence checks below pass, and "cardriver"
            // is what gets saved as the taxi licence number and postcode.
            if (car_driver != null && car_driver.equals("cardriver")) {
                sTaxi_lis = "cardriver";
                sTaxi_post = "cardriver";
            }

            // Checks run in form order and stop at the first empty field, so each tap shows at
            // most one toast and nothing is sent until every check passes.
            if (sLast.equals("")) {
                Tools.showToast(getString(com.login.R.string.sPleaseEnter,
                        getString(com.login.R.string.sLastName)));
            } else if (sFirst.equals("")) {
                Tools.showToast(getString(com.login.R.string.sPleaseEnter,
                        getString(com.login.R.string.sFirstName)));
            } else if (sBirth.equals("")) {
                Tools.showToast(getString(com.login.R.string.sPleaseEnter,
                        getString(com.login.R.string.sBirthDate)));
            } else if (sDri_lis.equals("")) {
                Tools.showToast(getString(
                        com.login.R.string.sPleaseEnter,
                        getString(com.login.R.string.sDriverLicenseNum)));
            } else if (sDri_post.equals("")) {
                Tools.showToast(getString(
                        com.login.R.string.sPleaseEnter,
                        getString(com.login.R.string.sDriverLicenseAttributionPostcode)));
            } else if (sTaxi_lis.equals("")) {
                Tools.showToast(getString(
                        com.login.R.string.sPleaseEnter,
                        getString(com.login.R.string.sTaxiLicenseNum)));
            } else if (sTaxi_post.equals("")) {
                Tools.showToast(getString(
                        com.login.R.string.sPleaseEnter,
                        getString(com.login.R.string.sTaxiLicenseAttributionPostcode)));
            } else if (sPlate.equals("")) {
                Tools.showToast(getString(com.login.R.string.sPleaseEnter,
                        getString(com.login.R.string.sPlateNum)));
            } else if (sConstructor.equals("")) {
                Tools.showToast(getString(com.login.R.string.sPleaseEnter,
                        getString(com.login.R.string.sConstructor)));
            } else if (sModel.equals("")) {
                Tools.showToast(getString(com.login.R.string.sPleaseEnter,
                        getString(com.login.R.string.sModel)));
            } else if (sColor.equals("")) {
                Tools.showToast(getString(com.login.R.string.sPleaseEnter,
                        getString(com.login.R.string.sColor)));
            } else if (sPassenger_num.equals("")) {
                Tools.showToast(getString(com.login.R.string.sPleaseEnter,
                        getString(com.login.R.string.sPassengerNum)));
            } else if (passengerNum < 1 || passengerNum > 10) {
                Tools.showToast(com.login.R.string.sAlertInputPassengerNum);
            } else if (!cb.isChecked()) {
                Tools.showToast(com.login.R.string.sAlertAgreeTerms);
            } else {
                // Values are written into the user bean from SettingUtil before the request is
                // made, so the bean keeps these edits even if the request then fails.
                user.setLastName(sLast);
                user.setFirstName(sFirst);
                // If the picker was never used this would be 0, but the birth text check above
                // blocks that because only the picker fills the birth text.
                user.setBirthDate(milliSecond);
                user.setDriverLicenseNum(sDri_lis);
                user.setDriverLicensePostcode(sDri_post);
                user.setTaxiLicenseNum(sTaxi_lis);
                user.setTaxiLicensePostcode(sTaxi_post);
                user.setPlateNum(sPlate);
                user.setConstructor(sConstructor);
                user.setModel(sModel);
                // The company field is always set to a fixed string, whatever the user enters.
                user.setCompany("synoria");
                user.setColor(sColor);
                user.setSeatNum(passengerNum);
                // A progress dialog covers the screen while the request runs; each callback branch
                // below dismisses it.
                DialogShowLogic.showDialog(context,
                        getString(com.login.R.string.sAlertSubmiting), true);
                HttpServicesImp.getInstance().editDriverInfo(user,
                        new HttpServicesImp.HttpRequestCallBack() {

                            @Override
                            public void onSuccess(String strMsg,
                                                  boolean isSuccessed) {
                                // isSuccessed is the server's verdict; a call that reaches
                                // onSuccess can still be a rejected application.
                                if (isSuccessed) {
                                    Toast.makeText(
                                            context,
                                            com.login.R.string.sAlertWaitForReview,
                                            Toast.LENGTH_SHORT).show();
                                    // On acceptance the local state marks the user as a driver and
                                    // records the certification and user type, so later screens
                                    // can see the pending application without asking the server
                                    // again.
                                    SettingUtil.getInstance().setIsDriver(true);


                                    // 1：等待审核
                                    SettingUtil.getInstance().saveUserCertify(1);
                                    SettingUtil.getInstance().saveUserType(2);

                                } else {
                                    Toast.makeText(context,
                                            com.login.R.string.sAlertApplyFail,
                                            Toast.LENGTH_SHORT).show();
                                }
                                // Dismissed after either toast so the progress dialog never stays
                                // open once a reply arrives.
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onFailure(HttpException exception,
                                                  String strMsg) {
                                // Transport errors get a network error toast rather than the
                                // apply-failed message used for a server rejection.
                                Toast.makeText(context,
                                        com.login.R.string.sAlertNetError,
                                        Toast.LENGTH_SHORT).show();
                                DialogShowLogic.dimissDialog();
                            }
                        });


            }
        } else if (id == R.id.txt_agree) {// 用户协议
            this.intent = new Intent(context, UserAgreementActivity.class);
            // Type 4 is passed to the agreement screen as its "type" extra.
            this.intent.putExtra("type", 4);
            context.startActivity(this.intent);
        } else if (id == R.id.rl_driversign) {// 隐藏键盘
            Tools.hideKeyBoard(context);
        } else if (id == R.id.birth) {
            // A new picker is built on every tap, and the field keeps it so that
            // onConfigurationChanged can resize its window.
            dialog = new BirthDateDialog(context, false);
            Calendar cal = Calendar.getInstance();
            // The picker starts at today's date; Calendar.MONTH counts from 0, so 1 is added to
            // give the month as 1 to 12.
            dialog.setDisplayDate(cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            dialog.show(new BirthDateDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int id) {
                    // Whatever button id the callback reports, the shown date is taken, stored as
                    // text and as milliseconds, and the dialog is closed.
                    String date = dialog.getDisplayTime("yyyy-MM-dd");
                    birth.setText(date);
                    // The millisecond value is parsed back from the same yyyy-MM-dd text shown on
                    // screen, so the two always agree.
                    milliSecond = DateUtils.timeStr2Millisecond(date,
                            "yyyy-MM-dd");
                    dialog.dismiss();
                }
            });
        }

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After rotation the window is reset to the full display width so the layout fills the new
        // orientation.
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);

        // An open or previously shown birth date dialog is re-attached to this activity's window
        // so it too follows the new size.
        if (dialog != null) {
            dialog.setWindow(this);
        }
    }

}
