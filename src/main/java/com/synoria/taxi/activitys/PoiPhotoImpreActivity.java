/*
 * Previews photos in a ViewPager, lets the user delete them, and returns the deleted online photos
 * to the caller. The pages show the online photos passed in the "onlinePhotos" extra first, then
 * the local items in the static Bimp.tempSelectBitmap list, with both lists handed to one
 * PicturePreviewAdapter. Every exit path puts the list of removed online photos under "data" with
 * RESULT_OK.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.PicturePreviewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.Bimp;
import com.synoria.utils.FileUtils;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示已选中的图片
 */
public class PoiPhotoImpreActivity extends BaseActivity implements View.OnClickListener {
    private View back_bt,del_bt;
    private TextView titleTv;
    private ViewPager pager;
    private int position = 0,count;
    private String titleString;
    private PicturePreviewAdapter adapter;
    private List<ImageItem> localPhotos;
    /**
     * Collects online photos removed here; local deletions are not recorded, because they change
     * Bimp.tempSelectBitmap directly.
     */
    private List<PhotoInfo> onlinePhotos,delList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery);
        getIntentData();
        initView();
    }

    private void getIntentData(){
        // Page to open first, counted across the online photos and then the local ones.
        position = getIntent().getIntExtra("position",0);
        titleString = getIntent().getStringExtra("title");
        count = getIntent().getIntExtra("count",0);
        onlinePhotos = (List<PhotoInfo>)getIntent().getSerializableExtra("onlinePhotos");
        adapter = new PicturePreviewAdapter(PoiPhotoImpreActivity.this,Bimp.tempSelectBitmap,onlinePhotos);
    }

    private void initView() {
        back_bt = findViewById(R.id.gallery_back);
        back_bt.setOnClickListener(this);
        titleTv = (TextView)findViewById(R.id.gallery_count_tv);
        // Falls back to a generic preview title when no "title" extra is given.
        if(titleString!=null)titleTv.setText(titleString);
        else titleTv.setText(com.login.R.string.sPreview);

        del_bt = findViewById(R.id.gallery_del);
        del_bt.setOnClickListener(this);

        pager = (ViewPager)findViewById(R.id.gallery01);

        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.showallphoto_ok_button || id == R.id.gallery_back){
            Intent retIntent = new Intent();
            retIntent.putExtra("data",(Serializable) delList);
            setResult(RESULT_OK, retIntent);
            finish();
        }else if(id == R.id.gallery_del){
            delPicture();
        }
    }

    public void delPicture(){
        // With no online list every page is a local item.
        if(onlinePhotos==null)onlinePhotos = new ArrayList<>();
        int pos = pager.getCurrentItem();
        // Pages below the online count are online photos; they are only moved to delList, so the
        // caller decides what to do with them.
        if(pos<onlinePhotos.size()){
            delList.add(onlinePhotos.remove(pager.getCurrentItem()));
        }else{
            // The local index is the page minus the online count: with 2 online photos, page 3 is
            // local item 1, and the file at its zip path is deleted before the item is removed.
            int i = pos-onlinePhotos.size();
            ImageItem item = Bimp.tempSelectBitmap.get(i);
            if(!TextUtils.isEmpty(item.getZipPath()))FileUtils.delFile(item.getZipPath());
            Bimp.tempSelectBitmap.remove(i);
        }
        // Both lists were changed in place, so the adapter is notified to redraw the pager.
        adapter.notifyDataSetChanged();

        // Once nothing is left to show, the screen returns its result and closes by itself.
        if(onlinePhotos.size()<=0&&Bimp.tempSelectBitmap.size()<=0){
            Intent retIntent = new Intent();
            retIntent.putExtra("data",(Serializable) delList);
            setResult(RESULT_OK, retIntent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the same result as the on-screen back button, so deletions
        // are reported either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent retIntent = new Intent();
            retIntent.putExtra("data",(Serializable) delList);
            setResult(RESULT_OK, retIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
