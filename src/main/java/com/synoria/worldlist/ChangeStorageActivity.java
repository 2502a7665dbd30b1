/*
 * Lets the user move the app's data folder between the first and second entries of
 * StorageManager.paths, showing free and total space for each and marking the saved choice from
 * SettingUtil. Confirming a move checks the source size against free space, then copyFile starts a
 * copy thread and a polling thread that posts progress to copyHandler while
 * SynoriaApplication.isChangeStoragePosition is true. After a successful copy, the source is
 * emptied and COPY_SUCCESS is posted. The handler or the cancel callback clears the shared flag,
 * which also ends the polling loop.
 */
package com.synoria.worldlist;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.StorageManager;
import com.synoria.map.Utils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.ChangeStorageDialog;
import com.synoria.views.ConfirmChangeStorageDialog;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.cityinfo.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

public class ChangeStorageActivity extends SwipeBackActivity implements View.OnClickListener{
	private Context mContext;
	private View innerStorageView,sdCardView;
	private TextView innerSizeText;
	private TextView sdCaredSizeText;
	private View innerImg,sdCradImg;
	/**
	 * Index into paths of the current data location: 0 is internal, 1 is the second path, and it
	 * stays -1 until fillData reads the saved setting. onClick ignores taps on the row that is
	 * already selected.
	 */
	private int selectPos = -1;
	private TextView innerStoragePath,sdCardStoragePath;
	/**
	 * Free space values from Utils.getAvailableSpaceGb, compared directly with resource before a
	 * move is allowed.
	 */
	private long sdCardSpaceSize = 0;
	private long innerSpaceSize = 0;
	String resourceSize = "";
	/**
	 * Size of the source data, measured before copying; the COPYING branch divides by it and skips
	 * the update while it is 0.
	 */
	long resource = 0;
	private String[] paths;
    /**
     * Saved through putChangeStorageInfo when a move starts; copyHandler resets the stored value
     * to "" on success or failure.
     */
    public static String inside2Outside ="inside2Outside";
	public static String outside2Inside = "outSide2Inside";
	/**
	 * Cancelling clears the shared flag, which stops the polling loop, and deletes only the partly
	 * written target; issuccess is false, so no success message is posted.
	 */
	ChangeStorageDialog.ChangeStorageCallBack callBack = new ChangeStorageDialog.ChangeStorageCallBack() {
		@Override
		public void cancel() {
			if( dialog != null ){
				dialog.dismiss();
			}
			SynoriaApplication.isChangeStoragePosition = false;
			deleteMapDirectory(targetPathProgress,false);
			Tools.showToast(R.string.sCanceled);
		}
	};
	ConfirmChangeStorageDialog confirmDialog;
	ChangeStorageDialog  dialog;
	/**
	 * Target folder of the current copy, read by the polling thread and by the cancel callback.
	 */
	private String targetPathProgress = "";
	public final int COPY_SUCCESS = 1;
	public final int COPY_FAILED = 2;
	public final int COPYING = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_storage);
		mContext = this;
		initView();
		
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(dialog != null){
			dialog.setWindow(mContext);
		}
		if(confirmDialog != null){
			confirmDialog.setWindow(mContext);
		}
	}


	private void initView(){
		((TextView) findViewById(R.id.top_bar_title)).setText(R.string.sStoragePosition);
		innerStorageView = findViewById(R.id.innerstorage_layout);
		innerStorageView.setOnClickListener(this);
		sdCardView = findViewById(R.id.sd_storage_layout);
		sdCardView.setOnClickListener(this);
		innerSizeText = (TextView) findViewById(R.id.innner_storage_size);
		sdCaredSizeText = (TextView) findViewById(R.id.sd_storage_size);
		innerImg = findViewById(R.id.inner_select_img);
		sdCradImg = findViewById(R.id.sd_select_img);
		innerStoragePath = (TextView) findViewById(R.id.inner_storage_path);
		sdCardStoragePath = (TextView) findViewById(R.id.sdcard_storage_path);
		fillData();

	}
	
	/**
	 * With no paths, nothing is filled in; with exactly one path, the SD row is hidden, so
	 * copy2SdCard cannot be reached from it. Each size label reads "free/total", and both values
	 * are divided by 1024 before formatting.
	 */
	private void fillData(){
		selectPos = SettingUtil.getInstance().getSelectPos();
		paths = StorageManager.paths;
		if( paths == null || paths.length == 0 ){
			return;
		}
		innerStoragePath.setText(paths[0]+"/Android/data/"+Utils.getPackageName(mContext)+"/");
		innerSpaceSize = Utils.getAvailableSpaceGb(paths[0]);
		long innerTotal = getMemoryInfo(new File(paths[0]));
		String totalStr = UnitConvert.getFileSizeStr((int) (innerTotal/1024),true);
		String usedStr  = UnitConvert.getFileSizeStr(innerSpaceSize/1024,true);
		innerSizeText.setText(usedStr +"/"+totalStr);

		if( paths.length > 1 ){
			sdCardStoragePath.setText(paths[1]+"/Android/data/"+Utils.getPackageName(mContext)+"/");
			sdCardView.setVisibility(View.VISIBLE);
			sdCardSpaceSize = Utils.getAvailableSpaceGb(paths[1]);
			long sdcardTotal =  getMemoryInfo(new File(paths[1]));
			String sdTotalStr = UnitConvert.getFileSizeStr(sdcardTotal/1024,true);
			String sdUsedStr = UnitConvert.getFileSizeStr(sdCardSpaceSize/1024,true);
			sdCaredSizeText.setText(sdUsedStr +"/"+ sdTotalStr);
		}else{
			sdCardView.setVisibility(View.GONE);
		}

		if(selectPos == 0) {//store in innerStorage
			innerImg.setVisibility(View.VISIBLE);
			sdCradImg.setVisibility(View.GONE);
		} else if( selectPos == 1 ){
			innerImg.setVisibility(View.GONE);
			sdCradImg.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.innerstorage_layout:
			// The flag is global, so a tap during any running move is ignored, not only a tap on
			// the current row.
			if( selectPos == 0 || SynoriaApplication.isChangeStoragePosition ){
				return;
			}

			confirmDialog = new ConfirmChangeStorageDialog(mContext, mContext.getString(R.string.sInternalStorageNoColon), new ConfirmChangeStorageDialog.ConfirmDialogCallBack() {
				@Override
				public void onClick(int id) {
					if( id == R.id.cancel ){
						confirmDialog.dismiss();
					}else if( id == R.id.confirm ){
						confirmDialog.dismiss();
						copy2InnerSotrage();
					}
				}
			});
			confirmDialog.show();

			break;
		case R.id.sd_storage_layout:
			if( selectPos == 1 || SynoriaApplication.isChangeStoragePosition ){
				return;
			}
			confirmDialog = new ConfirmChangeStorageDialog(mContext, mContext.getString(R.string.sOuterStorageNoColon), new ConfirmChangeStorageDialog.ConfirmDialogCallBack() {
				@Override
				public void onClick(int id) {
					if( id == R.id.cancel ){
						confirmDialog.dismiss();
					}else if( id == R.id.confirm ){
						confirmDialog.dismiss();
						copy2SdCard();
					}
				}
			});
			confirmDialog.show();
		default:
			break;
		}
	}
	
	/**
	 * Returns silently if there are no paths or the configured source folder is missing. The flag
	 * is set only after copyFile has started its threads; the polling thread sleeps 500 ms before
	 * testing the flag, so its loop does not end before this line runs.
	 */
	public void copy2InnerSotrage(){
		String[] paths = StorageManager.paths;
		String sourcePath = Utils.getConfig("storageDiskBoobuz") + "/Android/data/"+Utils.getPackageName(mContext)+"/";
		if( paths == null || paths.length == 0 ){
			return;
		}
		//is inner storage enough?
		File sourceFile = new File(sourcePath);
		if( !sourceFile.exists()){
			return;
		}
		resource = Tools.getMapFileSize(sourceFile);
		// Example: a 3 GB source with 2 GB free shows a toast, and nothing is copied.
		if( (resource) > innerSpaceSize ){//not enough
			Tools.showToast(R.string.sNotEnoughSpace);
			return;
		}else{
			resourceSize = UnitConvert.getFileSizeStr(resource/1024,true);
		}
		copyFile(paths[0]+"/Android/data/"+Utils.getPackageName(mContext)+"/",sourcePath);
		SynoriaApplication.isChangeStoragePosition = true;
		SettingUtil.getInstance().putChangeStorageInfo(outside2Inside);
		dialog = new ChangeStorageDialog(mContext, callBack);
		dialog.show();

	}
	
	/**
	 * Mirrors copy2InnerSotrage but targets paths[1], which exists because the SD row is visible
	 * only when there is a second path.
	 */
	public void copy2SdCard(){
		String[] paths = StorageManager.paths;
		String sourcePath = Utils.getConfig("storageDiskBoobuz") + "/Android/data/"+Utils.getPackageName(mContext)+"/";
		if( paths == null || paths.length == 0 ){
			return;
		}

		File sourceFile = new File( sourcePath);
		if( !sourceFile.exists() ){
			return;
		}
		
		resource = Tools.getMapFileSize(sourceFile);
		if( (resource) > sdCardSpaceSize ){//not enough
			Tools.showToast(R.string.sNotEnoughSpace);
			return;
		}else{
			resourceSize = UnitConvert.getFileSizeStr(resource/1024,true);
		}
		copyFile(paths[1] + "/Android/data/"+Utils.getPackageName(mContext)+"/", sourcePath);
		SynoriaApplication.isChangeStoragePosition = true;
		SettingUtil.getInstance().putChangeStorageInfo(inside2Outside);


		dialog = new ChangeStorageDialog(mContext, callBack);
		dialog.show();

	}
	/**
	 * The first thread runs FileUtils.copyMap. On success it deletes the source with issuccess
	 * true, so COPY_SUCCESS is posted only after that deletion runs. On cancel it deletes the
	 * target. An IOException is logged under paths[0] and posts COPY_FAILED.
	 */
	public void copyFile(final String targetPath,final String resourcePath){
		targetPathProgress = targetPath;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtils.copyMap(resourcePath,targetPath,new FileUtils.CopyMapCallBack() {
						@Override
						public void copySuccess() {
							deleteMapDirectory(resourcePath,true);
						}

						@Override
						public void copyCancel() {
							deleteMapDirectory(targetPath,false);
						}
					});
				} catch (IOException e) {
					String path = paths[0]+"/Android/data/";
					Utils.writeLog("Copy Failed-"+ Tools.getTime()+"-->"+e.toString(),"copyDataLog.txt",path);
					e.printStackTrace();
					copyHandler.sendEmptyMessage(COPY_FAILED);
				}

			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The target size is measured again on every pass and posted as a COPYING message.
				// The loop runs until the handler or the cancel callback clears the flag.
				while(SynoriaApplication.isChangeStoragePosition){
					File  f= new File(targetPathProgress);
					long size = Tools.getMapFileSize(f);
					if( f.exists() ){
						copyHandler.sendMessage(copyHandler.obtainMessage(COPYING,size));
					}
				}
			}
		}).start();
	}

	/**
	 * 删除指定地图目录
	 *
	 * @param sPath
	 *            被删除目录
	 * @param issuccess
	 *            删除完成后是否通知复制成功
	 */
	public void deleteMapDirectory(final String sPath, final boolean issuccess) {

		// If the folder is already gone, the method returns here, so no COPY_SUCCESS is posted
		// even when issuccess is true.
		File testFile = new File( sPath );
		if( !testFile.exists() ){
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {

				String dirPath = sPath;
				// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
				if (!dirPath.endsWith(File.separator)) {
				  dirPath = sPath + File.separator;
				}

				File dirFile = new File(dirPath);		// 如果dir对应的文件不存在，或者不是一个目录，则退出
				if (!dirFile.exists() || !dirFile.isDirectory()) {
					return ;
				}
				// Each file and subfolder is deleted except subfolders named "files", and the
				// folder itself is kept. The loop stops at the first failure, but COPY_SUCCESS is
				// still posted afterwards when issuccess is true.
				boolean flag = true;					// 删除文件夹下的所有文件(包括子目录)
				File[] files = dirFile.listFiles();
				if( files == null ){
					return ;
				}
				for (int i = 0; i < files.length; i++) 	// 删除子文件
				{
					if (files[i].isFile()) {			// 删除子文件
						flag = FileUtils.deleteFile(files[i].getAbsolutePath());
					}  else {
						// "files" 目录保留
						if( !files[i].getName().equals("files")) {
							flag = FileUtils.deleteDirectory(files[i].getAbsolutePath());    // 删除子目录
						}
					}

					if (!flag) {		// 如果删除文件失败，则退出循环
						break;
					}
				}
				if( issuccess ){
					copyHandler.sendEmptyMessage(COPY_SUCCESS);
				}
			}
		}).start();

	}
	/**
	 * Created during field initialisation on the UI thread, so messages from the worker threads
	 * are handled there, where the dialog can be updated.
	 */
	Handler copyHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COPY_SUCCESS:
				try {
					if( dialog != null ){
						dialog.setProgress("Success");
					}
					SettingUtil.getInstance().putChangeStorageInfo("");
					SynoriaApplication.isChangeStoragePosition = false;
					break;
				}catch (Exception e){
					break;
				}

			case COPY_FAILED:
				try {
					if( dialog != null ){
						dialog.setProgress("Failed");
					}
					SettingUtil.getInstance().putChangeStorageInfo("");
					SynoriaApplication.isChangeStoragePosition = false;
					break;
				}catch (Exception e){
					break;
				}

			case COPYING:
				// obj is the Long target size posted by the polling thread. The displayed progress
				// is derived through Tools.operFloat from that size, resource and 100f.
				long _progress = (Long)msg.obj;
				if(resource != 0)
				{
					NumberFormat numberFormat = NumberFormat.getInstance();
					numberFormat.setMaximumFractionDigits(0);

				String result = "";
					result = ""+Tools.operFloat(Tools.operFloat(_progress, resource, 4), 100f, 3);
					if( dialog != null  ){
						dialog.setProgress(result);
					}
				}
			}
		}
	};
	/**
	 * Total capacity in bytes, computed as block count times block size; for example, 1,000,000
	 * blocks of 4096 bytes give 4,096,000,000.
	 */
	private long getMemoryInfo(File path) {
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize ;
	}
}
