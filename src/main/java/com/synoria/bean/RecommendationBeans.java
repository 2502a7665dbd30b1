package com.synoria.bean;

import com.synoria.map.bean.RecommendationItem;
import java.util.List;

/**
 * A page of online reviews (Gson, "comments") with the count of each rank of the POI.
 */
public class RecommendationBeans implements java.io.Serializable {

    private List<RecommendationItem> comments;
    private int rank1;
    private int rank2;
    private int rank3;
    private int rank4;
    private int rank5;

    public List<RecommendationItem> getComments() {
        return comments;
    }

    public void setComments(List<RecommendationItem> comments) {
        this.comments = comments;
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
