/*
 * Shows a checkable list of locomotion filter options and keeps the selected ones in chosedList,
 * matching them to rows by getId(). The static LocomotionFilterActivity.isSelectAll flag decides
 * how the selection is seeded. When it is set, the constructor starts empty and setDatas selects
 * every option; otherwise the given checked values are copied in. A row tap toggles its checkbox,
 * updates chosedList through add or remove, and then reports the row position to ClickCallBack.
 * Callers read the result through getChosedList or getChoseCount.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.bean.LocomotionFilterBean;
import com.synoria.map.LocomotionFilterActivity;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class LocomotionSelectAdapter extends BaseAdapter{
	private List<LocomotionFilterBean> mList;//全部交通方式列表
	private List<LocomotionFilterBean> chosedList = new ArrayList<LocomotionFilterBean>();			//存储被选中的类型
	private ClickCallBack clickCallback;
	private Context context;
	private LayoutInflater mInflater = null;
	
	/**
	 * checkedValues is copied into the adapter's own list, so later changes to the caller's list
	 * do not alter the selection. While isSelectAll is set, checkedValues is ignored here.
	 */
	public LocomotionSelectAdapter(Context context,List<LocomotionFilterBean> datasList,List<LocomotionFilterBean> checkedValues,ClickCallBack callback){
		if(!LocomotionFilterActivity.isSelectAll && checkedValues!=null){				
			chosedList.addAll(checkedValues);
		}
		clickCallback = callback;
		this.context = context;
		this.mList=datasList;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// mList has no null guard, so it must be set before the list asks for its size.
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup viewGroup) {
		HolderView holderView = null;
		if(convertView == null){
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.cuisine_list_view_item, null);			
			holderView.itemView = convertView.findViewById(R.id.item_layout);
			holderView.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			holderView.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		
		final LocomotionFilterBean bean = mList.get(pos);
		holderView.nameTv.setText(bean.getLocomotionName());		
		
		boolean isChecked =false;
		// The checked state is rebuilt from chosedList on every bind and compared by id. A
		// different instance with the same id therefore still shows as checked.
		for (int i = 0; i < chosedList.size(); i++) {
			LocomotionFilterBean chooseBean = chosedList.get(i);
			if(bean.getId()==chooseBean.getId()){
				isChecked=true;
			}
		}
		
		if (isChecked) {
			holderView.checkBox.setChecked(true);
		} else {
			holderView.checkBox.setChecked(false);
		}
		// A final copy of the holder lets the listener reach the checkbox. The listener is
		// replaced on every bind, so it always refers to the current bean and position.
		final HolderView view = holderView;
		holderView.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(view.checkBox.isChecked()){	//取消
					view.checkBox.setChecked(false);									
					remove(bean);
				}else{	//选中
					view.checkBox.setChecked(true);									
					add(bean);
				}
				if (clickCallback != null) {
					clickCallback.onCallBack(pos);
				}
			}
		});
		return convertView;
	}

	class HolderView{
		public View itemView;
		public CheckBox checkBox;
		public TextView nameTv;
	}
	
	/**
	 * Replaces the options and rebuilds the selection from scratch. Unlike the constructor, this
	 * does not guard checkedValues against null when isSelectAll is false.
	 */
	public void setDatas(List<LocomotionFilterBean> datasList,List<LocomotionFilterBean> checkedValues){
		this.mList=datasList;
		chosedList.clear();		
		if(!LocomotionFilterActivity.isSelectAll ){			
			chosedList.addAll(checkedValues);
		}else{
			chosedList.addAll(datasList);
		}
		notifyDataSetChanged();
	}



	/**
	 * Removes vo by equals first, then removes the last remaining entry with the same id. That way
	 * a separate instance carrying the same id is dropped as well.
	 */
	public void remove(LocomotionFilterBean vo){
		chosedList.remove(vo);
		int pos = -1;
		for (int i = 0; i < chosedList.size(); i++) {
			LocomotionFilterBean chooseBean = chosedList.get(i);
			if(vo.getId()==chooseBean.getId()){
				pos=i;
			}
		}
		if(pos!=-1){
			chosedList.remove(pos);
		}
		notifyDataSetChanged();
	}
	
	public void add(LocomotionFilterBean vo){
		chosedList.add(vo);
		notifyDataSetChanged();
	}
	
	public void removeAll(){
		chosedList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Selects every option in mList; a null mList leaves the selection empty.
	 */
	public void addAll(){
		chosedList.clear();
		if(mList!=null)
		chosedList.addAll(mList);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller change the adapter's
	 * selection.
	 */
	public List<LocomotionFilterBean> getChosedList(){
		return chosedList;
	}

	public int getChoseCount() {
		return chosedList.size();
	}
		
}
