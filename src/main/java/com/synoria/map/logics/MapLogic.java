/*
 * Drives the native map engine in CTopWnd from Java: camera presets for browsing, navigation,
 * point picking and walking; flag markers and their thumbnail photos; hotel price labels; and the
 * zoom and 2D/3D buttons. Most engine calls are wrapped in Runnables posted to
 * CommonApplication.zorroHandler so they run in order on that handler's thread, and resets that
 * must win use postAtFrontOfQueue to jump ahead of pending work. After changing engine state,
 * methods either call requestJavaUpdate for a light redraw or refreshMap, which applies changes
 * and re-posts itself until the renderer reports a finished frame. Photo methods share one path:
 * build a cache key from the item, use the cached file if present, otherwise fetch a bitmap on a
 * new thread with Glide and post the resulting path back to the engine. Shared state is the
 * singleton instance, the static isRunn flag used by refreshMap, and the pending 2D/3D Runnable
 * kept per instance.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.CommonApplication;
import com.common.beans.hotelbean.HotelSummary;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.map.MapActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.GestureDetector.GestureUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapLogic {
    /**
     * Last queued 2D/3D switch task, kept so a newer click can remove it from zorroHandler before
     * it runs and only one switch is pending at a time.
     */
    private Runnable modeChangeRunnable;
    /**
     * Set true at the start of each refreshMap task and set false once the renderer reports that
     * drawing has finished; it is public static, so any code can read it.
     */
    public static boolean isRunn = true;
    private static MapLogic instance;

    private MapLogic() {

    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static MapLogic getInstance() {
        if (instance == null) {
            synchronized (MapLogic.class) {
                if (instance == null) {
                    instance = new MapLogic();
                }
            }

        }
        return instance;
    }


    /**
     * Resets the camera to north-up at angle 0 with the car at the screen centre, then moves to
     * the car. If the car is more than 50000 m from the current centre (Tools.CalMeterDist), it
     * jumps without animation; otherwise it animates there. Example: centre 80 km away with
     * countryId 3 gives SetPosition plus SetLevel(12.4); centre 10 km away gives the animated move
     * at 12.4.
     */
    public static void backToDefaultStyle() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetCompassMode(1);
                CTopWnd.SetCenterRatio(0.5f, 0.5f);
                CTopWnd.SetAngle(0);
                MPoint mPoint = CTopWnd.GetCarPosition();
                MPoint pt = CTopWnd.GetPosition();
                CTopWnd.GetPackageIdByPt(mPoint.x, mPoint.y);
                // When GetChinaMapIsClose is false, the level is always 12.4; the else branch
                // chooses the level by country instead.
                if (!CTopWnd.GetChinaMapIsClose()) {
                    int meter = Tools.CalMeterDist(mPoint.x, mPoint.y, pt.x, pt.y);
                    if (meter > 50000) {
                        CTopWnd.SetPosition(mPoint.x, mPoint.y);
                        CTopWnd.SetLevel(12.4f);
                    } else {
                        CTopWnd.SetNewMapStateAinmation(mPoint.x, mPoint.y, CTopWnd.GetAngle(), 12.4f, 2);
                    }
                    CTopWnd.SetPosStyle(1);
                    SynoriaApplication.m_topWnd.requestJavaUpdate();
                } else {
                    int countryId = CTopWnd.GetCountryIdByPt(mPoint.x, mPoint.y);
                    // A first GPS fix flagged as in China forces countryId 1 regardless of what
                    // the country lookup under the car returned.
                    if(SynoriaApplication.firstGPSLocationInChina)
                    {
                        countryId = 1;
                    }
                    int meter = Tools.CalMeterDist(mPoint.x, mPoint.y, pt.x, pt.y);
                    if (meter > 50000) {
                        // For countryId 1 a far jump only changes the level to 27 and keeps the
                        // current centre; any other country also moves to the car.
                        if (countryId != 1) {
                            CTopWnd.SetPosition(mPoint.x, mPoint.y);
                        }
                        if (countryId == 1) {
                            CTopWnd.SetLevel(27f);
                        } else {
                            CTopWnd.SetLevel(12.4f);
                        }
                    } else {
                        if (countryId == 1) {
                            CTopWnd.SetNewMapStateAinmation(mPoint.x, mPoint.y, CTopWnd.GetAngle(), 27f, 2);
                        } else {
                            CTopWnd.SetNewMapStateAinmation(mPoint.x, mPoint.y, CTopWnd.GetAngle(), 12.4f, 2);
                        }
                    }
                    CTopWnd.SetPosStyle(1);
                    SynoriaApplication.m_topWnd.requestJavaUpdate();
                }
            }
        });
    }

    /**
     * Main-page reset: it always jumps straight to the car with no animation and no distance
     * check. The caller sets the vertical centre ratio, and the zoom comes from
     * Constant.getZoomLevelForPoiJump for the map package under the car.
     */
    public static void backToDefaultStyleMainPage(final float mCenterRatio) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint mPoint = CTopWnd.GetCarPosition();
                CTopWnd.SetPosition(mPoint.x, mPoint.y);
                CTopWnd.SetPosStyle(1);
                CTopWnd.SetCompassMode(1);
                CTopWnd.SetCenterRatio(0.5f, mCenterRatio);
                MPoint mPointNow = CTopWnd.GetCarPosition();
                // The package id under the car selects the zoom level, so different map packages
                // can open at different scales.
                int mapID = CTopWnd.GetPackageIdByPt(mPointNow.x, mPointNow.y);
                float level = Constant.getZoomLevelForPoiJump(mapID);
                CTopWnd.SetLevel(level);
                SynoriaApplication.m_topWnd.requestJavaUpdate();
            }
        });
    }

    /**
     * Navigation follow camera. In portrait the car sits centred horizontally at 0.83 of the
     * height; in landscape the caller's ratio sets the horizontal position and the height is 0.85.
     * naviCompassMode 0 gives mode 1 with compass mode 0, 2 gives mode 0 with compass mode 0, and
     * any other value leaves mode and compass as they are.
     */
    public static void backToDefaultNaiStyle(final boolean isPort, final float fLandScapeRatio) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetPosStyle(1);
                MPoint mPoint = CTopWnd.GetCarPosition();
                CTopWnd.SetPosition(mPoint.x, mPoint.y);
                float cx = isPort ? 0.5f : fLandScapeRatio;
                float cy = isPort ? 0.83f : 0.85f;
                int naviCompassMode = SettingUtil.getInstance().getNaviCompassMode();
                if (naviCompassMode == 0) {
                    CTopWnd.SetMode(1);
                    CTopWnd.SetCompassMode(0);
                } else if (naviCompassMode == 2) {
                    CTopWnd.SetMode(0);
                    CTopWnd.SetCompassMode(0);
                }
                CTopWnd.SetCenterRatio(cx, cy);
                SynoriaApplication.m_topWnd.requestJavaUpdate();
            }
        });
    }

    /**
     * Same centring rules as backToDefaultNaiStyle, but when naviCompassMode is 0 or 2 it turns
     * the map to the car heading and wraps a pan of 5 units in OnMapStartPanning and
     * OnMapEndPanning before setting compass mode 0. For other compass modes only the position
     * style and car position change.
     */
    public void switchCompassModeAnimation(final boolean isPort, final float fLandScapeRatio) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetPosStyle(1);
                float cx = isPort ? 0.5f : fLandScapeRatio;
                float cy = isPort ? 0.83f : 0.85f;
                MPoint mPoint = CTopWnd.GetCarPosition();
                CTopWnd.SetPosition(mPoint.x, mPoint.y);
                int naviCompassMode = SettingUtil.getInstance().getNaviCompassMode();
                if (naviCompassMode == 0) {
                    CTopWnd.SetAngle(CTopWnd.GetCarAngle());
                    CTopWnd.SetCenterRatio(cx, cy);
                    CTopWnd.OnMapStartPanning();
                    // Example: with mode 0 and the current language entry not equal to 4 the pan
                    // is -5f, and with entry 4 it is +5f; mode 2 below uses the opposite signs.
                    CTopWnd.OnMapPan(Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 4 ? +5f : -5f);
                    CTopWnd.OnMapEndPanning();
                    CTopWnd.SetCompassMode(0);
                } else if (naviCompassMode == 2) {
                    CTopWnd.SetAngle(CTopWnd.GetCarAngle());
                    CTopWnd.SetCenterRatio(cx, cy);
                    CTopWnd.OnMapStartPanning();
                    CTopWnd.OnMapPan(Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 4 ? -5f : +5f);
                    CTopWnd.OnMapEndPanning();
                    CTopWnd.SetCompassMode(0);
                }
            }
        });
    }

    /**
     * Walking variant: only the position style and centre ratio change, with the same 0.83 and
     * 0.85 heights, so level, mode, angle and position are kept.
     */
    public static void walkBackToDefaultNaiStyle(final boolean isPort, final float fLandScapeRatio) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetPosStyle(1);
                if (isPort) {
                    CTopWnd.SetCenterRatio(0.5f, 0.83f);
                } else {
                    CTopWnd.SetCenterRatio(fLandScapeRatio, 0.85f);
                }
                SynoriaApplication.m_topWnd.requestJavaUpdate();
            }
        });
    }

    /**
     * Prepares the navigation camera at level 6 with route recalculation enabled.
     * SetMode(isThreeD) runs first, so naviCompassMode 0 or 2 can override it with mode 1 or 0.
     * The current map centre is read after these settings and used as both search centre and
     * current admin area.
     */
    public static void initNaviStyle(final boolean isThreeD, final boolean isPort, final float fLandScapeRatio) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetMode(isThreeD ? 1 : 0);
                CTopWnd.SetLevel(6f);
                CTopWnd.SetPosStyle(1);
                float cx = isPort ? 0.5f : fLandScapeRatio;
                float cy = isPort ? 0.83f : 0.85f;
                int naviCompassMode = SettingUtil.getInstance().getNaviCompassMode();
                if (naviCompassMode == 0) {
                    CTopWnd.SetMode(1);
                    CTopWnd.SetCompassMode(0);
                } else if (naviCompassMode == 2) {
                    CTopWnd.SetMode(0);
                    CTopWnd.SetCompassMode(0);
                }
                CTopWnd.SetCenterRatio(cx, cy);
                CTopWnd.SetRecalculateAllowed(true);
                MPoint mpoint = CTopWnd.GetPosition();
                CTopWnd.SetSearchCenter(mpoint.x, mpoint.y);
                CTopWnd.SetCurAdmin(mpoint.x, mpoint.y);
            }
        });
    }

    /**
     * Leaves navigation. Posting at the front of the queue runs this reset before tasks already
     * pending on zorroHandler. It restores level 6, mode 0, north-up, centred view and no
     * recalculation, exits simulation with !isSimulationNav, and clears all flags, including slot
     * 8. setBoobuzAvatar(0) runs on the calling thread at once, so it can happen before the posted
     * reset.
     */
    public static void exitNaviStyle(final boolean isSimulationNav) {
        CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetLevel(6f);
                CTopWnd.SetMode(0);
                CTopWnd.SetCompassMode(1);
                CTopWnd.SetAngle(0);
                CTopWnd.SetPosStyle(1);
                CTopWnd.SetCenterRatio(0.5f, 0.5f);
                CTopWnd.SetRecalculateAllowed(false);
                CTopWnd.ExitNaviSimu(!isSimulationNav);
                CTopWnd.RemoveAllFlags();
                CTopWnd.SetFlagValid(8, false);
                CTopWnd.OnMapViewStyleChanged(2);
            }
        });
        PositionLogic.setBoobuzAvatar(0);

    }

    /**
     * Same front-of-queue reset as exitNaviStyle without the navigation calls; the ortho mode is
     * switched first only when changeMode is true, so satelliteMap has no effect otherwise.
     */
    public static void enterNewMap(final boolean changeMode, final boolean satelliteMap) {
        CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (changeMode) {
                    CTopWnd.SetOrthoMode(satelliteMap);
                }
                CTopWnd.SetLevel(6f);
                CTopWnd.SetMode(0);
                CTopWnd.SetCompassMode(1);
                CTopWnd.SetAngle(0);
                CTopWnd.SetPosStyle(1);
                CTopWnd.SetCenterRatio(0.5f, 0.5f);
                CTopWnd.RemoveAllFlags();
                CTopWnd.SetFlagValid(8, false);
                CTopWnd.OnMapViewStyleChanged(2);
            }
        });
        PositionLogic.setBoobuzAvatar(0);
    }

    /**
     * The camera calls run directly on the calling thread; only the recalculation switch goes
     * through zorroHandler. Position style 2 is also the style poi2MapSet uses for a picked place.
     */
    public static void enterSelectPointStyle(final boolean isSelectPoint) {
        CTopWnd.SetMode(0);
        CTopWnd.SetCompassMode(1);
        CTopWnd.SetAngle(0);
        CTopWnd.SetPosStyle(2);
        CTopWnd.SetCenterRatio(0.5f, 0.5f);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(false);
            }
        });
    }

    /**
     * Posts an apply-and-redraw task. When the map is showing and the top window exists it calls
     * JavaUpdate(0). It then stops early, with no retry, if the GL view or renderer is null or a
     * frame is being rendered. If the renderer still reports an unfinished draw, it posts
     * refreshMap again; that posts another task, so each retry takes two hops through the queue
     * until drawing completes and isRunn is cleared.
     */
    public static void refreshMap() {
        Debuglog.i("javaupdate", "refreshMap@@@@@@@@@@@@");
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MapLogic.isRunn = true;
                CTopWnd.Apply();
                if (MapLogic.isRunn) {

                    if (SynoriaApplication.isMap) {
                        if (SynoriaApplication.m_topWnd != null) {
                            SynoriaApplication.m_topWnd.JavaUpdate(0);
                            // Renderer busy counts as a stop too, so a refresh requested during a
                            // frame relies on that frame or a later call to show the change.
                            if (SynoriaApplication.mGLSurfaceview == null||SynoriaApplication.mGLSurfaceview.m_renderer==null||SynoriaApplication.mGLSurfaceview.m_renderer.bRendering) {
                                com.synoria.utils.Debuglog.i("tag", "surfaceview 出现空指针");
                                return;
                            }
                            boolean isDrawNoFinished = SynoriaApplication.mGLSurfaceview.m_renderer.isDrawNoFinished;
                            if (isDrawNoFinished) {
                                CommonApplication.zorroHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshMap();
                                    }
                                });
                            } else {
                                isRunn = false;
                            }

                        }
                    }
                }
            }
        });

    }

    /**
     * SynoriaApplication.isSubway is cleared on the calling thread at once, while DisableSubway
     * and the optional refresh run later on zorroHandler.
     */
    public static void subway2normal(final boolean isRefreshMap) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.DisableSubway();
                if (isRefreshMap) {
                    refreshMap();
                }
            }
        });
        SynoriaApplication.isSubway = false;
    }


    /**
     * Runs on the calling thread; slot 8 is explicitly marked invalid after the bulk removal, the
     * same pair exitNaviStyle and enterNewMap use, before a full refresh.
     */
    public static void removeAllFlags() {
        CTopWnd.RemoveAllFlags();
        CTopWnd.SetFlagValid(8, false);
        refreshMap();
    }

    public static void removeAllFlagsNoRefresh() {
        CTopWnd.RemoveAllFlags();
        CTopWnd.SetFlagValid(8, false);
        refreshMap();
    }

    /**
     * Moves and shows or hides flag slot 8 at (x, y) in engine coordinates, then refreshes;
     * refreshMap posts its own task, so the redraw comes one queue hop after the flag change.
     */
    public static void setFlagPosition(final boolean isShow, final int flagIndex, final float x, final float y) {

        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetFlagPosition(8, x, y);
                CTopWnd.SetFlagValid(8, isShow);
                refreshMap();
            }
        });

    }

    /**
     * Same flag update, but redraws with requestJavaUpdate instead of the refreshMap apply and
     * retry loop.
     */
    public static void setFlagPositionNoRefresh(final boolean isShow, final int flagIndex, final float x, final float y) {

        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetFlagPosition(8, x, y);
                CTopWnd.SetFlagValid(8, isShow);
                SynoriaApplication.m_topWnd.requestJavaUpdate();
            }
        });

    }

    /**
     * Places the flag without a full refresh, then attaches a thumbnail only when
     * Constant.IsClassicPoiType accepts the POI id and original type.
     */
    public static void setFlagPosition(final boolean isShow, final int flagIndex, final float x, final float y, final Context context, final InfoBarItem infoBarItem) {

        setFlagPositionNoRefresh(isShow, flagIndex, x, y);
        if (Constant.IsClassicPoiType(infoBarItem.m_nPoiId, infoBarItem.m_OrigPoitype)) {
            showClickPhotoPoiType(context, infoBarItem);
        }
    }

    /**
     * Attaches a photo to the clicked flag for types that IsShowClickPhotoPoiType accepts. The
     * cache key defaults to the POI id, which may use a cached file only when the id is non-zero.
     * Types 174 and 903 use a prefix plus experienceId, type 171 a prefix plus the user id, and a
     * zero POI id with a hotel id a prefix plus hotelId; these keys always allow the cache. The
     * file is the click-photo directory plus key plus ".peng".
     */
    public static void showClickPhotoPoiType(final Context mContext, final InfoBarItem infoBarItem) {
        if (Constant.IsShowClickPhotoPoiType(infoBarItem.m_OrigPoitype)) {
            final String sponsorPengFileName;
            String TempPhotokey = infoBarItem.m_nPoiId + "";
            boolean isCanDownClickPoiType = infoBarItem.m_nPoiId != 0;

            if (infoBarItem.m_OrigPoitype == 174 || infoBarItem.m_OrigPoitype == 903) {
                TempPhotokey = "moment_" + infoBarItem.experienceId;
                isCanDownClickPoiType = true;
            } else if (infoBarItem.m_OrigPoitype == 171) {
                TempPhotokey = "boobuz_" + infoBarItem.m_lBoobuzUserId;
                isCanDownClickPoiType = true;
            } else if (infoBarItem.m_nPoiId == 0 && infoBarItem.hotelId != 0) {
                TempPhotokey = "expedia_" + infoBarItem.hotelId;
                isCanDownClickPoiType = true;
            }
            String photokey = TempPhotokey;
            String photoFile = "";
            String pengFileName = FileUtils.getClickPoiPhotoPath(SynoriaApplication.getInstance()) + photokey + ".peng";
            File pengFile = new File(pengFileName);
            // A cache hit uses the stored .peng file directly, with no sponsor lookup and no
            // network access.
            if (pengFile.exists() && isCanDownClickPoiType) {
                photoFile = pengFileName;
            } else if (Constant.isSponsorType(infoBarItem.m_poiSponsorType)) {
                sponsorPengFileName = "z_" + infoBarItem.m_poiSponsorType + ".png";
                final String sponsorPengFile = FileUtils.getClickPoiPhotoPath(SynoriaApplication.getInstance()) + sponsorPengFileName;
                File sponsorFile = new File(sponsorPengFile);
                if (!sponsorFile.exists()) {
                    if (!Tools.isPoiBrandPicExist()) {
                        final String url = "http://mdownload.mapdata.example/icon/" + sponsorPengFileName;
                        new  Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Glide's FutureTarget.get() blocks until the bitmap loads,
                                    // which is why this runs on its own thread; on success the
                                    // composed file is posted separately from the call at the end
                                    // of this method.
                                    Bitmap bitmap = Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().centerCrop().override(90, 90)).into(90, 90).get();
                                    if (bitmap != null) {
                                        Utils.composPic(mContext, bitmap, sponsorPengFile, false);
                                        showClickPoiDownloadPhoto(infoBarItem, sponsorPengFile);
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        }).start();
                    } else {
                        Bitmap bitmap = Tools.GetPoiBrandPicFromZip(sponsorPengFileName, mContext);
                        Utils.composPic(mContext, bitmap, sponsorPengFile, false);
                        photoFile = sponsorPengFile;
                    }
                } else {
                    photoFile = sponsorPengFile;
                }
            }
            // Always posts. During a background download photoFile is still empty here, so the
            // flag first gets an empty path and the download thread posts the real file later.
            showClickPoiDownloadPhoto(infoBarItem, photoFile);
        }
    }

    /**
     * Same key choice and sponsor fallback as showClickPhotoPoiType, but without the
     * IsShowClickPhotoPoiType check, so it runs for any item type.
     */
    public static void showClickPhotoPoiTypeUser(final Context mContext, final InfoBarItem infoBarItem) {
        String TempPhotokey = infoBarItem.m_nPoiId + "";
        boolean isCanDownClickPoiType = infoBarItem.m_nPoiId != 0;

        if (infoBarItem.m_OrigPoitype == 174 || infoBarItem.m_OrigPoitype == 903) {
            TempPhotokey = "moment_" + infoBarItem.experienceId;
            isCanDownClickPoiType = true;
        } else if (infoBarItem.m_OrigPoitype == 171) {
            TempPhotokey = "boobuz_" + infoBarItem.m_lBoobuzUserId;
            isCanDownClickPoiType = true;
        } else if (infoBarItem.m_nPoiId == 0 && infoBarItem.hotelId != 0) {
            TempPhotokey = "expedia_" + infoBarItem.hotelId;
            isCanDownClickPoiType = true;
        }
        String photokey = TempPhotokey;
        String photoFile = "";
        String pengFileName = FileUtils.getClickPoiPhotoPath(SynoriaApplication.getInstance()) + photokey + ".peng";
        File pengFile = new File(pengFileName);
        if (pengFile.exists() && isCanDownClickPoiType) {
            photoFile = pengFileName;
        } else if (Constant.isSponsorType(infoBarItem.m_poiSponsorType)) {
            String sponsorPengFileName = "z_" + infoBarItem.m_poiSponsorType + ".png";
            final String sponsorPengFile = FileUtils.getClickPoiPhotoPath(SynoriaApplication.getInstance()) + sponsorPengFileName;
            File sponsorFile = new File(sponsorPengFile);
            if (!sponsorFile.exists()) {
                if (!Tools.isPoiBrandPicExist()) {
                    final String url = "http://mdownload.mapdata.example/icon/" + sponsorPengFileName;
                    new  Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap bitmap = Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().centerCrop()).into(90, 90).get();
                                if (bitmap != null) {
                                    Utils.composPic(mContext, bitmap, sponsorPengFile, false);
                                    showClickPoiDownloadPhoto(infoBarItem, sponsorPengFile);
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }).start();
                } else {
                    Bitmap bitmap = Tools.GetPoiBrandPicFromZip(sponsorPengFileName, mContext);
                    Utils.composPic(mContext, bitmap, sponsorPengFile, false);
                    photoFile = sponsorPengFile;
                }
            } else {
                photoFile = sponsorPengFile;
            }
        }
        showClickPoiDownloadPhoto(infoBarItem, photoFile);
    }

    /**
     * Hops to zorroHandler because callers include the download threads; passes the item's type,
     * sponsor and recommended types, position as floats, admin id and image path to the engine,
     * then redraws.
     */
    private static void showClickPoiDownloadPhoto(final InfoBarItem infoBarItem, final String photoFile) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                com.synoria.utils.Debuglog.i("tag", "=== showClickPoiDownloadPhoto() photoFile = " + photoFile);
                CTopWnd.SetFlagPoiPhoto(infoBarItem.m_OrigPoitype, infoBarItem.m_poiSponsorType, infoBarItem.m_poiRecommendedType, (float) infoBarItem.m_fx, (float) infoBarItem.m_fy, infoBarItem.nAdminId, photoFile);
                SynoriaApplication.m_topWnd.requestJavaUpdate();
            }
        });

    }

    /**
     * Uses the same cache key rules as showClickPhotoPoiType. On a cache hit it shows the file at
     * once; otherwise it loads thumbUrl at 90x90 on a new thread and writes it to the .peng path,
     * so the next call for the same key hits the cache. If the load fails or returns null, nothing
     * is posted.
     */
    public static void downloadClickPoiPhoto(final Context mContext, final String thumbUrl, final InfoBarItem infoBarItem) {
        String TempPhotokey = infoBarItem.m_nPoiId + "";
        boolean isCanDownClickPoiType = infoBarItem.m_nPoiId != 0;

        if (infoBarItem.m_OrigPoitype == 174 || infoBarItem.m_OrigPoitype == 903) {
            TempPhotokey = "moment_" + infoBarItem.experienceId;
            isCanDownClickPoiType = true;
        } else if (infoBarItem.m_OrigPoitype == 171) {
            TempPhotokey = "boobuz_" + infoBarItem.m_lBoobuzUserId;
            isCanDownClickPoiType = true;
        } else if (infoBarItem.m_nPoiId == 0 && infoBarItem.hotelId != 0) {
            TempPhotokey = "expedia_" + infoBarItem.hotelId;
            isCanDownClickPoiType = true;
        }
        String photokey = TempPhotokey;
        final String pengFileName = FileUtils.getClickPoiPhotoPath(SynoriaApplication.getInstance()) + photokey + ".peng";
        File pengFile = new File(pengFileName);

        if (pengFile.exists() && isCanDownClickPoiType) {
            showClickPoiDownloadPhoto(infoBarItem, pengFileName);
        } else {
            new  Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = Glide.with(mContext).asBitmap().load(thumbUrl).apply(new RequestOptions().centerCrop().override(90, 90)).into(90, 90).get();
                        if (bitmap != null) {
                            Utils.composPic(mContext, bitmap, pengFileName, false);
                            showClickPoiDownloadPhoto(infoBarItem, pengFileName);
                        }
                    } catch (Exception ex) {

                    }
                }
            }).start();
        }
    }

    /**
     * -1 clears the searched POI id and the POI show type, and a null list clears the nearby POIs
     * drawn on the map.
     */
    public static void cancelHighLight() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetSearchedPoiId(-1);
                CTopWnd.SetPoiShowType(-1);
                CTopWnd.ShowMultiNearbyPOIonMap(null);
                SynoriaApplication.m_topWnd.requestJavaUpdate();
            }
        });
    }

    /**
     * Forwards the route index and clicked position to the engine on zorroHandler.
     */
    public static void selectSubway(final int routeIndex, final int clickPostion) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ProcessSubwayClickForRoutePlan(routeIndex, clickPostion);
            }
        });
    }

    /**
     * Shows the road view at this index, then queues a full refresh behind it.
     */
    public static void showRoadView(final int index) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ShowRoadViewByIndex(index);
                refreshMap();
            }
        });
    }

    /**
     * Does nothing when degree is already 0; otherwise the compass icon resets on the calling
     * thread at once and the map angle resets later on zorroHandler.
     */
    public static void setMapRoate2Zero(final int degree, ImageView iv_compass) {
        if (degree != 0) {
            Tools.setIconRotate(0, iv_compass);
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetAngle(0);
                    SynoriaApplication.m_topWnd.requestJavaUpdate();
                }
            });
        }
    }

    /**
     * The engine takes radians, so the degrees pass through Tools.degree2Radia; the icon rotates
     * on the calling thread, usually before the posted map rotation runs.
     */
    public static void setMapAndCompassDegree(final int degree, ImageView iv_compass) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetAngle(Tools.degree2Radia(degree));
                SynoriaApplication.m_topWnd.requestJavaUpdate();
            }
        });
        Tools.setIconRotate(degree, iv_compass);

    }

    /**
     * Same map rotation as setMapAndCompassDegree without touching any compass icon.
     */
    public static void setMapDegree(final int degree) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetAngle(Tools.degree2Radia(degree));
                SynoriaApplication.m_topWnd.requestJavaUpdate();
            }
        });

    }

    /**
     * Centres the camera on a POI before the map shows it. Coordinates of exactly (0, 0), compared
     * after casting to float, count as no location, so nothing changes. The settings run on the
     * calling thread and only Apply is posted.
     */
    public static void poi2MapSet(InfoBarItem item, boolean isTaxi) {
        if (Float.compare((float) item.m_fx, 0) == 0 && Float.compare((float) item.m_fy, 0) == 0) {
            return;
        }
        CTopWnd.SetPosStyle(2);
        CTopWnd.SetCenterRatio(0.5f, 0.5f);
        // Mode 1 for recommended types and original types 901, 902, 903 and 174; every other type
        // gets mode 0.
        if (Constant.IsRecommendedPoiType(item.m_poiRecommendedType) || 901 == item.m_OrigPoitype || 902 == item.m_OrigPoitype) {
            CTopWnd.SetMode(1);
        } else if (item.m_OrigPoitype == 903 || item.m_OrigPoitype == 174) {
            CTopWnd.SetMode(1);
        } else {
            CTopWnd.SetMode(0);
        }

        // Taxi jumps use a fixed level 15; other jumps take the level for the map package under
        // the POI, as backToDefaultStyleMainPage does for the car.
        if (isTaxi) {
            CTopWnd.SetLevel(15);
        } else {
            int mapID = CTopWnd.GetPackageIdByPt((float) item.m_fx, (float) item.m_fy);
            float level = Constant.getZoomLevelForPoiJump(mapID);
            CTopWnd.SetLevel(level);
        }

        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.Apply();
            }
        });


    }

    public static void showItineraryIconImage(int index, Context context, ImageView imageView) {

        // Casts context to Activity, so callers must pass an Activity; the drawable comes from the
        // current theme's itinerary_icon attribute, and the TypedArray is recycled once read.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
        Drawable drawable = typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_itinerary_icon);
        imageView.setImageDrawable(drawable);
        typedArray.recycle();


    }

    /**
     * Looks up a drawable named "taxi_" plus the id at runtime; for example, id 3 looks for
     * taxi_3. getIdentifier returns 0 when no such drawable exists.
     */
    public static int getTaxiIconByMapId(int taxiId)
    {
        Resources resources = SynoriaApplication.getInstance().getResources();
        String srcName = "taxi_"+taxiId;
        return resources.getIdentifier(srcName, "drawable", SynoriaApplication.getInstance().getPackageName());
    }

    //获取酒店的价格 Hotel
    public void getHotelPriceByIdList(String idList, int cityid,final List<RecommendPOIBean> filteredBeans){
        // Requests prices for idList in cityid and does nothing when the request fails. On success
        // each filtered bean's booking id is compared as a string with each returned hotel id. The
        // first match fills the array slot at that hotel's index j. For example, booking id "123"
        // matching the hotel at j = 2 fills slot 2 with the bean's item id, position and price
        // label.
        HotelLogic.getInstance().getHotelPriceByCityByList(cityid, idList, new HotelLogic.HotelPriceCallBack(){
            @Override
            public void callBack(boolean isSuccess,List<HotelSummary> mSearchResultList) {
                if(isSuccess){
                    final PoiIdPosBean[] PoiIdPosBeans = new PoiIdPosBean[mSearchResultList.size()];
                    for(int i=0;i<filteredBeans.size();i++){
                        String pricePoiId = filteredBeans.get(i).GetExpediaBookingId();
                        for(int j=0;j<mSearchResultList.size();j++){
                            HotelSummary hotelSummary = mSearchResultList.get(j);
                            String tempPriceId = hotelSummary.getHotelId()+"";
                            // TextUtils.equals treats two nulls as equal and a single null as
                            // unequal, so it does not throw on a missing booking id.
                            if(TextUtils.equals(tempPriceId,pricePoiId)) {
                                float price = mSearchResultList.get(j).getDisplayPrice();
                                PoiIdPosBean SPoiIdPos = new PoiIdPosBean();
                                SPoiIdPos.m_nPoiId = (int) filteredBeans.get(i).m_lItemId;
                                SPoiIdPos.m_fy = filteredBeans.get(i).m_fPtY;
                                SPoiIdPos.m_fx = filteredBeans.get(i).m_fPtX;
                                // A formatted price with its currency appears only for prices
                                // above 0; zero or negative prices give an empty label.
                                SPoiIdPos.m_sPrice = price>0? UnitConvert.getShowPriceWithUnit(price, UnitConvert.getCurrencyByStr(hotelSummary.getCurrencyCode()), false, true):"";
                                PoiIdPosBeans[j] = SPoiIdPos;
                                break;
                            }
                        }
                    }
                    // The array is final so the posted task can draw it on zorroHandler after this
                    // callback returns.
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.ShowMultiPOIonMap(PoiIdPosBeans, true,false);
                        }
                    });
                }


            }

        });

    }

    public static void showRecomPoiOnMapWithFilter(List<RecommendPOIBean> mPOIBeanList, final Activity activity,int type, boolean showWind,FilterConditionBean filterConditionBean){
        // The list on the map, opened at its first place; an empty list opens nothing.
        if (mPOIBeanList.size() > 0) {
            // Converts the beans with the filter applied, then opens the first converted item with
            // the same fixed arguments, 1 and -1.
            List<InfoBarItem> infoBarList = PoiLogic.getInstance().recommendPOI2InfoBarList(mPOIBeanList, filterConditionBean);
            SearchLogic.getInstance().clickItemIntentLogic(activity, infoBarList, infoBarList.get(0), 1, -1);
        }
    }


    public void loadFilterPriceHotel(FilterConditionBean mFilterConditionBean,boolean showWind){
    }

    /**
     * Draws price labels for beans that pass the star filter; a null or empty star selection keeps
     * every bean. Each kept bean's booking id must parse as a long and have an entry in
     * hotelSummarySparseArray. The engine call runs on the calling thread rather than through
     * zorroHandler.
     */
    private void showFilterHotelsOnMap(RecommendPOIBean[] poiFiltered, FilterConditionBean filterCondition, Map<Long, HotelSummary> hotelSummarySparseArray) {
        if (poiFiltered != null && poiFiltered.length > 0) {
            List<Integer> selectStars = filterCondition.getSelectStar();
            List<PoiIdPosBean> pfBeansFiltered = new ArrayList<PoiIdPosBean>();
            for (int i = 0; i < poiFiltered.length; i++) {
                RecommendPOIBean pfBean = poiFiltered[i];
                if (selectStars != null && selectStars.size() != 0 && !selectStars.contains(pfBean.m_nStarCuisine)) {
                    continue;
                }
                HotelSummary hotelSummary = hotelSummarySparseArray.get(Long.parseLong(pfBean.GetExpediaBookingId()));
                float price = hotelSummary.getDisplayPrice();
                PoiIdPosBean pPosBean = new PoiIdPosBean();
                pPosBean.m_nPoiId = (int) pfBean.m_lItemId;
                pPosBean.m_fy = pfBean.m_fPtY;
                pPosBean.m_fx = pfBean.m_fPtX;
                pPosBean.m_sPrice = price>0? UnitConvert.getShowPriceWithUnit(price, UnitConvert.getCurrencyByStr(hotelSummary.getCurrencyCode()), false, true):"";
                pfBeansFiltered.add(pPosBean);
            }
            PoiIdPosBean[] poiPosBeans = new PoiIdPosBean[pfBeansFiltered.size()];
            pfBeansFiltered.toArray(poiPosBeans);
            CTopWnd.ShowMultiPOIonMap(poiPosBeans, true, false);
        }
    }

    /**
     * Returns silently when Tools.isLocationFixed is false. Otherwise it switches to car mode
     * before launching MapActivity with action "search_result", the item, isCalPath true and mode
     * 1.
     */
    public void jumpToMapPathCalculation(Context mContext,InfoBarItem infoBarItem) {
        boolean isLocaionFix = Tools.isLocationFixed(mContext);
        if (!isLocaionFix) return;
        Tools.changeToCarModeForOnlinePathCal();
        Intent intent = new Intent(mContext, MapActivity.class);
        intent.setAction("search_result");
        intent.putExtra("InfoBarItem", infoBarItem);
        intent.putExtra("isCalPath", true);
        intent.putExtra("mode", 1);
        mContext.startActivity(intent);
    }

    /**
     * Lower numbers mean closer here: zoom in subtracts 2 and zoom out adds 2, clamped to 1 and 27
     * and then rounded for the animation. Examples: 12.4 zooming in gives 10.4, which rounds to
     * 10; 2 zooming in gives 0, which clamps to 1; 26 zooming out gives 28, which clamps to 27.
     * The negated comparisons also clamp a NaN level.
     */
    public void onClickZoomBtn(final boolean bZoomIn) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                MPoint pointCurrentMapCenter = CTopWnd.GetPosition();
                float Level = CTopWnd.GetLevel();
                float minlevel = 1.0f;
                float maxlevel = 27f;
                if (bZoomIn) {
                    Level -= 2;
                    if (!(Level > minlevel)) {
                        Level = minlevel;
                    }
                } else {
                    Level += 2;
                    if (!(Level < maxlevel)) {
                        Level = maxlevel;
                    }
                }

                CTopWnd.javaChangeMapAnimation(pointCurrentMapCenter.x,
                        pointCurrentMapCenter.y, CTopWnd.GetAngle(),
                        Math.round(Level), 4);
            }
        };
        // Clears pending gesture work and sends a click before registering this task, then posts
        // it at the front of the queue so the zoom runs before other pending map work.
        GestureUtil.removeFromHandle();
        CTopWnd.OnClick(0, 0);
        GestureUtil.addRunnable(run);
        CommonApplication.zorroHandler.postAtFrontOfQueue(run);
    }

    /**
     * A new tap removes any still-queued switch task, so rapid taps leave at most one pending. The
     * switch is a 5-unit pan between OnMapStartPanning and OnMapEndPanning. Example: in mode 1 fa
     * is -5, so a language entry other than 4 pans +5 and entry 4 pans -5; mode 0 gives the
     * opposite signs.
     */
    public void onClick2d3dSwitchBtn() {
        if (this.modeChangeRunnable != null) {
            CommonApplication.zorroHandler.removeCallbacks(modeChangeRunnable);
        }
        this.modeChangeRunnable = new Runnable() {

            @Override
            public void run() {
                CTopWnd.OnMapStartPanning();
                int mode = CTopWnd.GetMode();
                boolean is3d;
                if (mode == 1) {
                    is3d = true;
                } else {
                    is3d = false;
                }
                float fa = is3d ? -5f : 5f;
                CTopWnd.OnMapPan(Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] != 4 ? -fa : fa);
                CTopWnd.OnMapEndPanning();
            }
        };
        CommonApplication.zorroHandler.postAtFrontOfQueue(this.modeChangeRunnable);
    }

    /**
     * Types 174, 903 and 171 take their name from the item's address through GetAddressFromDBstr,
     * and all other types use the simple name. The engine then gets the position, flag index,
     * point type and address fields.
     */
    public void SetPathCalPoint(InfoBarItem item,int iFlagIndex,int pointType) {
        String allName = item.m_strSimpleName;
        if(item.m_OrigPoitype == 174 || item.m_OrigPoitype == 903
                ||item.m_OrigPoitype == 171)
            allName = CTopWnd.GetAddressFromDBstr(item.address);
        CTopWnd.SetPathCalPoint((float)item.m_fx, (float)item.m_fy, iFlagIndex, pointType, allName, item.poiAddress, item.m_sStaticName, item.localAddress);
    }


}
