/*
 * Works out the build variant from the package name and finds where its map data and configuration
 * live on device storage. The constructor does all the work in one pass: it reads version info,
 * classifies the package, asks StorageManager for the storage list, then searches each storage for
 * a data folder and falls back to creating one. It also starts a background thread that deletes
 * the app folder from a storage the user moved away from. The getters and the is*Ver checks only
 * read fields the constructor set, while setDataPathRoot re-points both paths at another storage
 * root.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.ChangeStorageActivity;
import com.synoria.worldlist.cityinfo.FileUtils;

import java.io.File;
import java.lang.reflect.Method;

public class AppVersionInfo {
    public final static int BILLING_PROVIDER_NONEED = 0;
    public final static int BILLING_PROVIDER_GOOGLEPLAY = 1;
    public final static int BILLING_PROVIDER_CHINESE = 2;
    public final static int BILLING_PROVIDER_PAYPAL = 3;
    private final static String TAG = "AppVersionInfo";
    public final static int TYPE_UNKNOWN = 0;
    public final static int TYPE_TEST = 1;
    public final static int TYPE_CNSDCARD = 2;
    public final static int TYPE_CNTRAVELLER = 3;
    public final static int TYPE_GOOGLEPLAY = 4;
    public final static int TYPE_PREMIUM = 5;
	public final static int TYPE_FOREIGNSDCARD = 6;
	

    private String mPackageName = null;
    private String mAppName = null;
    private String mAppVersionName = null;
    private int mAppVersionCode = 0;
    private int mAppType = 0;
    /**
     * Name of the data folder searched for under each storage root; "synoria" for test builds,
     * built from the third segment for TYPE_CNSDCARD, and empty for the other four-segment types.
     */
    private String mSDDataFolderName = null;
    /**
     * Stays -1 unless the package has four segments; then it holds what MapCode.getAPKMapCode
     * returns for the third segment.
     */
    private int mMapCode = -1;
    private String mDataPath = null;
    private String mConfigPath = null;
    /**
     * Set when a folder with a "0" subdirectory is found (see checkDataState), or when the app
     * folder is created in own-package mode.
     */
    private boolean mHasData = false;
    /**
     * True when a package name is passed in; this mode also switches to the single-argument
     * Utils.getAppFolder lookup below.
     */
    private boolean mIsWorldListVer = false;

    /**
     * A null packageName means the running app's own package with a fixed app name; a non-null one
     * selects world-list mode with the given names.
     */
    public AppVersionInfo(final Activity activity, String packageName, String appName) {
        try {
        	if (packageName != null) {
				mPackageName = packageName;
				mAppName = appName;
				mIsWorldListVer = true;
			} else {
				mPackageName = Utils.getPackageName(activity);
				mAppName = "synoria\u65c5\u56fe";
				mIsWorldListVer = false;
			}
            PackageManager pm = activity.getPackageManager();
            // The version name always comes from the running app, not from packageName; if the
            // lookup throws NameNotFoundException, the version fields keep null and 0 and
            // construction goes on.
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            mAppVersionName = pi.versionName;
            mAppVersionCode = Utils.getVersionCode(activity);
        } catch (PackageManager.NameNotFoundException e) {}
        // The type comes from the fourth dot-separated segment and the map code from the third.
        // For example, "a.b.fr.sd" gives TYPE_CNSDCARD, data folder "synoria_FR_SD" and
        // getAPKMapCode("fr"). Any package without exactly four segments is treated as a test
        // build with folder "synoria".
        String[] ret = mPackageName.split("\\.");
        if (ret.length != 4) {
            mAppType = TYPE_TEST;
            mSDDataFolderName = "synoria";
            mMapCode = -1;
        } else {
            if (ret[3].equals("sd")) {
                mAppType = TYPE_CNSDCARD;
                mSDDataFolderName = "synoria_" + ret[2].toUpperCase() + "_SD";
            } else if (ret[3].equals("viewer")) {
                mAppType = TYPE_GOOGLEPLAY;
                mSDDataFolderName = "";
            } else if (ret[3].equals("chinese")) {
                mAppType = TYPE_CNTRAVELLER;
                mSDDataFolderName = "";
            } else if (ret[3].equals("premium")) {
                mAppType = TYPE_PREMIUM;
                mSDDataFolderName = "";
            } else {
                mAppType = TYPE_UNKNOWN;
                mSDDataFolderName = "";
            }
            mMapCode = MapCode.getAPKMapCode(ret[2]);
        }

        // This must run first, because everything below, including the background thread, reads
        // StorageManager.paths and StorageManager.count.
        StorageManager.determineStorageOptions(activity);

        // Clean up the app folder left on the previous storage after a storage switch
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stored value is cleared only after a delete, so any early return below
                // leaves it in place for the next run.
                String strChangeStroageInfo = SettingUtil.getInstance().getChangeStroageInfo();
                if (!TextUtils.isEmpty(strChangeStroageInfo)) {
                    String sdCardPath = "";
                    // A switch to external storage clears the app folder on the second path, and a
                    // switch to internal storage clears it on the first. Any other value leaves
                    // sdCardPath empty and returns.
                    if (strChangeStroageInfo.equals(ChangeStorageActivity.inside2Outside)) {//是变为外部存储
                        if (StorageManager.paths != null && StorageManager.paths.length > 1 ){
                            sdCardPath = StorageManager.paths[1];
                        }
                    } else if (strChangeStroageInfo.equals(ChangeStorageActivity.outside2Inside)) {
                        if (StorageManager.paths != null && StorageManager.paths.length != 0){
                            sdCardPath = StorageManager.paths[0];
                        }
                    }
                    if (TextUtils.isEmpty(sdCardPath)) {
                        return;
                    }
                    if (TextUtils.isEmpty(activity.getPackageName())){
                        return;
                    }
                    String dstPath = sdCardPath + "/Android/data/" + Utils.getPackageName(activity) + "/";
                    FileUtils.deleteDirectory(dstPath);
                    SettingUtil.getInstance().putChangeStorageInfo("");
                }
            }
            }).start();

        // SD-card builds look for mSDDataFolderName under each root and keep the app folder apart
        // as mConfigPath. They return at the end of this branch, so the creation fallback further
        // down never runs for them.
        if (mAppType == TYPE_CNSDCARD || mAppType == TYPE_FOREIGNSDCARD)
        {
            for (int i = 0; i < StorageManager.count; i++) {
                String temPath = StorageManager.paths[i] + File.separator + mSDDataFolderName;
                // The first storage root holding data wins.
                if (checkDataState(temPath)){
                    mDataPath = temPath;
                    mConfigPath = Utils.getAppFolder(StorageManager.paths[i], mPackageName);
                    mHasData = true;
                    break;
                }
            }

            if (!mHasData){
                String[] specPaths = Utils.getCommonSDCardPaths();
                // This loop has no break, so if several common paths hold data, the last one in
                // the list is used.
                for (int i = 0; i < specPaths.length; i++) {
                    String temPath = specPaths[i] + File.separator + mSDDataFolderName;
                    if (checkDataState(temPath)){
                        mDataPath = temPath;
                        mConfigPath = Utils.getAppFolder(specPaths[i], mPackageName);
                        mHasData = true;
                    }
                }
            }
            if (mHasData){
                File filesDir =new File(mConfigPath);
                if (!filesDir.exists())
                {
                    // getExternalFilesDir creates the app's external files directory on primary
                    // storage if it is missing, which can make filesDir exist.
                    activity.getExternalFilesDir(null);
                    boolean isOk = filesDir.exists();
                    if (!isOk)
                    {
                        isOk = filesDir.mkdirs();
                    }
                    if(!isOk && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        try {
                            Method method = activity.getClass().getMethod("getExternalCacheDirs");
                            Object invoke = method.invoke(activity);
                            File[] file  = (File[])invoke;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // If the folder still can't be made, the app's external folder without
                    // "/files" is used instead; if that is absent too, mConfigPath becomes null.
                    if (!filesDir.exists()){
                        File extFilesDir = activity.getExternalFilesDir(null);
                        String path = extFilesDir != null ? extFilesDir.getAbsolutePath() : "";
                        if (path.endsWith("files")){
                            // This cuts six characters, "/files"; for example
                            // ".../Android/data/pkg/files" becomes ".../Android/data/pkg".
                            path = path.substring(0, path.length() - 6);
                        }
                        if (new File(path).exists()){
                            mConfigPath = path;
                        } else {
                            mConfigPath = null;
                        }
                    }

                }

            } else {
                // No data was found anywhere, so both paths point at the first storage root and
                // mHasData stays false.
                if(StorageManager.paths.length>0) {
                    mDataPath = StorageManager.paths[0] + File.separator + mSDDataFolderName;
                    mConfigPath = Utils.getAppFolder(StorageManager.paths[0], mPackageName);
                }
            }
            // Prefer the app's external files folder (without "/files") as config path when it exists
            File extFilesDir = activity.getExternalFilesDir(null);
            // This runs in every SD-card case and replaces any mConfigPath chosen above whenever
            // that folder exists.
            String path = extFilesDir != null ? extFilesDir.getAbsolutePath() : "";
            if (path.endsWith("files")){
                path = path.substring(0, path.length() - 6);
            }
            if (new File(path).exists()){
                mConfigPath = path;
            }
            return;
        } else {
            // In own-package mode, data lives inside the app folder itself, so the data path and
            // the config path are the same.
            if (packageName == null) {
                boolean isOk = false;
                for (int i = 0; i < StorageManager.count; i++)
                {
                    String tempPath = Utils.getAppFolder(StorageManager.paths[i], mPackageName);
                    isOk = checkDataState(tempPath);
                    if (isOk) {
                        // Records the index of the storage that holds the data and stores its root
                        // under the "storageDiskBoobuz" config key.
                        SettingUtil.getInstance().putSelectPos(i);
                        Utils.setConfig("storageDiskBoobuz", StorageManager.paths[i]);
                        mDataPath = tempPath;
                        mConfigPath = mDataPath;
                        mHasData = true;
                        break;
                    }
                }
                if(!mHasData)
                {
                    String[] specPaths = Utils.getCommonSDCardPaths();
                    for (int i = 0; i < specPaths.length; i++) {
                        String path = Utils.getAppFolder(specPaths[i], mPackageName);
                        if (checkDataState(path)) {
                            mDataPath = path;
                            mConfigPath = mDataPath;
                            mHasData = true;
                        }
                    }
                }
            } else {
                // World-list mode checks only the one folder from the single-argument
                // Utils.getAppFolder instead of scanning every storage.
                String appFolder = Utils.getAppFolder(mPackageName);
                if (checkDataState(appFolder)) {
                    Utils.setConfig("storageDiskBoobuz", appFolder);
                    mDataPath = appFolder;
                    mConfigPath = mDataPath;
                    mHasData = true;
                }
            }
        }
        // Only non-SD builds that found no data reach this point; with zero storage roots, nothing
        // is set and both paths stay null.
        if (!mHasData)
        {
        	if(StorageManager.count > 0)
        	{
        		activity.getExternalFilesDir(null);
                int cnt = StorageManager.count;
                boolean isFailed = false;
                // Try to create the app folder on every storage
                for (int i = 0; i < cnt; i++)
                {
                    File filesDir =new File(Utils.getAppFolder(StorageManager.paths[i], mPackageName));
                    boolean isOk = filesDir.exists();
                    if (!isOk)
                    {
                        isOk = filesDir.mkdirs();
                    }
                    if (!isOk)
                    {
                        isFailed = true;
                    }
                }
                if(isFailed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    try {
                        Method method = activity.getClass().getMethod("getExternalCacheDirs");
                        Object invoke = method.invoke(activity);
                        File[] file  = (File[])invoke;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The second pass checks that every storage now has its app folder; a single
                // missing folder is enough to drop the list.
                isFailed = false;
                for (int i = 0; i < cnt; i++)
                {
                    File filesDir =new File(Utils.getAppFolder(StorageManager.paths[i], mPackageName));
                    boolean bool =filesDir.exists();
                    if (!bool)
                    {
                        isFailed = true;
                        break;
                    }
                }
                // Fall back to the primary external storage only
                if (isFailed)
                {
                	// Shrinks the shared storage list to one entry and puts primary external
                	// storage in paths[0]; getDiskList and other StorageManager users then see
                	// only that root.
                	StorageManager.count = 1;
                	StorageManager.paths[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            	mDataPath = Utils.getAppFolder(StorageManager.paths[0], mPackageName);
            	mConfigPath = mDataPath;
            	// Only in own-package mode is Utils.createOFolder run and data marked present; in
            	// world-list mode the paths are set but mHasData stays false.
            	if(packageName == null)
				{
                    Utils.createOFolder(mDataPath);
                    mHasData = true;
				}
        	}
        }
    }

    /**
     * A folder counts as holding data only when it contains a directory named "0"; a plain file of
     * that name, or a missing folder, gives false.
     */
    private boolean checkDataState(String path) {
        File f = new File(path + "/0");
        if (f.exists()){
            if (f.isDirectory()){
                return true;
            }
        }
        return false;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    public String getAppVersionName() {
        return mAppVersionName;
    }

    public String getDataPath() {
        return mDataPath;
    }

    /**
     * Config always moves to the app folder on the new root. Data moves to the SD data folder only
     * for TYPE_CNSDCARD; for every other type it matches config.
     */
    public void setDataPathRoot(String path) {
        mConfigPath = Utils.getAppFolder(path, mPackageName);

        if (mAppType == TYPE_CNSDCARD) {
            mDataPath = path + File.separator + mSDDataFolderName;
        } else {
            mDataPath = mConfigPath;
        }
    }

    public String getConfigPath() {
        return mConfigPath;
    }

    public int getMapCode() {
        return mMapCode;
    }

    public boolean getDataState() {
        return mHasData;
    }

    public void setDataState(boolean hasData) {
        mHasData = hasData;
    }
    
    /**
     * True for every type except TYPE_PREMIUM.
     */
    public boolean isTrialVer() {
    	return (mAppType == TYPE_TEST || mAppType != TYPE_PREMIUM);
    }
    
    public boolean isCnSdCardVer() {
    	return (mAppType == TYPE_CNSDCARD);
    }
    
    public boolean isCnTravellerVer() {
    	return (mAppType == TYPE_CNTRAVELLER);
    }
    
    public boolean isGooglePlayVer() {
    	return (mAppType == TYPE_GOOGLEPLAY);
    }

    public boolean isForeignSdCardVer() {
        return (mAppType == TYPE_FOREIGNSDCARD);
    }
    
    /**
     * When the count matches the array length, the shared StorageManager array itself is returned.
     * Otherwise a copy of the first count entries is returned; for example, a count of 1 with two
     * paths gives a one-element array.
     */
    public String[] getDiskList() {
    	if (StorageManager.count == StorageManager.paths.length) {
    		return StorageManager.paths;
		}

    	String[] ret = new String[StorageManager.count];
    	for (int i = 0; i < ret.length; ++i) {
    		ret[i] = StorageManager.paths[i];
    	}

    	return ret;
    }

    public boolean isWorldListVer() {
    	
    	return mIsWorldListVer;
    }
    public String getAppName()
    {
    	return mAppName;
    }
}
