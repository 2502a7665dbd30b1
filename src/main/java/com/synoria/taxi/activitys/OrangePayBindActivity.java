/*
 * Lets the user enter an account number for the payment style given in the intent and stores it in
 * the local payment table. The title is chosen from that style. On the add button, empty input and
 * an account already stored for the same user, style and number are rejected with a toast;
 * otherwise the account is saved and the screen closes. When opened with isSelect true, it also
 * returns the new account to the caller as a DefaultPaymentModeBean in the "payment" extra with
 * RESULT_OK.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

/**
 * 橙付宝绑定界面
 *
 */
public class OrangePayBindActivity extends BaseActivity implements View.OnClickListener{
	private  boolean isSelect=false;
	private  int style;
	private TextView topText;
	private View btnBack;
	private EditText accountNumberET;
	private DefaultPaymentModeBean defaultPaymentModeBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_googlewalletbind);
		// A missing "style" extra gives 0, which falls to the default title and is stored as style
		// 0.
		style=getIntent().getIntExtra("style", 0);
		isSelect=getIntent().getBooleanExtra("isSelect", false);
		initView();
	}
	private void initView() {
		topText=(TextView) findViewById(com.login.R.id.top_bar_title);
		// Only 3, 8 and 5 have their own titles; any other value, including 0, uses the orange pay
		// title.
		switch (style) {
		case 3:
			topText.setText(com.login.R.string.sAliPay);
			break;
		case 8:
			topText.setText(com.login.R.string.sOrangeCash);
			break;
		case 5:
			topText.setText(com.login.R.string.sPaypal);
			break;
		default:
			topText.setText(com.login.R.string.sOrangePay);
			break;
		}
		btnBack=findViewById(com.login.R.id.btnBack);
		btnBack.setOnClickListener(this);
		accountNumberET=(EditText) findViewById(R.id.accountNumberEt);
        findViewById(R.id.btnAddWallet).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id ==com.login.R.id.btnBack){
			finish();
		}else if (id ==R.id.btnAddWallet) {
			if (TextUtils.isEmpty(accountNumberET.getText())) {
				Toast.makeText(this, "Number can not be empty", Toast.LENGTH_SHORT).show();
				return;
			}
			// The duplicate check uses the current user id, the style and the text as entered, so
			// the same number under another style is accepted.
			if (PaymentOperDb.getInstance().isPaymentInLocalDB(SettingUtil.getInstance().getUserId(),
                    style, accountNumberET.getText().toString())) {
				Toast.makeText(this, "Account has been bind", Toast.LENGTH_SHORT).show();
				return;
			}
			long userId = SettingUtil.getInstance().getUserId();
			String accountNumber=accountNumberET.getText().toString();
			// The result is set before the row is saved and is delivered when finish() runs;
			// without isSelect no result is set, so the caller gets Android's default
			// RESULT_CANCELED.
			if(isSelect)
			{
				defaultPaymentModeBean=new DefaultPaymentModeBean();
				defaultPaymentModeBean.setAccountNumber(accountNumber);
				defaultPaymentModeBean.setStyle(style);
				defaultPaymentModeBean.setUserId(userId);
				Intent intent=new Intent();
				intent.putExtra("payment", defaultPaymentModeBean);
				setResult(RESULT_OK, intent);
			}
			OrangePayBean orangePayBean=new OrangePayBean();
			orangePayBean.setUserId(userId);
			orangePayBean.setAccountNumber(accountNumber);
			orangePayBean.setStyle(style);
			// The account is saved whether or not isSelect is set.
			PaymentOperDb.getInstance().addPaymentToLocalDB(orangePayBean);
			finish();
		}
		
	}

}
