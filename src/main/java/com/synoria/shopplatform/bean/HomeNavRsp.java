package com.synoria.shopplatform.bean;

import java.io.Serializable;

/**
 * An entry of the mall home navigation: its name, pictures (normal and checked), kind and target address.
 */
public class HomeNavRsp implements Serializable {
    private String name;
    private String image;
    private String checkImage;
    private int type;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCheckImage() {
        return checkImage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
