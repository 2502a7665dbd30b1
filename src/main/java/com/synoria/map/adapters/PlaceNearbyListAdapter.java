/*
 * Renders nearby-place categories, each row with a type icon, a name and up to six clickable
 * subtype labels. Every row is inflated fresh, with a landscape or portrait layout chosen from the
 * current configuration. Tapping a row or a label starts a nearby search for the category, plus a
 * subtype. If SynoriaApplication.currState is STATE_DEFAULT, it opens MapActivity with a
 * MapNearFragment bundle; otherwise it starts NewNearbyFragmentActivity with intent extras. The
 * day or night icon set is chosen once, in the constructor.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.MapActivity;
import com.synoria.map.NewNearbyFragmentActivity;
import com.synoria.map.bean.SearchPlaceNearbyBean;
import com.synoria.map.fragments.MapNearFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class PlaceNearbyListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<SearchPlaceNearbyBean> mList;
	
	/**
	 * The day/night flag is read only here, so rows keep the icon set chosen when the adapter was
	 * built.
	 */
	public PlaceNearbyListAdapter(Context context){
		mContext=context;
		mInflater=LayoutInflater.from(mContext);
		isDayNight = DateUtils.isDayNight();
	}
	
	public void setData(List<SearchPlaceNearbyBean> mList){
		this.mList=mList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	/**
	 * Returns null and getItemId returns 0, so callers cannot look up beans through the adapter.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		// convertView is ignored, so each call inflates a new row.
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			v = mInflater.inflate(R.layout.item_place_nearby_land, null);
		}else{
			v = mInflater.inflate(R.layout.item_place_nearby, null);
			// In portrait, the second line and divider are hidden when there are more than four
			// subtypes and the fourth is 0. For example, {3,7,9,0,2} hides them, while {3,7,9,0}
			// does not.
			if(mList.get(position).getTypeArrays().length>4 && mList.get(position).getTypeArrays()[3]==0){
				v.findViewById(R.id.second_line).setVisibility(View.GONE);
				v.findViewById(R.id.middle_divider).setVisibility(View.GONE);
			}
		}
		
		ImageView imageView = (ImageView)v.findViewById(R.id.place_type_img);
		TextView nameTextView=(TextView) v.findViewById(R.id.place_type_name);
		setImageResource(mList.get(position).getPlaceNearbyType(), imageView);
		nameTextView.setText(mList.get(position).getPlaceNearbyName());
		setTextView(v,mList.get(position));
		v.findViewById(R.id.place_type_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked against the current list because setData may have swapped in a shorter
				// list before the click.
				if (position<mList.size()) {
					if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
						Bundle bundle = new Bundle();
						bundle.putInt("category", mList.get(position).getPlaceNearbyType());
						// subType is sent only when the bean has at least one subtype. The first
						// subtype is used.
						if (mList.get(position).getTypeArrays().length>0) {
							bundle.putInt("subType", mList.get(position).getTypeArrays()[0]);
						}
						bundle.putString("fragmentName", MapNearFragment.class.getName());
						MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
					}else {
						Intent intent = new Intent(mContext,NewNearbyFragmentActivity.class);
						intent.putExtra("category", mList.get(position).getPlaceNearbyType());
						if (mList.get(position).getTypeArrays().length>0) {
							intent.putExtra("subType", mList.get(position).getTypeArrays()[0]);
						}
						mContext.startActivity(intent);
					}
				}
			}
		});
		return v;
	}
	
	private void setTextView(View view ,final SearchPlaceNearbyBean nearbyBean){
		TextView view1=(TextView) view.findViewById(R.id.view1);
		TextView view2=(TextView) view.findViewById(R.id.view2);
		TextView view3=(TextView) view.findViewById(R.id.view3);
		TextView view4=(TextView) view.findViewById(R.id.view4);
		TextView view5=(TextView) view.findViewById(R.id.view5);
		TextView view6=(TextView) view.findViewById(R.id.view6);
		// Theme attributes give each label its background. The array is recycled after the loop.
		TypedArray array=ThemeChangeLogic.getViewTyped((Activity) mContext);
		// Index i fills label i+1. Indices above 5 are skipped. A label gets text, a background
		// and a click handler only when a string resource exists for its type (id not 0).
		for (int i = 0; i < nearbyBean.getTypeArrays().length; i++) {
			switch (i) {
			case 0:
				int sId=Tools.getPoiTypeTextId(mContext.getResources(), nearbyBean.getTypeArrays()[0], mContext.getPackageName());
				if (sId!=0) {
					view1.setText(sId);
					view1.setClickable(true);
					view1.setBackgroundDrawable(array.getDrawable(R.styleable.myView_list_item_bg_theme));
					view1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							clickPoiType(nearbyBean, 0);
						}
					});
				}
				break;
			case 1:
				int sId2=Tools.getPoiTypeTextId(mContext.getResources(), nearbyBean.getTypeArrays()[1], mContext.getPackageName());
				if (sId2!=0) {
					view2.setText(sId2);
					view2.setClickable(true);
					view2.setBackgroundDrawable(array.getDrawable(R.styleable.myView_list_item_bg_theme));
					view2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							clickPoiType(nearbyBean, 1);
						}
					});
				}
				break;	
			case 2:
				int sId3=Tools.getPoiTypeTextId(mContext.getResources(), nearbyBean.getTypeArrays()[2], mContext.getPackageName());
				if (sId3!=0) {
					view3.setText(sId3);
					view3.setClickable(true);
					view3.setBackgroundDrawable(array.getDrawable(R.styleable.myView_list_item_bg_theme));
					view3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							clickPoiType(nearbyBean, 2);
						}
					});
				}
				break;
			case 3:
				int sId4=Tools.getPoiTypeTextId(mContext.getResources(), nearbyBean.getTypeArrays()[3], mContext.getPackageName());
				if (sId4!=0) {
					view4.setText(sId4);
					view4.setClickable(true);
					view4.setBackgroundDrawable(array.getDrawable(R.styleable.myView_list_item_bg_theme));
					view4.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							clickPoiType(nearbyBean, 3);
						}
					});
				}
				break;
			case 4:
				int sId5=Tools.getPoiTypeTextId(mContext.getResources(), nearbyBean.getTypeArrays()[4], mContext.getPackageName());
				if (sId5!=0) {
					view5.setText(sId5);
					view5.setClickable(true);
					view5.setBackgroundDrawable(array.getDrawable(R.styleable.myView_list_item_bg_theme));
					view5.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							clickPoiType(nearbyBean, 4);
						}
					});
				}
				break;
			case 5:
				int sId6=Tools.getPoiTypeTextId(mContext.getResources(), nearbyBean.getTypeArrays()[5], mContext.getPackageName());
				if (sId6!=0) {
					view6.setText(sId6);
					view6.setClickable(true);
					view6.setBackgroundDrawable(array.getDrawable(R.styleable.myView_list_item_bg_theme));
					view6.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							clickPoiType(nearbyBean, 5);
						}
					});
				}
				break;		
			}
			
		}
		array.recycle();
	}
	/**
	 * Same routing as a row click, but it sends the subtype at pos. pos must be within the bean's
	 * type array.
	 */
	private void clickPoiType(SearchPlaceNearbyBean nearbyBean,int pos){
		if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
			Bundle bundle = new Bundle();
			bundle.putInt("category", nearbyBean.getPlaceNearbyType());
			bundle.putInt("subType", nearbyBean.getTypeArrays()[pos]);
			bundle.putString("fragmentName", MapNearFragment.class.getName());
			MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
		}else {
			Intent intent=new Intent(mContext,NewNearbyFragmentActivity.class);
			intent.putExtra("category", nearbyBean.getPlaceNearbyType());
			intent.putExtra("subType", nearbyBean.getTypeArrays()[pos]);
			mContext.startActivity(intent);
		}
	}
	private boolean isDayNight;
	private void setImageResource(int poiType , ImageView imageView){
		
		int id=0;
		// Variant 0 is used when the flag is set and variant 1 otherwise.
		if (isDayNight) {
			id=Tools.getPoiTypeImgId(mContext.getResources(), poiType, mContext.getPackageName(),0);
		}else {
			id=Tools.getPoiTypeImgId(mContext.getResources(), poiType, mContext.getPackageName(),1);
		}
		// An id of 0 means no icon exists for this type, so the layout's own image is left
		// unchanged.
		if (id!=0) {
			imageView.setImageResource(id);
		}
	
	}

}
