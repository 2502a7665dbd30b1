package com.synoria.chat.activitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.synoria.map.bean.ImageItem;
import com.synoria.utils.Bimp;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.io.File;

/**
 * Takes one photo, or with the "isVideo" extra records one video, with the device's camera and
 * adds it to the shared selection Bimp.tempSelectBitmap, for the chat to send or the picture
 * picker to offer. The file is kept in the camera folder (DCIM). A taken picture ends the screen
 * with result 300, or 301 when started with "type" 1 (the IM chat screen); nothing taken ends it
 * with RESULT_CANCELED.
 */
public class CameraActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1;
	private static final int RESULT_TAKEN = 300;
	private static final int RESULT_TAKEN_IM = 301;
	private static final String STATE_FILE = "captureFile";

	private boolean isVideo;
	private int type;
	private File captureFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isVideo = getIntent().getBooleanExtra("isVideo", false);
		type = getIntent().getIntExtra("type", 0);
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString(STATE_FILE);
			captureFile = path == null ? null : new File(path);
			return;
		}
		String name = System.currentTimeMillis() + (isVideo ? ".mp4" : ".jpg");
		captureFile = new File(FileUtils.getDCIMPath(), name);
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", captureFile);
		Intent intent = new Intent(isVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivityForResult(intent, REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			Tools.showToast(R.string.sFailed);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (captureFile != null) {
			outState.putString(STATE_FILE, captureFile.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		if (resultCode != RESULT_OK || captureFile == null || !captureFile.isFile() || captureFile.length() == 0) {
			if (captureFile != null && captureFile.isFile() && captureFile.length() == 0) {
				captureFile.delete();
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String path = captureFile.getAbsolutePath();
		ImageItem item = new ImageItem();
		item.setSourcePath(path);
		item.setZipPath(path);
		item.setCreateTime(System.currentTimeMillis());
		item.setLength(captureFile.length());
		item.setVideo(isVideo);
		if (isVideo) {
			item.setVideoThumbPath(FileUtils.saveVedioThumbnail(item, path, 80));
			item.setVideoDuration(videoDuration(path));
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			item.setWidth(options.outWidth);
			item.setHeight(options.outHeight);
		}
		Bimp.tempSelectBitmap.add(item);
		// the gallery learns of the new file
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(captureFile)));
		setResult(type == 1 ? RESULT_TAKEN_IM : RESULT_TAKEN);
		finish();
	}

	/** The length of the video in milliseconds, 0 when it cannot be read. */
	private static long videoDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : Long.parseLong(duration);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
