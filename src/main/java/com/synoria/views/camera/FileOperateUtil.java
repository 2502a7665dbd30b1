package com.synoria.views.camera;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers of the camera screens.
 */
public class FileOperateUtil {

    /**
     * A new file name from the current time and the given extension, e.g. ".jpg" gives
     * "20240131153012345.jpg".
     */
    public static String createFileNmae(String extension) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        return format.format(new Date()) + extension;
    }
}
