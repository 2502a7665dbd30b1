/*
 * Picks dip text sizes for navigation labels from the label's length, and looks up or filters road
 * book entries by path index and traffic flag; the helpers are static and keep no state.
 */
package com.synoria.map.logics;

import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.synoria.bean.RoadbookInfoBean;

import java.util.ArrayList;
import java.util.List;

public class NaviInfoLogic {
	private static NaviInfoLogic instance;

	private NaviInfoLogic() {
	}

	public static NaviInfoLogic getInstance() {
		if (instance == null) {
			instance = new NaviInfoLogic();
		}
		return instance;
	}


	/**
	 * Sizes step down with length: up to 7 characters get 18 dip, 8 to 10 get 15, and longer names
	 * get 12. A null or empty name leaves the view unchanged.
	 */
	public static void setTextSize(String name, TextView textView, boolean isIncooming) {
		if (!TextUtils.isEmpty(name)) {
			int count = name.length();
			int textSize = 18;
			if (count <= 7) {
				textSize = 18;
			} else if (count <= 10) {
				textSize = 15;
			} else {
				textSize = 12;
			}
			if (textSize > 0) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			}
		}
	}

	/**
	 * Up to 4 characters get 36 dip, 5 or 6 get 26, and longer names get 14.
	 */
	public static void setExitTextSize(String name, TextView textView, boolean isIncooming) {
		if (!TextUtils.isEmpty(name)) {
			int count = name.length();
			if (count <= 2) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
			} else if (count <= 4) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
			} else if (count <= 6) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
			} else {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}
		}
	}

	/**
	 * Returns the first entry in list order whose nPathIndex is at least the index and whose
	 * traffic flag matches, or null if none does. An index of -1 selects the last entry, and an
	 * empty list gives null. Example: path indexes 0, 4 and 9 with index 5 return the 9 entry.
	 */
	public static RoadbookInfoBean getRoadBeanByManeuIndex(List<RoadbookInfoBean> mRoadbookArray, int mNextManeuIndex, boolean bIsTrafficBook) {
		RoadbookInfoBean roadBook = null;
		for (RoadbookInfoBean roadbookInfoBean:mRoadbookArray){
			if(mNextManeuIndex==-1){
				roadBook = mRoadbookArray.get(mRoadbookArray.size() - 1);
				break;
			}
			if (roadbookInfoBean.nPathIndex >= mNextManeuIndex && bIsTrafficBook == roadbookInfoBean.bIsTrafficBook) {
				
				roadBook = roadbookInfoBean;
				
				break;
			}

		}
		return roadBook;
	}

	/**
	 * Builds a new list that keeps the input order.
	 */
	public static List<RoadbookInfoBean> getFilteredRoadList(List<RoadbookInfoBean> mRoadbookArray, boolean isOpenTrafficCastFlag) {
		RoadbookInfoBean roadbookInfoBean;
		List<RoadbookInfoBean> filteredRoadList = new ArrayList<>();
		int roadNum = mRoadbookArray.size();
		for (int i = 0; i < roadNum; i++) {
			roadbookInfoBean = mRoadbookArray.get(i);
			if (isOpenTrafficCastFlag == roadbookInfoBean.bIsTrafficBook) {
				filteredRoadList.add(roadbookInfoBean);
			}
		}

		return filteredRoadList;
	}
}
