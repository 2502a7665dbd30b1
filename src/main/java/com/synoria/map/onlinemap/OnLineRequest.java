/*
 * Fetches travel-book details from OnlineMapLogic using the request language, then turns the reply
 * into a POIDetailInfoBean plus a TravelBookDetailBean. The two entry points send the same request
 * and differ only in the item they read ids and photos from (an InfoBarItem or a RecommendPOIBean)
 * and in the callback they notify. For a travel-book reply, the POI list is merged with the guide
 * entries into OnlinePoiInfoBeans, these become link beans, and the travel-book list becomes
 * summary parts. The helper methods are static and share no state. On failure, on a
 * non-travel-book reply, or on a payload of the wrong type, the callback gets false, the unfilled
 * detail bean and a null travel-book bean.
 */
package com.synoria.map.onlinemap;

import com.common.JniMethods;
import com.common.beans.OnLinePicInfo;
import com.common.beans.OnlinePoiInfoBean;
import com.common.jnibean.RecommendPOIBean;
import com.common.jnibean.TravelBookLinkBean;
import com.common.utils.tools.CommonTools;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelSummaryPartBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.TravelBookLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.GuidBaseInfo;
import com.dorlanor.bean.OnlineObjBean;
import com.dorlanor.bean.PoiBean;
import com.dorlanor.bean.TravelbookBaseDetail;
import com.dorlanor.bean.TravelbookSpecificDetail;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class OnLineRequest {

    /**
     * Sends the request for the search string, admin id and type id, and reports the result to
     * mergeCallBack together with the same mInfoItem it was given. The detail bean is created
     * before the request is sent, so the success branch and every failure branch pass back the
     * same instance.
     */
    public static void asyncGetTravelBookDetailById(String strSearch, String adminId, String typeId, final InfoBarItem mInfoItem, final IMergePOIDataCallBack mergeCallBack) {
        int lang = Tools.getRequestLanguage();
        final POIDetailInfoBean poiDetailInfoBean = new POIDetailInfoBean();
        OnlineMapLogic.getInstance().asyncGetTravelBookDetailById(strSearch, adminId, typeId, lang, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object o, boolean isTravelbook) {
                // isTravelbook false means the reply carries no travel book, so it is reported as
                // a non-match.
                if (isTravelbook) {
                    // Only a BasePoiSearcBean payload is unpacked; its obj is cast to
                    // OnlineObjBean, which holds the POI list, the guide list, the book itself and
                    // the sub-book list.
                    if (o != null && o instanceof BasePoiSearcBean) {
                        OnlineObjBean obj = (OnlineObjBean) ((BasePoiSearcBean) o).getObj();
                        if (obj != null) {
                            List<PoiBean> poilist = obj.getPoilist();
                            List<GuidBaseInfo> guidelist = obj.getGuidelist();
                            TravelbookSpecificDetail tb = obj.getTB();
                            //Process the travelbook info

                            OnLinePicInfo photoinfo = PoiUtils.getPhotoId(tb.getPhotoArr(), mInfoItem.m_sOnlineRelativePath);
                            // If the book's photo array gives no ids, the item's own small picture
                            // and relative path become the only photo. For example, an empty photo
                            // array ends with picIds [m_nSmallPicId] and paths
                            // [m_sOnlineRelativePath].
                            if (photoinfo.getPicIds().size() == 0) {
                                List<Long> picids = new LinkedList<Long>();
                                List<String> paths = new LinkedList<String>();
                                picids.add(mInfoItem.m_nSmallPicId);
                                paths.add(mInfoItem.m_sOnlineRelativePath);
                                photoinfo.setPicIds(picids);
                                photoinfo.setOnlinePaths(paths);
                            }
                            // The arrays are read after the fallback, so they include the
                            // substituted picture when one was added.
                            poiDetailInfoBean.m_lLocalPhotoIds = photoinfo.getPhotoArray();
                            poiDetailInfoBean.m_sOnlinePhotoPaths = photoinfo.getPathArray();
                            poiDetailInfoBean.isOnLineInfo = true;
                            poiDetailInfoBean.m_lServerPoiId = mInfoItem.m_nPoiId;
                            poiDetailInfoBean.m_nTopFuzzyPhotoType = 902;

                            // The order matters: POIs are merged with their guide data first, and
                            // only then converted into link beans. The summary comes from the
                            // sub-book list and is null when that list is null.
                            List<OnlinePoiInfoBean> beans = mergePoiBean(poilist, guidelist);
                            TravelBookDetailBean travelBookDetailBean = getTravelBookBean(beans);
                            travelBookDetailBean.m_Summary = getTravelBookSummary(obj.getTBlist());
                            travelBookDetailBean.isOnline = true;
                            travelBookDetailBean.m_sOnlineRelativePath = mInfoItem.m_sOnlineRelativePath;
                            // The same code 902 is written to the recommended, top-photo and
                            // original type fields here, and to the item's m_OrigPoitype. The
                            // other entry point uses the same value.
                            poiDetailInfoBean.m_poiRecommendedType = 902;
                            poiDetailInfoBean.m_nTopFuzzyPhotoType = 902;
                            poiDetailInfoBean.m_nOrigPoiType = 902;
                            poiDetailInfoBean.m_nOrigPoiType = 902;
                            poiDetailInfoBean.m_strSummary = tb.getTTS();
                            mInfoItem.m_OrigPoitype = 902;
                            if (mergeCallBack != null) {
                                // isTravelbook is always true on this path, so it acts as the
                                // success flag.
                                mergeCallBack.mergeDataCallBack(isTravelbook, poiDetailInfoBean, mInfoItem, travelBookDetailBean);
                            }
                        }
                    } else {
                        // The reply claims to be a travel book but its payload is not a
                        // BasePoiSearcBean.
                        if (mergeCallBack != null) {
                            mergeCallBack.mergeDataCallBack(false, poiDetailInfoBean, mInfoItem, null);
                        }
                    }
                } else {
                    if (mergeCallBack != null) {
                        mergeCallBack.mergeDataCallBack(false, poiDetailInfoBean, mInfoItem, null);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String strMsg) {
                // The exception and the message are dropped. The caller sees the same false result
                // as for a reply that is not a travel book.
                if (mergeCallBack != null) {
                    mergeCallBack.mergeDataCallBack(false, poiDetailInfoBean, mInfoItem, null);
                }
            }
        });
    }

    /**
     * Runs the same flow as asyncGetTravelBookDetailById but is keyed on a RecommendPOIBean. The
     * fallback photo is m_lPicId, the server POI id is m_lItemId, and the result goes to
     * onDataCallBack.
     */
    public static void getTravelBookDetailById(String strSearch, String adminId, String typeId, final RecommendPOIBean recommendPOIBean, final TravelBookLogic.TravelbookDetailInfoCallback callback) {
        int lang = Tools.getRequestLanguage();
        final POIDetailInfoBean poiDetailInfoBean = new POIDetailInfoBean();
        OnlineMapLogic.getInstance().asyncGetTravelBookDetailById(strSearch, adminId, typeId, lang, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object o, boolean isTravelbook) {
                if (isTravelbook) {
                    if (o != null && o instanceof BasePoiSearcBean) {
                        OnlineObjBean obj = (OnlineObjBean) ((BasePoiSearcBean) o).getObj();
                        if (obj != null) {
                            List<PoiBean> poilist = obj.getPoilist();
                            List<GuidBaseInfo> guidelist = obj.getGuidelist();
                            TravelbookSpecificDetail tb = obj.getTB();
                            //Process the travelbook info

                            OnLinePicInfo photoinfo = PoiUtils.getPhotoId(tb.getPhotoArr(), recommendPOIBean.m_sOnlineRelativePath);
                            if (photoinfo.getPicIds().size() == 0) {
                                List<Long> picids = new LinkedList<Long>();
                                List<String> paths = new LinkedList<String>();
                                picids.add(recommendPOIBean.m_lPicId);
                                paths.add(recommendPOIBean.m_sOnlineRelativePath);
                                photoinfo.setPicIds(picids);
                                photoinfo.setOnlinePaths(paths);
                            }
                            poiDetailInfoBean.m_lLocalPhotoIds = photoinfo.getPhotoArray();
                            poiDetailInfoBean.m_sOnlinePhotoPaths = photoinfo.getPathArray();
                            poiDetailInfoBean.isOnLineInfo = true;
                            poiDetailInfoBean.m_lServerPoiId = recommendPOIBean.m_lItemId;
                            poiDetailInfoBean.m_nTopFuzzyPhotoType = 902;

                            List<OnlinePoiInfoBean> beans = mergePoiBean(poilist, guidelist);
                            TravelBookDetailBean travelBookDetailBean = getTravelBookBean(beans);
                            travelBookDetailBean.m_Summary = getTravelBookSummary(obj.getTBlist());

                            travelBookDetailBean.isOnline = true;
                            travelBookDetailBean.m_sOnlineRelativePath = recommendPOIBean.m_sOnlineRelativePath;
                            poiDetailInfoBean.m_poiRecommendedType = 902;
                            poiDetailInfoBean.m_nTopFuzzyPhotoType = 902;
                            poiDetailInfoBean.m_nOrigPoiType = 902;
                            poiDetailInfoBean.m_nOrigPoiType = 902;
                            poiDetailInfoBean.m_strSummary = tb.getTTS();
                            recommendPOIBean.m_OrigPoitype = 902;
                            if (callback != null) {
                                // Passes a literal true instead of isTravelbook; the two are equal
                                // on this path.
                                callback.onDataCallBack(true, poiDetailInfoBean, recommendPOIBean, travelBookDetailBean);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onDataCallBack(false, poiDetailInfoBean, recommendPOIBean, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onDataCallBack(false, poiDetailInfoBean, recommendPOIBean, null);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String strMsg) {
                if (callback != null) {
                    callback.onDataCallBack(false, poiDetailInfoBean, recommendPOIBean, null);
                }
            }
        });
    }

    /**
     * Builds one TravelBookLinkBean per merged POI and keeps the list order, storing them as
     * m_5PopularDestinations. The array length is always beans.size() with no limit, and an empty
     * list gives an empty array.
     */
    public static TravelBookDetailBean getTravelBookBean(List<OnlinePoiInfoBean> beans) {
        TravelBookDetailBean travelBookDetailBean = new TravelBookDetailBean();
        TravelBookLinkBean[] tbL = new TravelBookLinkBean[beans.size()];
        for (int i = 0; i < beans.size(); i++) {
            TravelBookLinkBean tb = new TravelBookLinkBean();
            OnlinePoiInfoBean info = beans.get(i);
            // The photo path and main photo come from guide data, so a POI with no matching guide
            // entry keeps whatever its bean had unset.
            tb.m_sOnlineRelativePath = info.getPhotoPath();
            tb.m_photoId = info.getMainPhoto();

            // This Chinese-name value is overwritten a few lines down. The final name is whatever
            // CommonTools.getOnlineResult picks from the five name variants.
            tb.m_strName = info.getNameZH();
            HashMap<String, String> temp_hashMap = new HashMap<>();
            temp_hashMap.put("name", info.getName());
            temp_hashMap.put("nameZH", info.getNameZH());
            temp_hashMap.put("nameEN", info.getNameEN());
            temp_hashMap.put("namePY", info.getNamePY());
            temp_hashMap.put("nameFR", info.getNameFR());
            // The admin id is narrowed to int before it is passed on. The trailing arguments 0, 0
            // differ from the 6, 0 used for sub-book names in getTravelBookSummary.
            tb.m_strName = CommonTools.getOnlineResult(temp_hashMap, (int) info.getAdminId(), 0, 0);
            tb.isOnline = true;
            tb.m_nItemId = info.getId();
            tb.m_OrigPoitype = info.getType();
            tb.m_poiRecommendedType = info.getRecomType();
            tb.m_poiSponsorType = info.getSubType();
            // Coordinates are copied exactly as the merged POI holds them.
            tb.m_fPtX = info.getX();
            tb.m_fPtY = info.getY();
            tbL[i] = tb;
        }
        travelBookDetailBean.m_5PopularDestinations = tbL;
        return travelBookDetailBean;
    }

    /**
     * Copies every field of each PoiBean into a new OnlinePoiInfoBean, then overlays guide fields
     * from each GuidBaseInfo whose link POI id equals the POI id. A null or empty poilist gives an
     * empty list, never null, and the output keeps the input order.
     */
    public static List<OnlinePoiInfoBean> mergePoiBean(List<PoiBean> poilist, List<GuidBaseInfo> guidelist) {
        List<OnlinePoiInfoBean> beans = new LinkedList<OnlinePoiInfoBean>();
        if (poilist != null && poilist.size() > 0) {
            for (int i = 0; i < poilist.size(); i++) {
                OnlinePoiInfoBean poi = new OnlinePoiInfoBean();
                PoiBean pb = poilist.get(i);
                poi.setId(pb.getId());
                poi.setAdminId(pb.getAdminId());
                poi.setX(pb.getX());
                poi.setY(pb.getY());
                poi.setRecomType(pb.getRecomType());
                poi.setSubType(pb.getSubType());
                poi.setType(pb.getType());
                poi.setName(pb.getName());
                poi.setNameZH(pb.getNameZH());
                poi.setNameEN(pb.getNameEN());
                poi.setNamePY(pb.getNamePY());
                poi.setAddress(pb.getAddress());
                poi.setAddressZH(pb.getAddressZH());
                poi.setAddressEN(pb.getAddressEN());
                poi.setAddressPY(pb.getAddressPY());
                poi.setAdminName(pb.getAdminName());
                poi.setAdminNameZH(pb.getAdminNameZH());
                poi.setAdminNameEN(pb.getAdminNameEN());
                poi.setAdminNamePY(pb.getAdminNamePY());
                poi.setNameFR(pb.getNameFR());
                poi.setAddressFR(pb.getAddressFR());
                poi.setAdminNameFR(pb.getAdminNameFR());
                poi.setHigField(pb.getHigField());
                // The guide list is scanned in full for each POI, so the cost is POIs times
                // guides. When several guide entries match one POI, each match overwrites the
                // last, so the last match's values win.
                if (guidelist != null && guidelist.size() > 0) {
                    for (int j = 0; j < guidelist.size(); j++) {
                        GuidBaseInfo gb = guidelist.get(j);
                        // A POI with no match keeps its guide-derived fields (cuisine, star,
                        // photo, summary and so on) unset.
                        if (pb.getId() == gb.getLinkPoiId()) {
                            poi.setLinkPoiId(gb.getLinkPoiId());
                            poi.setCuisine(gb.getCuisine());
                            poi.setStar(gb.getStar());
                            poi.setLike(gb.getLike());
                            poi.setReviewNumber(gb.getReviewNumber());
                            poi.setReadNumber(gb.getReadNumber());
                            poi.setRank(gb.getRank());
                            poi.setMainPhoto(gb.getMainPhoto());
                            poi.setPhotoPath(gb.getPhotoPath());
                            poi.setSummary(gb.getSummary());
                        }
                    }
                }
                beans.add(poi);
            }
        }
        return beans;
    }

    /**
     * Turns each sub-book into a TravelSummaryPartBean. The first-level link describes the book
     * itself, and the second-level links are parsed from its directory. A null list returns null
     * rather than an empty array.
     */
    public static TravelSummaryPartBean[] getTravelBookSummary(List<TravelbookBaseDetail> list) {
        if (list == null) return null;
        TravelSummaryPartBean[] summaryPartBean = new TravelSummaryPartBean[list.size()];

        for (int i = 0; i < list.size(); i++) {
            TravelbookBaseDetail tbb = list.get(i);
            TravelSummaryPartBean bean = new TravelSummaryPartBean();
            //firstSummary
            TravelBookLinkBean tbp = new TravelBookLinkBean();
            // Marks the link as an online sub-book that is not global; the same flags are applied
            // to every parsed child link below.
            tbp.m_bSubBook = true;
            tbp.m_bSubGlobalBook = false;
            tbp.isOnline = true;
            tbp.m_nItemId = tbb.getId();
            tbp.m_sOnlineRelativePath = tbb.getPhotoPath();
            String nameZH = tbb.getNameZH();
            String nameEN = tbb.getNameEN();
            String nameFR = tbb.getNameFR();
            // Only the Chinese, English and French names are offered here. There are no "name" or
            // "namePY" keys, unlike the POI link names.
            HashMap<String, String> temp_hashMap = new HashMap<>();
            temp_hashMap.put("nameZH", nameZH);
            temp_hashMap.put("nameEN", nameEN);
            temp_hashMap.put("nameFR", nameFR);
            tbp.m_strName = CommonTools.getOnlineResult(temp_hashMap, (int) tbb.getAdminId(), 6, 0);
            bean.m_1stSummary = tbp;
            //subSummaryes
            TravelBookLinkBean[] links = JniMethods.ParseTravelBookLinks(tbb.getDirectory(), tbb.getId());
            if (links != null) {
                for (int j = 0; j < links.length; j++) {
                    // Each parsed link is given the parent book's flags, id and photo path,
                    // replacing whatever the parser set. Every child therefore opens the parent
                    // book and shows the parent's photo.
                    links[j].m_bSubBook = true;
                    links[j].m_bSubGlobalBook = false;
                    links[j].isOnline = true;
                    links[j].m_nItemId = tbb.getId();
                    links[j].m_sOnlineRelativePath = tbb.getPhotoPath();
                }
            }
            bean.m_2ndSummaries = links;
            // Entries are stored by index, so the summary array matches the input list in length
            // and order.
            summaryPartBean[i] = bean;
        }
        return summaryPartBean;
    }
}
