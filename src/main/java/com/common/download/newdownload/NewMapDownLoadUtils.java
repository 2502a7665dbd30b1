/*
 * Drives the whole life of offline map packages. It builds download rows (NewMapDownBean) with
 * their URLs and temp paths, keeps each row's state codes in step through DownMapManger, starts
 * and stops MapDownloadService, and hands finished zips to UnZipMapPackageRunnable on a
 * single-thread executor. Three pieces of state are shared statics: DownMapManger.downloadingQueue
 * orders the map ids, CommonApplication.mapDownloadHandler is the active transfer, and each row
 * carries per-package codes (navi, trip, merged) plus an overall downType that getShowImage and
 * safeSetTextColor read. A start goes through startDownloadMap; downloadSuccess stops the service
 * and submits the unzip; unZipSuccess marks the row finished and calls loopDownloading, which
 * starts the next queued row in state 3 or 19. Pause, resume, update and delete methods rewrite
 * the codes and then call loopDownloading when nothing is downloading, and the base package, id
 * 9999, is fetched before any city map.
 */
package com.common.download.newdownload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.ApkVersionInfo;
import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.NewMapDownBean;
import com.common.beans.State;
import com.synoria.map.adapters.ClickCallBack;
import com.common.callback.IsDownloadMapCallBack;
import com.common.db.DownloadOperDb;
import com.common.download.DownloadMapUtils;
import com.common.download.MapDownloadNotificationUtils;
import com.common.download.MapDownloadService;
import com.common.download.ParseJson;
import com.common.download.UnZipMapPackageRunnable;
import com.common.file.FileUtil;
import com.common.utils.R;
import com.common.utils.tools.CommonSettingUtil;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.map.logics.DialogShowLogic;
import com.common.utils.tools.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Rows use string state codes whose meaning this class bears out through safeSetTextColor and the
 * pause paths. 1 is downloading, 3 waiting, 4 finished, 16 updating and 19 waiting to update. 2
 * and 5 are user pauses of a download or an update. 8, 7 and 17 are network pauses of a download,
 * a wait and an update. downType mirrors the code of whichever package (merged, trip or
 * navigation) was changed last.
 */
public class NewMapDownLoadUtils {
    private static String TAG = NewMapDownLoadUtils.class.getSimpleName();
    /**
     * Shared single-worker executor for unzip jobs; unzipPackage submits to it, so unpacking runs
     * off the caller's thread and in submission order.
     */
    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Color choices used inside safeSetTextColor: blue maps to theme_main, red to
     * main_page_btn_red and gray to content_text_day.
     */
    private static final int TEXTCOLOR_BLUE = 0;
    private static final int TEXTCOLOR_RED = 1;
    private static final int TEXTCOLOR_GRAY = 2;

    /**
     * Decides synchronously whether a map download may begin and reports it once through the
     * callback, which may be null. With no CommonApplication.apkVersionInfo it calls
     * DownloadMapUtils.setVersionCode on the zip folder and answers false. When
     * DownloadMapUtils.isNewVersion() is false it shows showUpdateApkDialog and answers false;
     * otherwise it answers true. startDownloadMap does all its work inside this callback, so a
     * false answer ends the request without touching rows or the queue.
     */
    public static void preDownloadJudge(final Context mContext, final IsDownloadMapCallBack clickCallBack)
    {
        if (CommonApplication.apkVersionInfo==null)
        {
            DownloadMapUtils.setVersionCode(NewMapDownLoadUtils.getZipFolderPath(), null);
            if (clickCallBack!=null)
            {
                clickCallBack.isDownload(false);
            }
        }else if(!DownloadMapUtils.isNewVersion())
        {
            NewMapDownLoadUtils.showUpdateApkDialog(mContext);
            if (clickCallBack!=null)
            {
                clickCallBack.isDownload(false);
            }
        }else
        {
            if (clickCallBack!=null)
            {
                clickCallBack.isDownload(true);
            }
        }
    }

    /**
     * Shows a non-cancelable dialog, so back presses and outside taps do not close it; only a
     * button does. The positive button calls CommonApplication.updateApkCallBack when one is
     * registered, and the negative button only dismisses. show() runs at once, so the context must
     * be able to host a window, such as an Activity.
     */
    public static void showUpdateApkDialog(Context context) {
        AlertDialog showDownloadDialog=new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(context.getString(R.string.sUpdateMapAndApkTip))
                .setPositiveButton(context.getString(R.string.sUpdate),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (CommonApplication.updateApkCallBack!=null)
                        {
                            CommonApplication.updateApkCallBack.updateApk();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.sCancel),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
        showDownloadDialog.show();
    }


    /**
     * Scans each state's country list in CommonApplication.allWordCity and returns the first
     * country with the id. The two misses differ: with no world list the result is null, but with
     * a loaded list and no match it is a new, empty Country, so callers cannot use null to detect
     * an unknown id.
     */
    public static Country getCountryById(int id)
    {
        if (CommonApplication.allWordCity!=null)
        {
            for (int i=0;i<CommonApplication.allWordCity.getStateList().size();i++)
            {
                State state= CommonApplication.allWordCity.getStateList().get(i);
                for (int j=0;j<state.getCountryList().size();j++)
                {
                    Country country=state.getCountryList().get(j);
                    if (country.getCountryId()==id)
                    {
                        return country;
                    }
                }
            }
            return new Country();
        }
        return null;
    }


    /**
     * The id is widened to long first because a boxed Integer never equals a boxed Long, so an int
     * key would miss entries stored under Long keys. Returns whatever the map holds, or null for
     * an unknown id.
     */
    public static CityItemInfo getCityItemById(int id) {
        return ParseJson.allCitypHashMap.get((long)id);
    }

    /**
     * Resumes work after the network returns. allDown with false leaves out rows the user paused,
     * then allUpdate queues pending updates from getUpdateMapList. allDown may already have
     * started a download, which allUpdate then sees through isMapDowning, keeping its own rows
     * waiting.
     */
    public static void mapDownNetworkOK(Context mContext)
    {
        allDown(mContext,false);
        allUpdate(mContext, getUpdateMapList(), false);
    }

    /**
     * Pauses with operation false, so active rows become 8, waiting rows 7 and updates 17. Unlike
     * the user codes 2 and 5, these mark the pause as not made by the user.
     */
    public static void mapDownNetworkNO()
    {
        pauseAllTask(false);
    }

    /**
     * Reads the installed version of a navigation map from package.version in its folder: 0/<id>
     * for cities, 1 for the base package. Returns 0 when the folder is missing and 1 when the
     * folder exists without package.version. Otherwise it returns the first line parsed as an int,
     * e.g. a file starting with " 12" gives 12. Empty or non-numeric content is caught and logged,
     * and 0 is returned; isUpdateMap treats 0 as not installed.
     */
    public static int getNativeNaviVersion(int CityId)
    {
        String filePath= NewMapDownLoadUtils.get0FolderPath()+CityId;

        // The base package 9999 lives in the 1 folder rather than under its id.
        if (CityId==9999)
        {
            filePath= get1FolderPath();
        }
        else
        {
            filePath= get0FolderPath()+CityId;
        }
        int version=0;
        File file = new File(filePath);
        if (!file.exists())
        {
            return version;
        }
        BufferedReader reader = null;
        String tempString = null;
        File file2 = new File(filePath, "package.version");
        if (!file2.exists())
        {
            version=1;
            return version;
        }
        try {
            reader = new BufferedReader(new FileReader(file2));
            // 读取第一行
            tempString = reader.readLine();
            // readLine returns null for an empty file; the dereference then lands in the catch,
            // leaving version at 0.
            tempString = tempString.toString();
            reader.close();
            version = Integer.valueOf(tempString.trim());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return version;
    }

    /**
     * Same rules as getNativeNaviVersion but for the trip folder 0t/<id>, with no base-package
     * case. Returns 0 for no folder, 1 for a folder without package.version, otherwise the parsed
     * first line, and 0 on empty or unparsable content.
     */
    public static int getNativeTripMapVersion(int CityId)
    {
        String filePath= NewMapDownLoadUtils.get0TFolderPath()+CityId;
        int version=0;
        File file = new File(filePath);
        if (!file.exists())
        {
            return version;
        }
        BufferedReader reader = null;
        String tempString = null;
        File file2 = new File(filePath, "package.version");
        if (!file2.exists())
        {
            version=1;
            return version;
        }
        try {
            reader = new BufferedReader(new FileReader(file2));
            // 读取第一行
            tempString = reader.readLine();
            tempString = tempString.toString();
            reader.close();
            version = Integer.valueOf(tempString.trim());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return version;
    }

    /**
     * Returns the first line of 0/<id>/package.date untrimmed. Returns "" when the folder or the
     * file is missing, or when the file is empty, since the null from readLine is caught and ret
     * stays empty. getDownloadInfoById stores the result as the native date.
     */
    public static String getNativeMapDate(int CityId)
    {
        String filePath = NewMapDownLoadUtils.get0FolderPath() + CityId;
        String ret="";
        File file = new File(filePath);
        if (!file.exists()) {
            return ret;
        }

        BufferedReader reader = null;
        String tempString = null;
        File file2 = new File(filePath, "package.date");
        if (!file2.exists()) {
            return ret;
        }

        try {
            reader = new BufferedReader(new FileReader(file2));
            // 读取第一行
            tempString = reader.readLine();
            ret = tempString.toString();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return ret;
    }


    /**
     * Root of unpacked navigation maps; each city unzips into <root>/0/<id>. The storage root is
     * read from CommonApplication.keyDownloadStorageRoot on every call, so all these paths follow
     * it.
     */
    public static String get0FolderPath() {
        return CommonApplication.keyDownloadStorageRoot+"/Android/data/com.synoria.worldlist/0/";
    }

    /**
     * Folder of the unpacked base package 9999; isBasePackageExist and getNativeNaviVersion test
     * it.
     */
    public static String get1FolderPath() {
        return CommonApplication.keyDownloadStorageRoot+"/Android/data/com.synoria.worldlist/1/";
    }

    /**
     * Root of unpacked trip maps, <root>/0t/<id>; deleteDownloadedCompleteItemById removes both
     * this folder and the 0 folder for a city.
     */
    public static String get0TFolderPath() {
        return CommonApplication.keyDownloadStorageRoot+"/Android/data/com.synoria.worldlist/0t/";
    }



    /**
     * 该方法是为了兼容老版本的地图下载功能
     * When the download table is empty, every map unzipped in the 0 folder (by an earlier version)
     * gets a finished row ("4") with its installed navigation version; ids without a city in the
     * world list are skipped. saveDownMap adds no row for an id that already has one.
     */
    public static void compatibleOldDb() {
        // Ids found unzipped on disk. The loop below drops any id the world list does not know,
        // stepping back one index after each removal so the next element is not skipped.
        List<Integer> mapDownedList = DownloadMapUtils.getDownloadedMaplist();
        for (int i = 0; i < mapDownedList.size(); i++) {
            DownloadInfo downloadInfo = getDownloadInfoById(mapDownedList.get(i));
            if (downloadInfo == null || downloadInfo.getCityItemInfo() == null) {
                // With an int argument, List.remove picks the remove(int index) overload, so this
                // removes position i, not the value i.
                mapDownedList.remove(i);
                i--;
            }
        }

        // Ids that already have a row in the download table.
        List<NewMapDownBean> newMapDownBeanList = DownloadOperDb.getInstance().findALLDownMap();
        List<Integer> mapDownedDBList = new ArrayList<>();
        if (newMapDownBeanList != null) {
            for (int i = 0; i < newMapDownBeanList.size(); i++) {
                mapDownedDBList.add(newMapDownBeanList.get(i).getMapDownId());
            }
        }

        List<Integer> oldMapList = new ArrayList<>();
        // With rows present, oldMapList holds the table ids absent from the disk list, and it
        // stays empty when the disk list is empty.
        if (mapDownedDBList.size() > 0) {
            if (mapDownedList.size() > 0) {
                oldMapList = getDiffrent(mapDownedDBList, mapDownedList);
            }
        } else {
            oldMapList.addAll(mapDownedList);
        }
        // Each imported row is built by getDownBean and then stamped finished (4) on its
        // navigation code and downType.
        for (int m = 0; m < oldMapList.size(); m++) {
            int mapId = oldMapList.get(m);
            NewMapDownBean newMapDownBean = getDownBean(getDownloadInfoById(mapId));
            newMapDownBean.setNaviDownType("4");
            newMapDownBean.setDownType("4");
            newMapDownBean.setNativeNavigationMapVersion(getNativeNaviVersion(mapId));
            DownloadOperDb.getInstance().saveDownMap(newMapDownBean);
        }
    }

    /**
     * Returns, in order, the items of list1 that list2 does not contain, keeping duplicates from
     * list1; e.g. [3, 5, 7, 3] against [5] gives [3, 7, 3]. Each check is a linear contains, so
     * the cost grows with the product of the two sizes.
     */
    public static List<Integer> getDiffrent(List<Integer> list1, List<Integer> list2) {
        List<Integer> diff = new ArrayList<Integer>();
        for (Integer item : list1) {
            if (!list2.contains(item)) {
                diff.add(item);
            }
        }
        return diff;
    }

    //计算下载进度百分比
    public static int getProgress(long completeSize, long allSize) {
        // Rounds the ratio up, so any started transfer shows at least 1%: 1 of 300 bytes is 0.33%
        // and gives 1, and 512 of 1024 gives 50. allSize must be positive; a zero total yields
        // Infinity, cast to Integer.MAX_VALUE, or NaN when nothing is done, cast to 0.
        double Percent = ((double) completeSize / (double) allSize) * 100;
        return (int) Math.ceil(Percent);
    }

    /**
     * 网络是否可用
     * @return true if network connected
     */
    public static boolean netWorkOk()
    {
        // Gives the result of Tools.isNetworkConnected, the same for mobile and other links.
        // downloadFailed and loopDownloading use it as their gate, so while offline neither
        // changes any row.
        boolean ok=false;
        boolean isNetWorkState=Tools.isNetworkConnected();
        if (isNetWorkState)
        {
            if (Tools.isMobileOk())
            {
                ok=true;
            }else
            {
                ok=true;
            }
        }else
        {
            ok=false;
        }
        return ok;
    }

    /**
     * Builds a fresh row in state 1 for one package of the map, choosing merged over trip over
     * navigation by the DownloadInfo flags. Sizes are parsed as ints, with empty meaning 0; a
     * non-numeric size throws NumberFormatException. Only the chosen package's type, URL, temp
     * path and size are filled, and downType copies that type.
     */
    public static NewMapDownBean getDownBean(final DownloadInfo downloadInfo) {
        NewMapDownBean newMapDownBean = new NewMapDownBean();
        int cityId = downloadInfo.getMapId();
        String tripSize = downloadInfo.getTripSize();
        String naviSize = downloadInfo.getNaviMapSize();
        int naviInt = 0;
        if(!TextUtils.isEmpty(naviSize)){
            naviInt = Integer.parseInt(naviSize);
        }
        int tripInt = 0;
        if(!TextUtils.isEmpty(tripSize)){
            tripInt = Integer.parseInt(tripSize);
        }
        String mapPath = getZipFolderPath();
        newMapDownBean.setMapDownId(cityId);
        // A merged package gets no download URL, only its temp path. Its size is navigation plus
        // trip, e.g. sizes 120 and 30 give "150", and twoUpdateMap marks the row as carrying both
        // packages.
        if (downloadInfo.isDownloadMerge()) {
            String mergePackageVersion = getMergeVersion(cityId);
            newMapDownBean.setMergeType("1");
            newMapDownBean.setDownType("1");
            String mergeUrl = mapPath+cityId+ "m_" + mergePackageVersion + ".ziptemp";
            newMapDownBean.setMergeUrl(mergeUrl);
            newMapDownBean.setTwoUpdateMap(true);
            newMapDownBean.setMergeSize(""+(naviInt+tripInt));
        } else if (downloadInfo.isDownloadTrip()) {
            String tripPackageVersion = getTripVersion(cityId);
            // Trip names use t- in the URL and t_ in the temp file: city 1201 at version 5
            // downloads DOWNLOADURL + "1201t-5.zip" into "1201t_5.ziptemp" under
            // getZipFolderPath().
            String tripDownUrl = CommonVersionDef.DOWNLOADURL + cityId + "t-" + tripPackageVersion + ".zip";
            newMapDownBean.setTripDownType("1");
            newMapDownBean.setDownType("1");
            newMapDownBean.setTripDownUrl(tripDownUrl);
            String navigationTripTempPath = mapPath +cityId+ "t_" + tripPackageVersion + ".ziptemp";
            newMapDownBean.setTripTempPathUrl(navigationTripTempPath);
            newMapDownBean.setTripSize(""+tripInt);
        } else {
            newMapDownBean.setNaviDownType("1");
            newMapDownBean.setDownType("1");
            String navieVersion = getNaviVersion(downloadInfo.getMapId());
            // Navigation names carry no letter: city 1201 at version 5 becomes "1201-5.zip" and
            // "1201_5.ziptemp". deleteDownZipPackage and deleteUpdateZipPackage rebuild these temp
            // names to remove partial files, so the patterns must stay in step.
            String navigationDownUrl = CommonVersionDef.DOWNLOADURL + cityId +"-"+ navieVersion + ".zip";
            newMapDownBean.setNavigationDownUrl(navigationDownUrl);
            String navigationTempPath = mapPath + cityId+"_"+ navieVersion + ".ziptemp";
            newMapDownBean.setNaviTempPath(navigationTempPath);
            newMapDownBean.setNavigationSize(""+naviInt);
        }
        return newMapDownBean;
    }

    /**
     * Like getDownBean, but the package goes to state 3 (waiting) with progress 0. A row passed as
     * the first vararg is modified in place and returned, so the fields of its other packages
     * survive; otherwise a new row is made. Trip and navigation sizes are copied as strings
     * without parsing.
     */
    public static NewMapDownBean getWaittingBean(DownloadInfo downloadInfo,Object... args) {
        NewMapDownBean newMapDownBean ;
        // args[0] must be a NewMapDownBean; any other type throws ClassCastException.
        if (args.length > 0) {
            newMapDownBean = (NewMapDownBean) args[0];
        } else {
            newMapDownBean = new NewMapDownBean();
        }
        int cityId = downloadInfo.getMapId();
        newMapDownBean.setMapDownId(cityId);
        // Progress restarts at 0, so a reused row does not show its old percentage beside the
        // waiting text that safeSetTextColor builds.
        newMapDownBean.setProgress(0);
        if (downloadInfo.isDownloadMerge()) {
            String mergePackageVersion = getMergeVersion(cityId);
            newMapDownBean.setMergeType("3");
            newMapDownBean.setDownType("3");
            String mergeUrl = getZipFolderPath() + cityId+ "m_" + mergePackageVersion + ".ziptemp";
            newMapDownBean.setMergeUrl(mergeUrl);
            // The merged size is set only when both sizes are present; otherwise a reused row
            // keeps its previous merged size and a new row has none.
            if (!TextUtils.isEmpty(downloadInfo.getNaviMapSize()) && !TextUtils.isEmpty(downloadInfo.getTripSize())) {
                newMapDownBean.setMergeSize("" + (Integer.parseInt(downloadInfo.getNaviMapSize()) + Integer.parseInt(downloadInfo.getTripSize())));
            }
            newMapDownBean.setTwoUpdateMap(true);
        } else if (downloadInfo.isDownloadTrip()) {
            String tripPackageVersion = getTripVersion(cityId);
            String tripDownUrl = CommonVersionDef.DOWNLOADURL +  cityId+ "t-" + tripPackageVersion + ".zip";
            newMapDownBean.setTripDownType("3");
            newMapDownBean.setDownType("3");
            newMapDownBean.setTripDownUrl(tripDownUrl);
            String navigationTripTempPath = getZipFolderPath() +  cityId + "t_" + tripPackageVersion + ".ziptemp";
            newMapDownBean.setTripTempPathUrl(navigationTripTempPath);
            newMapDownBean.setTripSize(downloadInfo.getTripSize());
        } else {
            newMapDownBean.setNaviDownType("3");
            newMapDownBean.setDownType("3");
            String navieVersion = getNaviVersion(cityId);
            String navigationDownUrl = CommonVersionDef.DOWNLOADURL +  cityId+"-" + navieVersion + ".zip";
            newMapDownBean.setNavigationDownUrl(navigationDownUrl);
            String navigationTempPath = getZipFolderPath() +  cityId + "_" + navieVersion + ".ziptemp";
            newMapDownBean.setNaviTempPath(navigationTempPath);
            newMapDownBean.setNavigationSize(downloadInfo.getNaviMapSize());
        }
        return newMapDownBean;
    }

    /**
     * Update counterpart of getWaittingBean: the chosen package goes to state 19 (waiting to
     * update), and a passed row is reused in place. Unlike getWaittingBean it leaves progress as
     * it was, so an update can show the last percentage.
     */
    public static NewMapDownBean getWaittingDownBean(DownloadInfo downloadInfo,Object... args) {
        NewMapDownBean newMapDownBean ;
        if (args.length > 0) {
            newMapDownBean = (NewMapDownBean) args[0];
        } else {
            newMapDownBean = new NewMapDownBean();
        }

        newMapDownBean.setMapDownId(downloadInfo.getMapId());
        if (downloadInfo.isDownloadMerge()) {
            String mergePackageVersion = getMergeVersion(downloadInfo.getMapId());
            newMapDownBean.setMergeType("19");
            newMapDownBean.setDownType("19");
            String mergeUrl = getZipFolderPath() + downloadInfo.getMapId() + "m_" + mergePackageVersion + ".ziptemp";
            newMapDownBean.setMergeUrl(mergeUrl);
            newMapDownBean.setMergeSize("" + (Integer.parseInt(downloadInfo.getNaviMapSize()) + Integer.parseInt(downloadInfo.getTripSize())));
            newMapDownBean.setTwoUpdateMap(true);
        } else if (downloadInfo.isDownloadTrip()) {
            String tripPackageVersion = getTripVersion(downloadInfo.getMapId());
            String tripDownUrl = CommonVersionDef.DOWNLOADURL + downloadInfo.getMapId() + "t-" + tripPackageVersion + ".zip";
            newMapDownBean.setTripDownType("19");
            newMapDownBean.setDownType("19");
            newMapDownBean.setTripDownUrl(tripDownUrl);
            String navigationTripTempPath = getZipFolderPath() + downloadInfo.getMapId() + "t_" + tripPackageVersion + ".ziptemp";
            newMapDownBean.setTripTempPathUrl(navigationTripTempPath);
            newMapDownBean.setTripSize(downloadInfo.getTripSize());
        } else {
            newMapDownBean.setNaviDownType("19");
            newMapDownBean.setDownType("19");
            String navieVersion = getNaviVersion(downloadInfo.getMapId());
            String navigationDownUrl = CommonVersionDef.DOWNLOADURL + downloadInfo.getMapId() + "-" + navieVersion + ".zip";
            newMapDownBean.setNavigationDownUrl(navigationDownUrl);
            String navigationTempPath = getZipFolderPath() + downloadInfo.getMapId() + "_" + navieVersion + ".ziptemp";
            newMapDownBean.setNaviTempPath(navigationTempPath);
            newMapDownBean.setNavigationSize(downloadInfo.getNaviMapSize());
        }
        return newMapDownBean;
    }



    /**
     * 检查基础包文件夹是否存在
     */
    public static boolean isBasePackageExist()
    {
        String basepackagepath=CommonApplication.keyDownloadStorageRoot;
        // Counts the base package as present when its unpacked folder 1 exists or a 9999temp entry
        // exists under storageDiskMap. That second path is fixed and does not follow
        // getZipFolderPath. startDownloadMap downloads the base package first whenever this is
        // false.
        File file=new File(basepackagepath+"/Android/data/com.synoria.worldlist/1");
        File file2=new File(basepackagepath+"/Android/data/com.synoria.worldlist/storageDiskMap/9999temp");
        if (file.exists()||file2.exists())
        {
            return true;
        }
        return false;
    }

    /**
     * Reads the basemap_download flag from CommonSettingUtil, default false; unZipSuccess and
     * resetDownloadState clear it. checkMapDownloadOrUnzip pairs it with basemap_unzip to find a
     * base package that was downloaded but not unpacked.
     */
    public static  boolean isBasePackageDownloaded(Context context)
    {
       return  CommonSettingUtil.getInstance(context).getBool("basemap_download",false);
    }

    /**
     * Reads the basemap_unzip flag, default false.
     */
    public static boolean isBasePackageUnzip(Context context)
    {
        return  CommonSettingUtil.getInstance(context).getBool("basemap_unzip",false);
    }

    /**
     * Per-city download flag, stored with the bare id as key, e.g. "1201"; unZipSuccess and
     * resetDownloadState set it back to false.
     */
    public static  boolean isCityIdDownload(Context context,int id)
    {
         return  CommonSettingUtil.getInstance(context).getBool(id+"",false);
    }

    /**
     * Per-city unzip flag, stored under the id followed by unzip, e.g. "1201unzip".
     */
    public static boolean isCityIdUnzip(Context context,int id)
    {
        return  CommonSettingUtil.getInstance(context).getBool(id+"unzip",false);
    }


    /**
     * 判断是否有地图正在下载
     */
    public static boolean isMapDowning() {
        boolean isDowning = false;
        // True only when DownMapManger reports a first downloading row with a positive id. Many
        // paths treat false here as the signal to call loopDownloading.
        NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstMapDowning();
        if (mapDownBean != null && mapDownBean.getMapDownId() > 0) {
            isDowning = true;
        }
        return isDowning;
    }

    /**
     * Returns DownMapManger's first downloading row, possibly null; the delete paths compare its
     * id with the map being removed before cancelling the handler.
     */
    public static NewMapDownBean fristMapDowning()
    {
        return DownMapManger.getInstance().findFirstMapDowning();
    }


    /**
     * 获取显示item图片
     *
     * @param navigationImageView
     * @param tripImageview
     */
    public static void getShowImage(ImageView navigationImageView, ImageView tripImageview, int mapDownId,int isUpDateMap) {
        // Sets the two status icons of a list item, navigation and trip, from the row's downType
        // and per-package codes. down marks a package with no row or outside the job, downing
        // marks active, waiting or paused states, and downed marks finished ones. With no row both
        // show down. Combinations that no branch matches leave the views as they were, so callers
        // cannot rely on them being reset.
        NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstBeanById(mapDownId);
        if (mapDownBean == null) {
            navigationImageView.setImageResource(R.drawable.down);
            tripImageview.setImageResource(R.drawable.down);
            return;
        }
        String mergeType = mapDownBean.getMergeType();
        String naviType = mapDownBean.getNaviDownType();
        String tripType = mapDownBean.getTripDownType();
        String downType = mapDownBean.getDownType();
        // An empty downType returns before the switch and leaves both icons untouched.
        if (TextUtils.isEmpty(downType)) {
            return;
        }

        switch (Integer.parseInt(downType)) {
            // State 1: a merged job shows both in progress. A trip job at 1 shows navigation
            // downed and trip downing, and a navigation-only job shows trip as down.
            case 1:
                if (mapDownBean.isTwoUpdateMap())
                {
                    navigationImageView.setImageResource(R.drawable.downing);
                    tripImageview.setImageResource(R.drawable.downing);
                }
                else if (!TextUtils.isEmpty(tripType))
                {
                    if (tripType.equals("1"))
                    {
                        navigationImageView.setImageResource(R.drawable.downed);
                        tripImageview.setImageResource(R.drawable.downing);
                    }
                }else
                {
                    navigationImageView.setImageResource(R.drawable.downing);
                    tripImageview.setImageResource(R.drawable.down);
                }
                break;
            // Paused states 2, 7 and 8 keep the in-progress icon, so a paused package looks like a
            // downloading one here; the red paused text comes from safeSetTextColor.
            case 2:
            case 7:
            case 8:
            {
                if (!TextUtils.isEmpty(mergeType))
                {
                    boolean merageIsPause=mergeType.equals("8")||mergeType.equals("7")||mergeType.equals("2");
                    if (merageIsPause)
                    {
                        navigationImageView.setImageResource(R.drawable.downing);
                        tripImageview.setImageResource(R.drawable.downing);
                    }
                }
                else if (!TextUtils.isEmpty(tripType))
                {
                    boolean tripIsPause=tripType.equals("8")||tripType.equals("7")||tripType.equals("2");
                    if (tripIsPause)
                    {
                        tripImageview.setImageResource(R.drawable.downing);
                        navigationImageView.setImageResource(R.drawable.downed);
                    }
                }
                else
                {
                    navigationImageView.setImageResource(R.drawable.downing);
                    tripImageview.setImageResource(R.drawable.down);
                }
                break;
            }
            // Waiting (3): a merged wait shows both in progress, a trip wait shows navigation
            // downed, and a navigation wait shows trip as down.
            case 3:
            {
                if (!TextUtils.isEmpty(mergeType)) {
                    if (mergeType.equals("3")) {
                        navigationImageView.setImageResource(R.drawable.downing);
                        tripImageview.setImageResource(R.drawable.downing);
                    }
                } else if (!TextUtils.isEmpty(tripType)) {
                    navigationImageView.setImageResource(R.drawable.downed);
                    tripImageview.setImageResource(R.drawable.downing);
                } else {
                    if (!TextUtils.isEmpty(naviType)) {
                        if (naviType.equals("3")) {
                            navigationImageView.setImageResource(R.drawable.downing);
                            tripImageview.setImageResource(R.drawable.down);
                        }
                    }

                    break;
                }
                break;
            }
            // Finished (4): the base package 9999 sets only the navigation icon. For a city, a
            // finished merged or trip package marks both downed, while a navigation-only row
            // leaves trip as down.
            case 4:
            {
                if (mapDownId == 9999) {
                    navigationImageView.setImageResource(R.drawable.downed);
                } else {
                    if (!TextUtils.isEmpty(mergeType)) {
                        if (mergeType.equals("4")
                                ) {
                            navigationImageView.setImageResource(R.drawable.downed);
                            tripImageview.setImageResource(R.drawable.downed);
                        }
                    } else if (!TextUtils.isEmpty(tripType)) {
                        if (tripType.equals("4")) {
                            navigationImageView.setImageResource(R.drawable.downed);
                            tripImageview.setImageResource(R.drawable.downed);
                        }
                    } else {
                        navigationImageView.setImageResource(R.drawable.downed);
                        tripImageview.setImageResource(R.drawable.down);
                    }
                }
                break;
            }
            // Update paused by the user (5) or by the network (17). Once the merged code has moved
            // to 4, the trip or navigation code tells which single package is still pending.
            case 5:
            case 17:
            {
                if (!TextUtils.isEmpty(mergeType)) {
                    if (mergeType.equals("17") || mergeType.equals("5")) {
                        navigationImageView.setImageResource(R.drawable.downing);
                        tripImageview.setImageResource(R.drawable.downing);
                    } else if (mergeType.equals("4") && !TextUtils.isEmpty(tripType)) {
                        if (tripType.equals("17") || tripType.equals("5")) {
                            navigationImageView.setImageResource(R.drawable.downed);
                            tripImageview.setImageResource(R.drawable.downing);
                        } else if (!TextUtils.isEmpty(naviType)
                                && (naviType.equals("17") || naviType.equals("5"))) {
                            navigationImageView.setImageResource(R.drawable.downing);
                            tripImageview.setImageResource(R.drawable.downed);
                        }
                    }
                } else if (!TextUtils.isEmpty(tripType)) {
                    if (tripType.equals("17") || tripType.equals("5")) {
                        navigationImageView.setImageResource(R.drawable.downed);
                        tripImageview.setImageResource(R.drawable.downing);
                    }
                } else if (!TextUtils.isEmpty(naviType)) {
                    if (naviType.equals("17") || naviType.equals("5")) {
                        navigationImageView.setImageResource(R.drawable.downing);
                        tripImageview.setImageResource(R.drawable.down);
                    }
                }
                break;
            }
            // Updating (16), with the same layout as the paused-update case.
            case 16:
            {
                if (!TextUtils.isEmpty(mergeType)) {
                    if (mergeType.equals("16")) {
                        navigationImageView.setImageResource(R.drawable.downing);
                        tripImageview.setImageResource(R.drawable.downing);
                    } else if (mergeType.equals("4") && !TextUtils.isEmpty(tripType)) {
                        if (tripType.equals("16")) {
                            navigationImageView.setImageResource(R.drawable.downed);
                            tripImageview.setImageResource(R.drawable.downing);
                        } else if (!TextUtils.isEmpty(naviType) && naviType.equals("16")) {
                            navigationImageView.setImageResource(R.drawable.downing);
                            tripImageview.setImageResource(R.drawable.downed);
                        }
                    }
                } else if (!TextUtils.isEmpty(tripType)) {
                    if (tripType.equals("16")) {
                        navigationImageView.setImageResource(R.drawable.downed);
                        tripImageview.setImageResource(R.drawable.downing);
                    }
                } else if (!TextUtils.isEmpty(naviType)) {
                    if (naviType.equals("16")) {
                        navigationImageView.setImageResource(R.drawable.downing);
                        tripImageview.setImageResource(R.drawable.down);
                    }
                }
                break;
            }
            // Waiting to update (19). A pending merged update shows both in progress; with merged
            // at 4, a trip or a navigation wait both show navigation downed and trip downing.
            case 19: {
                if (!TextUtils.isEmpty(mergeType)) {
                    if (mergeType.equals("19")) {
                        navigationImageView.setImageResource(R.drawable.downing);
                        tripImageview.setImageResource(R.drawable.downing);
                    } else if (mergeType.equals("4") && !TextUtils.isEmpty(tripType)) {
                        if (tripType.equals("19")) {
                            navigationImageView.setImageResource(R.drawable.downed);
                            tripImageview.setImageResource(R.drawable.downing);
                        } else if (!TextUtils.isEmpty(naviType) && naviType.equals("19")) {
                            navigationImageView.setImageResource(R.drawable.downed);
                            tripImageview.setImageResource(R.drawable.downing);
                        }
                    }
                } else if (!TextUtils.isEmpty(tripType)) {
                    if (tripType.equals("19")) {
                        navigationImageView.setImageResource(R.drawable.downed);
                        tripImageview.setImageResource(R.drawable.downing);
                    }
                } else if (!TextUtils.isEmpty(naviType)) {
                    if (naviType.equals("19")) {
                        navigationImageView.setImageResource(R.drawable.downing);
                        tripImageview.setImageResource(R.drawable.down);
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Entry point for the status text. Any exception from safeSetTextColor, such as a missing
     * resource, is caught and dropped, so the TextView keeps whatever was applied before the
     * failure.
     */
    public static void setTextColor(TextView textView, Context context, int mapDownId, int isUpDateMap)
    {
        try
        {
            safeSetTextColor(textView, context, mapDownId, isUpDateMap);
        }catch (Exception e)
        {

        }
    }


    /**
     * 设置不同状态时对应文字
     *
     * @param textView
     * @param context
     * @param mapDownId
     */
    public static void safeSetTextColor(TextView textView, Context context, int mapDownId,int isUpDateMap) {
        // Picks the label and one of three colors from downType. No row gives Download in blue.
        // Code 4 gives Downloaded in gray when isUpDateMap is -1, the no-update result of
        // isUpdateMap, and Update in blue otherwise. 1 shows Downloading with the percent; 2, 5,
        // 7, 8 and 17 show Paused in red; 3 and 19 Waiting; 16 Updating. Other codes and an empty
        // downType leave the text empty.
        String text = "";
        int colorType = TEXTCOLOR_BLUE;
        NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstBeanById(mapDownId);
        if (mapDownBean == null) {
            text = context.getString(R.string.sDownload);
        } else {
            String downType = mapDownBean.getDownType();
            int progress=mapDownBean.getProgress();
            if (!TextUtils.isEmpty(downType)) {
                if (downType.equals("4")) {
                    if (isUpDateMap==-1)
                    {
                        text = context.getString(R.string.sDownloaded);
                        colorType = TEXTCOLOR_GRAY;
                    }else
                    {
                        text = context.getString(R.string.sUpdate);
                    }
                } else if (downType.equals("1")) {
                    if (progress==100)
                    {
                        // The unzip check is global, so while any map is being unpacked a row at
                        // 100% reads Unzipping; otherwise it stays at Downloading 100%.
                        if (UnZipMapPackageRunnable.getIsUnziping())
                        {
                            text = context.getString(R.string.sUnzipping);
                        }else
                        {
                            text = context.getString(R.string.sDownloading)+" "+progress+"%";
                        }
                    }else if (progress<100)
                    {
                        text = context.getString(R.string.sDownloading)+" "+progress+"%";
                    }
                } else if (downType.equals("7")
                        || downType.equals("8")
                        || downType.equals("2")
                        || downType.equals("17")
                        || downType.equals("5")) {
                    text = context.getString(R.string.sPaused)+" "+progress+"%";
                    colorType = TEXTCOLOR_RED;
                } else if (downType.equals("3")
                        || downType.equals("19")) {
                    text = context.getString(R.string.sWaiting)+" "+progress+"%";
                } else if (downType.equals("16")) {
                    text = context.getString(R.string.sUpdating)+" "+progress+"%";
                }

            }
        }
        textView.setText(text);
        switch (colorType) {
            case TEXTCOLOR_BLUE:
                textView.setTextColor(context.getResources().getColor(R.color.theme_main));
                break;

            case TEXTCOLOR_RED:
                textView.setTextColor(context.getResources().getColor(R.color.main_page_btn_red));
                break;

            case TEXTCOLOR_GRAY:
                textView.setTextColor(context.getResources().getColor(R.color.content_text_day));
                break;

            default:
                textView.setTextColor(context.getResources().getColor(R.color.blue_day));
                break;
        }
    }


    /**
     * 获取基础包下载信息
     */
    public static DownloadInfo getBasePacakgeDownloadInfo() {
        // Builds the synthetic entry for the base package: id 9999, a title from the sBasePackage
        // string and a fixed map size of "30". CommonApplication.mContext must be set first, since
        // the title is resolved through it.
        DownloadInfo baseInfo = new DownloadInfo();
        CityItemInfo baseCityItem = new CityItemInfo();
        baseCityItem.setTitle(CommonApplication.mContext.getString(R.string.sBasePackage));
        baseCityItem.setMapSize("30");
        baseInfo.setCityItemInfo(baseCityItem);
        baseInfo.setMapId(9999);
        return baseInfo;
    }



    /**
     * Starts one map package. First checkMapDownloadOrUnzip may unpack an earlier download
     * instead. Then, only if preDownloadJudge answers true, it downloads the map when the base
     * package exists, or routes to downloadBasePackage, which fetches 9999 first and queues this
     * map as waiting. The DownloadInfo flags (merge, trip, updating) choose the package and state
     * on the row, and the same object is passed to MapDownloadService as the downloadInfo extra.
     */
    public static void startDownloadMap(final Context mContext, final DownloadInfo downloadInfo) {

        // A true result means an unzip was submitted; this download request is dropped, not
        // deferred.
        if (checkMapDownloadOrUnzip(mContext,downloadInfo))
        {
            Log.i(TAG, "checkMapDownloadOrUnzip ");
            return;
        }


        preDownloadJudge(mContext, new IsDownloadMapCallBack() {
            @Override
            public void isDownload(boolean isDownload) {
                Log.i(TAG, "preDownloadJudge isDownload" + isDownload);
                if (isDownload) {
                    if (NewMapDownLoadUtils.isBasePackageExist()) {
                        Log.i(TAG, "isBasePackageExist");
                        int cityId = downloadInfo.getMapId();
                        NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstBeanById(cityId);
                        // The id joins the shared queue only once, so repeated starts do not
                        // duplicate it.
                        if (!DownMapManger.downloadingQueue.contains(cityId)) {
                            DownMapManger.downloadingQueue.add(cityId);
                        }
                        // No row yet: getDownBean creates one in state 1 for the flagged package.
                        if (mapDownBean == null) {
                            NewMapDownBean newMapDownBean = NewMapDownLoadUtils.getDownBean(downloadInfo);
                            DownMapManger.getInstance().saveDownMap(newMapDownBean);
                        } else {
                            // Existing row and an update request: the flagged package moves to 16.
                            // The branch order here is trip before merged, unlike getDownBean, so
                            // with both flags set the trip code is the one changed.
                            if (downloadInfo.isUpdatingMap()) {
                                if (downloadInfo.isDownloadTrip()) {
                                    mapDownBean.setTripDownType("16");
                                    mapDownBean.setDownType("16");
                                } else if (downloadInfo.isDownloadMerge()) {
                                    mapDownBean.setMergeType("16");
                                    mapDownBean.setDownType("16");
                                } else {
                                    mapDownBean.setNaviDownType("16");
                                    mapDownBean.setDownType("16");
                                }
                                // A row left at 100 restarts at 0, so the new transfer shows its
                                // own percent and not the 100% that safeSetTextColor treats as
                                // unpacking.
                                int progress=mapDownBean.getProgress();
                                if (progress==100)
                                {
                                    mapDownBean.setProgress(0);
                                }
                                // The row is saved here and again after the branch; the second
                                // save is the one that stores setUpdateing(true).
                                DownMapManger.getInstance().updateDownloadMap(mapDownBean);
                                mapDownBean.setUpdateing(true);
                            } else {
                                // Plain download: the flagged package goes back to 1 and the
                                // updating flag is cleared. Only the trip branch resets a progress
                                // of 100.
                                if (downloadInfo.isDownloadMerge()) {
                                    mapDownBean.setMergeType("1");
                                    mapDownBean.setDownType("1");
                                } else if (downloadInfo.isDownloadTrip()) {
                                    int progress=mapDownBean.getProgress();
                                    if (progress==100)
                                    {
                                        mapDownBean.setProgress(0);
                                    }
                                    mapDownBean.setTripDownType("1");
                                    mapDownBean.setDownType("1");
                                } else {
                                    mapDownBean.setNaviDownType("1");
                                    mapDownBean.setDownType("1");
                                }
                                mapDownBean.setUpdateing(false);
                            }
                            DownMapManger.getInstance().updateDownloadMap(mapDownBean);
                        }
                        Intent intent = new Intent(CommonApplication.mContext, MapDownloadService.class);
                        intent.putExtra("downloadInfo", downloadInfo);
                        CommonApplication.mContext.startService(intent);
                    } else {
                        // Base package missing: this map is queued as waiting behind 9999 rather
                        // than started.
                        NewMapDownLoadUtils.downloadBasePackage(downloadInfo);
                    }
                }
            }
        });
    }

    /**
     * Returns true when it submitted an unzip instead of a download. If the base package is
     * flagged downloaded but not unzipped, it unpacks 9999 whatever map was asked for. Otherwise,
     * when the base is unzipped, or unflagged but present on disk, it unpacks the requested map if
     * that map has a row and its flags say downloaded but not unzipped. Every other case,
     * including a map with no row, returns false.
     */
    private static boolean checkMapDownloadOrUnzip(Context mContext, DownloadInfo downloadInfo) {
        if (isBasePackageDownloaded(mContext))
        {
            if (!isBasePackageUnzip(mContext))
            {
                unzipPackage(9999);
                return true;
            }else
            {
                NewMapDownBean mapDownBean=DownMapManger.getInstance().findFirstBeanById(downloadInfo.getMapId());
                if (mapDownBean!=null)
                {
                    int cityId=mapDownBean.getMapDownId();
                    boolean isDownload = isCityIdDownload(mContext,cityId);
                    if (isDownload &&!isCityIdUnzip(mContext,cityId))
                    {
                        unzipPackage(cityId);
                        return true;
                    }
                }
            }
        }else
        {
            if (isBasePackageExist())
            {
                NewMapDownBean mapDownBean=DownMapManger.getInstance().findFirstBeanById(downloadInfo.getMapId());
                if (mapDownBean!=null)
                {
                    int cityId =mapDownBean.getMapDownId();
                    boolean isDownload = isCityIdDownload(mContext,cityId);
                    if (isDownload &&!isCityIdUnzip(mContext,cityId))
                    {
                        unzipPackage(cityId);
                        return  true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 下载基础包
     */
    public static void downloadBasePackage(DownloadInfo downloadInfo) {
        // Fetches the base package ahead of the requested map. 9999 is queued, its row is created
        // or set to 1 on the navigation code, and the service is started with the base info. Any
        // other map is then added as waiting (3), so it sits after 9999 in the queue; a request
        // for 9999 itself is not added twice.
        Log.i(TAG, "downloadBasePackage ");
        DownloadInfo baseDownloadInfo = getBasePacakgeDownloadInfo();
        baseDownloadInfo.setMapId(9999);
        if (!DownMapManger.downloadingQueue.contains(9999)) {
            DownMapManger.downloadingQueue.add(9999);
        }
        NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstBeanById(baseDownloadInfo.getMapId());
        if (mapDownBean == null) {
            NewMapDownBean newMapDownBean = NewMapDownLoadUtils.getDownBean(baseDownloadInfo);
            DownMapManger.getInstance().saveDownMap(newMapDownBean);
        } else {
            mapDownBean.setNaviDownType("1");
            mapDownBean.setDownType("1");
            DownMapManger.getInstance().updateDownloadMap(mapDownBean);
        }
        Log.i(TAG, "startService ");
        Intent intent = new Intent(CommonApplication.mContext, MapDownloadService.class);
        intent.putExtra("downloadInfo", baseDownloadInfo);
        CommonApplication.mContext.startService(intent);
        if (downloadInfo.getMapId() != 9999) {
            addWaitting(downloadInfo);
        }
    }






    /**
     * Queues a map as a plain download. A new row comes from getWaittingBean in state 3; an
     * existing row is rewritten in place with that package at 3 and progress 0. The id is appended
     * to the queue once, and loopDownloading later starts the first queued row in state 3 or 19.
     */
    public static void addWaitting(DownloadInfo downloadInfo)
    {
        NewMapDownBean newMapDownBean = DownMapManger.getInstance().findFirstBeanById(downloadInfo.getMapId());
        if (newMapDownBean==null)
        {
            NewMapDownBean mapDownBean = NewMapDownLoadUtils.getWaittingBean(downloadInfo);
            DownMapManger.getInstance().saveDownMap(mapDownBean);
        }else
        {
            NewMapDownBean mapDownBean = NewMapDownLoadUtils.getWaittingBean(downloadInfo, newMapDownBean);
            DownMapManger.getInstance().updateDownloadMap(mapDownBean);
        }
        int mapDownId = downloadInfo.getMapId();
        if (!DownMapManger.downloadingQueue.contains(mapDownId)) {
            DownMapManger.downloadingQueue.add(mapDownId);
        }

    }

    /**
     * Queues an update: an existing row gets state 19 through getWaittingDownBean, keeping its
     * progress. A map with no row falls back to getWaittingBean and so waits as a plain download
     * (3).
     */
    public static void addUpdateWaitting(DownloadInfo downloadInfo)
    {
        NewMapDownBean newMapDownBean = DownMapManger.getInstance().findFirstBeanById(downloadInfo.getMapId());
        if (newMapDownBean==null)
        {
            NewMapDownBean mapDownBean = NewMapDownLoadUtils.getWaittingBean(downloadInfo);
            DownMapManger.getInstance().saveDownMap(mapDownBean);
        }else
        {
            NewMapDownBean mapDownBean = NewMapDownLoadUtils.getWaittingDownBean(downloadInfo, newMapDownBean);
            DownMapManger.getInstance().updateDownloadMap(mapDownBean);
        }
        int mapDownId = downloadInfo.getMapId();
        if (!DownMapManger.downloadingQueue.contains(mapDownId)) {
            DownMapManger.downloadingQueue.add(mapDownId);
        }

    }

    /**
     * Handles a completed transfer: removes the download notification, cancels the handler, stops
     * MapDownloadService and submits the unzip. The row stays in its active code until
     * unZipSuccess or unZipFailed.
     */
    public static void downloadSuccess(final Context context,final int mapDownId)
    {
        //下载成功的处理
        MapDownloadNotificationUtils.removeNotification();
        NewMapDownLoadUtils.stopMapDownloadService();
        // If an unzip is already running, unzipPackage returns without keeping this request.
        // checkMapDownloadOrUnzip, on a later start request, is the path that unpacks a map whose
        // flags say downloaded but not unzipped.
        unzipPackage(mapDownId);


    }

    /**
     * A failed transfer goes back to waiting only while the network is up, through
     * resetDownloadState, which also starts the next queued map. While offline the row is left
     * alone; mapDownNetworkNO pauses it with the network codes.
     */
    public static void downloadFailed(final Context context,final int mapDownId)
    {
        if (netWorkOk())
        {
            resetDownloadState(context,mapDownId);
        }
    }

    /**
     * Completes a map once its zip is unpacked. It clears the downloaded flag (basemap_download
     * for 9999, the id key otherwise), marks the row finished with the versions now on disk, drops
     * the id from the queue, broadcasts unzip_done for the id and starts the next queued map.
     * Clearing the flag first keeps checkMapDownloadOrUnzip from treating the map as downloaded
     * but not unpacked.
     */
    public static void unZipSuccess(Context context,final int mapDownId)
    {
        if (mapDownId == 9999) {
            CommonSettingUtil.getInstance(context).putBool("basemap_download", false);
        } else {
            CommonSettingUtil.getInstance(context).putBool(mapDownId+"", false);
        }

        // Must follow the unzip, because flushDownloadSuccessQueueState reads package.version from
        // the unpacked folders.
        NewMapDownLoadUtils.flushDownloadSuccessQueueState(mapDownId);
        DownMapManger.getInstance().removeId(mapDownId);
        DownloadMapUtils.sendBroadCast(mapDownId, "unzip_done");
        NewMapDownLoadUtils.loopDownloading(context);
    }

    /**
     * A failed unzip is handled like a failed download: the package returns to waiting and the
     * queue moves on, with no network check here.
     */
    public static void unZipFailed(Context context,final int mapDownId)
    {
        resetDownloadState(context,mapDownId);
    }


    /**
     * Turns an interrupted active package back into a queued one: 1 becomes 3 and 16 becomes 19.
     * The change goes on the merged code of a merged job, or on the trip or navigation code once
     * the merged code is 4. Example: merged 4 with trip 16 becomes trip 19 and downType 19. The
     * downloaded flag is cleared, the row saved, and loopDownloading runs when nothing is active.
     * Nothing happens without a row or with an empty downType; other states keep their codes but
     * are still saved with the flag cleared.
     */
    private static void resetDownloadState(Context context,int mapDownId)
    {
        NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstBeanById(mapDownId);
        if(mapDownBean != null){
            String mergeType = mapDownBean.getMergeType();
            String naviType = mapDownBean.getNaviDownType();
            String tripType = mapDownBean.getTripDownType();
            String downType = mapDownBean.getDownType();
            if (!TextUtils.isEmpty(downType)) {
               if (mapDownBean.isTwoUpdateMap())
               {
                   if (!TextUtils.isEmpty(mergeType))
                   {
                       if (mergeType.equals("1"))
                       {
                           mapDownBean.setMergeType("3");
                           mapDownBean.setDownType("3");
                       }else if (mergeType.equals("16"))
                       {
                           mapDownBean.setMergeType("19");
                           mapDownBean.setDownType("19");
                       }else if (mergeType.equals("4"))
                       {
                           if (!TextUtils.isEmpty(tripType))
                           {
                               if (tripType.equals("1"))
                               {
                                   mapDownBean.setTripDownType("3");
                                   mapDownBean.setDownType("3");
                               }else if (tripType.equals("16"))
                               {
                                   mapDownBean.setTripDownType("19");
                                   mapDownBean.setDownType("19");
                               }
                           }else if (!TextUtils.isEmpty(naviType))
                           {
                               if (naviType.equals("1"))
                               {
                                   mapDownBean.setNaviDownType("3");
                                   mapDownBean.setDownType("3");
                               }else if (naviType.equals("16"))
                               {
                                   mapDownBean.setNaviDownType("19");
                                   mapDownBean.setDownType("19");
                               }
                           }
                       }
                   }
               }else
               {
                   // Single-package row: the trip code is used over the navigation code whenever
                   // it is set.
                   if (!TextUtils.isEmpty(tripType))
                   {
                       if (tripType.equals("1"))
                       {
                           mapDownBean.setTripDownType("3");
                           mapDownBean.setDownType("3");
                       }else if (tripType.equals("16"))
                       {
                           mapDownBean.setTripDownType("19");
                           mapDownBean.setDownType("19");
                       }
                   }else if (!TextUtils.isEmpty(naviType))
                   {
                       if (naviType.equals("1"))
                       {
                           mapDownBean.setNaviDownType("3");
                           mapDownBean.setDownType("3");
                       }else if (naviType.equals("16"))
                       {
                           mapDownBean.setNaviDownType("19");
                           mapDownBean.setDownType("19");
                       }
                   }
               }
                if (mapDownId == 9999)
                {
                    CommonSettingUtil.getInstance(context).putBool("basemap_download", false);
                }else {
                    CommonSettingUtil.getInstance(context).putBool("" + mapDownId, false);
                }
                DownMapManger.getInstance().updateDownloadMap(mapDownBean);
                if (!isMapDowning())
                {
                    loopDownloading(context);
                }
            }
        }
    }


    /**
     * 暂停下载
     */
    public synchronized static void pauseDownload(final Context mContext, final DownloadInfo downloadInfo) {
        // User pause of one map, synchronized on the class like allDown, allUpdate and
        // pauseAllTask. The handler is cancelled only when the row is downloading (1) or updating
        // (16). Download codes 1 and 3 become 2, update codes 16 and 19 become 5, the id leaves
        // the queue and the row is saved. Pausing the base package while it downloads pauses every
        // map with user codes; any other pause lets loopDownloading start the next map when
        // nothing is active.
        int cityId = downloadInfo.getMapId();
        NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstBeanById(cityId);
        if(mapDownBean != null){
            String downType = mapDownBean.getDownType();
            String mergeType = mapDownBean.getMergeType();
            String tripType = mapDownBean.getTripDownType();
            String naviType = mapDownBean.getNaviDownType();
            if(downType.equals("1")
                    ||downType.equals("16")){
                if(CommonApplication.mapDownloadHandler != null){
                    CommonApplication.mapDownloadHandler.cancel();
                    CommonApplication.mapDownloadHandler = null;
                }
            }
            // The base package has only a navigation code, and only 1 and 16 change. A waiting
            // 9999 keeps its state but still leaves the queue.
            if(cityId == 9999){
                if(downType.equals("1")){
                    mapDownBean.setNaviDownType("2");
                    mapDownBean.setDownType("2");
                    // The local copy changes too, so the check after the branch sees 2 and calls
                    // pauseAllTask(true).
                    downType = "2";
                }else if (downType.equals("16"))
                {
                    mapDownBean.setNaviDownType("5");
                    mapDownBean.setDownType("5");
                }
                DownMapManger.getInstance().removeId(cityId);
                DownMapManger.getInstance().updateDownloadMap(mapDownBean);
            }else
            {
                // A merged row pauses its merged code while that code is pending. Once it is 4,
                // the trip code is paused, and the navigation code only when trip is 4 or absent.
                if (mapDownBean.isTwoUpdateMap())
                {
                    if (!TextUtils.isEmpty(mergeType))
                    {
                        if (mergeType.equals("1")||mergeType.equals("3")||mergeType.equals("16")||mergeType.equals("19"))
                        {
                            int type= Integer.parseInt(mergeType);
                            switch (type)
                            {
                                case 1:
                                case 3:
                                {
                                    mapDownBean.setMergeType("2");
                                    mapDownBean.setDownType("2");
                                    break;
                                }
                                case 16:
                                case 19:{
                                    mapDownBean.setMergeType("5");
                                    mapDownBean.setDownType("5");
                                    break;
                                }
                            }
                        }else if (mergeType.equals("4"))
                        {
                            if (!TextUtils.isEmpty(tripType))
                            {
                                if (tripType.equals("1")||tripType.equals("3")||tripType.equals("16")||tripType.equals("19"))
                                {
                                    int type= Integer.parseInt(tripType);
                                    switch (type)
                                    {
                                        case 1:
                                        case 3:{
                                            mapDownBean.setTripDownType("2");
                                            mapDownBean.setDownType("2");
                                            break;
                                        }
                                        case 16:
                                        case 19:{
                                            mapDownBean.setTripDownType("5");
                                            mapDownBean.setDownType("5");
                                            break;
                                        }
                                    }
                                }else if (tripType.equals("4") && !TextUtils.isEmpty(naviType)
                                        && (naviType.equals("1")||naviType.equals("3")||naviType.equals("16")||naviType.equals("19")))
                                {
                                    int type= Integer.parseInt(naviType);
                                    switch (type)
                                    {
                                        case 1:
                                        case 3:{
                                            mapDownBean.setNaviDownType("2");
                                            mapDownBean.setDownType("2");
                                            break;
                                        }
                                        case 16:
                                        case 19:{
                                            mapDownBean.setNaviDownType("5");
                                            mapDownBean.setDownType("5");
                                            break;
                                        }
                                    }
                                }
                            }else if (!TextUtils.isEmpty(naviType))
                            {
                                int type= Integer.parseInt(naviType);
                                switch (type)
                                {
                                    case 1:
                                    case 3:{
                                        mapDownBean.setNaviDownType("2");
                                        mapDownBean.setDownType("2");
                                        break;
                                    }
                                    case 16:
                                    case 19:{
                                        mapDownBean.setNaviDownType("5");
                                        mapDownBean.setDownType("5");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }else
                {
                    // Single-package row: only the trip code changes when present, else the
                    // navigation code. A code such as 4 matches no case and stays.
                    if (!TextUtils.isEmpty(tripType))
                    {
                        int type= Integer.parseInt(tripType);
                        switch (type)
                        {
                            case 1:
                            case 3:{
                                mapDownBean.setTripDownType("2");
                                mapDownBean.setDownType("2");
                                break;
                            }
                            case 16:
                            case 19:{
                                mapDownBean.setTripDownType("5");
                                mapDownBean.setDownType("5");
                                break;
                            }
                        }
                    }else if (!TextUtils.isEmpty(naviType))
                    {
                        int type= Integer.parseInt(naviType);
                        switch (type)
                        {
                            case 1:
                            case 3:{
                                mapDownBean.setNaviDownType("2");
                                mapDownBean.setDownType("2");
                                break;
                            }
                            case 16:
                            case 19:{
                                mapDownBean.setNaviDownType("5");
                                mapDownBean.setDownType("5");
                                break;
                            }
                        }
                    }
                }
                // Removing the id from the queue keeps loopDownloading from restarting the paused
                // map.
                DownMapManger.getInstance().removeId(cityId);
                DownMapManger.getInstance().updateDownloadMap(mapDownBean);
            }
            if(downloadInfo.getMapId() ==9999 && downType.equals("2")){
                //点击基础包项暂停，暂停当前正在下载、排队的所有item
                pauseAllTask(true);
            }
            else
            {
                if (!isMapDowning())
                {
                    loopDownloading(mContext);
                }
            }
        }
    }

    /**
     * Resumes unfinished plain downloads. With isOperation true it lists rows through
     * findNotFinishMap; with false, through findNotFinishMapWithoutOperationPause. Codes 2 and 7
     * go back to waiting (3). The first 8 found while nothing is active becomes 1 and starts at
     * once, and so does the base package. Every other listed id is queued and saved, and
     * loopDownloading runs if nothing was started.
     */
    public synchronized static void allDown(Context context,boolean isOperation)
    {
        Log.i(TAG, "all down");
        boolean isDowning = NewMapDownLoadUtils.isMapDowning();
        List<NewMapDownBean> notOkMapList = null;
        DownloadInfo downloadInfo = new DownloadInfo();
        if (isOperation) {
            notOkMapList = DownMapManger.getInstance().findNotFinishMap();
        }else
        {
            notOkMapList = DownMapManger.getInstance().findNotFinishMapWithoutOperationPause();
        }
        if (notOkMapList == null) {
            Log.i(TAG, "all downnull");
            return;
        }
        if (notOkMapList.size()==0)
        {
            Log.i(TAG, "all downnotOkMapList==0");
            return;
        }
        Log.i(TAG, "notOkMapList size" + notOkMapList.size());
        Log.i(TAG, "isDowning" + isDowning);
        for (int i = 0, size = notOkMapList.size(); i < size; i++) {
            NewMapDownBean mapDownBean = notOkMapList.get(i);
            String downType = mapDownBean.getDownType();
            String tripType = mapDownBean.getTripDownType();
            int mapId = mapDownBean.getMapDownId();
            // The base package is handled on its own: it restarts on its navigation code only if
            // nothing else is downloading. It always skips the common steps below, so while
            // another download is active it is neither queued nor saved here.
            if (mapId == 9999) {
                Log.i(TAG, "basemap isDowning" + isDowning);
                if (!isDowning) {
                    isDowning = true;
                    // The row is read again by id before it is edited; downType still comes from
                    // the listed copy.
                    mapDownBean = DownMapManger.getInstance().findFirstBeanById(mapId);
                    if (!TextUtils.isEmpty(downType)) {
                        Log.i(TAG, "mapDownBean not empty");
                        mapDownBean.setNaviDownType("1");
                        mapDownBean.setDownType("1");
                        DownMapManger.getInstance().updateDownloadMap(mapDownBean);

                        downloadInfo.setMapId(mapId);
                        if (!DownMapManger.downloadingQueue.contains(mapId)) {
                            DownMapManger.downloadingQueue.add(mapId);
                        }
                        NewMapDownLoadUtils.startDownloadMap(context, downloadInfo);
                    }
                }
                continue;
            }
            if (!TextUtils.isEmpty(downType)) {
                // 7 marks a wait cut by the network; it returns to waiting (3) on the merged, trip
                // or navigation code.
                if (downType.equals("7")) {
                    if (mapDownBean.isTwoUpdateMap())
                    {
                        mapDownBean.setMergeType("3");
                        mapDownBean.setDownType("3");
                    }else
                    {
                        if (TextUtils.isEmpty(tripType))
                        {
                            mapDownBean.setNaviDownType("3");
                            mapDownBean.setDownType("3");
                        }else
                        {
                            mapDownBean.setTripDownType("3");
                            mapDownBean.setDownType("3");
                        }
                    }
                }else if (downType.equals("8")) {
                    // 8 marks a download cut by the network. It restarts as 1 only while nothing
                    // else downloads; isDowning then keeps any later 8 and the base package from
                    // starting in the same pass.
                    if (!isDowning) {
                        if (mapDownBean.isTwoUpdateMap())
                        {
                            mapDownBean.setMergeType("1");
                            mapDownBean.setDownType("1");
                            downloadInfo.setDownloadMerge(true);
                        }else
                        {
                            if (TextUtils.isEmpty(tripType))
                            {
                                mapDownBean.setNaviDownType("1");
                                mapDownBean.setDownType("1");
                            }else
                            {
                                mapDownBean.setTripDownType("1");
                                mapDownBean.setDownType("1");
                                downloadInfo.setDownloadTrip(true);
                            }
                        }
                        isDowning = true;
                        downloadInfo.setMapId(mapId);
                        NewMapDownLoadUtils.startDownloadMap(context, downloadInfo);
                    }
                }else if (downType.equals("2")) {
                    // A user-paused row (2) goes back to waiting (3) for loopDownloading.
                    if (mapDownBean.isTwoUpdateMap())
                    {
                        mapDownBean.setMergeType("3");
                        mapDownBean.setDownType("3");
                    }else
                    {
                        if (TextUtils.isEmpty(tripType))
                        {
                            mapDownBean.setNaviDownType("3");
                            mapDownBean.setDownType("3");
                        }else
                        {
                            mapDownBean.setTripDownType("3");
                            mapDownBean.setDownType("3");
                        }
                    }
                }

            }
            if (!DownMapManger.downloadingQueue.contains(mapId)) {
                DownMapManger.downloadingQueue.add(mapId);
            }
            DownMapManger.getInstance().updateDownloadMap(mapDownBean);
        }
        // isDowning covers both a download found at the start and one started above; only when
        // neither exists does loopDownloading pick from the queue.
        if (!isDowning) {
            loopDownloading(context);
        }
    }


    /**
     * Queues updates for the maps in updateList, then resumes paused updates. For each map it
     * compares the installed versions with the online package version to choose navigation, trip
     * or both. Unless the row is already in 5, 16, 17 or 19, it resets progress and sets that
     * package to 19. Paused updates (17 or 5) then wait as 19 if a download is active; otherwise
     * the first becomes 16 and starts. Each Country must hold at least one city whose map has a
     * row.
     */
    public synchronized static void allUpdate(Context context, List<Country> updateList, boolean isOperation)
    {
        Log.i(TAG, "all allUpdate");

        for (int i = 0, size = updateList.size(); i < size; i++) {
            Country country = updateList.get(i);
            // Only the first city of each Country is used; getUpdateMapList builds one-city
            // countries for this.
            CityItemInfo cityItemInfo = country.getCityItemInfoList().get(0);
            DownloadInfo downloadInfo = NewMapDownLoadUtils.getDownloadInfoById(cityItemInfo.getCityId());
            String naviNative = downloadInfo.getNaviVersion();
            String navionLine = downloadInfo.getPackageVersion();
            String tripNative = downloadInfo.getNaviTripVersion();
            int mapIdUpdate = downloadInfo.getMapId();
            NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstBeanById(mapIdUpdate);
            String downtype = mapDownBean.getDownType();

            int whichUpdate;  // 0:navimap  1:tripmap  2:all
            // Both installed packages are compared with the single online package version. Both
            // nonzero and both older selects the merged update (2); otherwise an older navigation
            // map selects 0, and anything else falls to trip (1). Example: navigation "3", trip
            // "0", online "5" fails the first test on trip "0" and selects 0.
            if (!naviNative.equals("0") && Integer.parseInt(navionLine) > Integer.parseInt(naviNative)
                    && !tripNative.equals("0") && Integer.parseInt(navionLine) > Integer.parseInt(tripNative)) {
                whichUpdate = 2;
            } else if (Integer.parseInt(navionLine) > Integer.parseInt(naviNative)) {
                whichUpdate = 0;
            } else {
                whichUpdate = 1;
            }
            // Rows already updating, waiting to update or paused in an update keep their codes;
            // every other row starts a fresh update wait at progress 0.
            switch (Integer.parseInt(downtype)) {
                case 5:
                case 16:
                case 17:
                case 19: {
                    break;
                }
                default: {
                    mapDownBean.setProgress(0);
                    mapDownBean.setUpdateing(false);
                    switch (whichUpdate) {
                        case 0: {
                            mapDownBean.setNaviDownType("19");
                            mapDownBean.setDownType("19");
                            break;
                        }

                        case 1: {
                            mapDownBean.setTripDownType("19");
                            mapDownBean.setDownType("19");
                            break;
                        }
                        case 2: {
                            mapDownBean.setTwoUpdateMap(true);
                            mapDownBean.setMergeType("19");
                            mapDownBean.setDownType("19");
                            break;
                        }
                    }
                    break;
                }

            }
            if (!DownMapManger.downloadingQueue.contains(mapIdUpdate)) {
                DownMapManger.downloadingQueue.add(mapIdUpdate);
            }
            DownMapManger.getInstance().updateDownloadMap(mapDownBean);
        }
        // isOperation picks which paused updates resume: findAllUpdateMapPause for a user action,
        // findAllUpdateWithOperationPause otherwise.
        List<NewMapDownBean> notOkMapList=null;
        if (isOperation) {
            notOkMapList = DownMapManger.getInstance().findAllUpdateMapPause();
        }else
        {
            notOkMapList = DownMapManger.getInstance().findAllUpdateWithOperationPause();
        }
        if (notOkMapList==null||notOkMapList.size()==0)
        {
            Log.i(TAG, "all updatenotOkMapList==0");
        }else
        {
            boolean isDowning = NewMapDownLoadUtils.isMapDowning();
            DownloadInfo downInfo = new DownloadInfo();
            for (int i=0, size = notOkMapList.size(); i<size; i++)
            {
                NewMapDownBean mapDownBean=notOkMapList.get(i);
                String downType = mapDownBean.getDownType();
                String merageType = mapDownBean.getMergeType();
                String tripType = mapDownBean.getTripDownType();
                String naviType = mapDownBean.getNaviDownType();
                int mapType = mapDownBean.getMapDownId();
                if (!TextUtils.isEmpty(downType)) {
                    if (downType.equals("17")||downType.equals("5"))
                    {
                        // A download is already running, so the paused update joins the wait as 19
                        // on the merged, trip or navigation code.
                        if (isDowning)
                        {
                            if (mapDownBean.isTwoUpdateMap())
                            {
                                mapDownBean.setMergeType("19");
                                mapDownBean.setDownType("19");
                            }else
                            {
                                if (TextUtils.isEmpty(mapDownBean.getTripDownType()))
                                {
                                    mapDownBean.setNaviDownType("19");
                                    mapDownBean.setDownType("19");
                                }else
                                {
                                    mapDownBean.setTripDownType("19");
                                    mapDownBean.setDownType("19");
                                }
                            }
                        }else
                        {
                            // Nothing is running, so this first paused update restarts as 16, and
                            // isDowning stops later ones from starting. With merged at 4, a paused
                            // trip code and a paused navigation code both become 16, but downInfo
                            // is flagged only for the trip code.
                            isDowning =true;
                            if (mapDownBean.isTwoUpdateMap())
                            {
                                if (!TextUtils.isEmpty(merageType))
                                {
                                    if (merageType.equals("17")||merageType.equals("5") )
                                    {
                                        mapDownBean.setMergeType("16");
                                        mapDownBean.setDownType("16");
                                        downInfo.setDownloadMerge(true);
                                    }else if (merageType.equals("4"))
                                    {
                                       if (!TextUtils.isEmpty(tripType)&&(tripType.equals("17")||tripType.equals("5") ))
                                       {
                                           mapDownBean.setTripDownType("16");
                                           mapDownBean.setDownType("16");
                                           downInfo.setDownloadTrip(true);
                                       }
                                        if (!TextUtils.isEmpty(naviType)&&(naviType.equals("17")||naviType.equals("5")))
                                        {
                                            mapDownBean.setNaviDownType("16");
                                            mapDownBean.setDownType("16");
                                        }
                                    }
                                }
                            }else
                            {

                                if (TextUtils.isEmpty(mapDownBean.getTripDownType()))
                                {
                                    mapDownBean.setNaviDownType("16");
                                    mapDownBean.setDownType("16");
                                }else
                                {
                                    mapDownBean.setTripDownType("16");
                                    mapDownBean.setDownType("16");
                                    downInfo.setDownloadTrip(true);
                                }
                            }
                            // setUpdatingMap(true) makes startDownloadMap set the flagged package
                            // to 16 and mark the row as updating.
                            downInfo.setMapId(mapType);
                            downInfo.setUpdatingMap(true);
                            NewMapDownLoadUtils.startDownloadMap(context, downInfo);
                        }
                    }
                }
                if (!DownMapManger.downloadingQueue.contains(mapType)) {
                    DownMapManger.downloadingQueue.add(mapType);
                }
                DownMapManger.getInstance().updateDownloadMap(mapDownBean);
            }
        }
        // Checked again after the pass, since a start above makes isMapDowning true.
        if (!NewMapDownLoadUtils.isMapDowning()) {
            loopDownloading(context);
        }

    }

    /**
     * Pauses every row in the table and removes their ids from the queue, after cancelling the
     * active handler. operation true records user pauses: 1 and 3 become 2, 16 and 19 become 5.
     * operation false records network pauses: 1 becomes 8, 3 becomes 7, 16 and 19 become 17.
     * Finished and already paused codes match no case and keep their values, but every row is
     * still saved.
     */
    public synchronized static void pauseAllTask(boolean operation) {
        if (CommonApplication.mapDownloadHandler != null) {
            CommonApplication.mapDownloadHandler.cancel();
            CommonApplication.mapDownloadHandler = null;
        }
        List<NewMapDownBean> mList = DownMapManger.getInstance().findAllMap();
        if (mList != null) {
            for (int i = 0, size = mList.size(); i < size; i++)
            {
                NewMapDownBean mapDownBean = mList.get(i);
                String merageType = mapDownBean.getMergeType();
                String tripType= mapDownBean.getTripDownType();
                String naviType = mapDownBean.getNaviDownType();
                int mapId = mapDownBean.getMapDownId();
                // A merged row pauses its merged code while that code is pending. Once merged is
                // 4, both the trip and navigation codes are examined, and downType ends as the
                // last one changed.
                if(mapDownBean.isTwoUpdateMap())
                {
                    if (!TextUtils.isEmpty(merageType))
                    {
                        int type =Integer.parseInt(merageType);
                        switch (type)
                        {
                            case 1: {
                                if(operation){
                                    mapDownBean.setMergeType("2");
                                    mapDownBean.setDownType("2");
                                }else{
                                    mapDownBean.setMergeType("8");
                                    mapDownBean.setDownType("8");
                                }
                                break;
                            }
                            case 3: {
                                if(operation){
                                    mapDownBean.setMergeType("2");
                                    mapDownBean.setDownType("2");
                                }else{
                                    mapDownBean.setMergeType("7");
                                    mapDownBean.setDownType("7");
                                }
                                break;
                            }
                            case 4: {
                                if (!TextUtils.isEmpty(tripType))
                                {
                                    int tripTypeInt =Integer.parseInt(tripType);
                                    switch (tripTypeInt)
                                    {
                                        case 1: {
                                            if(operation){
                                                mapDownBean.setTripDownType("2");
                                                mapDownBean.setDownType("2");
                                            }else{
                                                mapDownBean.setTripDownType("8");
                                                mapDownBean.setDownType("8");
                                            }
                                            break;
                                        }
                                        case 3: {
                                            if(operation){
                                                mapDownBean.setTripDownType("2");
                                                mapDownBean.setDownType("2");
                                            }else{
                                                mapDownBean.setTripDownType("7");
                                                mapDownBean.setDownType("7");
                                            }
                                            break;
                                        }
                                        case 16:
                                        case 19: {
                                            if(operation){
                                                mapDownBean.setTripDownType("5");
                                                mapDownBean.setDownType("5");
                                            }else{
                                                mapDownBean.setTripDownType("17");
                                                mapDownBean.setDownType("17");
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(naviType))
                                {
                                    int naviTypeInt =Integer.parseInt(naviType);
                                    switch (naviTypeInt)
                                    {
                                        case 1: {
                                            if(operation){
                                                mapDownBean.setNaviDownType("2");
                                                mapDownBean.setDownType("2");
                                            }else{
                                                mapDownBean.setNaviDownType("8");
                                                mapDownBean.setDownType("8");
                                            }
                                            break;
                                        }
                                        case 3: {
                                            if(operation){
                                                mapDownBean.setNaviDownType("2");
                                                mapDownBean.setDownType("2");
                                            }else{
                                                mapDownBean.setNaviDownType("7");
                                                mapDownBean.setDownType("7");
                                            }
                                            break;
                                        }
                                        case 16:
                                        case 19: {
                                            if(operation){
                                                mapDownBean.setNaviDownType("5");
                                                mapDownBean.setDownType("5");
                                            }else{
                                                mapDownBean.setNaviDownType("17");
                                                mapDownBean.setDownType("17");
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            case 16:
                            case 19: {
                                if(operation){
                                    mapDownBean.setMergeType("5");
                                    mapDownBean.setDownType("5");
                                }else{
                                    mapDownBean.setMergeType("17");
                                    mapDownBean.setDownType("17");
                                }
                                break;
                            }
                        }
                    }
                }else
                {
                    // Single-package row: trip and then navigation are both examined, so when both
                    // are pending downType ends with the navigation code.
                    if (!TextUtils.isEmpty(tripType))
                    {
                        int type =Integer.parseInt(tripType);
                        switch (type)
                        {
                            case 1: {
                                if(operation){
                                    mapDownBean.setTripDownType("2");
                                    mapDownBean.setDownType("2");
                                }else{
                                    mapDownBean.setTripDownType("8");
                                    mapDownBean.setDownType("8");
                                }
                                break;
                            }
                            case 3: {
                                if(operation){
                                    mapDownBean.setTripDownType("2");
                                    mapDownBean.setDownType("2");
                                }else{
                                    mapDownBean.setTripDownType("7");
                                    mapDownBean.setDownType("7");
                                }
                                break;
                            }
                            case 16:
                            case 19: {
                                if(operation){
                                    mapDownBean.setTripDownType("5");
                                    mapDownBean.setDownType("5");
                                }else{
                                    mapDownBean.setTripDownType("17");
                                    mapDownBean.setDownType("17");
                                }
                                break;
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(naviType))
                    {
                        int type =Integer.parseInt(naviType);
                        switch (type)
                        {
                            case 1: {
                                if(operation){
                                    mapDownBean.setNaviDownType("2");
                                    mapDownBean.setDownType("2");
                                }else{
                                    mapDownBean.setNaviDownType("8");
                                    mapDownBean.setDownType("8");
                                }
                                break;
                            }
                            case 3: {
                                if(operation){
                                    mapDownBean.setNaviDownType("2");
                                    mapDownBean.setDownType("2");
                                }else{
                                    mapDownBean.setNaviDownType("7");
                                    mapDownBean.setDownType("7");
                                }
                                break;
                            }
                            case 16:
                            case 19: {
                                if(operation){
                                    mapDownBean.setNaviDownType("5");
                                    mapDownBean.setDownType("5");
                                }else{
                                    mapDownBean.setNaviDownType("17");
                                    mapDownBean.setDownType("17");
                                }
                                break;
                            }
                        }
                    }
                }
                DownMapManger.getInstance().removeId(mapId);
                DownMapManger.getInstance().updateDownloadMap(mapDownBean);
            }

        }
        Log.i("MapDownloadService", "pause all finished");
    }




    /**
     * 删除已下载完成的地图(navi包,trip包)
     *
     * @param cityId
     */
    public static void deleteDownloadedCompleteItemById(int cityId) {
        // Removes an installed map from disk and from the table. The trip folder 0t/<id> is
        // deleted when the trip or merged code is 4, and the navigation folder 0/<id> whenever it
        // exists, each after notifying operMapCallBack. In the country that holds the city, the
        // country-level trip or navigation folder also goes when no other city still has that kind
        // of folder. The row is deleted only when the world list is loaded, though the files go
        // either way; a row must exist for cityId.
        NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstBeanById(cityId);
        String tripTypeSql = mapDownBean.getTripDownType();
        String mergeTypesql = mapDownBean.getMergeType();
        if ((!TextUtils.isEmpty(tripTypeSql) && tripTypeSql.equals("4"))
                || (!TextUtils.isEmpty(mergeTypesql) && mergeTypesql.equals("4"))) {
            String mapPath = NewMapDownLoadUtils.get0TFolderPath();
            String tripFilePath = mapPath + cityId;
            File mapFile = new File(tripFilePath);
            if (mapFile.exists()) {
                if (CommonApplication.operMapCallBack != null) {
                    CommonApplication.operMapCallBack.AddRemovePackage(cityId, false, true);
                }
                FileUtil.delFolder(tripFilePath);
            }

        }
        String mapPath = NewMapDownLoadUtils.get0FolderPath();
        String navFilePath = mapPath +  cityId;
        File mapFile = new File(navFilePath);
        if (mapFile.exists()) {
            if (CommonApplication.operMapCallBack != null) {
                CommonApplication.operMapCallBack.AddRemovePackage(cityId, false, true);
            }
            FileUtil.delFolder(navFilePath);
        }
        // Finds the city's country; isExist ends the outer loops once it is found.
        boolean isExist = false;
        if(CommonApplication.allWordCity != null){
            List<State> stateList = CommonApplication.allWordCity.getStateList();
            if(stateList != null && stateList.size() > 0){
                for(State state : stateList){
                    List<Country> countryList = state.getCountryList();
                    if(countryList != null && countryList.size() > 0){
                        for(Country country : countryList){
                            List<CityItemInfo> cityList = country.getCityItemInfoList();
                            int countryId = country.getCountryId();
                            if(cityList != null && cityList.size() > 0){
                                for(CityItemInfo cityInfo : cityList){
                                    if(cityInfo.getCityId() == cityId){
                                        isExist = true;
                                        break;
                                    }
                                }
                                if(isExist){
                                    boolean navFile = false;
                                    boolean tripFile = false;
                                    for(CityItemInfo cityInfo : cityList){
                                        int id = cityInfo.getCityId();
                                        if(id == cityId){
                                            continue;
                                        }
                                        // Sibling cities are scanned only until one trip folder
                                        // and one navigation folder are found, then the scan
                                        // stops.
                                        if(tripFile == false){
                                            mapPath = NewMapDownLoadUtils.get0TFolderPath();
                                            String newTripFilePath = mapPath + id;
                                            File tripfiles = new File(newTripFilePath);
                                            if ( tripfiles.exists())
                                            {
                                                tripFile = true;
                                            }
                                        }
                                        if (navFile==false)
                                        {
                                            mapPath = NewMapDownLoadUtils.get0FolderPath();
                                            String newFllePath = mapPath + id;
                                            File filesNewNav = new File(newFllePath);
                                            if (filesNewNav.exists())
                                            {
                                                navFile =true;
                                            }
                                        }
                                        if (navFile && tripFile)
                                        {
                                            break;
                                        }

                                    }

                                    // Country-level folders sit in the same roots, named by
                                    // countryId instead of a city id; each is removed only when no
                                    // sibling keeps that kind of package.
                                    if(!tripFile){
                                        mapPath = NewMapDownLoadUtils.get0TFolderPath();
                                        String trip = mapPath + countryId;
                                        File triFile = new File(trip);
                                        if(triFile.exists()){
                                            if (CommonApplication.operMapCallBack != null) {
                                                CommonApplication.operMapCallBack.AddRemovePackage(countryId, false, true);
                                            }
                                            FileUtil.delFolder(trip);
                                        }
                                    }
                                    if(!navFile){
                                        mapPath = NewMapDownLoadUtils.get0FolderPath();
                                        String navigation = mapPath + countryId;
                                        File naviFile = new File(navigation);
                                        if(naviFile.exists()){
                                            if (CommonApplication.operMapCallBack != null) {
                                                CommonApplication.operMapCallBack.AddRemovePackage(countryId, false, true);
                                            }
                                            FileUtil.delFolder(navigation);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        if(isExist){
                            break;
                        }
                    }
                }
            }
            DownMapManger.getInstance().deleteMapDown(cityId);
        }
    }


    /**
     * 删除下载中zip更新包或暂停正在等待的更新包
     *
     * @param downloadInfo
     */

    public static void deleteUpdateZipPackage(final Context mContext, DownloadInfo downloadInfo) {
        // Cancels an update of an installed map. It drops the id from the queue, cancels the
        // handler if this map is the first downloading one and deletes the partial .ziptemp. The
        // row goes back to finished (4) at progress 100, since the old package is still installed.
        // Only rows in 16, 17, 5 or 19 are rewritten, a row must exist for the id, and
        // loopDownloading runs when nothing is active.
        if (downloadInfo != null) {
            String packageVersion = "";
            String navigationVersionPath = NewMapDownLoadUtils.getZipFolderPath();
            int currentLoadId = downloadInfo.getMapId();
            DownMapManger.getInstance().removeId(currentLoadId);
            NewMapDownBean newMapDownBean = NewMapDownLoadUtils.fristMapDowning();
            if (newMapDownBean != null) {
                int mapDownId = newMapDownBean.getMapDownId();
                if (mapDownId == currentLoadId) {
                    if (CommonApplication.mapDownloadHandler != null) {
                        CommonApplication.mapDownloadHandler.cancel();
                        CommonApplication.mapDownloadHandler = null;
                    }
                }
            }
            String navigationPackageVersion = getNaviVersion(currentLoadId);
            String tripPackageVersion = NewMapDownLoadUtils.getTripVersion(currentLoadId);
            String mergePackageVersion = NewMapDownLoadUtils.getMergeVersion(currentLoadId);
            NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstBeanById(currentLoadId);
            // Each check below overrides the one before, so navigation version beats trip version,
            // and trip version beats merged version, when more than one state is set. The name
            // part ("_", "t_" or "m_") follows the version.
            String prefix = "_";
            if (!TextUtils.isEmpty(mapDownBean.getMergeType())) {
                packageVersion = mergePackageVersion;
                prefix = "m_";
            }
            if (!TextUtils.isEmpty(mapDownBean.getTripDownType())) {
                packageVersion = tripPackageVersion;
                prefix = "t_";
            }
            if (!TextUtils.isEmpty(mapDownBean.getNaviDownType())) {
                packageVersion = navigationPackageVersion;
                prefix = "_";
            }
            // Example: trip code set, navigation code empty and trip version 5 for city 1201 gives
            // "1201t_5.ziptemp" in the zip folder.
            String zipPath = navigationVersionPath + downloadInfo.getMapId() + prefix + packageVersion + ".ziptemp";
            File zipfile = new File(zipPath);
            if (zipfile.exists()) {
                zipfile.delete();
            }
            NewMapDownBean mapDownDb = DownMapManger.getInstance().findFirstBeanById(downloadInfo.getMapId());
            String downType = mapDownDb.getDownType();
            String mergeType = mapDownDb.getMergeType();
            String naviType = mapDownDb.getNaviDownType();
            String tripType = mapDownDb.getTripDownType();
            if (mapDownDb != null) {
                // Progress is set to 100 on the in-memory row even when its state is not
                // rewritten; it is saved only in the branches below.
                mapDownDb.setProgress(100);
                if (!TextUtils.isEmpty(downType)) {
                    if (downType.equals("16")
                            || downType.equals("17")
                            || downType.equals("5") ||
                            downType.equals("19")) {
                        // A pending merged update reverts to merged finished; a merged code in any
                        // other state sends the navigation code to finished instead.
                        if (!TextUtils.isEmpty(mergeType)) {
                            if (mergeType.equals("16")
                                    || mergeType.equals("17") ||
                                    mergeType.equals("5") ||
                                    mergeType.equals("19")) {
                                mapDownDb.setMergeType("4");
                                mapDownDb.setTwoUpdateMap(true);
                                mapDownDb.setDownType("4");
                            } else {
                                mapDownDb.setNaviDownType("4");
                                mapDownDb.setDownType("4");
                            }
                            mapDownDb.setUpdateing(false);
                            DownMapManger.getInstance().updateDownloadMap(mapDownDb);
                        } else if (!TextUtils.isEmpty(tripType)) {
                            // A trip update reverts both the trip and navigation codes to
                            // finished.
                            mapDownDb.setTripDownType("4");
                            mapDownDb.setNaviDownType("4");
                            mapDownDb.setDownType("4");
                            mapDownDb.setUpdateing(false);
                            DownMapManger.getInstance().updateDownloadMap(mapDownDb);
                        } else if (!TextUtils.isEmpty(naviType)) {
                            mapDownDb.setNaviDownType("4");
                            mapDownDb.setDownType("4");
                            mapDownDb.setUpdateing(false);
                            DownMapManger.getInstance().updateDownloadMap(mapDownDb);
                        }
                    }
                }
            }
            if (!isMapDowning()) {
                loopDownloading(mContext);
            }
        }
    }

    /**
     * 删除下载中zip包或暂停等待中的包
     *
     * @param downloadInfo
     */
    public static void deleteDownZipPackage(final Context mContext, DownloadInfo downloadInfo) {
        // Cancels a first download, or removes a paused or waiting one. The id leaves the queue,
        // the partial .ziptemp named by the precedence rule is deleted, and the handler is
        // cancelled when this map is the first downloading row and its state is 1, 7, 8 or 3. With
        // the navigation package already installed (4), the row shrinks back to a navigation-only
        // finished row; otherwise a row in 1, 7, 8, 3 or 2 is deleted. Without a row only the
        // queue and loop steps run.
        if (downloadInfo != null) {
            String packageVersion = "";
            String navigationVersionPath = NewMapDownLoadUtils.getZipFolderPath();
            int cityId = downloadInfo.getMapId();
            String navigationPackageVersion = getNaviVersion(cityId);
            String tripPackageVersion = NewMapDownLoadUtils.getTripVersion(cityId);
            String mergePackageVersion = NewMapDownLoadUtils.getMergeVersion(cityId);
            NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstBeanById(cityId);
            DownMapManger.getInstance().removeId(cityId);
            if (mapDownBean != null) {
                String downType = mapDownBean.getDownType();
                String naviType = mapDownBean.getNaviDownType();
                String tripType = mapDownBean.getTripDownType();
                String mergeType = mapDownBean.getMergeType();
                // Name precedence as in deleteUpdateZipPackage: navigation over trip over merged.
                String prefix = "_";
                if (!TextUtils.isEmpty(mergeType)) {
                    packageVersion = mergePackageVersion;
                    prefix = "m_";
                }
                if (!TextUtils.isEmpty(tripType)) {
                    packageVersion = tripPackageVersion;
                    prefix = "t_";
                }
                if (!TextUtils.isEmpty(naviType)) {
                    packageVersion = navigationPackageVersion;
                    prefix = "_";
                }

                String zipPath = navigationVersionPath + downloadInfo.getMapId() + prefix + packageVersion + ".ziptemp";
                File zipfile = new File(zipPath);
                if (zipfile.exists()) {
                    zipfile.delete();
                }

                if (CommonApplication.mapDownloadHandler != null && !TextUtils.isEmpty(downType)
                        && (downType.equals("1")
                        ||downType.equals("7")
                        || downType.equals("8")
                        ||downType.equals("3")
                )) {
                    NewMapDownBean newMapDownBean = NewMapDownLoadUtils.fristMapDowning();
                    if (newMapDownBean != null) {
                        int mapDownId = newMapDownBean.getMapDownId();
                        if (mapDownId == cityId) {
                            CommonApplication.mapDownloadHandler.cancel();
                            CommonApplication.mapDownloadHandler = null;
                        }
                    }
                }
                // Installed navigation map: the trip or merged job is dropped and the row reverts
                // to 4 with twoUpdateMap false, so getShowImage shows navigation downed and trip
                // down.
                if (!TextUtils.isEmpty(naviType)&&naviType.equals("4")) {
                    mapDownBean.setNaviDownType("4");
                    mapDownBean.setDownType("4");
                    mapDownBean.setMergeType(null);
                    mapDownBean.setTripDownType(null);
                    mapDownBean.setTwoUpdateMap(false);
                    mapDownBean.setProgress(100);
                    DownMapManger.getInstance().updateDownloadMap(mapDownBean);
                }else if (!TextUtils.isEmpty(downType)&&(downType.equals("1")
                        || downType.equals("7")
                        || downType.equals("8")
                        ||downType.equals("3")
                ||downType.equals("2"))) {
                    DownMapManger.getInstance().deleteMapDown(downloadInfo.getMapId());
                }
            }
            if (!isMapDowning()) {
                loopDownloading(mContext);
            }
        }
    }


    /**
     * Submits one unzip for the map's row to the single-thread executor. The third argument to
     * UnZipMapPackageRunnable is 1 for the base package and 2 when the merged code is active (1 or
     * 16). Otherwise it is 1 for an active trip code and 0 for an active navigation code, the
     * navigation check running last so it wins, and 0 when nothing is active. Nothing happens
     * while an unzip is reported running or when the map has no row, and the request is not kept.
     */
    public static void unzipPackage(final int downId)
    {
        int isNav=0;
        if(!UnZipMapPackageRunnable.getIsUnziping())
        {
            NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstBeanById(downId);
            if (mapDownBean!=null)
            {
                if (downId == 9999)
                {
                    isNav=1;
                }else
                {
                    String mergeType = mapDownBean.getMergeType();
                    String tripType = mapDownBean.getTripDownType();
                    String naviType = mapDownBean.getNaviDownType();
                    if (!TextUtils.isEmpty(mergeType))
                    {
                        if (mergeType.equals("1") || mergeType.equals("16")) {
                            isNav = 2;
                        } else {
                            if (!TextUtils.isEmpty(tripType)) {
                                if (tripType.equals("1") || tripType.equals("16")) {
                                    isNav = 1;
                                }
                            }
                            if (!TextUtils.isEmpty(naviType)) {
                                if (naviType.equals("1") || naviType.equals("16")) {
                                    isNav = 0;
                                }
                            }
                        }
                    }else
                    {
                        if (!TextUtils.isEmpty(tripType)) {
                            if (tripType.equals("1") || tripType.equals("16")) {
                                isNav = 1;
                            }
                        }
                        if (!TextUtils.isEmpty(naviType)) {
                            if (naviType.equals("1") || naviType.equals("16")) {
                                isNav = 0;
                            }
                        }
                    }

                }
                UnZipMapPackageRunnable unZipMapPackageRunnable=new UnZipMapPackageRunnable(CommonApplication.mContext,downId,isNav);
                // The executor has one worker, so even submissions that pass the check run one
                // after another.
                singleThreadExecutor.execute(unZipMapPackageRunnable);
            }
        }
    }

    /**
     * 取消service
     */
    public static void stopMapDownloadService() {


        // Cancels the active transfer handler and clears it before stopping MapDownloadService, so
        // a later pause or delete finds no handler to cancel. The Intent is built from
        // CommonApplication.mContext and stopped through getContext().
        if(CommonApplication.mapDownloadHandler != null){
            CommonApplication.mapDownloadHandler.cancel();
            CommonApplication.mapDownloadHandler = null;
        }

        Intent intent = new Intent(CommonApplication.mContext, MapDownloadService.class);
        CommonApplication.getContext().stopService(intent);
    }

    /**
     * 刷新数据库下载成功列表
     *
     * @param currentDownIdTemp
     */
    public static void flushDownloadSuccessQueueState(int currentDownIdTemp) {
        // Stamps a row finished after a successful unzip and records the installed versions. A
        // merged row sets all four codes to 4. A single row whose trip code is 1 also sets merged
        // to 4 and turns on twoUpdateMap, so it is read as carrying both packages from then on;
        // any other single row sets only its navigation code to 4. The versions are then read from
        // package.version on disk.
        NewMapDownBean mapDownBean = DownMapManger.getInstance().findFirstBeanById(currentDownIdTemp);
        if (mapDownBean != null) {
            if (mapDownBean.isTwoUpdateMap())
            {
                mapDownBean.setTripDownType("4");
                mapDownBean.setNaviDownType("4");
                mapDownBean.setMergeType("4");
                mapDownBean.setDownType("4");
            }
            else
            {
                if (!TextUtils.isEmpty(mapDownBean.getTripDownType())&& mapDownBean.getTripDownType().equals("1"))
                {
                    mapDownBean.setTripDownType("4");
                    mapDownBean.setDownType("4");
                    mapDownBean.setMergeType("4");
                    mapDownBean.setTwoUpdateMap(true);
                }else
                {
                    mapDownBean.setNaviDownType("4");
                    mapDownBean.setDownType("4");
                }
            }
            int naviNative=NewMapDownLoadUtils.getNativeNaviVersion(currentDownIdTemp);
            int tripNative=NewMapDownLoadUtils.getNativeTripMapVersion(currentDownIdTemp);
            mapDownBean.setNativeNavigationMapVersion(naviNative);
            mapDownBean.setNativeTripMapVersion(tripNative);
            DownMapManger.getInstance().updateDownloadMap(mapDownBean);
        }
    }

    /**
     * 取得导览版本号
     *
     * @param mapId
     * @return
     */
    public static String getTripVersion(int mapId) {
        // Online trip (tour) version for a map from CommonApplication.apkVersionInfo, found by a
        // linear scan. For 9999 it returns the base package version as a string, as getNaviVersion
        // and getMergeVersion do. Returns "" when there is no version info or no matching entry.
        if(CommonApplication.apkVersionInfo != null){
            if (mapId == 9999) {
                int version = CommonApplication.apkVersionInfo.getBasePackageVerson();
                return version + "";
            }
            for (int i = 0; i < CommonApplication.apkVersionInfo.getMapVersionInfos().size(); i++) {
                ApkVersionInfo.MapVersionInfo mapVersionInfo = CommonApplication.apkVersionInfo.getMapVersionInfos().get(i);
                if (mapVersionInfo.getMapId() == mapId) {
                    return mapVersionInfo.getTourVersion();
                }
            }
        }
        return "";
    }

    /**
     * 取得地图在线版本号
     *
     * @param mapId
     * @return
     */
    public static String getNaviVersion(int mapId) {
        // Online navigation version, with the same 9999 rule, linear scan and empty result as
        // getTripVersion.
        if(CommonApplication.apkVersionInfo != null){
            if (mapId == 9999) {
                int version = CommonApplication.apkVersionInfo.getBasePackageVerson();
                return version + "";
            }
            for (int i = 0; i < CommonApplication.apkVersionInfo.getMapVersionInfos().size(); i++) {
                ApkVersionInfo.MapVersionInfo mapVersionInfo = CommonApplication.apkVersionInfo.getMapVersionInfos().get(i);
                if (mapVersionInfo.getMapId() == mapId) {
                    return mapVersionInfo.getNaviVersion();
                }
            }
        }
        return "";
    }

    /**
     * Online merged-package version with the same lookup rules; getDownloadInfoById stores this
     * value as the map's package version for update checks.
     */
    public static String getMergeVersion(int mapId) {
        if(CommonApplication.apkVersionInfo != null){
            if (mapId == 9999) {
                int version = CommonApplication.apkVersionInfo.getBasePackageVerson();
                return version + "";
            }
            for (int i = 0; i < CommonApplication.apkVersionInfo.getMapVersionInfos().size(); i++) {
                ApkVersionInfo.MapVersionInfo mapVersionInfo = CommonApplication.apkVersionInfo.getMapVersionInfos().get(i);
                if (mapVersionInfo.getMapId() == mapId) {
                    return mapVersionInfo.getMergeVersion();
                }
            }
        }
        return "";
    }


    /**
     * 获取所有待升级的城市id
     *
     * @return
     */
    public static List<Integer> getUpdateMapId() {
        // Lists the table ids whose installed packages are older than the online ones, in table
        // order. Each id is rebuilt with getDownloadInfoById and kept when isUpdateMap returns 0,
        // 1 or 2.
        List<Integer> downList = DownMapManger.getInstance().findAllDownMapInt();
        List<Integer> upDatelist = new ArrayList<Integer>();
        if (downList != null && downList.size() > 0) {
            for (int i = 0; i < downList.size(); i++) {
                DownloadInfo downloadInfo = NewMapDownLoadUtils.getDownloadInfoById(downList.get(i));
                int isUp = isUpdateMap(downloadInfo);
                if (isUp > -1) {
                    upDatelist.add(downList.get(i));
                }

            }
        }
        return upDatelist;
    }

    /**
     * id对应的地图是否可以升级
     *
     * @param downloadInfo
     * @return
     */
    public static int isUpdateMap(DownloadInfo downloadInfo) {
        // Returns -1 for no update, 0 for navigation, 1 for trip and 2 for both. Installed
        // versions come from package.version on disk and online versions from the DownloadInfo,
        // where empty means 0 and non-numeric text throws NumberFormatException. An installed
        // version of 0 means the package is absent, so it never counts as outdated.
        int nativeNavigationMapVersion = 0;
        int nativeTripMapVersion = 0;

        int isUp = -1;
        int onLineMergeMapVersion = 0;
        int onLineTripVersion = 0;

        if (downloadInfo != null) {
            nativeNavigationMapVersion = NewMapDownLoadUtils.getNativeNaviVersion(downloadInfo.getMapId());
            nativeTripMapVersion = NewMapDownLoadUtils.getNativeTripMapVersion(downloadInfo.getMapId());
            if (!TextUtils.isEmpty(downloadInfo.getPackageVersion())) {
                onLineMergeMapVersion = Integer.parseInt(downloadInfo.getPackageVersion());
            }
            if(!TextUtils.isEmpty(downloadInfo.getPackageTripVersion()))
            {
                onLineTripVersion =Integer.parseInt(downloadInfo.getPackageTripVersion());
            }

        }
        Log.i("isUpdateMap", "nativeNaviVersion " + nativeNavigationMapVersion);
        Log.i("isUpdateMap", "nativeTripVersion " + nativeTripMapVersion);
        Log.i("isUpdateMap", "onlineNaviVersion " + onLineMergeMapVersion);
        Log.i("isUpdateMap", "onlineTripVersion " + onLineTripVersion);
        // Example: navigation 3 against online 5 and trip 2 against online 4 gives 2; with trip 0,
        // only navigation qualifies and the result is 0.
        if(nativeNavigationMapVersion > 0 && nativeNavigationMapVersion < onLineMergeMapVersion&&nativeTripMapVersion>0&&nativeTripMapVersion<onLineTripVersion)
        {
            // all
            isUp =2;
        }else
        {
            if (nativeNavigationMapVersion > 0 && nativeNavigationMapVersion < onLineMergeMapVersion) {
                //update
                isUp =0;
            }
            // Reached for a single older trip package, giving 1; the case where both are older was
            // taken by the branch above.
            if ( nativeTripMapVersion>0&&nativeTripMapVersion<onLineTripVersion) {
                isUp =1;
            }
        }

        return isUp;
    }


    /**
     * 获取id对应地图的信息
     *
     * @param mapId
     * @return
     */
    public static DownloadInfo getDownloadInfoById(int mapId) {
        // Builds a DownloadInfo for a map id from three sources: the map's place and names in
        // CommonApplication.allWordCity, installed versions and date read from disk, and sizes,
        // versions and date from apkVersionInfo. Returns null only when the world list is not
        // loaded. An unknown id still yields an object, one with no CityItemInfo, and
        // compatibleOldDb relies on that to drop ids.
        boolean isCityExist = false;
        boolean isCountryExist = false;
        if(CommonApplication.allWordCity != null){
            DownloadInfo itemInfo = new DownloadInfo();
            for (int i = 0, statesize = CommonApplication.allWordCity.getStateList().size(); i < statesize; i++) {
                State state = CommonApplication.allWordCity.getStateList().get(i);
                for (int j = 0, countrysize = state.getCountryList().size(); j < countrysize; j++) {
                    Country country = state.getCountryList().get(j);
                    // countryId is written for every country visited, so after a match it holds
                    // the matching country's id; without a match it holds the last country's id.
                    itemInfo.setCountryId(country.getCountryId());
                    if (country.getCityItemInfoList() != null) {
                        for (int k = 0, citysize = country.getCityItemInfoList().size(); k < citysize; k++) {
                            CityItemInfo cityItemInfo = country.getCityItemInfoList().get(k);
                            if (cityItemInfo.getCityId() == mapId) {
                                itemInfo.setCityItemInfo(cityItemInfo);
                                itemInfo.setMapId(mapId);
                                itemInfo.setStatePos(i);
                                itemInfo.setCountryPos(j);
                                itemInfo.setCityPos(k);
                                isCityExist = true;
                                itemInfo.setCountryName(country.getCountryName());
                                break;
                            }
                        }
                    }
                    if (isCityExist) {
                        isCountryExist = true;
                        break;
                    }
                }
                if (isCountryExist) {
                    break;
                }
            }
            // Disk values are filled in for every id, found or not; a missing folder gives version
            // "0" and date "".
            String nativeDate = getNativeMapDate(mapId);
            int nativeNaviVersion = NewMapDownLoadUtils.getNativeNaviVersion(mapId);
            int nativeTripVersion = NewMapDownLoadUtils.getNativeTripMapVersion(mapId);
            itemInfo.setNaviVersion(nativeNaviVersion + "");
            itemInfo.setNaviTripVersion(nativeTripVersion + "");
            itemInfo.setNaviveDate(nativeDate);

            if (CommonApplication.apkVersionInfo != null&&CommonApplication.apkVersionInfo.getMapVersionInfos().size()>0) {
                for (int index = 0,size=CommonApplication.apkVersionInfo.getMapVersionInfos().size();index<size;index++)
                {
                    int cityId= CommonApplication.apkVersionInfo.getMapVersionInfos().get(index).getMapId();
                    if (mapId ==cityId)
                    {
                        String onLinePackageVersion= CommonApplication.apkVersionInfo.getMapVersionInfos().get(index).getMergeVersion();
                        String onLineTripPackageVersion = CommonApplication.apkVersionInfo.getMapVersionInfos().get(index).getTourVersion();
                        try
                        {
                            if (!TextUtils.isEmpty(onLinePackageVersion))
                            {
                                int onlineNaviMapversion= Integer.parseInt(onLinePackageVersion);
                                // newVersion is only ever set to false here, when the online
                                // merged version is above the installed navigation version. A
                                // parse failure is ignored and leaves the flag as DownloadInfo had
                                // it.
                                if (onlineNaviMapversion>nativeNaviVersion)
                                {
                                    itemInfo.setNewVersion(false);
                                }
                            }
                        }catch (Exception e)
                        {

                        }
                        itemInfo.setPackageTripVersion(onLineTripPackageVersion);
                        itemInfo.setPackageVersion(onLinePackageVersion);
                        itemInfo.setNaviMapSize(CommonApplication.apkVersionInfo.getMapVersionInfos().get(index).getNaviSize());
                        itemInfo.setTripSize(CommonApplication.apkVersionInfo.getMapVersionInfos().get(index).getTourSize());
                        itemInfo.setOnlineDate(CommonApplication.apkVersionInfo.getMapVersionInfos().get(index).getDate());
                        break;
                    }
                }
            }
            // The base package takes its version from getBasePackageVerson and its size from the
            // first version entry's base package size, replacing whatever the loop above may have
            // set.
            if (CommonApplication.apkVersionInfo != null&&mapId == 9999&&
                    CommonApplication.apkVersionInfo.getMapVersionInfos().size()>0) {
                itemInfo.setPackageVersion(CommonApplication.apkVersionInfo.getBasePackageVerson()+"");
                itemInfo.setNaviMapSize(CommonApplication.apkVersionInfo.getMapVersionInfos().get(0).getBasepackagesize()+"");
                itemInfo.setMapId(9999);
            }
            return itemInfo;
        }
        return null;
    }


    /**
     * Folder for downloaded .ziptemp files. It is storageDiskTrip when the running package name
     * matches the trip case in the switch, and storageDiskMap for every other package. Both sit
     * under the same data folder of the storage root, whichever app is running.
     */
    public static String getZipFolderPath()
    {
        String packageName=CommonApplication.mContext.getPackageName();
        String disk="/storageDiskMap/";
        switch (packageName)
        {
            case "com.synoria.trip":
                disk="/storageDiskTrip/";
                break;
            case "com.synoria.worldlist":
                break;
        }

        return CommonApplication.keyDownloadStorageRoot+"/Android/data/com.synoria.worldlist"+disk;
    }



    /**
     * Returns true once until the app's preferences are cleared. The first call finds no
     * isFirstUpMap key, writes false with a synchronous commit and answers true; every later call
     * answers false without writing.
     */
    public static boolean isFirstUpMap(Context mContext) {
        boolean isFirstDownMap = true;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("share", Context.MODE_PRIVATE);
        isFirstDownMap = sharedPreferences.getBoolean("isFirstUpMap", true);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isFirstDownMap) {
            editor.putBoolean("isFirstUpMap", false);
            editor.commit();
        } else {
            return false;
        }
        return true;
    }

    /**
     * 离线下载添加到下载队列
     * @param mContext
     * @param downloadInfo
     */
    public static void addLocationDownload(final Context mContext, final DownloadInfo downloadInfo)
    {
        // Adds a map from the offline list. While another download runs, the map only waits in the
        // queue (state 3); otherwise the network type is checked and startDownloadMap runs when
        // checkNetIsMobile calls back.
        if (isMapDowning())
        {
            addWaitting(downloadInfo);
        }else
        {
            NewMapDownLoadUtils.checkNetIsMobile(mContext, new ClickCallBack() {
                @Override
                public void onCallBack(int pos) {
                    NewMapDownLoadUtils.startDownloadMap(mContext, downloadInfo);
                }
            });
        }
    }

    /**
     * Calls back, always with 1, only after the network checks. With no network it shows
     * sAlertNetError and stops. On a mobile connection it asks through
     * DialogShowLogic.showUse4GDialog and forwards that dialog's callback, and on Wi-Fi it calls
     * back at once. A connection that is neither mobile nor Wi-Fi by these checks gets no
     * callback.
     */
    public  static void checkNetIsMobile(final Context context,final ClickCallBack callback)
    {
        if (!Tools.isNetworkOK())
        {
            CommonTools.showToast(R.string.sAlertNetError);
        }else if(Tools.isMobileOk())
        {
            DialogShowLogic.showUse4GDialog(R.string.sUsing4G,context, new ClickCallBack() {
                @Override
                public void onCallBack(int pos) {
                    if (callback!=null)
                    {
                        callback.onCallBack(1);
                    }
                }
            });
        }else if (Tools.isWifiOk())
        {
            if (callback!=null)
            {
                callback.onCallBack(1);
            }
        }
    }

    /**
     * 需要更新所有list
     * @return
     */
    public static List<Country> getUpdateMapList() {
        // Wraps each outdated id in its own Country holding one city, so allUpdate can read it
        // with get(0). A city id missing from ParseJson's map gives a Country with an empty list,
        // and 9999 gets a bare CityItemInfo that carries only its id.
        List<Integer> updateIdList = getUpdateMapId();
        List<Country> updateList = new ArrayList<Country>();
        int upListSize = updateIdList.size();
        if (upListSize > 0) {
            updateList.clear();
            for (int j = 0; j < upListSize; j++) {
                Country country = new Country();
                List<CityItemInfo> cityItemInfoList = new ArrayList<CityItemInfo>();
                if (updateIdList.get(j)!= 9999)
                {
                    CityItemInfo cityItemInfo = NewMapDownLoadUtils.getCityItemById(updateIdList.get(j));
                    if (cityItemInfo != null) {
                        cityItemInfoList.add(cityItemInfo);
                    }
                    country.setCityItemInfoList(cityItemInfoList);
                    updateList.add(country);
                }else
                {
                    CityItemInfo cityItemInfo = new CityItemInfo();
                    cityItemInfo.setCityId(9999);
                    cityItemInfoList.add(cityItemInfo);
                    country.setCityItemInfoList(cityItemInfoList);
                    updateList.add(country);
                }
            }
        }
        return updateList;
    }


    /**轮询下载队列
     * @param context
     */
    public static void loopDownloading(Context context)
    {
        // Starts the next queued map, and only while netWorkOk is true. It walks
        // DownMapManger.downloadingQueue in order and stops at the first id that has a row. A row
        // waiting to download (3) starts as a plain download and a row waiting to update (19)
        // starts as an update; a row in any other state ends the pass with nothing started. Ids
        // with no row are skipped.
        if (netWorkOk())
        {
            List<Integer> downQueue = DownMapManger.downloadingQueue;
            Log.i(TAG, "loopDownloading" + downQueue.size());
            Log.i("loop", downQueue.toString());
            if (downQueue != null && downQueue.size() > 0) {
                DownloadInfo downloadInfo = new DownloadInfo();
                for (int index = 0, size = downQueue.size(); index < size; index++) {
                    NewMapDownBean newMapDownBean = DownMapManger.getInstance().findFirstBeanById(downQueue.get(index));
                    if (newMapDownBean != null) {
                        String naviType = newMapDownBean.getNaviDownType();
                        String tripType = newMapDownBean.getTripDownType();
                        String mergeMap = newMapDownBean.getMergeType();
                        String downType = newMapDownBean.getDownType();
                        // The DownloadInfo flags tell startDownloadMap which package to move to 1:
                        // merged for a merged row whose merged code is 3, trip when the trip code
                        // is 3, otherwise navigation.
                        if (downType.equals("3")) {
                            if (newMapDownBean.isTwoUpdateMap()) {
                                if (!TextUtils.isEmpty(mergeMap)) {
                                    if (mergeMap.equals("3")) {
                                        downloadInfo.setDownloadMerge(true);
                                    }
                                }
                            } else if (!TextUtils.isEmpty(tripType)) {
                                if (tripType.equals("3")) {
                                    downloadInfo.setDownloadTrip(true);
                                }
                            } else if (!TextUtils.isEmpty(naviType)) {
                                if (naviType.equals("3")) {
                                    downloadInfo.setDownloadTrip(false);
                                }
                            }
                            downloadInfo.setUpdatingMap(false);
                            downloadInfo.setMapId(newMapDownBean.getMapDownId());
                            NewMapDownLoadUtils.startDownloadMap(context, downloadInfo);
                        } else if (downType.equals("19")) {

                            // For updates, a merged row may have its merged code at 4 while trip
                            // or navigation waits, and the trip code is checked first.
                            // setUpdatingMap(true) makes startDownloadMap set the chosen package
                            // to 16.
                            if (newMapDownBean.isTwoUpdateMap()) {
                                if (!TextUtils.isEmpty(mergeMap)) {
                                    if (mergeMap.equals("19")) {
                                        downloadInfo.setDownloadMerge(true);
                                    } else if (mergeMap.equals("4")) {
                                        if (!TextUtils.isEmpty(tripType)) {
                                            if (tripType.equals("19")) {
                                                downloadInfo.setDownloadTrip(true);
                                            }
                                        } else if (!TextUtils.isEmpty(naviType)) {
                                            if (naviType.equals("19")) {
                                                downloadInfo.setDownloadTrip(false);
                                            }
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(tripType)) {
                                if (tripType.equals("19")) {
                                    downloadInfo.setDownloadTrip(true);
                                }
                            } else if (!TextUtils.isEmpty(naviType)) {
                                if (naviType.equals("19")) {
                                    downloadInfo.setDownloadTrip(false);
                                }
                            }
                            downloadInfo.setUpdatingMap(true);
                            downloadInfo.setMapId(newMapDownBean.getMapDownId());
                            NewMapDownLoadUtils.startDownloadMap(context, downloadInfo);
                        }
                        // Breaks after the first row found, started or not, so at most one map
                        // starts per call.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Empties the shared queue while rows keep their states. Waiting rows are not started again
     * until they are queued anew, e.g. by allDown or addWaitting.
     */
    public static  void  resetDownLoadQueue()
    {
        DownMapManger.downloadingQueue.clear();
    }

    /**
     * Formats the current local time as year-month-day-hour-minute-second joined by dashes, with
     * no zero padding. A time of 9:05:07 in the morning therefore ends in "-9-5-7", and these
     * strings do not sort in time order as text.
     */
    public static  String getDateStr()
    {
        Calendar mCalendar=Calendar.getInstance();
        int year=mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1.
        int month=mCalendar.get(Calendar.MONTH)+1;
        int day=mCalendar.get(Calendar.DAY_OF_MONTH);

        int hour_of_day=mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute=mCalendar.get(Calendar.MINUTE);
        int second=mCalendar.get(Calendar.SECOND);
        return year+"-"+month+"-"+day+"-"+hour_of_day+"-"+minute+"-"+second;
    }
}
