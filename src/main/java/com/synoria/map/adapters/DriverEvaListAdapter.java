/*
 * ListView adapter that shows each driver evaluation as a time, a text and a star rating. getView
 * reuses rows through a tagged ViewHolder whose fillView copies the bean's fields.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.taxi.bean.DriverEvaBean;
import com.synoria.worldlist.R;

import java.util.List;

public class DriverEvaListAdapter extends BaseAdapter {
	public Context context;
	public List<DriverEvaBean> evaBeans;
	public LayoutInflater mInflater;
	
	/**
	 * The list must be non-null, because getCount calls size directly. It is held by reference, so
	 * the caller must notify the adapter after changing it.
	 */
	public DriverEvaListAdapter(Context context,List<DriverEvaBean> evaBeans){
		this.context=context;
		this.evaBeans=evaBeans;
		mInflater=LayoutInflater.from(context);
	}
	
	
	@Override
	public int getCount() {
		return evaBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return evaBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderView;
		if(convertView==null){
			holderView=new ViewHolder();
			convertView=mInflater.inflate(R.layout.driver_eva_list_item, null);
			holderView.evaContent=(TextView) convertView.findViewById(R.id.eva_content);
			holderView.evaRating=(RatingBar) convertView.findViewById(R.id.eva_rating);
			holderView.evaTime=(TextView) convertView.findViewById(R.id.eva_time);
			convertView.setTag(holderView);
		}else{
			holderView=(ViewHolder) convertView.getTag();
		}
		holderView.fillView(evaBeans.get(position));
		return convertView;
	}
	
	public class ViewHolder{
		public TextView evaContent;
		public RatingBar evaRating;
		public TextView evaTime;
		
		public void fillView(DriverEvaBean bean){
			// Appending an empty string makes the value a String, so setText takes it as text
			// whatever getTime returns.
			evaTime.setText(bean.getTime()+"");
			evaContent.setText(bean.evaContent);
			// The bean's rank value sets the stars directly.
			evaRating.setRating(bean.getM_frank());
		}
	}

}
