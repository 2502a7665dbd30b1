/*
 * Lists POI categories for the page type given in the intent, and switches to a keyword search
 * whenever the search box holds text. Both queries run on CommonApplication.zorroHandler and hand
 * their result list to mHandler as REFRESH_LIST, which replaces mList and the adapter's data. A
 * size change of the root layout re-runs whichever query matches the current text, and tapping a
 * category or brand row opens SearchChildActivity. onDestroy posts ResetSearchState to the engine
 * handler.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.synoria.CTopWnd;
import com.common.jnibean.SearchResultItem;
import com.synoria.map.adapters.SearchNearbyAdapter;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.worldlist.R;

import java.util.Arrays;
import java.util.List;

public class SearchNearbyActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private CustomRelativeLayout searchNearbyLayout;
	private EditText searchEt;
	private ListView mListView;
	private List<SearchResultItem> mList;
	private SearchNearbyAdapter mAdapter;
	/**
	 * PAGE_TYPE extra, default 0, passed as the category to ListPoiTypeByCategory.
	 */
	private int pageType;
	
	private View noResultView,clearImg;
	
	private final int REFRESH_LIST = 1;
	private final int SHOW_NO_RESULT = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_nearby);
		initView();
		// initData follows getIntentData, so pageType is already set when the posted query reads
		// it.
		getIntentData();
		initData(false);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		pageType = intent.getIntExtra("PAGE_TYPE", 0);

	}

	private void initData(final boolean isOnlyShowSelected){
		CommonApplication.zorroHandler.post(new Runnable() {
			
			public void run() {
				SearchResultItem[] poilist = CTopWnd.ListPoiTypeByCategory(pageType,isOnlyShowSelected);
				// The result list rides in msg.obj, and sendToTarget delivers it to mHandler on
				// the UI thread.
				mHandler.obtainMessage(REFRESH_LIST, Arrays.asList(poilist)).sendToTarget();
			}
		});
	}
	
	
	private void initView() {
		searchNearbyLayout = (CustomRelativeLayout)findViewById(R.id.search_nearby_layout);
		searchEt = (EditText)findViewById(R.id.search_edit);
		mListView = (ListView)findViewById(R.id.nearby_listview);
		noResultView = findViewById(R.id.no_result);
		clearImg = findViewById(R.id.clear_img);

		// Created before any result exists; REFRESH_LIST later supplies the list through setData.
		mAdapter = new SearchNearbyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		clearImg.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		searchEt.addTextChangedListener(searchWatecher);
		
		searchNearbyLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// oldh 0 marks the first layout pass; a growth such as 800 to 1200 searches with
				// false, while a shrink or the first pass searches with true, and empty text
				// reloads categories in either case.
				if(oldh!=0 && (oldh < h)){
					if (TextUtils.isEmpty(searchEt.getText())) {
						initData(false);
					}else{
						loadSearchDataByKey(searchEt.getText().toString(),false);
					}
				}else{
					if (TextUtils.isEmpty(searchEt.getText())) {
						initData(false);
					}else{
						loadSearchDataByKey(searchEt.getText().toString(),true);
					}
				}
			}
		});
	}
	
	private TextWatcher searchWatecher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		
		// Empty text hides the clear and no-result views and reloads the category list; any text
		// shows the clear button and runs a search with true.
		public void afterTextChanged(Editable s) {
			if(TextUtils.isEmpty(s)){
				clearImg.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				initData(false);
			}else{
				clearImg.setVisibility(View.VISIBLE);
				loadSearchDataByKey(s.toString(),true);
			}
		}
	};

	private void loadSearchDataByKey(final String key,final boolean b) {		
		CommonApplication.zorroHandler.post(new Runnable() {
			
			public void run() {
				// The third argument is true only when SynoriaApplication.currState is 0.
				SearchResultItem[] resultitemlist = CTopWnd.Search(key,b,(SynoriaApplication.currState==0)?true:false);
				// SHOW_NO_RESULT is queued before REFRESH_LIST, and REFRESH_LIST hides the
				// no-result view only for a non-empty list, so an empty result leaves it visible.
				if (resultitemlist.length == 0) {
					mHandler.sendEmptyMessage(SHOW_NO_RESULT);
				}
				mHandler.obtainMessage(REFRESH_LIST, Arrays.asList(resultitemlist)).sendToTarget();
			}
		});
	}
	
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				// onItemClick reads rows from mList, so replacing it here keeps tap positions in
				// line with what the adapter shows.
				mList = (List<SearchResultItem>) msg.obj;
				if(mList.size()>0 && noResultView.getVisibility()==View.VISIBLE){
					noResultView.setVisibility(View.GONE);
				}
				mAdapter.setData(mList);
				break;
			case SHOW_NO_RESULT:
				noResultView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.clear_img:
			// Setting empty text fires afterTextChanged, which reloads the category list.
			searchEt.setText("");
			clearImg.setVisibility(View.GONE);
			break;
		}
	}
	
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
		final SearchResultItem result = this.mList.get(position);
		// Category 4 opens the child search by POI type; 10 opens it for a brand, adding brandtype
		// and isBrand; other categories ignore the tap.
		switch(result.m_eItemCategory){
		case 4:
			Intent intent=new Intent(this,SearchChildActivity.class);
			intent.setAction("search_child");
			intent.putExtra("poitype", result.m_poitype);
			intent.putExtra("poiname", result.m_strResultText);
			startActivity(intent);
			break;
		case 10:
			Intent brandIntent = new Intent(this, SearchChildActivity.class);
			brandIntent.setAction("search_child");
			brandIntent.putExtra("poitype", result.m_poitype);
			brandIntent.putExtra("brandtype", result.m_brandtype);
			brandIntent.putExtra("isBrand", true);
			brandIntent.putExtra("poiname", result.m_strResultText);
			startActivity(brandIntent);
			break;
		default:
			break;
		}
	}
	protected void onDestroy() {
		super.onDestroy();
		// Posted to the engine handler, so the reset runs after any query this screen has already
		// queued there.
		CommonApplication.zorroHandler.post(new Runnable() {
			
			public void run() {
				CTopWnd.ResetSearchState();
			}
		});
	};
}
