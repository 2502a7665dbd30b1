/*
 * Serializable holder for one place entry: its Identify value, name, summary, photo and numeric
 * id.
 */
package com.synoria.taxi.bean;

import com.synoria.map.bean.Identify;
import com.synoria.shopplatform.bean.PhotoInfo;

import java.io.Serializable;

/**
 * Java serialization also writes identify and photo, so their classes must be serializable
 * whenever those fields are non-null, or writeObject throws NotSerializableException. No
 * serialVersionUID is declared, so the JVM derives one from the class shape.
 */
public class MyPoisBean implements Serializable {
    private Identify identify;
    private String poiName;
    private String summary;
    private PhotoInfo photo;
    private long poiId;

    public Identify getIdentify() {
        return identify;
    }

    public void setIdentify(Identify identify) {
        this.identify = identify;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public PhotoInfo getPhoto() {
        return photo;
    }

    public void setPhoto(PhotoInfo photo) {
        this.photo = photo;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }
}
