package com.synoria.shopplatform.bean;

/**
 * An article of the discover list: its title, brand, read count and picture addresses (comma separated).
 */
public class DiscoverDetailBean {
    private String title;
    private String brandName;
    private String pageViewStr;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getPageViewStr() {
        return pageViewStr;
    }

    public String getUrl() {
        return url;
    }
}
