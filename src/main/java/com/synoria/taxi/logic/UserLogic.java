/*
 * Static helpers for the user account flow: fetching other users' and one's own profiles into
 * UserOperDb, registering, logging in and out, uploading and caching avatars, filling the side
 * menus and choosing the next screen after login. Login runs as a callback chain, regist to login
 * to saveUserInfo to the path-based downloadAvatar, and each step reports through one of the small
 * callback interfaces declared here. saveUserInfo also starts getBoobuzInfor, getPOIPhotos and
 * getPOIInforPhotos, which store only flags and values in the SettingUtil singleton. Cached
 * avatars live at the path from getPath, so the display helpers check for that file before
 * downloading. Most failure paths close the shared DialogShowLogic dialog.
 */
package com.synoria.taxi.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.FollowerBean;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.FollowerOperDb;
import com.synoria.db.UserOperDb;
import com.synoria.map.MapActivity;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.services.PushService;
import com.synoria.taxi.activitys.DriverMapMainActivity;
import com.synoria.buz.login.activitys.OldLoginActivity;
import com.synoria.buz.login.activitys.PersonalInfoActivity;
import com.synoria.buz.login.activitys.RegisterActivity;
import com.synoria.buz.login.activitys.UserAccountActivity;
import com.synoria.taxi.bean.DefaultUser;
import com.synoria.taxi.bean.ECabDriverInfoBean;
import com.synoria.taxi.bean.GetPOIFullInforBean;
import com.synoria.taxi.bean.GetPOIPhotosBean;
import com.synoria.taxi.bean.PoiInfoBean;
import com.synoria.taxi.bean.ShowUserInfoBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Debuglog;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.DriverMenuView;
import com.synoria.views.MenuView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method is static and works through shared singletons
 * (HttpServicesImp, UserOperDb, SettingUtil, DialogShowLogic) and the Context passed in.
 */
public class UserLogic {

    /**
     * Fetches a passenger's profile, copies the display fields into a new UserInfoBean, saves it
     * to UserOperDb and then passes it to the listener. When the server reports success == false
     * or the request fails, nothing is saved and the listener is never called, so a caller must
     * not wait on it.
     */
    public static void getPassengerInfo(Context context, long userId, final long passengerId, final UserInfoListener listener) {
        HttpServicesImp.getInstance().getPassengerInfo(userId, passengerId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    Gson gson = new Gson();
                    ShowUserInfoBean showUserInfoBean = gson.fromJson(result, ShowUserInfoBean.class);
                    UserInfoBean userInfoBean = new UserInfoBean();
                    // The id comes from the argument rather than the response, so the stored row
                    // is keyed by the id the caller asked for even if the response carries none.
                    userInfoBean.setUserId(passengerId);
                    userInfoBean.setUserType(1);//passenger
                    userInfoBean.setNickName(showUserInfoBean.getNickName());
                    userInfoBean.setCountryCode(showUserInfoBean.getCountryCode());
                    userInfoBean.setImage(showUserInfoBean.getImage());
                    userInfoBean.setGender(showUserInfoBean.getGender());
                    userInfoBean.setRealName(showUserInfoBean.getRealName());
                    userInfoBean.setMobile(showUserInfoBean.getMobile());
                    // Saved before the listener runs, so a listener that reads UserOperDb already
                    // finds this row.
                    UserOperDb.getInstance().saveUser(userInfoBean);
                    if (listener != null) {
                        listener.getUserInfo(userInfoBean);
                    }
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {

            }

        });
    }

    /**
     * Driver counterpart of getPassengerInfo: it adds rank, trade count and plate number and
     * leaves out gender. Unlike the passenger call, it closes the shared loading dialog on server
     * or network failure; on success the dialog is left open.
     */
    public static void getDriverInfo(long userId, final long driverId, final UserInfoListener listener) {
        HttpServicesImp.getInstance().getDriverInfor(userId, driverId, null, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    Gson gson = new Gson();
                    ShowUserInfoBean driverInfoBean = gson.fromJson(result, ShowUserInfoBean.class);
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setUserId(driverId);
                    userInfoBean.setUserType(2);//driver
                    userInfoBean.setRank(driverInfoBean.getRank());
                    userInfoBean.setNickName(driverInfoBean.getNickName());
                    userInfoBean.setCountryCode(driverInfoBean.getCountryCode());
                    userInfoBean.setImage(driverInfoBean.getImage());
                    userInfoBean.setRealName(driverInfoBean.getRealName());
                    userInfoBean.setTrades(driverInfoBean.getTrades());
                    userInfoBean.setPlateNum(driverInfoBean.getPlateNum());
                    userInfoBean.setMobile(driverInfoBean.getMobile());
                    UserOperDb.getInstance().saveUser(userInfoBean);
                    if (listener != null) {
                        listener.getUserInfo(userInfoBean);
                    }
                } else {
                    DialogShowLogic.dimissDialog();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                DialogShowLogic.dimissDialog();
            }

        });
    }


    /**
     * Loads the user's Boobuz settings: the visibility flag, city and avatar are written to
     * SettingUtil, and setSuccessBoobuz records whether the request succeeded.
     */
    public static void getBoobuzInfor(long userId) {
        HttpServicesImp.getInstance().getBoobuzInfor(userId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                try {
                    // The body is parsed before success is checked, so a non-JSON body lands in
                    // the catch block whatever the success value, and the success flag is not
                    // changed.
                    JSONObject obj = new JSONObject(result);
                    if (success) {
                        SettingUtil.getInstance().setSuccessBoobuz(true);
                        final String visible = obj.getString("visible");
                        final String city = obj.getString("city");
                        final String avatar = obj.getString("avatar");
                        SettingUtil.getInstance().setAvatar(avatar);
                        SettingUtil.getInstance().setBoobuz(city);
                        // visible is compared as text, so any value other than "true" or "false"
                        // leaves the stored public flag as it was.
                        if (visible.equals("true"))
                            SettingUtil.getInstance().setIsPublic(true);

                        if (visible.equals("false"))
                            SettingUtil.getInstance().setIsPublic(false);

                    } else {
                        SettingUtil.getInstance().setSuccessBoobuz(false);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                SettingUtil.getInstance().setSuccessBoobuz(false);
            }
        });
    }


    /**
     * Asks for the user's online POI photos and sets two SettingUtil flags: the request succeeded,
     * and at least one photo exists. On success == false or a network failure neither flag
     * changes.
     */
    public static void getPOIPhotos(long userId) {
        HttpServicesImp.getInstance().getOnlinePoiPhotoByPage(userId, (byte) 3, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    SettingUtil.getInstance().setBoobuPhotozSuccess(true);
                    if (null != result)
                        result = CTopWnd.RevertJSONPhotoSequence(result);
                    GetPOIPhotosBean getPOIPhotosBean = new Gson().fromJson(result, GetPOIPhotosBean.class);
                    if (null != getPOIPhotosBean) {
                        List<PhotoInfo> photolist = getPOIPhotosBean.getPhotos();
                        // An empty or missing list counts as not filled: zero photos gives false,
                        // one or more gives true.
                        if (photolist != null && photolist.size() > 0) {
                            SettingUtil.getInstance().setIsFilledBoobuzPhoto(true);

                        } else {
                            SettingUtil.getInstance().setIsFilledBoobuzPhoto(false);

                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {

            }
        });
    }


    /**
     * Same idea for the POI information record, but over a callback that only gets the result
     * string, so any non-null result counts as success.
     */
    public static void getPOIInforPhotos(long userId) {
        HttpServicesImp.getInstance().getOnlinePoiInfo(userId, (byte) 3, new SocketServiceImp.SendServiceCallBack() {
            @Override
            public void callback(String result) {
                if (null != result) {
                    SettingUtil.getInstance().setBoobuInfozSuccess(true);
                    GetPOIFullInforBean getPOIFullInforBean = new Gson().fromJson(result, GetPOIFullInforBean.class);
                    // A response without an information object leaves the filled flag unchanged;
                    // only the success flag has been set by then.
                    PoiInfoBean poiInfoBean = getPOIFullInforBean.getInformation();
                    if (poiInfoBean != null) {
                        String content = poiInfoBean.getContent();
                        List<PhotoInfo> photolist = poiInfoBean.getPhoto();
                        // Filled needs both at least one photo and non-empty text. For example,
                        // two photos with empty content still stores false.
                        if (photolist != null && photolist.size() > 0 && !TextUtils.isEmpty(content)) {
                            SettingUtil.getInstance().setIsFilledBoobuzInfo(true);

                        } else {
                            SettingUtil.getInstance().setIsFilledBoobuzInfo(false);

                        }
                    }
                }
            }
        });
    }

    /**
     * Full logout that ends on the login screen. Locking on the context keeps two logout calls on
     * the same Activity from interleaving. The context must be an Activity, because it is cast and
     * finished at the end.
     */
    public static void loginOut(final long userId, Context context) {
        synchronized (context) {
            // Followers are fetched without waiting. The result may arrive after this method has
            // returned, and it is stored locally only when non-null.
            BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {

                @Override
                public void onCallback(Object object) {
                    if (object != null) {
                        // The callback's object is assumed to be a List of FollowerBean; any other
                        // type would throw ClassCastException here.
                        List<FollowerBean> mList = (List<FollowerBean>) object;
                        FollowerOperDb.getInstance().saveOrUpdateAll(mList);
                    }
                }
            });
            // The push service is stopped and started again, not just stopped.
            PushService.actionStop();
            PushService.actionStart();
            XmppTools.closeConnected(false);
            HttpServicesImp.getInstance().loginout(userId, null);
            // Posted to zorroHandler instead of run on the calling thread; saveUserInfo posts the
            // same call with the value 1 at login.
            CommonApplication.zorroHandler.post(new Runnable() {
                public void run() {
                    CTopWnd.ModifyMyselfBoobuz(userId, 2);
                }
            });
            Tools.loginoutSetting(context);
            Intent mapIntent = new Intent(SynoriaApplication.getInstance(),
                    MapActivity.class);
            mapIntent.setAction(Intent.ACTION_MAIN);
            // NEW_TASK plus CLEAR_TASK empties the back stack, so the login screen started next
            // sits on a fresh map and nothing from the old session remains under it.
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(mapIntent);
            Intent permisionIntent = new Intent();
            permisionIntent
                    .setAction("db.notification.action.change");
            // Both broadcasts let other screens reload their notification and unread-chat state
            // after the user data is cleared.
            SynoriaApplication.getInstance().sendBroadcast(permisionIntent);
            permisionIntent = new Intent();
            permisionIntent
                    .setAction("db.chat.action.unread.msg");
            SynoriaApplication.getInstance().sendBroadcast(permisionIntent);
            // Started after the map, so it opens on top of it; showPos 0 is passed as the login
            // screen's starting position.
            Intent intent4 = new Intent(context, OldLoginActivity.class);
            intent4.putExtra("showPos", 0);
            context.startActivity(intent4);
            ((Activity) context).finish();
        }
    }


    /**
     * Same server, XMPP and settings teardown as loginOut, but without the follower sync and
     * without any navigation. Instead it broadcasts "user_info_change" through the context so the
     * current screen can redraw itself as logged out. Here the push service restarts after the
     * settings are cleared.
     */
    public static void guideLoginOut(final long userId, Context context) {
        synchronized (context) {
            XmppTools.closeConnected(false);
            HttpServicesImp.getInstance().loginout(userId, null);
            CommonApplication.zorroHandler.post(new Runnable() {
                public void run() {
                    CTopWnd.ModifyMyselfBoobuz(userId, 2);
                }
            });
            Tools.loginoutSetting(context);
            PushService.actionStop();
            PushService.actionStart();
            Intent intent = new Intent(
                    "user_info_change");
            context.sendBroadcast(intent);
            Intent permisionIntent = new Intent();
            permisionIntent
                    .setAction("db.notification.action.change");
            SynoriaApplication.getInstance().sendBroadcast(permisionIntent);
            permisionIntent = new Intent();
            permisionIntent
                    .setAction("db.chat.action.unread.msg");
            SynoriaApplication.getInstance().sendBroadcast(permisionIntent);
        }
    }


    /**
     * Uploads the cropped avatar at getCropPath to S3, then tells the server the new URL. On
     * success it updates the cached user row and Tools.updateUserInfo and returns a half-size
     * bitmap of the crop. The crop file must already be written, and a stored row for userId must
     * exist, because that row is used directly.
     */
    public static void editAvatar(final long userId, final Context context, final BitmapCallBack callBack) {
        final String cropPath = getCropPath(context);
        // The upload runs on a new thread because it is blocking network I/O, which Android does
        // not allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String userPhoteUrl = AmazonS3Util.uploadFile(new File(cropPath), "avatar");
                if (!TextUtils.isEmpty(userPhoteUrl)) {
                    HttpServicesImp.getInstance().editAvatar(userId, userPhoteUrl, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean success) {
                            if (success) {
                                UserInfoBean bean = UserOperDb.getInstance().getUserInfo(userId);
                                bean.setImage(userPhoteUrl);
                                Tools.updateUserInfo(userId, bean.getNickName(), userPhoteUrl);
                                UserOperDb.getInstance().updateUser(bean, userId);
                                Bitmap bm = null;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // inSampleSize 2 halves each dimension, so a 400x400 crop decodes
                                // to 200x200 and uses a quarter of the memory.
                                options.inSampleSize = 2;
                                bm = BitmapFactory.decodeFile(cropPath, options);
                                // If the crop cannot be decoded, the callback is skipped on this
                                // success path, but the success toast still shows.
                                if (bm != null) {
                                    callBack.getBitmap(success, bm);
                                }
                                Toast.makeText(context, R.string.sAlertModifySuccess, Toast.LENGTH_SHORT).show();

                            } else {
                                callBack.getBitmap(success, null);
                                Toast.makeText(context, R.string.sAlertModifyFail, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception, String msg) {
                            callBack.getBitmap(false, null);
                            Toast.makeText(context, R.string.sAlertNetError, Toast.LENGTH_SHORT).show();
                            DialogShowLogic.dimissDialog();
                        }

                    });
                } else {
                    // An empty URL means the upload gave nothing back. The failure is posted to
                    // mainHandler because this code is still on the worker thread, and the
                    // callback and dialog must run on the UI thread.
                    SynoriaApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.getBitmap(false, null);
                            DialogShowLogic.dimissDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds the local avatar cache path: avatar directory plus the SHA1Util.Md5 digest of the
     * id's decimal string plus ".png". For example, user 42 gives avatarDir + Md5("42") + ".png".
     * It returns null when the external files directory is unavailable.
     */
    public static String getPath(long userId, Context context) {
        String Path = null;
        File file = SynoriaApplication.getInstance().getExternalFilesDir(null);
        if (file != null) {
            Path = Tools.getAvatarPath(file.getAbsolutePath()) + SHA1Util.Md5(userId + "") + ".png";

        }
        return Path;
    }

    /**
     * Same path with a suffix chosen by the caller; passing ".png" gives exactly what getPath
     * returns.
     */
    public static String getPath(long userId, Context context, String imageFormat) {
        String Path = null;
        File file = SynoriaApplication.getInstance().getExternalFilesDir(null);
        if (file != null) {
            Path = Tools.getAvatarPath(file.getAbsolutePath()) + SHA1Util.Md5(userId + "") + imageFormat;

        }
        return Path;
    }

    /**
     * The file name is fixed, so each new crop overwrites the last one. Unlike getPath, there is
     * no null check on the external directory.
     */
    public static String getCropPath(Context context) {
        return Tools.getCachePicPath(context.getExternalFilesDir(null).getAbsolutePath()) + "/faceImage.png";
    }


    /**
     * Fixed-name target for camera captures; each capture replaces the previous file.
     */
    public static String getCameraPath(Context context) {
        return Tools.getOrigalPicPath(context.getExternalFilesDir(null).getAbsolutePath()) + "/cameraImage.png";
    }

    public static String getChatCachePath(Context context, String name) {
        return Tools.getChatCachePath(context.getExternalFilesDir(null).getAbsolutePath()) + "name.png";
    }

    /**
     * Downloads an avatar into the cache path and shows it in the view. On success it also records
     * that local path on the bean and in UserOperDb. Both outcomes close the shared dialog. With
     * no URL it shows the theme's default image, which needs the context to be an Activity.
     */
    public static void downloadAvatar(final Context context, String imageUrl, final UserInfoBean userBean, final CircleImageView photoImg) {
        if (!TextUtils.isEmpty(imageUrl)) {
            final String targetPath = getPath(userBean.getUserId(), context);
            File file = new File(targetPath);
            // The old copy is deleted first, so a changed URL replaces the cached image instead of
            // leaving the stale one.
            if (file.exists()) {
                file.delete();
            }
            HttpServicesImp.getInstance().downloadAvatar(imageUrl, targetPath, new HttpServicesImp.HttpDownloadCallBack() {
                @Override
                public void onSuccess(Object object, boolean success) {
                    if (success) {
                        userBean.setNativeImageUrl(targetPath);
                        UserOperDb.getInstance().updateUserNativeImg(userBean, userBean.getUserId());
                        Bitmap bitmap = (Bitmap) object;
                        photoImg.setImageBitmap(bitmap);
                    } else {
                        Toast.makeText(context, R.string.sAlertGetUserInforFail, Toast.LENGTH_SHORT).show();

                    }
                    DialogShowLogic.dimissDialog();
                }

                @Override
                public void onFailure(HttpException exception, String msg) {
                    DialogShowLogic.dimissDialog();
                }

            });
        } else {
            // no image url: show the theme's default user image
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
            photoImg.setImageDrawable(typedArray.getDrawable(238));
            // A TypedArray must be recycled after use, so the drawable is read out before this
            // call.
            typedArray.recycle();
        }
    }

    /**
     * Shows the user's avatar from the local copy, or downloads it (theme default when the user
     * has no image).
     */
    public static void setUserPhoto(Context context, UserInfoBean userBean, CircleImageView photoImg) {
        String nativeImgUrl = getPath(userBean.getUserId(), context);
        if (!TextUtils.isEmpty(nativeImgUrl) && new File(nativeImgUrl).exists()) {
            // A cached file is decoded at full size, with no sampling, unlike the half-size decode
            // in editAvatar.
            photoImg.setImageBitmap(BitmapFactory.decodeFile(nativeImgUrl));
        } else {
            downloadAvatar(context, userBean.getImage(), userBean, photoImg);
        }
    }

    /**
     * Fills the passenger side menu. loginSuccess returns the stored user id, and a value of 0 or
     * less means nobody is logged in. A logged-in user gets the name and cached avatar from
     * UserOperDb, or a placeholder while the stored server URL downloads. A logged-out user gets
     * the login prompt and placeholder, and the QR code and personal page are hidden.
     */
    public static void getMenuUserInfo(Context context, MenuView menuView) {
        long userId = SettingUtil.getInstance().loginSuccess();
        if (userId > 0) {
            menuView.showMenuPersonalPage();
            UserInfoBean userInfoBean = UserOperDb.getInstance().getUserInfo(userId);
            menuView.initData();
            // Without a stored row, the menu keeps whatever initData set, and no download is
            // tried.
            if (userInfoBean != null) {
                String nativeImgUrl = getPath(userId,
                        context);
                menuView.setUseName(userInfoBean.getNickName());
                if (!TextUtils.isEmpty(nativeImgUrl)
                        && new File(nativeImgUrl).exists()) {
                    menuView.setUseAvatar(BitmapFactory
                            .decodeFile(nativeImgUrl));
                } else {
                    // The placeholder is shown at once so the menu is not blank while the download
                    // runs.
                    menuView.setUseAvatar(BitmapFactory.decodeResource(context.getResources(), R.drawable.login_nophoto));
                    String serImgUrl = UserOperDb.getInstance().getUsrAvatarUrl(
                            userId);
                    if (!TextUtils.isEmpty(serImgUrl)) {
                        final String targetPath = getPath(userId,
                                context);
                        File file = new File(targetPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // Unlike downloadAvatar above, success only updates the menu view; the
                        // local path is not written back to UserOperDb and no dialog is closed.
                        HttpServicesImp.getInstance().downloadAvatar(serImgUrl, targetPath, new HttpServicesImp.HttpDownloadCallBack() {
                            @Override
                            public void onSuccess(Object object, boolean success) {
                                if (success) {
                                    Bitmap bitmap = (Bitmap) object;
                                    menuView.setUseAvatar(bitmap);
                                }
                            }

                            @Override
                            public void onFailure(HttpException exception, String msg) {
                            }

                        });
                    }
                }
            }
        } else {
            menuView.setUseName(context
                    .getString(R.string.sTipTop1Login));
            menuView.setUseAvatar(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.login_nophoto));
            menuView.hideQRCodeImg();
            menuView.hideMenuPersonalPage();
        }
    }

    /**
     * Fetches only a user's photo and name. Unlike the passenger and driver fetches, nothing is
     * saved locally. Any parsing error is swallowed, so the listener fires only for a successful,
     * parseable response.
     */
    public static void getUserInfoById(final long userId, final UserInfoListener listener) {
        HttpServicesImp.getInstance().getUserPhotoAndNameById(userId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    try {
                        Gson gson = new Gson();
                        UserInfoBean userBean = gson.fromJson(result, UserInfoBean.class);
                        userBean.setUserId(userId);
                        if (listener != null) {
                            listener.getUserInfo(userBean);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
            }

        });
    }

    /**
     * Fills the driver menu in two passes. The stored name, rank and cached avatar are shown
     * first, then a fresh profile is always requested, saved and shown again. The avatar is
     * downloaded only if no cached file exists. When nobody is logged in, nothing happens.
     */
    public static void getDriverMenuUserAvatar(final Context context, final DriverMenuView menuView) {
        final long userId = SettingUtil.getInstance().loginSuccess();
        if (userId > 0) {
            UserInfoBean userInfoBean = UserOperDb.getInstance().getUserInfo(userId);
            // Stays null when no row is stored, so a cached avatar file is not shown in the first
            // pass even if it exists.
            String nativeImgUrl = null;
            if (userInfoBean != null) {
                nativeImgUrl = getPath(userId,
                        context);
                menuView.setUserInfo(userInfoBean.getNickName(), userInfoBean.getRank());
            }
            if (!TextUtils.isEmpty(nativeImgUrl)
                    && new File(nativeImgUrl).exists()) {
                menuView.setUseAvatar(BitmapFactory
                        .decodeFile(nativeImgUrl));
            }
            HttpServicesImp.getInstance().getMyselfInfoById(userId, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean success) {
                    if (success) {
                        Gson gson = new Gson();
                        UserInfoBean userBean = gson.fromJson(result, UserInfoBean.class);
                        userBean.setUserId(userId);
                        UserOperDb.getInstance().updateUser(userBean, userId);
                        menuView.setUserInfo(userBean.getNickName(), userBean.getRank());

                        // The cache path is checked again inside the callback because the file may
                        // have appeared since the first pass.
                        if (TextUtils.isEmpty(getPath(userId,
                                context))
                                || !new File(getPath(userId,
                                context)).exists()) {
                            menuView.setUseAvatar(BitmapFactory
                                    .decodeResource(context.getResources(), R.drawable.login_nophoto));
                            String serImgUrl = userBean.getImage();
                            if (!TextUtils.isEmpty(serImgUrl)) {
                                String targetPath = getPath(userId, context);
                                File file = new File(targetPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                HttpServicesImp.getInstance().downloadAvatar(serImgUrl, targetPath, new HttpServicesImp.HttpDownloadCallBack() {
                                    @Override
                                    public void onSuccess(Object object, boolean success) {
                                        if (success) {
                                            Bitmap bitmap = (Bitmap) object;
                                            menuView.setUseAvatar(bitmap);
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException exception, String msg) {
                                    }

                                });
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException exception, String msg) {
                }

            });

        }
    }

    /**
     * Registers the account and, on success, logs in with the same credentials.
     * registFailure(true) is reported only when the account was created but that login failed;
     * every other failure reports false. Each path closes the dialog before reporting.
     */
    public static void regist(final UserInfoBean bean, final Context context, final String nationalAbb, final RegisterCallBack registerCallBack) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sAlertRegistering), true);
        HttpServicesImp.getInstance().signIn(bean, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // optString returns an empty string for a missing code, so the equals checks
                    // below cannot throw and fall through to the generic failure message.
                    final String code = obj.optString("code");
                    if (success) {
                        Toast.makeText(context, R.string.sAlertRegisterSucess, Toast.LENGTH_SHORT).show();
                        DialogShowLogic.dimissDialog();
                        login(bean.getPassword(), bean.getMobile(), bean.getCountryCode(), nationalAbb, context, new LoginCallBack() {
                            @Override
                            public void loginSuccess() {
                                registerCallBack.registSuccess();

                            }

                            @Override
                            public void loginFailure() {
                                registerCallBack.registFailure(true);

                            }
                        });
                    } else {
                        DialogShowLogic.dimissDialog();
                        // Codes "04" and "11" choose their own messages; any other code gets the
                        // generic registration failure toast.
                        if (code.equals("04")) {
                            Tools.showToast(R.string.sAlertMobileExist);
                        } else if (code.equals("11")) {
                            Tools.showToast(R.string.sAlertNickNameExist);
                        } else {
                            Tools.showToast(R.string.sAlertRegiserFail);
                        }
                        registerCallBack.registFailure(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogShowLogic.dimissDialog();
                    registerCallBack.registFailure(false);
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                Debuglog.i("onFailure", msg);
                Tools.showToast(R.string.sAlertNetError);
                DialogShowLogic.dimissDialog();
                registerCallBack.registFailure(false);
            }

        });
    }

    /**
     * Shows the login dialog and, on success, stores the session in SettingUtil and UserOperDb. It
     * then hands off to saveUserInfo, so loginCallBack fires only after the profile and avatar
     * step finishes. DialogShowLogic.dialog must be set by showDialog before the key listener is
     * attached.
     */
    public static void login(final String password, final String mobile, final String countryCode, final String nationalAbb, final Context context, final LoginCallBack loginCallBack) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sAlertLogining), false);
        DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    dialog.dismiss();
                // Returning false after dismissing lets the back key keep its normal handling; the
                // request itself keeps running.
                return false;
            }
        });
        HttpServicesImp.getInstance().login(password, mobile, countryCode, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result, boolean success) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    // getString throws when code is absent, even on success. That case goes to the
                    // catch block and shows the wrong-login toast.
                    final String code = json.getString("code");
                    if (success) {
                        // The stored string joins the region, country code and mobile, for example
                        // "AB" + "-" + "12" + "=" + "3456" gives "AB-12=3456".
                        SettingUtil.getInstance().saveRegionCodeMobile(nationalAbb + "-" + countryCode + "=" + mobile);
                        int userType = json.getInt("userType");
                        long userId = json.getLong("id");
                        // optInt gives 0 when certify is missing, while getInt and getLong for
                        // userType and id throw and end the login as failed.
                        final int userCertify = json.optInt("certify");
                        SettingUtil.getInstance().saveBitUserType(userType);
                        SettingUtil.getInstance().saveUserCertify(userCertify);
                        SettingUtil.getInstance().setUserId(userId);
                        SettingUtil.getInstance().setMobile(mobile);
                        DefaultUser dUser = new DefaultUser();
                        dUser.setCountryCode(countryCode);
                        dUser.setMobile(mobile);
                        dUser.setPassword(password);
                        UserOperDb.getInstance().saveDefaultUser(dUser);
                        UserLogic.saveUserInfo(userId, context, new SaveUserInfoCallBack() {
                            @Override
                            public void saveUserInfoSuccess() {
                                loginCallBack.loginSuccess();

                            }

                            @Override
                            public void saveUserInfoFailure() {
                                loginCallBack.loginFailure();

                            }
                        });
                    } else {
                        DialogShowLogic.dimissDialog();
                        // "02" gets the wrong-credentials toast; any other failure code gets the
                        // general login failure toast.
                        if (code.equals("02")) {
                            Tools.showToast(R.string.sAlertWrongLogin);
                        } else {
                            Tools.showToast(R.string.sAlertLoginFail);
                        }
                        loginCallBack.loginFailure();
                    }
                } catch (JSONException e) {
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertWrongLogin);
                    loginCallBack.loginFailure();
                }

            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertNetError);
                loginCallBack.loginFailure();
            }
        });
    }

    /**
     * Fetches the user's own profile, stores it and, when it has an image, downloads the avatar
     * before reporting success. The Boobuz and POI lookups and the zorroHandler post start
     * afterwards without waiting, whatever the avatar outcome.
     */
    public static void saveUserInfo(final long userId, final Context context, final SaveUserInfoCallBack saveUserInfocallBack) {
        HttpServicesImp.getInstance().getMyselfInfoById(userId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    Gson gson = new Gson();
                    UserInfoBean user = gson.fromJson(result, UserInfoBean.class);
                    user.setUserId(userId);
                    UserOperDb.getInstance().saveUser(user);
                    // The row read back decides which image URL is downloaded; the response object
                    // is used only when the lookup returns null.
                    UserInfoBean bean = UserOperDb.getInstance().getUserInfo(
                            userId);
                    if (bean == null) {
                        UserOperDb.getInstance().saveUser(user);
                        bean = user;
                    } else {
                        UserOperDb.getInstance().updateUser(user, userId);
                    }
                    if (!TextUtils.isEmpty(bean.getImage())) {
                        // Uses the path-based overload, so the result reaches this chain's
                        // callback instead of a view.
                        UserLogic.downloadAvatar(context, bean.getImage(), UserLogic.getPath(userId, context), new DownLoadAvatarCallBack() {
                            @Override
                            public void downLoadAvatarSuccess() {
                                saveUserInfocallBack.saveUserInfoSuccess();
                            }

                            @Override
                            public void downLoadAvatarFailure() {
                                saveUserInfocallBack.saveUserInfoFailure();

                            }
                        });

                    } else {
                        saveUserInfocallBack.saveUserInfoSuccess();
                    }

                    getBoobuzInfor(userId);
                    getPOIPhotos(userId);
                    getPOIInforPhotos(userId);

                    CommonApplication.zorroHandler.post(new Runnable() {
                        public void run() {
                            CTopWnd.ModifyMyselfBoobuz(userId, 1);
                        }
                    });
                } else {
                    DialogShowLogic.dimissDialog();
                    Toast.makeText(context, R.string.sAlertLoginFail, Toast.LENGTH_SHORT).show();
                    saveUserInfocallBack.saveUserInfoFailure();

                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                DialogShowLogic.dimissDialog();
                Toast.makeText(context, R.string.sAlertNetError, Toast.LENGTH_SHORT).show();
                saveUserInfocallBack.saveUserInfoFailure();

            }

        });
    }

    /**
     * Downloads an avatar to the given path and reports the result through the callback only. A
     * server-reported failure shows the login failure toast and closes the dialog; a network
     * failure only closes the dialog.
     */
    public static void downloadAvatar(final Context context, String image, String path, final DownLoadAvatarCallBack downLoadAvatarCallBack) {
        final File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        HttpServicesImp.getInstance().downloadAvatar(image, path, new HttpServicesImp.HttpDownloadCallBack() {
            @Override
            public void onSuccess(Object object, boolean success) {
                if (success) {
                    downLoadAvatarCallBack.downLoadAvatarSuccess();

                } else {
                    DialogShowLogic.dimissDialog();
                    Toast.makeText(context, R.string.sAlertLoginFail, Toast.LENGTH_SHORT).show();
                    downLoadAvatarCallBack.downLoadAvatarFailure();

                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                DialogShowLogic.dimissDialog();
                downLoadAvatarCallBack.downLoadAvatarFailure();
            }

        });
    }

    /**
     * Gets editAvatar's result; the bitmap is null whenever success is false.
     */
    public interface BitmapCallBack {
        public void getBitmap(boolean success, Bitmap bitmap);
    }

    /**
     * Completion of login, including the saveUserInfo step that follows it.
     */
    public interface LoginCallBack {
        public void loginSuccess();

        public void loginFailure();
    }

    public interface RegisterCallBack {
        public void registSuccess();

        /**
         * The flag is true only from regist's login-failure path, that is, when the account exists
         * but the follow-up login failed.
         */
        public void registFailure(boolean order);
    }

    /**
     * Completion of the profile-save step, including the avatar download when there is one.
     */
    public interface SaveUserInfoCallBack {
        public void saveUserInfoSuccess();

        public void saveUserInfoFailure();
    }

    /**
     * Completion of the path-based avatar download.
     */
    public interface DownLoadAvatarCallBack {
        public void downLoadAvatarSuccess();

        public void downLoadAvatarFailure();
    }

    /**
     * Clears the stored user id to -1 and the mobile number to empty. Only when the context is a
     * RegisterActivity does it also open the login screen and finish it. The settings are cleared
     * before the cast, so a non-Activity context still has them cleared; the ClassCastException is
     * then caught and printed.
     */
    public static void activityFinish(Context context) {
        try {
            SettingUtil.getInstance().setUserId(-1);
            SettingUtil.getInstance().setMobile("");
            Activity act = (Activity) context;
            if (act instanceof RegisterActivity) {
                Intent intent = new Intent(context,
                        OldLoginActivity.class);
                intent.putExtra("showPos", 0);
                context.startActivity(intent);
                act.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the screens after login. With startGuide or finish and the driver UI, it resets
     * navigation on zorroHandler and relaunches the driver map with the personal info page on top.
     * With startGuide or finish and the passenger UI, it only finishes the current activity.
     * Otherwise it relaunches the driver or passenger map, opens the profile screen and finishes
     * the current activity. For example, finish=true with the passenger UI only closes the current
     * screen.
     */
    public static void startActivity(final Context context, boolean startGuide, boolean finish) {
        if (startGuide || finish) {
            if (SettingUtil.getInstance().isDriverUI()) {
                CommonApplication.zorroHandler
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                CTopWnd.ExitNaviSimu(true);
                                MapLogic.refreshMap();
                            }
                        });
                Intent mapIntent = new Intent(SynoriaApplication.getInstance(), DriverMapMainActivity.class);
                mapIntent.setAction(Intent.ACTION_MAIN);
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Clearing the task already removes the current activity, so this branch does not
                // call finish itself.
                context.startActivity(mapIntent);
                Intent intent = new Intent(context, PersonalInfoActivity.class);
                intent.putExtra("isLogin", true);
                context.startActivity(intent);
            } else {
                ((Activity) context).finish();
            }
        } else {
            if (SettingUtil.getInstance().isDriverUI()) {
                Intent mapIntent = new Intent(SynoriaApplication.getInstance(), DriverMapMainActivity.class);
                mapIntent.setAction(Intent.ACTION_MAIN);
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(mapIntent);
                Intent intent = new Intent(context, PersonalInfoActivity.class);
                intent.putExtra("isLogin", true);
                context.startActivity(intent);
                ((Activity) context).finish();
            } else {
                Intent mapIntent = new Intent(SynoriaApplication.getInstance(), MapActivity.class);
                mapIntent.setAction(Intent.ACTION_MAIN);
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(mapIntent);
                Intent intent = new Intent(context, UserAccountActivity.class);
                intent.putExtra("isLogin", true);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Copies an e-cab package into a bean with opt getters, so missing keys give NaN for
     * coordinates, 0 for integers and an empty string for text. A null package gives an empty
     * bean, never null.
     */
    public static ECabDriverInfoBean getECabDriverInfo(JSONObject joPackage) {
        ECabDriverInfoBean bean = new ECabDriverInfoBean();
        if (joPackage != null) {
            double taxiLat = joPackage.optDouble("taxiLat");
            double taxiLng = joPackage.optDouble("taxiLng");
            int taxiTimeWaiting = joPackage.optInt("taxiTimeWaiting");
            int estimatedTimeOfArrival = joPackage.optInt("estimatedTimeOfArrival");
            String updateDateTime = joPackage.optString("updateDateTime");
            String carBrand = joPackage.optString("carBrand");
            String carColor = joPackage.optString("carColor");
            String carID = joPackage.optString("carID");
            String carRegistration = joPackage.optString("carRegistration");
            String driverPhone = joPackage.optString("driverPhone");
            String driverId = joPackage.optString("driverId");
            String currency = joPackage.optString("currency");
            int fareAmount = joPackage.optInt("fareAmount");
            bean.setTaxiLat(taxiLat);
            bean.setTaxiLng(taxiLng);
            bean.setTaxiTimeWaiting(taxiTimeWaiting);
            bean.setEstimatedTimeOfArrival(estimatedTimeOfArrival);
            bean.setUpdateDateTime(updateDateTime);
            bean.setCarBrand(carBrand);
            bean.setCarColor(carColor);
            bean.setCarID(carID);
            bean.setCarRegistration(carRegistration);
            bean.setDriverPhone(driverPhone);
            bean.setDriverId(driverId);
            bean.setCurrency(currency);
            // The fare is stored as text, so 1250 becomes "1250" and a missing fare becomes "0".
            bean.setFareAmount(fareAmount + "");
        }
        return bean;
    }


}
