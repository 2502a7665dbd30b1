/*
 * Shows a captured photo or video before it is used and, on confirmation, turns it into an
 * ImageItem. That item is either broadcast to the single chat or appended to the shared
 * Bimp.tempSelectBitmap list. getData reads the intent extras and picks the view: a looping
 * VideoView when fileType is "video", otherwise a MatrixImageView fed from the bytes extra. The
 * done button runs a worker thread; for images it re-encodes the bitmap to a JPEG under the DCIM
 * path through saveBitmap and compress, then builds the ImageItem with getImageItem and sets a
 * result. Cancel, the top back button and the back key recycle the bitmap for images, or delete
 * the video file and rescan it.
 */
package com.synoria.chat.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.synoria.chat.utils.BitmapTools;
import com.synoria.map.BaseActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.synoria.views.camera.FileOperateUtil;
import com.synoria.views.camera.album.MatrixImageView;
import com.synoria.worldlist.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PreViewPhotoActivity extends BaseActivity implements View.OnClickListener{
    private Context context=this;
    private MatrixImageView matrixImageView;
	/**
	 * Encoded image data from the "bytes" extra; it is decoded only on the image path.
	 */
	private byte[] bytes;
    private ImageView img_cancel;
    private ImageView img_done;
    private Intent intent;
    /**
     * File path from the intent; for videos it is played, sent as is, and deleted when the preview
     * is abandoned.
     */
    private String path;
    private VideoView video;
    private String fileType;
    /**
     * Decoded preview image; it is recycled and set to null on every exit path, and the isRecycled
     * checks keep a second recycle from running.
     */
    private Bitmap bitmap;
    private ImageView btnBack;
    /**
     * Result code for leaving without a usable pick, also set when the shared selection reaches
     * its maximum.
     */
    private final int RESULT_PREVIEW_BACK = 901;
    private final int RESULT_PREVIEW_OK = 702;//send button clicked
    /**
     * When this equals "chat", confirmation broadcasts the item to the chat instead of adding it
     * to Bimp.tempSelectBitmap.
     */
    private String sendType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        // initView must run first, because getData sets visibility on the views it looks up.
        initView();
        getData();
    }
    private void initView() {
        matrixImageView=(MatrixImageView) findViewById(com.login.R.id.image);
        video=(VideoView) findViewById(R.id.videoview);
        img_cancel = (ImageView) findViewById(R.id.img_cancel);
        img_done = (ImageView) findViewById(R.id.img_done);
        btnBack = (ImageView) findViewById(com.login.R.id.btnBack);
        clickListener();
    }
    private void clickListener() {
        img_done.setOnClickListener(this);
        img_cancel.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }
    private void getData() {
        intent=getIntent();
    	bytes=intent.getByteArrayExtra("bytes");
        path=intent.getStringExtra("path");
        sendType = intent.getStringExtra("sendType");
        fileType = intent.getStringExtra("fileType");
        // A null or non-"video" fileType falls through to the image branch, which needs the bytes
        // extra.
        if(fileType!=null&&fileType.equals("video")){
            matrixImageView.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            // Returning true marks the error as handled, so MediaPlayer shows no default error
            // dialog and does not call the completion listener, which means looping stops after an
            // error.
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });
            video.setVideoPath(path);
            video.start();
            // loop the preview video
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Setting the path again restarts playback from the start, so the preview
                    // loops for as long as the screen is open.
                    video.setVideoPath(path);
                    video.start();
                }
            });
        }else {
            matrixImageView.setVisibility(View.VISIBLE);
            video.setVisibility(View.GONE);
        	 BitmapFactory.decodeFile(path);
        	 // The bytes extra must be present for image previews; undecodable data gives a null
        	 // bitmap, and confirming then only dismisses the dialog and finishes.
        	 bitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        	 matrixImageView.setImageBitmap(bitmap);
    	}
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_done) {
            // The loading dialog opens on the UI thread before the worker starts and is closed by
            // the worker at its end.
            DialogShowLogic.showDialog(PreViewPhotoActivity.this, getString(com.login.R.string.loading), true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With a null bitmap this whole branch is skipped, so no result is set before
                    // finish.
                    if (fileType.equals("image")){
                        if (bitmap!=null){
                            // saveBitmap returns the absolute path of the new JPEG, or an empty
                            // string when writing fails.
                            String savePicPath=saveBitmap(bitmap);
                            // The bitmap is no longer needed once it is encoded to disk, so it is
                            // released here rather than waiting for the activity to close.
                            if (bitmap!=null) {
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                    bitmap = null;
                                }
                            }
                            // Chat route: the item goes out on the "single_chat_send_image"
                            // broadcast, and the same Intent then gets path and fileType extras
                            // and is reused as the result data.
                            if (!TextUtils.isEmpty(sendType)&&sendType.equals("chat")){
                                ImageItem imageItem = getImageItem(savePicPath);
                                Intent intentChat = new Intent("single_chat_send_image");
                                intentChat.putExtra("imageItem", imageItem);
                                context.sendBroadcast(intentChat);
                                intentChat.putExtra("path", savePicPath);
                                intentChat.putExtra("fileType", fileType);
                                setResult(RESULT_PREVIEW_OK,intentChat);
                            }else {
                                ImageItem imageItem = getImageItem(savePicPath);
                                Bimp.tempSelectBitmap.add(imageItem);
                                // The check uses ==, so RESULT_PREVIEW_BACK with no data is set
                                // only when this add makes the list exactly CAN_ADD_MAX_COUNT
                                // long.
                                if(Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT){
                                    setResult(RESULT_PREVIEW_BACK);
                                }else {
                                    // This is the launching intent, reused as result data carrying
                                    // the saved path.
                                    intent.putExtra("path", savePicPath);
                                    intent.putExtra("fileType", fileType);
                                    setResult(RESULT_PREVIEW_OK,intent);
                                }
                            }
                        }
                    }else {
                        // Videos are not re-encoded; the original path is used directly for the
                        // item and the result.
                        if (!TextUtils.isEmpty(sendType)&&sendType.equals("chat")){
                            ImageItem imageItem = getImageItem(path);
                            Intent intentChat = new Intent("single_chat_send_image");
                            intentChat.putExtra("imageItem", imageItem);
                            context.sendBroadcast(intentChat);
                            intentChat.putExtra("path", path);
                            intentChat.putExtra("fileType",fileType);
                            setResult(RESULT_PREVIEW_OK,intentChat);
                        }else {
                            ImageItem imageItem = getImageItem(path);
                            File file = new File(path);
                            // The media scan is requested only when the video file is still on
                            // disk.
                            if (file.exists()) {
                                // 最后通知图库更新
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(file);
                                intent.setData(uri);
                                sendBroadcast(intent);
                            }
                            Bimp.tempSelectBitmap.add(imageItem);
                            if(Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT){
                                setResult(RESULT_PREVIEW_BACK);
                            }else {
                                intent.putExtra("path", path);
                                intent.putExtra("fileType", fileType);
                                setResult(RESULT_PREVIEW_OK,intent);
                            }
                        }

                    }
                    // Reached by every branch, so the dialog always closes and the screen always
                    // finishes after the worker runs.
                    DialogShowLogic.dimissDialog();
                    finish();
                }
            }).start();
        } else if (id == R.id.img_cancel) {
            // Cancel sets no result, unlike the top back button and the back key, which set
            // RESULT_PREVIEW_BACK.
            if (fileType.equals("image")) {
                if (bitmap!=null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }else{
                //delete video
                Tools.deleteFile(path);
                // After the delete, the scan broadcast lets the media store refresh its entry for
                // the removed file.
                scanFileAsync(context, path);
            }
            finish();
        } else if (id == com.login.R.id.btnBack) {
            if (fileType.equals("image")) {
                if (bitmap!=null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }else{
                //delete video
                Tools.deleteFile(path);
                scanFileAsync(context, path);
            }
            setResult(RESULT_PREVIEW_BACK);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here by returning true, so onBackPressed is not reached through
        // this path.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            if (fileType.equals("image")) {
                if (bitmap!=null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }else{
                //delete video
                Tools.deleteFile(path);
                scanFileAsync(context, path);
            }
            setResult(RESULT_PREVIEW_BACK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /*
     * save
     */
    private String saveBitmap(Bitmap bitmap){
        // Writes the compressed JPEG under the DCIM directory with a name from FileOperateUtil,
        // closes the stream in finally even if the write fails, and asks the media scanner to
        // index the file.
        String currentPhotoName = FileOperateUtil.createFileNmae(".jpg");
        File outputImage = new File(FileUtils.getDCIMPath()+File.separator+currentPhotoName);
        String savePath = "";
        try {
            FileOutputStream fos = new FileOutputStream(outputImage);
            try {
                ByteArrayOutputStream baops = compress(bitmap);
                byte[] bytess = baops.toByteArray();
                fos.write(bytess);
                fos.flush();
            } finally {
                fos.close();
            }
            // savePath is set only after a successful write and close, so any IOException leaves
            // it empty.
            savePath=outputImage.getAbsolutePath();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(savePath));
            intent.setData(uri);
            sendBroadcast(intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return savePath;
    }
    /**
     * Encodes at quality 100, then retries at 96, 93, and so on down to 0 while the output is over
     * 200 KB (length/1024 > 200, i.e. at least 205824 bytes). For example, a 300 KB result at 100
     * is redone at 96; the loop stops once quality would go below 0, even if the output is still
     * large.
     */
    private ByteArrayOutputStream compress(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//100
        int options = 99;
        while ( baos.toByteArray().length /1024>200) { //200k
            options -=3;
            if(options<0){//再小基本没法看了
                break;
            }
            // The buffer must be cleared before each retry, or the new JPEG would be appended to
            // the old one and the size test would never pass.
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        return baos;
    }
    /**
     * Asks the media scanner to re-examine one file; here it is used after deleting a video so
     * galleries drop the entry.
     */
    public void scanFileAsync(Context ctx, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(filePath));
        scanIntent.setData(contentUri);
        ctx.sendBroadcast(scanIntent);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_PREVIEW_BACK);
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private ImageItem getImageItem(String targetPath) {
        ImageItem imageItem = new ImageItem();
        if (fileType!=null&&fileType.equals("video")){
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            long duration;
            try {
                media.setDataSource(targetPath);
                duration = Long.parseLong(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                try {
                    // The retriever is released in finally, so native resources are freed even
                    // when reading the metadata throws.
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            imageItem.setVideoDuration(duration);
            imageItem.setVideo(true);
            imageItem.setSourcePath(targetPath);
            imageItem.setZipPath(targetPath);
            imageItem.setLength(new File(targetPath).length());
            Bitmap bitmap = BitmapTools.getVideoThumbnail(targetPath, 2);
            imageItem.setWidth(bitmap.getWidth());
            imageItem.setHeight(bitmap.getHeight());
            String cacheFirstFramePath=Tools.getCachePicPath(context)+System.currentTimeMillis()+".jpeg";
            BitmapTools.compressBitmap2File(bitmap,cacheFirstFramePath,200);
            imageItem.setFirstFramePath(cacheFirstFramePath);
            String cacheVideoThumbPath=Tools.getCachePicPath(context)+"thumb_"+System.currentTimeMillis()+".jpeg";
            BitmapTools.compressBitmap2File(bitmap,cacheVideoThumbPath,50);
            imageItem.setVideoThumbPath(cacheVideoThumbPath);
        }else {
            // Images store the same path as both source and zip path; File.length gives 0 if the
            // file does not exist.
            imageItem.setSourcePath(targetPath);
            imageItem.setZipPath(targetPath);
            imageItem.setLength(new File(targetPath).length());
        }
        return imageItem;
    }
}
