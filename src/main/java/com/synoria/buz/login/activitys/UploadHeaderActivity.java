/*
 * Lets the signed-in user choose a new avatar from the local image picker or the camera, crop it
 * to a square, and upload it. Each source returns through onActivityResult. The camera writes
 * "cameraheader.png" in the header folder, and a local pick arrives through Bimp.tempSelectBitmap.
 * Both go to startPhotoZoom, which launches the crop action with output "cropheader.png". When the
 * crop returns, getImageToView saves a compressed copy, stores its path in the user info, and send
 * uploads the cropped file. The screen finishes on a successful upload, on cancel, or on a tap
 * above the button panel.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

import java.io.File;

public class UploadHeaderActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private LinearLayout ll_header;
	private Intent intent;
	private long userId;
	/**
	 * The three request codes tell onActivityResult which step has returned.
	 */
	private final int CAMERA_REQUEST_CODE = 303;
	private final int CROP_REQUEST_CODE = 304;
	private final int LOCAL_IMG = 305;
	private Context context = this;
	/**
	 * Set in startPhotoZoom and read when CROP_REQUEST_CODE returns, so the result branch knows
	 * where the crop was written.
	 */
	private String cropTempImgName;
	private TextView title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = SettingUtil.getInstance().getUserId();
		setContentView(R.layout.activity_upload_header);
		initView();
	}

	private void initView() {
		ll_header = (LinearLayout) findViewById(R.id.ll_header);
		title_tv = (TextView) findViewById(com.login.R.id.title_tv);
		intent = getIntent();
		// The "id" extra is a string resource for the title; 0 leaves the layout's own title.
		int titleID = intent.getIntExtra("id", 0);
		if (titleID != 0) {
			setDialogTitle(titleID);
		}
		clicklistener();
	}

	private void setDialogTitle(int drawableId) {
		title_tv.setText(drawableId);
	}

	private void clicklistener() {
		findViewById(R.id.header_selectlocal).setOnClickListener(this);
		findViewById(R.id.header_camera).setOnClickListener(this);
		findViewById(R.id.header_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_cancel) {
			finish();
		} else if (id == R.id.header_selectlocal) {
			intent = new Intent(context, LocalImageListActivity.class);
			intent.putExtra("type", 1);
			// Limits the shared picker to one image; the LOCAL_IMG branch of onActivityResult sets
			// it back to 4.
			Bimp.CAN_ADD_MAX_COUNT = 1;
			startActivityForResult(intent, LOCAL_IMG);
		} else if (id == R.id.header_camera) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File saveImgFile = new File(FileUtils.getHeaderPath(context),
					"cameraheader.png");
			Uri saveImgUri;
			// From API 24 the capture target is shared as a FileProvider content URI with read and
			// write grants; older versions pass a file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				saveImgUri = FileProvider.getUriForFile(getApplicationContext(),
						Constant.APPID_PROVIDER, saveImgFile);
			} else {
				saveImgUri = Uri.fromFile(saveImgFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, saveImgUri);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The top of the button panel is the boundary. A finger lifted above it closes the screen,
		// and returning true consumes every touch.
		int bottom = ll_header.getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < bottom) {
				finish();
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result returns here for all three request codes.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			File tempFile = new File(FileUtils.getHeaderPath(context),
					"cameraheader.png");
			// The camera always writes to the same fixed file, so each capture replaces the
			// previous one before it is cropped.
			startPhotoZoom(tempFile.getPath());
			break;
		case CROP_REQUEST_CODE:
			getImageToView(cropTempImgName);
			break;
		case LOCAL_IMG:
			// Reads the first entry of the picker's shared selection list.
			String path = Bimp.tempSelectBitmap.get(0).getSourcePath();
			if (!TextUtils.isEmpty(path)) {
				startPhotoZoom(path);
			}
			// Restores the picker limit and clears the shared selection, so the next use of the
			// picker starts empty.
			Bimp.CAN_ADD_MAX_COUNT = 4;
			Bimp.tempSelectBitmap.clear();
			break;
		}
	}

	public void startPhotoZoom(String path) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		Uri imageUri;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			imageUri = FileProvider.getUriForFile(getApplicationContext(),
					Constant.APPID_PROVIDER, new File(path));
		} else {
			imageUri = Uri.fromFile(new File(path));
		}
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		// With return-data false, the crop writes its result to EXTRA_OUTPUT instead of returning
		// a bitmap in the intent.
		intent.putExtra("return-data", false);
		// Kept in the field because the crop result intent is not read for the output location.
		cropTempImgName = FileUtils.getHeaderPath(this)
				+ "cropheader.png";
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(cropTempImgName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	private void getImageToView(String path) {
		if (!TextUtils.isEmpty(path)) {
			Bitmap photo = BitmapFactory.decodeFile(path);
			// The compressed copy is named by the current time, so each upload leaves a separate
			// file in the header folder.
			File file = new File(FileUtils.getHeaderPath(this), DateUtils.getCurrTime()+"");
			BitmapTools.compressBitmap2File(photo, file.getAbsolutePath(),
					15);
			// The stored user info points at the compressed copy, but send uploads the original
			// crop at path.
			Tools.updateUserInfo(SettingUtil.getInstance().getUserId(), null,file.getAbsolutePath());
			send(path);
		}
	}
	
	
	/**
	 * Shows an uploading dialog and uploads for the user id held in the local database. The dialog
	 * is dismissed on both outcomes, but the screen finishes only when flag is true.
	 */
	public void send(String picName){
		DialogShowLogic.showDialog(context, context.getString(com.login.R.string.sAlertPhotoUploading), true);
		UserLogic.upLoadUserHeader(UserInfoOperDb.getInstance().getUserId(), picName,
                new UserLogic.UpLoadUserHeaderListener() {
                    @Override
                    public void uploadUserHeader(boolean flag) {
                    	if (flag) {
                    		DialogShowLogic.dimissDialog();
							finish();
						} else {
							DialogShowLogic.dimissDialog();
						}
                    }
                });
	}

}
