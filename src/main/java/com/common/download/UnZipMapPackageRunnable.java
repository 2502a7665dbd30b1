/*
 * Unpacks one downloaded zip per run and reports the result. run picks a routine from the id: 9999
 * goes to unZipBasePackage, ids accepted by DownloadMapUtils.isTTSId go to unZipTTS, and all other
 * ids go to unZipMapPackage. The map routine extracts into a temp folder. moveZip then renames
 * each numbered subfolder into the map or trip folder and tells CommonApplication.operMapCallBack
 * about each package removed or added. Results are reported through
 * NewMapDownLoadUtils.unZipSuccess or unZipFailed. Afterwards cityId is set back to 0, which
 * getUnzipId reads.
 */
package com.common.download;

import android.content.Context;
import android.util.Log;

import com.albetor.ndk.common.io.IoUtils;
import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.file.FileUtil;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.shopplatform.utils.Debuglog;
import com.common.utils.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a downloaded package zip into a per-city temp folder, then moves its numbered folders
 * into the map or trip folders. cityId and isUnziping are static, so they describe the running
 * job across all instances; each job keeps its own id in mapId until it runs.
 */
public class UnZipMapPackageRunnable implements Runnable {
    private String TAG = UnZipMapPackageRunnable.class.getSimpleName();
    private static int cityId;
    private int mapId;
    private Context context;
    private DownloadInfo downloadInfo;
    private String zipFilePath;
    private String unZipPath;
    private static boolean isUnziping;
    File cityFile;
    private String unZipTempPath;
    /**
     * 0 is a navigation map package, 1 a trip package and 2 a merged package holding both. The
     * DownloadInfo constructor leaves it at 0.
     */
    private int type;
    private String tripUnZipPath;
    /**
     * Index of the last moveZip pass in merge mode. The temp folder is deleted only when it is 1.
     */
    int count;
    boolean isMerge;
    File tripFile;
    /**
     * Set by moveZip when its folder names cannot be sorted. unZipMapPackage then skips reporting
     * success, because moveZip has already reported failure.
     */
    private boolean moveFailed;

    /**
     * The zip is named "<id>_<version>.zip" and extracted as a map package. For example, id 12
     * with version "3" gives "12_3.zip" in the zip folder.
     */
    public UnZipMapPackageRunnable(Context context, DownloadInfo info) {
        this.context = context;
        downloadInfo = info;
        mapId = info.getMapId();
        String version = DownloadMapUtils.getDownloadMapPackageVersion(info.getMapId());
        zipFilePath = DownloadMapUtils.getZipFolderPath() + info.getMapId() + "_" + version + ".zip";
        unZipPath = DownloadMapUtils.get0FolderPath();
    }

    /**
     * The zip name suffix depends on type: 0 gives "<id>_", 1 gives "<id>t_" and 2 gives "<id>m_".
     * For example, id 12, type 2 and version "5" give "12m_5.zip", extracted into the 0 folder and
     * then the trip folder. Any other type leaves zipFilePath and unZipPath null.
     */
    public UnZipMapPackageRunnable(Context context, int id, int type) {
        this.context = context;
        mapId = id;
        this.type = type;
        String version;
        switch (type) {
            case 0:
                version = NewMapDownLoadUtils.getNaviVersion(id);
                zipFilePath = DownloadMapUtils.getZipFolderPath() + id + "_" + version + ".zip";
                unZipPath = DownloadMapUtils.get0FolderPath();
                break;
            case 1:
                version = NewMapDownLoadUtils.getTripVersion(id);
                // The base package (9999) is queued as type 1 and keeps the "_" name it is saved under.
                zipFilePath = DownloadMapUtils.getZipFolderPath() + id + (id == 9999 ? "_" : "t_") + version + ".zip";
                unZipPath = DownloadMapUtils.get0tFolderPath();
                break;
            case 2:
                version = NewMapDownLoadUtils.getMergeVersion(id);
                zipFilePath = DownloadMapUtils.getZipFolderPath() + id + "m_" + version + ".zip";
                unZipPath = DownloadMapUtils.get0FolderPath();
                tripUnZipPath=DownloadMapUtils.get0tFolderPath();
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        cityId = mapId;
        isUnziping = true;
        // This broadcast is sent when the job starts, before anything is extracted.
        DownloadMapUtils.sendBroadCast(cityId, "unzip_done");
        Log.i(TAG, "解压开始");
        File zipFile = new File(zipFilePath);
        // A missing zip is reported as failed and the state is reset without extracting anything.
        if (!zipFile.exists()) {
            NewMapDownLoadUtils.unZipFailed(context, cityId);
            zipError(zipFilePath);
            return;
        }
        if (cityId == 9999) {
            unZipBasePackage(zipFile);
        } else if (DownloadMapUtils.isTTSId(cityId)) {
            unZipTTS(zipFile);
        } else {
            unZipMapPackage(zipFile);
        }
        isUnziping = false;
        Log.i(TAG, "解压结束");
    }

    /**
     * 解压洲
     *
     * @param zip
     */
    public void unZipContinent(File zip) {

    }

    public void unZipMapPackage(File zipFile) {
        ZipFile zipInput = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // The temp folder is "<zip folder><cityId>temp/". It is cleared first because entries
            // that already exist are skipped below, so files left from an earlier attempt would
            // otherwise stay.
            unZipTempPath = DownloadMapUtils.getZipFolderPath() + cityId + "temp/";
            File temp = new File(unZipTempPath);
            if (temp.exists()) {
                FileUtil.delFolder(unZipTempPath);
            }
            zipInput = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> enumeration = zipInput.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                String zipEntryName = entry.getName();
                if (entry.isDirectory()) {
                    // entryFileInside throws IOException for any entry that resolves outside the
                    // temp folder, such as a name containing "..". That sends the job to the
                    // failure branch.
                    File entryFile = entryFileInside(unZipTempPath, unZipTempPath + "/" + zipEntryName);
                    entryFile.mkdirs();
                    continue;
                } else {
                    String path = unZipTempPath + entry.getName();
                    File entryFile = entryFileInside(unZipTempPath, path);
                    if (!entryFile.exists()) {
                        inputStream = zipInput.getInputStream(entry);
                        File parentFile = entryFile.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        outputStream = new FileOutputStream(entryFile);
                        int len = 0;
                        byte[] bytes = new byte[1024];
                        // Each entry is copied in 1024-byte chunks and its streams are closed
                        // right away. finally closes any stream left open by an exception partway
                        // through an entry.
                        while ((len = inputStream.read(bytes)) > 0) {
                            outputStream.write(bytes, 0, len);
                        }
                        inputStream.close();
                        outputStream.close();
                    }
                }
            }
            // Non-release builds keep the zip, renamed with the id and a date suffix. Release
            // builds delete it.
            if (!CommonVersionDef.RELEASE_VERSION) {
                zipFile.renameTo(new File(zipFile.getPath() + cityId + "unzipSuccess-" + NewMapDownLoadUtils.getDateStr()));
            } else {
                zipFile.delete();
            }
            // The zip holds a top-level "0/" folder of map packages and a "0t/" folder of trip
            // packages. Type 0 moves 0/, type 1 moves 0t/, and merge mode moves both, switching
            // the destination to tripUnZipPath for the second pass.
            if (type == 0) {
                cityFile = new File(unZipTempPath + "0/");
                isMerge = false;
                moveZip(true);
            } else if (type == 1) {
                cityFile = new File(unZipTempPath + "0t/");
                moveZip(false);
            } else {
                isMerge = true;
                cityFile = new File(unZipTempPath + "0/");
                for (int i = 0; i < 2; i++) {
                    if (i == 1) {
                        cityFile = new File(unZipTempPath + "0t/");
                        unZipPath = tripUnZipPath;
                    }
                    count = i;
                    moveZip(i == 0 ? true : false);
                }
            }
            // In merge mode count is 1 after both passes, even if a pass returned early, so the
            // temp folder is removed in every mode.
            if (isMerge) {
                if (count == 1) {
                    FileUtil.delFolder(unZipTempPath);
                }
            } else {
                FileUtil.delFolder(unZipTempPath);
            }
        } catch (IOException e) {
            isUnziping = false;
            e.printStackTrace();
            Tools.addUnzipFailedLog(context, e);
            Log.i("unzipmap", e.toString());
            if (!CommonVersionDef.RELEASE_VERSION) {
                zipFile.renameTo(new File(zipFile.getPath() + cityId + "unzipfaild-" + NewMapDownLoadUtils.getDateStr()));
            } else {
                zipFile.delete();
            }
            NewMapDownLoadUtils.unZipFailed(context, cityId);
            cityId = 0;
            return;
        } finally {
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(zipInput);
        }
        // unZipFailed was already reported inside moveZip, so only the id is reset here.
        if (moveFailed) {
            cityId = 0;
            return;
        }
        NewMapDownLoadUtils.unZipSuccess(context, cityId);
        cityId = 0;
    }

    //把一级文件夹下的地图压缩包逐个移动到指定的目录
    public void moveZip(boolean isMap) {
        //从地图包中获取已解压的编号目录
        //一层编号目录，0表示地图，0t表示trip
        File[] fileList = cityFile.listFiles();
        // A missing folder makes listFiles return null. The pass then ends quietly and
        // unZipMapPackage still reports success.
        if (fileList == null) return;
        // Arrays.asList is backed by fileList, so sorting fileArray also reorders fileList, which
        // the loop below indexes.
        List<File> fileArray = Arrays.asList(fileList);

        try {
            Collections.sort(fileArray, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Compares the names as numbers, so "9" comes before "10". A name that is not
                    // a number throws NumberFormatException, which is caught below.
                    return Integer.parseInt(lhs.getName()) - Integer.parseInt(rhs.getName());
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Tools.addUnzipFailedLog(context, e);
            isUnziping = false;
            NewMapDownLoadUtils.unZipFailed(context, cityId);
            moveFailed = true;
            return;
        }

        for (int i = 0; i < fileArray.size(); i++) {
            File temp = fileList[i];
            String name = temp.getName();
            File destFile = new File(unZipPath + name);
            //验证是否为编号
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(name);
            // Integer.parseInt accepts a leading sign but this pattern does not, so such a name
            // ends the pass and leaves the remaining folders in temp.
            if (!isNum.matches()) {
                return;
            }
            int cityId = Integer.parseInt(name);
            // An existing destination is replaced only when a callback is registered: the old
            // folder is deleted, reported as removed, replaced by the rename and reported as
            // added. With no callback, the folder stays in temp until the temp folder is deleted.
            if (destFile.exists()) {
                if (CommonApplication.operMapCallBack != null) {
                    FileUtil.delFolder(destFile.getPath());
                    CommonApplication.operMapCallBack.AddRemovePackage(cityId, false, isMap);
                    temp.renameTo(destFile);
                    CommonApplication.operMapCallBack.AddRemovePackage(cityId, true, isMap);
                    temp.delete();
                }
            } else {
                // A new folder is always moved. The callback is told only when one is registered.
                temp.renameTo(destFile);
                if (CommonApplication.operMapCallBack != null) {
                    CommonApplication.operMapCallBack.AddRemovePackage(cityId, true, isMap);
                }
                temp.delete();
            }
        }
    }

    //解压base包
    public void unZipBasePackage(File zipFile) {
        // The base package uses the same "<zip folder><cityId>temp/" layout, here with cityId
        // 9999.
        unZipTempPath = DownloadMapUtils.getZipFolderPath() + cityId + "temp/";
        File temp = new File(unZipTempPath);
        if (temp.exists()) {
            FileUtil.delFolder(unZipTempPath);
        }
        ZipFile zipInput = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            zipInput = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> enumeration = zipInput.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                String zipEntryName = entry.getName();
                if (entry.isDirectory()) {
                    File entryFile = entryFileInside(unZipTempPath, unZipTempPath + "/" + zipEntryName);
                    entryFile.mkdirs();
                    continue;
                } else {
                    String path = unZipTempPath + entry.getName();
                    File entryFile = entryFileInside(unZipTempPath, path);
                    if (!entryFile.exists()) {
                        inputStream = zipInput.getInputStream(entry);
                        File parentFile = entryFile.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        outputStream = new FileOutputStream(entryFile);
                        int len = 0;
                        byte[] bytes = new byte[1024];
                        while ((len = inputStream.read(bytes)) > 0) {
                            outputStream.write(bytes, 0, len);
                        }
                        inputStream.close();
                        outputStream.close();
                    }
                }
            }
            // On success the zip is deleted in every build, unlike the map routine.
            zipFile.delete();
            if (temp.exists()) {
                File[] files = temp.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        //把文件从解压的临时目录剪切到目标目录
                        String targetPath = DownloadMapUtils.getBasePackagePath() + "/" + fileName;
                        // Each top-level item of the extracted package is moved into the base
                        // package path under the same name.
                        FileUtil.cutDirectiory(files[i].getAbsolutePath(), targetPath);
                    }
                }
                // File.delete only removes an empty folder. The delFolder call below removes
                // anything left behind.
                temp.delete();
            }
            if (CommonApplication.operMapCallBack != null) {
                // Package id 0, marked as added and as a map, tells the callback about the base
                // package.
                CommonApplication.operMapCallBack.AddRemovePackage(0, true, true);
            }
            FileUtil.delFolder(unZipTempPath);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("unzipmap ", "baseid" + e.toString());
            Tools.addUnzipFailedLog(context, e);
            temp.delete();
            if (!CommonVersionDef.RELEASE_VERSION) {
                zipFile.renameTo(new File(zipFile.getPath() + "base"));
            } else {
                zipFile.delete();
            }
            FileUtil.delFolder(unZipTempPath);
            isUnziping = false;
            NewMapDownLoadUtils.unZipFailed(context, cityId);
            cityId = 0;
            return;
        } finally {
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(zipInput);
        }
        NewMapDownLoadUtils.unZipSuccess(context, cityId);
        cityId = 0;
    }

    //解压语音包
    public void unZipTTS(File zipFile) {

    }

    //解压失败回调
    public void zipError(String path) {
        // Only the state is reset here; run has already reported the failure.
        Debuglog.i("unzipmap", "zipError" + path);
        Tools.addDebuglog("Unzip failed");
        cityId = 0;
        isUnziping = false;
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. For example, base "/a/12temp/"
     * with entry "/a/12temp/../x" becomes "/a/x" and is rejected. Appending File.separator stops a
     * sibling such as "/a/12temp2" from matching the "/a/12temp" prefix.
     */
    private static File entryFileInside(String baseDir, String path) throws IOException {
        File entryFile = new File(path);
        String basePath = new File(baseDir).getCanonicalPath();
        String entryPath = entryFile.getCanonicalPath();
        if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid zip entry: " + path);
        }
        return entryFile;
    }

    /**
     * True from the start of run until the routine finishes or a failure branch clears it.
     */
    public static boolean getIsUnziping() {
        return isUnziping;
    }

    public static int getUnzipId() {
        return cityId;
    }
}
