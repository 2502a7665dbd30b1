/*
 * Shows a list of pickup hotels for the product code passed in the intent, adds three fixed
 * choices at the end, and returns the user's pick to the calling screen. onCreate reads the
 * product code, wires the list click handler, then requests the hotels. On success the response is
 * parsed into mList, the fixed choices are appended and the adapter is set; on failure the screen
 * closes. Picking the "notListed" choice first opens a text-entry screen (request 111), and
 * onActivityResult returns that text together with the chosen bean.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.download.ParseJson;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.map.adapters.PickupHotelListAdapter;
import com.synoria.map.bean.PickupHotelBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 选择接人酒店 */
public class PickupHotelListActivity extends BaseActivity {

	private final String TAG = "PickupHotelListActivity";
	/**
	 * Null until the request succeeds; onSuccess fills it, and createLocalList then extends it.
	 */
	private List<PickupHotelBean> mList;
	private View loadBar;
	private PullToRefreshListView pullToRefreshListView;
	private String productCode;

	/**
	 * Kept as a field so onActivityResult can still return the clicked entry after the text-entry
	 * screen closes.
	 */
	private PickupHotelBean selectBean;
	/**
	 * Sent to the text-entry screen as "content" and replaced with the text it returns.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_pickup_list);
		getIntentData();
		initView();
		initData();
	}

	private void initView() {
		loadBar = findViewById(com.login.R.id.progress_img);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sHotelPickUp);
		// Stays visible until onSuccess hides it; onFailure closes the screen instead.
		loadBar.setVisibility(View.VISIBLE);
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are offset by one here, so position 1 maps to mList index 0.
				selectBean = mList.get(position - 1);
				Intent intent = new Intent();

				// Only the "notListed" entry from createLocalList asks for a typed hotel name,
				// under request code 111.
				if (TextUtils.equals(selectBean.getId(), "notListed")){
					intent.setClass(PickupHotelListActivity.this, ChangeSingleInfoActivity.class);
					intent.putExtra("content", content);
					intent.putExtra("title",getString(com.login.R.string.sHotelPickUp));
					startActivityForResult(intent,111);
				}else {
					// Every other entry, including "local" and "notBooked", returns at once with
					// the bean and its name as "hotel".
					intent.putExtra("PickupHotelBean",selectBean);
					intent.putExtra("hotel", selectBean.getName());
					// The result is set and the screen closes, returning the pick.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	private void initData() {
		// productCode must already be read by getIntentData, which onCreate runs first.
		HttpServicesImp.getInstance().pickupHotels(productCode, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String msg, boolean isFromCache) {
				try {
					JSONObject object = new JSONObject(msg);
					String respone = object.optString("response");
					// With an empty "response", mList stays null and later becomes an empty list,
					// so only the three fixed choices show.
					if(!TextUtils.isEmpty(respone)){
						String json = ParseJson.jsonToArray(msg, "\\\"langServices\\\"");
						object = new JSONObject(json);
						JSONObject mObject = object.optJSONObject("data");
						if(mObject != null){
							Gson gson = new Gson();
							java.lang.reflect.Type type = new TypeToken<List<PickupHotelBean>>() {
							}.getType();
							mList = gson.fromJson(mObject.toString(), type);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				Debuglog.i(TAG, msg);
				// Guarantees a list exists before createLocalList adds to it.
				if(mList == null){
					mList = new ArrayList<PickupHotelBean>();
				}
				createLocalList();
				
				loadBar.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Debuglog.i(TAG, msg);
				Tools.showToast(com.login.R.string.sFailed);
				// The screen closes without setResult, so the caller receives RESULT_CANCELED.
				PickupHotelListActivity.this.finish();
			}
		});

	}

	private void getIntentData() {
		Intent intent = getIntent();
		productCode = intent.getStringExtra("productCode");
	}

	/**
	 * The adapter is set only here, so the list appears only after a successful request.
	 */
	private void createLocalList(){
		PickupHotelBean pickupHotelBean = new PickupHotelBean();//本地
		pickupHotelBean.setName("I live locally / I'm staying with friends, relatives");
		pickupHotelBean.setId("local");
		mList.add(pickupHotelBean);

		PickupHotelBean pickupHotelBean2 = new PickupHotelBean();//未预定
		pickupHotelBean2.setName("My hotel is not yet booked");
		pickupHotelBean2.setId("notBooked");
		mList.add(pickupHotelBean2);

		PickupHotelBean pickupHotelBean3 = new PickupHotelBean();//酒店未列
		pickupHotelBean3.setName("My hotel is not listed");
		pickupHotelBean3.setId("notListed");
		mList.add(pickupHotelBean3);
		pullToRefreshListView.setAdapter(new PickupHotelListAdapter(this,mList));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or a cancelled result leaves this screen open so the user can
		// pick again.
		if(requestCode == 111 && resultCode == RESULT_OK){
			Intent intent = new Intent();
			content = data.getStringExtra("content");
			intent.putExtra("hotel",content);
			intent.putExtra("PickupHotelBean",selectBean);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
