package com.synoria.map.bean;

import android.text.TextUtils;

import com.synoria.utils.SettingUtil;
import java.io.Serializable;
import java.util.ArrayList;
import com.common.jnibean.MPoint;
import com.synoria.bean.LocomotionFilterBean;
import com.synoria.jnibean.AdminInfo;
import java.util.List;

/**
 * The conditions of a search screen (hotels, restaurants, attractions, trips): dates, people,
 * prices, discounts, stars, cuisines, the centre and admin area. Handed between screens in
 * Intents.
 */
public class FilterConditionBean implements Serializable {

	private AdminInfo[] adminInfos;
	private int adultCount;
	private String centerName;
	private long checkIn;
	private long checkOut;
	private int childCount;
	private int cityId;
	private List<CuisineFilterBean> cuisinesFilterList;
	private List<LocomotionFilterBean> locomotionFilterBeanList;
	private int maxDiscount;
	private int maxPrice;
	private int minDiscount;
	private int minPrice;
	private int peopleCount;
	private String roomGroup;
	private int searchDistance = 100;
	private AdminInfo selectAdmin;
	private List<Integer> selectStar;
	private int thumbLeftIndex;
	private int thumbRightIndex;
	private MPoint mPoint;
	private boolean adminChange;
	private boolean centerChange;
	private boolean hotelDateChanged;
	private boolean hotelPeopleChanged;
	private boolean selectedAllCuisines;
	private boolean selectedAllLocomotion;
	private boolean showNoVancy;
	private boolean isBuxian;

	public AdminInfo[] getAdminInfos() {
		return adminInfos;
	}

	public void setAdminInfos(AdminInfo[] adminInfos) {
		this.adminInfos = adminInfos;
	}

	public int getAdultCount() {
		return adultCount;
	}

	public void setAdultCount(int adultCount) {
		this.adultCount = adultCount;
	}

	public String getCenterName() {
		return centerName;
	}

	public void setCenterName(String centerName) {
		this.centerName = centerName;
	}

	public long getCheckIn() {
		return checkIn;
	}

	public void setCheckIn(long checkIn) {
		this.checkIn = checkIn;
	}

	public long getCheckOut() {
		return checkOut;
	}

	public void setCheckOut(long checkOut) {
		this.checkOut = checkOut;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public List<CuisineFilterBean> getCuisinesFilterList() {
		return cuisinesFilterList;
	}

	public void setCuisinesFilterList(List<CuisineFilterBean> cuisinesFilterList) {
		this.cuisinesFilterList = cuisinesFilterList;
	}

	public List<LocomotionFilterBean> getLocomotionFilterBeanList() {
		return locomotionFilterBeanList;
	}

	public void setLocomotionFilterBeanList(List<LocomotionFilterBean> locomotionFilterBeanList) {
		this.locomotionFilterBeanList = locomotionFilterBeanList;
	}

	public int getMaxDiscount() {
		return maxDiscount;
	}

	public void setMaxDiscount(int maxDiscount) {
		this.maxDiscount = maxDiscount;
	}

	public int getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public int getMinDiscount() {
		return minDiscount;
	}

	public void setMinDiscount(int minDiscount) {
		this.minDiscount = minDiscount;
	}

	public int getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}

	public String getRoomGroup() {
		return roomGroup;
	}

	public void setRoomGroup(String roomGroup) {
		this.roomGroup = roomGroup;
	}

	public int getSearchDistance() {
		return searchDistance;
	}

	public void setSearchDistance(int searchDistance) {
		this.searchDistance = searchDistance;
	}

	public AdminInfo getSelectAdmin() {
		return selectAdmin;
	}

	public void setSelectAdmin(AdminInfo selectAdmin) {
		this.selectAdmin = selectAdmin;
	}

	public List<Integer> getSelectStar() {
		return selectStar;
	}

	public void setSelectStar(List<Integer> selectStar) {
		this.selectStar = selectStar;
	}

	public int getThumbLeftIndex() {
		return thumbLeftIndex;
	}

	public void setThumbLeftIndex(int thumbLeftIndex) {
		this.thumbLeftIndex = thumbLeftIndex;
	}

	public int getThumbRightIndex() {
		return thumbRightIndex;
	}

	public void setThumbRightIndex(int thumbRightIndex) {
		this.thumbRightIndex = thumbRightIndex;
	}

	public MPoint getmPoint() {
		return mPoint;
	}

	public void setmPoint(MPoint mPoint) {
		this.mPoint = mPoint;
	}

	public boolean isAdminChange() {
		return adminChange;
	}

	public void setAdminChange(boolean adminChange) {
		this.adminChange = adminChange;
	}

	public boolean isBuxian() {
		return isBuxian;
	}

	public boolean isCenterChange() {
		return centerChange;
	}

	public void setCenterChange(boolean centerChange) {
		this.centerChange = centerChange;
	}

	public boolean isHotelDateChanged() {
		return hotelDateChanged;
	}

	public void setHotelDateChanged(boolean hotelDateChanged) {
		this.hotelDateChanged = hotelDateChanged;
	}

	public boolean isHotelPeopleChanged() {
		return hotelPeopleChanged;
	}

	public void setHotelPeopleChanged(boolean hotelPeopleChanged) {
		this.hotelPeopleChanged = hotelPeopleChanged;
	}

	public boolean isSelectedAllCuisines() {
		return selectedAllCuisines;
	}

	public void setSelectedAllCuisines(boolean selectedAllCuisines) {
		this.selectedAllCuisines = selectedAllCuisines;
	}

	public boolean isSelectedAllLocomotion() {
		return selectedAllLocomotion;
	}

	public void setSelectedAllLocomotion(boolean selectedAllLocomotion) {
		this.selectedAllLocomotion = selectedAllLocomotion;
	}

	public boolean isShowNoVancy() {
		return showNoVancy;
	}

	/**
	 * Takes over a stored filter of this city. Null leaves the conditions as they are; prices are
	 * taken only when they were stored in the current currency.
	 */
	public void setDbFilterBean(DBFilterBean dbFilterBean) {
		if (dbFilterBean == null) {
			return;
		}
		checkIn = dbFilterBean.getCheckIn();
		checkOut = dbFilterBean.getCheckOut();
		adultCount = dbFilterBean.getAdultCount();
		childCount = dbFilterBean.getChildCount();
		peopleCount = dbFilterBean.getAdultCount() + dbFilterBean.getChildCount();
		if (!TextUtils.isEmpty(dbFilterBean.getRoomGroup())) {
			roomGroup = dbFilterBean.getRoomGroup();
		}
		maxDiscount = dbFilterBean.getMaxCoupon();
		minDiscount = dbFilterBean.getMinCoupon();
		if (dbFilterBean.getMaxPrice() > 0
				&& dbFilterBean.getCurrencyCode() == SettingUtil.getInstance().getCurrency()) {
			maxPrice = dbFilterBean.getMaxPrice();
			minPrice = dbFilterBean.getMinPrice();
			thumbLeftIndex = dbFilterBean.getLeftIndex();
			thumbRightIndex = dbFilterBean.getRightIndex();
		}
		if (!TextUtils.isEmpty(dbFilterBean.getStarListStr())) {
			selectStar = new ArrayList<Integer>();
			for (String star : dbFilterBean.getStarListStr().split(",")) {
				try {
					selectStar.add(Integer.parseInt(star.trim()));
				} catch (NumberFormatException e) {
					// a damaged entry is left out
				}
			}
		}
		if (!TextUtils.isEmpty(dbFilterBean.getCuisineIds())) {
			cuisinesFilterList = new ArrayList<CuisineFilterBean>();
			for (String cuisineId : dbFilterBean.getCuisineIds().split(",")) {
				try {
					CuisineFilterBean cuisine = new CuisineFilterBean();
					cuisine.setId(Integer.parseInt(cuisineId.trim()));
					cuisinesFilterList.add(cuisine);
				} catch (NumberFormatException e) {
					// a damaged entry is left out
				}
			}
			selectedAllCuisines = false;
		}
	}

	public void setIsBuxian(boolean isBuxian) {
		this.isBuxian = isBuxian;
	}


}
