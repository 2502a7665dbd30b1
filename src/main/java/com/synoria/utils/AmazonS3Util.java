package com.synoria.utils;

import com.common.utils.tools.CommonAmazonS3Util;

import java.io.File;

/**
 * Uploads for the signed-in user; the storage client and buckets are CommonAmazonS3Util's.
 */
public class AmazonS3Util {

    /**
     * Uploads file into the user's folder and returns its public URL, or null when the file is
     * missing or the upload fails. Blocks, so it must run off the main thread.
     */
    public static String uploadFile(File file, String folder) {
        return CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(), file, folder,
                SettingUtil.getInstance().getUserId());
    }
}
