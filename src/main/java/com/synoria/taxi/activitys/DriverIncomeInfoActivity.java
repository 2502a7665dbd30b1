/*
 * Lists the signed-in user's bill records under a financial-statement title. initView writes
 * through BillOperDb, then reads the records stored for SettingUtil's current user id into a fresh
 * list that backs DriverIncomeAdapter. The back button finishes the activity.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.db.BillOperDb;
import com.synoria.taxi.adapters.DriverIncomeAdapter;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

import java.util.LinkedList;
import java.util.List;

public class DriverIncomeInfoActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private ListView showTaxiCountList;
	private List<DriverIncomeBean> driverIncomeBeans;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_driver_income_info);
		context = this;
		initView();
	}

	private void initView() {
		((TextView) findViewById(com.login.R.id.top_bar_title)).setText(context.getResources().getString(com.login.R.string.sFinancialStatement));
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
		BillOperDb.getInstance().insertBillInfoByUserId(driverIncomeBeans);
		showTaxiCountList = (ListView) findViewById(R.id.show_taxi_count_listview);
		// The list is created before copying so the adapter always gets a non-null list, empty
		// when the query returns null or nothing.
		driverIncomeBeans=new LinkedList<DriverIncomeBean>();
		List<DriverIncomeBean> list = BillOperDb.getInstance().getBillInfoByUserId(SettingUtil.getInstance().getUserId());
		if(list!=null&&list.size()>0){
			driverIncomeBeans.addAll(list);
		}
		DriverIncomeAdapter driverIncomeAdapter = new DriverIncomeAdapter(driverIncomeBeans,context);
		showTaxiCountList.setAdapter(driverIncomeAdapter);
	}

	@Override
	public void onClick(View v) {
		// Only btnBack registers this listener, so any other id falls through to default and does
		// nothing.
		switch (v.getId()) {
		case com.login.R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}
}
