package com.synoria.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.synoria.map.bean.ImageBucket;
import com.synoria.map.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's album from the media store, folder by folder.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getInstance() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /**
     * Every album folder with its photos, and its videos too when withVideo is set. Files that no
     * longer exist are left out, and so are folders left empty.
     */
    public List<ImageBucket> getImagesBucketList(boolean withVideo) {
        Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        ContentResolver resolver = SynoriaApplication.getInstance().getContentResolver();
        readMedia(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, buckets);
        if (withVideo) {
            readMedia(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, buckets);
        }
        List<ImageBucket> result = new ArrayList<ImageBucket>();
        for (ImageBucket bucket : buckets.values()) {
            if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
                result.add(bucket);
            }
        }
        return result;
    }

    private void readMedia(ContentResolver resolver, Uri uri, boolean video, Map<String, ImageBucket> buckets) {
        String[] columns = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.setSourcePath(path);
                item.setVideo(video);
                item.setLength(cursor.getLong(1));
                // DATE_ADDED is in seconds.
                item.setCreateTime(cursor.getLong(2) * 1000L);
                item.setWidth(cursor.getInt(3));
                item.setHeight(cursor.getInt(4));
                if (video) {
                    item.setVideoDuration(cursor.getLong(7));
                }
                String bucketId = cursor.getString(5);
                if (bucketId == null) {
                    bucketId = new File(path).getParent();
                }
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    String name = cursor.getString(6);
                    bucket.bucketName = name != null ? name : new File(path).getParentFile().getName();
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(bucketId, bucket);
                }
                bucket.imageList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
