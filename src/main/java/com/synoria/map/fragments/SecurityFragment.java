/*
 * Shows a fixed list of seven nearby-place categories in a ListView through SecurityAdapter.
 * initData builds one SearchPlaceNearbyBean per category with a localized name, and every entry
 * gets place type 3001. Six entries carry three sub-type codes with matching name keys; the police
 * entry carries a telephone label list instead. The list instance is passed to the adapter in
 * onCreateView, before onActivityCreated fills it.
 */
package com.synoria.map.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.FavoriteAdapter;
import com.synoria.map.adapters.SecurityAdapter;
import com.synoria.map.bean.SearchPlaceNearbyBean;
import com.synoria.worldlist.R;

import java.util.LinkedList;
import java.util.List;

public class SecurityFragment extends Fragment{

	/**
	 * Cast in onCreateView, so attaching this fragment to any other activity throws
	 * ClassCastException.
	 */
	private SearchActivity mActivity;
	private ListView mListView;
	private SecurityAdapter adapter;
	private List<SearchPlaceNearbyBean> mList =new LinkedList<SearchPlaceNearbyBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (SearchActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_search_placenearby, container, false);
		mListView = (ListView) view.findViewById(R.id.listView);
		// Touch events on the list go to the activity's listener.
		mListView.setOnTouchListener(mActivity.getTounchListener());
		adapter = new SecurityAdapter(mActivity);
		adapter.setData(mList);
		mListView.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	
	/**
	 * change the land or port
	 */	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On rotation, the rename dialogs that FavoriteAdapter holds statically are re-initialised
		// against this activity, but only when they exist.
		super.onConfigurationChanged(newConfig);
		if (FavoriteAdapter.renameDelDialog != null) {
			FavoriteAdapter.renameDelDialog.init(mActivity);
		}
		if (FavoriteAdapter.renameDialog != null) {
			FavoriteAdapter.renameDialog.init(mActivity);
		}
	}
	
	/**
	 * Each call appends seven entries to mList without clearing it first.
	 */
	private void initData(){
		// The police entry sets no sub-type arrays. Its type names hold only the telephone label.
		SearchPlaceNearbyBean p1=new SearchPlaceNearbyBean();
		p1.setPlaceNearbyName(mActivity.getString(com.login.R.string.sPolice));
		List<String> str =new LinkedList<String>();
		str.add(mActivity.getString(com.login.R.string.sTelephone));
		p1.setTypeNames(str);
		p1.setPlaceNearbyType(3001);
		mList.add(p1);
		
		SearchPlaceNearbyBean p2=new SearchPlaceNearbyBean();
		// Sub-type codes and name keys are kept in parallel arrays of three, handed over through
		// setTypeArrays and setSubTypeName.
		int[] arrSubType=new int[3];
		String[] arrSubNames={"s177","s137","s132"};
		p2.setSubTypeName(arrSubNames);
		p2.setPlaceNearbyName(mActivity.getString(com.login.R.string.sSecurity));
		arrSubType[0]=177;
		arrSubType[1]=137;
		arrSubType[2]=132;
		p2.setPlaceNearbyType(3001);
		p2.setTypeArrays(arrSubType);
		mList.add(p2);
		
		SearchPlaceNearbyBean p3=new SearchPlaceNearbyBean();
		int[] arrHealthSubType=new int[3];
		String[] arrHealthSubNames={"s110","s250","s111"};
		p3.setSubTypeName(arrHealthSubNames);
		p3.setPlaceNearbyName(mActivity.getString(com.login.R.string.sHealth));
		arrHealthSubType[0]=110;
		arrHealthSubType[1]=250;
		arrHealthSubType[2]=111;
		p3.setTypeArrays(arrHealthSubType);
		p3.setPlaceNearbyType(3001);
		mList.add(p3);
		
		SearchPlaceNearbyBean p4=new SearchPlaceNearbyBean();
		int[] arrTransSubType=new int[3];
		String[] arrTransSubNames=new String[3];
		p4.setPlaceNearbyName(mActivity.getString(com.login.R.string.sTransport));
		arrTransSubType[0]=22;
		arrTransSubType[1]=23;
		arrTransSubType[2]=20;
		// setSubTypeName receives the array before its elements are assigned, and the elements are
		// filled in place on the following lines.
		p4.setSubTypeName(arrTransSubNames);
		arrTransSubNames[0]="s922";
		arrTransSubNames[1]="s923";
		arrTransSubNames[2]="s920";

		p4.setTypeArrays(arrTransSubType);
		p4.setPlaceNearbyType(3001);
		mList.add(p4);
		
		SearchPlaceNearbyBean p5=new SearchPlaceNearbyBean();
		String[] arrAirSubNames={"s25","s212","s306"};
		p5.setSubTypeName(arrAirSubNames);
		int[] arrAirSubType=new int[3];
		p5.setPlaceNearbyName(mActivity.getString(com.login.R.string.sAirport));
		arrAirSubType[0]=25;
		arrAirSubType[1]=212;
		arrAirSubType[2]=306;
		p5.setTypeArrays(arrAirSubType);
		p5.setPlaceNearbyType(3001);
		mList.add(p5);
		
		SearchPlaceNearbyBean p6=new SearchPlaceNearbyBean();
		String[] arrConSubNames={"s381","s216","s181"};
		p6.setSubTypeName(arrConSubNames);
		int[] arrConSubType=new int[3];
		p6.setPlaceNearbyName(mActivity.getString(com.login.R.string.sConvenient));
		arrConSubType[0]=102;
		arrConSubType[1]=216;
		arrConSubType[2]=181;
		p6.setTypeArrays(arrConSubType);
		p6.setPlaceNearbyType(3001);
		mList.add(p6);
		
		SearchPlaceNearbyBean p7=new SearchPlaceNearbyBean();
		String[] arrPleSubNames={"s219","s972","s51"};
		p7.setSubTypeName(arrPleSubNames);
		int[] arrPleSubType=new int[3];
		p7.setPlaceNearbyName(mActivity.getString(com.login.R.string.sPleasure));
		arrPleSubType[0]=219;
		arrPleSubType[1]=72;
		arrPleSubType[2]=51;
		p7.setPlaceNearbyType(3001);
		p7.setTypeArrays(arrPleSubType);
		mList.add(p7);
	}
	
	
}
