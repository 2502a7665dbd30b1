/*
 * Holds a flat set of thirty string values that a product entry reaches through
 * ProductDetailBean.sourceValue. Each value has a plain getter and setter with no validation.
 * Every field is a String, even those named like numbers or flags, such as index, page, skuid and
 * autoplay, so values are stored and printed exactly as given. toString renders all thirty fields
 * in declaration order.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;

/**
 * Serializable, so it can be written as part of a serialized ProductDetailBean. All its fields are
 * Strings, and its serial version UID is computed from the class structure because none is
 * declared.
 */
public class ProductSourceValueBean implements Serializable {

    /**
     * Every field stays null until its setter is called, because nothing here supplies defaults.
     */
    private String rec2ad;
    private String reason;
    private String psource;
    private String monetization;
    /**
     * source, sid, flow, expid, promotion and reqsig repeat names found on ProductDetailBean.
     * index, page, source, skuid, flow, sid, expid and reqsig also repeat on the feedback and
     * similar beans. Each object keeps its own value, and none copies to another.
     */
    private String source;
    private String sid;
    private String cvgindex;
    private String comtyp;
    private String pricetype;
    private String saleinfo;
    private String trap;
    private String flow;
    private String foot;
    private String cvgpage;
    /**
     * Held as text, so a value such as "3" is never parsed or range-checked here. page, cvgindex
     * and cvgpage are kept the same way.
     */
    private String index;
    private String autoplay;
    private String loga;
    private String p;
    private String footname;
    private String reasonid;
    private String geneid;
    private String bigsale;
    private String playshow;
    private String page;
    private String skutype;
    private String skuid;
    private String jumptype;
    private String expid;
    private String promotion;
    private String reqsig;

    public String getRec2ad() {
        return rec2ad;
    }

    public void setRec2ad(String rec2ad) {
        this.rec2ad = rec2ad;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getPsource() {
        return psource;
    }

    public void setPsource(String psource) {
        this.psource = psource;
    }

    public String getMonetization() {
        return monetization;
    }

    public void setMonetization(String monetization) {
        this.monetization = monetization;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCvgindex() {
        return cvgindex;
    }

    public void setCvgindex(String cvgindex) {
        this.cvgindex = cvgindex;
    }

    public String getComtyp() {
        return comtyp;
    }

    public void setComtyp(String comtyp) {
        this.comtyp = comtyp;
    }

    public String getPricetype() {
        return pricetype;
    }

    public void setPricetype(String pricetype) {
        this.pricetype = pricetype;
    }

    public String getSaleinfo() {
        return saleinfo;
    }

    public void setSaleinfo(String saleinfo) {
        this.saleinfo = saleinfo;
    }

    public String getTrap() {
        return trap;
    }

    public void setTrap(String trap) {
        this.trap = trap;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getFoot() {
        return foot;
    }

    public void setFoot(String foot) {
        this.foot = foot;
    }

    public String getCvgpage() {
        return cvgpage;
    }

    public void setCvgpage(String cvgpage) {
        this.cvgpage = cvgpage;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getAutoplay() {
        return autoplay;
    }

    public void setAutoplay(String autoplay) {
        this.autoplay = autoplay;
    }

    public String getLoga() {
        return loga;
    }

    public void setLoga(String loga) {
        this.loga = loga;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getFootname() {
        return footname;
    }

    public void setFootname(String footname) {
        this.footname = footname;
    }

    public String getReasonid() {
        return reasonid;
    }

    public void setReasonid(String reasonid) {
        this.reasonid = reasonid;
    }

    public String getGeneid() {
        return geneid;
    }

    public void setGeneid(String geneid) {
        this.geneid = geneid;
    }

    public String getBigsale() {
        return bigsale;
    }

    public void setBigsale(String bigsale) {
        this.bigsale = bigsale;
    }

    public String getPlayshow() {
        return playshow;
    }

    public void setPlayshow(String playshow) {
        this.playshow = playshow;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSkutype() {
        return skutype;
    }

    public void setSkutype(String skutype) {
        this.skutype = skutype;
    }

    public String getSkuid() {
        return skuid;
    }

    public void setSkuid(String skuid) {
        this.skuid = skuid;
    }

    public String getJumptype() {
        return jumptype;
    }

    public void setJumptype(String jumptype) {
        this.jumptype = jumptype;
    }

    public String getExpid() {
        return expid;
    }

    public void setExpid(String expid) {
        this.expid = expid;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public String getReqsig() {
        return reqsig;
    }

    public void setReqsig(String reqsig) {
        this.reqsig = reqsig;
    }

    /**
     * Every value is single-quoted because every field is a String. An index of "1" prints as
     * index='1', while an unset index prints as index='null', which looks the same as the text
     * null. This line is what ProductDetailBean.toString shows for sourceValue.
     */
    @Override
    public String toString() {
        return "ProductSourceValueBean{" +
                "rec2ad='" + rec2ad + '\'' +
                ", reason='" + reason + '\'' +
                ", psource='" + psource + '\'' +
                ", monetization='" + monetization + '\'' +
                ", source='" + source + '\'' +
                ", sid='" + sid + '\'' +
                ", cvgindex='" + cvgindex + '\'' +
                ", comtyp='" + comtyp + '\'' +
                ", pricetype='" + pricetype + '\'' +
                ", saleinfo='" + saleinfo + '\'' +
                ", trap='" + trap + '\'' +
                ", flow='" + flow + '\'' +
                ", foot='" + foot + '\'' +
                ", cvgpage='" + cvgpage + '\'' +
                ", index='" + index + '\'' +
                ", autoplay='" + autoplay + '\'' +
                ", loga='" + loga + '\'' +
                ", p='" + p + '\'' +
                ", footname='" + footname + '\'' +
                ", reasonid='" + reasonid + '\'' +
                ", geneid='" + geneid + '\'' +
                ", bigsale='" + bigsale + '\'' +
                ", playshow='" + playshow + '\'' +
                ", page='" + page + '\'' +
                ", skutype='" + skutype + '\'' +
                ", skuid='" + skuid + '\'' +
                ", jumptype='" + jumptype + '\'' +
                ", expid='" + expid + '\'' +
                ", promotion='" + promotion + '\'' +
                ", reqsig='" + reqsig + '\'' +
                '}';
    }
}
