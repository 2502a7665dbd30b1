package com.synoria.bean;

/**
 * Like and dislike counts of a map item, and whether the user has liked or disliked it.
 */
public class LikeDisLikeBean {

    public int nLikeNum;
    public int nUnlikeNum;
    public boolean bLikeByMe;
    public boolean bUnlikedByMe;
}
