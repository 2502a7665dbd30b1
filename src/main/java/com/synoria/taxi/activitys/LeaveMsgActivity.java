/*
 * Lets the passenger write a note for the driver, starting from any text passed in as "leaveMsg".
 * Four preset rows each append a fixed string to the text box, with ", " in front when the box
 * already holds text, and touching the scroll view hides the keyboard. The send button returns the
 * text to the caller as a RESULT_OK result with isLeaveMsg set to true, while back closes the
 * screen without setting a result.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class LeaveMsgActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private View goBackLayout;
    private View pickUnLayout;
    private View googlePayLayout;
    private View cardPayLayout;
    private EditText inputMessageEditText;
    private String msg;
    private View send_btn;
    private ScrollView scrollView;
    /**
     * Y position of the last ACTION_DOWN on the scroll view, used to measure how far a drag has
     * moved.
     */
    private float downY;
    @Override
    protected void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.activity_taxi_leave_msg);
        initView();
        Intent intent=getIntent();
        // getStringExtra returns null when no message was passed, and setText(null) leaves the box
        // empty.
        if(intent!=null){
            msg=intent.getStringExtra("leaveMsg");
            inputMessageEditText.setText(msg);
        }
    }

    private void initView(){
        mContext=this;
        TextView tvTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        tvTitle.setText(com.login.R.string.sLeaveMassageTip);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        googlePayLayout=findViewById(R.id.google_wallet_layout);
        cardPayLayout=findViewById(R.id.credit_card_layout);
        goBackLayout=findViewById(R.id.go_and_back_layout);
        pickUnLayout=findViewById(R.id.pick_up_layout);
        googlePayLayout.setOnClickListener(this);
        cardPayLayout.setOnClickListener(this);
        goBackLayout.setOnClickListener(this);
        pickUnLayout.setOnClickListener(this);
        inputMessageEditText=(EditText)findViewById(R.id.text_edit);
        send_btn=findViewById(com.login.R.id.send_btn);
        send_btn.setOnClickListener(this);
        send_btn.setVisibility(View.VISIBLE);
        scrollView=(ScrollView)findViewById(com.login.R.id.scrollView);
        scrollView.setOnTouchListener(listTouchListener);
    }
    /**
     * Hides the keyboard on every touch-down and again once a drag moves more than 2 dp vertically
     * from the down point. It returns false, so the ScrollView still receives each event and
     * scrolls as usual.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = motionEvent.getY();
                    Tools.hideKeyBoard(mContext);
                    break;
                case MotionEvent.ACTION_MOVE:

                    float mov = Math.abs(motionEvent.getY() - downY);
                    if (mov > Tools.dp2Px(LeaveMsgActivity.this,2))
                        Tools.hideKeyBoard(mContext);
                    break;

                case MotionEvent.ACTION_UP:

                    break;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        int  i = v.getId();
        if (i == com.login.R.id.btnBack) {
            finish();

        } else if (i == R.id.google_wallet_layout) {
            // trim makes a box of only spaces count as empty, so the preset is appended with no ",
            // " in front. Example: an empty box becomes "X", while "hi" becomes "hi, X"; the other
            // three presets below follow the same rule.
            if (TextUtils.isEmpty(inputMessageEditText.getText().toString().trim())) {
                inputMessageEditText.getText().append(getText(com.login.R.string.sLeaveMassage1));
            } else {
                inputMessageEditText.getText().append(", ");
                inputMessageEditText.getText().append(getText(com.login.R.string.sLeaveMassage1));
            }

        } else if (i == R.id.credit_card_layout) {
            if (TextUtils.isEmpty(inputMessageEditText.getText().toString().trim())) {
                inputMessageEditText.getText().append(getText(com.login.R.string.sLeaveMassage2));
            } else {
                inputMessageEditText.getText().append(", ");
                inputMessageEditText.getText().append(getText(com.login.R.string.sLeaveMassage2));
            }

        } else if (i == R.id.go_and_back_layout) {
            if (TextUtils.isEmpty(inputMessageEditText.getText().toString().trim())) {
                inputMessageEditText.getText().append(getText(com.login.R.string.sLeaveMassage3));
            } else {
                inputMessageEditText.getText().append(", ");
                inputMessageEditText.getText().append(getText(com.login.R.string.sLeaveMassage3));
            }

        } else if (i == R.id.pick_up_layout) {
            if (TextUtils.isEmpty(inputMessageEditText.getText().toString().trim())) {
                inputMessageEditText.getText().append(getText(com.login.R.string.sLeaveMassage4));
            } else {
                inputMessageEditText.getText().append(", ");
                inputMessageEditText.getText().append(getText(com.login.R.string.sLeaveMassage4));
            }

        } else if (i == R.id.done_layout) {
            inputMessageEditText.getText().toString();

        } else if (i == com.login.R.id.send_btn) {
            // The edited text, which may be empty, goes back under "leaveMsg", the same key
            // onCreate reads, so a caller can pass it in again to reopen the screen with the same
            // note.
            Intent intent = new Intent();
            intent.putExtra("isLeaveMsg", true);
            intent.putExtra("leaveMsg", inputMessageEditText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }


}
