/*
 * Shows the signed-in user's account balance and opens ChargeActivity for either a top-up or a
 * withdrawal. The balance is read again from PaymentOperDb each time the screen resumes, so it is
 * current after the user returns from ChargeActivity.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.db.PaymentOperDb;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

public class BalanceActivity extends SwipeBackActivity implements View.OnClickListener {
    private View chargeLayout;
    private View getMoneyLayout;
    private View accountLayout;
    private TextView balanceTextView;
    private TextView topTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_layout);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is read in onResume rather than onCreate so that the figure is refreshed every time
        // the user comes back to this screen.
        long currentId = SettingUtil.getInstance().getUserId();
        float balance = PaymentOperDb.getInstance().getBalance(currentId);
        // Concatenating the float gives Java's default float text, so 12.5f shows as "12.5" and
        // 10f shows as "10.0".
        balanceTextView.setText(balance + "");
    }

    private void initView() {
        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sAccountBalance);
        chargeLayout = findViewById(R.id.charge_layout);
        chargeLayout.setOnClickListener(this);
        getMoneyLayout = findViewById(R.id.get_money);
        getMoneyLayout.setOnClickListener(this);
        balanceTextView = (TextView) findViewById(R.id.txt_balance);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both rows open the same ChargeActivity. Only the "isCharge" extra differs: it is false
        // for the get_money row and true for the charge row.
        if (id == R.id.get_money) {
            Intent intent = new Intent();
            intent.setClass(this, ChargeActivity.class);
            intent.putExtra("isCharge", false);
            this.startActivity(intent);
        } else if (id == R.id.charge_layout) {
            Intent intent = new Intent();
            intent.setClass(this, ChargeActivity.class);
            intent.putExtra("isCharge", true);
            this.startActivity(intent);
        }
    }
}
