/*
 * Lists bookable entries taken from a ProductIntentBean in the intent, together with a date-range
 * and adult/child filter stored back into that bean's filterBean. onCreate runs initView,
 * getIntentData, initData and initFilter in that order. Tapping an entry opens ReservationActivity
 * with the bean once a check-in date is set; until then it turns the date labels red. The date
 * picker's result comes back through onActivityResult to setDateAndPeople, which saves the first
 * and last dates and resets the label colours.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.map.adapters.ProductAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.SelectDialog;
import com.synoria.worldlist.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class OTAListActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private TextView titleTv;
	private ListView mListView;
	private ProductIntentBean productIntentBean;
	private List<POIDetailBookInfoBean> mList;
	private ProductAdapter productAdapter;
	private TextView preDateTv,nextDateTv,adultTv,childTv;
	private ImageView childImage;
	private TextView lineTv;
	/**
	 * Request codes for picker results; only HOTEL_FILTER is sent here, but both are accepted on
	 * return.
	 */
	private final int HOTEL_FILTER=1;
	private final int TICKET_FILTER=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ota_list);
		initView();
		getIntentData();
		initData();
		initFilter();
	}
	
	private void initView() {
		mContext=this;
		titleTv=(TextView) findViewById(R.id.top_bar_title);
		findViewById(R.id.btnBack).setOnClickListener(this);
		mListView=(ListView) findViewById(R.id.listview_ota);
		preDateTv=(TextView) findViewById(R.id.show_pre_date);
		nextDateTv=(TextView) findViewById(R.id.show_lat_date);
		adultTv=(TextView) findViewById(R.id.txt_show_adultes_count);
		childTv=(TextView) findViewById(R.id.txt_show_child_count);
		lineTv=(TextView) findViewById(R.id.lineview);
		childImage=(ImageView) findViewById(R.id.child_left_img);
	}
	
	private void getIntentData() {
		productIntentBean = (ProductIntentBean) getIntent().getSerializableExtra("productIntentBean");
	}
	
	private void initData() {
		if(productIntentBean!=null){
			if(!TextUtils.isEmpty(productIntentBean.title))
				titleTv.setText(productIntentBean.title);
			
			if(productIntentBean.bookInfoBeans!=null){
				// mList stays null when the bean has no bookInfoBeans, and the adapter is then
				// built with null.
				mList=new ArrayList<POIDetailBookInfoBean>(Arrays.asList(productIntentBean.bookInfoBeans));
			}
			// Hotels list only the non-product entries
			if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)&&mList!=null){
				// Removing while indexing shifts later items left, so i-- re-checks the same
				// index. For example, [product, product, room] removes both products at index 0
				// and keeps the room.
				for(int i=0;i<mList.size();i++){
					POIDetailBookInfoBean bean=mList.get(i);
					if(bean.m_bIsProduct){
						mList.remove(bean);
						i--;
					}
				}
			}
			
			productAdapter=new ProductAdapter(this, mList);
			productAdapter.setOnItemViewClickListerner(new ProductAdapter.OnItemViewClickListerner() {
				
				@SuppressLint("ResourceAsColor")
				@Override
				public void viewClick(int position,boolean btn) {

					// A check-in of 0 means no date is chosen yet. In that case the click only
					// marks the date labels red instead of opening the reservation, and the whole
					// bean is passed rather than the clicked entry.
					if(productIntentBean.filterBean.getCheckIn()==0L){
						preDateTv.setTextColor(getResources().getColor(R.color.red));
						nextDateTv.setTextColor(getResources().getColor(R.color.red));
					}else{
						Intent intent=new Intent(OTAListActivity.this,ReservationActivity.class);
						intent.putExtra("productIntentBean", productIntentBean);
						startActivity(intent);
					}
				}
			});
			mListView.setAdapter(productAdapter);
		}
	}
	
	private void initFilter() {
		if(productIntentBean!=null){
			FilterConditionBean mFilterBean=productIntentBean.filterBean;
			// A zero check-in shows the check-in and check-out placeholder strings instead of
			// dates.
			if(mFilterBean.getCheckIn()==0L){
				preDateTv.setText(R.string.sHotelCheckIn);
				nextDateTv.setText(R.string.sHotelCheckOut);
			}else{
				preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
				nextDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckOut(), DateUtils.TIME_FORMAT_TWO));
			}
			adultTv.setText(""+mFilterBean.getAdultCount());
			childTv.setText(""+mFilterBean.getChildCount());
			findViewById(R.id.layout_filter_date).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,CalendarActivity.class);
					Bundle bundle=new Bundle();
		            // With no dates chosen yet, both extras are Date(0).
		            bundle.putSerializable("firstdate",new Date(productIntentBean.filterBean.getCheckIn()));
					bundle.putSerializable("lastdate",new Date(productIntentBean.filterBean.getCheckOut()));
					intent.putExtras(bundle);
					((Activity) mContext).startActivityForResult(intent, HOTEL_FILTER);
				}
			});
			
			findViewById(R.id.layout_filter_people).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final SelectDialog adultDialog=new SelectDialog(mContext, SelectDialog.STYLE_ADULT_CHILD);
					adultDialog.setCurrentItem(productIntentBean.filterBean.getAdultCount(), productIntentBean.filterBean.getChildCount());
					adultDialog.showDialog(new SelectDialog.SelectDialogCallback() {
						
						@Override
						public void onClickCallback(int id) {
							// Only the OK button stores both counts; any other button just
							// dismisses the dialog.
							if(id==R.id.btn_ok){
								final int adultCount=adultDialog.getAdultCount();
								productIntentBean.filterBean.setAdultCount(adultCount);
								productIntentBean.filterBean.setChildCount(adultDialog.getChildCount());
								adultTv.setText(""+adultCount);
								childTv.setText(""+adultDialog.getChildCount());
							}
							adultDialog.dismiss();
						}
					});
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any returned intent is applied.
		if (requestCode==HOTEL_FILTER || requestCode==TICKET_FILTER) {
			if (data!=null) {
				setDateAndPeople(requestCode,data);
			}
		}
	}
	
	public void setDateAndPeople(int filterType,Intent intent) {
		@SuppressWarnings("unchecked")
		List<Date> dates = (List<Date>) intent.getSerializableExtra("dates");
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
		Date firstdate = dates.get(0);
		productIntentBean.filterBean.setCheckIn(firstdate.getTime());
		String first = sdfDate.format(firstdate);
		Date lastdate = dates.get(dates.size() - 1);
		productIntentBean.filterBean.setCheckOut(lastdate.getTime());
		String last = sdfDate.format(lastdate);
		preDateTv.setText(first);
		nextDateTv.setText(last);
		// Both labels take the pre-date view's hint colours, which undoes the red set by an item
		// click.
		preDateTv.setTextColor(preDateTv.getHintTextColors());
		nextDateTv.setTextColor(preDateTv.getHintTextColors());
	}
}
