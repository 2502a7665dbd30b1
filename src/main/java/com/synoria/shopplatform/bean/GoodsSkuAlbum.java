package com.synoria.shopplatform.bean;

import java.io.Serializable;

/**
 * A picture of a goods SKU.
 */
public class GoodsSkuAlbum implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
