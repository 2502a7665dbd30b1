/*
 * Lets a tester push an order into a chosen state. Each state button stores its uppercase token in
 * state and shows it in the label; submit sends the typed order id and that token through
 * HttpServicesImp.changeEcabOrderState. The chosen state stays set across taps, so several orders
 * can be sent with one pick, and the server reply is written to a log file and reported by toast.
 */
package com.synoria.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

public class ChangeOrderSatateActivity extends Activity implements View.OnClickListener{
    private EditText editText;
    private TextView showState;
    /**
     * Null until a state button is tapped; submit refuses to send while it is null.
     */
    private String state;
    private ImageView img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_state_layout);
        editText = (EditText)findViewById(R.id.order_id);
        findViewById(R.id.registered).setOnClickListener(this);
        findViewById(R.id.validated).setOnClickListener(this);
        findViewById(R.id.pending).setOnClickListener(this);
        findViewById(R.id.searching).setOnClickListener(this);
        findViewById(R.id.assigned).setOnClickListener(this);
        findViewById(R.id.approaching).setOnClickListener(this);
        findViewById(R.id.imminent).setOnClickListener(this);
        findViewById(R.id.arrived).setOnClickListener(this);
        findViewById(R.id.onboard).setOnClickListener(this);
        findViewById(R.id.finished).setOnClickListener(this);
        findViewById(R.id.payed).setOnClickListener(this);
        findViewById(R.id.customer_cancelled).setOnClickListener(this);
        findViewById(R.id.no_show).setOnClickListener(this);
        // The not_sterved button maps to the NOTSERVED token in onClick.
        findViewById(R.id.not_sterved).setOnClickListener(this);
        findViewById(R.id.aborted).setOnClickListener(this);
        showState= (TextView) findViewById(R.id.show_state);
        findViewById(R.id.submit).setOnClickListener(this);
        img = (ImageView) findViewById(R.id.userimg);

    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        // Each branch sets the exact token sent to the server, so the spelling here must match
        // what the server expects, for example CUSTOMERCANCELLED and NOSHOW without separators.
        if (viewId == R.id.registered) {
            state = "REGISTERED";
            showState.setText(state);
        } else if (viewId == R.id.validated) {
            state = "VALIDATED";
            showState.setText(state);
        } else if (viewId == R.id.pending) {
            state = "PENDING";
            showState.setText(state);
        } else if (viewId == R.id.searching) {
            state = "SEARCHING";
            showState.setText(state);
        } else if (viewId == R.id.assigned) {
            state = "ASSIGNED";
            showState.setText(state);
        } else if (viewId == R.id.approaching) {
            state = "APPROACHING";
            showState.setText(state);
        } else if (viewId == R.id.imminent) {
            state = "IMMINENT";
            showState.setText(state);
        } else if (viewId == R.id.arrived) {
            state = "ARRIVED";
            showState.setText(state);
        } else if (viewId == R.id.onboard) {
            state = "ONBOARD";
            showState.setText(state);
        } else if (viewId == R.id.finished) {
            state = "FINISHED";
            showState.setText(state);
        } else if (viewId == R.id.customer_cancelled) {
            state = "CUSTOMERCANCELLED";
            showState.setText(state);
        } else if (viewId == R.id.no_show) {
            state = "NOSHOW";
            showState.setText(state);
        } else if (viewId == R.id.not_sterved) {
            state = "NOTSERVED";
            showState.setText(state);
        } else if (viewId == R.id.payed) {
            state = "PAYED";
            showState.setText(state);
        } else if (viewId == R.id.aborted) {
            state = "ABORTED";
            showState.setText(state);
        } else if (viewId == R.id.submit) {
            // Guards against submitting before any state is picked; the toast is the only
            // feedback.
            if (state == null) {
                Tools.showToast("failed");
                return;
            }
            // The id is sent as typed, without trimming or a check for empty text.
            String id = editText.getText().toString();
            HttpServicesImp.getInstance().changeEcabOrderState(id, state, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(final String result, boolean success) {

                    // The raw server reply is appended to ECabEstimate.txt through Utils.writeLog
                    // before the success toast.
                    Utils.writeLog(result,"ECabEstimate.txt");
                    Tools.showToast("Success");
                    Debuglog.i("!!@@","Change state onSuccess-->"+result);

                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    // Failure gives the same toast as the missing-state case; the message only
                    // goes to the debug log.
                    Tools.showToast("failed");
                    Debuglog.i("!!@@","Change state onFailed-->"+msg);
                }
            });
        }
    }
}
