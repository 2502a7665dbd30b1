package com.synoria.map;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.PermissionCallback;
import com.synoria.worldlist.R;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a QR code with the camera, or from a picture of the album, and opens what it points to:
 * a user's business card ("?boobuz=" link of QrPreviewActivity) opens that user's page, a login
 * code of the web version ("codelogin" link) opens QRCodeLoginActivity, any other web address
 * opens in the in-app browser, and plain text is shown. Started without extras; answers nothing.
 * Without a usable camera the screen stays open with a tip, and the album still works.
 */
public class QRScanActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
	private static final int REQUEST_ALBUM = 1;
	private static final int MSG_DECODE = 1;
	private static final int MSG_DECODED = 2;
	private static final int MSG_NOT_FOUND = 3;

	private SurfaceView previewView;
	private TextView tipTv;
	private Camera camera;
	private boolean hasSurface;
	/**
	 * False while a result is being shown or handled, so no further frame is decoded.
	 */
	private boolean scanning;

	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.what == MSG_DECODED) {
				scanning = false;
				handleResult((String) msg.obj);
			} else if (msg.what == MSG_NOT_FOUND) {
				requestFrame();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.qr_album).setOnClickListener(this);
		tipTv = (TextView) findViewById(R.id.scan_tip);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		previewView.getHolder().addCallback(this);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		decodeThread = new HandlerThread("qr_decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_DECODE) {
					decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		requestPermissionWithReason(getString(R.string.sCameraForbidTip), new PermissionCallback() {
			@Override
			public void onPermissionResult(boolean allGranted, List<String> grantedPermissions, List<String> deniedPermissions, int requestCode) {
				if (allGranted) {
					openCamera();
				} else {
					tipTv.setText(R.string.sCameraForbidTip);
				}
			}
		}, Manifest.permission.CAMERA);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asked once from onCreate; later resumes only reopen a camera that may be used.
		if (hasPermissions(Manifest.permission.CAMERA)) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		decodeThread.quit();
	}

	private void openCamera() {
		if (camera != null || isFinishing()) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Debuglog.i("QRScanActivity", "camera not available: " + e);
			camera = null;
		}
		if (camera == null) {
			tipTv.setText(R.string.sQRScanNoCamera);
			return;
		}
		tipTv.setText(R.string.sQRScanTip);
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFocusModes();
			if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setDisplayOrientation(90);
		} catch (RuntimeException e) {
			Debuglog.i("QRScanActivity", "camera parameters: " + e);
		}
		if (hasSurface) {
			startPreview(previewView.getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			scanning = true;
			requestFrame();
		} catch (Exception e) {
			Debuglog.i("QRScanActivity", "preview failed: " + e);
			tipTv.setText(R.string.sQRScanNoCamera);
		}
	}

	private void closeCamera() {
		scanning = false;
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * One preview frame at a time goes to the decode thread; the next is asked for when it held no
	 * code.
	 */
	private void requestFrame() {
		if (camera == null || !scanning) {
			return;
		}
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				if (data == null || camera == null) {
					return;
				}
				Camera.Size size = cam.getParameters().getPreviewSize();
				decodeHandler.obtainMessage(MSG_DECODE, size.width, size.height, data).sendToTarget();
			}
		});
	}

	/**
	 * Runs on the decode thread. Only the middle of the frame (the square behind the scan frame) is
	 * read.
	 */
	private void decodeFrame(byte[] data, int width, int height) {
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		String text = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top, side, side, false);
			text = decode(source);
		} catch (IllegalArgumentException e) {
			Debuglog.i("QRScanActivity", "frame: " + e);
		}
		if (text != null) {
			mHandler.obtainMessage(MSG_DECODED, text).sendToTarget();
		} else {
			mHandler.sendEmptyMessage(MSG_NOT_FOUND);
		}
	}

	/**
	 * The text of the QR code in the picture, or null when there is none.
	 */
	private String decode(LuminanceSource source) {
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/**
	 * Reads a picture of the album (scaled down to at most about 1000 px) on the decode thread.
	 */
	private void decodePicture(final Uri uri) {
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					InputStream in = getContentResolver().openInputStream(uri);
					BitmapFactory.decodeStream(in, null, options);
					if (in != null) in.close();
					int sample = 1;
					while (Math.max(options.outWidth, options.outHeight) / sample > 1000) {
						sample *= 2;
					}
					options = new BitmapFactory.Options();
					options.inSampleSize = sample;
					in = getContentResolver().openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
					if (in != null) in.close();
					if (bitmap != null) {
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						int[] pixels = new int[w * h];
						bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
						bitmap.recycle();
						text = decode(new RGBLuminanceSource(w, h, pixels));
					}
				} catch (Exception e) {
					Debuglog.i("QRScanActivity", "album picture: " + e);
				}
				if (text != null) {
					mHandler.obtainMessage(MSG_DECODED, text).sendToTarget();
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showText(getString(R.string.sQRScanNoCode));
						}
					});
				}
			}
		});
	}

	/**
	 * Opens what the code points to (see the class comment).
	 */
	private void handleResult(String text) {
		if (TextUtils.isEmpty(text)) {
			resumeScan();
			return;
		}
		text = text.trim();
		long userId = getBoobuzUserId(text);
		if (userId > 0) {
			ContactLogic.getInstance().jump2contactInfoPage(this, userId, null, null, 0);
			finish();
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent;
			if (text.contains("codelogin")) {
				intent = new Intent(this, QRCodeLoginActivity.class);
			} else {
				intent = new Intent(this, BrowserActivity.class);
			}
			intent.putExtra("url", text);
			startActivity(intent);
			finish();
		} else {
			showText(text);
		}
	}

	/**
	 * The user id carried by a business-card link "...?boobuz=TOKEN" (Tools.encryptBoobuz: the
	 * decimal id in URL-safe Base64), or 0 for any other text.
	 */
	static long getBoobuzUserId(String text) {
		int index = text.indexOf("boobuz=");
		if (index < 0) {
			return 0;
		}
		String token = text.substring(index + "boobuz=".length());
		int end = token.indexOf('&');
		if (end >= 0) {
			token = token.substring(0, end);
		}
		try {
			String id = new String(Base64.decode(token, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8");
			return id.matches("\\d{1,18}") ? Long.parseLong(id) : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	private void showText(String text) {
		scanning = false;
		new AlertDialog.Builder(this)
				.setMessage(text)
				.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						resumeScan();
					}
				})
				.show();
	}

	private void resumeScan() {
		if (camera != null && !isFinishing()) {
			scanning = true;
			requestFrame();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.qr_album) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			try {
				startActivityForResult(intent, REQUEST_ALBUM);
			} catch (Exception e) {
				Debuglog.i("QRScanActivity", "no album: " + e);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
			scanning = false;
			decodePicture(data.getData());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
