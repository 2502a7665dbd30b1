/*
 * Shows a list of strings passed in the launching intent and returns the row the user taps. The
 * title, the list and the starting position arrive as the extras "title", "list" and "position".
 * Tapping a row writes "content" and "position" into that same intent, returns it as an OK result
 * and finishes. A language listener, added on create and removed on destroy, re-applies the
 * language-setting title resource.
 */
package com.synoria.worldlist.login.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;
import com.synoria.buz.login.adapters.SelectSingleAdapter;

import java.util.List;

public class SelectSingleActivty extends SwipeBackActivity{


	private  ListView mListView;
	private List<String>list;
	private TextView txt_Title;
	private Intent intent;
	private String con;
	private int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		SetTitleText(R.string.sLangSetting);
		initView();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setSelected(true);
		txt_Title = (TextView) findViewById(R.id.top_bar_title);
		initData();
		clickListener();
	}

	private void initData() {
		// The default of 1 is replaced by the "position" extra (default 0) whenever an intent is
		// present.
		pos = 1;
		intent = getIntent();
		if(intent!=null){
			pos = intent.getIntExtra("position",0);
			String title = intent.getStringExtra("title");
			txt_Title.setText(title);
			// Unchecked cast; a missing extra leaves list null, and null is handed to the adapter.
			list = (List<String>) intent.getSerializableExtra("list");
		}
		final SelectSingleAdapter mAdapter = new SelectSingleAdapter(this,list,pos,new SelectSingleAdapter.SelectSingleCallBack(){

			@Override
			public void onCallBack(int position, String content) {
				pos = position;
				con =content;
				// The launching intent is reused as the result, so the caller gets its own extras
				// back together with content and position.
				intent.putExtra("content",con);
				intent.putExtra("position",pos);
				setResult(RESULT_OK, intent);
				finish();
			}

		});
		mListView.setAdapter(mAdapter);
		// The scroll to the selected row runs 200 ms after setAdapter instead of immediately.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.smoothScrollToPosition(pos);
			}
		},200);

	}

	private void setListViewPos(int pos) {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			mListView.smoothScrollToPosition(pos);
		} else {
			mListView.setSelection(pos);
		}

	}

	private void clickListener(){

		LanguageChangeLogic.addLanguageListener(languageListener);
	}

	LanguageChangeLogic.LanguageChangeListener languageListener=new LanguageChangeLogic.LanguageChangeListener() {
		@Override
		public void onChange() {
			SetTitleText(R.string.sLangSetting);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener that was added statically in clickListener, so the listener no
		// longer points at this finished activity.
		LanguageChangeLogic.removeLanguageListener(languageListener);
	}
}
