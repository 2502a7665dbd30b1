/*
 * Lets the user edit a brief and a detail text and manage a photo grid for a point of interest.
 * The texts, online photos, poiName, style and poiId come from the launching intent. The grid
 * combines the shared Bimp.tempSelectBitmap list of local picks with the online photos, and the
 * two together are capped at ten. Online photos removed in PoiPhotoImpreActivity are collected in
 * delList and are only returned, not deleted here. Sending puts the edited texts and delList into
 * the launching intent and returns it as the result. Going back clears the shared selection.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.utils.Bimp;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoobuzInfoActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    // 自定义控件
    private GridView mGridView;
    private PhotoGridViewAdapter photoAdapter;
    private ImageView btnBack;

    private int maxPicture;
    // 删除了图片存储的集合
    private List<PhotoInfo> delList;
    // 携带回数据的意图
    private Intent intent;
    /**
     * This request code ties PoiPhotoImpreActivity results to onActivityResult.
     */
    private final int POIINFOPHOTO_CODE = 201;
    private List<PhotoInfo> onlinePhoto;
    private String poiName;
    private int style;
    private int poiId;
    private TextView topTitle;
    private TextView send_btn;
    private EditText et_brief;
    private EditText et_detail;

    public BoobuzInfoActivity() {
        context = this;
        // delList is created in the constructor, so it exists before any photo-viewer result
        // arrives.
        delList = new ArrayList<PhotoInfo>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boobuz_info);
        initView();
    }

    private void initView() {
        mGridView = (GridView) findViewById(com.login.R.id.recyclerview);
        send_btn = (TextView) findViewById(com.login.R.id.send_btn);
        send_btn.setVisibility(View.VISIBLE);
        btnBack = (ImageView) findViewById(com.login.R.id.btnBack);
        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sInformation);
        et_detail = (EditText) findViewById(R.id.et_detail);
        et_brief = (EditText) findViewById(R.id.et_brief);
        // The grid uses seven columns in landscape and four in portrait. onConfigurationChanged
        // applies the same rule again.
        if (Tools.isLandscape(this)) {
            mGridView.setNumColumns(7);
        } else {
            mGridView.setNumColumns(4);
        }
        initData();
        clickListener();
    }

    private void initData() {
        // The launching intent is kept and later reused as the result intent. Any extras not
        // overwritten on send, such as poiId, style and onlinePhotos, therefore go back to the
        // caller along with the edited ones.
        intent = getIntent();
        this.maxPicture = 10;
        String detail = intent.getStringExtra("detail");
        et_detail.setText(detail);
        String brief = intent.getStringExtra("brief");
        et_brief.setText(brief);
        onlinePhoto = (List<PhotoInfo>) getIntent().getSerializableExtra("onlinePhotos");
        poiName = getIntent().getStringExtra("poiName");
        style = getIntent().getIntExtra("style", 0);
        poiId = getIntent().getIntExtra("poiId", 0);
        photoAdapter = new PhotoGridViewAdapter(this, Bimp.tempSelectBitmap, onlinePhoto);
        // The adapter gets the number of slots left for local photos: ten minus the online photos.
        // For example, 3 online photos leave 7 slots, and a null list counts as 0.
        photoAdapter.setMaxCount(maxPicture - (onlinePhoto == null ? 0 : onlinePhoto.size()));
        // Style 4 relabels the send button as a submit button.
        if (style == 4) {
            send_btn.setText(com.login.R.string.sSubmit);
        }

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGridView.setAdapter(photoAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int count = onlinePhoto == null ? 0 : onlinePhoto.size();
                // The limit is clamped at zero, so 12 online photos give 0 rather than -2. It is
                // written to the static Bimp field, which is shared beyond this screen.
                Bimp.CAN_ADD_MAX_COUNT = maxPicture - count >= 0 ? maxPicture - count : 0;
                // When the local picks already fill every allowed slot, any tile opens the viewer
                // with the information title and the isInfoPhoto flag. Otherwise the last tile is
                // the add-from-album tile.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(BoobuzInfoActivity.this, PoiPhotoImpreActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("onlinePhotos", (java.io.Serializable) onlinePhoto);
                    intent.putExtra("title", getString(com.login.R.string.sInformation));
                    intent.putExtra("isInfoPhoto",true);
                    startActivityForResult(intent, POIINFOPHOTO_CODE);
                } else {// 最后一个为本地相册
                    if (position == photoAdapter.getCount() - 1) {
                        Intent intent = new Intent(BoobuzInfoActivity.this, LocalImageListActivity.class);
                        // The album picker is started without a result. On return, onResume
                        // redraws the grid, so any change to the shared Bimp.tempSelectBitmap list
                        // shows up then.
                        startActivity(intent);
                        overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
                    } else {
                        Intent intent = new Intent(BoobuzInfoActivity.this, PoiPhotoImpreActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("onlinePhotos", (java.io.Serializable) onlinePhoto);
                        intent.putExtra("title", poiName);
                        startActivityForResult(intent, POIINFOPHOTO_CODE);
                    }
                }
            }
        });
    }

    private void clickListener() {
        btnBack.setOnClickListener(this);
        send_btn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.send_btn) {
            // Send returns the edited texts and, under "data", the photos removed from the online
            // list.
            intent.putExtra("detail", et_detail.getText().toString());
            intent.putExtra("brief", et_brief.getText().toString());
            intent.putExtra("data", (Serializable) delList);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == com.login.R.id.btnBack) {
            // The back button finishes without calling setResult, so the caller gets Android's
            // default RESULT_CANCELED.
            selectBitmapClear();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key cancels explicitly and also clears the shared selection, so
            // local picks do not carry over to the next screen.
            setResult(RESULT_CANCELED);
            selectBitmapClear();
            finish();
        }
        return false;
    }

    public void selectBitmapClear() {
        // This resets the shared cap to 4 and drops the local picks, so the next screen that uses
        // Bimp starts empty.
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.tempSelectBitmap.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 添加更新处理
        if (requestCode == POIINFOPHOTO_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                List<PhotoInfo> list = (List<PhotoInfo>) data.getSerializableExtra("data");
                if (list != null && list.size() > 0) {
                    // 添加照片到删除数据集合中
                    delList.addAll(list);
                    // 移除在线集合中的照片，在线照片和删除照片集合在最后提交保存删除时处理
                    onlinePhoto.removeAll(list);
                    // The cap is recomputed after removals. For example, with 5 online photos and
                    // 2 removed, local photos may fill 10 - 3 = 7 slots.
                    int count = onlinePhoto == null ? 0 : onlinePhoto.size();
                    photoAdapter.setMaxCount(maxPicture - count);
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This reapplies the column rule from initView when the orientation changes.
        if (Tools.isLandscape(this)) {
            mGridView.setNumColumns(7);
        } else {
            mGridView.setNumColumns(4);
        }
    }

}
