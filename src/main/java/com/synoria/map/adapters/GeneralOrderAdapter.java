/*
 * Shows a list of orders whose row layout depends on each bean's numeric order type. fillView
 * first makes all optional sections visible again, then hides the check-out and check-in sections
 * for certain types. It writes the address, name and times, choosing the check-in and check-out
 * date format by type. It then picks up to three icons by building drawable names from the type
 * number, hiding each optional image when no drawable of that name exists.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.bean.GeneralOrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * 总的订单列表所使用的适配器
 *
 */
public class GeneralOrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GeneralOrderBean> datas;
	private Context mContext;
	
	/**
	 * The list is held by reference; a null list shows as an empty list through getCount.
	 */
	public GeneralOrderAdapter(List<GeneralOrderBean> datas,Context context) {
		this.datas = datas;
		mContext=context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return datas==null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view==null) {
			view = mInflater.inflate(R.layout.item_general_order, null);
			holder = new ViewHolder();
			holder.addrTv = (TextView)view.findViewById(R.id.textview_addr);
			holder.timeTv = (TextView)view.findViewById(com.login.R.id.textview_time);
			holder.checkInTv = (TextView)view.findViewById(R.id.textview_checkIn);
			holder.checkOutTv = (TextView)view.findViewById(R.id.textview_checkOut);
			holder.nameTv = (TextView)view.findViewById(R.id.textview_name);
			holder.payTv = (TextView)view.findViewById(R.id.textview_paid);
			holder.checkInView = view.findViewById(R.id.layout_checkIn);
			holder.checkOutView = view.findViewById(R.id.layout_checkOut);
			holder.img1 = (ImageView)view.findViewById(R.id.image1);
			holder.img2 = (ImageView)view.findViewById(R.id.image2);
			holder.poiImg = (ImageView)view.findViewById(R.id.imageview_poi);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		// Rebinding fully on each call is what lets the visibility reset at the top of fillView
		// undo a previous row's hidden sections.
		holder.fillView(datas.get(position));
		return view;
	}
	
	class ViewHolder {
		public TextView addrTv;
		public TextView timeTv;
		public TextView checkInTv;
		public TextView checkOutTv;
		public TextView nameTv;
		public TextView payTv;
		public View checkInView;
		public View checkOutView;
		public ImageView img1;
		public ImageView img2;
		public ImageView poiImg;
		
		public void fillView(GeneralOrderBean bean) {
			// recycled rows may have been hidden for a previous order type
			checkOutView.setVisibility(View.VISIBLE);
			checkInView.setVisibility(View.VISIBLE);
			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.VISIBLE);
			int orderType = bean.getOrderType();
			// Types 2 to 5 hide check-out. Together with the next check, types 3 and 4 hide both
			// sections, types 2 and 5 keep only check-in, and all other types, 6 included, show
			// both.
			if(orderType==2 || orderType==3 || orderType==4 || orderType==5 || orderType==3) {
				checkOutView.setVisibility(View.GONE);
			}
			if(orderType==4 || orderType==3) {
				checkInView.setVisibility(View.GONE);
			}
			
			// Empty or null values are written as "" so a recycled row never keeps the previous
			// order's text.
			if(!TextUtils.isEmpty(bean.getPoiAddr())) {
				addrTv.setText(bean.getPoiAddr());
			} else {
				addrTv.setText("");
			}
			
			if(!TextUtils.isEmpty(bean.getPoiName())) {
				nameTv.setText(bean.getPoiName());
			} else {
				nameTv.setText("");
			}
			
			timeTv.setText(DateUtils.longToStr(bean.getTime(), DateUtils.TIME_FORMAT_ONE));
			
			// Type 6 gets its check-out text in TIME_FORMAT_TWO, other types in TIME_FORMAT_ONE.
			if(orderType==6) {
				// Check-out text is written even for types whose check-out section was just
				// hidden; it is simply not visible.
				checkOutTv.setText(DateUtils.longToStr(bean.getCheckOut(), DateUtils.TIME_FORMAT_TWO));
			} else {
				checkOutTv.setText(DateUtils.longToStr(bean.getCheckOut(), DateUtils.TIME_FORMAT_ONE));
			}
			
			// Check-in text is only written while its section is visible, which after the checks
			// above means any type except 3 and 4.
			if(checkInView.getVisibility()==View.VISIBLE) {
				if(orderType==6) {
					checkInTv.setText(DateUtils.longToStr(bean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
				} else {
					checkInTv.setText(DateUtils.longToStr(bean.getCheckIn(), DateUtils.TIME_FORMAT_ONE));
				}
			}
			
			// The icon is looked up by name at runtime, so every order type that reaches this
			// adapter needs a drawable named order_ plus the number, such as order_6 for type 6.
			poiImg.setImageDrawable(mContext.getResources().getDrawable(
					mContext.getResources().getIdentifier("order_"+orderType, "drawable", mContext.getPackageName())));
			
			// getIdentifier returns 0 when no drawable has that name. For example, type 2 with no
			// order2_2 drawable hides img1, and the reset at the top of fillView shows it again
			// for the next row.
			int res = mContext.getResources().getIdentifier("order2_"+orderType, "drawable", mContext.getPackageName());
			if(res!=0)
				img1.setImageResource(res);
			else
				img1.setVisibility(View.GONE);
			res = mContext.getResources().getIdentifier("order3_"+orderType, "drawable", mContext.getPackageName());
			if(res!=0)
				img2.setImageResource(res);
			else
				img2.setVisibility(View.GONE);
			// The price is passed with unit 0 and a false first flag, unlike the trip adapters,
			// which pass the bean's unit and three true flags.
			Tools.setPrice(mContext, payTv, bean.getPrice(), 0, false, true, true);
		}
	}
}
