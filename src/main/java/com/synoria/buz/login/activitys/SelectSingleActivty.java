/*
 * Shows a list of strings handed in by the caller, marks one entry as selected, and returns the
 * entry the user taps. onCreate sets the layout and title, then initView finds the views and calls
 * initData. initData reads the "position", "title" and "list" extras and builds the adapter. The
 * adapter's callback writes the choice back into the launching intent and finishes with RESULT_OK.
 * A language listener is added in clickListener and removed in onDestroy.
 */
package com.synoria.buz.login.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.login.adapters.SelectSingleAdapter;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.views.SwipeBackActivity;
import com.login.R;

import java.util.List;

public class SelectSingleActivty extends SwipeBackActivity {

	private ListView mListView;

	private TextView txt_Title;
	private String con;
	private int pos;// 列表中选中的位置
	private Intent intent;
	private List<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.worldlist.R.layout.activity_language);

		SetTitleText(R.string.sLangSetting);
		initView();
	}

	private void initView() {
		mListView = (ListView) findViewById(com.synoria.worldlist.R.id.listView);
		mListView.setSelected(true);
		txt_Title = (TextView) findViewById(R.id.top_bar_title);
		initData();
		clickListener();
	}

	private void initData() {

		// This default applies only when there is no intent; an intent without a "position" extra
		// gives 0 instead.
		pos = 1;

		intent = getIntent();
		if (intent != null) {
			pos = intent.getIntExtra("position", 0);
			String title = intent.getStringExtra("title");
			txt_Title.setText(title);
			// 获取传过来的集合对象
			list = (List<String>) intent.getSerializableExtra("list");
		}

		SelectSingleAdapter adapter = new SelectSingleAdapter(this, list, pos, new SelectSingleAdapter.SelectSingleCallBack() {
			
			@Override
			public void onCallBack(int position, String content) {
				// The tapped row's index and text go back into the same intent that started this
				// screen, so the caller reads them as "content" and "position" from the result.
				pos=position;
				con=content;
				intent.putExtra("content", con);
				intent.putExtra("position", pos);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mListView.setAdapter(adapter);
		
		// The scroll runs 200 ms after initData returns and reads pos at that moment, so it moves
		// to the preselected row.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
		   public void run() {
		        mListView.smoothScrollToPosition(pos);    //执行滚动
		    }
		 }, 200);
	}

	private void setListViewPos(int pos) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// 需要在 Android 2.2 版本才能使用
			mListView.smoothScrollToPosition(pos);
		} else {
			mListView.setSelection(pos);
		}
	}

	private void clickListener() {
		
		LanguageChangeLogic.addLanguageListener(languageListener);
 
	}
	
	/**
	 * Kept in a field so that onDestroy can remove the same instance that clickListener added;
	 * each language change resets the title to the language-setting string.
	 */
	LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {
		@Override
		public void onChange() {
			SetTitleText(R.string.sLangSetting);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LanguageChangeLogic.removeLanguageListener(languageListener);
	}

}
