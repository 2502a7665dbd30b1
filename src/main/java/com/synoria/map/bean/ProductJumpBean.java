/*
 * Serializable carrier of the values one screen hands to another when jumping to a product or
 * place view: filter conditions, booking entries, an info bar item, detail data, title, url, ids,
 * the current position and several flags. Every field is set and read through plain accessors with
 * no checks. Unset references stay null, and unset numbers and flags stay zero or false.
 */
package com.synoria.map.bean;

import com.synoria.bean.NewTravelBookBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance needs every non-null field value, including list elements, to be
 * serializable too. With no declared serialVersionUID the runtime derives one from the class
 * shape, so changing the fields makes earlier serialized forms unreadable.
 */
public class ProductJumpBean implements Serializable{
    private FilterConditionBean filterBean;
    private int poiType;
    private POIDetailBookInfoBean bookInfoBean;
    private List<POIDetailBookInfoBean> mList;
    private boolean isShowLeftBtn;
    private boolean isShowRightBtn;
    private InfoBarItem infoBarItem;
    private POIDetailInfoBean poiDetailInfoBean;
    private int currentPosition;
    private String title;
    private String url;
    private int poiId;
    private int userId;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean bBoobuz = false;
    private boolean isClickOtherVender = false;

    /**
     * The accessors drop the is prefix of the field name, so bean tools see this property as
     * clickOtherVender.
     */
    public boolean isClickOtherVender() {
        return isClickOtherVender;
    }

    public void setClickOtherVender(boolean clickOtherVender) {
        isClickOtherVender = clickOtherVender;
    }

    private NewTravelBookBean travelBookBean;
    public NewTravelBookBean getTravelBookBean() {
        return travelBookBean;
    }

    public void setTravelBookBean(NewTravelBookBean travelBookBean) {
        this.travelBookBean = travelBookBean;
    }

    private List<NewTravelBookBean> travelBookBeans;
    /**
     * Returns the stored list itself, so changes the caller makes show up in this bean.
     */
    public List<NewTravelBookBean> getTravelBookBeans() {
        return travelBookBeans;
    }

    public void setTravelBookBeans(List<NewTravelBookBean> travelBookBeans) {
        this.travelBookBeans = travelBookBeans;
    }

    public boolean isbBoobuz() {
        return bBoobuz;
    }

    public void setbBoobuz(boolean bBoobuz) {
        this.bBoobuz = bBoobuz;
    }

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public FilterConditionBean getFilterBean() {
        return filterBean;
    }

    public void setFilterBean(FilterConditionBean filterBean) {
        this.filterBean = filterBean;
    }

    public int getPoiType() {
        return poiType;
    }

    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * The caller's list is stored and returned without copying, as with the travel book list.
     */
    public List<POIDetailBookInfoBean> getmList() {
        return mList;
    }

    public void setmList(List<POIDetailBookInfoBean> mList) {
        this.mList = mList;
    }

    public POIDetailBookInfoBean getBookInfoBean() {
        return bookInfoBean;
    }

    public void setBookInfoBean(POIDetailBookInfoBean bookInfoBean) {
        this.bookInfoBean = bookInfoBean;
    }

    public boolean isShowLeftBtn() {
        return isShowLeftBtn;
    }

    public void setShowLeftBtn(boolean showLeftBtn) {
        isShowLeftBtn = showLeftBtn;
    }

    public boolean isShowRightBtn() {
        return isShowRightBtn;
    }

    public void setShowRightBtn(boolean showRightBtn) {
        isShowRightBtn = showRightBtn;
    }

    public InfoBarItem getInfoBarItem() {
        return infoBarItem;
    }

    public void setInfoBarItem(InfoBarItem infoBarItem) {
        this.infoBarItem = infoBarItem;
    }

    public POIDetailInfoBean getPoiDetailInfoBean() {
        return poiDetailInfoBean;
    }

    public void setPoiDetailInfoBean(POIDetailInfoBean poiDetailInfoBean) {
        this.poiDetailInfoBean = poiDetailInfoBean;
    }

    /**
     * Defaults to 0 when never set.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
