/*
 * Holds nine string values that a product entry reaches through
 * ProductDetailBean.sourceValueFeedback. Each value has a plain getter and setter. The fields are
 * the eight of ProductSourceValueSimilarBean plus tabid, all kept as text without parsing or
 * checks. toString prints them in declaration order with each value single-quoted.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;

public class ProductSourceValueFeedbackBean implements Serializable {

    /**
     * tabid is the only field beyond the eight shared with ProductSourceValueSimilarBean, and like
     * the rest it is null until set.
     */
    private String tabid;

    private String index;
    private String page;
    private String source;
    private String skuid;
    private String flow;
    private String sid;
    private String expid;
    private String reqsig;


    public String getTabid() {
        return tabid;
    }

    public void setTabid(String tabid) {
        this.tabid = tabid;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSkuid() {
        return skuid;
    }

    public void setSkuid(String skuid) {
        this.skuid = skuid;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getExpid() {
        return expid;
    }

    public void setExpid(String expid) {
        this.expid = expid;
    }

    public String getReqsig() {
        return reqsig;
    }

    public void setReqsig(String reqsig) {
        this.reqsig = reqsig;
    }

    /**
     * A null field prints as tabid='null', the same as the text null, since values are quoted
     * without escaping.
     */
    @Override
    public String toString() {
        return "ProductSourceValueFeedbackBean{" +
                "tabid='" + tabid + '\'' +
                ", index='" + index + '\'' +
                ", page='" + page + '\'' +
                ", source='" + source + '\'' +
                ", skuid='" + skuid + '\'' +
                ", flow='" + flow + '\'' +
                ", sid='" + sid + '\'' +
                ", expid='" + expid + '\'' +
                ", reqsig='" + reqsig + '\'' +
                '}';
    }
}
