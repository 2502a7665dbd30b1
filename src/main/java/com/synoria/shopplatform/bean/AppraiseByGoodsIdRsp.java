/*
 * Response holder with two lists, goodsAppraiseTag entries and appraise entries. Each list is null
 * until its setter runs, so callers must check for null as well as for an empty list.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;

public class AppraiseByGoodsIdRsp implements Serializable {

    /**
     * The getter below returns this list itself, not a copy, so a caller that changes it changes
     * this response.
     */
    private List<GoodsAppraiseTagBean> goodsAppraiseTag;

    public List<GoodsAppraiseTagBean> getGoodsAppraiseTag() {
        return goodsAppraiseTag;
    }

    public void setGoodsAppraiseTag(List<GoodsAppraiseTagBean> goodsAppraiseTag) {
        this.goodsAppraiseTag = goodsAppraiseTag;
    }

    private List<ApraiseBean> appraise;

    public List<ApraiseBean> getAppraise() {
        return appraise;
    }

    public void setAppraise(List<ApraiseBean> appraise) {
        this.appraise = appraise;
    }



}
