package com.common.utils;

import android.os.Environment;

import com.synoria.utils.Constant;

import java.io.File;

/**
 * Values shared by the common modules: the language codes, the app's data folder name and the
 * folder whose data (databases, logs) the apps share.
 */
public class CommonConstant {

    /**
     * Engine language code for each language index (CommonApplication.currentLanguage,
     * SettingUtil.getLanguage()): 0 Chinese (4), 1 English (8), 2 French (10).
     */
    public static final int[] LANGUAGE_LIST = {4, 8, 10};

    /**
     * Date pattern of the languages other than Chinese.
     */
    public static final String TIME_FORMAT_TWO = "dd.MM.yyyy";

    /**
     * Name of the app's folder under Android/data; SynoriaApplication sets it to the package name.
     */
    public static String mapAppPath = "com.synoria.worldlist";

    /**
     * Folder, on the external storage, of the data the apps share. It is created, with its db
     * folder, when missing.
     */
    public static String getShareDataPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "synoria/share");
        File db = new File(dir, "db");
        if (!db.exists()) {
            db.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Whether a POI of this type is a place made of a user's photos and text kept online
     * (a snapshot or a moment), which is shared as a snapshot.
     */
    public static boolean IsOnlinePhotoTextPOI(int poiType) {
        return Constant.IsPhotoTextPOIType(poiType);
    }
}
