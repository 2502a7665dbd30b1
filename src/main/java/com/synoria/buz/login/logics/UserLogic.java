/*
 * Handles the signed-in user's account over HTTP and XMPP: login, registration, loading the
 * profile, avatar upload and download, profile and password edits, logout and local teardown, plus
 * turning driver and passenger records into UserInfoBean. Most methods report through the listener
 * interfaces declared near the end, from inside the request callbacks, rather than by returning a
 * value. Login hands off to saveUserInfo, which starts three requests at once and joins them
 * through the three static flags, so only one saveUserInfo run should be in flight at a time. The
 * signed-in profile is kept as a JSON string in SettingUtil; each profile request reads that
 * string, merges its own fields and writes it back.
 */
package com.synoria.buz.login.logics;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.utils.tools.CommonAmazonS3Util;
import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.OperDb;
import com.synoria.db.UserInfoOperDb;
import com.synoria.im.service.WSClientService;
import com.synoria.lvtusport.LvtuSportLogic;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.services.PushService;
import com.synoria.taxi.bean.ECabDriverInfoBean;
import com.synoria.taxi.bean.ShowUserInfoBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CircleImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLogic {
    /**
     * These three flags are the join point for saveUserInfo. Each of its three requests sets its
     * own flag on success and then checks all three, so whichever finishes last sees them all
     * true, reports success and clears them. They are volatile because the photo step sets its
     * flag from a separate thread.
     */
    private static volatile boolean boobuz;//boobuz信息成功标志
    private static volatile boolean boobuzPhoto;//boobuzPhoto信息成功标志
    private static volatile boolean userInfo;//用户基本信息成功标志


    /**
     * Maps a taxi-position JSON object field by field into a new bean. A null object gives a bean
     * with no fields set instead of throwing.
     */
    public static ECabDriverInfoBean getECabDriverInfo(JSONObject object){
        ECabDriverInfoBean info = new ECabDriverInfoBean();
        if (object == null) {
            return info;
        }
        // optDouble yields NaN and optInt yields 0 for a missing key, so an absent taxi position
        // reads as NaN rather than 0,0.
        double taxiLat = object.optDouble("taxiLat");
        double taxiLng = object.optDouble("taxiLng");
        int taxiTimeWaiting = object.optInt("taxiTimeWaiting");
        int estimatedTimeOfArrival = object.optInt("estimatedTimeOfArrival");
        // optString yields "" for a missing key, so every string field of the bean is non-null
        // whenever the object itself is non-null.
        String updateDateTime = object.optString("updateDateTime");
        String carBrand = object.optString("carBrand");
        String carColor = object.optString("carColor");
        String carID = object.optString("carID");
        String carRegistration = object.optString("carRegistration");
        String driverPhone = object.optString("driverPhone");
        String driverId = object.optString("driverId");
        String currency = object.optString("currency");
        int fareAmount = object.optInt("fareAmount");
        info.setTaxiLat(taxiLat);
        info.setTaxiLng(taxiLng);
        info.setTaxiTimeWaiting(taxiTimeWaiting);
        info.setEstimatedTimeOfArrival(estimatedTimeOfArrival);
        info.setUpdateDateTime(updateDateTime);
        info.setCarBrand(carBrand);
        info.setCarColor(carColor);
        info.setCarID(carID);
        info.setCarRegistration(carRegistration);
        info.setDriverPhone(driverPhone);
        info.setDriverId(driverId);
        info.setCurrency(currency);
        // The integer fare is stored as text, so 1500 becomes "1500" and a missing fare becomes
        // "0".
        info.setFareAmount("" + fareAmount);
        return info;
    }

    /**
     * Fetches another user's photo and name and parses the reply with Gson into UserInfoBean. The
     * bean's id is always taken from the argument, not from the reply.
     */
    public static void getUserInfoById(final long userId, final UserInfoListener listener){
        HttpServicesImp.getInstance().getUserPhotoAndNameById(userId , new HttpServicesImp.HttpRequestCallBack(){
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if(isSuccess){
                    try {
                        // Any parse error or exception thrown by the listener is swallowed, so on
                        // a bad reply the listener is simply never called.
                        UserInfoBean data = new Gson().fromJson(result ,UserInfoBean.class);
                        data.setUserId(userId);
                        if(listener!=null) {
                            listener.getUserInfo(data);
                        }


                    }catch (Exception e){

                    }
                }
            }

            // Network failure is ignored as well, so a caller that waits for getUserInfo may wait
            // indefinitely.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * @param countryCode Mobile国家编码
     * @param nationalAbb 国家编号
     */
    public static void login(final String password, final String phoneNum, final String countryCode, final String nationalAbb, final Context context, final LoginListener listener){

        DialogShowLogic.showDialog(context, context.getString(R.string.sAlertLogining), false);
        // The key listener lets the back key dismiss the progress dialog. Returning false leaves
        // the key event to normal handling as well.
        DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                }
                return false;
            }
        });

        // Every branch of this callback ends in loginSuccess or loginFailure, and every failure
        // branch also clears the stored profile string.
        HttpServicesImp.getInstance().login(password, phoneNum, countryCode, new HttpServicesImp.HttpRequestCallBack(){

            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if(isSuccess){
                    Debuglog.i("loginstate","loginsuccess");
                    try {
                        // The reply must carry a numeric "id": getLong throws when it is missing,
                        // which lands in the catch below and reports failure with "". loginId is
                        // optional and becomes "" when absent.
                        JSONObject data = new JSONObject(result);
                        String loid = data.optString("loginId");
                        long id = data.getLong("id");
                        // The seed profile is stored before saveUserInfo runs because its requests
                        // read this stored JSON and only merge their fields when it parses. Saving
                        // it later would make them skip the merge.
                        UserInfoBean userinfo = new UserInfoBean();
                        userinfo.setUserId(id);
                        userinfo.setLoginId(loid);
                        userinfo.setCountryCode(countryCode);
                        userinfo.setMobile(phoneNum);
                        userinfo.setImei(Tools.getIemi());
                        userinfo.setPassword(password);
                        userinfo.setNationalAbb(nationalAbb);
                        String json = new Gson().toJson(userinfo);
                        SettingUtil.getInstance().setUserInfo(json);
                        // Joins the three parts with dashes, so nationalAbb "AB", country code
                        // "12" and number "3456" are stored as "AB-12-3456".
                        SettingUtil.getInstance().setDefaultMobile(nationalAbb + "-" + countryCode + "-" +phoneNum);

                        saveUserInfo(id, context, new SaveUserInfoListener() {
                            @Override
                            public void saveUserInfoSuccess() {
                                // Writes back the stored profile, which by now holds the fields
                                // merged by saveUserInfo's requests, and only then tells the
                                // caller that login succeeded.
                                String info = SettingUtil.getInstance().getUserInfo();
                                SettingUtil.getInstance().setUserInfo(info);
                                listener.loginSuccess();
                            }

                            @Override
                            public void saveUserInfoFailure() {
                                // Reports the failure with an empty code and then clears the
                                // stored profile, so no partly loaded login stays in SettingUtil.
                                listener.loginFailure("");
                                SettingUtil.getInstance().setUserInfo("");
                            }
                        });



                    } catch (JSONException e) {
                        Debuglog.i("loginstate","loginjsonexception");
                        listener.loginFailure("");
                        SettingUtil.getInstance().setUserInfo("");
                    }

                }else{
                    // Server rejection: the reply's "code" field is passed to loginFailure.
                    // getString throws when it is missing, so a missing code or an unparsable body
                    // reports "" instead.
                    try{
                        JSONObject data = new JSONObject(result);
                        String code = data.getString("code");
                        listener.loginFailure(code);

                    }catch (JSONException e){
                        Debuglog.i("loginstate","loginjsonexception");
                        listener.loginFailure("");
                        e.printStackTrace();
                    }
                    SettingUtil.getInstance().setUserInfo("");
                }
            }


            // Transport failure shows the network-error toast, reports an empty code and clears
            // the stored profile.
            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("loginstate", "onFailure:" + msg);
                Tools.showToast(R.string.sAlertNetError);
                listener.loginFailure("");
                SettingUtil.getInstance().setUserInfo("");
            }
        });
    }

    /**
     * Registers bean's account and, when that succeeds, logs in with it. registFailure(true) means
     * the account was made but the login after it failed.
     */
    public static void regist(final UserInfoBean bean, final Context context, final String nationalAbb, final RegisterListener listener){
        // Both callbacks dismiss this dialog before anything else, which leaves the screen free
        // for the dialog that login opens next.
        DialogShowLogic.showDialog(context, context.getString(R.string.sAlertRegistering), true);
        HttpServicesImp.getInstance().signIn(bean, new HttpServicesImp.HttpRequestCallBack(){
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                DialogShowLogic.dimissDialog();
                if (isSuccess) {
                    Toast.makeText(context, R.string.sAlertRegisterSucess, Toast.LENGTH_SHORT).show();
                    // Signs in with the bean's own password, mobile and country code, so the new
                    // account is used straight away. Login's outcome becomes registSuccess or
                    // registFailure(true).
                    login(bean.getPassword(), bean.getMobile(), bean.getCountryCode(), nationalAbb, context, new LoginListener() {
                        @Override
                        public void loginSuccess() {
                            listener.registSuccess();
                        }

                        @Override
                        public void loginFailure(String ex) {
                            listener.registFailure(true);
                        }
                    });
                } else {
                    // code starts empty, so an unparsable body falls through to the generic
                    // failure toast. "04" picks the mobile-exists message and "11" the
                    // nickname-exists message.
                    String code = "";
                    try {
                        code = new JSONObject(result).optString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if ("04".equals(code)) {
                        Tools.showToast(R.string.sAlertMobileExist);
                    } else if ("11".equals(code)) {
                        Tools.showToast(R.string.sAlertNickNameExist);
                    } else {
                        Tools.showToast(R.string.sAlertRegiserFail);
                    }
                    // Every server rejection reports registFailure(false), whichever toast was
                    // shown.
                    listener.registFailure(false);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("loginstate", "registFailure:" + msg);
                Tools.showToast(R.string.sAlertNetError);
                DialogShowLogic.dimissDialog();
                listener.registFailure(false);
            }
        });
    }

    /**
     * 保存用户信息
     */
    public static void saveUserInfo(final long userId, final Context context, final SaveUserInfoListener saveUserInfoListener){
        // Clears the join flags before any request starts. Otherwise flags left set by an earlier
        // run that failed part way would count toward this one.
        boobuz = false;
        boobuzPhoto = false;
        UserLogic.userInfo = false;
        // All three requests report through this wrapper, so the caller hears only the first
        // outcome. For example, if getBoobuzInfor fails first, the caller gets
        // saveUserInfoFailure, and a later failure from another request is dropped.
        final SaveUserInfoListener onceListener = reportOnce(saveUserInfoListener);

        // These two requests start before the profile request and all three run concurrently.
        // Their completion order is not fixed, which is why the flags are checked in every success
        // path.
        getBoobuzInfor(userId, onceListener);
        getOnlinePoiInfor(userId, onceListener);

        HttpServicesImp.getInstance().getMyselfInfoById(userId, new HttpServicesImp.HttpRequestCallBack(){
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if(isSuccess){
                    Debuglog.i("loginstate","saveinfosuccess");
                    Gson g = new Gson();
                    // Merges only image, gender, nickName, email and miles into the stored
                    // profile. If the stored JSON is missing or unparsable, the merge is skipped
                    // but this step still counts as done.
                    UserInfoBean info = g.fromJson(result, UserInfoBean.class);

                    UserInfoBean userInfo = g.fromJson(SettingUtil.getInstance().getUserInfo(), UserInfoBean.class);
                    if (userInfo != null) {
                        userInfo.setImage(info.getImage());
                        userInfo.setGender(info.getGender());
                        userInfo.setNickName(info.getNickName());
                        userInfo.setEmail(info.getEmail());
                        userInfo.setMiles(info.getMiles());
                        String json = g.toJson(userInfo);
                        SettingUtil.getInstance().setUserInfo(json);
                    }
                    //初始化LBS
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.ModifyMyselfBoobuz(userId, 1);
                        }
                    });

                    // Sets this request's flag and then checks all three. Only the callback that
                    // completes the set reports success and resets the flags for the next run.
                    UserLogic.userInfo = true;
                    if (boobuz && boobuzPhoto && UserLogic.userInfo){
                        if (saveUserInfoListener != null) {
                            onceListener.saveUserInfoSuccess();
                        }

                        boobuz = false;
                        boobuzPhoto = false;
                        UserLogic.userInfo = false;
                    }

                }else{
                    Debuglog.i("loginstate", "saveUserInfoFailure");
                    if (saveUserInfoListener != null) {
                        onceListener.saveUserInfoFailure();
                    }

                    // A server rejection here adds the login-failed toast; a transport failure
                    // shows the network-error toast instead.
                    Toast.makeText(context, R.string.sAlertLoginFail, Toast.LENGTH_SHORT).show();
                }
            }



            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("loginstate", "saveUserInfoonFailure:" + msg);
                if (saveUserInfoListener != null) {
                    onceListener.saveUserInfoFailure();
                }
                Tools.showToast(R.string.sAlertNetError);
            }
        });

    }



    /**
     * Wraps a listener so that only the first call of either method gets through. compareAndSet
     * makes this hold across threads, and every later call is silently dropped. A null listener is
     * accepted and then receives nothing.
     */
    private static SaveUserInfoListener reportOnce(final SaveUserInfoListener listener) {
        final AtomicBoolean reported = new AtomicBoolean(false);
        return new SaveUserInfoListener() {
            @Override
            public void saveUserInfoSuccess() {
                if (reported.compareAndSet(false, true) && listener != null) {
                    listener.saveUserInfoSuccess();
                }
            }

            @Override
            public void saveUserInfoFailure() {
                if (reported.compareAndSet(false, true) && listener != null) {
                    listener.saveUserInfoFailure();
                }
            }
        };
    }

    /**
     * Fetches visible, city, avatar and category for the user. getString throws for any missing
     * key, and that is reported as failure.
     */
    public static void getBoobuzInfor(final long userId, final SaveUserInfoListener saveUserInfoListener) {
        HttpServicesImp.getInstance().getBoobuzInfor(userId, new HttpServicesImp.HttpRequestCallBack(){
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if(isSuccess){
                    Debuglog.i("loginstate","getBoobuzInforSuccess");
                    try {
                        JSONObject data = new JSONObject(result);
                        String visible = data.getString("visible");
                        String city = data.getString("city");
                        String avatar = data.getString("avatar");
                        Gson g = new Gson();
                        // Merges visible, city and avatar into the stored profile when it parses.
                        // The category is stored on its own line below, even when this merge is
                        // skipped.
                        UserInfoBean userinfo = g.fromJson(SettingUtil.getInstance().getUserInfo(), UserInfoBean.class);
                        if (userinfo != null) {
                            userinfo.setVisible(visible);
                            userinfo.setCity(city);
                            userinfo.setAvatar(avatar);
                            String json = g.toJson(userinfo);
                            SettingUtil.getInstance().setUserInfo(json);
                        }

                        String category = data.getString("category");
                        SettingUtil.getInstance().setUserCategory(category);

                        // Same join step as in saveUserInfo: the last of the three successful
                        // requests reports success and clears the flags.
                        boobuz = true;
                        if (boobuz && boobuzPhoto && userInfo){
                            if (saveUserInfoListener != null) {
                                saveUserInfoListener.saveUserInfoSuccess();
                            }

                            boobuz = false;
                            boobuzPhoto = false;
                            userInfo = false;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (saveUserInfoListener != null) {
                            saveUserInfoListener.saveUserInfoFailure();
                        }
                        Debuglog.i("loginstate", "getBoobuzInforJSONException");
                    }

                }else{
                    Debuglog.i("loginstate", "getBoobuzInforFailure");
                    if (saveUserInfoListener != null) {
                        saveUserInfoListener.saveUserInfoFailure();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("loginstate", "getBoobuzInforonFailure:" + msg);
                if (saveUserInfoListener != null) {
                    saveUserInfoListener.saveUserInfoFailure();
                }

            }
        });
    }


    /**
     * The request body is a one-element JSON array whose poiId is the user id stored in
     * SettingUtil, not the userId argument. The argument is passed separately to the request.
     */
    public static void getOnlinePoiInfor(final long userId, final SaveUserInfoListener saveUserInfoListener) {
        List<BoobuzParamInfo> boobuzParamInfoList = new ArrayList<>();
        BoobuzParamInfo boobuzParamInfo = new BoobuzParamInfo();
        boobuzParamInfo.setPoiId(SettingUtil.getInstance().getUserId());
        boobuzParamInfo.setPoiResourceType(3);
        boobuzParamInfoList.add(boobuzParamInfo);
        String body = new Gson().toJson(boobuzParamInfoList);
        HttpServicesImp.getInstance().getOnlinePoiInfoList3(userId , body, new HttpServicesImp.HttpRequestCallBack2(){
            @Override
            public void onSuccess(final String result, boolean isSuccess) {
                if(isSuccess){


                    // Parsing runs on a new thread after CTopWnd.RevertJSONPhotoSequence. This
                    // step's success or failure therefore reaches the listener from that thread,
                    // and a null result from the conversion counts as failure.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String json = CTopWnd.RevertJSONPhotoSequence(result);
                            if (json != null){
                                Debuglog.i("loginstate","getOnlinePoiInfoSuccess");
                                try {
                                    JSONObject data = new JSONObject(json);
                                    JSONArray arr = data.optJSONArray("infor");
                                    // Only the first element of "infor" is read. A missing or
                                    // empty array still counts as success for this step.
                                    if (arr != null && arr.length() != 0){
                                        JSONObject info = arr.getJSONObject(0);
                                        Gson g = new Gson();
                                        PoiOnlineInfoBean poiOnlineInfoBean = g.fromJson(info.toString(), PoiOnlineInfoBean.class);
                                        if (poiOnlineInfoBean != null) {
                                            List<PhotoInfo> photoInfoList = poiOnlineInfoBean.getPhotos();
                                            if (photoInfoList != null) {
                                                photoInfoList.size();
                                            }
                                        }
                                        // The flag is set whether or not the bean parsed or had
                                        // photos. Only a JSON error or a null conversion result
                                        // counts as failure.
                                        boobuzPhoto = true;
                                        if (boobuz && boobuzPhoto && userInfo){
                                            if (saveUserInfoListener != null) {
                                                saveUserInfoListener.saveUserInfoSuccess();
                                            }

                                            boobuz = false;
                                            boobuzPhoto = false;
                                            userInfo = false;
                                        }

                                    }else{
                                        boobuzPhoto = true;
                                        if (boobuz && boobuzPhoto && userInfo){
                                            if (saveUserInfoListener != null) {
                                                saveUserInfoListener.saveUserInfoSuccess();
                                            }
                                            boobuz = false;
                                            boobuzPhoto = false;
                                            userInfo = false;
                                        }
                                    }

                                } catch (JSONException e) {
                                    Debuglog.i("loginstate","getOnlinePoiInfoJSONException");

                                    if (saveUserInfoListener != null) {
                                        saveUserInfoListener.saveUserInfoFailure();
                                    }
                                    e.printStackTrace();
                                }
                            } else if (saveUserInfoListener != null) {
                                saveUserInfoListener.saveUserInfoFailure();
                            }
                        }
                    }).start();


                }else{
                    Debuglog.i("loginstate","getOnlinePoiInfoFailure");
                    if (saveUserInfoListener != null) {
                        saveUserInfoListener.saveUserInfoFailure();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("loginstate","getOnlinePoiInfoNetWorong");
                if (saveUserInfoListener != null) {
                    saveUserInfoListener.saveUserInfoFailure();
                }
            }
        });
    }




    /**
     * Runs on a new thread because the S3 upload returns its URL synchronously. The upload is
     * keyed by the stored user id, while editAvatar is sent for the userId argument. The listener
     * must be non-null.
     */
    public static void upLoadUserHeader(final long userId, final String headerNativePath, final UpLoadUserHeaderListener upLoadUserHeaderListener){

        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(headerNativePath);
                final String photoUrl = CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(), file, "s3_file_user_header", SettingUtil.getInstance().getUserId());
                // An empty upload URL skips the server call and reports false with the
                // modify-failed toast.
                if (!TextUtils.isEmpty(photoUrl)) {
                    HttpServicesImp.getInstance().editAvatar(userId, photoUrl, new HttpServicesImp.HttpRequestCallBack() {

                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (isSuccess) {
                                // The local image is updated only after the server accepts the new
                                // avatar URL.
                                UserInfoOperDb.getInstance().updateImage(photoUrl);
                                Tools.showToast(R.string.sAlertModifySuccess);
                            } else {
                                Tools.showToast(R.string.sAlertModifyFail);
                            }
                            // The listener gets the server's flag for both outcomes; the
                            // transport-failure path below reports false.
                            upLoadUserHeaderListener.uploadUserHeader(isSuccess);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Tools.showToast(R.string.sAlertNetError);
                            upLoadUserHeaderListener.uploadUserHeader(false);

                        }
                    });
                } else {
                    Tools.showToast(R.string.sAlertModifyFail);
                    upLoadUserHeaderListener.uploadUserHeader(false);
                }

            }
        }).start();

    }

    /**
     * Runs the same S3 upload on the calling thread and returns whatever uploadFile returns.
     * upLoadUserHeader treats an empty result as failure.
     */
    public static String upLoadPhoto(String headerNativePath){
        File file = new File(headerNativePath);

        return CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(), file, "s3_file_user_header", SettingUtil.getInstance().getUserId());

    }


    /**
     * Locking on the context serialises logouts made through the same Context, but the lock is
     * held only while the request is started, not until its callback. Local teardown runs first,
     * so local state is cleared whatever the server answers.
     */
    public static void guideLoginOut(final long userId, final Context context, final LoginOutListener loginOutListener){
        synchronized (context){
            SettingUtil.getInstance().setHistorySessionStatus(0);
            loginOutSetting(context, userId);
            WSClientService.actionStop();

            HttpServicesImp.getInstance().loginout(userId , new HttpServicesImp.HttpRequestCallBack(){

                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    // Any HTTP response counts as logged out without checking isSuccess; only a
                    // transport failure reports loginOutFailure.
                    loginOutListener.loginOutSuccess();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    loginOutListener.loginOutFailure();
                }
            });
        }
    }

    /**
     * Clears everything tied to the signed-in user: the database row, the session status and
     * default mobile, the XMPP connection, the ModifyMyselfBoobuz registration, the contact flags,
     * notifications, friend photos and the stored user object. It then broadcasts the change and
     * stops the push and websocket services.
     */
    public static void loginOutSetting(final Context context,final long  userId) {
        OperDb.getInstance().delteUserInfoById(userId);

        SettingUtil.getInstance().setHistorySessionStatus(0);
        SettingUtil.getInstance().setDefaultMobile("");
        XmppTools.closeConnected(false);

        //从lbs注销
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ModifyMyselfBoobuz(userId, 2);
            }
        });

        // Clears ContactLogic's bGetContact and bGetGroup so the next session does not see them
        // still set from this one.
        ContactLogic.getInstance().bGetContact = false;
        ContactLogic.getInstance().bGetGroup = false;


        // The logout event is tracked only when MTA statistics are enabled in VersionDef.
        if (VersionDef.ENABLE_MTA_STATISTIC) {
            StatService.trackCustomEvent(context, "Logout", "");
        }

        //清除所有现有的本地通知栏的信息
        Tools.cancelAllNotification(context);

        //清除LBS内存中好友照片信息
        PositionLogic.clearUserFriendPhoto();
        //清除本地对象的ID
        UserInfoOperDb.getInstance().deleteUserInfo();
        // Broadcasts "user_id_change" after the stored user object is deleted, so receivers see
        // the cleared state.
        Intent intent = new Intent();
        intent.setAction("user_id_change");
        context.sendBroadcast(intent);
        PushService.actionStop();
        WSClientService.actionStop();

    }

    /**
     * Submits the edited profile, closes the dialog in both callbacks and forwards the raw reply
     * and the server flag unexamined. The listener must be non-null.
     */
    public static void editUserInfo(Context context, UserInfo userInfo, final EditUserInfoListener editUserInfoListener) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sAlertSubmiting), true);

        HttpServicesImp.getInstance().editUserBaseInfo(userInfo , new HttpServicesImp.HttpRequestCallBack(){

            @Override
            public void onSuccess(String result, boolean isSuccess) {
                DialogShowLogic.dimissDialog();
                editUserInfoListener.onSuccess(result, isSuccess);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
                editUserInfoListener.onFailure(msg);
            }
        });

    }

    /**
     * Uses the user id stored in SettingUtil, not a parameter. It closes the dialog before
     * forwarding the raw reply or the failure message.
     */
    private void modifyPassword(Context context, String oldPassword, String newPassword, final ModifyPasswordListener modifyPasswordListener) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sAlertSubmiting), true);

        long userId = SettingUtil.getInstance().getUserId();
        HttpServicesImp.getInstance().modifyPassword(userId, oldPassword, newPassword, new HttpServicesImp.HttpRequestCallBack(){

            @Override
            public void onSuccess(String result, boolean isSuccess) {
                DialogShowLogic.dimissDialog();
                modifyPasswordListener.onSuccess(result, isSuccess);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();

                modifyPasswordListener.onFailure(msg);
            }
        });
    }


    /**
     * ModifyPasswordListener and EditUserInfoListener below get the raw server reply with its
     * success flag, or the transport-failure message.
     */
    public interface ModifyPasswordListener{
        void onSuccess(String result, boolean isSuccess);
        void onFailure(String msg);
    }

    public interface EditUserInfoListener{
        void onSuccess(String result, boolean isSuccess);
        void onFailure(String msg);
    }

    public interface LoginOutListener{
        void loginOutSuccess();
        void loginOutFailure();
    }


    /**
     * isExist is true only when registration succeeded and the login that follows it failed.
     */
    public interface RegisterListener{
        void registSuccess();
        void registFailure(boolean isExist);
    }

    public interface LoginListener{
        void loginSuccess();
        void loginFailure(String ex);
    }

    /**
     * saveUserInfo wraps this listener with reportOnce, so at most one of its two methods is
     * called per run.
     */
    public interface SaveUserInfoListener{
        void saveUserInfoSuccess();
        void saveUserInfoFailure();
    }

    public interface UpLoadUserHeaderListener{
        void uploadUserHeader(boolean isSuccess);
    }


    /**
     * Builds a driver bean from the reply. The user id is the driverId argument and the user type
     * is 2; rank, name, country code, image, real name, trades, plate and mobile are copied. On
     * rejection or network failure only the dialog is dismissed and the listener is not called.
     */
    public static void getDriverInfo(final long userId, final long driverId, final UserInfoListener listener) {
        HttpServicesImp.getInstance().getDriverInfor(userId, driverId, null, new HttpServicesImp.HttpRequestCallBack(){

            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if(isSuccess){
                    ShowUserInfoBean showUserInfoBean = new Gson().fromJson(result, ShowUserInfoBean.class);
                    UserInfoBean uibean = new UserInfoBean();
                    uibean.setUserId(driverId);
                    uibean.setUserType(2);
                    uibean.setRank(showUserInfoBean.getRank());
                    uibean.setNickName(showUserInfoBean.getNickName());

                    uibean.setCountryCode(showUserInfoBean.getCountryCode());

                    uibean.setImage(showUserInfoBean.getImage());

                    uibean.setRealName(showUserInfoBean.getRealName());
                    uibean.setTrades(showUserInfoBean.getTrades());
                    uibean.setPlateNum(showUserInfoBean.getPlateNum());
                    uibean.setMobile(showUserInfoBean.getMobile());
                    if(listener!=null){
                        listener.getUserInfo(uibean);
                    }
                }else{
                    DialogShowLogic.dimissDialog();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg){
                DialogShowLogic.dimissDialog();
            }
        });

    }

    /**
     * With a URL, downloads the avatar to a per-user local path and shows it; without one, shows
     * the theme's default avatar.
     */
    public static void downloadAvatar(final Context context, String imgUrl, final UserInfoBean userInfoBean, final CircleImageView photo_img){
        if (!TextUtils.isEmpty(imgUrl)) {


            // The local path comes from the bean's user id. Any existing file there is deleted
            // first, so a failed download leaves no earlier file at that path.
            final String nativePathHeader = FileUtils.getPath(userInfoBean.getUserId(), context);
            File file = new File(nativePathHeader);
            if (file.exists()) {
                file.delete();
            }

            HttpServicesImp.getInstance().downloadAvatar(imgUrl, nativePathHeader, new HttpServicesImp.HttpDownloadCallBack() {
                @Override
                public void onSuccess(Object result, boolean isSuccess) {
                    if (isSuccess) {
                        userInfoBean.setNativeImageUrl(nativePathHeader);
                        // On success the callback's result is cast to Bitmap and shown, and the
                        // bean keeps the local path.
                        Bitmap bitmap = (Bitmap) result;
                        photo_img.setImageBitmap(bitmap);

                    } else {
                        Toast.makeText(context, R.string.sAlertGetUserInforFail, Toast.LENGTH_SHORT).show();
                    }

                    DialogShowLogic.dimissDialog();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    DialogShowLogic.dimissDialog();
                }
            });


        }else{
            // The context is cast to Activity, so callers must pass an Activity. The TypedArray is
            // recycled after the drawable is read.
            TypedArray a = ThemeChangeLogic.getViewTyped((Activity) context );

            //未设置头像，使用默认头像
            photo_img.setImageDrawable(a.getDrawable(com.synoria.worldlist.R.styleable.myView_user_default_avatar));
            a.recycle();
        }

    }

    /**
     * Builds a passenger bean with user type 1 and the passengerId argument as its id, copying
     * name, country code, image, gender, real name and mobile. Server rejection and network
     * failure are both silent.
     */
    public static void getPassengerInfo(final Context context, final long userId, final long passengerId, final UserInfoListener listener){

        HttpServicesImp.getInstance().getPassengerInfo(userId , passengerId, new HttpServicesImp.HttpRequestCallBack(){

            @Override
            public void onSuccess(String result, boolean isSuccess) {

                if(isSuccess){
                    ShowUserInfoBean showUserInfoBean = new Gson().fromJson(result, ShowUserInfoBean.class);
                    UserInfoBean uibean = new UserInfoBean();
                    uibean.setUserId(passengerId);
                    uibean.setUserType(1);
                    uibean.setNickName(showUserInfoBean.getNickName());

                    uibean.setCountryCode(showUserInfoBean.getCountryCode());
                    uibean.setImage(showUserInfoBean.getImage());

                    uibean.setGender(showUserInfoBean.getGender());

                    uibean.setRealName(showUserInfoBean.getRealName());
                    uibean.setMobile(showUserInfoBean.getMobile());

                    if(listener!=null){
                        listener.getUserInfo(uibean);
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }


    /**
     * Finishes a login from a raw server reply: saves the user, applies the visibility settings,
     * starts the chat and websocket connections, fetches favourites and broadcasts
     * "action.login.success".
     */
    public static void loginSuccess(String result, String mobile, String password){
        Gson gson = new Gson();
        UserInfo userInfo = gson.fromJson(result, UserInfo.class);

        // Mobile and password override the parsed values only when non-empty, so passing "" or
        // null keeps what the reply held.
        if (!TextUtils.isEmpty(mobile)) {
            userInfo.setMobile(mobile);
        }
        if (!TextUtils.isEmpty(password)) {
            userInfo.setPassword(password);
        }
        UserInfoOperDb.getInstance().saveOrUpdateUser(userInfo);
        // Each visibility setting is written only when the reply has it, so an absent field keeps
        // the earlier setting.
        if (userInfo.getVisibleToFriends()!= null){
            Log.i("userLogic","locationToFriend"+ userInfo.getVisibleToFriends());
            SettingUtil.getInstance().setShowMeOnMap(userInfo.getVisibleToFriends());
        }
        if (userInfo.getVisible() != null) {
            Log.i("userLogic","locationToPublic"+ userInfo.getVisible());
            SettingUtil.getInstance().setIsPublic(userInfo.getVisible());
        }

        Debuglog.i("asmackException","loginSuccess startChatConnected");
        // The connections start before the favourites fetch and the broadcast, so receivers of
        // "action.login.success" run after the start calls were made.
        XmppTools.startChatConnected();
        WSClientService.actionStart();
        //获取项目和喜欢记录
        OnlineRecordLogic.getOnlineFavoriteRecord();
        Intent intent = new Intent("action.login.success");
        SynoriaApplication.getInstance().sendBroadcast(intent);

    }

    /**
     * Only saves the user and broadcasts. Unlike the overload above, it starts no connections and
     * leaves the visibility settings unchanged.
     */
    public static void loginSuccess(UserInfo userInfo){

        UserInfoOperDb.getInstance().saveOrUpdateUser(userInfo);
        Intent intent = new Intent("action.login.success");
        SynoriaApplication.getInstance().sendBroadcast(intent);

    }

    /**
     * A stored user id above 0 counts as logged in. Otherwise this opens LoginActivity, passing
     * any bundle as extras, and returns false.
     */
    public static boolean isLoginSuccess(Context context, Bundle bundle){
        boolean isLoginSuccess = SettingUtil.getInstance().getUserId() > 0;
        if (!isLoginSuccess){
            Intent intent = new Intent(context, LoginActivity.class);
            if (bundle != null){
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        }
        return isLoginSuccess;
    }


    /**
     * Sends an addPOI request over XMPP and waits for the reply on the calling thread for up to
     * 60000 ms, so it must not run on the main thread. Every failure path calls onFailed when a
     * callback is given.
     */
    public static void submitOneShop(final long userId, final String poiId, final String image, final String nickName, final LvtuSportLogic.DataCallBack callback){

        try {
            if(XmppTools.isConnected()){
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("userid",userId);
                jsonObject.put("poiId",poiId);
                jsonObject.put("image",image);
                jsonObject.put("nickName",nickName);

                // The child element is a data tag with the callcenter namespace and action
                // "addPOI", whose text is the XML-escaped JSON of userid, poiId, image and
                // nickName.
                IQ getOneShopInfo = new IQ() {
                    @Override
                    public String getChildElementXML() {

                        StringBuffer registrationInfoSB = new StringBuffer();

                        registrationInfoSB.append("<data");
                        registrationInfoSB.append(" xmlns=\"org.jingcailvtu.callcenter.iq\"");
                        registrationInfoSB.append(" action=\"addPOI\">");
                        registrationInfoSB.append(StringUtils.escapeForXML(jsonObject.toString()));
                        registrationInfoSB.append("</data>");
                        Log.i("submitOneShop",registrationInfoSB.toString());
                        return registrationInfoSB.toString();
                    }
                };
                getOneShopInfo.setFrom(SynoriaApplication.xmppConnection.getUser());
                getOneShopInfo.setType(IQ.Type.GET);
                // The collector is filtered on this packet's id and created before sending, so a
                // reply that arrives at once is still caught.
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(getOneShopInfo.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(getOneShopInfo);
                // nextResult waits up to 60000 ms and gives null when nothing arrives; the
                // collector is cancelled straight after so it stops gathering packets.
                IQ packet = (IQ) collector.nextResult(60000);
                collector.cancel();
                Log.i("zzz", packet.toString());
                Log.i("zzz", packet.toXML());
                if (packet != null) {
                    // An error reply shows the network-error toast. Only a RESULT reply whose
                    // "jsonStr" property equals "SUCCEEDED" calls onSuccess, with that string;
                    // anything else calls onFailed.
                    if (packet.getError() != null){
                        Tools.showToast(R.string.sAlertNetError);
                        if(callback!=null){
                            callback.onFailed();
                        }
                    } else if (packet.getType() != null && packet.getType()== IQ.Type.RESULT) {

                        String jsonStr  = (String) packet.getProperty("jsonStr");
                        if(!TextUtils.isEmpty(jsonStr)&&jsonStr.equals("SUCCEEDED")){
                            if(callback!=null){
                                callback.onSuccess(jsonStr);
                            }

                        }else{
                            if(callback!=null){
                                callback.onFailed();
                            }
                        }

                    } else if(callback!=null){
                        callback.onFailed();
                    }
                }else {
                    if(callback!=null){
                        callback.onFailed();
                    }
                }
            }else {
                Tools.showToast(R.string.sAlertNetError);
                if(callback!=null){
                    callback.onFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(callback!=null){
                callback.onFailed();
            }
        }
    }

}
