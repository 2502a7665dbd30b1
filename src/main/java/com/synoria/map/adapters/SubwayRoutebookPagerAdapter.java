/*
 * Builds one SubwayRouteBookInfoItemView page per PublicRouteBean for a ViewPager and keeps the
 * live pages in a SparseArray keyed by position so callers can fetch them. When the page at the
 * starting position is created, a task posted to CommonApplication.zorroHandler selects that route
 * through CTopWnd.SetPublicRouteByIndex with its nPathId and then calls initDataList on the page,
 * in that order. destroyItem removes a page from both the container and the array.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.views.SubwayRouteBookInfoItemView;
import com.synoria.views.UpAndDownRelativeLayout;

import java.util.List;

public class SubwayRoutebookPagerAdapter extends PagerAdapter
{
	private List<PublicRouteBean> mList;
	private SubwayRouteBookInfoItemView.SubwayItemClickCallback itemClickCallback;
	private int showPos;
	private boolean isLoaded;
	private UpAndDownRelativeLayout upAndDownView;
	SparseArray<View> sparseArray;
	public SubwayRoutebookPagerAdapter(Context context,List<PublicRouteBean> mList, SubwayRouteBookInfoItemView.SubwayItemClickCallback subwayItemClickCallback,int position,UpAndDownRelativeLayout upAndDownRelativeLayout)
	{
		this.itemClickCallback = subwayItemClickCallback;
		this.showPos = position;
		this.upAndDownView = upAndDownRelativeLayout;
		this.mList = mList;
		sparseArray = new SparseArray<>();
	}
	
	@Override
	public int getCount() 
	{
		return mList==null?0:mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) 
	{
		// Each page object is its own view, so identity decides the match.
		return view==obj;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int arg1, Object obj) 
	{
		container.removeView((View)obj);
		if(sparseArray!=null && sparseArray.size()>0){
			sparseArray.remove(arg1);
		}
	}
	
	public PublicRouteBean getItem(int pos)
	{
		return mList.get(pos);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The page receives the total count and its own index along with its route.
		final SubwayRouteBookInfoItemView itemView = new SubwayRouteBookInfoItemView(container.getContext(),itemClickCallback,mList.get(position),getCount(),position);
		itemView.setInnerScrollParent(upAndDownView);
		// isLoaded makes this run once, so if the starting page is destroyed and rebuilt, the
		// route is not selected and loaded again.
		if(showPos == position && !isLoaded){
			isLoaded = true;
			CommonApplication.zorroHandler.post(new Runnable(){
				@Override
				public void run() 
				{
					CTopWnd.SetPublicRouteByIndex(mList.get(position).nPathId);
					itemView.initDataList();
				}
			});
		}
		if(sparseArray!=null){
			sparseArray.put(position,itemView);
		}
		container.addView(itemView);
		return itemView;
	}
	public SparseArray<View> getViewList() {
		return sparseArray;
	}
	public View getView(int pos){
		// Returns null for a position that is not currently instantiated.
		return sparseArray.get(pos);
	}
}
