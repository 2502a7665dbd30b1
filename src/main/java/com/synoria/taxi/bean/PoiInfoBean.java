package com.synoria.taxi.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

/**
 * The information of a place (a user page): its id, summary, text and photos.
 */
public class PoiInfoBean implements Serializable {
    private long inforId;
    private String summary;
    private String content;
    private List<PhotoInfo> photo;

    public long getInforId() {
        return inforId;
    }

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }

    public List<PhotoInfo> getPhoto() {
        return photo;
    }
}
