package com.synoria.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.example.videouti.video.AsyncResponse;
import com.synoria.map.bean.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * The app's folders (avatars, headers, click photos, SVGs, cache) and the file work done on
 * photos, videos and downloads: copying, deleting, saving to the gallery and opening.
 */
public class FileUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The app's folder named sub on external storage, or in internal storage when none is mounted,
     * created if needed and returned with a trailing separator.
     */
    private static String getAppDir(Context context, String sub) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** Folder of the user's header (avatar) photos and their crops. */
    public static String getHeaderPath(Context context) {
        return getAppDir(context, "header");
    }

    /** Folder for images the app produces, such as the payment code. */
    public static String getFilePath(Context context) {
        return getAppDir(context, "file");
    }

    /** Folder of the photos shown on clicked map flags. */
    public static String getClickPoiPhotoPath(Context context) {
        return getAppDir(context, "clickpoiphoto");
    }

    /** Folder of the downloaded SVG junction pictures. */
    public static String getSvgPath(Context context) {
        return getAppDir(context, "svg");
    }

    /** Local file of a user's avatar: the avatar folder, the MD5 of the id, ".png". */
    public static String getPath(long userId, Context context) {
        return getPath(userId, context, ".png");
    }

    /** As getPath(userId, context) with the given extension, e.g. ".jpg". */
    public static String getPath(long userId, Context context, String extension) {
        return getAppDir(context, "avatar") + SHA1Util.Md5(userId + "") + extension;
    }

    /** The public camera folder (DCIM), where saved photos and videos go. */
    public static String getDCIMPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean isFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean isFile(File file) {
        return file != null && file.isFile();
    }

    /** Deletes one file; an empty path or a missing file is ignored. */
    public static void delFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /** Deletes a folder with everything in it. */
    public static void deleteDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteRecursive(new File(path));
    }

    private static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /** Copies src to dst, replacing dst. Returns false when src is missing or the copy fails. */
    public static boolean copyFile(String src, String dst) {
        File srcFile = new File(src);
        if (!srcFile.isFile()) {
            return false;
        }
        File dstFile = new File(dst);
        if (dstFile.getParentFile() != null && !dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dstFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies a photo or video into the gallery file target and tells the media scanner about it.
     */
    public static boolean saveImageOrVideo(File source, File target) {
        if (source == null || target == null) {
            return false;
        }
        boolean ok = copyFile(source.getAbsolutePath(), target.getAbsolutePath());
        if (ok) {
            scanFile(target);
        }
        return ok;
    }

    /** Writes bitmap as a JPEG named fileName into dirPath and adds it to the gallery. */
    public static boolean saveBitmapToFile(Context context, String dirPath, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            if (ok) {
                scanFile(file);
            }
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static void scanFile(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        SynoriaApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Opens a received file in another app chosen by its type. Nothing happens when no app can
     * show it.
     */
    public static void openFile(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        if (mimeType == null) {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), Constant.APPID_PROVIDER, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Size of the app's internal and external caches, formatted like getFormatSize. */
    public static String getCacheSize() {
        Context context = SynoriaApplication.getInstance();
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /** Empties the app's internal and external caches; the folders themselves stay. */
    public static void clearCache() {
        Context context = SynoriaApplication.getInstance();
        clearFolder(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            clearFolder(context.getExternalCacheDir());
        }
    }

    private static void clearFolder(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** A byte count as B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB". */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return (long) size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }

    /**
     * A frame of the video scaled to width x height; kind is a MediaStore.Images.Thumbnails kind
     * (1 for MINI_KIND). Null when the video cannot be read.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Saves the first frame of the video as a JPEG in the cache and returns its path, or "" when
     * no frame could be read. The item gets the frame's size.
     */
    public static String saveVedioThumbnail(ImageItem imageItem, String videoPath, int quality) {
        if (TextUtils.isEmpty(videoPath)) {
            return "";
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
        if (bitmap == null) {
            return "";
        }
        if (imageItem != null) {
            imageItem.setWidth(bitmap.getWidth());
            imageItem.setHeight(bitmap.getHeight());
        }
        File dir = new File(SynoriaApplication.getInstance().getCacheDir(), "videothumb");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, SHA1Util.Md5(videoPath) + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(out);
            bitmap.recycle();
        }
    }

    /**
     * Rewrites the video at srcPath into an MP4 at dstPath on a worker thread: the audio and video
     * tracks are copied into a new container without re-encoding, which drops whatever else the
     * source held. The response arrives on the main thread, true when dstPath was written.
     */
    public static void compassVideoFile(final String srcPath, final String dstPath, final AsyncResponse response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = remuxToMp4(srcPath, dstPath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onDataReceivedSuccess(ok);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean remuxToMp4(String srcPath, String dstPath) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        boolean copied = false;
        try {
            extractor.setDataSource(srcPath);
            File dst = new File(dstPath);
            if (dst.getParentFile() != null && !dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] trackMap = new int[trackCount];
            int maxInputSize = 1024 * 1024;
            boolean hasTrack = false;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                trackMap[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = muxer.addTrack(format);
                    hasTrack = true;
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        maxInputSize = Math.max(maxInputSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            if (!hasTrack) {
                return false;
            }
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(maxInputSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                int track = extractor.getSampleTrackIndex();
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                if (track >= 0 && trackMap[track] >= 0) {
                    muxer.writeSampleData(trackMap[track], buffer, info);
                }
                extractor.advance();
            }
            copied = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    try {
                        if (started) {
                            muxer.stop();
                        }
                    } finally {
                        muxer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    copied = false;
                }
            }
        }
        return copied && new File(dstPath).length() > 0;
    }
}
