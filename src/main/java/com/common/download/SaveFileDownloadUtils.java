/*
 * Keeps a JSON record of downloaded city files for each app and lets each app in a pair read the
 * other's record. The record is an ApkDownloadMapInfo that Gson turns into text, stored in a file
 * under the download folder whose name depends on the package name. addFileDownloadInfo and
 * deleteFileDownloadInfo both read the app's own file, parse it or start a new record, edit the
 * city list and then rewrite the whole file. getOtherApkDownloadMap only reads.
 */
package com.common.download;

import android.text.TextUtils;
import android.util.Log;

import com.common.CommonApplication;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

public class SaveFileDownloadUtils {
    /**
     * Returns at most one entry, the record of the other app in the pair, chosen by the running
     * package name. Any other package gets an empty list. A missing file also leaves the list
     * empty, because readDownloadJson returns "" and Gson returns null for empty input.
     */
    public static List<ApkDownloadMapInfo> getOtherApkDownloadMap() {
        List<ApkDownloadMapInfo> apkDownloadMapInfos = new LinkedList<>();
        ApkDownloadMapInfo apkDownloadMapInfo;
        Gson gson = new Gson();
        switch (CommonApplication.mContext.getPackageName()) {
            case "com.synoria.worldlist": {
                String tripJson = readDownloadJson("com.synoria.trip");
                apkDownloadMapInfo = parseOtherInfo(gson, tripJson);
                if (apkDownloadMapInfo != null) {
                    apkDownloadMapInfos.add(apkDownloadMapInfo);
                }
                break;
            }
            case "com.synoria.trip":
                String mapJson = readDownloadJson("com.synoria.worldlist");
                apkDownloadMapInfo = parseOtherInfo(gson, mapJson);
                if (apkDownloadMapInfo != null) {
                    apkDownloadMapInfos.add(apkDownloadMapInfo);
                }
                break;
            default:
                break;
        }
        return apkDownloadMapInfos;
    }

    /**
     * A JsonParseException is turned into null, so a corrupt file from the other app is left out
     * instead of throwing; the caller filters out the null.
     */
    private static ApkDownloadMapInfo parseOtherInfo(Gson gson, String json) {
        try {
            return gson.fromJson(json, ApkDownloadMapInfo.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 添加文件下载信息
     *
     * @param fileInfo
     */
    public static void addFileDownloadInfo(MapDownloadFileInfo fileInfo) {
        String gsonString = SaveFileDownloadUtils.readDownloadJson(CommonApplication.mContext.getPackageName());

        ApkDownloadMapInfo apkDownloadMapInfo = null;
        if (!TextUtils.isEmpty(gsonString)) {
            Gson gson = new Gson();
            // Unlike parseOtherInfo, a JsonParseException here is not caught and reaches the
            // caller.
            apkDownloadMapInfo = gson.fromJson(gsonString, ApkDownloadMapInfo.class);
        }

        // A missing file or empty text starts a new record stamped with this app's package name.
        if (apkDownloadMapInfo == null) {
            apkDownloadMapInfo = new ApkDownloadMapInfo();
            apkDownloadMapInfo.setPackageName(CommonApplication.mContext.getPackageName());
        }

        if (apkDownloadMapInfo.getMapInfos() == null) {
            apkDownloadMapInfo.setMapInfos(new LinkedList<MapDownloadFileInfo>());
        }

        // Entries are unique by cityId. If a matching id is already present, the new info is
        // ignored and nothing is written, even if its other fields differ.
        boolean isExist = false;
        for (int i = 0; i < apkDownloadMapInfo.getMapInfos().size(); i++) {
            if (apkDownloadMapInfo.getMapInfos().get(i).getCityId() == fileInfo.getCityId()) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            apkDownloadMapInfo.getMapInfos().add(fileInfo);
            // The whole record is serialized again and replaces the file.
            gsonString = new Gson().toJson(apkDownloadMapInfo);
            SaveFileDownloadUtils.writeDownloadJson(gsonString);
        } else
            Log.i("!!@@", "exist" + fileInfo.getTitle());

    }

    /**
     * 删除文件下载信息
     *
     * @param cityId 城市Id
     */
    public static void deleteFileDownloadInfo(int cityId) {
        String gsonString = readDownloadJson(CommonApplication.mContext.getPackageName());

        ApkDownloadMapInfo apkDownloadMapInfo = null;
        if (!TextUtils.isEmpty(gsonString)) {
            Gson gson = new Gson();
            apkDownloadMapInfo = gson.fromJson(gsonString, ApkDownloadMapInfo.class);
        }
        if (apkDownloadMapInfo == null) {
            apkDownloadMapInfo = new ApkDownloadMapInfo();
            apkDownloadMapInfo.setPackageName(CommonApplication.mContext.getPackageName());
        }

        if (apkDownloadMapInfo.getMapInfos() == null) {
            apkDownloadMapInfo.setMapInfos(new LinkedList<MapDownloadFileInfo>());
        }
        boolean isDelete = false;
        // Only the first matching entry is removed. The break also stops the index loop right
        // after remove shifts the later elements down.
        for (int i = 0; i < apkDownloadMapInfo.getMapInfos().size(); i++) {
            if (apkDownloadMapInfo.getMapInfos().get(i).getCityId() == cityId) {
                apkDownloadMapInfo.getMapInfos().remove(i);
                isDelete = true;
                break;
            }
        }
        // The file is rewritten only when an entry was removed, so an unknown cityId leaves it
        // untouched.
        if (isDelete) {
            gsonString = new Gson().toJson(apkDownloadMapInfo);
            SaveFileDownloadUtils.writeDownloadJson(gsonString);
            Log.i("!!@@", "delete " + cityId);
        } else
            Log.i("!!@@", "not find  " + cityId);
    }


    //获取下载信息
    private static String readDownloadJson(String packageName) {
        String path = "";
        // Only the two known package names map to a file. Any other name leaves path as "", which
        // cannot be opened, so the catch returns "".
        switch (packageName) {
            case "com.synoria.trip":
                path = DownloadMapUtils.getDownloadFilePath() + "trip_download.json";
                break;
            case "com.synoria.worldlist":
                path = DownloadMapUtils.getDownloadFilePath() + "map_download.json";
                break;
            default:
                break;
        }

        File file = new File(path);
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String rsLine;
            StringBuilder retVal = new StringBuilder();

            while ((rsLine = br.readLine()) != null) {
                // Each line is trimmed and the lines are joined with no separator, so line breaks
                // and whitespace at the start and end of each line are dropped.
                retVal.append(rsLine.trim());
            }
            isr.close();
            return retVal.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any read failure, including a missing file, gives "", which callers treat as no record.
        return "";
    }

    //写数据
    private static void writeDownloadJson(String jsonStr) {
        String path = "";
        // Writes always go to the running app's own file, never to the other app's.
        switch (CommonApplication.mContext.getPackageName()) {
            case "com.synoria.trip":
                path = DownloadMapUtils.getDownloadFilePath() + "trip_download.json";
                break;
            case "com.synoria.worldlist":
                path = DownloadMapUtils.getDownloadFilePath() + "map_download.json";
                break;
            default:
                break;
        }
        File file;
        FileOutputStream fw = null;
        try {
            file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            fw = new FileOutputStream(file);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fw));
            bw.write(jsonStr);
            // flush pushes the buffered text down to fw before finally closes fw. Closing only fw
            // does not flush the BufferedWriter.
            bw.flush();
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
