/*
 * Turns a tap on a home navigation entry into the matching screen, background request or callback.
 * jump branches on the entry's numeric type, and type 3 hands the entry's url to goAppFunction,
 * which splits it into a function name and optional JSON parameters and switches on the name. The
 * travel book and DIY tour paths first get a province id, either synchronously through JNI or
 * through an async admin lookup at the current map position, then run an online search and open a
 * list screen. Those paths, the callcenter chat and the Expressway entry show a processing dialog
 * first and dismiss it in their callbacks. loginShop keeps the shop token in the static
 * Constant.xAuthToken, so one successful login serves later calls. The MyCar entry writes the
 * shared SynoriaApplication.currState.
 */
package com.synoria.shopplatform.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.JniMethods;
import com.common.beans.LatLngPoint;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.MathLib;
import com.synoria.CTopWnd;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.db.MyCarOperDb;
import com.synoria.db.UserInfoOperDb;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.lvtusport.LvtuSportActivity;
import com.synoria.map.ArActivity;
import com.synoria.map.FindPanoramicActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.NearPoiActivity;
import com.synoria.map.NewNearbyFragmentActivity;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.TourRouteActivity;
import com.synoria.map.TravelbookActivity;
import com.synoria.map.fragments.BoobuzMapNearFrament;
import com.synoria.map.fragments.MapNearFragment;
import com.synoria.map.fragments.MapNewNearRecommendFragment;
import com.synoria.map.fragments.MyTripFragment;
import com.synoria.map.fragments.water.WaterTourActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.shopplatform.bean.HomeNavRsp;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.response.LoginResponse;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.httptool.retrofit.service.AccountInterface;
import com.synoria.shopplatform.ui.activity.OrderWebviewActivity;
import com.synoria.shopplatform.ui.activity.MainActivity;
import com.synoria.shopplatform.ui.activity.MakeFriendsActivity;
import com.synoria.shopplatform.ui.activity.ProductDetailActivity;
import com.synoria.shopplatform.ui.activity.SearchResultActivity;
import com.synoria.shopplatform.ui.activity.ShoppingBrowserActivity;
import com.synoria.shopplatform.ui.fragment.SmartFragment;
import com.synoria.shopplatform.widget.CustomHorizontalPageNavLayout;
import com.synoria.shopplatform.widget.MyCarDialog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.RecordTools;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.TravelbookBaseDetail;
import com.dorlanor.bean.TripBaseDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static methods and one callback interface; whatever state it touches lives in other
 * classes' static fields.
 */
public class ShoppingJumpUtils {
    //首页分类跳转
    public static void jump(Context mContext, HomeNavRsp listBean, String xy, String level, String poiId, int type, CustomHorizontalPageNavLayout.StreetScapeClick click){
        // With a null entry nothing happens; poiId is read only by type 5, while xy, level, type
        // and click only reach goAppFunction through type 3.
        if (listBean == null){
            return;
        }
        // Type 2 expects a numeric url, e.g. "12" gives extra mtype 12; a parse failure is
        // swallowed, so MainActivity still opens with only the title extra.
        if (2 == listBean.getType()){
            Intent i =new Intent(mContext, MainActivity.class);
            try {
                i.putExtra("mtype", Integer.parseInt(listBean.getUrl()));
            } catch (Exception e) {}
            i.putExtra("title", listBean.getName());
            mContext.startActivity(i);
        }else if (1 == listBean.getType()){
            // Type 1 treats the url as a search keyword and passes it under "key".
            Intent intent = new Intent(mContext, SearchResultActivity.class);
            intent.putExtra("key", listBean.getUrl());
            mContext.startActivity(intent);
        }else if (3 == listBean.getType()){
            // Type 3 urls name an in-app function and are decoded by goAppFunction.
            goAppFunction(listBean,mContext,xy,level,type,click);
        }else if (4 == listBean.getType()){
            // Type 4 opens the url in the in-app browser.
            Intent intent = new Intent(mContext, ShoppingBrowserActivity.class);
            intent.putExtra("url",listBean.getUrl());
            mContext.startActivity(intent);
        }else if (5 == listBean.getType()){
            // Type 5 runs only when UserLogic.isLoginSuccess returns true; otherwise nothing opens
            // from here.
            if (UserLogic.isLoginSuccess(mContext, null)) {
                // The dialog shown here is dismissed in both callbacks, before any chat screen
                // starts.
                DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sProcessing), true);
                ChatHttpImp.getPoiCallcenterInfoByPoiId(poiId, new ChatHttpImp.ChatCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean hasNext) {
                        DialogShowLogic.dimissDialog();
                        // When hasNext is false the dialog is dismissed and no chat opens.
                        if (hasNext) {
                            String result = (String) obj;
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The callcenter data sits under the response's "obj" key; without it
                            // nothing further happens.
                            JSONObject callcenterObj = jsonObject.optJSONObject("obj");
                            if (callcenterObj != null) {
                                ConversationBean conversationBean = new ConversationBean();
                                conversationBean.nickName = callcenterObj.optString("callcenterName");
                                conversationBean.image = callcenterObj.optString("callcenterImgurl");
                                // optLong yields 0 when "callcenterID" is missing, so the
                                // conversation and the chat screen then get rid 0.
                                conversationBean.rid = callcenterObj.optLong("callcenterID");
                                conversationBean.ctype = 3;
                                Intent intent = new Intent();
                                // The conversation row is stored before ImTabChatActivity starts,
                                // and the same rid and ctype 3 go into the intent.
                                ImDb.insertConversation(conversationBean);
                                intent.setClass(mContext, ImTabChatActivity.class);
                                intent.putExtra("rid", conversationBean.rid);
                                intent.putExtra("ctype", 3);
                                mContext.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String msg) {
                        DialogShowLogic.dimissDialog();
                    }
                });
            }
        }else if (6 == listBean.getType()){
            // Type 6 needs a url that Integer.parseInt accepts, e.g. "1024" becomes product id
            // 1024.
            Intent intent = new Intent(mContext, ProductDetailActivity.class);
            MenubarGoodsRsp menubarGoodsRsp = new MenubarGoodsRsp();
            menubarGoodsRsp.setId(Integer.parseInt(listBean.getUrl()));
            menubarGoodsRsp.setImage(listBean.getImage());
            // ProductDetailActivity receives a one-element list plus position 0, so only this
            // product is shown.
            List<MenubarGoodsRsp> beans = new ArrayList<>();
            beans.add(menubarGoodsRsp);
            Bundle bundle = new Bundle();
            // ArrayList implements Serializable, so this cast always succeeds.
            bundle.putSerializable("product", (Serializable) beans);
            bundle.putInt("position", 0);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * shoppingType is the type argument of jump; it decides whether ARMap and HelicopterModel send
     * the parsed mType or the caller's own type.
     */
    private static void goAppFunction(HomeNavRsp listBean,Context mContext,String xy,String level,int shoppingType,CustomHorizontalPageNavLayout.StreetScapeClick click){
        String extraNum = listBean.getUrl();
        // A null or empty url makes this method do nothing.
        if (!TextUtils.isEmpty(extraNum)) {
            // url form: function name, optionally followed by "?" and JSON parameters
            String ss[] = extraNum.split("\\?");
            // Names must match exactly, case included (note "sports" in lower case); an unknown
            // name reaches default and does nothing.
            switch (ss[0]) {
                // NearbyVisit, NearbyEat, NearbySleep and NearbyService build near-search bundles
                // that differ only in bigHotType and category; NearbyService sets no bigHotType.
                case "AppFuntion://NearbyVisit":
                    Bundle bundle = new Bundle();
                    bundle.putInt("showPos", 0);
                    bundle.putInt("bigHotType", 3001);
                    bundle.putBoolean("showBrand", true);
                    bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                    // canScroll is true only while SynoriaApplication.currState equals
                    // STATE_DEFAULT.
                    if (SynoriaApplication.currState == com.synoria.utils.Constant.STATE_DEFAULT){
                        bundle.putBoolean("canScroll", true);
                    }else{
                        bundle.putBoolean("canScroll", false);
                    }
                    // category and nameResId both receive the string resource id, not the number
                    // in its name.
                    bundle.putInt("category", R.string.s3001);
                    bundle.putInt("nameResId", R.string.s3001);
                    bundle.putInt("sortType",6);
                    MapActivity.startMapActivityWithNearSearchFragment(mContext,bundle);
                    break;
                case "AppFuntion://NearbyEat":
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("showPos", 0);
                    bundle2.putInt("bigHotType", 3003);
                    bundle2.putBoolean("showBrand", true);
                    bundle2.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                    if (SynoriaApplication.currState == com.synoria.utils.Constant.STATE_DEFAULT){
                        bundle2.putBoolean("canScroll", true);
                    }else{
                        bundle2.putBoolean("canScroll", false);
                    }
                    bundle2.putInt("category", R.string.s3003);
                    bundle2.putInt("nameResId", R.string.s3003);
                    bundle2.putInt("sortType",6);
                    MapActivity.startMapActivityWithNearSearchFragment(mContext,bundle2);
                    break;
                // NearbyPlay takes a different route per state: in the default state the map shows
                // MapNearFragment with the literal category 3004, otherwise
                // NewNearbyFragmentActivity opens with scrolling off.
                case "AppFuntion://NearbyPlay":
                    if (SynoriaApplication.currState == com.synoria.utils.Constant.STATE_DEFAULT){
                        Bundle showDriveMapBundle = new Bundle();
                        showDriveMapBundle.putBoolean("canScroll", true);
                        showDriveMapBundle.putInt("category", 3004);
                        showDriveMapBundle.putString("fragmentName", MapNearFragment.class.getName());
                        MapActivity.startMapActivityWithNearSearchFragment(mContext,showDriveMapBundle);
                    }else{
                        Intent intent = new Intent(mContext,NewNearbyFragmentActivity.class);
                        intent.putExtra("canScroll",false);
                        intent.putExtra("category",3004);
                        mContext.startActivity(intent);
                    }
                    break;
                case "AppFuntion://NearbySleep":
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("showPos", 0);
                    bundle3.putInt("bigHotType", 3002);
                    bundle3.putBoolean("showBrand", true);
                    bundle3.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                    if (SynoriaApplication.currState == com.synoria.utils.Constant.STATE_DEFAULT){
                        bundle3.putBoolean("canScroll", true);
                    }else{
                        bundle3.putBoolean("canScroll", false);
                    }
                    bundle3.putInt("category", R.string.s3002);
                    bundle3.putInt("nameResId", R.string.s3002);
                    bundle3.putInt("sortType",6);
                    MapActivity.startMapActivityWithNearSearchFragment(mContext,bundle3);
                    break;
                case "AppFuntion://NearbyService":
                    Bundle bundle4 = new Bundle();
                    bundle4.putInt("showPos", 0);
                    bundle4.putBoolean("showBrand", true);
                    bundle4.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                    if (SynoriaApplication.currState == com.synoria.utils.Constant.STATE_DEFAULT){
                        bundle4.putBoolean("canScroll", true);
                    }else{
                        bundle4.putBoolean("canScroll", false);
                    }
                    bundle4.putInt("category", R.string.s3005);
                    bundle4.putInt("nameResId", R.string.s3005);
                    bundle4.putInt("sortType",6);
                    MapActivity.startMapActivityWithNearSearchFragment(mContext,bundle4);
                    break;
                // Whatever follows "?" travels unchanged as the "action" extra of the travel book
                // screen; with no "?" it is "".
                case "AppFuntion://TravelBook":
                    String travelBook = ss.length>1?ss[1]:"";
                    getTravelBookData(mContext,travelBook);
                    break;
                // Same as TravelBook, but the parameters reach the tour route screen.
                case "AppFuntion://DIYTour":
                    String diyStr = ss.length>1?ss[1]:"";
                    getTouristRouteData(mContext,diyStr);
                    break;
                case "AppFuntion://Map":
                    // The satellite setting is saved as off before MapActivity starts;
                    // SatelliteMap below differs only in saving it as on and in its enterNewMap
                    // flag.
                    SettingUtil.getInstance().setShowSatelliteState(false);
                    MapLogic.enterNewMap(true,false);
                    Intent mapIntent = new Intent(mContext, MapActivity.class);
                    mapIntent.putExtra("shopping", true);
                    // xy and level come straight from the caller of jump and may be null.
                    mapIntent.putExtra("xy", xy);
                    mapIntent.putExtra("level", level);
                    mapIntent.setAction("main_back");
                    mContext.startActivity(mapIntent);
                    break;
                case "AppFuntion://SatelliteMap":
                    SettingUtil.getInstance().setShowSatelliteState(true);
                    MapLogic.enterNewMap(true,true);
                    Intent satelliteIntent = new Intent(mContext, MapActivity.class);
                    satelliteIntent.setAction("main_back");
                    satelliteIntent.putExtra("shopping", true);
                    satelliteIntent.putExtra("xy", xy);
                    satelliteIntent.putExtra("level", level);
                    mContext.startActivity(satelliteIntent);
                    break;
                case "AppFuntion://ARMap":
                    // Defaults to Constant.SHOPPING_TYPE and is replaced only by a non-empty
                    // "mType", e.g. {"mType":"5"} gives 5.
                    int type = Constant.SHOPPING_TYPE;
                    if (ss.length>1) {
                        String detailJson = ss[1];
                        // Starting from an empty object means a JSON parse failure leaves
                        // optString returning "", so the default type is kept.
                        JSONObject detailObj = new JSONObject();
                        try {
                            detailObj = new JSONObject(detailJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String modeType = detailObj.optString("mType");
                        if (!TextUtils.isEmpty(modeType)) {
                            type = Integer.parseInt(modeType);
                        }
                    }
                    Intent intent = new Intent(mContext, ArActivity.class);
                    intent.putExtra("shopping", true);
                    // Only when shoppingType is 1 is the parsed type sent, as
                    // "shoppinghelicopter"; any other shoppingType is sent itself as
                    // "shoppingtype".
                    if (shoppingType == 1) {
                        intent.putExtra("shoppinghelicopter", type);
                    } else {
                        intent.putExtra("shoppingtype", shoppingType);
                    }
                    mContext.startActivity(intent);
                    break;
                // The 360 entry opens nothing itself: it passes "poiID" to the caller's click
                // listener, or "" when there are no parameters or no such key; a null listener
                // makes it a no-op.
                case "AppFuntion://360RealPictureMap":
                    if (ss.length>1) {
                        String detailJson = ss[1];
                        JSONObject detailObj = new JSONObject();
                        try {
                            detailObj = new JSONObject(detailJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String poiID = detailObj.optString("poiID");
                        if (click != null){
                            click.onclick(poiID);
                        }
                    }else {
                        if (click != null){
                            click.onclick("");
                        }
                    }
                    break;
                // Parses "mType" the same way as ARMap, but starts MapActivity with
                // "starthelicopter" set instead of ArActivity.
                case "AppFuntion://HelicopterModel":
                    int helicopterType = Constant.SHOPPING_TYPE;
                    if (ss.length>1) {
                        String detailJson = ss[1];
                        JSONObject detailObj = new JSONObject();
                        try {
                            detailObj = new JSONObject(detailJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String modeType = detailObj.optString("mType");
                        if (!TextUtils.isEmpty(modeType)){
                            helicopterType = Integer.parseInt(modeType);
                        }
                    }
                    Intent helicopterIntent = new Intent();
                    helicopterIntent.putExtra("starthelicopter", true);
                    if (shoppingType == 1) {
                        helicopterIntent.putExtra("shoppinghelicopter", helicopterType);
                    } else {
                        helicopterIntent.putExtra("shoppingtype", shoppingType);
                    }
                    helicopterIntent.setClass(mContext, MapActivity.class);
                    mContext.startActivity(helicopterIntent);
                    break;
                case "AppFuntion://VoiceAssistant":
                    // TTS is switched on in settings before the map opens.
                    SettingUtil.getInstance().saveTourTTsState(true);
                    MapLogic.enterNewMap(false,false);
                    Intent ttsIntent=new Intent(mContext,MapActivity.class);
                    // NEW_TASK with CLEAR_TASK makes MapActivity the only activity of a fresh
                    // task.
                    ttsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ttsIntent.setAction("main_back");
                    ttsIntent.putExtra("showDialog",true);
                    // ttsTitle and sendTime are reset before the new map starts.
                    MapActivity.ttsTitle = "";
                    CTopWnd.sendTime = 0;
                    mContext.startActivity(ttsIntent);
                    break;
                case "AppFuntion://MomentList":
                    MapActivity.startMapActivityWithMoments(mContext);
                    break;
                case "AppFuntion://BoobuzList":
                    // With parameters, the map shows the nearby Boobuz list filtered by "subType"
                    // (0 when absent); without them MakeFriendsActivity opens.
                    if (ss.length>1){
                        String detailJson = ss[1];
                        JSONObject detailObj = new JSONObject();
                        try {
                            detailObj = new JSONObject(detailJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Bundle b = new Bundle();
                        b.putInt("currType", detailObj.optInt("subType"));
                        b.putString("fragmentName", BoobuzMapNearFrament.class.getName());
                        MapActivity.startMapActivityWithNearSearchFragment(mContext,b);
                    }else {
                        Intent chatIntent=new Intent(mContext,MakeFriendsActivity.class);
                        mContext.startActivity(chatIntent);
                    }
                    break;
                case "AppFuntion://MyBoobuz":
                    // Needs a stored user id above 0; the page record is written whenever it is,
                    // even when the login check that follows fails.
                    long myId = SettingUtil.getInstance().getUserId();
                    if (myId>0) {
                        RecordTools.insertPageRecord("MyBoobuzPage",0);
                        // 跳转到我的boobuz页面
                        if (UserLogic.isLoginSuccess(mContext, null)) {
                            com.synoria.utils.Tools.jump2BoobuzPage(mContext, myId, true);
                        }
                    }
                    break;
                case "AppFuntion://MyTrip":
                    // showColumn 2 and the localized "my trip" title go to WaterTourActivity along
                    // with the fragment class name.
                    Bundle myTripBundle = new Bundle();
                    myTripBundle.putString("fragmentName", MyTripFragment.class.getName());
                    myTripBundle.putString("title", mContext.getString(R.string.sViatorMyTrip));
                    myTripBundle.putInt("showColumn", 2);
                    WaterTourActivity.startWaterTourActivity(mContext, myTripBundle);
                    break;
                case "AppFuntion://Navigation":
                    Intent navIntent=new Intent(mContext,MapActivity.class);
                    // showRoute asks MapActivity to open its route view; Pub below does the same
                    // after saving a transport setting.
                    navIntent.putExtra("showRoute",true);
                    mContext.startActivity(navIntent);
                    break;
                case "AppFuntion://NearbyList":
                    Intent nearIntent=new Intent(mContext,NearPoiActivity.class);
                    mContext.startActivity(nearIntent);
                    break;
                case "AppFuntion://sports":
                    mContext.startActivity(new Intent(mContext,LvtuSportActivity.class));
                    break;
                case "AppFuntion://720RealPictureMap":
                    MapActivity.startMapActivityWith720RealPictureMap(mContext,null);
                    break;
                case "AppFuntion://NearbyByPlace":
                    // Without parameters nothing opens; missing "category" or "subType" keys
                    // become 0.
                    if (ss.length > 1) {
                        String detailJson = ss[1];
                        JSONObject detailObj = new JSONObject();
                        try {
                            detailObj = new JSONObject(detailJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Bundle map360Bundle = new Bundle();
                        map360Bundle.putInt("category", detailObj.optInt("category"));
                        map360Bundle.putInt("subType", detailObj.optInt("subType"));
                        map360Bundle.putBoolean("canScroll", true);
                        map360Bundle.putString("fragmentName", MapNearFragment.class.getName());
                        MapActivity.startMapActivityWithNearSearchFragment(mContext,map360Bundle);
                    }
                    break;
                case "AppFuntion://Pub":
                    // The transport setting is stored before MapActivity reads it on start.
                    SettingUtil.getInstance().saveTransSpecies(4);
                    Intent intentPub = new Intent(mContext, MapActivity.class);
                    intentPub.putExtra("showRoute", true);
                    mContext.startActivity(intentPub);
                    break;
                case "AppFuntion://HikingMap":
                    if (ss.length > 1) {
                        String detailJson = ss[1];
                        // Unlike the other cases this starts as null, so a JSON parse failure
                        // reaches the check below and leaves the switch.
                        JSONObject detailObj = null;
                        try {
                            detailObj = new JSONObject(detailJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both "x" and "y" are required as strings that Double.parseDouble
                        // accepts, e.g. {"x":"12.5","y":"3.1"}.
                        if (detailObj == null || TextUtils.isEmpty(detailObj.optString("x")) || TextUtils.isEmpty(detailObj.optString("y"))) {
                            break;
                        }
                        Intent intent2 = new Intent(mContext, MapActivity.class);
                        intent2.setAction("main_back");
                        intent2.putExtra("shopping", true);
                        intent2.putExtra("x", Double.parseDouble(detailObj.optString("x")));
                        intent2.putExtra("y", Double.parseDouble(detailObj.optString("y")));
                        // optString's fallback "6" covers a missing "level"; the isEmpty check
                        // covers an explicit "" value, so level is never empty.
                        String levelStr = detailObj.optString("level","6");
                        if (!TextUtils.isEmpty(levelStr)) {
                            intent2.putExtra("level", levelStr);
                        } else {
                            intent2.putExtra("level", "6");
                        }
                        mContext.startActivity(intent2);
                    }
                    break;
                case "AppFuntion://MyCar":
                    // With a stored car a dialog offers edit or go here; without one the user goes
                    // straight to picking a spot on the map.
                    if (MyCarOperDb.getInstance().isExistMyCar()) {
                        MyCarDialog dialog = new MyCarDialog(mContext);
                        dialog.showDelDialog(new MyCarDialog.MyCarDialogCallback() {
                            @Override
                            public void onClickBack(int viewId) {
                                // Edit sets currState to 11 before opening SelectFromMapActivity,
                                // the same state the no-car branch sets.
                                if (viewId == com.synoria.worldlist.R.id.edit_tv){
                                    SynoriaApplication.currState = 11;
                                    Intent selectIntent = new Intent(mContext, SelectFromMapActivity.class);
                                    mContext.startActivity(selectIntent);
                                }else if (viewId == com.synoria.worldlist.R.id.go_here_tv){
                                    // Go here converts the stored car into an info bar object and
                                    // starts route calculation to it.
                                    MapLogic.getInstance().jumpToMapPathCalculation(mContext, PoiLogic.getInstance().myCar2Inforbar(MyCarOperDb.getInstance().findMyCar()));
                                }
                                // The dialog is dismissed after any click, including a view id
                                // that matches neither button.
                                dialog.dismiss();
                            }
                        });
                    } else {
                        SynoriaApplication.currState = 11;
                        Intent myCarIntent=new Intent(mContext,SelectFromMapActivity.class);
                        mContext.startActivity(myCarIntent);
                    }
                    break;
                case "AppFuntion://SmartList":
                    // Without parameters nothing opens.
                    if (ss.length > 1) {
                        String detailJson = ss[1];
                        JSONObject dObj = new JSONObject();
                        try {
                            dObj = new JSONObject(detailJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        int subType = dObj.optInt("subType");
                        // The title resource is looked up by name, e.g. subType 7 looks up
                        // "sSmartType_7" in this package's resources.
                        int resId = Tools.getPoiTypeTextId(mContext.getResources(), "sSmartType_" + subType, mContext.getPackageName());
                        Bundle smartListBundle = new Bundle();
                        smartListBundle.putInt("subType",subType);
                        smartListBundle.putInt("nameResId",resId);
                        smartListBundle.putString("fragmentName", SmartFragment.class.getName());
                        smartListBundle.putBoolean("isShowChild", true);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, smartListBundle);
                    }
                    break;
                case "AppFuntion://Expressway":
                    // Every loginShop outcome dismisses this dialog; only onSuccess opens the web
                    // view, passing the token along with the title and url.
                    DialogShowLogic.showDialog(mContext,mContext.getString(R.string.sProcessing), true);
                    loginShop(mContext, new SmartLoginCallback() {
                        @Override
                        public void onSuccess(String xAuthToken) {
                            DialogShowLogic.dimissDialog();
                            Intent expresswayIntent = new Intent(mContext, OrderWebviewActivity.class);
                            expresswayIntent.putExtra("title", "快速通道");
                            expresswayIntent.putExtra("url", "https://commerce.shop.example/#/fastTrack");
                            expresswayIntent.putExtra("token", xAuthToken);
                            mContext.startActivity(expresswayIntent);
                        }

                        @Override
                        public void onFailed(String error) {
                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onAccountLogging() {
                            DialogShowLogic.dimissDialog();
                        }
                    });
                    break;
                case "AppFuntion://720Panoramic":
                    // SetMode(0) runs before the position read; the Mercator x/y is then converted
                    // to latitude and longitude for FindPanoramicActivity.
                    CTopWnd.SetMode(0);
                    Intent youtubeIntent= new Intent(mContext, FindPanoramicActivity.class);
                    MPoint tempPoint = CTopWnd.GetPosition();
                    LatLngPoint latLonPoint  = MathLib.Mercat2LatLon(tempPoint.x, tempPoint.y);
                    youtubeIntent.putExtra("lat",latLonPoint.dlat);
                    youtubeIntent.putExtra("lon",latLonPoint.dlng);
                    mContext.startActivity(youtubeIntent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the dialog, resolves a province id and then runs the review-sorted travel book search;
     * action is only passed through to TravelbookActivity.
     */
    public static void getTravelBookData(Context context, String action) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
        // With the PAN file present the province comes synchronously from the map centre;
        // otherwise an async admin lookup at the current position supplies it.
        if (Tools.isPANfileExist()) {
            int provinceId = JniMethods.GetProvinceIdByMapCenter();
            loadOnlineViatorTripDataSortByReview(context, provinceId, action);
        } else {
            MPoint tempPoint = CTopWnd.GetPosition();
            Tools.getAdminId(tempPoint.x, tempPoint.y, new OnlineMapLogic.OnlineMapCallback() {
                @Override
                public void onSuccess(Object obj, boolean hasNext) {
                    if (hasNext) {
                        Map<String, String> admins = (Map<String, String>) obj;
                        // The lookup result must map "provinceId" to a decimal string, e.g. "15"
                        // becomes 15.
                        final int provinceId = Integer.parseInt(admins.get("provinceId"));
                        loadOnlineViatorTripDataSortByReview(context, provinceId, action);
                    } else {
                        // A lookup without data ends here with a failure toast, and the dialog
                        // closes since no search will run.
                        Tools.showToast(R.string.sGetFailed);
                        DialogShowLogic.dimissDialog();
                    }
                }

                @Override
                public void onFailure(Exception e, String msg) {
                    Tools.showToast(R.string.sGetFailed);
                    DialogShowLogic.dimissDialog();
                }
            });
        }
    }

    /**
     * Runs the online travel book search for the province and opens TravelbookActivity at position
     * 0 with the converted list.
     */
    private static void loadOnlineViatorTripDataSortByReview(final Context context, final int provinceId, final String action) {
        int language = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchTravelBookSortByReviewInCity(Constant.type, "3", provinceId, 1, 0, 10000, language, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean hasNext) {
                // When hasNext is false nothing opens and no toast shows; the dialog is still
                // dismissed below.
                if (hasNext) {
                    BasePoiSearcBean searchBean = null;
                    // The result must be a BasePoiSearcBean whose getObj is a non-empty Map; each
                    // failed check shows the no-data toast.
                    if (obj != null && obj instanceof BasePoiSearcBean) {
                        searchBean = (BasePoiSearcBean) obj;
                        if (searchBean.getObj() != null && searchBean.getObj() instanceof Map) {
                            Map<String, Object> map = (Map<String, Object>) searchBean.getObj();
                            if (map != null && map.size() > 0) {
                                // The books sit under "TBlist" and are converted to
                                // RecommendPOIBean items before being sent as "bean".
                                List<TravelbookBaseDetail> listMap = (List<TravelbookBaseDetail>) map.get("TBlist");
                                List<RecommendPOIBean> beans = PoiUtils.getTravelBookRecommendPOIBean(listMap);
                                Intent intent = new Intent(context, TravelbookActivity.class);
                                intent.putExtra("isFromShop", true);
                                intent.putExtra("action", action);
                                intent.putExtra("bean", (Serializable) beans);
                                intent.putExtra("position",0);
                                context.startActivity(intent);
                            } else {
                                Tools.showToast(R.string.sNoData);
                            }
                        } else {
                            Tools.showToast(R.string.sNoData);
                        }
                    } else {
                        Tools.showToast(R.string.sNoData);
                    }
                }
                // Runs after every onSuccess outcome, so the dialog shown in getTravelBookData
                // closes here.
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(Exception e, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sGetFailed);
            }
        });
    }

    /**
     * Mirrors getTravelBookData for tour routes: same province resolution and dialog handling,
     * ending in loadOnlineTouristSortByReview.
     */
    public static void getTouristRouteData(final Context context, final String action) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
        if (Tools.isPANfileExist()) {
            int provinceId = JniMethods.GetProvinceIdByMapCenter();
            loadOnlineTouristSortByReview(context, provinceId, action);
        } else {
            MPoint objPoint = CTopWnd.GetPosition();
            Tools.getAdminId(objPoint.x, objPoint.y, new OnlineMapLogic.OnlineMapCallback() {
                @Override
                public void onSuccess(Object obj, boolean hasNext) {
                    // The cast comes before the hasNext check; the map is read only when hasNext
                    // is true.
                    Map<String, String> admins = (Map<String, String>) obj;
                    if (hasNext) {
                        int provinceId = Integer.parseInt(admins.get("provinceId"));
                        loadOnlineTouristSortByReview(context, provinceId, action);
                    } else {
                        Tools.showToast(R.string.sGetFailed);
                        DialogShowLogic.dimissDialog();
                    }
                }

                @Override
                public void onFailure(Exception e, String msg) {
                    Tools.showToast(R.string.sGetFailed);
                    DialogShowLogic.dimissDialog();
                }
            });
        }
    }

    /**
     * Searches review-sorted trips for the province and opens TourRouteActivity at position 0.
     */
    private static void loadOnlineTouristSortByReview(final Context context, int provinceId, final String action) {
        int language = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchTripsSortByReviewInCity(Constant.type, "2", provinceId, 0, 20, true, language, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean hasNext) {
                // Here hasNext false shows the failure toast, unlike the travel book search, which
                // stays silent.
                if (hasNext) {
                    BasePoiSearcBean searchBean = (BasePoiSearcBean) obj;
                    Map<String, Object> map = (Map<String, Object>) searchBean.getObj();
                    if (map != null && map.size() > 0) {
                        // Trips sit under "Triplist"; a missing or empty list shows the no-data
                        // toast.
                        List<TripBaseDetail> listMap = (List<TripBaseDetail>) map.get("Triplist");
                        if (null != listMap && listMap.size() > 0) {
                            List<RecommendPOIBean> beans = PoiUtils.getSearchTripByKeywordBean(listMap);
                            Intent intent = new Intent(context, TourRouteActivity.class);
                            intent.putExtra("isFromShop", true);
                            intent.putExtra("action", action);
                            intent.putExtra("bean", (Serializable) beans);
                            intent.putExtra("position",0);
                            context.startActivity(intent);
                        } else {
                            Tools.showToast(R.string.sNoData);
                        }
                    } else {
                        Tools.showToast(R.string.sNoData);
                    }
                } else {
                    Tools.showToast(R.string.sGetFailed);
                }
                // Dismisses the dialog after every onSuccess outcome.
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(Exception e, String msg) {
                Tools.showToast(R.string.sGetFailed);
                DialogShowLogic.dimissDialog();
            }
        });
    }

    /**
     * Reports exactly one outcome per call: onAccountLogging when the user is not logged in,
     * onSuccess at once when a token is already cached, otherwise the result of an async login; a
     * null callback is allowed.
     */
    public static void loginShop(final Context context, final SmartLoginCallback callback) {
        if (UserLogic.isLoginSuccess(context, null)) {
            // TextUtils.isEmpty treats null and "" alike, so either value triggers a network
            // login.
            if (TextUtils.isEmpty(Constant.xAuthToken)) {
                AccountInterface accountInterface = RetrofitManager.getInstance().getAccountService();
                long userId = UserInfoOperDb.getInstance().getUserId();
                // A login needs a stored user id above 0 and a saved UserInfo row for it; each
                // missing piece ends in onFailed with a short reason.
                if (userId > 0) {
                    UserInfo userInfo = UserInfoOperDb.getInstance().findUserInfo(userId);
                    if (userInfo != null) {
                        // Sends the stored mobile and password; enqueue returns at once and the
                        // result arrives in the callback below.
                        accountInterface.login(false, userInfo.getMobile(), userInfo.getPassword(), 2).enqueue(new Callback<BaseResultEntity<LoginResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResultEntity<LoginResponse>> call, Response<BaseResultEntity<LoginResponse>> response) {
                                int responseCode = response.code();
                                // Success needs both HTTP 200 and a body code of 1; anything else
                                // reports a reason such as "code=0" or "response code=500".
                                if (HttpsURLConnection.HTTP_OK == responseCode) {
                                    BaseResultEntity<LoginResponse> loginResponse = response.body();
                                    if (loginResponse.getCode() == 1) {
                                        // The token comes from the "xAuthToken" response header
                                        // and is cached in the static field for later calls; if
                                        // the header is absent null is cached, and the next call
                                        // logs in again.
                                        Constant.xAuthToken = response.headers().get("xAuthToken");
                                        if (callback != null) {
                                            callback.onSuccess(Constant.xAuthToken);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onFailed("code=" + loginResponse.getCode());
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailed("response code=" + responseCode);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<BaseResultEntity<LoginResponse>> call, Throwable t) {
                                if (callback != null) {
                                    // The message from getMessage can be null, so onFailed may
                                    // receive null.
                                    callback.onFailed(t.getMessage());
                                }
                            }
                        });
                    } else if (callback != null) {
                        callback.onFailed("user info not found");
                    }
                } else if (callback != null) {
                    callback.onFailed("user id not found");
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(Constant.xAuthToken);
                }
            }
        } else {
            if (callback != null) {
                callback.onAccountLogging();
            }
        }
    }

    /**
     * Implementations get the token on success, a short reason text on failure, and
     * onAccountLogging when no user is logged in; every path in loginShop calls at most one of
     * them.
     */
    public interface SmartLoginCallback{
        void onSuccess(String xAuthToken);
        void onFailed(String error);
        void onAccountLogging();
    }
}
