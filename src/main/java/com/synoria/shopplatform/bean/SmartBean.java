package com.synoria.shopplatform.bean;

import java.util.List;

/**
 * An entry of the smart (nearby) list of the mall: a place or user with its title, picture, map
 * position, guide map (poiMap), the mall type it opens (mtype), the user behind it and photos.
 */
public class SmartBean {
    private String title;
    private String mallImage;
    private double x;
    private double y;
    private String poiMap;
    private int mtype;
    private BaseBean baseBean;
    private List<PoiCentradVo> poiCentradVo;

    public String getTitle() {
        return title;
    }

    public String getMallImage() {
        return mallImage;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getPoiMap() {
        return poiMap;
    }

    public int getMtype() {
        return mtype;
    }

    public BaseBean getBaseBean() {
        return baseBean;
    }

    public List<PoiCentradVo> getPoiCentradVo() {
        return poiCentradVo;
    }

    /** The user an entry belongs to. */
    public static class BaseBean {
        private long userid;
        private String name;
        private String image;
        private int gender;
        private int mile;
        private int profile;
        private int reviewNum;
        private float rankeNum;
        private int viewNum;
        private int likeNum;
        private String content;

        public long getUserid() {
            return userid;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public int getGender() {
            return gender;
        }

        public int getMile() {
            return mile;
        }

        public int getProfile() {
            return profile;
        }

        public int getReviewNum() {
            return reviewNum;
        }

        public float getRankeNum() {
            return rankeNum;
        }

        public int getViewNum() {
            return viewNum;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public String getContent() {
            return content;
        }
    }

    /** A photo of an entry. */
    public static class PoiCentradVo {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
