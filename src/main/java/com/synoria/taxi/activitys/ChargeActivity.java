/*
 * Screen for topping up (isCharge true) or transferring out a stored balance through a chosen
 * payment method. The typed amount is applied locally through PaymentOperDb.upDateBalance, with
 * direction 1 for a top-up and 0 for a transfer out. The payment shown is the user's default from
 * PaymentOperDb, reloaded on each onResume unless a choice has just come back from
 * PaymentModeSelectActivity.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {
	private Button chargeBtn;
	private View paymentLayout;

	private TextView paymentName;
	private TextView paymentNo;
	private TextView topTitle;
	private EditText enterPay;
	private Context mContext;

	private DefaultPaymentModeBean payment;
	private boolean isCharge;
	private boolean isHasPayment;
	private long userId;
	/**
	 * onActivityResult sets this to 1 so the next onResume keeps the picked payment instead of
	 * reloading the default; onResume resets it to 0.
	 */
	private int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_layout);
		Intent intent = getIntent();
		if (intent != null) {
			isCharge = intent.getBooleanExtra("isCharge", false);
		}
		initView();
	}

	private void initView() {
		userId = SettingUtil.getInstance().getUserId();
		topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
		chargeBtn = (Button) findViewById(R.id.charge_btn);
		if (isCharge) {
			topTitle.setText(com.login.R.string.sCharge);
		} else {
			findViewById(R.id.account_balance).setVisibility(View.VISIBLE);
			TextView txtBalance = (TextView) findViewById(R.id.txt_balance);
			// Shows the stored balance followed by the price unit, only in transfer-out mode.
			txtBalance.setText(PaymentOperDb.getInstance().getBalance(userId) + " " + UnitConvert.getPriceUnit(2));
			chargeBtn.setText(com.login.R.string.sConfirmTransferOut);
			topTitle.setText(com.login.R.string.sBalanceOut);
		}
		paymentLayout = findViewById(R.id.payment_layout);
		paymentLayout.setOnClickListener(this);
		chargeBtn.setOnClickListener(this);
		paymentName = (TextView) findViewById(R.id.payment_name);
		paymentNo = (TextView) findViewById(R.id.payment_num);
		mContext = this;
		enterPay = (EditText) findViewById(R.id.enter_pay);
		// Focuses the amount field, puts the cursor after any existing text and lets
		// Tools.setPricePoint configure the field for price input.
		enterPay.setFocusable(true);
		enterPay.setFocusableInTouchMode(true);
		enterPay.requestFocus();
		String s = enterPay.getText().toString();
		enterPay.setSelection(s.length());
		Tools.setPricePoint(enterPay);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and after returning from the settings screen, which is started
		// without a result, so a newly bound method gets loaded.
		if (flag == 0) {
			initData();
			if (payment != null)
				setPayment(payment);
		}
		flag = 0;
	}

	private void initData() {
		isHasPayment = PaymentOperDb.getInstance().hasBindPaymentMode(userId);
		payment = PaymentOperDb.getInstance().getDefaultPayment(userId, false);
		setPayment(payment);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.payment_layout) {
			Intent intent = new Intent();
			// Top-up mode always opens the selector with the Ali option. Transfer-out mode opens
			// it without that option only when a method is bound; otherwise it opens the settings
			// screen so one can be added.
			if (isCharge) {
				intent.setClass(this, PaymentModeSelectActivity.class);
				intent.putExtra("isBalanceClickabel", true);
				intent.putExtra("isShowBalance", false);
				intent.putExtra("data", payment);
				intent.putExtra("isShowAli", true);
				startActivityForResult(intent, 2000);
			} else if (isHasPayment) {
				intent.setClass(this, PaymentModeSelectActivity.class);
				intent.putExtra("isBalanceClickabel", true);
				intent.putExtra("isShowBalance", false);
				intent.putExtra("data", payment);
				intent.putExtra("isShowAli", false);

				startActivityForResult(intent, 2000);
			} else {
				intent.setClass(this, PaymentModeSettingActivity.class);
				intent.putExtra("isSelect", true);
				startActivity(intent);
			}
		} else if (id == R.id.charge_btn) {
			long userId = SettingUtil.getInstance().getUserId();
			float price = 0;
			// An empty or non-numeric amount throws NumberFormatException, which is caught; the
			// toast asks for a price and nothing is charged.
			try {
				price = Float.parseFloat(enterPay.getText().toString());
			} catch (Exception e) {
				Toast.makeText(mContext, getText(com.login.R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
				return;
			}

			if (isCharge) {
				if (payment != null) {
					// Top-up finishes after this call whatever it returns; only transfer-out
					// checks the result.
					PaymentOperDb.getInstance().upDateBalance(userId, price, 1);
					finish();
				} else {
					Toast.makeText(mContext, getText(com.login.R.string.sSelectBankCard), Toast.LENGTH_SHORT).show();
				}
			} else {
				if (payment != null) {
					// A false result is reported to the user as insufficient balance, and the
					// screen stays open.
					boolean isSucc = PaymentOperDb.getInstance().upDateBalance(userId, price, 0);
					if (!isSucc) {
						Toast.makeText(mContext, getText(com.login.R.string.sBalanceNotEnough), Toast.LENGTH_SHORT).show();
					} else {
						finish();
					}
				} else {
					Toast.makeText(mContext, getText(com.login.R.string.sSelectBankCard), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Draws the payment row. The parameter shadows the field, so only the placeholder assignment
	 * below also updates the field.
	 */
	private void setPayment(DefaultPaymentModeBean payment) {
		if (isCharge) {
			if (payment == null) {
				// With no default in top-up mode, a placeholder with an empty account and style 3
				// is stored in both the field and the parameter, so onClick later sees a non-null
				// payment. Style 3 also hides the number row.
				payment = this.payment = new DefaultPaymentModeBean();
				payment.setAccountNumber("");
				payment.setUserId(userId);
				payment.setAccuontId(0L);
				payment.setStyle(3);
			}
		} else {
			// Transfer-out with nothing bound shows the add-method prompt and returns before
			// payment is read, so a null payment is never dereferenced here.
			if (!isHasPayment) {
				paymentName.setText(com.login.R.string.sClickToAddPaymentMethord);
				return;
			}
		}

		paymentName.setText(payment.getStyleString());
		if (payment.getStyle() == 3 || payment.getStyle() == 3) {
			paymentNo.setVisibility(View.GONE);
		} else {
			paymentNo.setText(payment.getNumberDisplay());
			paymentNo.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 300 carries a selection; any other result leaves payment and flag
		// unchanged, so onResume reloads the default.
		if (resultCode == 300) {
			flag = 1;
			if (data != null) {
				payment = (DefaultPaymentModeBean) data.getSerializableExtra("payment");
				setPayment(payment);
			}
		}
	}
}
