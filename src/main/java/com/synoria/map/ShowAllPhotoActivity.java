/*
 * Shows a grid of media items from the static dataList and lets the user pick photos and videos
 * into the shared Bimp.tempSelectBitmap selection, within count and duration limits. Each tap goes
 * through albumFileClickListener, which checks the limits, updates the selection and calls
 * isShowOkBt to refresh the button states and the count labels. The OK button, and a RESULT_OK
 * return from the preview, run compressFiles. compressFiles gives every selected item a zip path,
 * some of them on other threads, and reports each finished item to addCount. When all items have
 * reported, addCount posts SUCCESS or FAIL to mHandler on the main thread. mHandler then either
 * returns result 28 or opens the image-text editor.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.synoria.map.adapters.AlbumGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.BitmapUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.example.videouti.video.AsyncResponse;
import com.login.R;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShowAllPhotoActivity extends BaseActivity implements
        View.OnClickListener {
    private Button okButton, previewBtn, cancelBtn;
    private GridView gridView;
    private AlbumGridViewAdapter gridImageAdapter;
    private int flag = 0;
    /**
     * Static and never filled in this class, so it must already hold the items when onCreate runs.
     * init sorts it in place, and onDestroy sets it to null.
     */
    public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
    private TypedArray typedArray;
    private boolean isPoi;
    private int poiType;
    private long poiId;
    private int style;
    private View backBtn;
    private TextView headTitle;
    private ProgressBar progressBar;
    boolean isSuccess;
    /**
     * Label for the OK button: the send string in chat mode (style 25), otherwise the done string.
     */
    private String doneStr;
    private boolean isChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_camera_show_all_photo);
        init();
        initListener();
        isShowOkBt();
        if (Bimp.isNewImageTextView)
            flag = 1;
    }

    /**
     * Registered in init for "data.broadcast.action" and unregistered in onDestroy. It only
     * redraws the grid, so the marks stay in step with the shared selection.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            gridImageAdapter.notifyDataSetChanged();
        }

    };

    private AlbumGridViewAdapter.OnItemClickListener albumFileClickListener = new AlbumGridViewAdapter.OnItemClickListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void onItemClick(final ToggleButton toggleButton, int position, boolean isTouch, final Button background,boolean isSelectClick) {
            // A tap that is not on the selector opens the preview at this position instead of
            // changing the selection.
            if (!isSelectClick) {
                Intent intent = new Intent(ShowAllPhotoActivity.this,
                        AlbumPreviewActivity.class);
                intent.putExtra("isPreview", false);
                intent.putExtra("position",position);
                intent.putExtra("isChat",isChat);
                intent.putExtra("isAll",false);
                startActivityForResult(intent, PREVIEW_CODE);
                return;
            }

            // isTouch is true when the item is being checked. The count limits here only block
            // checking, and each of them unchecks the toggle again before returning.
            if (Bimp.tempSelectBitmap.size() >= Bimp.CAN_ADD_MAX_COUNT && isTouch) {
                toggleButton.setChecked(false);
                Toast.makeText(ShowAllPhotoActivity.this,
                        getString(R.string.sMaxPicture),
                        200).show();
                return;
            }

            ImageItem imageItem = dataList.get(position);
            // Photos and videos have separate caps. Videos are counted against MAX_VIDEO_COUNT,
            // and photos (total minus videos) against MAX_PHOTO_COUNT. For example, 3 picked items
            // with 1 video give a photo count of 2.
            int videoCount = Bimp.includeVideoCount(Bimp.tempSelectBitmap);
            if (imageItem.isVideo()) {
                if (videoCount >= Bimp.MAX_VIDEO_COUNT && isTouch) {
                    toggleButton.setChecked(false);
                    Tools.showToast(String.format(getString(R.string.sOnlyOneVideo), Bimp.MAX_VIDEO_COUNT));
                    return;
                }
            } else {
                if (Bimp.tempSelectBitmap.size() - videoCount >= Bimp.MAX_PHOTO_COUNT && isTouch) {
                    toggleButton.setChecked(false);
                    Tools.showToast(R.string.sMaxPicture);
                    return;
                }
            }
            // A video is refused whenever its duration is above 121000, even though the message
            // names 120. A refused video is never added.
            if (imageItem.isVideo() && imageItem.getVideoDuration() > 121000L) {
                toggleButton.setChecked(false);
                Tools.showToast(String.format(getString(R.string.sLessThanSecond), "120"));
                return;
            }
            // Checking appends the grid item to the shared selection and marks its background.
            // Unchecking removes that same object and clears the mark.
            if (isTouch) {
                background.setBackground(getResources().getDrawable(R.drawable.gallery_selected));
                Bimp.tempSelectBitmap.add(dataList.get(position));
            } else {
                Bimp.tempSelectBitmap.remove(dataList.get(position));
                background.setBackground(getResources().getDrawable(R.drawable.gallery_unselected));
            }
            isShowOkBt();
        }

        @Override
        public void takePhoto() {
            Toast.makeText(ShowAllPhotoActivity.this,"take photo",Toast.LENGTH_SHORT).show();
            Debuglog.i("adapter","onclick2");
        }

        @Override
        public void sharePosition() {

        }

        @Override
        public void takeVideo() {

        }
    };

    /**
     * EDIT_CODE and PREVIEW_CODE are request codes for the editor and the preview. SUCCESS and
     * FAIL are message codes handled by mHandler.
     */
    private final int EDIT_CODE = 201;
    private final int PREVIEW_CODE = 333;
    private final int SUCCESS = 1;
    private final int FAIL = 2;


    /**
     * @attribute: Init the view
     * @param: none
     * @return: void
     */
    private void init() {
        // Theme colors used by isShowOkBt. They must be loaded here, because onCreate calls
        // isShowOkBt right after init.
        typedArray = ThemeChangeLogic.getViewTyped(this);
        isPoi = getIntent().getBooleanExtra("isPoi", false);
        poiType = getIntent().getIntExtra("poiType", 0);
        poiId = getIntent().getLongExtra("poiId", 0);
        style = getIntent().getIntExtra("style", 0);
        IntentFilter intentFilter = new IntentFilter("data.broadcast.action");
        registerReceiver(broadcastReceiver, intentFilter);
        backBtn = findViewById(R.id.btnBack);
        cancelBtn = (Button) findViewById(com.synoria.worldlist.R.id.showallphoto_cancel);
        previewBtn = (Button) findViewById(com.synoria.worldlist.R.id.showallphoto_preview);
        okButton = (Button) findViewById(com.synoria.worldlist.R.id.showallphoto_ok_button);
        headTitle = (TextView) findViewById(R.id.top_bar_title);
        progressBar = (ProgressBar) findViewById(com.synoria.worldlist.R.id.showallphoto_progressbar);
        progressBar.setVisibility(View.GONE);

        gridView = (GridView) findViewById(com.synoria.worldlist.R.id.showallphoto_myGrid);
        // Sorts by file lastModified, newest first, and equal times compare as 0. A path whose
        // file is missing reports 0 and so sorts last. Any exception is swallowed, leaving the
        // list in its earlier order.
        try {
            // Newest files first
            Collections.sort(dataList, new Comparator<ImageItem>() {
                @Override
                public int compare(ImageItem lhs, ImageItem rhs) {
                    File f1 = new File(lhs.getSourcePath());
                    File f2 = new File(rhs.getSourcePath());
                    if (f1.lastModified() < f2.lastModified()) {
                        return 1;
                    } else {
                        if (f1.lastModified() == f2.lastModified())
                            return 0;
                        else
                            return -1;
                    }

                }
            });
        } catch (Exception e) {
        }
        gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
                Bimp.tempSelectBitmap, 0);
        gridView.setAdapter(gridImageAdapter);
        // 7 columns in landscape and 4 in portrait; onConfigurationChanged repeats this on
        // rotation.
        if (Tools.isLandscape(this)) {
            gridView.setNumColumns(7);
        } else {
            gridView.setNumColumns(4);
        }

        // The folderName extra must be present. Names longer than 8 characters keep their first 9
        // and get "...", so "Screenshots" (11 characters) becomes "Screensho...".
        String strFolderName = getIntent().getStringExtra("folderName");
        if (strFolderName.length() > 8) {
            strFolderName = strFolderName.substring(0, 9) + "...";
        }
        headTitle.setText(strFolderName);
        // Style 25 selects chat mode. It sets the button label and is forwarded to the preview as
        // isChat.
        isChat = (style == 25);
        if (isChat){
            doneStr = getString(R.string.sSend);
        }else{
            doneStr = getString(R.string.sDone);
        }
    }


    private void initListener() {
        cancelBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
        okButton.setOnClickListener(this);
        gridImageAdapter.setOnItemClickListener(albumFileClickListener);
    }

    /**
     * With an empty selection, Preview and OK take the primary text color and stop responding to
     * clicks; otherwise both use the highlight color and are clickable. Both labels always show
     * picked/max: with 2 picked, OK reads doneStr + " (2/" + CAN_ADD_MAX_COUNT + ")".
     */
    public void isShowOkBt() {
        if (Bimp.tempSelectBitmap.size() > 0) {
            previewBtn.setClickable(true);
            okButton.setClickable(true);
            previewBtn.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLACK));
            okButton.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLACK));
        } else {
            okButton.setTextColor(typedArray
                    .getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
            previewBtn.setTextColor(typedArray
                    .getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
            previewBtn.setPressed(false);
            previewBtn.setClickable(false);
            okButton.setPressed(false);
            okButton.setClickable(false);
        }
        okButton.setText(doneStr+" (" + Bimp.tempSelectBitmap.size() + "/" + Bimp.CAN_ADD_MAX_COUNT + ")");
        previewBtn.setText(getString(R.string.sPreview)+" (" + Bimp.tempSelectBitmap.size() + "/" + Bimp.CAN_ADD_MAX_COUNT + ")");
    }

    @Override
    protected void onRestart() {
        // The selection lives in public static Bimp state that other screens can change, so the
        // buttons are refreshed on return.
        isShowOkBt();
        super.onRestart();
    }

    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnBack) {
            // The back button returns result 29, while cancel just finishes without setting a
            // result.
            setResult(29);
            finish();


        } else if (i == com.synoria.worldlist.R.id.showallphoto_cancel) {
            finish();


        } else if (i == com.synoria.worldlist.R.id.showallphoto_preview) {
            if (Bimp.tempSelectBitmap.size() > 0) {
                Intent intent = new Intent(ShowAllPhotoActivity.this,
                        AlbumPreviewActivity.class);
                intent.putExtra("isPreview", true);
                intent.putExtra("isChat", isChat);
                startActivityForResult(intent,PREVIEW_CODE);
            }


        } else if (i == com.synoria.worldlist.R.id.showallphoto_ok_button) {
            // The progress dialog appears only when something is selected. compressFiles still
            // runs, but with no items its loop makes no addCount call, so no message is sent.
            if (Bimp.tempSelectBitmap.size() >= 1) {
                DialogShowLogic.showDialog(this,getString(R.string.sCompressVideo),false);
            }
            if (style==9&& VersionDef.ENABLE_MTA_STATISTIC){
                StatService.trackCustomEvent(this,"snapshot","selectphoto");
            }
            compressFiles();
            return;
        }
    }

    private long startTime;

    /**
     * Every selected item leads to exactly one addCount call: directly, from the video compression
     * callback, or from a photo worker thread. Completion is therefore detected by how many items
     * have reported, not by their order. The list collects source paths, with null for a failed
     * compression.
     */
    private void compressFiles() {
        final List<String> finalTempFiles = new ArrayList<>();
        startTime = System.currentTimeMillis();
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            final ImageItem imageItem = Bimp.tempSelectBitmap.get(i);
            try {
                // The 1 ms pause moves the clock forward between items, so the millisecond-based
                // file names below differ from item to item.
                Thread.sleep(1);

            } catch (Exception e) {

            }
            String fileName;
            if (imageItem.isVideo()) {
                fileName = String.valueOf(System.currentTimeMillis()) + ".mp4";
            } else {
                fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
            }
            // Output file in the picture cache folder, named .mp4 for a video and .jpg for a
            // photo.
            final File file = new File(Tools.getCachePicPath(this), fileName);
            final File file1 = file;
            if (imageItem.isVideo()) {//开始压缩视频
                if (TextUtils.isEmpty(imageItem.getVideoThumbPath())) {
                    String videoThumb = FileUtils.saveVedioThumbnail(imageItem, imageItem.getSourcePath(), 70);
                    imageItem.setVideoThumbPath(videoThumb);
                }
                // Items with no source path, or that already have a zip path, report at once
                // without new work. This means a second run after the preview does not redo items
                // that are already finished.
                if (TextUtils.isEmpty(imageItem.getSourcePath()) || !TextUtils.isEmpty(imageItem.getZipPath())) {
                    addCount(finalTempFiles, imageItem.getSourcePath());
                } else {
                    final String s = imageItem.getSourcePath();
                    //如果是在dcim路径下面（从手机相册选取的 ，可不压缩直接使用）
                    if (s.contains(FileUtils.getDCIMPath())) {
                        imageItem.setZipPath(s);
                        String videoThumb = FileUtils.saveVedioThumbnail(imageItem, imageItem.getSourcePath(), 70);
                        imageItem.setVideoThumbPath(videoThumb);
                        addCount(finalTempFiles, imageItem.getSourcePath());
                    } else {
                        // Other videos are first copied under their own name into a TempFile
                        // folder on external storage, then compressed into the cache file. The
                        // copy is deleted in the callback on both outcomes, and a failure reports
                        // null so the batch ends in FAIL.
                        File f = new File(imageItem.getSourcePath());
                        String tempPath = Environment.getExternalStorageDirectory() + File.separator + "TempFile";
                        File f2 = new File(tempPath);
                        f2.mkdirs();
                        Debuglog.i("临时网址", "名字" + f.getName());
                        final File f3 = new File(f2, f.getName());
                        FileUtils.copyFile(f.getAbsolutePath(), f3.getAbsolutePath());
                        final String tempFiles = file1.getAbsolutePath();
                        Debuglog.i("临时网址", "===========" + f3.getPath() + "压缩的地址" + tempFiles);
                        FileUtils.compassVideoFile(f3.getPath(), tempFiles, new AsyncResponse() {
                            @Override
                            public void onDataReceivedSuccess(boolean isSuccess) {
                                f3.delete();
                                if (isSuccess) {
                                    Debuglog.i("临时网址", "====加======" + tempFiles);
                                    imageItem.setZipPath(tempFiles);
                                    addCount(finalTempFiles, imageItem.getSourcePath());
                                } else {
                                    addCount(finalTempFiles, null);
                                }
                            }
                        });
                    }
                }
            } else {
                if (TextUtils.isEmpty(imageItem.getSourcePath()) || !TextUtils.isEmpty(imageItem.getZipPath())) {
                    addCount(finalTempFiles, imageItem.getSourcePath());
                } else {
                    // Photos are resized on a new thread into the cache file, with 1024 and 70
                    // passed to generateMiddleBmp. The zip path is set only after that call
                    // returns, and then the item reports from the worker thread.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // 生成像素中等的图片
                            BitmapUtils.generateMiddleBmp(imageItem, imageItem.getSourcePath(), file1.getAbsolutePath(), 1024, 70);
                            imageItem.setZipPath(file1.getAbsolutePath());
                            addCount(finalTempFiles, imageItem.getSourcePath());
                        }
                    };
                    thread.start();
                }
            }
        }
    }


    /**
     * Synchronized because worker threads and compression callbacks call it concurrently. Adding
     * to the list and checking its size must happen together, so that exactly one call sees the
     * final size. For example, with 3 items where one video fails, the list ends as [a, null, c]
     * and FAIL is sent.
     */
    private synchronized void addCount(List<String> files, String iTempFile) {
        files.add(iTempFile);

        if (files.size() == Bimp.tempSelectBitmap.size()) {
            boolean isHasNull = false;
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i) == null) {
                    isHasNull = true;
                }
            }
            if (isHasNull) {
                mHandler.sendEmptyMessage(FAIL);
            } else {
                mHandler.sendEmptyMessage(SUCCESS);
            }
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so handleMessage runs there even though addCount posts from other threads. Each
     * message first closes the progress dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogShowLogic.dimissDialog();
            switch (msg.what) {
                case SUCCESS:
                    // When the screen was not opened for a new image-text post, a pending chat
                    // background bean gets the first selected item's source path and is posted on
                    // EventBus. The screen then returns result 28.
                    if (!Bimp.isNewImageTextView) {
                        if (Bimp.imChatBackgroundBean!= null){
                            Bimp.imChatBackgroundBean.setPath(Bimp.tempSelectBitmap.get(0).getSourcePath());
                            EventBus.getDefault().post(Bimp.imChatBackgroundBean);
                        }

                        setResult(28);
                        finish();
                        return;
                    }

                    // Otherwise it opens the editor with the POI extras, and clears
                    // isNewImageTextView so that a later success takes the result-28 path instead.
                    Intent intent1 = new Intent(ShowAllPhotoActivity.this,
                            ImageTextActivity.class);
                    intent1.putExtra("poiId", poiId);
                    intent1.putExtra("style", style);
                    intent1.putExtra("isPoi", isPoi);
                    intent1.putExtra("poiType", poiType);
                    startActivityForResult(intent1, EDIT_CODE);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                    Bimp.isNewImageTextView = false;
                    break;
                case FAIL:
                    Tools.showToast(R.string.sFailed);
                    break;
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        dataList = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode== EDIT_CODE){
            // The editor's result code is passed straight back to this screen's caller.
            setResult(resultCode);
            finish();
        }else if (requestCode == PREVIEW_CODE && resultCode == RESULT_OK){
            compressFiles();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also returns 29 before the key is passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(29);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Tools.isLandscape(this)) {
            gridView.setNumColumns(7);
        } else {
            gridView.setNumColumns(4);
        }
    }
}
