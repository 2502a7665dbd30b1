/*
 * Gives the app's external configuration directory, creating it when missing, and extracts the
 * last path segment of a URL.
 */
package com.common.utils.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {
    public static String getConfigurePath(Context context){
        File dir = null;
        try{
            // getExternalFilesDir returns null when external storage is unavailable, and the
            // resulting NullPointerException is caught so an empty string is returned.
            dir =  new File(context.getExternalFilesDir(null).getAbsolutePath() + "/configure/");
            if(!dir.exists())
                dir.mkdirs();
        }catch(NullPointerException e){
            return "";
        }

        return dir.getAbsolutePath();
    }

    public static String getFileFormatName(String url) {
        String fileName = "";
        if(!TextUtils.isEmpty(url)){
            // With no slash, lastIndexOf gives -1 and the whole string is returned; a trailing
            // slash yields an empty name.
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        return fileName;
    }
}
