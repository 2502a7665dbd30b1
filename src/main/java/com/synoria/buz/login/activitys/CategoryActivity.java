/*
 * Shows categories as an expandable list built from the group and child lists passed in the
 * intent. It preselects the entry named by a "position" string and returns the tapped child with
 * its position as the activity result.
 */
package com.synoria.buz.login.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.taxi.adapters.ExpandableListAdapter;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActivity extends BaseActivity {
	private ExpandableListView expandableListView;
	private ExpandableListAdapter adapter;
	private List<String> groups = new ArrayList<String>();
	private List<List<String>> childs = new ArrayList<List<String>>();
	private Serializable child;
	/**
	 * Preselected group and child, parsed from the incoming "position" string; both stay 0 when it
	 * is missing or cannot be parsed.
	 */
	private int groupPosition;
	private int childPosition;
	private Intent intent;
	
	/**
	 * initModle uses only the first entry, for every group.
	 */
	public static int[] EXPANDABLE_LISTVIEW_IMG = {R.drawable.login_nophoto,R.drawable.login_nophoto,R.drawable.login_nophoto,R.drawable.login_nophoto};
   
	private List<Map<String, Object>> list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.worldlist.R.layout.activity_category);
		// The order matters: init reads the lists and positions that initDate sets, and
		// setListener uses the adapter that init creates.
		initDate();
		init();
		setListener();
	}

	private void initDate() {
		//接收listview数据
		intent = getIntent();
		if (intent != null) {
			String position = intent.getStringExtra("position");
			groups = (List<String>) intent.getSerializableExtra("group");
			childs = (List<List<String>>) intent.getSerializableExtra("child");

			if (!(position==null)) {
				// The separator may be "q" or "-": "1q3" and "1-3" both give group 1, child 3. Any
				// parse or index error is swallowed, which leaves whatever was already set (0 by
				// default).
				String[] pos=position.replace("q","-").split("-");
				try {
					groupPosition=Integer.parseInt(pos[0]);
					childPosition=Integer.parseInt(pos[1]);
				}catch (Exception e){

				}
			}
           }

	}

	private void init() {
		TextView title=(TextView)findViewById(R.id.top_bar_title);
		title.setText(getString(R.string.sCategories));
		expandableListView=(ExpandableListView)findViewById(com.synoria.worldlist.R.id.list);
		initModle();
        expandableListView.expandGroup(groupPosition);
        expandableListView.setSelectedChild(groupPosition,childPosition, true);
        adapter.setSelectedItem(groupPosition, childPosition);
        adapter.notifyDataSetChanged();
	}





	private void setListener() {
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false keeps the list's default expand and collapse when a group is
				// tapped.
				return false;
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					int groupPosition, int childPosition, long id) {
				adapter.setSelectedItem(groupPosition, childPosition);
				adapter.notifyDataSetChanged();
				// The result always uses "-" as the separator, which initDate accepts on the next
				// launch.
				intent.putExtra("position",groupPosition+"-"+childPosition);
				// The chosen child's text is returned under "child" and replaces the incoming list
				// extra of the same name on this reused intent.
				intent.putExtra("child",childs.get(groupPosition).get(childPosition));
				setResult(RESULT_OK,intent);
				finish();
				return false;
			}
		});
	}

	private void initModle() {
	
		list = new ArrayList<Map<String, Object>>();

		// Builds one row map per group title; the adapter takes the child lists as they were
		// passed in.
		for(int i = 0; i < groups.size();i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", EXPANDABLE_LISTVIEW_IMG[0]);
			map.put("txt", groups.get(i));
			list.add(map);
		}

		adapter = new ExpandableListAdapter(this,list,childs);
		expandableListView.setAdapter(adapter);
	}
}
