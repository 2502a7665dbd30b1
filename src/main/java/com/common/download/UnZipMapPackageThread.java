/*
 * Extracts a downloaded map zip into a per-city temp folder, then moves its numerically named
 * package folders into the live map folders. It tells the application callback about each package
 * it removes or adds. A constructor builds the zip path and the destination folders from the city
 * id and a package type. run() then sends the zip to the base-package, TTS or map routine
 * according to the city id. Each entry's path is checked against the temp folder before it is
 * written. After a successful map extraction, and after every base extraction, the city's queue
 * entry and database record are cleared and "unzip_done" is broadcast.
 */
package com.common.download;

import android.content.Context;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.db.DownloadOperDb;
import com.common.download.newdownload.NewMapDownLoadMapUtils;
import com.common.file.FileUtil;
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
 * 地图升级解压缩
 */
public class UnZipMapPackageThread extends Thread {
    // 数据
    private DownloadInfo downloadInfo;

    // 传入的zip压缩包路径
    private String zipFilePath;

    //解压缩的输出路径
    private String unZipPath;
    /**
     * Set only inside the unzip methods, as the zip folder plus the city id plus "temp/"; moveZip
     * and the cleanup steps read it afterwards.
     */
    private String unZipTempPath;// 解压临时目录
    private String tripUnZipPath;//旅游图到0t的地址
    private Context context;

    private int cityId; // cityId

    //type==1 仅zhCN包的解压 type==2 旅游包解压 type==3 合包解压
    private int type;

    /**
     * The temp subfolder that moveZip reads; the merge pass switches it from "0/" to "0t/" between
     * its two calls.
     */
    File cityFile;//待合并zip包的地址

    /**
     * isMerge and count are read after the moveZip calls to decide whether the temp folder is
     * deleted.
     */
    boolean isMerge;//是否是合包

    int count;//记录地图和旅游图的下标，区分地图还是旅游图

    File tripFile;

    /**
     * This constructor leaves type at 0, so unZipMapPackage takes its merge branch and fills both
     * 0 and 0t, which is why both destination paths are set here.
     */
    public UnZipMapPackageThread(Context _context, DownloadInfo downloadInfo) {
        context = _context;
        this.downloadInfo = downloadInfo;
        cityId = downloadInfo.getMapId();
        String packageVersion = DownloadMapUtils.getDownloadMapPackageVersion(downloadInfo
                .getMapId());
        // For example, map id 110 with package version v gives the zip folder path plus
        // "110_v.zip".
        zipFilePath = DownloadMapUtils.getZipFolderPath() + downloadInfo.getMapId() + "_" +
                packageVersion + ".zip";
        unZipPath = DownloadMapUtils.get0FolderPath();
        tripUnZipPath = DownloadMapUtils.get0tFolderPath();
    }

    /**
     * 合包构造函数
     */
    public UnZipMapPackageThread(Context _context, int cityId, int type) {
        context = _context;
        this.cityId = cityId;
        this.type = type;
        // Each type reads its package version from a different source. Type 2 points unZipPath at
        // the 0t folder because moveZip always writes to unZipPath.
        switch (type) {
            case 1: {
                String packageVersion = DownloadMapUtils.getDownloadMapPackageVersion(cityId);
                zipFilePath = DownloadMapUtils.getZipFolderPath() + cityId + "_" +
                packageVersion + ".zip";
                unZipPath = DownloadMapUtils.get0FolderPath();
            }
            break;
            case 2: {
                String packageVersion = NewMapDownLoadMapUtils.getDownloadMapTourverPackageVersion
                        (cityId);
                zipFilePath = DownloadMapUtils.getZipFolderPath() + cityId + "_" +
                packageVersion + ".zip";
                unZipPath = DownloadMapUtils.get0tFolderPath();
            }
            break;
            case 3: {
                String packageVersion = NewMapDownLoadMapUtils.getDownloadMapMergePackageVersion
                        (cityId);
                zipFilePath = DownloadMapUtils.getZipFolderPath() + cityId + "_" +
                packageVersion + ".zip";
                unZipPath = DownloadMapUtils.get0FolderPath();
                tripUnZipPath = DownloadMapUtils.get0tFolderPath();
            }
            break;
        }
    }

    @Override
    public void run() {
        File file = new File(zipFilePath);
        // A missing zip is only logged through zipError; the queue, the database and the broadcast
        // are left untouched.
        if (!file.exists()) {
            //解压zip包不存在
            zipError(zipFilePath);
        } else {
            // The id 9999 goes to the base-package routine, and TTS ids go to unZipTTS, whose body
            // is empty.
            if (cityId == 9999) {
                unZipBasePackage(file);
            } else if (DownloadMapUtils.isTTSId(cityId)) {
                unZipTTS(file);
            } else {
                unZipMapPackage(file);
            }
        }
    }

    /**
     * 地图解压
     */
    public void unZipMapPackage(File file) {
        unZipTempPath = DownloadMapUtils.getZipFolderPath() + cityId + "temp/";
        File unZipfile = new File(unZipTempPath);
        // Clearing any earlier temp folder means the exists check below only skips duplicate entry
        // names within this zip, where the first one wins.
        if (unZipfile.exists()) {
            FileUtil.delFolder(unZipTempPath);
        }
        try {
            ZipFile zipFile = new ZipFile(file);
            try {
                Enumeration<?> zipEnum = zipFile.entries();
                while (zipEnum.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) zipEnum.nextElement();
                    String szName = zipEntry.getName();
                    if (zipEntry.isDirectory()) {
                        //获取部件的文件夹名
                        File tempfile = new File(unZipTempPath + "/" + szName);
                        // Entries whose resolved path falls outside the temp folder are skipped,
                        // not extracted.
                        if (!isInsideFolder(unZipfile, tempfile)) {
                            continue;
                        }
                        tempfile.mkdirs();
                        continue;
                    } else {
                        String DestPath = unZipTempPath + zipEntry.getName();
                        File DesFile = new File(DestPath);
                        if (!isInsideFolder(unZipfile, DesFile)) {
                            continue;
                        }
                        InputStream in = zipFile.getInputStream(zipEntry);
                        if (!DesFile.exists()) {
                            // 父目录不存在时先创建
                            File fileParentDir = DesFile.getParentFile();
                            if (!fileParentDir.exists()) {
                                fileParentDir.mkdirs();
                            }
                            OutputStream out = new FileOutputStream(DesFile);
                            try {
                                byte[] buffer = new byte[1024];
                                int realLength;
                                // read returns -1 at end of stream, so the loop copies 1024-byte
                                // chunks until then.
                                while ((realLength = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, realLength);
                                }
                            } finally {
                                in.close();
                                out.close();
                            }
                        }
                    }
                }
            } finally {
                zipFile.close();
            }
            //解压完成后删除zip包
            file.delete();
            //now set file to 0 path or merge it
            if (type == 1) {
                //单包
                cityFile = new File(unZipTempPath + "0/");
                isMerge = false;
                // For type 1, isMerge is false, so the temp folder is deleted after this single
                // pass.
                moveZip(true);
            } else if (type == 2) {
                //多包单独旅游包
                cityFile = new File(unZipTempPath + "0t/");
                moveZip(false);
            } else {
                //合包
                cityFile = new File(unZipTempPath + "0/");
                // The first pass moves "0/" into the map folder with bNavPackage true. The second
                // pass moves "0t/" into the tour folder with bNavPackage false, and it overwrites
                // unZipPath for the rest of this instance.
                for (int i = 0; i < 2; i++) {
                    if (i == 1) {
                        cityFile = new File(unZipTempPath + "0t/");
                        unZipPath = tripUnZipPath;
                    }
                    isMerge = true;
                    count = i;
                    moveZip(i == 0);
                }
            }

            // After the merge loop, count is 1, so the temp folder is removed only once both
            // passes have finished.
            if (isMerge) {
                if (count == 1) {
                    //如果是合包并且是操作的旅游图则删除temp文件
                    FileUtil.delFolder(unZipTempPath);
                }
            } else {
                //如果是单包修改并删除zip后删除对应的temp文件
                FileUtil.delFolder(unZipTempPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException, the temp folder and the queue state are left as they are, and the
            // method returns before the success steps.
            zipError(zipFilePath);
            return;
        }
        // This runs only when no IOException occurred; the queue entry and the database record
        // are dropped and "unzip_done" is broadcast.
        DownloadQueueUtils.deleteDownloadQueue(cityId);
        DownloadOperDb.getInstance().deleteDownloadData(cityId);
        DownloadMapUtils.sendBroadCast(cityId, "unzip_done");
        NewMapDownLoadMapUtils.flushDownloadSuccessQueueState(cityId);
    }

    /**
     * 移动更新zip包
     */
    public void moveZip(boolean bNavPackage) {
        String name;
        // listFiles returns null when cityFile is missing or is not a directory; in that case
        // nothing is moved.
        File[] files = cityFile.listFiles();
        if (files != null) {
            List<File> fileList = Arrays.asList(files);
            try {
                // Arrays.asList is backed by the files array, so sorting fileList also reorders
                // files. The comparator orders names numerically, so "9" comes before "10". If a
                // name is not an integer, parseInt throws, the exception is ignored, and the order
                // is whatever the sort had reached.
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return Integer.parseInt(f1.getName()) - Integer.parseInt(f2.getName());
                    }
                });
            } catch (Exception e) {
            }


            for (int i = 0; i < fileList.size(); i++) {
                // files[i] gives the sorted order because of the backing array above.
                File subFile = files[i];
                name = subFile.getName();
                File cutFile = new File(unZipPath + name);
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher isNum = pattern.matcher(name);
                // A name that is not all digits is skipped and left in the temp folder.
                if (!isNum.matches()) {
                    continue;
                }
                int cutCityId = Integer.parseInt(name);
                // A package that already exists is replaced only when the callback is set;
                // otherwise the new folder stays in the temp folder.
                if (cutFile.exists()) {
                    //替换
                    if (CommonApplication.operMapCallBack != null) {
                        //删除目标包后重新添加
                        FileUtil.delFolder(cutFile.getPath());
                        // The order matters here. The old folder is deleted and reported as
                        // removed, then the new folder is renamed into place and reported as
                        // added.
                        CommonApplication.operMapCallBack.AddRemovePackage(cutCityId, false,
                                bNavPackage);
                        subFile.renameTo(cutFile);
                        CommonApplication.operMapCallBack.AddRemovePackage(cutCityId, true,
                                bNavPackage);
                        subFile.delete();
                    }
                } else {
                    //如果不存在则新增
                    subFile.renameTo(cutFile);
                    // New packages are renamed into place first, and the callback is notified only
                    // if one is registered.
                    if (CommonApplication.operMapCallBack != null) {
                        CommonApplication.operMapCallBack.AddRemovePackage(cutCityId, true,
                                bNavPackage);
                    }
                    subFile.delete();
                }
            }
        }
    }


    /**
     * 地图底包解压
     */
    public void unZipBasePackage(File file) {
        // With cityId 9999 this is the zip folder plus "9999temp/". The extraction loop below
        // follows the same rules as the map routine.
        unZipTempPath = DownloadMapUtils.getZipFolderPath() + cityId + "temp/";
        File unZipfile = new File(unZipTempPath);
        if (unZipfile.exists()) {
            FileUtil.delFolder(unZipTempPath);
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            Enumeration<?> zipEnum = zipFile.entries();
            while (zipEnum.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) zipEnum.nextElement();
                String szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    File tempfile = new File(unZipTempPath + "/" + szName);
                    if (!isInsideFolder(unZipfile, tempfile)) {
                        continue;
                    }
                    tempfile.mkdirs();
                    continue;
                } else {
                    String DestPath = unZipTempPath + zipEntry.getName();
                    File DesFile = new File(DestPath);
                    if (!isInsideFolder(unZipfile, DesFile)) {
                        continue;
                    }
                    InputStream in = zipFile.getInputStream(zipEntry);
                    if (!DesFile.exists()) {
                        // 父目录不存在时先创建
                        File fileParentDir = DesFile.getParentFile();
                        if (!fileParentDir.exists()) {
                            fileParentDir.mkdirs();
                        }
                        OutputStream out = new FileOutputStream(DesFile);
                        try {
                            byte[] buffer = new byte[1024];
                            int realLength;
                            while ((realLength = in.read(buffer)) > 0) {
                                out.write(buffer, 0, realLength);
                            }
                        } finally {
                            in.close();
                            out.close();
                        }
                    }
                }
            }
            //解压完成后删除zip包
            file.delete();

            // Each top-level item in the temp folder is moved under the base package path with the
            // same name.
            if (unZipfile.exists()) {
                File[] files = unZipfile.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        String DestPath = DownloadMapUtils.getBasePackagePath()
                                + "/" + files[i].getName();
                        FileUtil.cutDirectiory(files[i].getAbsolutePath(), DestPath);

                    }
                }

                unZipfile.delete();
            }

            if (CommonApplication.operMapCallBack != null) {
                // The base package is reported with id 0 as added, with the navigation flag true.
                CommonApplication.operMapCallBack.AddRemovePackage(0, true, true);
            }


            FileUtil.delFolder(unZipTempPath);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        // These steps also run after an IOException has been caught above, so the queue entry is
        // cleared and "unzip_done" is sent even when extraction stopped early.
        DownloadQueueUtils.deleteDownloadQueue(cityId);
        DownloadOperDb.getInstance().deleteDownloadData(cityId);
        DownloadMapUtils.sendBroadCast(cityId, "unzip_done");
    }

    /**
     * TTS包解压
     */
    public void unZipTTS(File file) {
    }

    /**
     * Canonical paths resolve ".." and symbolic links. With base /a/t, an entry "../x" resolves to
     * /a/x and is rejected. Appending the separator stops /a/tother from passing as being inside
     * /a/t.
     */
    private static boolean isInsideFolder(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }


    /**
     * 大洲包解压
     */
    public void unZipContinent(File file) {
    }


    /**
     * 解压zip包不存在
     */
    public void zipError(String path) {
        // zipError only writes two log messages; callers decide what else happens.
        Debuglog.i("解压失败", "zipError" + path);
        Tools.addDebuglog("Unzip failed");
    }
}
