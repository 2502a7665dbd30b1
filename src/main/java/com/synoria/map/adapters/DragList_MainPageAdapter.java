/*
 * Backs an editable route list with a start row, waypoint rows, a destination row and one extra
 * route-option row after them. The constructor puts the caller's beans into `list`. getView builds
 * each row and wires its remove and move-up buttons. Those handlers edit `list`, the caller's
 * waypoint list and the bean fields, then resize the views through
 * setListViewHeightBasedOnChildren and refresh. Moving a row swaps bean field values rather than
 * list entries, so the caller's start, waypoint and end beans change in place.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class DragList_MainPageAdapter extends BaseAdapter {
	 
	  private Context context; 
	  private ScrollView scrollView;
	  private ListView listView;
	  private ImageView addPosImg;
	  private boolean isShowAdd;
	  /**
	   * Transport mode 6 leaves out every waypoint, so only the start and end rows show, and it
	   * hides the destination's move-up button.
	   */
	  private int transport;

	  private List<TripDetailBean> tripDetailList;
	  /**
	   * Rows in display order: start at index 0, destination last and waypoints between. It holds
	   * the same bean objects the caller passed.
	   */
	  private List<TripDetailBean> list;

	  TripDetailBean tripDetail = new TripDetailBean();
	  TripDetailBean tripDetailStart = new TripDetailBean();
	  TripDetailBean tripDetailEnd = new TripDetailBean();
	  final int  MAX_LIST = 6;
	  final int  TOTAL_LIST = 9;
	  public DragList_MainPageAdapter(Context context, List<TripDetailBean> tripDetailList, TripDetailBean tripDetailStart, TripDetailBean tripDetailEnd, ImageView addPosImg, boolean isShowAdd, int transport, ListView listView, ScrollView scrollView) {
		    this.context = context;
		    this.scrollView=scrollView;
		    this.listView = listView;
		    this.addPosImg = addPosImg;
		    this.isShowAdd = isShowAdd;
		    this.transport = transport;
		    this.tripDetailList = tripDetailList;
		    this.tripDetailStart = tripDetailStart;
		    this.tripDetailEnd = tripDetailEnd;
		    list = new ArrayList<TripDetailBean>();
		    list.add(tripDetailStart);
		    // The add button hides when adding is off or six waypoints exist, and shows when there
		    // are fewer than six. With adding on and more than six, its visibility is left
		    // unchanged.
		    if(!isShowAdd || tripDetailList.size() == MAX_LIST){
		    	addPosImg.setVisibility(View.GONE);
		    }else if(isShowAdd && tripDetailList.size() < MAX_LIST){
		    	addPosImg.setVisibility(View.VISIBLE);
		    }
		    if(transport != 6){
		    	for (int i = 0; i < tripDetailList.size(); i++) {
		    		list.add(tripDetailList.get(i));
		    	}
		    }
		    list.add(tripDetailEnd);
	  }

	  public boolean isEnabled(int position) {

	    return super.isEnabled(position);
	  }
	  
	  
	  public List<TripDetailBean> getList(){
		  return list;
	  }

	  @Override 
	  public View getView(final int position, View convertView, ViewGroup parent) {
	    final ListView parentList=(ListView) parent;
	    LayoutInflater inflater = LayoutInflater.from(context);
	    // Each call inflates a fresh row without reusing convertView, so every row reflects the
	    // current list and theme.
	    View itemView = inflater.inflate(R.layout.item_routesetting, parent,false);
	    final ImageView dragImage=(ImageView) itemView.findViewById(R.id.imageDrag);
	    ImageView removeimage=(ImageView) itemView.findViewById(R.id.imageRemove);
	    ImageView leftimage=(ImageView) itemView.findViewById(R.id.imageleft);
	    removeimage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A row index is the waypoint index plus one, because row 0 is the start: removing
				// row 2 also removes tripDetailList entry 1. Rows 7 and above have no waypoint
				// entry to remove.
				list.remove(position);
				if(position<7){
					tripDetailList.remove(position-1);
				}
				// The add button is shown after every removal, whatever the waypoint count.
				addPosImg.setVisibility(View.VISIBLE);
				setListViewHeightBasedOnChildren(listView);
				notifyDataSetChanged();
			}
		});
	    dragImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves this row up one place by swapping its contents with the row above; on row
				// 1 that swaps with the start.
				changeRank(position);
				notifyDataSetChanged();
			}
		});
	    
	    TextView textView=(TextView) itemView.findViewById(R.id.headtext);
	    // The cast requires the context to be an Activity; the array is recycled right after the
	    // color is read.
	    TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)context);
		textView.setTextColor(typeArray.getColor(R.styleable.myView_menu_text_color, Color.BLACK));
		typeArray.recycle();
	    // Empty names fall back to placeholder text chosen by role. Row 0 is the start, the last
	    // entry of `list` is the destination, the rows between are waypoints, and the extra row
	    // past `list` shows the route-option label.
	    if(position==0){
	    	if (list.get(position).getName().equals("")) {
	    		textView.setText(R.string.sMyPosition);
			}else {
				textView.setText(list.get(position).getName());
			}
	    }else if(position<list.size()-1&&position>0){
	    	if (list.get(position).getName().equals("")) {
	    		textView.setText(R.string.sSetWaypoint);
	    	}else {
	    		textView.setText(list.get(position).getName());
			}
	    }else if(position==list.size()-1){
	    	if (list.get(position).getName().equals("")) {
	    		textView.setText(R.string.sSetDestination);
	    	}else {
	    		textView.setText(list.get(position).getName());
			}
	    }else{
	    	textView.setText(R.string.sPathOption);
	    }
	    
	    // Start and destination are checked before the numbered flags, so with two waypoints the
	    // destination at row 3 gets the destination flag, not waypoint flag 3.
	    int nResId = 0;
	    if(position==0){
	    	nResId=R.drawable.z_flagstart;
	    	removeimage.setImageDrawable(null);
	    }else if(position==list.size()-1){
	    	nResId=R.drawable.z_flagdest;
	    	removeimage.setImageDrawable(null);
	    }else if(position==list.size()){
	    	nResId=R.drawable.z_route_setting;
	    	dragImage.setImageDrawable(null);
	    	removeimage.setImageDrawable(null);
	    }else if(position==1){
	    	nResId=R.drawable.z_flagwaypoint1;
	    }else if(position==2){
	    	nResId=R.drawable.z_flagwaypoint2;
	    }else if(position==3){
	    	nResId=R.drawable.z_flagwaypoint3;
	    }else if(position==4){
	    	nResId=R.drawable.z_flagwaypoint4;
	    }else if(position==5){
	    	nResId=R.drawable.z_flagwaypoint5;
	    }else if(position==6){
	    	nResId=R.drawable.z_flagwaypoint6;
	    }
	    leftimage.setImageResource(nResId);
	    // The start row can be neither moved nor removed, the destination cannot be removed, and
	    // the option row has neither control.
	    if(position == 0){
	    	dragImage.setVisibility(View.GONE);
	    	removeimage.setVisibility(View.GONE);
	    }else if(position == list.size()-1){
	    	removeimage.setVisibility(View.GONE);
	    	if(transport == 6){
	    		dragImage.setVisibility(View.GONE);
	    	}
	    }else if(position == list.size()){
	    	dragImage.setVisibility(View.GONE);
	    	removeimage.setVisibility(View.GONE);
	    }
	    return itemView;
	  }

	  /**
	   * change rank
	   */
	  public void changeRank(int pos) {
	    	// Swaps name, coordinates, street, POI id and type, and short name between rows pos
	    	// and pos-1 through a scratch bean. The bean objects keep their places, so references
	    	// held elsewhere see the swapped values; pos must be at least 1.
	    	TripDetailBean temp = new TripDetailBean();
	    	temp.setName(list.get(pos).getName());
	    	temp.setPointx(list.get(pos).getPointx());
	    	temp.setPointy(list.get(pos).getPointy());
	    	temp.setStreet(list.get(pos).getStreet());
	    	temp.setM_PoiId(list.get(pos).getM_PoiId());
	    	temp.setM_poiType(list.get(pos).getM_poiType());
	    	temp.setSimpleName(list.get(pos).getSimpleName());
	    	
	    	list.get(pos).setName(list.get(pos - 1).getName());
	    	list.get(pos).setPointx(list.get(pos - 1).getPointx());
	    	list.get(pos).setPointy(list.get(pos - 1).getPointy());
	    	list.get(pos).setStreet(list.get(pos - 1).getStreet());
	    	list.get(pos).setM_PoiId(list.get(pos - 1).getM_PoiId());
	    	list.get(pos).setM_poiType(list.get(pos - 1).getM_poiType());
	    	list.get(pos).setSimpleName(list.get(pos - 1).getSimpleName());
	    	
	    	list.get(pos - 1).setName(temp.getName());
	    	list.get(pos - 1).setPointx(temp.getPointx());
	    	list.get(pos - 1).setPointy(temp.getPointy());
	    	list.get(pos - 1).setStreet(temp.getStreet());
	    	list.get(pos - 1).setM_PoiId(temp.getM_PoiId());
	    	list.get(pos - 1).setM_poiType(temp.getM_poiType());
	    	list.get(pos - 1).setSimpleName(temp.getSimpleName());
	    	 
	    
	  }
	  
	  @Override
	  public int getCount() {
		  // Mode 6 shows exactly the start and destination; otherwise one extra row beyond `list`
		  // holds the route options.
		  if(transport==6){
			  return 2;
		  }else {
			  return list.size()+1;
		}
	  }

	  @Override 
	  public Object getItem(int position) { 
	    return null;
	  }

	  @Override 
	  public long getItemId(int position) { 
	    return 0; 
	  }
	  
	  /**
	   * Sizes the scroll view to a capped number of rows and the list view to all rows, with every
	   * row measured at the height of row 0. Example: 5 rows of 50px with 1px dividers. Portrait
	   * caps at 6, so the scroll view gets 5*50+4=254; landscape caps at 2, giving 2*50+4=104. The
	   * list view gets 254 either way, and that value is returned.
	   */
	  public int setListViewHeightBasedOnChildren(ListView listView) {
	        ListAdapter listAdapter = listView.getAdapter();
	        if (listAdapter == null) {
	            return 0;
	        }
	        int totalHeightScr = 0;
	        int totalHeightList=0;
	        int num=listAdapter.getCount();
	        // Orientation 1 is portrait.
	        if(context.getResources().getConfiguration().orientation==1){
	        	if(listAdapter.getCount()>6){
	        		num=6;
	        	}
	        }else{
	        	if(listAdapter.getCount()>2){
	        		num=2;
	        	}
	        }
	        for (int i = 0; i < num; i++) {
	            View listItem = listAdapter.getView(0, null, listView);
	            listItem.measure(0, 0);
	            totalHeightScr += listItem.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
	        params.height = totalHeightScr + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	        scrollView.setLayoutParams(params);
	        
	        for (int i = 0; i < listAdapter.getCount(); i++) {
	            View listItem = listAdapter.getView(0, null, listView);
	            listItem.measure(0, 0);
	            totalHeightList += listItem.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams params2 = listView.getLayoutParams();
	        params2.height = totalHeightList + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	        listView.setLayoutParams(params2);
	        return params2.height;
	    }
	  /**
	   * The argument is unused; refreshing makes getView reread the theme color for every row.
	   */
	  public void setTextColor(TypedArray type){
		   notifyDataSetChanged();
	  }
	  
	  
	}
