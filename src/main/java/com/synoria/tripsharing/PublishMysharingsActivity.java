/*
 * Lists the current user's trip sharings as returned by queryTripSharingObtainRelease, in a
 * pull-to-refresh list. initView wires the views and the adapter over mysharingList, then fetches;
 * onResume and a pull-down each fetch again, so the first start sends two requests. Each fetch
 * asks for 50 items at page 1 and, on code "1", replaces the list contents in place. A failed
 * request, a non-"1" code or unparsable JSON each hide the list and show the empty tip.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.com.google.gson.Gson;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.BaseActivity;
import com.synoria.tripsharing.adapter.MysharingAdapter;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.views.MarqueeTextView;
import com.login.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishMysharingsActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * addFooterView looks the footer up by this tag, so it is attached to the list at most once.
	 */
	private String footerTag = "footerview";
	private View footerView;
	private Context mContext;
	private ImageView btnBack;
	private MarqueeTextView TopBarTitle;
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	private MysharingAdapter mAdapter;
	/**
	 * The adapter's data; getData clears and refills this same instance rather than replacing it.
	 */
	private List<MysharingBean.SharingObjs> mysharingList = new ArrayList<MysharingBean.SharingObjs>();
	private ProgressBar loadingBar;
	private View loadFailView;
	private LinearLayout linNoMoreResultTip;
	private boolean isFooter = true;
	/**
	 * Becomes true once a response holds fewer than page items, and is never reset.
	 */
	private boolean isScrollBottom = false;
	private View noResultView;
	/**
	 * Request size and end-of-data threshold; reset to 50 on each getData call.
	 */
	int page;

	/**
	 * Adds the "no more data" footer the first time the last row is reached, since no further page
	 * is ever requested. It does nothing after the end of the data has been found.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {
		@Override
		public void onScrollToLast(Integer lastId) {
			
			if (isScrollBottom) {
				return ;
			}
			if (isFooter) {
				isFooter = false;
				addFooterView((String) getText(R.string.sNoMoreData));
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.worldlist.R.layout.activity_mysharings);
		mContext = this;
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen refetches, on top of the fetch already made in initView.
		getData();
	}
	private void initView() {
		footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
	    footerView.setTag(footerTag);
	    // The same footer view is reused for every footer update.
	    footerView.setOnClickListener(null);		
		refreshListView = (PullToRefreshListView) findViewById(com.synoria.worldlist.R.id.refresh_list_view);
		// Only pull-down refresh is enabled, so the pull-up handler below stays empty.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
		refreshableView = refreshListView.getRefreshableView();
		noResultView = findViewById(R.id.no_result_view);
		loadingBar = (ProgressBar) findViewById(R.id.progress_img);
		loadFailView = findViewById(com.synoria.worldlist.R.id.layout_fail);
		loadFailView.setOnClickListener(this);
		
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TopBarTitle =  (MarqueeTextView) findViewById(R.id.top_bar_title);
		TopBarTitle.setText(getResources().getText(R.string.sMySharings));
		linNoMoreResultTip = (LinearLayout) findViewById(R.id.lin_no_more_data);
		// The adapter has to exist before getData, whose success path calls notifyDataSetChanged.
		initData();
		getData();	
	}
	private void initData() {
		Window window = getWindow();
		mAdapter = new MysharingAdapter(window, PublishMysharingsActivity.this,mysharingList, refreshableView);
		mAdapter.setCallback(callback);
		refreshListView.setAdapter(mAdapter);
	}
  @Override
	public void onClick(View v) {
	if (v.getId() == R.id.btnBack) {
	   finish();
	}
		
	}
  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
  	// Blanks the footer text (attaching it if needed) so a stale "no more data" label is cleared
  	// while reloading.
  	addFooterView("");
  	getData();
  }
  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
  	
  }
  private void addFooterView(String str) {
  	// The footer is attached only when the list does not already hold a view with footerTag.
  	if (refreshableView.findViewWithTag(footerTag) == null)
  		refreshableView.addFooterView(footerView);
  	TextView more = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
  	// Passing null keeps the current footer text.
  	if(str!=null){	
  		more.setText(str);;
  	}
  }  
  private void getData(){
  	page=50;
  	String userId=SettingUtil.getInstance().getUserId()+"";
  	String loginId=SettingUtil.getInstance().getLoginId()+"";
  	Map<String ,String> map = new HashMap<String,String>();
  	map.put("userId", userId);
  	map.put("loginId", loginId);
  	// Always page 1; no other page is requested anywhere in this screen.
  	map.put("pageNum", 1+"");
  	map.put("count", page+"");
  	// Logs only the two ids, not the whole parameter map.
  	Debuglog.i("卖家发布的Sharing的接口数据参数",userId+"===="+loginId);
  	// The spinner is closed after 2000 ms regardless of when the response arrives.
  	refreshListView.postDelayed(new Runnable() {
          @Override
          public void run() {
            refreshListView.onRefreshComplete();
          }
      }, 2000);
  	HttpUtiils.queryTripSharingObtainRelease(map , new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Debuglog.i("卖家发布的Sharing的接口数据","onError");
				loadingBar.setVisibility(View.GONE);
				linNoMoreResultTip.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
			}
			@Override
			public void onResponse(String response, int id) {
				Debuglog.i("卖家发布的Sharing的接口数据",response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					String code=jsonObject.getString("code");
					// Only "1" is success. A missing "code" key throws JSONException and falls
					// into the catch below.
					if (code.equals("1")) {
						// The loading bar is hidden on the success, error-code and parse-failure
						// paths.
						loadingBar.setVisibility(View.GONE);
						Gson gson = new Gson();
						MysharingBean mysharingBean = gson.fromJson(response,MysharingBean.class);
						mysharingList.clear();
						for (int i = 0; i < mysharingBean.sharingObjs.size(); i++) {
							mysharingList.add(mysharingBean.sharingObjs.get(i));
						}
						refreshListView.setVisibility(View.VISIBLE);
						// With zero items both the list and the empty tip are visible, and since 0
						// < 50 the footer is added too.
						linNoMoreResultTip.setVisibility(mysharingList.isEmpty() ? View.VISIBLE : View.GONE);
						// For example, 30 sharings is fewer than 50, so later scroll-to-last calls
						// add no further footer.
						if (mysharingList.size()<page) {
							isScrollBottom = true;
							addFooterView((String) getText(R.string.sNoMoreData));
						}
						mAdapter.notifyDataSetChanged();
					}else {
						loadingBar.setVisibility(View.GONE);
						linNoMoreResultTip.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// Parse failures end in the same state as an error code: list hidden, tip
					// shown.
					e.printStackTrace();
					loadingBar.setVisibility(View.GONE);
					linNoMoreResultTip.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
				}
			}
		});
  }
}
