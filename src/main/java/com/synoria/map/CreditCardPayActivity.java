package com.synoria.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.bean.CreditCardBean;
import com.synoria.utils.CreditCardUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Card payment of a booking: a hotel room (Expedia checkout, or an unpaid order of the order
 * list) or an attraction (Viator checkout). Extras: "price" (float) in the currency "unit" (int),
 * "Expedia", "FromCheckOut" / "FromOrderList", "hotelId", "supplierType", and for the hotel
 * checkout "orderThumb" and "hotelWholeAddress"; the booking itself comes as "checkout" or
 * "orderInfor" and is not read here.
 * The card type is chosen in CreditCardListActivity (for Expedia, from the card types this screen
 * hands on: the card codes CreditCardUtils knows); holder, number, expiry and security code are
 * typed in. No card processor is reachable from this build: a payment is never made, so the
 * screen always answers unpaid (the result stays RESULT_CANCELED and the caller keeps its order).
 */
public class CreditCardPayActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CARD_TYPE = 1;

	private TextView cardTypeTv;
	private ImageView cardTypeImg;
	private EditText firstNameEt;
	private EditText lastNameEt;
	private EditText cardNumberEt;
	private EditText expiryEt;
	private EditText securityEt;

	private CreditCardBean cardType;
	private float price;
	private int unit;
	private boolean isExpedia;
	private String hotelId;
	private String supplierType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card_pay);
		setResult(RESULT_CANCELED);
		getIntentData();
		initView();
		if (isExpedia) {
			setExpediaCardTypes();
		}
	}

	/** Each card code CreditCardUtils knows, with its name and image, for CreditCardListActivity. */
	private void setExpediaCardTypes() {
		List<CreditCardBean> types = new ArrayList<>();
		for (String code : CreditCardUtils.CARD_CODES) {
			CreditCardBean bean = new CreditCardBean();
			bean.setCode(code);
			bean.setName(getString(CreditCardUtils.getCreditCardName(code)));
			bean.setResourceId(CreditCardUtils.getCreditCardImageId(code));
			types.add(bean);
		}
		SynoriaApplication.setCreditCardBean(types);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		price = intent.getFloatExtra("price", 0);
		unit = intent.getIntExtra("unit", UnitConvert.getCurrentCurrency());
		isExpedia = intent.getBooleanExtra("Expedia", false);
		hotelId = intent.getStringExtra("hotelId");
		supplierType = intent.getStringExtra("supplierType");
	}

	private void initView() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		((TextView) findViewById(R.id.top_bar_title)).setText(R.string.sCreditCard);
		TextView priceTv = (TextView) findViewById(R.id.pay_price_tv);
		priceTv.setText(UnitConvert.getShowPriceWithUnit(price, unit, true, true));
		TextView addressTv = (TextView) findViewById(R.id.pay_address_tv);
		String address = getIntent().getStringExtra("hotelWholeAddress");
		if (TextUtils.isEmpty(address)) {
			addressTv.setVisibility(View.GONE);
		} else {
			addressTv.setText(address);
		}
		cardTypeTv = (TextView) findViewById(R.id.card_type_tv);
		cardTypeImg = (ImageView) findViewById(R.id.card_type_img);
		findViewById(R.id.card_type_layout).setOnClickListener(this);
		firstNameEt = (EditText) findViewById(R.id.first_name_et);
		lastNameEt = (EditText) findViewById(R.id.last_name_et);
		cardNumberEt = (EditText) findViewById(R.id.card_number_et);
		expiryEt = (EditText) findViewById(R.id.card_expiry_et);
		securityEt = (EditText) findViewById(R.id.card_security_et);
		findViewById(R.id.btn_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.card_type_layout) {
			Intent intent = new Intent(this, CreditCardListActivity.class);
			intent.putExtra("hotelId", hotelId);
			intent.putExtra("supplierType", supplierType);
			intent.putExtra("isExpedia", isExpedia);
			startActivityForResult(intent, REQUEST_CARD_TYPE);
		} else if (id == R.id.btn_pay) {
			if (!checkCardInfo()) {
				Tools.showToast(R.string.sWrongCardInfor);
				return;
			}
			showUnpaid();
		}
	}

	/**
	 * A card type is chosen, both names are given, the number has 12 to 19 digits, the expiry is
	 * MM/YY and the security code has 3 or 4 digits.
	 */
	private boolean checkCardInfo() {
		if (cardType == null) {
			return false;
		}
		if (TextUtils.isEmpty(firstNameEt.getText().toString().trim()) || TextUtils.isEmpty(lastNameEt.getText().toString().trim())) {
			return false;
		}
		String number = cardNumberEt.getText().toString().replace(" ", "");
		if (!number.matches("\\d{12,19}")) {
			return false;
		}
		if (!expiryEt.getText().toString().trim().matches("(0[1-9]|1[0-2])/\\d{2}")) {
			return false;
		}
		return securityEt.getText().toString().trim().matches("\\d{3,4}");
	}

	/**
	 * The payment is not made: the user is told so, nothing is charged and the screen answers
	 * unpaid.
	 */
	private void showUnpaid() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.sPaymentFail)
				.setMessage(R.string.sCardPaymentUnavailable)
				.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CARD_TYPE && resultCode == RESULT_OK && data != null) {
			CreditCardBean bean = (CreditCardBean) data.getSerializableExtra("creditCardBean");
			if (bean != null) {
				cardType = bean;
				cardTypeTv.setText(bean.getName() != null ? bean.getName() : bean.getCode());
				if (bean.getResourceId() != 0) {
					cardTypeImg.setImageResource(bean.getResourceId());
					cardTypeImg.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
