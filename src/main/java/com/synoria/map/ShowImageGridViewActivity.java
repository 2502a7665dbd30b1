/*
 * Shows a grid of pictures in one of two modes, chosen by the isMyTrip extra: trip photos through
 * TripImageAdapter, or package pictures through ImageAdapter. ImageAdapter receives local ids,
 * online entries and path settings. onCreate has to call initView, then getIntetData, then
 * initData, because initData attaches the adapter to the grid found in initView and reads the
 * fields loaded from the intent. A tap forwards the position and the same data to
 * ImgPreviewActivity, so the preview reads the same extras this screen was given.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.synoria.bean.TripPhotoBean;
import com.synoria.map.adapters.ImageAdapter;
import com.synoria.map.adapters.TripImageAdapter;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

public class ShowImageGridViewActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
    private List<PhotoInfo> linePictures;
    /**
     * Null when the localPictures extra is absent; it is passed unchanged to the adapter and the
     * preview.
     */
    private long[] localPictures;
    GridView imageGridView;
    private int packageId;
    private String titleStr;
    private TextView titleTv;
    private String zipFullPath;
    private boolean isMyTrip;
    private List<TripPhotoBean> tripPhotoBeans;
    private String[] photoUrls;
    private String[] paths;
    private String[] onlinePaths;
    private String OnlineRelativePath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        initView();
        getIntetData();
        initData();

    }

    /**
     * Only the data of the chosen mode is used; the other mode's extras are ignored here.
     */
    private void initData() {
        if (isMyTrip) {
            TripImageAdapter tripImageAdapter = new TripImageAdapter(this,tripPhotoBeans);
            imageGridView.setAdapter(tripImageAdapter);
        }else {
            // The ImageAdapter path settings are applied before the adapter is attached to the
            // grid.
            ImageAdapter imageAdapter = new ImageAdapter(this,localPictures, linePictures, packageId);
            imageAdapter.setPaths(paths);
            imageAdapter.setZipFullPath(zipFullPath);
            imageAdapter.setOnlineRelativePathString(OnlineRelativePath);
            imageAdapter.setOnlinePaths(onlinePaths);
            imageGridView.setAdapter(imageAdapter);
        }

    }


    private void initView() {
        imageGridView=(GridView) findViewById(R.id.image_gridView);
        titleTv = (TextView) findViewById(com.login.R.id.top_bar_title);
        // The bar always shows sOnlyPhoto; the title extra is only forwarded to the preview.
        titleTv.setText(com.login.R.string.sOnlyPhoto);
        imageGridView.setOnItemClickListener(this);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);

    }
    private void getIntetData() {
        Intent intent = getIntent();
        packageId = getIntent().getIntExtra("packageId",0);
        localPictures = intent.getLongArrayExtra("localPictures");
        // These casts are unchecked, so elements of the wrong type only fail when they are read
        // later.
        linePictures = (List<PhotoInfo>) intent.getSerializableExtra("linePictures");
        zipFullPath = intent.getStringExtra("zipFullPath");
        titleStr = intent.getStringExtra("title");
        isMyTrip = intent.getBooleanExtra("isMyTrip",false);
        tripPhotoBeans = (List<TripPhotoBean>) intent.getSerializableExtra("tripBeans");
        paths = intent.getStringArrayExtra("paths");
        onlinePaths = intent.getStringArrayExtra("onlinePaths");
        OnlineRelativePath = intent.getStringExtra("OnlineRelativePath");
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Trip mode sends only the position, title and beans. The other mode sends all the package
        // data. The lists are cast to Serializable for putExtra, so the runtime lists must be
        // serializable.
        Intent intent = new Intent(this, ImgPreviewActivity.class);
        if (isMyTrip){
            intent.putExtra("clickPos",position);
            intent.putExtra("title",titleStr);
            intent.putExtra("isMyTrip", true);
            intent.putExtra("tripBeans",(Serializable)tripPhotoBeans);
        }else {
            intent.putExtra("clickPos",position);
            intent.putExtra("linePictures", (Serializable)linePictures);
            intent.putExtra("packageId",packageId);
            intent.putExtra("localPictures",localPictures);
            intent.putExtra("title",titleStr);
            intent.putExtra("zipFullPath",zipFullPath);
            intent.putExtra("onlinePaths",onlinePaths);
            if (paths != null){
                // paths is added only when non-null, while the other arrays are sent even when
                // null.
                intent.putExtra("paths", paths);
            }
            intent.putExtra("OnlineRelativePath", OnlineRelativePath);
        }
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        if (v.getId()== com.login.R.id.btnBack){
            finish();
        }
    }
}
