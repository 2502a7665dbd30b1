/*
 * Routes a chosen search result to whatever the current caller wants, and provides small helpers
 * for result lists. Each click dispatcher switches on the global SynoriaApplication.currState. In
 * the default state it clears map state and opens MapActivity with the clicked item and a list
 * trimmed by limitBeanMost200. In the other states it builds a bean for route, trip,
 * common-address, own-place, chat or map-centre logic, or posts an event on the default EventBus,
 * and most branches then finish the screen and call ActivityUtils.closeSpecial. The limitBeanMost
 * helpers cut a long list down to a window around the clicked position and drop items flagged as
 * deleted, sometimes by editing the passed list in place. Other helpers filter raw results,
 * convert them into map-centre beans or history records, measure straight-line distances and turn
 * pairs of highlight indices into coloured spans.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.login.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared helpers for the search screens. It filters results, measures distances, builds highlight
 * spans, and decides what a chosen result does based on SynoriaApplication.currState.
 */
public class SearchLogic {
    /**
     * Lazily created single instance. The class holds no other state, so callers share behaviour
     * only through the global currState and the logic singletons it calls.
     */
    private static SearchLogic instance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private SearchLogic() {
    }

    public static SearchLogic getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // constructing an instance.
            synchronized (SearchLogic.class) {
                if (instance == null) {
                    instance = new SearchLogic();
                }
            }
        }
        return instance;
    }


    /**
     * 去除id为0且不是poi类型的项
     * @param list
     * @return
     */
    public List<SearchResultItem> getTrimList(List<SearchResultItem> list){
        // Builds a new list, so the input is left untouched. A null or empty input yields an empty
        // list, not null.
        List<SearchResultItem> srList = new ArrayList<>();
        if (list != null && list.size()  > 0) {
            for (SearchResultItem searchResultItem : list) {
                // Keeps an item only when both conditions hold: its category is 1 and its POI id
                // is non-zero. For example, an item with category 1 and id 0 is dropped, and so is
                // an item with category 2 and id 42.
                if (searchResultItem.m_eItemCategory == 1 && searchResultItem.m_poiId != 0)//id为0且不是poi类型的项
                    srList.add(searchResultItem);
            }
        }
        return srList;
    }


    /**
     * searchResultItem转化为MPoint
     *
     * @param searchResultItem
     * @return
     */
    public CenterMapBean conve2Mpoint(SearchResultItem searchResultItem) {
        // Copies the result's x and y into a fresh MPoint and pairs it with the result text as the
        // centre name. A null item throws NullPointerException.
        MPoint centerMapBean = new MPoint();
        centerMapBean.x = searchResultItem.m_fx;
        centerMapBean.y = searchResultItem.m_fy;
        CenterMapBean centerMapBean1 = new CenterMapBean();
        centerMapBean1.centerMapName = searchResultItem.m_strResultText;
        centerMapBean1.mPoint = centerMapBean;
        return centerMapBean1;
    }


    public void saveHistoryItem(InfoBarItem infoBarItem) {
        // Delegates storage to OnlineRecordLogic. The SearchResultItem overload below saves into
        // the same store after converting its item.
        OnlineRecordLogic.saveHistory(infoBarItem);
    }

    public void saveHistoryItem(SearchResultItem item) {
        // Converts the raw result with PoiLogic.searchResult2Inforbar, passing 0 and an empty
        // string as its extra arguments. Both overloads therefore store the same InfoBarItem
        // shape.
        OnlineRecordLogic.saveHistory(PoiLogic.getInstance().searchResult2Inforbar(item, 0, ""));

    }

    //计算两个点的直线距离
    public String getDis(float fromX, float fromY, float toX, float toY) {
        // Tools.CalMeterDist gives the straight-line distance in meters as an int.
        // UnitConvert.ChangeUnit turns it into the display string.
        return UnitConvert.ChangeUnit(Tools.CalMeterDist(fromX, fromY, toX, toY));
    }

    //计算和地图中心点的直线距离
    public int toCenterDis(float x, float y) {
        // Reads the position from CTopWnd on every call. After a state 6 click in any dispatcher
        // below, which calls CTopWnd.SetPosition, distances are measured from the chosen point.
        MPoint centerPoint = CTopWnd.GetPosition();
        // Returns raw meters rather than a formatted string like getDis, which suits numeric
        // comparison.
        return Tools.CalMeterDist(x, y, centerPoint.x, centerPoint.y);
    }

	public Spanned highLight(String text, int[] m_HighLightData, int highlightText) {
        // A null text yields an empty span rather than null, so the result can always be set on a
        // view.
        if (text == null) {
            return new SpannableString("");
        }
        SpannableString spanStr = new SpannableString(text);
        // Without highlight data, the plain text is returned with no spans.
        if (m_HighLightData == null || m_HighLightData.length == 0) {
            return spanStr;
        }
        int lenSrc = text.length();
        // The array holds [start, end] pairs of inclusive character indices. The loop advances i
        // here and again at its bottom, so it steps two at a time and reads elements i and i + 1.
        // An odd trailing value has no partner and is skipped.
        for (int i = 0; i < m_HighLightData.length; i++) {
            if (i + 1 < m_HighLightData.length) {
                // A pair is used only when start is not after end and end lies inside the text.
                // The end is made exclusive by adding 1. For the text "coffee shop" and data {0,
                // 5, 7, 10}, the spans cover "coffee" (0 to 6) and "shop" (7 to 11).
                if (m_HighLightData[i] <= m_HighLightData[i + 1] && m_HighLightData[i + 1] < lenSrc) {
                    // highlightText is a colour int passed straight to ForegroundColorSpan; it is
                    // not text.
                    spanStr.setSpan(new ForegroundColorSpan(highlightText), m_HighLightData[i], m_HighLightData[i + 1] + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // The first unusable pair stops the whole scan. Spans from earlier pairs
                    // remain, but later pairs are not applied even if valid. With {0, 3, 5, 2},
                    // only 0 to 3 is coloured.
                    return spanStr;
                }
            }
            // This is the second step of the pair stride. Without it, every end index would also
            // be read as the next start.
            i++;
        }
        return spanStr;

    }


    /**
     * 处理searchActivity和search更多界面的itemClick逻辑
     * @param activity
     * @param infoBarList
     * @param clickBean
     * @param isTourLine
     * @param clickedPos  当前点击项的位置
     */
    public void clickItemIntentLogic(Activity activity, List<InfoBarItem> infoBarList, InfoBarItem clickBean, int isTourLine,int clickedPos) {
        // Dispatch for an ordinary result click. The other click methods below repeat this switch,
        // differing in their map extras, their permission checks and whether they handle state 9.
        Intent intent;
        // The behaviour depends on the global SynoriaApplication.currState, which is set before
        // the search screen is used. States not listed here, such as 9, do nothing on click.
        switch (SynoriaApplication.currState) {
            case Constant.STATE_DEFAULT://在地图上显示搜索结果
                // Any map screens already in the stack are cleared first, then the old highlight
                // and flags, so the map opened below starts from this search only.
                if (ActivityUtils.isExist2Map()) {
                    ActivityUtils.clearMap2Map();
                }
                MapLogic.cancelHighLight();
                MapLogic.removeAllFlags();
                intent = new Intent(activity, MapActivity.class);
                intent.setAction("search_result");
                intent.putExtra("InfoBarItem", clickBean);
                // The list is cut to at most 100 items around clickedPos before it goes into the
                // intent. When it is not cut, limitBeanMost200 may remove deleted-experience items
                // from infoBarList itself, so the caller's list can shrink as a side effect.
                intent.putExtra("InfoBarList", (Serializable) limitBeanMost200(infoBarList, clickedPos));
                // These extra keys and values must match what MapActivity reads for the
                // search_result action; renaming any of them breaks the hand-off.
                intent.putExtra("mode", 1);
                intent.putExtra("poiHighLight", isTourLine);
                activity.startActivity(intent);
                break;
            case 1://地图界面设置路线起止点进入到search选择
                // State 1 hands the chosen point to RouteLogic as a RouteBean. The coordinates are
                // narrowed to float and the static latitude and longitude to int to fit its
                // setters.
                RouteBean routeBean = new RouteBean();
                routeBean.setX((float) clickBean.m_fx);
                routeBean.setY((float) clickBean.m_fy);
                routeBean.setName(clickBean.m_strResultText);
                routeBean.setPoiId(clickBean.m_nPoiId);
                routeBean.setStaticLat((int) clickBean.m_nStaticLat);
                routeBean.setStaticLng((int) clickBean.m_nStaticLng);
                routeBean.setStaticName(clickBean.m_sStaticName);
                RouteLogic.getInstance().add(routeBean);
                // Most closing branches finish the activity and then call closeSpecial. State 3
                // calls only closeSpecial.
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 2://加入行程
                // The check uses the POI id and the original type. When it fails, only a toast
                // appears and the screen stays open, so another item can be picked.
                if (Constant.isAllowAddToTrip(clickBean.m_nPoiId, clickBean.m_OrigPoitype)) {
                    // PoiLogic.info2TripDetail maps the InfoBarItem to a trip entry, whereas
                    // states 1, 3 and 5 copy their fields inline.
                    TripDetailBean tripDetailBean = PoiLogic.getInstance().info2TripDetail(clickBean);
                    TripLogic.getInstance().addTravel(tripDetailBean);
                    activity.finish();
                    ActivityUtils.closeSpecial();
                } else {
                    Tools.showToast(R.string.sCanNotAddTrip);
                }
                break;
            case 3://设为常用地址
                if (Constant.isAllowSetCommAddr(clickBean.m_nPoiId, clickBean.m_OrigPoitype)) {
                    // currState is reset to default before saving, and this branch does not finish
                    // the activity. A later click on the same screen therefore takes the default
                    // path and opens the map.
                    SynoriaApplication.currState = Constant.STATE_DEFAULT;
                    CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
                    commUseAddrBean.setPointx(clickBean.m_fx);
                    commUseAddrBean.setPointy(clickBean.m_fy);
                    // The record time is stamped at the moment of selection.
                    commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
                    // The stored place name comes from poiAddress, not from m_strResultText as in
                    // the route and chat beans.
                    commUseAddrBean.setsPlaceName(clickBean.poiAddress);
                    commUseAddrBean.setM_PoiId(clickBean.m_nPoiId);
                    commUseAddrBean.setM_poiSponsorType(clickBean.m_poiSponsorType);
                    commUseAddrBean.setM_poiRecommendedType(clickBean.m_poiRecommendedType);
                    commUseAddrBean.setM_OrigPoitype(clickBean.m_OrigPoitype);
                    commUseAddrBean.setM_nPackageId(clickBean.m_nPackageId);
                    commUseAddrBean.setSimpleName(clickBean.m_strSimpleName);
                    commUseAddrBean.setM_nPackageId(clickBean.m_nPackageId);
                    commUseAddrBean.setM_nSmallPicId(clickBean.m_nSmallPicId);
                    commUseAddrBean.setM_sZipFullPath(clickBean.m_sZipFullPath);
                    commUseAddrBean.setM_nStaticLat((int) clickBean.m_nStaticLat);
                    commUseAddrBean.setM_nStaticLng((int) clickBean.m_nStaticLng);
                    commUseAddrBean.setM_sStaticName(clickBean.m_sStaticName);
                    commUseAddrBean.setOnlinePhotoPath(clickBean.m_sOnlineRelativePath);
                    // Saved through the CommonUseAddrLogic singleton; nothing is posted on
                    // EventBus in this branch.
                    CommonUseAddrLogic.getInstance().add(commUseAddrBean);
                    ActivityUtils.closeSpecial();
                } else {
                    Tools.showToast(R.string.sCanNotSetCommAddr);
                }
                break;
            case 4://发送MyPlace去Mapctivity   ---->"通知activity修改自己的家或者工作地址"
                // In this method and in clickHightItemIntentLogic, the own-place update is gated
                // by isAllowOwnByUser. The mid and full panel dispatchers call notifyChange
                // without that check.
                if (Constant.isAllowOwnByUser(clickBean.m_nPoiId, clickBean.m_OrigPoitype)) {
                    OwnPlaceLogic.getInstance().notifyChange(clickBean);
                    activity.finish();
                    ActivityUtils.closeSpecial();
                } else {
                    Tools.showToast(R.string.sCanNotOwnByUser);
                }
                break;
            case 5://聊天中选择位置
                // State 5 returns the point to a chat screen by event rather than by activity
                // result. Subscribers to SelectPosBean on the default EventBus receive it.
                SelectPosBean selectPosBean = new SelectPosBean();
                selectPosBean.setX((float) clickBean.m_fx);
                selectPosBean.setY((float) clickBean.m_fy);
                selectPosBean.setName(clickBean.m_strResultText);
                selectPosBean.setPoiId(clickBean.m_nPoiId);
                selectPosBean.setPoiType(clickBean.m_OrigPoitype);
                EventBus.getDefault().post(selectPosBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 6://移动地图中心到所选项
                // State 6 moves the map centre three ways: MapCenterLogic listeners get a named
                // CenterMapBean, Tools sends a change-centre event, and CTopWnd's position is set
                // directly.
                MPoint centerPoi = new MPoint();
                centerPoi.x = (float) clickBean.m_fx;
                centerPoi.y = (float) clickBean.m_fy;
                CenterMapBean centerMapBean = new CenterMapBean();
                centerMapBean.centerMapName = clickBean.m_strResultText;
                centerMapBean.mPoint = centerPoi;
                MapCenterLogic.getInstance().notifyChange(centerMapBean);
                Tools.sendChangeMapCenterEvent(centerPoi.x, centerPoi.y, true);
                activity.finish();
                ActivityUtils.closeSpecial();
                // SetPosition runs after the activity is finished. toCenterDis reads this same
                // position through CTopWnd.GetPosition.
                CTopWnd.SetPosition(centerPoi.x, centerPoi.y);
                break;
            case 7://发送位置
                // State 7 passes the whole item to ChatUtils.getSendLocationJson and then closes,
                // without posting any event from here.
                ChatUtils.getSendLocationJson(clickBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 8:
                // State 8 finishes and closes before posting, unlike states 5 and 10, which post
                // first. Subscribers receive the clicked InfoBarItem itself.
                activity.finish();
                ActivityUtils.closeSpecial();
                EventBus.getDefault().post(clickBean);
                break;
            case 10://发送所选项的坐标
                // State 10 sends only the coordinates as a new MPoint, so subscribers listening
                // for MPoint on the default EventBus receive it, not the whole item.
                EventBus.getDefault().post(new MPoint((float) clickBean.m_fx, (float) clickBean.m_fy));
                activity.finish();
                ActivityUtils.closeSpecial();
                break;

        }
    }


    /**
     * 处理searchActivity和search更多界面的highlightClick逻辑
     *
     * @param activity
     * @param infoBarList
     * @param clickBean
     * @param isTourLine
     * @param clickedPos
     * @param brandId
     * @param poiType
     */
    public void clickHightItemIntentLogic(Activity activity , List<InfoBarItem> infoBarList, InfoBarItem clickBean,  int isTourLine , int clickedPos, int brandId,int poiType) {
        // Same dispatch as clickItemIntentLogic, used for highlight clicks. It differs in two
        // places: the default branch also carries poitype and brandId, and state 9 is handled.
        Intent intent;
        switch (SynoriaApplication.currState) {
            case Constant.STATE_DEFAULT://在地图上显示搜索结果
                if (ActivityUtils.isExist2Map()) {
                    ActivityUtils.clearMap2Map();
                }
                MapLogic.cancelHighLight();
                MapLogic.removeAllFlags();
                intent = new Intent(activity, MapActivity.class);
                intent.setAction("search_result");
                intent.putExtra("InfoBarItem", clickBean);
                intent.putExtra("InfoBarList", (Serializable) limitBeanMost200(infoBarList, clickedPos));
                intent.putExtra("mode", 1);
                intent.putExtra("poiHighLight", isTourLine);
                // poitype and brandId go into the map intent only here and in
                // clickItemHightShowFullPoiInfo.
                intent.putExtra("poitype", poiType);
                intent.putExtra("brandId",brandId);
                activity.startActivity(intent);
                break;
            case 1://地图界面设置路线起止点进入到search选择
                RouteBean routeBean = new RouteBean();
                routeBean.setX((float) clickBean.m_fx);
                routeBean.setY((float) clickBean.m_fy);
                routeBean.setName(clickBean.m_strResultText);
                routeBean.setPoiId(clickBean.m_nPoiId);
                routeBean.setStaticLat((int) clickBean.m_nStaticLat);
                routeBean.setStaticLng((int) clickBean.m_nStaticLng);
                routeBean.setStaticName(clickBean.m_sStaticName);
                RouteLogic.getInstance().add(routeBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 2://加入行程
                if (Constant.isAllowAddToTrip(clickBean.m_nPoiId, clickBean.m_OrigPoitype)) {
                    TripDetailBean tripDetailBean = PoiLogic.getInstance().info2TripDetail(clickBean);
                    TripLogic.getInstance().addTravel(tripDetailBean);
                    activity.finish();
                    ActivityUtils.closeSpecial();
                } else {
                    Tools.showToast(R.string.sCanNotAddTrip);
                }
                break;
            case 3://设为常用地址
                if (Constant.isAllowSetCommAddr(clickBean.m_nPoiId, clickBean.m_OrigPoitype)) {
                    // As in clickItemIntentLogic, the state is reset and the screen is left open;
                    // only closeSpecial runs.
                    SynoriaApplication.currState = Constant.STATE_DEFAULT;
                    CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
                    commUseAddrBean.setPointx(clickBean.m_fx);
                    commUseAddrBean.setPointy(clickBean.m_fy);
                    commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
                    commUseAddrBean.setsPlaceName(clickBean.poiAddress);
                    commUseAddrBean.setM_PoiId(clickBean.m_nPoiId);
                    commUseAddrBean.setM_OrigPoitype(clickBean.m_OrigPoitype);
                    commUseAddrBean.setM_poiSponsorType(clickBean.m_poiSponsorType);
                    commUseAddrBean.setM_poiRecommendedType(clickBean.m_poiRecommendedType);
                    commUseAddrBean.setM_nPackageId(clickBean.m_nPackageId);
                    commUseAddrBean.setSimpleName(clickBean.m_strSimpleName);
                    commUseAddrBean.setM_nPackageId(clickBean.m_nPackageId);
                    commUseAddrBean.setM_nSmallPicId(clickBean.m_nSmallPicId);
                    commUseAddrBean.setM_sZipFullPath(clickBean.m_sZipFullPath);
                    commUseAddrBean.setM_nStaticLat((int) clickBean.m_nStaticLat);
                    commUseAddrBean.setM_nStaticLng((int) clickBean.m_nStaticLng);
                    commUseAddrBean.setM_sStaticName(clickBean.m_sStaticName);
                    commUseAddrBean.setOnlinePhotoPath(clickBean.m_sOnlineRelativePath);
                    CommonUseAddrLogic.getInstance().add(commUseAddrBean);
                    ActivityUtils.closeSpecial();
                } else {
                    Tools.showToast(R.string.sCanNotSetCommAddr);
                }
                break;
            case 4://发送MyPlace去Mapctivity   ---->"通知activity修改自己的家或者工作地址"
                // Guarded like clickItemIntentLogic: items refused by isAllowOwnByUser produce a
                // toast and keep the screen open.
                if (Constant.isAllowOwnByUser(clickBean.m_nPoiId, clickBean.m_OrigPoitype)) {
                    OwnPlaceLogic.getInstance().notifyChange(clickBean);
                    activity.finish();
                    ActivityUtils.closeSpecial();
                } else {
                    Tools.showToast(R.string.sCanNotOwnByUser);
                }
                break;
            case 5://聊天中选择位置
                SelectPosBean selectPosBean = new SelectPosBean();
                selectPosBean.setX((float) clickBean.m_fx);
                selectPosBean.setY((float) clickBean.m_fy);
                selectPosBean.setName(clickBean.m_strResultText);
                selectPosBean.setPoiId(clickBean.m_nPoiId);

                selectPosBean.setPoiType(clickBean.m_OrigPoitype);
                EventBus.getDefault().post(selectPosBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 6://移动地图中心到所选项

                MPoint centerPoi = new MPoint();
                centerPoi.x = (float) clickBean.m_fx;
                centerPoi.y = (float) clickBean.m_fy;
                CenterMapBean centerMapBean = new CenterMapBean();
                centerMapBean.centerMapName = clickBean.m_strResultText;
                centerMapBean.mPoint = centerPoi;

                MapCenterLogic.getInstance().notifyChange(centerMapBean);
                Tools.sendChangeMapCenterEvent(centerPoi.x, centerPoi.y, true);
                activity.finish();
                ActivityUtils.closeSpecial();
                CTopWnd.SetPosition(centerPoi.x, centerPoi.y);

                break;
            case 7://发送位置
                ChatUtils.getSendLocationJson(clickBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 8:
                activity.finish();
                ActivityUtils.closeSpecial();
                EventBus.getDefault().post(clickBean);
                break;
            case 9://把所选项返回给上一个界面
                // State 9 is the only branch that returns a result to the calling activity, which
                // must have started this screen for a result to receive it. The item key here is
                // infoItem, not the InfoBarItem key used for MapActivity.
                Intent intent1 = new Intent();
                intent1.putExtra("infoItem", clickBean);
                // The list passes through limitBeanMost200 as on the map path, so the same
                // trimming and in-place removal apply.
                intent1.putExtra("InfoBarList", (Serializable) limitBeanMost200(infoBarList, clickedPos));
                activity.setResult(Activity.RESULT_OK, intent1);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 10://发送所选项的坐标
                EventBus.getDefault().post(new MPoint((float) clickBean.m_fx, (float) clickBean.m_fy));
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
        }
    }



    /**
     * 处理searchActivity和search更多界面显示小浮层的逻辑（区别于默认显示的小浮层）
     *
     * @param activity
     * @param infoBarList
     * @param clickBean
     * @param isTourLine
     * @param clickedPos
     */
    public void clickItemShowFullPoiInfo(Activity activity ,List<InfoBarItem> infoBarList, InfoBarItem clickBean, int isTourLine, int clickedPos){
        // Delegates with an empty type name, so the poitypeName extra sent to the map is empty.
        clickItemShowFullPoiInfoWithTitle(activity, infoBarList,clickBean,isTourLine,clickedPos,"");
    }

    public void clickItemShowMidPoiInfo(Activity activity ,List<InfoBarItem> infoBarList, InfoBarItem clickBean, int isTourLine, int clickedPos){
        // Same as the full variant but routes through the mid-size panel dispatcher.
        clickItemShowMidPoiInfoWithTitle(activity, infoBarList,clickBean,isTourLine,clickedPos,"");
    }

    public void clickItemShowMidPoiInfoWithTitle(Activity activity ,List<InfoBarItem> infoBarList, InfoBarItem clickBean, int isTourLine, int clickedPos,String typeName){
        // Like clickItemIntentLogic, but the default branch asks MapActivity for the mid-size info
        // panel and passes typeName. State 9 is not handled, and state 4 has no permission check.
        Intent intent;
        switch (SynoriaApplication.currState) {
            case Constant.STATE_DEFAULT://显示中等的小浮层（进入map会根据isShowMidPoi标志显示小浮层）
                if (ActivityUtils.isExist2Map()) {
                    ActivityUtils.clearMap2Map();
                }
                MapLogic.cancelHighLight();
                MapLogic.removeAllFlags();
                intent = new Intent(activity, MapActivity.class);
                // MapActivity decides which panel to show from this boolean flag; the full-panel
                // dispatchers send isShowFullPoi instead.
                intent.putExtra("isShowMidPoi", true);
                intent.putExtra("InfoBarItem", clickBean);
                if (clickBean.m_OrigPoitype == 903){
                    intent.putExtra("InfoBarList", (Serializable) limitBeanMost200(infoBarList, clickedPos));
                }else
                    intent.putExtra("InfoBarList",(Serializable) limitBeanMost200(infoBarList, clickedPos));
                intent.setAction("search_result");
                intent.putExtra("mode", 1);
                intent.putExtra("poiHighLight", isTourLine);

                // typeName travels as poitypeName; the two delegating overloads above pass an
                // empty one.
                intent.putExtra("poitypeName",typeName);
                activity.startActivity(intent);
                break;
            case 1://地图界面设置路线起止点进入到search选择
                RouteBean routeBean = new RouteBean();
                routeBean.setX((float) clickBean.m_fx);
                routeBean.setY((float) clickBean.m_fy);
                routeBean.setName(clickBean.m_strResultText);
                routeBean.setPoiId(clickBean.m_nPoiId);
                routeBean.setStaticLat((int) clickBean.m_nStaticLat);
                routeBean.setStaticLng((int) clickBean.m_nStaticLng);
                routeBean.setStaticName(clickBean.m_sStaticName);
                RouteLogic.getInstance().add(routeBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 2://加入行程
                if (Constant.isAllowAddToTrip(clickBean.m_nPoiId, clickBean.m_OrigPoitype)) {
                    TripDetailBean tripDetailBean = PoiLogic.getInstance().info2TripDetail(clickBean);
                    TripLogic.getInstance().addTravel(tripDetailBean);
                    activity.finish();
                    ActivityUtils.closeSpecial();
                } else {
                    Tools.showToast(R.string.sCanNotAddTrip);
                }
                break;
            case 3://设为常用地址
                if (Constant.isAllowSetCommAddr(clickBean.m_nPoiId, clickBean.m_OrigPoitype)) {
                    // Same reset as in the other dispatchers: the screen stays open and the next
                    // click follows the default path.
                    SynoriaApplication.currState = Constant.STATE_DEFAULT;
                    CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
                    commUseAddrBean.setPointx(clickBean.m_fx);
                    commUseAddrBean.setPointy(clickBean.m_fy);
                    commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
                    commUseAddrBean.setsPlaceName(clickBean.poiAddress);
                    commUseAddrBean.setM_PoiId(clickBean.m_nPoiId);
                    commUseAddrBean.setM_OrigPoitype(clickBean.m_OrigPoitype);
                    commUseAddrBean.setM_poiSponsorType(clickBean.m_poiSponsorType);
                    commUseAddrBean.setM_poiRecommendedType(clickBean.m_poiRecommendedType);
                    commUseAddrBean.setM_nPackageId(clickBean.m_nPackageId);
                    commUseAddrBean.setSimpleName(clickBean.m_strSimpleName);
                    commUseAddrBean.setM_nPackageId(clickBean.m_nPackageId);
                    commUseAddrBean.setM_nSmallPicId(clickBean.m_nSmallPicId);
                    commUseAddrBean.setM_sZipFullPath(clickBean.m_sZipFullPath);
                    commUseAddrBean.setM_nStaticLat((int) clickBean.m_nStaticLat);
                    commUseAddrBean.setM_nStaticLng((int) clickBean.m_nStaticLng);
                    commUseAddrBean.setM_sStaticName(clickBean.m_sStaticName);
                    commUseAddrBean.setOnlinePhotoPath(clickBean.m_sOnlineRelativePath);
                    CommonUseAddrLogic.getInstance().add(commUseAddrBean);
                    ActivityUtils.closeSpecial();
                } else {
                    Tools.showToast(R.string.sCanNotSetCommAddr);
                }
                break;
            case 4://发送MyPlace去Mapctivity   ---->"通知activity修改自己的家或者工作地址"
                // No isAllowOwnByUser check here, so every clicked item reaches
                // OwnPlaceLogic.notifyChange.
                OwnPlaceLogic.getInstance().notifyChange(clickBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 5://聊天中选择位置
                SelectPosBean selectPosBean = new SelectPosBean();
                selectPosBean.setX((float) clickBean.m_fx);
                selectPosBean.setY((float) clickBean.m_fy);
                selectPosBean.setName(clickBean.m_strResultText);
                selectPosBean.setPoiId(clickBean.m_nPoiId);

                selectPosBean.setPoiType(clickBean.m_OrigPoitype);
                EventBus.getDefault().post(selectPosBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 6://移动地图中心到所选项

                MPoint centerPoi = new MPoint();
                centerPoi.x = (float) clickBean.m_fx;
                centerPoi.y = (float) clickBean.m_fy;
                CenterMapBean centerMapBean = new CenterMapBean();
                centerMapBean.centerMapName = clickBean.m_strResultText;
                centerMapBean.mPoint = centerPoi;

                // Notifies MapCenterLogic and sends the centre event before finishing; CTopWnd is
                // updated last, after the activity has been told to finish.
                MapCenterLogic.getInstance().notifyChange(centerMapBean);
                Tools.sendChangeMapCenterEvent(centerPoi.x, centerPoi.y, true);
                activity.finish();
                ActivityUtils.closeSpecial();
                CTopWnd.SetPosition(centerPoi.x, centerPoi.y);

                break;
            case 7://发送位置
                ChatUtils.getSendLocationJson(clickBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 8:
                activity.finish();
                ActivityUtils.closeSpecial();
                EventBus.getDefault().post(clickBean);

                break;
            case 10://发送所选项的坐标
                EventBus.getDefault().post(new MPoint((float) clickBean.m_fx, (float) clickBean.m_fy));
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
        }
    }

    public void clickItemShowFullPoiInfoWithTitle(Activity activity ,List<InfoBarItem> infoBarList, InfoBarItem clickBean, int isTourLine, int clickedPos,String typeName){
        // Mirror of clickItemShowMidPoiInfoWithTitle. The only change in the default branch is the
        // isShowFullPoi flag in place of isShowMidPoi.
        Intent intent;
        switch (SynoriaApplication.currState) {
            case Constant.STATE_DEFAULT://显示完全的小浮层（进入map会根据isShowFullPoi标志显示小浮层）
                if (ActivityUtils.isExist2Map()) {
                    ActivityUtils.clearMap2Map();
                }
                MapLogic.cancelHighLight();
                MapLogic.removeAllFlags();
                intent = new Intent(activity, MapActivity.class);
                intent.putExtra("isShowFullPoi", true);
                intent.putExtra("InfoBarItem", clickBean);
                if (clickBean.m_OrigPoitype == 903){
                    intent.putExtra("InfoBarList", (Serializable) limitBeanMost200(infoBarList, clickedPos));
                }else
                    intent.putExtra("InfoBarList",(Serializable) limitBeanMost200(infoBarList, clickedPos));
                intent.setAction("search_result");
                intent.putExtra("mode", 1);
                intent.putExtra("poiHighLight", isTourLine);

                intent.putExtra("poitypeName",typeName);
                activity.startActivity(intent);
                break;
            case 1://地图界面设置路线起止点进入到search选择
                RouteBean routeBean = new RouteBean();
                routeBean.setX((float) clickBean.m_fx);
                routeBean.setY((float) clickBean.m_fy);
                routeBean.setName(clickBean.m_strResultText);
                routeBean.setPoiId(clickBean.m_nPoiId);
                routeBean.setStaticLat((int) clickBean.m_nStaticLat);
                routeBean.setStaticLng((int) clickBean.m_nStaticLng);
                routeBean.setStaticName(clickBean.m_sStaticName);
                RouteLogic.getInstance().add(routeBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 2://加入行程
                if (Constant.isAllowAddToTrip(clickBean.m_nPoiId, clickBean.m_OrigPoitype)) {
                    TripDetailBean tripDetailBean = PoiLogic.getInstance().info2TripDetail(clickBean);
                    TripLogic.getInstance().addTravel(tripDetailBean);
                    activity.finish();
                    ActivityUtils.closeSpecial();
                } else {
                    Tools.showToast(R.string.sCanNotAddTrip);
                }
                break;
            case 3://设为常用地址
                if (Constant.isAllowSetCommAddr(clickBean.m_nPoiId, clickBean.m_OrigPoitype)) {
                    SynoriaApplication.currState = Constant.STATE_DEFAULT;
                    CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
                    commUseAddrBean.setPointx(clickBean.m_fx);
                    commUseAddrBean.setPointy(clickBean.m_fy);
                    commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
                    commUseAddrBean.setsPlaceName(clickBean.poiAddress);
                    commUseAddrBean.setM_PoiId(clickBean.m_nPoiId);
                    commUseAddrBean.setM_OrigPoitype(clickBean.m_OrigPoitype);
                    commUseAddrBean.setM_poiSponsorType(clickBean.m_poiSponsorType);
                    commUseAddrBean.setM_poiRecommendedType(clickBean.m_poiRecommendedType);
                    commUseAddrBean.setM_nPackageId(clickBean.m_nPackageId);
                    commUseAddrBean.setSimpleName(clickBean.m_strSimpleName);
                    commUseAddrBean.setM_nPackageId(clickBean.m_nPackageId);
                    commUseAddrBean.setM_nSmallPicId(clickBean.m_nSmallPicId);
                    commUseAddrBean.setM_sZipFullPath(clickBean.m_sZipFullPath);
                    commUseAddrBean.setM_nStaticLat((int) clickBean.m_nStaticLat);
                    commUseAddrBean.setM_nStaticLng((int) clickBean.m_nStaticLng);
                    commUseAddrBean.setM_sStaticName(clickBean.m_sStaticName);
                    commUseAddrBean.setOnlinePhotoPath(clickBean.m_sOnlineRelativePath);
                    CommonUseAddrLogic.getInstance().add(commUseAddrBean);
                    ActivityUtils.closeSpecial();
                } else {
                    Tools.showToast(R.string.sCanNotSetCommAddr);
                }
                break;
            case 4://发送MyPlace去Mapctivity   ---->"通知activity修改自己的家或者工作地址"
                // As in the mid-panel dispatcher, the own-place change is applied without a
                // permission check.
                OwnPlaceLogic.getInstance().notifyChange(clickBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 5://聊天中选择位置
                SelectPosBean selectPosBean = new SelectPosBean();
                selectPosBean.setX((float) clickBean.m_fx);
                selectPosBean.setY((float) clickBean.m_fy);
                selectPosBean.setName(clickBean.m_strResultText);
                selectPosBean.setPoiId(clickBean.m_nPoiId);

                selectPosBean.setPoiType(clickBean.m_OrigPoitype);
                EventBus.getDefault().post(selectPosBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 6://移动地图中心到所选项

                MPoint centerPoi = new MPoint();
                centerPoi.x = (float) clickBean.m_fx;
                centerPoi.y = (float) clickBean.m_fy;
                CenterMapBean centerMapBean = new CenterMapBean();
                centerMapBean.centerMapName = clickBean.m_strResultText;
                centerMapBean.mPoint = centerPoi;

                MapCenterLogic.getInstance().notifyChange(centerMapBean);
                Tools.sendChangeMapCenterEvent(centerPoi.x, centerPoi.y, true);
                activity.finish();
                ActivityUtils.closeSpecial();
                CTopWnd.SetPosition(centerPoi.x, centerPoi.y);

                break;
            case 7://发送位置
                ChatUtils.getSendLocationJson(clickBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 8:
                activity.finish();
                ActivityUtils.closeSpecial();
                EventBus.getDefault().post(clickBean);

                break;
            case 10://发送所选项的坐标
                EventBus.getDefault().post(new MPoint((float) clickBean.m_fx, (float) clickBean.m_fy));
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
        }
    }

    /**
     * 处理searchActivity和search更多界面显示小浮层的逻辑（区别于默认显示的小浮层）
     * @param activity
     * @param infoBarList
     * @param clickBean
     * @param isTourLine
     * @param clickedPos
     * @param brandId
     * @param poitype
     */
    public void clickItemHightShowFullPoiInfo(Activity activity ,List<InfoBarItem> infoBarList, InfoBarItem clickBean, int isTourLine, int clickedPos,int brandId,int poitype){
        // Full-panel variant for highlight clicks. It sends isShowFullPoi together with poitype
        // and brandId but no poitypeName, and like the other panel dispatchers it skips state 9
        // and the own-place check.
        Intent intent;
        switch (SynoriaApplication.currState) {
            case Constant.STATE_DEFAULT://显示完全的小浮层（进入map会根据isShowFullPoi标志显示小浮层）
                if (ActivityUtils.isExist2Map()) {
                    ActivityUtils.clearMap2Map();
                }
                MapLogic.cancelHighLight();
                MapLogic.removeAllFlags();
                intent = new Intent(activity, MapActivity.class);
                intent.putExtra("isShowFullPoi", true);
                intent.setAction("search_result");
                intent.putExtra("InfoBarItem", clickBean);
                intent.putExtra("InfoBarList", (Serializable) limitBeanMost200(infoBarList, clickedPos));
                intent.putExtra("mode", 1);
                intent.putExtra("poitype", poitype);
                intent.putExtra("brandId", brandId);
                intent.putExtra("poiHighLight", isTourLine);
                activity.startActivity(intent);
                break;
            case 1://地图界面设置路线起止点进入到search选择
                RouteBean routeBean = new RouteBean();
                routeBean.setX((float) clickBean.m_fx);
                routeBean.setY((float) clickBean.m_fy);
                routeBean.setName(clickBean.m_strResultText);
                routeBean.setPoiId(clickBean.m_nPoiId);
                routeBean.setStaticLat((int) clickBean.m_nStaticLat);
                routeBean.setStaticLng((int) clickBean.m_nStaticLng);
                routeBean.setStaticName(clickBean.m_sStaticName);
                RouteLogic.getInstance().add(routeBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 2://加入行程
                if (Constant.isAllowAddToTrip(clickBean.m_nPoiId, clickBean.m_OrigPoitype)) {
                    TripDetailBean tripDetailBean = PoiLogic.getInstance().info2TripDetail(clickBean);
                    TripLogic.getInstance().addTravel(tripDetailBean);
                    activity.finish();
                    ActivityUtils.closeSpecial();
                } else {
                    Tools.showToast(R.string.sCanNotAddTrip);
                }
                break;
            case 3://设为常用地址
                if (Constant.isAllowSetCommAddr(clickBean.m_nPoiId, clickBean.m_OrigPoitype)) {
                    SynoriaApplication.currState = Constant.STATE_DEFAULT;
                    CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
                    commUseAddrBean.setPointx(clickBean.m_fx);
                    commUseAddrBean.setPointy(clickBean.m_fy);
                    commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
                    commUseAddrBean.setsPlaceName(clickBean.poiAddress);
                    commUseAddrBean.setM_PoiId(clickBean.m_nPoiId);
                    commUseAddrBean.setM_OrigPoitype(clickBean.m_OrigPoitype);
                    commUseAddrBean.setM_poiSponsorType(clickBean.m_poiSponsorType);
                    commUseAddrBean.setM_poiRecommendedType(clickBean.m_poiRecommendedType);
                    commUseAddrBean.setM_nPackageId(clickBean.m_nPackageId);
                    commUseAddrBean.setSimpleName(clickBean.m_strSimpleName);
                    commUseAddrBean.setM_nPackageId(clickBean.m_nPackageId);
                    commUseAddrBean.setM_nSmallPicId(clickBean.m_nSmallPicId);
                    commUseAddrBean.setM_sZipFullPath(clickBean.m_sZipFullPath);
                    commUseAddrBean.setM_nStaticLat((int) clickBean.m_nStaticLat);
                    commUseAddrBean.setM_nStaticLng((int) clickBean.m_nStaticLng);
                    commUseAddrBean.setM_sStaticName(clickBean.m_sStaticName);
                    commUseAddrBean.setOnlinePhotoPath(clickBean.m_sOnlineRelativePath);
                    CommonUseAddrLogic.getInstance().add(commUseAddrBean);
                    ActivityUtils.closeSpecial();
                } else {
                    Tools.showToast(R.string.sCanNotSetCommAddr);
                }
                break;
            case 4://发送MyPlace去Mapctivity   ---->"通知activity修改自己的家或者工作地址"
                // Own-place change without a permission check, as in the other panel dispatchers.
                OwnPlaceLogic.getInstance().notifyChange(clickBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 5://聊天中选择位置
                SelectPosBean selectPosBean = new SelectPosBean();
                selectPosBean.setX((float) clickBean.m_fx);
                selectPosBean.setY((float) clickBean.m_fy);
                selectPosBean.setName(clickBean.m_strResultText);
                selectPosBean.setPoiId(clickBean.m_nPoiId);

                selectPosBean.setPoiType(clickBean.m_OrigPoitype);
                EventBus.getDefault().post(selectPosBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 6://移动地图中心到所选项

                MPoint centerPoi = new MPoint();
                centerPoi.x = (float) clickBean.m_fx;
                centerPoi.y = (float) clickBean.m_fy;
                CenterMapBean centerMapBean = new CenterMapBean();
                centerMapBean.centerMapName = clickBean.m_strResultText;
                centerMapBean.mPoint = centerPoi;

                MapCenterLogic.getInstance().notifyChange(centerMapBean);
                Tools.sendChangeMapCenterEvent(centerPoi.x, centerPoi.y, true);
                activity.finish();
                ActivityUtils.closeSpecial();
                CTopWnd.SetPosition(centerPoi.x, centerPoi.y);

                break;
            case 7://发送位置
                ChatUtils.getSendLocationJson(clickBean);
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 8:
                activity.finish();
                ActivityUtils.closeSpecial();
                EventBus.getDefault().post(clickBean);

                break;
            case 10://发送所选项的坐标
                EventBus.getDefault().post(new MPoint((float) clickBean.m_fx, (float) clickBean.m_fy));
                activity.finish();
                ActivityUtils.closeSpecial();
                break;
        }
    }
    //超过10项时只保留点击项前后各5项
    public List<InfoBarItem> limitBeanMost10(List<InfoBarItem> infoBarList, int clickedPos) {
        // Windows the list around clickedPos and drops items whose experienceInfo reports
        // deletion. Every item must have a non-null experienceInfo, or this throws
        // NullPointerException.
        int size = infoBarList.size();
        List<InfoBarItem> subList1 = null;
        List<InfoBarItem> subList2 = null;
        // Trimming happens only when there are more than 10 items and the position is
        // non-negative. clickedPos must not exceed size, or subList throws
        // IndexOutOfBoundsException.
        if (size > 10 && clickedPos >= 0) {
            int middle = 5;
            // Takes up to 5 items from clickedPos onwards and up to 5 before it, so at most 10 in
            // total. For size 30 and clickedPos 2, subList2 covers 2 to 7 and subList1 covers 0 to
            // 2, giving 7 items with the clicked one at index 2.
            if (clickedPos + middle <= size)
                subList2 = infoBarList.subList(clickedPos, clickedPos + middle);
            else
                subList2 = infoBarList.subList(clickedPos, size);
            if (clickedPos - middle >= 0)
                subList1 = infoBarList.subList(clickedPos - middle, clickedPos);
            else
                subList1 = infoBarList.subList(0, clickedPos);

            // subList returns views of infoBarList. Copying them into a new ArrayList means the
            // removals below change only the copy, not the caller's list.
            List<InfoBarItem> newListBean = new ArrayList<>();
            if (subList1 != null && subList1.size() > 0)
                newListBean.addAll(subList1);
            if (subList2 != null && subList2.size() > 0)
                newListBean.addAll(subList2);
            for (int i = 0; i < newListBean.size(); i++) {
                if (newListBean.get(i).experienceInfo.isDelete()) {
                    // After a removal, the next item shifts into index i, so i is stepped back to
                    // test it too. Without this, the second of two adjacent deleted items would be
                    // kept.
                    newListBean.remove(i);
                    i--;
                }
            }
            return newListBean;
        }
        // Short lists, or a negative clickedPos, are not copied. Deleted items are removed from
        // the caller's list itself and that same list is returned, so it must be modifiable.
        for (int i = 0; i < infoBarList.size(); i++) {
            if (infoBarList.get(i).experienceInfo.isDelete()) {
                infoBarList.remove(i);
                i--;
            }
        }
        return infoBarList;
    }

    //超过100项时只保留点击项前后各50项
    public List<InfoBarItem> limitBeanMost200(List<InfoBarItem> infoBarList, int clickedPos) {
        // Same window logic as limitBeanMost10 but with 50 on each side, keeping at most 100
        // items. The deletion filter reads experienceDeleted and runs only for experience lists.
        int size = infoBarList.size();
        // The flag comes from the first item of the untrimmed list, before windowing. It still
        // applies when that item falls outside the kept window.
        boolean fixedInfoBarShown = (size > 0) && (infoBarList.get(0).m_OrigPoitype == 903); // first item is for showing ExperienceInfoList
        List<InfoBarItem> subList1 = null;
        List<InfoBarItem> subList2 = null;
        // Example: size 150 and clickedPos 120. subList2 is 120 to 150 (30 items, since 170
        // exceeds 150) and subList1 is 70 to 120 (50 items), so 80 items remain with the clicked
        // one at index 50. In general the clicked item lands at min(clickedPos, 50) before
        // deletions.
        if (size > 100 && clickedPos >= 0) {
            int middle = 50;
            if (clickedPos + middle <= size)
                subList2 = infoBarList.subList(clickedPos, clickedPos + middle);
            else
                subList2 = infoBarList.subList(clickedPos, size);
            if (clickedPos - middle >= 0)
                subList1 = infoBarList.subList(clickedPos - middle, clickedPos);
            else
                subList1 = infoBarList.subList(0, clickedPos);


            List<InfoBarItem> newListBean = new ArrayList<>();
            if (subList1 != null && subList1.size() > 0)
                newListBean.addAll(subList1);
            if (subList2 != null && subList2.size() > 0)
                newListBean.addAll(subList2);

            // For any other list, the deleted flags are ignored and every windowed item is kept.
            if (fixedInfoBarShown) {
                //去掉已删除的经验
                for (int i = 0; i < newListBean.size(); i++) {
                    if (newListBean.get(i).experienceDeleted) {
                        newListBean.remove(i);
                        i--;
                    }
                }
            }
            return newListBean;
        }
        // With at most 100 items nothing is copied. Deleted experiences are removed from
        // infoBarList in place, and that is the list the dispatchers put into the MapActivity
        // intent.
        if (fixedInfoBarShown) {
            //去掉已删除的经验
            for (int i = 0; i < infoBarList.size(); i++) {
                if (infoBarList.get(i).experienceDeleted) {
                    // Stepping i back revisits the element that shifted into this slot.
                    infoBarList.remove(i);
                    i--;
                }
            }
        }
        return infoBarList;
    }

    //超过20项时只保留点击项前后各10项
    public List<InfoBarItem> limitBeanMost20(List<InfoBarItem> infoBarList, int clickedPos) {
        // Same as limitBeanMost200 but with 10 on each side, keeping at most 20 items around
        // clickedPos.
        int size = infoBarList.size();
        boolean fixedInfoBarShown = (size > 0) && (infoBarList.get(0).m_OrigPoitype == 903);// first item is for showing ExperienceInfoList
        List<InfoBarItem> subList1 = null;
        List<InfoBarItem> subList2 = null;
        // Example: size 25 and clickedPos 24. subList2 is 24 to 25 (one item, since 34 exceeds 25)
        // and subList1 is 14 to 24, so 11 items remain with the clicked one last.
        if (size > 20 && clickedPos >= 0) {
            int middle = 10;
            if (clickedPos + middle <= size)
                subList2 = infoBarList.subList(clickedPos, clickedPos + middle);
            else
                subList2 = infoBarList.subList(clickedPos, size);
            if (clickedPos - middle >= 0)
                subList1 = infoBarList.subList(clickedPos - middle, clickedPos);
            else
                subList1 = infoBarList.subList(0, clickedPos);

            List<InfoBarItem> newListBean = new ArrayList<>();
            if (subList1 != null && subList1.size() > 0)
                newListBean.addAll(subList1);
            if (subList2 != null && subList2.size() > 0)
                newListBean.addAll(subList2);
            // Only lists whose first original item has type 903 are filtered; a deleted flag on
            // any other list is left alone.
            if (fixedInfoBarShown) {
                //去掉已删除的经验
                for (int i = 0; i < newListBean.size(); i++) {
                    if (newListBean.get(i).experienceDeleted) {
                        newListBean.remove(i);
                        i--;
                    }
                }
            }
            return newListBean;
        }
        // Below the threshold the caller's list is edited and returned, as in the other limit
        // helpers, so an unmodifiable list would throw on removal.
        if (fixedInfoBarShown) {
            //去掉已删除的经验
            for (int i = 0; i < infoBarList.size(); i++) {
                if (infoBarList.get(i).experienceDeleted) {
                    infoBarList.remove(i);
                    i--;
                }
            }
        }
        return infoBarList;
    }

}
