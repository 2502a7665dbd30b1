/*
 * Shows every local image and video from the AlbumHelper buckets in one grid, newest first, and
 * lets the user toggle items into the shared Bimp.tempSelectBitmap list within total, photo and
 * video limits. Confirming runs getBitmaps, which compresses each selected item not marked reedit:
 * images on a thread pool, videos through FileUtils. Every finished item reports through the
 * synchronized addCount, which posts SUCCESS or FAIL to the main-thread handler once the result
 * count matches the number of such items. The handler then either returns RESULT_OK to the caller
 * or opens ImageTextActivity when Bimp.isNewImageTextView is set. Leaving through either back path
 * puts back the selection snapshot taken when the grid was built.
 */
package com.synoria.map.image;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.synoria.chat.activitys.CameraActivity;
import com.synoria.map.AlbumPreviewActivity;
import com.synoria.map.BaseActivity;
import com.synoria.map.ImageFileActivity;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.adapters.AlbumGridViewAdapter;
import com.synoria.map.bean.ImageBucket;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.AlbumHelper;
import com.synoria.utils.Bimp;
import com.synoria.utils.BitmapUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.FileUtils;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.PermissionDialogUtil;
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
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalImageListActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUECT_CODE_CAMERA = 1;
    private GridView gridView;
    private AlbumGridViewAdapter gridImageAdapter;
    /**
     * Flattened items from all buckets in display order; the adapter's position indexes into this
     * list. Being public static it outlives the instance, and each exit path in this class sets it
     * to null.
     */
    public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
    public static List<ImageBucket> contentList = new ArrayList<ImageBucket>();
    private Button okButton;
    private int type;
    private Button previewTv;
    private boolean isSuccess;
    /**
     * Copy of Bimp.tempSelectBitmap taken at the end of initData; both back paths restore it, so
     * cancelling discards the toggles made here.
     */
    private ArrayList<ImageItem> oldSelectImage;

    private long poiId;
    private boolean isPoi;
    private int poiType;
    private int style;
    private String doneStr;
    /**
     * Request code for photo capture; it shares the value 1 with SUCCESS, but request codes and
     * handler messages are dispatched separately.
     */
    private final int TAKE_PICTURE = 1;
    //标识位，进入时Bimp.isNewImageTextView为true则为1，否则为0
    private int flag = 0;
    /**
     * Registered in initData and unregistered in onDestroy; it only redraws the grid so the cells
     * re-read the shared selection state.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            gridImageAdapter.notifyDataSetChanged();
        }
    };
    private TypedArray typedArray;
    private TextView topTitleTv;
    private String sendType;
    private boolean isChat;
    /**
     * Created in onCreate and shut down in onDestroy; runs the image compression tasks.
     */
    private ThreadPoolExecutor mThreadPoolExecutor;
    /**
     * Request codes for onActivityResult; each must differ from the others and from TAKE_PICTURE.
     */
    private final int ALBUM_CODE = 201;
    private final int EDIT_CODE = 202;
    private final int VIDEO_CODE = 203;
    private final int PREVIEW_CODE = 333;
    /**
     * One entry per finished item: its source path, or null on failure. Cleared at the start of
     * each getBitmaps run and written only inside the synchronized addCount, from pool threads,
     * video callbacks and the main thread.
     */
    private final List<String> count = new ArrayList<>();
    private final int SUCCESS = 1;
    private final int FAIL = 2;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog opened in getBitmaps is closed for both outcomes.
            DialogShowLogic.dimissDialog();
            switch (msg.what) {
                case SUCCESS:
                    if (!Bimp.isNewImageTextView) {
                        if (Bimp.imChatBackgroundBean != null) {
                            // Uses the first selected item's source path; getBitmaps never posts
                            // SUCCESS for an empty selection, so index 0 exists.
                            Bimp.imChatBackgroundBean.setPath(Bimp.tempSelectBitmap.get(0).getSourcePath());
                            EventBus.getDefault().post(Bimp.imChatBackgroundBean);
                        }
                        setResult(RESULT_OK);
                        dataList = null;
                        contentList = null;
                        finish();
                        Debuglog.i("compassTime", "totalTime=" + (System.currentTimeMillis() - startTime) / 1000F);
                    } else {
                        Intent intent = new Intent(LocalImageListActivity.this, ImageTextActivity.class);
                        intent.putExtra("poiId", poiId);
                        intent.putExtra("style", style);
                        intent.putExtra("isPoi", isPoi);
                        intent.putExtra("poiType", poiType);
                        // Cleared before launching so a later SUCCESS finishes this screen instead
                        // of opening the editor again.
                        Bimp.isNewImageTextView = false;
                        // Whatever the editor returns, the EDIT_CODE branch of onActivityResult
                        // forwards it and finishes this screen.
                        startActivityForResult(intent, EDIT_CODE);
                    }
                    break;
                case FAIL:
                    Tools.showToast(R.string.sFailed);
                    break;
            }
        }
    };
    File saveTempFile;
    private File origifile;
    private long startTime = 0;
    /**
     * Receives grid events from the adapter; every accepted toggle updates the shared selection
     * and the button labels.
     */
    private AlbumGridViewAdapter.OnItemClickListener albumItemClickListener = new AlbumGridViewAdapter.OnItemClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onItemClick(ToggleButton checkBox, int position, boolean b, Button button, boolean isSelectImage) {
            // A tap on the picture itself, rather than its select button, opens the preview at
            // that position without changing the selection.
            if (!isSelectImage) {
                Intent intent = new Intent(LocalImageListActivity.this, AlbumPreviewActivity.class);
                intent.putExtra("isPreview", false);
                intent.putExtra("isChat", isChat);
                intent.putExtra("position", position);
                startActivityForResult(intent, PREVIEW_CODE);
                return;
            }
            // b is the requested new checked state. Limits are enforced only when adding, so
            // unchecking is always allowed. Example: with a limit of 10 and 10 items selected,
            // checking an 11th resets the box and shows a toast.
            if (Bimp.tempSelectBitmap.size() >= Bimp.CAN_ADD_MAX_COUNT && b) {
                checkBox.setChecked(false);
                Tools.showToast(R.string.sMaxPicture);
                return;
            }

            ImageItem imageItem = dataList.get(position);
            // An unchecked item is posted on EventBus before any limit check runs.
            if (!b)
                EventBus.getDefault().post(imageItem);

            // Photos are counted as the total minus videos. Example: 5 selected including 1 video
            // gives 4 photos, which is compared with MAX_PHOTO_COUNT.
            int videoCount = Bimp.includeVideoCount(Bimp.tempSelectBitmap);

            if (imageItem.isVideo()) {
                if ((videoCount >= Bimp.MAX_VIDEO_COUNT) && b) {
                    checkBox.setChecked(false);
                    Tools.showToast(String.format(getString(R.string.sOnlyOneVideo), Bimp.MAX_VIDEO_COUNT));
                    return;
                }
            } else {
                if ((Bimp.tempSelectBitmap.size() - videoCount) >= Bimp.MAX_PHOTO_COUNT && b) {
                    checkBox.setChecked(false);
                    Tools.showToast(R.string.sMaxPicture);
                    return;
                }
            }

            // Rejects any video whose reported duration exceeds 121000, in either check state; the
            // toast quotes the limit as 120.
            if (imageItem.isVideo() && imageItem.getVideoDuration() > 121000) {
                checkBox.setChecked(false);
                Tools.showToast(String.format(getString(R.string.sLessThanSecond), "120"));
                return;
            }

            // The button background mirrors membership in Bimp.tempSelectBitmap, which the adapter
            // also receives.
            if (b) {
                button.setBackground(getResources().getDrawable(R.drawable.gallery_selected));
                Bimp.tempSelectBitmap.add(dataList.get(position));
            } else {
                Bimp.tempSelectBitmap.remove(dataList.get(position));
                button.setBackground(getResources().getDrawable(R.drawable.gallery_unselected));
            }
            isShowOkBt();
        }

        @Override
        public void takePhoto() {
            // Blocks capture only when the selection is exactly at the total limit.
            if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                Toast.makeText(LocalImageListActivity.this, getString(R.string.sMaxPicture), Toast.LENGTH_SHORT).show();
                return;
            }
            checkCameraPermission(false);
        }

        // Asks for the camera permission, then opens CameraActivity. Photo and video use different
        // request codes, and onActivityResult runs getBitmaps for either one when the result is
        // not RESULT_CANCELED.
        private void checkCameraPermission(final boolean isVideo) {
            LocalImageListActivity.this.requestPermissionWithReason("", new PermissionCallback() {
                @Override
                public void onPermissionResult(boolean isGranted, List<String> permissionsGranted, List<String> permissionsDenied, int requestCode) {
                    if (isGranted) {
                        Intent intent = new Intent(LocalImageListActivity.this, CameraActivity.class);
                        intent.putExtra("sendType", sendType);
                        intent.putExtra("isVideo", isVideo);
                        if (isVideo) {
                            startActivityForResult(intent, VIDEO_CODE);
                        } else {
                            startActivityForResult(intent, TAKE_PICTURE);
                        }
                    } else if (permissionsDenied != null && permissionsDenied.size() > 0) {
                        // The explanation dialog appears only when the callback reports at least
                        // one denied permission.
                        PermissionDialogUtil.CameraPermissionTipDialog(LocalImageListActivity.this);
                    }
                }
            }, Manifest.permission.CAMERA);
        }

        @Override
        public void takeVideo() {
            // Video capture checks the total limit first, then the video limit.
            if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                Toast.makeText(LocalImageListActivity.this, getString(R.string.sMaxPicture), Toast.LENGTH_SHORT).show();
                return;
            }
            int size = Bimp.includeVideoCount(Bimp.tempSelectBitmap);
            if (size >= Bimp.MAX_VIDEO_COUNT) {
                Toast.makeText(LocalImageListActivity.this, String.format(getString(R.string.sOnlyOneVideo), Bimp.MAX_VIDEO_COUNT), Toast.LENGTH_SHORT).show();
                return;
            }
            checkCameraPermission(true);
        }

        @Override
        public void sharePosition() {
            Debuglog.i("share", "share");
            // Result 301 carries no data; the caller tells this outcome apart by the code alone.
            setResult(301);
            dataList = null;
            contentList = null;
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_camera_local_imglist);
        // initIntentData must run first because isShowOkBt, called from initData, reads doneStr
        // and the limits; initView must come before initData because initData fills the grid and
        // buttons.
        initIntentData();
        initView();
        initData();
        // 10 core threads, no upper bound, and a SynchronousQueue that holds no tasks, so each
        // execute call with no idle thread starts a new thread. Idle threads above the core count
        // end after 60 ms.
        mThreadPoolExecutor = new ThreadPoolExecutor(10, Integer.MAX_VALUE, 60L, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());
    }

    private void initIntentData() {
        poiId = getIntent().getLongExtra("poiId", 0);
        isPoi = getIntent().getBooleanExtra("isPoi", false);
        // The fallback is the field's own value, which is 0 on a new instance.
        poiType = getIntent().getIntExtra("poiType", poiType);
        style = getIntent().getIntExtra("style", 0);
        type = getIntent().getIntExtra("type", 2);
        sendType = getIntent().getStringExtra("sendType");

        // Chat sends force style 25 and chat mode, which turns the confirm label into Send.
        if (TextUtils.equals("chat", sendType)) {
            style = 25;
            isChat = true;
        }
        if (isChat) {
            doneStr = getString(R.string.sSend);
        } else {
            doneStr = getString(R.string.sDone);
        }

        // Styles 9 and 24 raise the static Bimp limits to 10 items and 3 videos. These values are
        // global, so they stay in effect after this screen closes.
        if (style == 9 || style == 24) {
            Bimp.CAN_ADD_MAX_COUNT = 10;
            Bimp.MAX_VIDEO_COUNT = 3;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied again here so the same limits hold each time the screen returns to the
        // foreground.
        if (style == 9 || style == 24) {
            Bimp.CAN_ADD_MAX_COUNT = 10;
            Bimp.MAX_VIDEO_COUNT = 3;
        }

        gridImageAdapter.notifyDataSetChanged();
    }

    private void initData() {
        IntentFilter intentFilter = new IntentFilter("data.broadcast.action");
        this.registerReceiver(broadcastReceiver, intentFilter);
        // Types 2, 3 and 4 pass true to getImagesBucketList and every other type passes false; a
        // missing extra defaults to type 2.
        if (type == 2 || type == 4) {
            contentList = AlbumHelper.getInstance().getImagesBucketList(true);

        } else if (type == 3) {
            contentList = AlbumHelper.getInstance().getImagesBucketList(true);
        } else {
            contentList = AlbumHelper.getInstance().getImagesBucketList(false);
        }


        dataList = new ArrayList<ImageItem>();
        for (int i = 0; i < contentList.size(); i++) {
            dataList.addAll(contentList.get(i).imageList);
        }

        // Newest first
        Collections.sort(dataList, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
                File fileLhs = new File(lhs.getSourcePath());
                File fileRhs = new File(rhs.getSourcePath());

                // Sorts by descending create time. Example: create times 200 and 100 give -1, so
                // the 200 item comes first. Equal times return 0, so the stable sort keeps bucket
                // order.
                if (lhs.getCreateTime() < rhs.getCreateTime()) {
                    return 1;
                } else if (lhs.getCreateTime() == rhs.getCreateTime()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        // Adapter mode: type 1 gives 1, type 3 gives 3, type 4 gives 0, and any other type gives
        // 2.
        if (type == 1) {
            gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap, 1);
        } else if (type == 3) {
            gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap, 3);
        } else if (type == 4) {
            gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap, 0);
        } else {
            gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap, 2);
        }
        gridImageAdapter.setOnItemClickListener(albumItemClickListener);

        gridView.setAdapter(gridImageAdapter);
        isShowOkBt();
        // The snapshot is taken only after the grid is built, from the selection present on entry.
        oldSelectImage = new ArrayList<>();
        oldSelectImage.addAll(Bimp.tempSelectBitmap);
        if (Bimp.isNewImageTextView) {
            flag = 1;
        }
    }

    private void initView() {
        typedArray = ThemeChangeLogic.getViewTyped(this);
        gridView = (GridView) findViewById(com.synoria.worldlist.R.id.myGrid);
        // Uses 7 columns in landscape and 4 in portrait; onConfigurationChanged repeats this on
        // rotation.
        if (Tools.isLandscape(this)) {
            gridView.setNumColumns(7);
        } else {
            gridView.setNumColumns(4);
        }
        topTitleTv = (TextView) findViewById(R.id.top_bar_title);
        topTitleTv.setText(R.string.sAllphotos);

        okButton = (Button) findViewById(com.synoria.worldlist.R.id.ok_button);
        // Uses sDone until isShowOkBt, called from initData, replaces it with doneStr.
        okButton.setText(getString(R.string.sDone) + " (" + Bimp.tempSelectBitmap.size() + "/" + Bimp.CAN_ADD_MAX_COUNT + ")");
        okButton.setOnClickListener(this);
        previewTv = (Button) findViewById(com.synoria.worldlist.R.id.preview);
        previewTv.setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.photo_album).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    /**
     * Removes the item if selected and refreshes the confirm label; returns false when it was not
     * selected.
     */
    private boolean removeOneData(ImageItem imageItem) {
        if (Bimp.tempSelectBitmap.contains(imageItem)) {
            Bimp.tempSelectBitmap.remove(imageItem);
            okButton.setText(getString(R.string.sDone) + " (" + Bimp.tempSelectBitmap.size() + "/" + Bimp.CAN_ADD_MAX_COUNT + ")");
            return true;
        }
        return false;
    }

    public void isShowOkBt() {
        // With a non-empty selection both buttons are enabled and highlighted; otherwise they are
        // dimmed, unpressed and not clickable. Labels show count over limit, such as Done (3/10)
        // under style 9.
        if (Bimp.tempSelectBitmap.size() > 0) {
            previewTv.setClickable(true);
            okButton.setClickable(true);
            previewTv.setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));
            okButton.setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));
        } else {
            okButton.setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
            previewTv.setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
            previewTv.setPressed(false);
            previewTv.setClickable(false);
            okButton.setPressed(false);
            okButton.setClickable(false);

        }
        okButton.setText(doneStr + " (" + Bimp.tempSelectBitmap.size() + "/" + Bimp.CAN_ADD_MAX_COUNT + ")");
        previewTv.setText(getString(R.string.sPreview) + " (" + Bimp.tempSelectBitmap.size() + "/" + Bimp.CAN_ADD_MAX_COUNT + ")");
    }

    protected void onRestart() {
        // Refreshes the labels because the preview screen can change the shared selection.
        isShowOkBt();
        super.onRestart();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.synoria.worldlist.R.id.photo_album) {
            Intent intent = new Intent(LocalImageListActivity.this, ImageFileActivity.class);
            intent.putExtra("style", style);
            intent.putExtra("poiId", poiId);
            intent.putExtra("isPoi", isPoi);
            intent.putExtra("poiType", poiType);
            startActivityForResult(intent, ALBUM_CODE);
        } else if (i == R.id.btnBack) {
            // Restores the entry snapshot, nulls the statics and finishes without setting a
            // result.
            Bimp.tempSelectBitmap.clear();
            Bimp.tempSelectBitmap.addAll(oldSelectImage);
            dataList = null;
            contentList = null;
            finish();

        } else if (i == com.synoria.worldlist.R.id.preview) {
            // Preview opens only with a non-empty selection; a RESULT_OK from it triggers
            // getBitmaps.
            if (Bimp.tempSelectBitmap.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("isPreview", true);
                intent.putExtra("isChat", isChat);
                intent.setClass(LocalImageListActivity.this, AlbumPreviewActivity.class);
                startActivityForResult(intent, PREVIEW_CODE);
            }

        } else if (i == com.synoria.worldlist.R.id.ok_button) {
            // Reports a statistics event only for style 9 and only when the build flag enables it.
            if (style == 9 && VersionDef.ENABLE_MTA_STATISTIC) {
                StatService.trackCustomEvent(this, "snapshot", "selectphoto");
            }
            getBitmaps();
        }
    }

    /**
     * Runs on the calling thread, normally the main thread. It first copies the source into a
     * TempFile folder on external storage and makes a thumbnail if none exists. A DCIM video is
     * reported at once using its own path; any other video is compressed from the copy into the
     * cache under a nanoTime name, and the callback deletes the copy and reports.
     */
    private void compressVideo(final ImageItem imageItem) {
        String fileName = System.nanoTime() + ".mp4";
        File copyFile = new File(imageItem.getSourcePath());
        File creatFile = new File(Environment.getExternalStorageDirectory() + File.separator + "TempFile");
        creatFile.mkdirs();
        final File copyVideo = new File(creatFile, copyFile.getName());
        FileUtils.copyFile(copyFile.getAbsolutePath(), copyVideo.getAbsolutePath());
        File compassFile = new File(Tools.getCachePicPath(this), fileName);
        File VideoFile = new File(Tools.getCachePicPath(this), fileName);

        if (TextUtils.isEmpty(imageItem.getVideoThumbPath())) {
            imageItem.setVideoThumbPath(FileUtils.saveVedioThumbnail(imageItem, imageItem.getSourcePath(), 70));
        }
        final String sourcePath = imageItem.getSourcePath();
        // Items already compressed report at once with their source path. A null source path
        // reaches this branch too and is recorded as null, so the whole batch reports FAIL.
        if (!TextUtils.isEmpty(imageItem.getSourcePath()) && TextUtils.isEmpty(imageItem.getZipPath())) {
            // Videos already in the DCIM folder are used without compressing
            if (sourcePath.contains(FileUtils.getDCIMPath())) {
                imageItem.setZipPath(sourcePath);
                addCount(count, imageItem.getSourcePath());
            } else {

                final String zipPath = compassFile.getAbsolutePath();
                FileUtils.compassVideoFile(copyVideo.getPath(), zipPath, new AsyncResponse() {
                    @Override
                    public void onDataReceivedSuccess(boolean result) {
                        copyVideo.delete();
                        if (result) {
                            imageItem.setZipPath(zipPath);
                            addCount(count, imageItem.getSourcePath());
                        } else {
                            // A null entry makes addCount post FAIL once the batch is complete.
                            addCount(count, null);
                        }
                    }
                });
            }
        } else {
            addCount(count, imageItem.getSourcePath());
        }
    }


    /**
     * Writes a scaled JPEG into the cache folder under a nanoTime name, passing 1024.0 and 70 to
     * generateMiddleBmp. It stores that file as the zip path and reports the source path, all on a
     * pool thread.
     */
    private void compressImage(final ImageItem imageItem) {

        mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String fileName = System.nanoTime() + ".jpg";
                File imageFile = new File(Tools.getCachePicPath(LocalImageListActivity.this), fileName);
                Debuglog.i("imagepath", "imagepath=start=" + imageItem.getSourcePath() + ",threadname=" + Thread.currentThread().getName() + ",imageFile=" + fileName);

                if (!TextUtils.isEmpty(imageItem.getSourcePath()) && TextUtils.isEmpty(imageItem.getZipPath())) {

                    BitmapUtils.generateMiddleBmp(imageItem, imageItem.getSourcePath(), imageFile.getAbsolutePath(), 1024.0, 70);

                    Debuglog.i("imagepath", "imagepath=user=" + imageItem.getSourcePath() + ",threadname=" + Thread.currentThread().getName());

                    imageItem.setZipPath(imageFile.getAbsolutePath());

                    addCount(count, imageItem.getSourcePath());
                } else {
                    addCount(count, imageItem.getSourcePath());
                }
            }
        });
    }

    private void compressFiles(ImageItem imageItem) {
        // Sends videos to compressVideo and everything else to compressImage.
        if (imageItem.isVideo()) {
            compressVideo(imageItem);
        } else {
            compressImage(imageItem);
        }
    }

    // Records one finished item (null on failure) and reports once all non-reedit items are done
    private synchronized void addCount(List<String> count, String s) {
        count.add(s);
        int temSize = 0;
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            if (!Bimp.tempSelectBitmap.get(i).ismReedit()) {
                temSize++;
            }
        }
        Debuglog.i("下载图片的解压个数", "count" + count.size() + "======" + Bimp.tempSelectBitmap.size() + "====" + temSize);
        if (count.size() == temSize) {
            boolean isFailed = false;
            for (int i = 0; i < count.size(); i++) {
                if (count.get(i) == null) {
                    isFailed = true;
                }
            }
            if (isFailed) {
                mHandler.sendEmptyMessage(FAIL);
            } else {
                mHandler.sendEmptyMessage(SUCCESS);
            }

        }
    }

    private void getBitmaps() {
        // An empty selection does nothing, so no dialog opens and no message is posted.
        if (Bimp.tempSelectBitmap.size() == 0) {
            return;
        }
        String shotFile = getString(R.string.sCompressVideo);
        DialogShowLogic.showDialog(LocalImageListActivity.this, shotFile, false);
        startTime = System.currentTimeMillis();
        // Cleared before any task starts so that this batch's results begin from zero.
        count.clear();
        int size = Bimp.tempSelectBitmap.size();
        int pending = 0;
        for (int i = 0; i < size; i++) {
            if (!Bimp.tempSelectBitmap.get(i).ismReedit()) {
                pending++;
                compressFiles(Bimp.tempSelectBitmap.get(i));
            }
        }
        // When every selected item is reedit, addCount is never called, so SUCCESS is posted
        // directly to reach the handler.
        if (pending == 0) {
            mHandler.sendEmptyMessage(SUCCESS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Like btnBack, this restores the snapshot; it also resets Bimp.isNewImageTextView before
        // finishing and then passes the event on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bimp.tempSelectBitmap.clear();
            Bimp.tempSelectBitmap.addAll(oldSelectImage);
            Bimp.isNewImageTextView = false;
            dataList = null;
            contentList = null;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops new image tasks; tasks already running continue to completion.
        mThreadPoolExecutor.shutdown();
        mThreadPoolExecutor = null;
        // When the screen was entered in image-text mode, the shared selection and the mode flag
        // are cleared on the way out.
        if (flag == 1) {
            Bimp.tempSelectBitmap.clear();
            Bimp.isNewImageTextView = false;
        }
        DialogShowLogic.dimissDialog();
        // Pairs with registerReceiver in initData.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor's result code is passed up and this screen finishes; code 29 is the one
        // result that keeps dataList.
        if (requestCode == EDIT_CODE) {
            setResult(resultCode);
            if (resultCode != 29) {
                dataList = null;
            }
            contentList = null;
            finish();
        } else if (requestCode == TAKE_PICTURE && resultCode != RESULT_CANCELED) {
            getBitmaps();

        } else if (requestCode == ALBUM_CODE) {
            // The album's code is forwarded either way. With flag 0 only code 28 closes this
            // screen; with flag 1 every code except 29 closes it. Example: code 28 closes in both
            // modes, while code 29 leaves it open in both.
            setResult(resultCode);
            if (flag == 0) {
                if (resultCode == 28) {
                    dataList = null;
                    contentList = null;
                    finish();
                }
            } else {
                if (resultCode != 29) {
                    dataList = null;
                    contentList = null;
                    finish();
                }
            }
        } else if (requestCode == VIDEO_CODE && resultCode != RESULT_CANCELED) {
            getBitmaps();
        } else if (requestCode == PREVIEW_CODE && resultCode == RESULT_OK) {
            getBitmaps();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed on rotation because this activity handles the configuration change itself.
        if (Tools.isLandscape(this)) {
            gridView.setNumColumns(7);
        } else {
            gridView.setNumColumns(4);
        }
    }
}
