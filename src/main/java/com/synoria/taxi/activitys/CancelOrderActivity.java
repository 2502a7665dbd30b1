/*
 * Lets a driver or passenger pick a reason from preset rows or type one, then either cancels the
 * order or files a complaint about it. The "isCom" extra selects complaint mode, and the
 * driver/passenger UI setting selects which reason strings fill the rows. The four StarCheckBoxes
 * act as one single-choice group: a row click, a click on the text field or the field gaining
 * focus unchecks the others. Submit reads the text of the checked box, or the typed text when none
 * is checked. A cancellation goes to the server through HttpServicesImp, and on success the
 * updated order is rewritten in TaxiOperDb before OrderDetailActivity opens.
 */
package com.synoria.taxi.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.TaxiOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.StarCheckBox;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

public class CancelOrderActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private View firstLayout;
    private View secondLayout;
    private View thirdLayout;
    private View fourLayout;

    private View complain;
    private View submitView;

    private StarCheckBox firstCheck;
    private StarCheckBox secondCheck;
    private StarCheckBox thirdCheck;
    private StarCheckBox fourCheck;

    private TextView firstTextView;
    private TextView secondTextView;
    private TextView thirdTextView;
    private TextView fourTextView;
    private EditText cancelEditText;

    /**
     * Reason sent with a cancel or complaint. The fill methods preset it to the first reason, and
     * submit recomputes it from the checkboxes before use.
     */
    private String submitString;

    /**
     * Passed to setResult as the result code after a successful passenger cancel; 601 below does
     * the same for a driver cancel.
     */
    private final static int REQUEST_CODE_PASSENGER_CANCEL_ORDER = 501;
    private final static int REQUEST_DRIVER_CANCEL_ORDER = 601;

    private boolean isDriver;
    private boolean isCom;
    private OrderBean mOrderBean;

    private Context context;
    /**
     * Y of the last ACTION_DOWN on the scroll view, kept so ACTION_MOVE can measure how far the
     * finger has dragged.
     */
    private float downY;

    /**
     * Hides the keyboard on touch down, and again once a drag exceeds 2dp vertically, so scrolling
     * the reasons dismisses typing.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int evAction = motionEvent.getAction();
            switch (evAction) {
                case MotionEvent.ACTION_DOWN:
                    downY = motionEvent.getY();
                    Tools.hideKeyBoard(context);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveY = Math.abs(motionEvent.getY() - downY);
                    if (moveY > Tools.dp2Px(CancelOrderActivity.this, 2)) {
                        Tools.hideKeyBoard(context);
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls
            // normally.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_cancel_order);
        // getIntentData must run first because initView reads isCom to pick the title and the
        // fourth row. The fill methods come after initView because they need its views and the
        // context it sets.
        getIntentData();
        initView();
        if (isCom) {
            fillComView();
        } else {
            fillCancelView();
        }

    }

    private void initView() {
        // Set before any fill method or the touch listener runs, since both read this field.
        context = this;
        complain = findViewById(R.id.complain);
        complain.setOnClickListener(this);
        TextView topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);

        firstCheck = (StarCheckBox) findViewById(R.id.first_cancel_check);
        secondCheck = (StarCheckBox) findViewById(R.id.two_cancel_check);
        thirdCheck = (StarCheckBox) findViewById(R.id.three_cancel_check);

        firstLayout = findViewById(R.id.first_layout);
        secondLayout = findViewById(R.id.second_layout);
        thirdLayout = findViewById(R.id.third_layout);
        fourLayout = findViewById(R.id.four_layout);
        submitView = findViewById(R.id.submit);

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
        fourLayout.setOnClickListener(this);

        fourTextView = (TextView) findViewById(R.id.four_textView);
        fourCheck = (StarCheckBox) findViewById(R.id.four_check);

        thirdTextView = (TextView) findViewById(R.id.third_textView);
        secondTextView = (TextView) findViewById(R.id.second_textView);
        firstTextView = (TextView) findViewById(R.id.first_textView);
        cancelEditText = (EditText) findViewById(R.id.cancel_editText);

        cancelEditText.setOnClickListener(this);
        cancelEditText.setOnFocusChangeListener(this);
        // Only complaint mode makes the fourth row visible; cancel mode leaves its visibility as
        // the layout declares it.
        if(isCom){
            fourLayout.setVisibility( View.VISIBLE);
            complain.setVisibility( View.GONE);
            topTitle.setText(com.login.R.string.sComplain);
        }else{
            complain.setVisibility( View.GONE);
            topTitle.setText(com.login.R.string.sCancelOrder);
        }
        ScrollView scrollView = (ScrollView)findViewById(com.login.R.id.scrollView);
        scrollView.setOnTouchListener(listTouchListener);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // May be null when the extra is absent; the cancel path in onClick checks for that before
        // any network call.
        mOrderBean = (OrderBean) intent.getSerializableExtra("orderBean");
        isDriver = SettingUtil.getInstance().isDriverUI();
        isCom = intent.getBooleanExtra("isCom", false);
    }

    /**
     * Pre-checks the first box and presets submitString to the first reason, so the default choice
     * is set before the user taps anything.
     */
    private void fillComView() {
        if(isDriver){
            firstCheck.setChecked(true);
            submitString = context.getString(com.login.R.string.sDriverComplainReason1);
            firstTextView.setText(context.getString(com.login.R.string.sDriverComplainReason1));
            secondTextView.setText(context.getString(com.login.R.string.sDriverComplainReason2));
            thirdTextView.setText(context.getString(com.login.R.string.sDriverComplainReason3));
            fourTextView.setText(context.getString(com.login.R.string.sDriverComplainReason4));
        }else{
            firstCheck.setChecked(true);
            submitString = context.getString(com.login.R.string.sPassengerComplainReason1);
            firstTextView.setText(context.getString(com.login.R.string.sPassengerComplainReason1));
            secondTextView.setText(context.getString(com.login.R.string.sPassengerComplainReason2));
            thirdTextView.setText(context.getString(com.login.R.string.sPassengerComplainReason3));
            fourTextView.setText(context.getString(com.login.R.string.sPassengerComplainReason4));
        }
    }

    /**
     * Cancel mode fills only three reasons; fourTextView keeps its layout text.
     */
    private void fillCancelView() {
        if(isDriver){
            firstCheck.setChecked(true);
            submitString = context.getString(com.login.R.string.sDriverCancelReason1);
            firstTextView.setText(context.getString(com.login.R.string.sDriverCancelReason1));
            secondTextView.setText(context.getString(com.login.R.string.sDriverCancelReason2));
            thirdTextView.setText(context.getString(com.login.R.string.sDriverCancelReason3));
        }else{
            firstCheck.setChecked(true);
            submitString = context.getString(com.login.R.string.sPassengerCancelReason1);
            firstTextView.setText(context.getString(com.login.R.string.sPassengerCancelReason1));
            secondTextView.setText(context.getString(com.login.R.string.sPassengerCancelReason2));
            thirdTextView.setText(context.getString(com.login.R.string.sPassengerCancelReason3));
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == R.id.first_layout) {
            // Hiding the keyboard and clearing the field's focus triggers onFocusChange, which
            // greys the typed text because a preset row is now chosen.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            cancelEditText.clearFocus();
            submitString = firstTextView.getText().toString();
            firstCheck.setChecked(true);
            secondCheck.setChecked(false);
            thirdCheck.setChecked(false);
            fourCheck.setChecked(false);
        } else if (id == R.id.second_layout) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            cancelEditText.clearFocus();
            firstCheck.setChecked(false);
            secondCheck.setChecked(true);
            thirdCheck.setChecked(false);
            fourCheck.setChecked(false);
        } else if (id == R.id.third_layout) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            cancelEditText.clearFocus();
            firstCheck.setChecked(false);
            secondCheck.setChecked(false);
            thirdCheck.setChecked(true);
            fourCheck.setChecked(false);
        } else if (id == R.id.four_layout) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            cancelEditText.clearFocus();
            firstCheck.setChecked(false);
            secondCheck.setChecked(false);
            thirdCheck.setChecked(false);
            fourCheck.setChecked(true);
        } else if (id == R.id.cancel_editText) {
            cancelEditText.setFocusable(true);
            firstCheck.setChecked(false);
            secondCheck.setChecked(false);
            thirdCheck.setChecked(false);
            fourCheck.setChecked(false);
        } else if (id == R.id.submit) {
            // Checked boxes take precedence in row order. With none checked and the field holding
            // "late", submitString becomes "late". An empty field gives "", which shows the
            // input-reason toast instead of sending.
            if (firstCheck.isChecked()) {
                submitString = firstTextView.getText().toString();
            } else if (secondCheck.isChecked()) {
                submitString = secondTextView.getText().toString();
            } else if (thirdCheck.isChecked()) {
                submitString = thirdTextView.getText().toString();
            } else if(fourCheck.isChecked()){
                submitString = fourTextView.getText().toString();
            }else {
                submitString = cancelEditText.getText().toString();
            }
            // The complaint branch hands the order and reason to OrderLogic without a null check
            // on mOrderBean here.
            if(isCom){
                if (!submitString.equals("")) {
                    OrderLogic.addOrderComplain(context, mOrderBean, submitString);
                } else {
                    Toast.makeText(context, getText(com.login.R.string.sAlertInputComplainReason), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (mOrderBean != null) {
                    if (!submitString.equals("")) {
                        // The driver and passenger paths hit different endpoints and identify the
                        // user with different fields of the order.
                        if (isDriver) {
                            driverCancelOrder(REQUEST_DRIVER_CANCEL_ORDER);
                        } else {
                            passengerCancelOrder(context, REQUEST_CODE_PASSENGER_CANCEL_ORDER);
                        }
                    } else {
                        Toast.makeText(context, getText(com.login.R.string.sAlertInputCancelReason), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Opened without an order: the shop's order list marks its order cancelled itself.
                    Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } else if(id == R.id.complain){
            // Reopens this same activity in complaint mode for the same order.
            Intent intent = new Intent();
            intent.setClass(this, CancelOrderActivity.class);
            intent.putExtra("isCom", true);
            intent.putExtra("orderBean", mOrderBean);
            startActivity(intent);
        }
    }

    /**
     * Callers have already checked that mOrderBean is non-null. Sends the passenger's fromUserId,
     * the order id, the server form of local state 100 and the reason. The dialog shown here is
     * dismissed on every callback path.
     */
    public void passengerCancelOrder(final Context context, final int requestCode) {
        DialogShowLogic.showDialog(this, context.getString(com.login.R.string.sProcessing), false);
        HttpServicesImp.getInstance().passengerCancelOrder(mOrderBean.getFromUserId(), mOrderBean.getOrderId(),  Tools.getOrderServerState(100), submitString,
                new HttpServicesImp.HttpRequestCallBack() {

                    @Override
                    public void onSuccess(String result, boolean isSuc) {
                        // On success the bean gets state 100 and the reason. Its stored row is
                        // replaced by deleting it and then saving the bean. OrderDetailActivity
                        // opens with pageCode 3, and this screen finishes. A false isSuc also
                        // finishes after a failure toast.
                        if (isSuc) {
                            DialogShowLogic.dimissDialog();
                            mOrderBean.setState(100);
                            mOrderBean.setCancleReason(submitString);
                            TaxiOperDb.getInstance().delOrder(mOrderBean.getOrderId());
                            TaxiOperDb.getInstance().saveOrder(mOrderBean);
                            Intent intent = new Intent();
                            intent.setClass(context, OrderDetailActivity.class);
                            intent.putExtra("orderBean", mOrderBean);
                            intent.putExtra("pageCode", 3);
                            startActivity(intent);
                            // The request code is returned as the result code, so a caller can
                            // tell a passenger cancel (501) from a driver cancel (601).
                            setResult(requestCode);
                            TaxiOperDb.getInstance().delOrder(mOrderBean.getOrderId());
                            TaxiOperDb.getInstance().saveOrder(mOrderBean);
                            Toast.makeText(context, getText(com.login.R.string.sAlertCancelSuccess), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            DialogShowLogic.dimissDialog();
                            Toast.makeText(context, getText(com.login.R.string.sAlertCancelFail), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure only dismisses the dialog and toasts; the screen
                        // stays open so the user can submit again.
                        DialogShowLogic.dimissDialog();
                        Toast.makeText(context, getText(com.login.R.string.sAlertCancelFail), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uses the driver-side toUserId and local state 110 in place of the passenger's fromUserId and
     * state 100.
     */
    public void driverCancelOrder(final int requestCode) {
        DialogShowLogic.showDialog(this, getString(com.login.R.string.sProcessing), false);
        HttpServicesImp.getInstance().driverCancelOrder(mOrderBean.getToUserId(), mOrderBean.getOrderId(), Tools.getOrderServerState(110), submitString,
                new HttpServicesImp.HttpRequestCallBack() {

                    @Override
                    public void onSuccess(String result, boolean isSuc) {
                        if (isSuc) {
                            DialogShowLogic.dimissDialog();
                            TaxiOperDb.getInstance().delOrder(mOrderBean.getOrderId());
                            TaxiOperDb.getInstance().saveOrder(mOrderBean);

                            // The state and reason are set here, and the following
                            // delete-then-save stores this updated bean.
                            mOrderBean.setState(110);
                            mOrderBean.setCancleReason(submitString);
                            TaxiOperDb.getInstance().delOrder(mOrderBean.getOrderId());
                            TaxiOperDb.getInstance().saveOrder(mOrderBean);
                            Intent intent = new Intent();
                            // Uses the base context as the launch source for the detail screen,
                            // then returns 601 through setResult.
                            intent.setClass(getBaseContext(), OrderDetailActivity.class);
                            intent.putExtra("orderBean", mOrderBean);
                            intent.putExtra("pageCode", 3);
                            startActivity(intent);
                            setResult(requestCode);

                            Toast.makeText(context, getText(com.login.R.string.sAlertCancelSuccess), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Unlike the passenger path, a false isSuc leaves this screen open.
                            Toast.makeText(context, getText(com.login.R.string.sAlertCancelFail), Toast.LENGTH_SHORT).show();
                            DialogShowLogic.dimissDialog();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        DialogShowLogic.dimissDialog();
                        Toast.makeText(context, getText(com.login.R.string.sAlertCancelFail), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            TypedArray viewTyped = ThemeChangeLogic.getViewTyped((Activity)context);
            cancelEditText.setTextColor(viewTyped.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
            firstCheck.setChecked(false);
            secondCheck.setChecked(false);
            thirdCheck.setChecked(false);
            fourCheck.setChecked(false);
            // The TypedArray is recycled only after its color has been read.
            viewTyped.recycle();
        }else{
            cancelEditText.setTextColor(Color.GRAY);
        }
    }
}
