/*
 * Shows a driver's profile card above an evaluation list for the order passed in the starting
 * intent. onCreate builds a vertical container, loads the layout and reads the OrderBean, then
 * initView attaches an adapter over a new list, fills the card through showDriverInfo and adds the
 * container as the list header. showDriverInfo inflates driver_info_layout and asks UserLogic for
 * the driver using the order's from and to user ids. Its callback writes the name, rounded score,
 * trip count, plate and avatar, and wires the call and SMS buttons to the driver's number.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.buz.login.logics.UserLogic;
import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.DriverEvaListAdapter;
import com.synoria.taxi.bean.DriverEvaBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class DriverEvaListActivity extends BaseActivity{
	Context mContext;
	private ListView evaListView;
	private OrderBean orderBean;
	private LinearLayout headView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext=this;
		// headView is created before the layout and order exist so showDriverInfo has a container
		// to add into; when no order arrives it stays empty but is still added as the header.
		headView = new LinearLayout(mContext);
		headView.setOrientation(LinearLayout.VERTICAL);
		setContentView(R.layout.avtivity_driver_evaluate_layout);
		getIntentData();
		initView();
	}

	public void getIntentData() {
		// Null when the starting intent carries no "orderBean" extra, in which case showDriverInfo
		// returns without building the card.
		orderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
	}
	private void initView(){
		((TextView)findViewById(com.login.R.id.top_bar_title)).setText(getString(com.login.R.string.sDriver));
		evaListView = (ListView) findViewById(R.id.evaListView);
		List<DriverEvaBean> mDatas = new LinkedList<DriverEvaBean>();
		DriverEvaListAdapter evaAdapter = new DriverEvaListAdapter(mContext, mDatas);	
		evaListView.setAdapter(evaAdapter);	
		showDriverInfo(orderBean);
		// Passing false makes the header row non-selectable, so taps on the driver card are not
		// treated as list item clicks.
		evaListView.addHeaderView(headView,null,false);
		// Reveals the no-evaluation view when the adapter's list holds no entries at this point.
		if(mDatas.size()==0){
			findViewById(R.id.no_eva_view).setVisibility(View.VISIBLE);
		}
		
	}
	private void showDriverInfo(OrderBean orderBean) {
		if(orderBean==null){
			return;
		}
		View _headerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.driver_info_layout, null);
		final TextView dirverName= (TextView) _headerView.findViewById(R.id.name_tv);
		final TextView userScore = (TextView) _headerView.findViewById(R.id.score_tv);
		final TextView liscenseNo = (TextView) _headerView.findViewById(R.id.license_plate_tv);
		final TextView trades = (TextView) _headerView.findViewById(R.id.carry_passenger_count_tv);
		final RatingBar ratingBar=(RatingBar)_headerView.findViewById(R.id.show_star);
		final CircleImageView userPhoto=(CircleImageView)_headerView.findViewById(R.id.user_photo);
		final View telView=_headerView.findViewById(R.id.rl_call);
		final View msgView=_headerView.findViewById(R.id.rl_send_msg);
		View nextImage=_headerView.findViewById(R.id.next_image);
		nextImage.setVisibility(View.GONE);
		ratingBar.setMax(5);
		ratingBar.setStepSize(0.1f);
		// Both ids are passed unchanged to UserLogic.getDriverInfo to look up the driver's record.
		long fromUserId=orderBean.getFromUserId();
		long toUserId=orderBean.getToUserId();
		UserLogic.getDriverInfo(fromUserId,toUserId,new UserInfoListener() {
			@Override
			public void getUserInfo(Object result) {		
				// The result is cast without a type check; a null result skips every update,
				// leaving the card with its layout defaults.
				final UserInfoBean driverInfoBean=(UserInfoBean)result;
				if(driverInfoBean!=null){					
					dirverName.setText(driverInfoBean.getNickName());
					float fRank = driverInfoBean.getRank();
					BigDecimal bigDecimal = new BigDecimal(fRank);
			    	// Rounds to one decimal, half up: a rank of 4.25f becomes 4.3, so the score
			    	// text reads "4.3".
			    	fRank = bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
					userScore.setText(fRank+""); 
					ratingBar.setRating(Float.valueOf(fRank)); 
					int iTrades = driverInfoBean.getTrades();
					String str = null;
					// The plural string is used only above one: 3 trades uses sTrades, while 0 or
					// 1 use sTrade.
					if(iTrades>1)
						str = Tools.formateString(com.login.R.string.sTrades, iTrades);
					else
						str = Tools.formateString(com.login.R.string.sTrade, iTrades);
					trades.setText(str);
					liscenseNo.setText(driverInfoBean.getPlateNum());
					ratingBar.setRating(driverInfoBean.getRank());
					ratingBar.setStepSize(0.1f);
					ratingBar.setIsIndicator(true);
					// The avatar is fetched only when the record has an image; otherwise the
					// layout's default photo stays.
					if(driverInfoBean.getImage()!=null)
					UserLogic.downloadAvatar(mContext,driverInfoBean.getImage(),driverInfoBean,userPhoto);
					// driverInfoBean is final so both click listeners read the same record's
					// number, with its country code, when tapped.
					telView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						PhoneUtils.callPhoneNumber(mContext, driverInfoBean.getMobileWithCountryCode());
					}
					});
					msgView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						PhoneUtils.sendSMS(mContext, driverInfoBean.getMobileWithCountryCode());
					}
					});
				}
				
			}
		});
		// The card joins headView right after the request is made; the callback fills views that
		// already sit inside it.
		headView.addView(_headerView);
	}
	
}
