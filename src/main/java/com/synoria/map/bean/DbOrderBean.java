/*
 * Flattens a MyOrderBean into a database row and rebuilds it. setMyOrderBean stores the ECab and
 * Expedia sub-orders as Gson JSON strings and copies id, pay status and type. It takes the user id
 * from SettingUtil rather than from the order. getMyOrderBean reverses this into a new
 * MyOrderBean, parsing each non-empty JSON string. The row key primaryId, marked with the xUtils
 * @Id annotation, is separate from the order id.
 */
package com.synoria.map.bean;

import android.text.TextUtils;

import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.db.annotation.Id;

public class DbOrderBean {

    @Id
    private int primaryId;

    public long getUserId() {
        return userId;
    }

    private long userId;

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * A null sub-order leaves its JSON string field unchanged instead of clearing it. Reusing one
     * instance for a different order can therefore keep the earlier order's JSON. myOrderBean must
     * not be null.
     */
    public void setMyOrderBean(MyOrderBean myOrderBean){
        Gson gson = new Gson();
        ECabOrderBean eCabOrderBean = myOrderBean.getECab();
        if(eCabOrderBean != null){
            this.eCabOrderStr = gson.toJson(eCabOrderBean);
        }
        ExpediaOrderBean expediaOrderBean = myOrderBean.getExpedia();
        if(expediaOrderBean != null){
            this.expediaOrderStr = gson.toJson(expediaOrderBean);

        }
        id = myOrderBean.getId();
        payStatus = myOrderBean.getPayStatus();
        userId = SettingUtil.getInstance().getUserId();
        type = myOrderBean.getType();

    }

    /**
     * userId and primaryId are not carried into the result. A null or empty JSON string leaves
     * that sub-order unset, while malformed JSON makes Gson throw.
     */
    public MyOrderBean getMyOrderBean(){
        MyOrderBean myOrderBean = new MyOrderBean();
        Gson gson = new Gson();
        myOrderBean.setId(id);
        myOrderBean.setType(type);
        myOrderBean.setPayStatus(payStatus);
        if(!TextUtils.isEmpty(eCabOrderStr)){
            ECabOrderBean eCabOrderBean = gson.fromJson(eCabOrderStr,ECabOrderBean.class);
            myOrderBean.setECab(eCabOrderBean);
        }

        if(!TextUtils.isEmpty(expediaOrderStr)){
            ExpediaOrderBean expediaOrderBean = gson.fromJson(expediaOrderStr,ExpediaOrderBean.class);
            myOrderBean.setExpedia(expediaOrderBean);
        }

        return myOrderBean;
    }

    public int getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }

    public String geteCabOrderStr() {
        return eCabOrderStr;
    }

    public void seteCabOrderStr(String eCabOrderStr) {
        this.eCabOrderStr = eCabOrderStr;
    }

    public String getExpediaOrderStr() {
        return expediaOrderStr;
    }

    public void setExpediaOrderStr(String expediaOrderStr) {
        this.expediaOrderStr = expediaOrderStr;
    }

    public String getViatorOrderStr() {
        return viatorOrderStr;
    }

    public void setViatorOrderStr(String viatorOrderStr) {
        this.viatorOrderStr = viatorOrderStr;
    }

    private String eCabOrderStr;
    private String expediaOrderStr;
    private String viatorOrderStr;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private long id;

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    private String payStatus;
}
