/*
 * Represents one menubar section: a numeric id, a keyword label, and the goods listed under it. An
 * instance is filled either by the three-argument constructor or by the no-argument constructor
 * followed by setters.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;

public class HomeMenubarRsp implements Serializable {
    /**
     * id : 1
     * keyword : 精彩活动
     */

    private int id;
    private String keyword;
    /**
     * Null after the no-argument constructor until setGoodsList runs. The constructor and setter
     * store the given list itself, not a copy.
     */
    private List<MenubarGoodsRsp> goodsList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<MenubarGoodsRsp> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<MenubarGoodsRsp> goodsList) {
        this.goodsList = goodsList;
    }

    public HomeMenubarRsp() {
    }

    public HomeMenubarRsp(int id, String keyword, List<MenubarGoodsRsp> goodsList) {
        this.id = id;
        this.keyword = keyword;
        this.goodsList = goodsList;
    }

    /**
     * goodsList prints through each MenubarGoodsRsp's own toString.
     */
    @Override
    public String toString() {
        return "HomeMenubarRsp{" +
                "id=" + id +
                ", keyword='" + keyword + '\'' +
                ", goodsList=" + goodsList +
                '}';
    }
}
