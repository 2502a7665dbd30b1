/*
 * Creates a new trip or edits an existing one, each held as an OnlineBatchFavoriteBean with a name
 * and a date. Intent extras choose the mode. With tripFlag 1 or addPoint true, saving stores the
 * trip through OnlineRecordLogic.addMyTrip and gives it the returned id. With tripFlag 2, the
 * passed bean is only updated. Every save posts a CreateTripSuccessEvent on EventBus, and a plain
 * create also opens MyTripDetailActivity. The date is shown as dd.MM.yyyy text. It starts at today
 * and is replaced by the passed bean's createTime or by the result of TripCalendarActivity;
 * saveTrip parses that text back into milliseconds.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.bean.CreateTripSuccessEvent;
import com.synoria.utils.DateUtils;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateMyTripActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private Context mContext;
    /**
     * 1 creates and 2 edits; a missing extra defaults to 1.
     */
    private int tripFlag;
    private boolean addPoint = false;
    private EditText tripNameEdit;
    private TextView tripDateTv;
    /**
     * Shows the clear button only while the name field holds text.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String result = s.toString();
            if (!TextUtils.isEmpty(result)) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                mClearButton.setVisibility(View.GONE);
            }
        }
    };
    private ImageView mClearButton;
    /**
     * Replaced in getIntentData by the extra, which can be null; only the create path then puts a
     * fresh bean here.
     */
    OnlineBatchFavoriteBean batchFavoriteBean = new OnlineBatchFavoriteBean();
    /**
     * Extra text copied into a newly created trip when it is non-empty.
     */
    String addtionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_trip);
        mContext = this;
        initView();
        // Runs after initView, so a passed bean's name and date overwrite the defaults initView
        // set.
        getIntentData();
    }

    private void initView() {
        titleText = (TextView) findViewById(com.login.R.id.top_bar_title);
        TextView doneBtn = (TextView) findViewById(com.login.R.id.send_btn);
        doneBtn.setText(mContext.getString(com.login.R.string.sDone));
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setOnClickListener(this);
        mClearButton = (ImageView) findViewById(com.login.R.id.ivclearbutton);
        mClearButton.setOnClickListener(this);
        tripNameEdit = (EditText) findViewById(R.id.trip_edit_name);
        tripNameEdit.setFocusable(true);
        tripNameEdit.setFocusableInTouchMode(true);
        tripNameEdit.requestFocus();
        tripNameEdit.addTextChangedListener(searchTextWatcher);

        tripDateTv = (TextView) findViewById(R.id.trip_edit_date);
        findViewById(R.id.layout_edit_date).setOnClickListener(this);
        initDate();
        showDateText(year,month,day);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        batchFavoriteBean = (OnlineBatchFavoriteBean) intent.getSerializableExtra("onlineBatchFavorite");
        addtionInfo = intent.getStringExtra("addtionInfo");
        tripFlag = intent.getIntExtra("tripFlag", 1);
        addPoint = intent.getBooleanExtra("addPoint", false);
        // An existing trip prefills the name, with the cursor at the end, and the date from its
        // createTime.
        if (batchFavoriteBean != null) {
            tripNameEdit.setText(batchFavoriteBean.getName());
            tripNameEdit.setSelection(tripNameEdit.getText().length());
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            tripDateTv.setText(format.format(new Date(batchFavoriteBean.getCreateTime())));
        }

        // 1 = create, 2 = edit
        if (tripFlag == 1 || addPoint) {
            titleText.setText(com.login.R.string.sCreateTrip);
            // A fresh bean replaces the passed one after its values reached the views, so with
            // addPoint set, saving creates a new record rather than editing the old one.
            batchFavoriteBean = new OnlineBatchFavoriteBean();
        } else if (tripFlag == 2) {
            titleText.setText(com.login.R.string.sEditMyTrip);
        }

    }
     /**
      * Today's date from Calendar; month is 0-based, so showDateText adds 1.
      */
     int year;
     int month;
     int day;
     /**
      * Null until TripCalendarActivity returns a date, so the first calendar open passes null.
      */
     Date date;
    private void initDate(){
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(new Date());
        year=calendar.get(Calendar.YEAR);
        month=calendar.get(Calendar.MONTH);
        day=calendar.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * Pads day and month to two digits, for example day 5 and Calendar month 0 become "05" and
     * "01", then appends the year.
     */
    private void showDateText(int year,int month,int day){
        String dateStr="";
        dateStr += String.format("%02d",day)+".";
        dateStr += String.format("%02d",(month+1))+".";
        dateStr += year;
        tripDateTv.setText(dateStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_edit_date:
                Intent intent = new Intent(this, TripCalendarActivity.class);
                intent.putExtra("date", date);
                startActivityForResult(intent, 0);
                break;
            case com.login.R.id.send_btn:
                // Only an empty name is rejected; a name of spaces passes.
                if (tripNameEdit.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), com.login.R.string.sEnterTripNameTip, Toast.LENGTH_LONG)
                            .show();
                } else {
                    saveTrip();
                }
                break;
            case com.login.R.id.ivclearbutton:
                tripNameEdit.setText("");
                break;
            default:
                break;
        }
    }


    public void saveTrip() {
        batchFavoriteBean.setName(tripNameEdit.getText().toString());
        // Converts the displayed date text back to milliseconds with DateUtils.
        batchFavoriteBean.setCreateTime(DateUtils.timeStr2Millisecond(tripDateTv.getText().toString(),DateUtils.TIME_FORMAT_TWO));
        // The create path blanks addressName and addtionInfo first, so addtionInfo holds the extra
        // only when one was passed.
        if (tripFlag == 1 || addPoint) {
            batchFavoriteBean.setAddressName("");
            batchFavoriteBean.setAddtionInfo("");
            if (!TextUtils.isEmpty(addtionInfo)) {
                batchFavoriteBean.setAddtionInfo(addtionInfo);
            }
            long id = OnlineRecordLogic.addMyTrip(batchFavoriteBean);
            // The id returned by addMyTrip is narrowed to int.
            batchFavoriteBean.setId((int) id);
        }

        CreateTripSuccessEvent event = new CreateTripSuccessEvent();
        if (addPoint) {
            event.setFinish(true);
        }
        event.setOnlineBatchFavoriteBean(batchFavoriteBean);
        EventBus.getDefault().post(event);
        // Only a plain create opens the detail screen; edit and addPoint just close.
        if (tripFlag == 1 && !addPoint) {
            Intent intent = new Intent(mContext, MyTripDetailActivity.class);
            intent.putExtra("onlineBatchFavorite", batchFavoriteBean);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A calendar that returns no data leaves the date unchanged.
        if(data==null) {
            return;
        }
        switch (requestCode) {
            case 0:
                date=(Date) data.getSerializableExtra("date");
                // Same dd.MM.yyyy pattern as showDateText, formatted with the app locale.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd.MM.yyyy", Tools.getAppLocale());
                tripDateTv.setText(simpleDateFormat.format(date));
                break;

        }
    }

}
