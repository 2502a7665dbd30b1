package com.synoria.map.bean;

import com.synoria.bean.POIDetailBookInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * The rooms of a hotel as parsed from the room availability answer, split into pay-now and
 * pay-later offers, with the cancel policy and check-in instructions to show.
 */
public class HotelRoomCallBackBean implements Serializable {

	public POIDetailBookInfoBean[] rooms;
	public List<POIDetailBookInfoBean> payNowList;
	public List<POIDetailBookInfoBean> payLaterList;
	public String cancelPolicy;
	public String checkInInstructions;
	public boolean isCancel;
}
