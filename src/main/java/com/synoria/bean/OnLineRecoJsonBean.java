package com.synoria.bean;

import java.util.List;

/**
 * A page of online reviews of a POI (Gson, "comments") with the count of each rank.
 */
public class OnLineRecoJsonBean implements java.io.Serializable {

    private List<OnLineRecBean> comments;
    private int rank1;
    private int rank2;
    private int rank3;
    private int rank4;
    private int rank5;

    public List<OnLineRecBean> getComments() {
        return comments;
    }

    public int getRank1() {
        return rank1;
    }

    public int getRank2() {
        return rank2;
    }

    public int getRank3() {
        return rank3;
    }

    public int getRank4() {
        return rank4;
    }

    public int getRank5() {
        return rank5;
    }
}
