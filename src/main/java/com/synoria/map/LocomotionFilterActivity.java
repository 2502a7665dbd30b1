/*
 * Lets the user choose among ten transport types, with a header row that selects or clears them
 * all, and returns the choice to the caller. The caller's current choice comes in under
 * "selectedCuisines". initView builds the adapter, and initData then fills locomotionBeans and
 * hands both lists to it. The adapter calls onCallBack after each item change, and the static
 * isSelectAll flag and the header checkbox follow its chosen count.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.LocomotionFilterBean;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.LocomotionSelectAdapter;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocomotionFilterActivity extends BaseActivity implements ClickCallBack,View.OnClickListener {
	private TextView send_btn;
	private ListView part1List;
	private LocomotionSelectAdapter adapter;
	private Context mContext;
	private View selectAllView;
	private CheckBox allCheckbox;
	/**
	 * Static, so the flag is shared by every instance and outlives this activity; each selection
	 * change here updates it.
	 */
	public static boolean isSelectAll;
	private TextView topTitle;

	private List<LocomotionFilterBean> selectedList = new ArrayList<LocomotionFilterBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locomotion_filter_layout);
		mContext = this;

		getIntentData();
		initView();
		initData();
	}

	private void getIntentData() {
		// Overwrites the empty list set at declaration with the caller's list.
		selectedList = (List<LocomotionFilterBean>) getIntent().getSerializableExtra("selectedCuisines");
	}

	private void initView() {
		topTitle = (TextView) findViewById(R.id.top_bar_title);
		topTitle.setText(R.string.sLocomotion);
		
		part1List = (ListView) findViewById(R.id.locomotion_listview);
		View allView = getLayoutInflater().inflate(R.layout.all_view, null);
		allCheckbox = (CheckBox) allView.findViewById(R.id.all_check_box);
		part1List.addHeaderView(allView);
		// locomotionBeans is still empty at this point; setDatas in initData later gives the
		// adapter the filled list.
		adapter = new LocomotionSelectAdapter(mContext, locomotionBeans, selectedList, this);
		part1List.setAdapter(adapter);
		
		
		send_btn = (TextView) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		send_btn.setVisibility(View.VISIBLE);
		selectAllView = allView.findViewById(R.id.rl_select_all);
		selectAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox is toggled by hand because the header row, not the checkbox,
				// receives the click: a checked box clears every item, and an unchecked one
				// selects all.
				if (allCheckbox.isChecked()) {
					allCheckbox.toggle();
					adapter.removeAll();
					isSelectAll = false;
				} else {
					allCheckbox.toggle();
					adapter.addAll();
					isSelectAll = true;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private List<LocomotionFilterBean> locomotionBeans = new LinkedList<LocomotionFilterBean>();
	private void initData() {
		// Ids run 1 to 10, and each name is found by the resource name sTripFilter plus the id, so
		// sTripFilter1 through sTripFilter10 must exist.
		for(int i=1; i<=10; i++) {
			LocomotionFilterBean filterBean = new LocomotionFilterBean();
			String locoName = "sTripFilter" + i;
			filterBean.setId(i);
			String name = getString(Tools.getStringByName(mContext.getResources(), locoName, mContext.getPackageName()));
			filterBean.setLocomotionName(name);
			locomotionBeans.add(filterBean);
		}
		// An empty incoming choice is shown as all selected, which matches how Done treats zero
		// chosen items.
		if(selectedList.size() == locomotionBeans.size() || selectedList.size() == 0) {
			isSelectAll = true;
			allCheckbox.setChecked(true);
		} else {
			isSelectAll = false;
			allCheckbox.setChecked(false);
		}
		adapter.setDatas(locomotionBeans,selectedList);
	}

	@Override
	public void onCallBack(int pos) {
		int count = adapter.getChoseCount();
		// The header box is checked only when all ten items are chosen.
		if (count == locomotionBeans.size()) {
			isSelectAll = true;
			allCheckbox.setChecked(true);
		} else {
			allCheckbox.setChecked(false);
			isSelectAll = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.send_btn:
			Intent intent = new Intent();
			// With 0 or 10 of 10 chosen, the full list is returned with isSelectedAllCuisine true;
			// with 3 chosen, only the adapter's chosen list is returned, with the flag false.
			if (adapter.getChoseCount() == locomotionBeans.size() || adapter.getChoseCount() == 0) {
				intent.putExtra("selectedCuisines", (Serializable) locomotionBeans);
				intent.putExtra("isSelectedAllCuisine", true);
			} else {
				intent.putExtra("selectedCuisines", (Serializable) adapter.getChosedList());
				intent.putExtra("isSelectedAllCuisine", false);
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

}
