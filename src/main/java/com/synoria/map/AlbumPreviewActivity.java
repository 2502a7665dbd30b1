/*
 * Full-screen pager preview of images and videos, where the user adds or removes items in the
 * shared Bimp.tempSelectBitmap selection and, in chat mode, marks photos to be sent at full size.
 * onCreate runs initView, then getIntentData, then initData, because initData picks the source
 * list and start page from the intent flags and configures the views found earlier. Each page
 * change and each click brings the select and full-photo buttons back in line with the shared
 * selection, and isShowOkBt refreshes the send button's label, colour and clickability. Sending
 * posts a pending chat-background bean if there is one and returns RESULT_OK with no data, so the
 * caller reads the shared selection.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.synoria.map.adapters.PicturePreviewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览相册图片
 */

public class AlbumPreviewActivity extends BaseActivity implements View.OnClickListener {
    private View topLayout;
    private View bottomLayout;
    private TextView indicateTv;
    private ViewPager mViewPager;
    private PicturePreviewAdapter mAdapter;
    private Button sendTv,selectBtn,fullPhotoSelectBtn;
    private View fullPhotoLayout,selectLayout;
    /**
     * Set from the "isChat" extra; it enables the full-photo row and makes the send button read
     * "Send".
     */
    private boolean bFullPhoto = false;
    private TextView fullPhotoTipTv;
    /**
     * isPreview pages over the current selection and isAll picks between two gallery lists.
     * isFullPhoto remembers the last full-photo choice, so later select taps also mark items as
     * full size.
     */
    private boolean isPreview, isAll,isFullPhoto;
    private List<ImageItem> mList;
    /**
     * Start page from the intent, defaulting to 0.
     */
    private int position;
    /**
     * List size, used as the denominator of the "n/count" page indicator.
     */
    private int count;
    /**
     * Obtained in initData and recycled in onDestroy.
     */
    private TypedArray typedArray;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        initView();
        getIntentData();
        initData();
    }

    private void initView() {
        topLayout = findViewById(R.id.layout_title);
        bottomLayout = findViewById(R.id.layout_bottom);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        indicateTv = (TextView) findViewById(R.id.textview_indicate);
        sendTv = (Button) findViewById(R.id.btn_send);
        sendTv.setOnClickListener(this);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        selectBtn = (Button) findViewById(R.id.btn_select);
        selectBtn.setOnClickListener(this);
        findViewById(R.id.textview_select).setOnClickListener(this);
        fullPhotoLayout= findViewById(R.id.layout_full_photo);
        selectLayout= findViewById(R.id.layout_select);
        fullPhotoSelectBtn = (Button) findViewById(R.id.btn_full_photo_select);
        fullPhotoSelectBtn.setOnClickListener(this);
        fullPhotoLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        fullPhotoTipTv = (TextView) findViewById(R.id.textview_full_photo);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initData() {
        typedArray = ThemeChangeLogic.getViewTyped(this);
        if(bFullPhoto) {
            sendTv.setText(com.login.R.string.sSend);
        }
        // In preview mode a copy is made, so removing an item from the selection does not remove
        // its page from the pager.
        if (isPreview) {
            mList = new ArrayList<>();
            mList.addAll(Bimp.tempSelectBitmap);
        } else
            if(isAll){
                // Outside preview mode the pager shares the other screen's static list directly.
                mList = LocalImageListActivity.dataList;
            }else{
                mList = ShowAllPhotoActivity.dataList;
            }
        // An out-of-range start position skips the initial button sync, although the pager is
        // still set up.
        if (null != mList && mList.size() > 0 && position < mList.size()) {
            ImageItem item = mList.get(position);
            // The full-photo row is hidden for videos and outside chat mode, and otherwise shows
            // the file size.
            if(item.isVideo() || !bFullPhoto) {
                fullPhotoLayout.setVisibility(View.GONE);
            }else{
                fullPhotoLayout.setVisibility(View.VISIBLE);
                fullPhotoTipTv.setText( String.format(getString(com.login.R.string.sOriginalPicture),FileUtils.getFormatSize(item.getLength())));
            }
            if(Bimp.tempSelectBitmap.contains(item)){
                // The flag is read from the stored instance found by indexOf, which may be a
                // different object that equals the current item.
                ImageItem imageItem = Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.indexOf(item));
                selectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_selected));
                if (imageItem.isbSendFullPhoto()) {
                    fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_selected));
                }else {
                    fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_unselected));
                }
            }else{
                selectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_unselected));
                fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_unselected));
            }
        }
        count = mList.size();
        mAdapter = new PicturePreviewAdapter(this, mList, null);
        mAdapter.setOnItemClickListener(new PicturePreviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, boolean isChecked) {
                if (!isChecked) {
                    if (topLayout.getVisibility() == View.VISIBLE) {
                        topLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        topLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(position);
        // The indicator is 1-based, so start position 0 of 4 items shows "1/4".
        indicateTv.setText(position + 1 + "/" + count);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onPageSelected(int position) {
                indicateTv.setText(position + 1 + "/" + count);
                // Turning the page shows the bottom bar again even if a tap had hidden it.
                bottomLayout.setVisibility(View.VISIBLE);
                ImageItem item = mList.get(position);
                if(item.isVideo() || !bFullPhoto) {
                    fullPhotoLayout.setVisibility(View.GONE);
                }else{
                    fullPhotoLayout.setVisibility(View.VISIBLE);
                    fullPhotoTipTv.setText( String.format(getString(com.login.R.string.sOriginalPicture),FileUtils.getFormatSize(item.getLength())));
                }
                if(Bimp.tempSelectBitmap.contains(item)){
                    ImageItem image = Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.indexOf(item));
                    if (image.isbSendFullPhoto()) {
                        fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_selected));
                    }else {
                        fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_unselected));
                    }
                    selectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_selected));
                }else{
                    selectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_unselected));
                    fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_unselected));
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        isShowOkBt();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        isPreview = intent.getBooleanExtra("isPreview", false);
        position = intent.getIntExtra("position", 0);
        // Defaults to true, so a missing extra selects LocalImageListActivity's list.
        isAll = intent.getBooleanExtra("isAll",true);
        bFullPhoto = intent.getBooleanExtra("isChat", false);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            if (Bimp.imChatBackgroundBean != null) {
                // Uses the first selected item's path as the chat background; this is posted only
                // when a background bean is pending.
                Bimp.imChatBackgroundBean.setPath(Bimp.tempSelectBitmap.get(0).getSourcePath());
                EventBus.getDefault().post(Bimp.imChatBackgroundBean);
            }
            setResult(RESULT_OK, null);
            finish();
        } else if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == R.id.layout_full_photo || id == R.id.btn_full_photo_select) {
            // 获取当前图片
            ImageItem item = mList.get(mViewPager.getCurrentItem());
            // isFullPhoto is cleared again only when the flag is toggled off on an already
            // selected item.
            // An already selected item just toggles its full-photo flag and stays selected.
            if(Bimp.tempSelectBitmap.contains(item)){
                ImageItem selected = Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.indexOf(item));
                selected.toggleBSendFullPhoto();
                if (selected.isbSendFullPhoto()) {
                    isFullPhoto=true;
                    fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_selected));
                }else {
                    isFullPhoto=false;
                    fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_unselected));
                }
                return;
            }
            // Two caps apply: a total cap and a photo cap, where photos are the total minus
            // videos. For example, 5 selected items with 1 video count as 4 photos.
            if(Bimp.tempSelectBitmap.size() >= Bimp.CAN_ADD_MAX_COUNT){
                Tools.showToast(com.login.R.string.sMaxPicture);
                return;
            }
            int videoCount1 =  Bimp.includeVideoCount(Bimp.tempSelectBitmap);
            if(Bimp.tempSelectBitmap.size() - videoCount1 >= Bimp.MAX_PHOTO_COUNT){
                Tools.showToast(com.login.R.string.sMaxPicture);
                return;
            }
            // Tapping full-photo on an unselected item selects it and marks it full size in one
            // step.
            fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_selected));
            item.setbSendFullPhoto(true);
            isFullPhoto=true;
            Bimp.tempSelectBitmap.add(item);
            selectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_selected));
            isShowOkBt();
        } else if (id == R.id.layout_select || id == R.id.textview_select || id == R.id.btn_select) {
            // 获取当前图片
            ImageItem item2 = mList.get(mViewPager.getCurrentItem());
            if(Bimp.tempSelectBitmap.contains(item2)){
                // Deselecting clears the full-size flag and posts the item on EventBus; re-edited
                // items are first marked with setmReServer(true).
                item2.setbSendFullPhoto(false);
                Bimp.tempSelectBitmap.remove(item2);
                selectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_unselected));
                isShowOkBt();

                if (item2.ismReedit()) {
                    item2.setmReServer(true);
                }
                EventBus.getDefault().post(item2);
                return;
            }
            // Same total cap as above, but videos are checked against MAX_VIDEO_COUNT instead of
            // the photo cap.
            if(Bimp.tempSelectBitmap.size() >= Bimp.CAN_ADD_MAX_COUNT){
                Tools.showToast(com.login.R.string.sMaxPicture);
                return;
            }
            int videoCount =  Bimp.includeVideoCount(Bimp.tempSelectBitmap);
            if(item2.isVideo()){
                if(videoCount >= Bimp.MAX_VIDEO_COUNT){
                    Tools.showToast(String.format(getString(com.login.R.string.sOnlyOneVideo), Bimp.MAX_VIDEO_COUNT));
                    return;
                }
            }else{
                if(Bimp.tempSelectBitmap.size() - videoCount >= Bimp.MAX_PHOTO_COUNT){
                    Tools.showToast(com.login.R.string.sMaxPicture);
                    return;
                }
            }
            if(item2.isVideo()){
                // The limit is 121000 in the item's duration units while the toast quotes "120",
                // so 120900 passes and 121500 is rejected.
                if(item2.getVideoDuration() > 121000){
                    Tools.showToast(String.format(getString(com.login.R.string.sLessThanSecond), "120"));
                    return;
                }
            }

            // A re-edited item that is reselected is posted with setmReServer(false).
            if (item2.ismReedit()) {
                item2.setmReServer(false);
                EventBus.getDefault().post(item2);
            }
            // Carries over an earlier full-photo choice to the item being selected.
            if(isFullPhoto){
                item2.setbSendFullPhoto(true);
            }

            Bimp.tempSelectBitmap.add(item2);
            selectBtn.setBackground(getResources().getDrawable(com.login.R.drawable.gallery_selected));
            isShowOkBt();
        }
    }

    /**
     * The send button is clickable and blue only while at least one item is selected.
     */
    public void isShowOkBt() {
        if (Bimp.tempSelectBitmap.size() > 0) {
            sendTv.setClickable(true);
            sendTv.setTextColor(getResources().getColor(com.login.R.color.blue));
        } else {
            sendTv.setTextColor(getResources().getColor(com.login.R.color.white));
            sendTv.setPressed(false);
            sendTv.setClickable(false);
        }
        // The ternary binds looser than +, so chat mode shows only the Send text; otherwise the
        // label is the Done text plus " (3/" followed by the cap and ")" when 3 items are
        // selected.
        sendTv.setText(bFullPhoto?getString(com.login.R.string.sSend):getString(com.login.R.string.sDone)+" (" + Bimp.tempSelectBitmap.size() + "/"+Bimp.CAN_ADD_MAX_COUNT+ ")");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the typed array obtained in initData.
        typedArray.recycle();
    }
}
