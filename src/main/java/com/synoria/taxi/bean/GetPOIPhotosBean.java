package com.synoria.taxi.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import java.util.List;

/**
 * The photo list reply of a place: {"photos":[...]}.
 */
public class GetPOIPhotosBean {
    private List<PhotoInfo> photos;

    public List<PhotoInfo> getPhotos() {
        return photos;
    }
}
