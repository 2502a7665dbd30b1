/*
 * Shows the user's payment hub: the stored balance, the mileage count and rows that lead to
 * payment mode, income, coupons, balance and delivery address screens. initView wires the row
 * clicks and fills miles from the local user record, while onResume re-reads the balance each time
 * the screen returns to the front. Every row click follows one rule: builds with
 * VersionDef.RELEASE_VERSION false open the target screen, and release builds only show a "not
 * supported" toast.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.PaymentOperDb;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

public class MyPaymentActivity extends SwipeBackActivity implements View.OnClickListener {
	private Context context=this;
	private View balanceView;
	private TextView balanceTv,  mileTv;
	private TextView topTitle;
	private RelativeLayout rl_promo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_my_payment);
		initView();
	}
	private void initView() {
		balanceTv = (TextView) findViewById(R.id.txt_balance);
		topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
		topTitle.setText(com.login.R.string.sPayment);
		findViewById(R.id.rl_payment_mode).setOnClickListener(this);
		findViewById(R.id.rl_delivery_address).setOnClickListener(this);
		rl_promo = (RelativeLayout) findViewById(R.id.rl_promo);
		rl_promo.setOnClickListener(this);
		// The promo row is hidden for the driver UI, so in that mode onClick never receives the
		// rl_promo branch.
		if (SettingUtil.getInstance().isDriverUI()) {
			rl_promo.setVisibility(View.GONE);
		}
		mileTv = (TextView) findViewById(R.id.miles_content);
		// The user record is looked up only for a positive id, so an id of 0 or below leaves the
		// miles text as the layout defines it.
		long userId = UserInfoOperDb.getInstance().getUserId();
		UserInfo userInfo = null;
		if(userId > 0) {
			userInfo = UserInfoOperDb.getInstance().findUserInfo(userId);
		}

		if(userInfo!=null){
			// String concatenation makes setText receive text for the miles value, e.g. 120
			// becomes "120".
			mileTv.setText(""+userInfo.getMiles());
		}
		// The field is re-pointed to txt_mile after the miles value has been written into the
		// miles_content view.
		mileTv = (TextView) findViewById(R.id.txt_mile);
		findViewById(R.id.rl_financialstate).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance is loaded here rather than in onCreate so that coming back from
		// BalanceActivity or another screen shows the current stored value; the id comes from
		// SettingUtil, not UserInfoOperDb as in initView.
		balanceView = findViewById(R.id.rl_balance);
		balanceView.setOnClickListener(this);
		long userId = SettingUtil.getInstance().getUserId();
		float money = PaymentOperDb.getInstance().getBalance(userId);
		// Displays the amount followed by a space and the price unit, e.g. a balance of 12.5 shows
		// "12.5" then the unit string.
		balanceTv.setText(money+" "+UnitConvert.getPriceUnit(2));

	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id ==R.id.rl_payment_mode){
			// Each branch below repeats this check, so changing the release flag switches all five
			// rows between navigating and showing the toast.
			if(!VersionDef.RELEASE_VERSION)
				startActivity(new Intent(this, PaymentModeSettingActivity.class));
			else
				Toast.makeText(context, getString(com.login.R.string.sBuyNotSupport), Toast.LENGTH_SHORT).show();
		}else if(id ==R.id.rl_financialstate){
			if(!VersionDef.RELEASE_VERSION)
				startActivity(new Intent(context, DriverIncomeInfoActivity.class));
			else
				Toast.makeText(context, getString(com.login.R.string.sBuyNotSupport), Toast.LENGTH_SHORT).show();
		}else if(id ==R.id.rl_promo){
			if(!VersionDef.RELEASE_VERSION)
				startActivity(new Intent(context, MyCouponActivity.class));
			else
				Toast.makeText(context, getString(com.login.R.string.sBuyNotSupport), Toast.LENGTH_SHORT).show();
		} else if (id ==R.id.rl_balance) {
			if(!VersionDef.RELEASE_VERSION)
				startActivity(new Intent(context, BalanceActivity.class));
			else
				Toast.makeText(context, getString(com.login.R.string.sBuyNotSupport), Toast.LENGTH_SHORT).show();
		} else if (id ==R.id.rl_delivery_address) {
			if(!VersionDef.RELEASE_VERSION)
				startActivity(new Intent(context, DeliAddressActivity.class));
			else
				Toast.makeText(context, getString(com.login.R.string.sBuyNotSupport), Toast.LENGTH_SHORT).show();
		}
	}

}
