package com.synoria.tripsharing.bean;

import java.io.Serializable;

/**
 * What the share screen shares after a sharing was published: its name, text, web page and picture.
 */
public class WechatShareBean implements Serializable {
    private String sharingName;
    private String sharingContent;
    private String webPageURL;
    private String uri;

    public String getSharingName() {
        return sharingName;
    }

    public void setSharingName(String sharingName) {
        this.sharingName = sharingName;
    }

    public String getSharingContent() {
        return sharingContent;
    }

    public void setSharingContent(String sharingContent) {
        this.sharingContent = sharingContent;
    }

    public String getWebPageURL() {
        return webPageURL;
    }

    public void setWebPageURL(String webPageURL) {
        this.webPageURL = webPageURL;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
