/*
 * Shows the current user's trip-sharing orders in a pull-to-refresh list. initView wires the
 * views, builds the adapter over mOrderInforList and fetches once; onResume and a pull-down each
 * fetch again, so the first start sends two requests. Each fetch asks for the first 50 orders and,
 * on code "00" with rows, replaces the list contents in place. A short page sets isScrollBottom,
 * which the adapter's scroll-to-last callback checks before touching the single shared footer.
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

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.BaseActivity;
import com.synoria.tripsharing.adapter.MyOrdersAdapter;
import com.synoria.tripsharing.bean.MyOrdersBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.views.MarqueeTextView;
import com.google.gson.Gson;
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

public class PublishMyOdersActivity extends BaseActivity  implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * Tag used by addFooterView to tell whether footerView is already attached, so the footer is
	 * added at most once.
	 */
	private String footerTag = "footerview";
	private View footerView;
	private Context mContext;
	private ImageView btnBack;
	private MarqueeTextView TopBarTitle;
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	private MyOrdersAdapter mAdapter;
	/**
	 * Backing list handed to the adapter; getData clears and refills this same instance, then
	 * notifies the adapter.
	 */
	private List<MyOrdersBean.OrderInfor> mOrderInforList = new ArrayList<MyOrdersBean.OrderInfor>();
	private ProgressBar loadingBar;
	private View loadFailView;
	private LinearLayout linNoMoreResultTip;
	private boolean isFooter = true;
	/**
	 * Set to true only when a response brings fewer than page rows, and never reset afterwards.
	 */
	private boolean isScrollBottom = false;
	/**
	 * Request size and "last page" threshold at once; getData sets it to 50 on every call.
	 */
	int page;

	/**
	 * Shows the "no more data" footer the first time the adapter reports the last row. isFooter is
	 * never set back to true, so this happens at most once. Once the end of the data is known, it
	 * does nothing.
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
		setPageName("MyOrders");
		setContentView(com.synoria.worldlist.R.layout.activity_my_oders);
		mContext = this;
		initView();
	}
	private void initView() {
		// The footer is inflated once without a parent and reused for every later footer update.
		footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
	  	footerView.setTag(footerTag);
	  	footerView.setOnClickListener(null);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		TopBarTitle =  (MarqueeTextView) findViewById(R.id.top_bar_title);
		TopBarTitle.setText(getResources().getText(R.string.sSharingMyOrder));
		refreshListView = (PullToRefreshListView) findViewById(com.synoria.worldlist.R.id.refresh_list_view);
		// Only pulling from the top is enabled, which is why onPullUpToRefresh stays empty.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
		refreshableView = refreshListView.getRefreshableView();
		loadingBar = (ProgressBar) findViewById(R.id.progress_img);
		loadFailView = findViewById(com.synoria.worldlist.R.id.layout_fail);
		loadFailView.setOnClickListener(this);
		linNoMoreResultTip = (LinearLayout) findViewById(R.id.lin_no_more_data);
		btnBack.setOnClickListener(this);
		// initData must run before getData, because the response handler calls
		// mAdapter.notifyDataSetChanged.
		initData();
		getData();
		
	}
	private void initData() {
		Window window = getWindow();
		mAdapter = new MyOrdersAdapter(window, PublishMyOdersActivity.this, mOrderInforList,refreshableView);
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
  	// Attaches the footer if absent and blanks its text, clearing any "no more data" label before
  	// the refetch.
  	addFooterView("");
  	getData();
  }
  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
  	
  }
  private void addFooterView(String str) {
  	// findViewWithTag finds the footer only while it is attached to the list.
  	if (refreshableView.findViewWithTag(footerTag) == null)
  		refreshableView.addFooterView(footerView);
  	TextView more = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
  	// A null text leaves whatever the footer already shows.
  	if(str!=null){	
  		more.setText(str);;
  	}
  }  
  @Override
	protected void onResume() {
		super.onResume();
		getData();
		// This runs right away on the current rows, before the new request answers.
		mAdapter.notifyDataSetChanged();
	} 
  private void getData(){
  	page=50;
  	// Appending "" turns the ids into strings, whatever type the getters return.
  	String userId=SettingUtil.getInstance().getUserId()+"";
  	String loginId=SettingUtil.getInstance().getLoginId()+"";
  	Map<String ,String> argMap = new HashMap<String,String>();
	  argMap.put("userId", userId);
		argMap.put("loginId",loginId);
		// Always the first page; no later page is ever requested.
		argMap.put("pageNum", "0");
		// The signature is computed from userId alone.
		argMap.put("sign", HttpUtiils.getOrderSignSHA1(userId));
		argMap.put("channel", "order_module");
		argMap.put("count", page+"");
		argMap.put("type", "TRIPSHARING");	
  	// The refresh spinner closes after 2000 ms whether or not the request has finished.
  	refreshListView.postDelayed(new Runnable() {
          @Override
          public void run() {
            refreshListView.onRefreshComplete();
          }
      }, 2000);
  	HttpUtiils.queryTripSharingPaid(argMap, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Debuglog.i("买家自己买的的Sharing的接口数据","onError");
				// On error only the loading bar is hidden; the list and the empty tip keep their
				// previous state.
				loadingBar.setVisibility(View.GONE);
			}
			@Override
			public void onResponse(String response, int id) {
				Debuglog.i("买家自己买的的Sharing的接口数据",response);
				loadingBar.setVisibility(View.GONE);
				try {
					JSONObject jsonObject=new JSONObject(response);
					String code=jsonObject.getString("code");
					// Only "00" counts as success. A missing "code" key makes getString throw
					// JSONException, which is caught below.
					if (code.equals("00")) {
						Gson gson = new Gson();
						MyOrdersBean mMyOrdersBean = gson.fromJson(response,MyOrdersBean.class);
						if (mMyOrdersBean.orderInfor.size()>0) {
							refreshListView.setVisibility(View.VISIBLE);
							linNoMoreResultTip.setVisibility(View.GONE);
							mOrderInforList.clear();
							mOrderInforList.addAll(mMyOrdersBean.orderInfor);
							// For example, 12 orders is fewer than 50, so the footer shows at
							// once. Exactly 50 leaves isScrollBottom false, and the callback adds
							// the footer on reaching the last row.
							if (mMyOrdersBean.orderInfor.size()<page) {
								isScrollBottom = true;
								addFooterView((String) getText(R.string.sNoMoreData));
							}
							mAdapter.notifyDataSetChanged();
						}else {
							linNoMoreResultTip.setVisibility(View.VISIBLE);
							refreshListView.setVisibility(View.GONE);
						}
	                    }else {
	                    	linNoMoreResultTip.setVisibility(View.VISIBLE);
							refreshListView.setVisibility(View.GONE);
						}
			} catch (JSONException e) {
				// Unparsable JSON is only logged; the loading bar was already hidden above.
				e.printStackTrace();
			}
			}
		});
  }
}
