/*
 * Lets a logged-in user replace their profile picture by taking a camera photo or picking one
 * local image, cropping it to a 200x200 square and uploading it. A click in onClick starts the
 * camera or the picker, and onActivityResult routes each result by request code: camera and picker
 * results go to startPhotoZoom, and the crop result goes to getImageToView, which writes the files
 * and calls send. The upload listener only posts messages to handler, which updates the view,
 * dismisses the dialog and broadcasts "user_info_change". getImageToView sets displayHeaderPath
 * before the upload starts, and handler reads it on success.
 */
package com.synoria.buz.login.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.io.File;

public class UploadHeaderFragment extends Fragment implements View.OnClickListener{
	private View txt_camera,txt_photo;
	private SimpleDraweeView header;
	private Intent intent;
	private String displayHeaderPath;

	/**
	 * Message codes that the upload listener posts to handler, so all success and failure handling
	 * runs in handleMessage.
	 */
	private final int  HANDLER_UPLOADHEADER_SUCCESS = 101;
	private final int  HANDLER_UPLOADHEADER_FAILURE = 102;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this fragment, so
	 * the view and dialog work below runs there, whatever thread the upload listener uses.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_UPLOADHEADER_SUCCESS:
				Tools.updateUserInfo(SettingUtil.getInstance().getUserId(),null,displayHeaderPath);
				setHeader();
				DialogShowLogic.dimissDialog();
				Intent intent = new Intent("user_info_change");
        		SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
				break;
				case HANDLER_UPLOADHEADER_FAILURE:
				DialogShowLogic.dimissDialog();
				break;

			}
		}
	};
	//返回标志
	private final int CAMERA_REQUEST_CODE = 303;//相机
	private final int CROP_REQUEST_CODE = 304;//裁剪
	private final int LOCAL_IMG = 305;//本地图片
	/**
	 * Must be set before an upload succeeds, because send calls it directly on success.
	 */
	private UploadHeaderSuccessCallBack uploadHeaderSuccessCallBack;
	
	public void setUploadHeaderSuccessCallBack(
			UploadHeaderSuccessCallBack uploadHeaderSuccessCallBack) {
		this.uploadHeaderSuccessCallBack = uploadHeaderSuccessCallBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_upload_header, null);
		initView(view);
		
		return view;
	}
	private void initView(View view) {
		txt_camera = view.findViewById(R.id.txt_camera);
		txt_photo = view.findViewById(R.id.txt_photo);
		header = (SimpleDraweeView) view.findViewById(R.id.userHead);
		setHeader();
		clickListener();
	}

	/**
	 * Loads the stored image URL, or the built-in no-photo drawable when that URL is null or
	 * empty.
	 */
	public void setHeader(){
		String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
		if(!TextUtils.isEmpty(userImgUrl)){
			ImageLoader.loadImage(header, userImgUrl);
		}else{
			ImageLoader.loadDrawable(header, com.login.R.drawable.login_nophoto);
		}
	}
	private void clickListener() {
		txt_camera.setOnClickListener(this);
		txt_photo.setOnClickListener(this);
	}
	/**
	 * The listener calls the success callback right after posting the success message, so the host
	 * is notified before handler has refreshed the header.
	 */
	public void send(String headerCropPath) {
		DialogShowLogic.showDialog(getActivity(), getActivity().getString(com.login.R.string.sAlertPhotoUploading), true);
		UserLogic.upLoadUserHeader(SettingUtil.getInstance().getUserId(), headerCropPath, new UserLogic.UpLoadUserHeaderListener() {
			@Override
			public void uploadUserHeader(boolean isSuccess) {
				if(isSuccess){
					Message message = handler.obtainMessage(HANDLER_UPLOADHEADER_SUCCESS);
					handler.sendMessage(message);
					uploadHeaderSuccessCallBack.uploadHeaderSuccess();
				}else{
					Message message = handler.obtainMessage(HANDLER_UPLOADHEADER_FAILURE);
					handler.sendMessage(message);
				}
			}


		});

	}

	private void noLoginClick() {
		Tools.showToast(com.login.R.string.sFriendLogin);
	}


	@Override
	public void onClick(View v) {
		// A negative user id counts as not logged in: a toast is shown and no activity is started.
		if(SettingUtil.getInstance().getUserId()<0){
			noLoginClick();
			return;
		}
		int i = v.getId();
		if (i == R.id.txt_camera) {
			intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The camera writes to this fixed file, and the CAMERA_REQUEST_CODE branch rebuilds
			// the same path to read it, so the two paths must stay the same.
			File cameraHeadeFile = new File(FileUtils.getHeaderPath(getActivity()), "cameraheader.png");
			Uri cameraHeaderUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				cameraHeaderUri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
						Constant.APPID_PROVIDER, cameraHeadeFile);
			} else {
				cameraHeaderUri = Uri.fromFile(cameraHeadeFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraHeaderUri);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);

		} else if (i == R.id.txt_photo) {
			intent = new Intent(getActivity(), LocalImageListActivity.class);
			intent.putExtra("type", 1);
			// Limits the picker to a single image; the LOCAL_IMG result branch restores the limit
			// to 4 and clears the shared selection.
			Bimp.CAN_ADD_MAX_COUNT = 1;
			startActivityForResult(intent, LOCAL_IMG);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only a cancelled result is ignored; any other result code reaches the switch, even
		// without data.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case CAMERA_REQUEST_CODE: // 相机
			File cameraHeadeFile = new File(FileUtils.getHeaderPath(getActivity()), "cameraheader.png");
			BitmapTools.adjustPhoto(cameraHeadeFile.getPath());
			// The camera file is passed to the cropper as a plain file URI.
			startPhotoZoom(Uri.fromFile(cameraHeadeFile));
			break;
		case CROP_REQUEST_CODE:
			if (data != null) {
				getImageToView(data);
			}
			break;
		case LOCAL_IMG:
			// Reads the first entry of the static selection list that the picker filled.
			String imgPath = Bimp.tempSelectBitmap.get(0).getSourcePath();
			if(!TextUtils.isEmpty(imgPath)){
				startPhotoZoom(Uri.fromFile(new File(imgPath)));
			}
			// The limit is restored and the selection cleared even when the path was empty, so
			// later pickers start with no leftover selection.
			Bimp.CAN_ADD_MAX_COUNT = 4;
			Bimp.tempSelectBitmap.clear();
			break;
		}
	}

	public void startPhotoZoom(Uri uri) {
		// The crop asks for a 200x200 output returned inline ("return-data"), which getImageToView
		// reads from the "data" extra, so changing return-data would leave that extra empty.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是裁剪框宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/**
	 * The same bitmap is written twice at quality 15. cropheader.png is uploaded. A file named by
	 * the current time is stored as the local header once the upload succeeds.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			File file = new File(FileUtils.getHeaderPath(getActivity()), "cropheader.png");
			BitmapTools.compressBitmap2File(bitmap,file.getAbsolutePath(),15);

			File displayHeader = new File(FileUtils.getHeaderPath(getActivity()), ""+DateUtils.getCurrTime());
			BitmapTools.compressBitmap2File(bitmap,displayHeader.getAbsolutePath(),15);
			// Set before send because handler reads this path once the upload reports success.
			displayHeaderPath = displayHeader.getAbsolutePath();
			send(file.getAbsolutePath());
		}
	}
	/**
	 * Implemented by the host to hear about a successful upload; it is called from the upload
	 * listener in send.
	 */
	public interface UploadHeaderSuccessCallBack{
		public void uploadHeaderSuccess();
	}
}
