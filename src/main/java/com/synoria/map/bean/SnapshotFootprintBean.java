/*
 * Serializable record with ids, address, coordinates, text, rating, photos, counters and creation
 * time, all held in public fields that are read and written directly with no checks.
 */
package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

public class SnapshotFootprintBean implements Serializable {
    public int localPoiId;
    public int poiId;
    public String address;
    public float posx;
    public float posy;
    public String content;
    public float rank;
    public String name;
    public String summary; // 摘要
    public int poiType;

    public List<PhotoInfo> poiPhotos;

    public int checkInNum;
    public int likeNum;
    public int talkNum;
    public int readNum;
    public long createTime;

    public long id;


}
