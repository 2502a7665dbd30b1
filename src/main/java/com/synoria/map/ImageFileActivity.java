/*
 * Lists local photo folders and, when one is picked, opens ShowAllPhotoActivity on that folder's
 * images, forwarding the POI extras this screen was started with. Folder data comes from the
 * static LocalImageListActivity.contentList, and the chosen image list is handed over through the
 * static ShowAllPhotoActivity.dataList rather than the intent. Result code 29 means a plain
 * back-out: this screen returns it when closed by back, and stays open when the photo screen
 * returns it.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.FolderAdapter;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.utils.Bimp;
import com.synoria.worldlist.R;

import java.util.ArrayList;

public class ImageFileActivity extends BaseActivity{
	private TextView topTitle;
	private ListView listView;
	private FolderAdapter folderAdapter;
	private final int PHOTO_CODE = 201;
	private int style;
	private boolean isPoi;
	private int poiType;
	/**
	 * Set to 1 in onCreate when Bimp.isNewImageTextView is true at that moment, otherwise stays 0.
	 */
	private int flag = 0;
	private long poiId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_image_file);
		getIntentData();
		initView();
		if(Bimp.isNewImageTextView)
		{
			flag = 1;
		}
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		poiId = intent.getLongExtra("poiId", 0);
		style = intent.getIntExtra("style", 0);
		poiType = intent.getIntExtra("poiType", 0);
		isPoi = intent.getBooleanExtra("isPoi", false);
	}
	
	private void initView(){
		topTitle = (TextView)findViewById(com.login.R.id.top_bar_title);
		topTitle.setText(com.login.R.string.sPhotoAlbum);
		listView = (ListView)findViewById(R.id.fileListView);
		folderAdapter = new FolderAdapter(this);
		listView.setAdapter(folderAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes contentList for both the image list and the folder
				// name.
				ShowAllPhotoActivity.dataList = (ArrayList)LocalImageListActivity.contentList.get(position).imageList;
				Intent intent = new Intent();
				intent.putExtra("folderName", LocalImageListActivity.contentList.get(position).bucketName);
				intent.putExtra("poiId", poiId);
				intent.putExtra("isPoi", isPoi);
				intent.putExtra("poiType", poiType);
				intent.putExtra("style", style);
				intent.setClass(ImageFileActivity.this, ShowAllPhotoActivity.class);
				startActivityForResult(intent, PHOTO_CODE);
			}
			
		});
		findViewById(com.login.R.id.btnBack).setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				setResult(29);
				finish();
			}
        	
        });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo screen's result code is passed on unchanged; any code other than 29 also
		// closes this screen so the result reaches the original caller, while 29 leaves the user
		// on the folder list.
		if(requestCode == PHOTO_CODE ){
			setResult(resultCode);
			if(resultCode != 29)
				finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Sets 29 and finishes, then still passes the key on to the default handling.
			setResult(29);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
