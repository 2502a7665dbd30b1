/*
 * Holds one point of interest as a serializable bean whose public, mutable fields callers read and
 * write directly, with no validation. toString is its only method and renders every field in
 * declaration order.
 */
package com.synoria.bean;

import java.io.Serializable;

public class TripPoiInfoBean implements Serializable {

    public long m_lPicId = 0L;
    public String name = "";// 名字
    public float pointx;// 经度
    public float pointy;// 纬度
    public int m_OrigPoitype = 0;
    public int m_poiSponsorType = 0;
    public int m_poiRecommendedType = 0;
    public String m_iconName = "";// 如果不为空，便有自定义小图标，否则为缺省的小图标
    /**
     * Has no initializer, so a new bean starts at 0, which by the rule beside it means the point
     * is not in the POI database until a positive id is assigned.
     */
    public long m_PoiId; // 如果小于等0，表示poi数据库里面没有，如果大于0，表示poi数据库中该poi的Id
    /**
     * Unlike the other string fields this one has no empty-string default, so it stays null until
     * set and toString then prints it as 'null' inside the quotes.
     */
    public String cityname; // 城市
    public String strAddress="";//地址
    public int m_nPackageId=0;//包Id
    public String m_sZipFullPath="";//包路径
    public String m_sOnlineRelativePath="";//在线zip相对路径
    public String m_telephone="";//电话
    public float m_fRank=0;//排名
    public int m_nLikeNumber=0;//赞人数
    public int m_nReadNumber=0;//阅读人数
    public int m_nReviewNumber=0;//评论人数
    public boolean isTopView=false;
    public boolean isShowDeleteView=false;
    public boolean isFooterView=false;
    public boolean isOnline=false;
    public String m_sStaticName="";//主题包地址
    /**
     * Held as an int, unlike the float pair pointx and pointy, so copying a float coordinate here
     * needs a cast and drops its fractional part.
     */
    public int m_nStaticLat=0;//主题包经度
    public int m_nStaticLng=0;//主题包纬度
    public String m_strSummary="";

    @Override
    public String toString() {
        // String fields are wrapped in single quotes while numbers and booleans are not, so an
        // empty name shows as name='' and a null cityname as cityname='null'.
        return "TripPoiInfoBean{" +
                "m_lPicId=" + m_lPicId +
                ", name='" + name + '\'' +
                ", pointx=" + pointx +
                ", pointy=" + pointy +
                ", m_OrigPoitype=" + m_OrigPoitype +
                ", m_poiSponsorType=" + m_poiSponsorType +
                ", m_poiRecommendedType=" + m_poiRecommendedType +
                ", m_iconName='" + m_iconName + '\'' +
                ", m_PoiId=" + m_PoiId +
                ", cityname='" + cityname + '\'' +
                ", strAddress='" + strAddress + '\'' +
                ", m_nPackageId=" + m_nPackageId +
                ", m_sZipFullPath='" + m_sZipFullPath + '\'' +
                ", m_sOnlineRelativePath='" + m_sOnlineRelativePath + '\'' +
                ", m_telephone='" + m_telephone + '\'' +
                ", m_fRank=" + m_fRank +
                ", m_nLikeNumber=" + m_nLikeNumber +
                ", m_nReadNumber=" + m_nReadNumber +
                ", m_nReviewNumber=" + m_nReviewNumber +
                ", isTopView=" + isTopView +
                ", isShowDeleteView=" + isShowDeleteView +
                ", isFooterView=" + isFooterView +
                ", isOnline=" + isOnline +
                ", m_sStaticName='" + m_sStaticName + '\'' +
                ", m_nStaticLat=" + m_nStaticLat +
                ", m_nStaticLng=" + m_nStaticLng +
                ", m_strSummary='" + m_strSummary + '\'' +
                '}';
    }
}
