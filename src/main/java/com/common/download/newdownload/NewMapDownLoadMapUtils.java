/*
 * Keeps per-city map package downloads moving through a set of string state codes stored in
 * DownloadOperDb rows (NewMapDownBean). Each row has an overall downType plus separate codes for
 * the navigation, trip and merge parts. Start, pause, failure, success and network-change handlers
 * rewrite these codes, then start or stop MapDownloadService, and after a finish or pause they
 * pick the next waiting row. Installed versions are read from the unzipped folders on disk, and
 * online versions come from CommonApplication.apkVersionInfo. Shared state lives in
 * CommonApplication statics (handler, queue, city tree, version info) and in two static fields
 * here. A start always passes through preDownloadJudge, and the base package (id 9999) is fetched
 * before any other map.
 */
package com.common.download.newdownload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.ApkVersionInfo;
import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.MapDownloadEvent;
import com.common.beans.NewMapDownBean;
import com.common.beans.State;
import com.synoria.map.adapters.ClickCallBack;
import com.common.callback.IsDownloadMapCallBack;
import com.common.db.DownloadOperDb;
import com.common.download.DownloadMapUtils;
import com.common.download.MapDownloadNotificationUtils;
import com.common.download.MapDownloadService;
import com.common.download.MapUpdateLogic;
import com.common.download.UnZipMapPackageThread;
import com.common.file.FileUtil;
import com.common.utils.R;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.map.logics.DialogShowLogic;
import com.common.utils.tools.Tools;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Stateless helper class whose static methods all read and write the same CommonApplication
 * statics and download table rows, so calls from different screens see each other's effects at
 * once.
 */
public class NewMapDownLoadMapUtils
{
	/**
	 * Starts at 1 and is raised to 2 the first time the all-download 4G dialog is shown; being
	 * static, that dialog then appears once per process.
	 */
	static int isShow4g=1;

	/**
	 * Gates every download start. In order it checks connectivity, then that version info is
	 * loaded, then DownloadMapUtils.isNewVersion, and on any failure it reports false. On mobile
	 * data without Wi-Fi it may ask the user first. On Wi-Fi, or once mobile data has been
	 * accepted, it reports true. The callback can fire later from a dialog button, so callers must
	 * treat it as asynchronous.
	 */
	public static void preDownloadJudge(final Context mContext, final IsDownloadMapCallBack clickCallBack){
		boolean isNetWorkOk = netWorkJudge();
		if (!isNetWorkOk) {
			CommonTools.showToast(R.string.sAlertNetError);
			if(clickCallBack!=null){
				clickCallBack.isDownload(false);
			}
			return;
		}
		// Without the online version table no package name or URL can be built, so this branch
		// calls setVersionCode with the zip folder path, shows a "getting info" toast and refuses
		// the start; the user has to try again.
		if(CommonApplication.apkVersionInfo==null){
			DownloadMapUtils.setVersionCode(getZipFolderPath(),null);
			CommonTools.showToast(R.string.sGettingDownloadInfo);
			if(clickCallBack!=null){
				clickCallBack.isDownload(false);
			}
			return;
		}
		// A false result blocks every map download and offers the app update dialog instead.
		boolean isNewVersion=DownloadMapUtils.isNewVersion();
		if (!isNewVersion) {
			showUpdateApkDialog(mContext);
			if(clickCallBack!=null){
				clickCallBack.isDownload(false);
			}
			return;
		}
		// Connected but not on Wi-Fi means the traffic would go over mobile data; once
		// isUse4GDialog is true the user has already agreed and no dialog is shown.
		if (Tools.isNetworkConnected() && !Tools.isWifiOk()) {
			if (CommonApplication.isUse4GDialog) {
				if(clickCallBack!=null){
					clickCallBack.isDownload(true);
				}
			}else{
				if(CommonApplication.isDownAllUse4GDialogA){
					// When isShow4g is no longer 1, nothing in this branch runs and the callback
					// is never called, so the start is silently dropped.
					if (isShow4g == 1) {
						isShow4g++;
                        DialogShowLogic.showUse4GDialog(R.string.sUsing4G,mContext, new ClickCallBack() {
                            @Override
                            public void onCallBack(int pos) {
                                if(clickCallBack!=null){
                                    clickCallBack.isDownload(true);
                                    CommonApplication.setIsUse4GDialog(true);
                                }
                            }
                        });
					}
				}else{
                    // Here the dialog is shown on every call until the user confirms, and
                    // confirming sets isUse4GDialog so later calls go straight through.
                    DialogShowLogic.showUse4GDialog(R.string.sUsing4G,mContext, new ClickCallBack() {
                        @Override
                        public void onCallBack(int pos) {
                            if(clickCallBack!=null){
                                clickCallBack.isDownload(true);
                                CommonApplication.setIsUse4GDialog(true);
                            }
                        }
                    });
				}
			}
		}else{
			// Reached when there is no mobile-only connection, which in practice means Wi-Fi.
			if(clickCallBack!=null){
				clickCallBack.isDownload(true);
			}
		}
	}

	/**
	 * Compares cityId with the row that findFirstMapDowning returns. That row is dereferenced
	 * without a check, so a downing row must exist when this is called.
	 */
	public static boolean isDowning(int cityId){
		DownloadOperDb.getInstance();
		NewMapDownBean newMapDownBean = DownloadOperDb.findFirstMapDowning();

		if(newMapDownBean.getMapDownId()==cityId){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * The dialog cannot be cancelled by tapping outside. Update hands off to
	 * CommonApplication.updateApkCallBack, if one is set, and does not dismiss the dialog itself.
	 * Cancel only dismisses it.
	 */
	public static void showUpdateApkDialog(final Context context){
		AlertDialog showDownloadDialog=new AlertDialog.Builder(context)
				.setCancelable(false)
				.setMessage(context.getString(R.string.sUpdateMapAndApkTip))
				.setPositiveButton(context.getString(R.string.sUpdate), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						if(CommonApplication.updateApkCallBack!=null){
							CommonApplication.updateApkCallBack.updateApk();
						}
					}
				})
				.setNegativeButton(context.getString(R.string.sCancel),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int id){
						dialog.dismiss();
					}
				})
				.create();
		showDownloadDialog.show();
	}

	//remove Duplicate id from List
	public static List removeDuplicate(List list) {
		// Works in place and returns the same list object. Passing through a HashSet drops
		// duplicates by equals/hashCode but loses the original order, so [3, 1, 3] may come back
		// as [1, 3].
		HashSet h = new HashSet(list);
		list.clear();
		list.addAll(h);
		return list;
	}
	/**
	 * Walks the State → Country → city tree. It returns null when the tree is not loaded and an
	 * empty CityItemInfo when the id is not found, so callers cannot use null to mean "not found".
	 * Countries with a null city list are skipped.
	 */
	public static CityItemInfo getCityItemById(int id) {
		if(CommonApplication.allWordCity == null) {
			return null;
		}
		for(int i = 0;i < CommonApplication.allWordCity.getStateList().size();i ++) {
			State state = CommonApplication.allWordCity.getStateList().get(i);
			for(int j = 0;j < state.getCountryList().size();j ++) {
				Country country = state.getCountryList().get(j);
				if(country.getCityItemInfoList() != null) {
					for(int k = 0;k < country.getCityItemInfoList().size();k ++) {
						CityItemInfo cityItemInfo = country.getCityItemInfoList().get(k);
						if(cityItemInfo.getCityId() == id) {
							return cityItemInfo;
						}
					}
				}
			}
		}

		return new CityItemInfo();
	}

	/**
	 * Same State → Country walk as getCityItemById, matched on country id. It returns null when
	 * the tree is not loaded and an empty Country when nothing matches.
	 */
	public static Country getCountryById(int id){
		if(CommonApplication.allWordCity == null) {
			return null;
		}
		for(int i = 0;i < CommonApplication.allWordCity.getStateList().size();i ++) {
			State state = CommonApplication.allWordCity.getStateList().get(i);
			for(int j = 0;j < state.getCountryList().size();j ++) {
				Country country = state.getCountryList().get(j);
				  if(country.getCountryId()==id){
					return country;
				}
			}
		}

		return new Country();
	}


	/**
	 * Returns the installed trip package version for a city, read from the folder under
	 * get0TFolderPath. Results: 0 when the folder is missing, 1 when the folder exists but has no
	 * package.version, otherwise the parsed first line. When that parse fails, it falls back to
	 * the first line of package.date. For example, a version file holding "12" gives 12.
	 */
	public static int getNativeTripMapVersion(int cityId){
	    
		String uncompressedZipPackagePath=get0TFolderPath()+cityId;
		int version=0;
		File fileFolder=new File(uncompressedZipPackagePath);
		// if folder directory exist
		if(!fileFolder.exists()) {
			version = 0;
		}else{
			// read package file  version if package.version is exist
			File openfile=new File(uncompressedZipPackagePath,
					"package.version");
			// A folder without package.version still counts as installed, and it reports 1 so it
			// is greater than 0 but lower than any real online version.
			if(!openfile.exists()) {
				version=1;
			}else{
				BufferedReader reader=null;
				try{
					reader=new BufferedReader(new
							FileReader(openfile));
					// An empty file makes readLine return null and the toString call throw; the
					// catch turns that, or a non-numeric line, into 0, which then triggers the
					// package.date fallback.
					String tempString = reader.readLine();
					tempString = tempString.toString();
					reader.close();
					version = Integer.valueOf(tempString.trim());
				} catch(Exception e) {
					e.printStackTrace();
					version=0;
				} finally {
					if(reader != null){
						try {
							reader.close();
						} catch(IOException e1) {
						}
					}
				}

				// read package.date if package.version gave no version
				if(version == 0) {
					// Only runs when package.version existed but did not yield a number; the date
					// file's first line must also parse as an int or the result stays 0.
					File openfile2=new File(uncompressedZipPackagePath,
							"package.date");
					if(openfile2.exists()) {
						reader=null;

						try {
							reader=new BufferedReader(new
									FileReader(openfile2));
							String tempString = reader.readLine();
							tempString = tempString.toString();
							reader.close();
							version = Integer.valueOf(tempString.trim());
						} catch(Exception e) {
							e.printStackTrace();
							version=0;
						} finally {
							if(reader != null){
								try {
									reader.close();
								} catch(IOException e1) {
								}
							}
						}
					}
				}
			}
		}
		return version;
	}

    /**
     * 地图下载wifi后网络变成可用，下载数据库相关数据处理
     */
	public static void mapDownNetworkOK(Context mContext) {
		// Rows stopped by a network error or failure are resumed. Part codes "8" and "6" go back
		// to "1" and the row's downType to "1", then the row is saved before newAutoStartDownload,
		// which reads the table again.
		List<NewMapDownBean> netErrorDownBeanList = DownloadOperDb.getInstance().findFirstNetErrorLoading();
		if (netErrorDownBeanList != null && netErrorDownBeanList.size() > 0) {
			for (int i = 0; i < netErrorDownBeanList.size(); i++) {
				NewMapDownBean netErrorDownBean = netErrorDownBeanList.get(i);
				// Each part is checked separately, so a row may have several parts reset at once;
				// the emptiness check keeps a missing part from being matched.
				if ((!TextUtils.isEmpty(netErrorDownBean.getMergeType()) && netErrorDownBean.getMergeType().equals("8")
						|| !TextUtils.isEmpty(netErrorDownBean.getMergeType()) && netErrorDownBean.getMergeType().equals("6"))) {
					netErrorDownBean.setMergeType("1");
				}
				if ((!TextUtils.isEmpty(netErrorDownBean.getNavigationDownType()) && netErrorDownBean.getNavigationDownType().equals("8")
						|| !TextUtils.isEmpty(netErrorDownBean.getNavigationDownType()) && netErrorDownBean.getNavigationDownType().equals("6"))) {
					netErrorDownBean.setNavigationDownType("1");
				}
				if ((!TextUtils.isEmpty(netErrorDownBean.getTripDownType()) && netErrorDownBean.getTripDownType().equals("8")
						|| !TextUtils.isEmpty(netErrorDownBean.getTripDownType()) && netErrorDownBean.getTripDownType().equals("6"))) {
					netErrorDownBean.setTripDownType("1");
				}
				netErrorDownBean.setDownType("1");


				DownloadOperDb.getInstance().updateMapDownAllas(netErrorDownBean);

				// newAutoStartDownload may end up starting a different row than this one if
				// another row is already marked as downing.
				DownloadInfo downloadInfo = getDownloadInfoById(netErrorDownBean.getMapDownId());
				newAutoStartDownload(mContext, downloadInfo);
			}
		}

		// Rows parked as waiting when the network dropped ("7" in a part) go back to the normal
		// waiting code "3", so loopWaitingDown will pick them up again.
		List<NewMapDownBean> errorWaitingList = DownloadOperDb.getInstance().findAllNetErrorWaitingDownMap();
		if (errorWaitingList != null && errorWaitingList.size() > 0) {
			for (int i = 0; i < errorWaitingList.size(); i++) {
				if ((!TextUtils.isEmpty(errorWaitingList.get(i).getNavigationDownType()) && errorWaitingList.get(i).getNavigationDownType().equals("7"))) {
					errorWaitingList.get(i).setNavigationDownType("3");
				}
				if ((!TextUtils.isEmpty(errorWaitingList.get(i).getTripDownType()) && errorWaitingList.get(i).getTripDownType().equals("7"))) {
					errorWaitingList.get(i).setTripDownType("3");
				}
				if ((!TextUtils.isEmpty(errorWaitingList.get(i).getMergeType()) && errorWaitingList.get(i).getMergeType().equals("7"))) {
					errorWaitingList.get(i).setMergeType("3");
				}
				errorWaitingList.get(i).setDownType("3");

				DownloadOperDb.getInstance().updateMapDownAllas(errorWaitingList.get(i));
			}
		}
	}
    /**
     * 地图下载无wifi或者没有网络，下载数据库相关数据处理
     */
	public static  void mapDownNetworkNO(){
		// Only the overall downType is changed for the active row: normal download "1" becomes "8"
		// and update "16" becomes "17". The part codes stay as they were.
		NewMapDownBean newMapDownBean = DownloadOperDb.getInstance().findFirstMapDowning();
		if(newMapDownBean!=null) {
			if ((!TextUtils.isEmpty(newMapDownBean.getDownType()) && newMapDownBean.getDownType().equals("1"))) {
				newMapDownBean.setDownType("8");
			}
			if ((!TextUtils.isEmpty(newMapDownBean.getDownType()) && newMapDownBean.getDownType().equals("16"))) {
				newMapDownBean.setDownType("17");
			}
			DownloadOperDb.getInstance().updateMapDownAllas(newMapDownBean);
		}

		// Both waiting codes, "3" for new downloads and "19" for updates, collapse to "7". The
		// list is used without a null check, so findAllWaitingDownMap must return a list.
		List<NewMapDownBean> waitingList=DownloadOperDb.getInstance().findAllWaitingDownMap();
		if(waitingList.size()>0){
			for(int i=0;i<waitingList.size();i++){
				if ((!TextUtils.isEmpty(waitingList.get(i).getDownType()) && waitingList.get(i).getDownType().equals("3"))){
					waitingList.get(i).setDownType("7");
				}
				if ((!TextUtils.isEmpty(waitingList.get(i).getDownType()) && waitingList.get(i).getDownType().equals("19"))){
					waitingList.get(i).setDownType("7");
				}

				DownloadOperDb.getInstance().updateMapDownAllas(waitingList.get(i));
			}
		}
	}
	/**
	 * Installed navigation version for a city, read from the folder under get0FolderPath plus the
	 * city id, for example ".../0/42". It returns 0 when the folder is missing, 1 when
	 * package.version is absent, and otherwise the parsed first line. An unreadable or non-numeric
	 * first line gives 0. Unlike the trip reader, there is no package.date fallback.
	 */
	public static int getNativeMapVersion(int cityId){

	    String uncompressedZipPackagePath=get0FolderPath()+cityId;

		int version=0;
		File fileFolder=new File(uncompressedZipPackagePath);
		// if folder directory exist
		if(!fileFolder.exists()) {
			version = 0;
		}else{
		// read package file  version if package.version is exist
		File openfile=new File(uncompressedZipPackagePath,
				"package.version");
		// A present folder without a version file reports 1 so it still counts as installed.
		if(!openfile.exists()) {
			version=1;
		}else{
			BufferedReader reader=null;
			try{
				reader=new BufferedReader(new
					FileReader(openfile));
				String tempString = reader.readLine();
				tempString = tempString.toString();
				reader.close();
				version = Integer.valueOf(tempString.trim());
			} catch(Exception e) {
					e.printStackTrace();
					version=0;
			} finally {
				if(reader != null){
					try {
						reader.close();
					} catch(IOException e1) {
					}
				}
			}
	       }
		}
	    return version;
	}

	/**
	 * Returns the first line of package.date in the navigation folder as it stands, untrimmed. The
	 * result is "" when the folder or file is missing, and also on any read error, including an
	 * empty file where readLine yields null.
	 */
	public static String getNativeMapDate(int cityId) {
		
	    String uncompressedZipPackagePath=get0FolderPath()+cityId;
		String date="";
		File fileFolder=new File(uncompressedZipPackagePath);
		// if folder directory exist
		if (!fileFolder.exists()) {
		} else {
			// read package.date if it exists
			File openfile=new File(uncompressedZipPackagePath,
					"package.date");
			if (openfile.exists()) {
				BufferedReader reader=null;
				try {
					reader=new BufferedReader(new
							FileReader(openfile));
					String tempString = reader.readLine();
					date = tempString.toString();
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e1) {
						}
					}
				}
			}
		}
		return date;
	}
    //map package unzip path
	public static String get0FolderPath() {
		// The city id is appended directly by callers, so the unzipped navigation package for city
		// 42 lives in "<root>/Android/data/com.synoria.worldlist/0/42".
		return CommonApplication.keyDownloadStorageRoot+ "/Android/data/com.synoria.worldlist/0/";
	}

	/**
	 * Root for unzipped trip packages; getNativeTripMapVersion and the delete helpers append the
	 * city id, for example ".../0t/42".
	 */
	public static String get0TFolderPath() {
		return CommonApplication.keyDownloadStorageRoot + "/Android/data/com.synoria.worldlist/0t/";
	}

	/**
	 * 该方法是为了兼容老版本的地图下载功能
	 */
	public static void compatibleOldDb(){
	    // The city ids come from the numeric folder names under get0FolderPath. Ids that the city
	    // tree does not know are dropped before comparing.
	    List<Integer> mapDownedList=getDownloadedMaplist();

		DownloadOperDb.getInstance();
		List<NewMapDownBean> newMapDownBeanList=DownloadOperDb.findALLDownMap();
		
		List<Integer> mapDownedDBList=new ArrayList<>();
		List<Integer> diffrentIdList=new ArrayList<>();
		List<Integer> oldMapList=new ArrayList<>();
		
		// The index is stepped back after each removal so the element that moved into the freed
		// slot is not skipped.
		for(int i=0;i<mapDownedList.size();i++){
			DownloadInfo downloadInfo= getDownloadInfoById(mapDownedList.get(i));
			if(downloadInfo==null||downloadInfo.getCityItemInfo()==null){
				mapDownedList.remove(i);
				i--;
			}
		}

		if(newMapDownBeanList!=null&&newMapDownBeanList.size()>0){
			for(int i=0;i<newMapDownBeanList.size();i++){
				mapDownedDBList.add(newMapDownBeanList.get(i).getMapDownId());
			}
		}

		// When the table already has rows, the kept ids are those present in the table but missing
		// from the folder list; if the folder list is empty, nothing is kept. When the table is
		// empty, every folder id is kept.
		if(mapDownedDBList!=null&&mapDownedDBList.size()>0){
			if(mapDownedList!=null&&mapDownedList.size()>0){
				diffrentIdList=getDiffrent(mapDownedDBList, mapDownedList);
			}
		}else{
			if(mapDownedList!=null&&mapDownedList.size()>0){
				diffrentIdList.addAll(mapDownedList);
			}
		}

		if(diffrentIdList!=null&&diffrentIdList.size()>0){
			oldMapList.addAll(diffrentIdList);
		}

		// Each kept id gets a fresh row built from its download info, forced to the finished code
		// "4" for both navigation and the row, and stamped with the installed navigation version
		// read from disk.
		if(oldMapList!=null&& oldMapList.size()>0){
			for(int m = 0; m < oldMapList.size(); m++) {
				DownloadInfo downloadInfo = getDownloadInfoById(oldMapList.get(m));
				NewMapDownBean newMapDownBean = downloadInfoToNewMapDownBean(downloadInfo);

				newMapDownBean.setNavigationDownType("4");
				newMapDownBean.setDownType("4");

				int nativeNavigationMapVersion = getNativeMapVersion(oldMapList.get(m));
				newMapDownBean.setNativeNavigationMapVersion(nativeNavigationMapVersion);

				DownloadOperDb.getInstance().saveDownMap(newMapDownBean);
			}
		}
		
	}
	/**
	 * Returns the items of list1 that list2 does not contain, in list1's order. Duplicates in
	 * list1 are kept. contains is linear, so the cost grows with the product of the two sizes.
	 */
	public static List<Integer> getDiffrent(List<Integer> list1,List<Integer> list2){     
		    System.nanoTime();
	        List<Integer> diff=new ArrayList<Integer>();    
	        for(Integer item : list1) {    
	            if(!list2.contains(item)) {    
	                diff.add(item);    
	            }    
	        }     
		    return diff;      
	    } 
	
	/**
	 * Returns the city ids whose unzipped navigation folders exist on disk, in listFiles order.
	 * listFiles gives null when the folder is missing or unreadable, and that yields an empty
	 * list.
	 */
	public static ArrayList<Integer> getDownloadedMaplist(){
	    
		ArrayList<Integer> maplist=new ArrayList<Integer>();
		File[] files=new File(NewMapDownLoadMapUtils.get0FolderPath()).listFiles();
		if(files==null){
		    maplist=new ArrayList<Integer>();
		}else{
		for (int i=0; i<files.length; i++) {
			File f=files[i];
			if (f.isDirectory()) {
				// not include the folder begins with '.'
				if(f.getPath().indexOf("/.")==-1) {
					// Only numeric folder names count: "42" adds 42, while "tmp" fails parseInt
					// and is skipped. Paths containing "/." (hidden folders) were already filtered
					// out.
					String strMapId=f.getName();
					int nMapId=-1;
					try{
						nMapId = Integer.parseInt(strMapId);
						maplist.add(nMapId);
					} catch(Exception e) {
						continue;
					}
				}
			}
		}
		}
		return maplist;
	}

    /**
     * 根据总共需要下载的大小和已经下载的大小，计算出当前的下载百分比
     * @param current
     * @param total
     * @return
     */
    public static int getProgress(long current, long total) {
        // Rounds up, so 1 of 3 bytes gives 33.33… and then 34, and any started download shows at
        // least 1. With total 0, floating-point division gives NaN for 0/0, which casts to 0, and
        // Infinity otherwise, which casts to Integer.MAX_VALUE.
        double i = (double) current / (double) total * 100;
        int progress =(int) Math.ceil(i);

        return progress;
    }

    /**
     * 网络判断是否可用
     * @return
     */
    public static boolean netWorkJudge(){
        // The result depends only on Tools.isNetworkConnected, because both mobile-data branches
        // set true. Whether Wi-Fi is used is judged separately in preDownloadJudge.
        boolean isOK = false;
        boolean isNetworkConnected = Tools.isNetworkConnected();
        if (isNetworkConnected) { // 网络连接可用

            boolean isMobileOk = Tools.isMobileOk();
            if (isMobileOk) { // 流量也可用
                isOK = true;
            } else {
                isOK = true;
            }
        } else { // 网络连接不可用
            isOK = false;
        }
        return isOK;
    }

    /**
     * DownloadInfo对象转换成NewMapDownBean对象
     * @param downloadInfo
     * @return
     */
    public static NewMapDownBean downloadInfoToNewMapDownBean(DownloadInfo downloadInfo){
        // Builds a new row in the active state "1" for exactly one kind of download. The merge
        // flag wins over the trip flag, and with neither set it is a navigation download. Only the
        // chosen part's code, paths and size are filled in; the other parts stay unset.
        NewMapDownBean newMapDownBean=new NewMapDownBean();

        newMapDownBean.setMapDownId(downloadInfo.getCityId());

        // Merge branch: the row keeps only a local temp path, named cityId + "m_" + version +
        // ".ziptemp". Its size is the integer sum of map and trip sizes, so "120" and "30" give
        // "150". parseInt throws if either size is null or not numeric.
        if (downloadInfo.isUpMergeDate()) {
            String mergePackageVersion=getDownloadMapMergePackageVersion(downloadInfo.getCityId());

            newMapDownBean.setMergeType("1");

            // Despite the variable name, this is the merge temp file path, for example
            // "42m_7.ziptemp" inside getZipFolderPath.
            String downTripMapNameUrl= getZipFolderPath()+downloadInfo.getCityId()+"m_"+mergePackageVersion+".ziptemp";
            newMapDownBean.setMergeUrl(downTripMapNameUrl);
            newMapDownBean.setMergeSize(Integer.parseInt(downloadInfo.getMapSize())+Integer.parseInt(downloadInfo.getTripSize())+"");

            newMapDownBean.setTwoUpdateMap(true);


            newMapDownBean.setMergeSize(Integer.parseInt(downloadInfo.getTripSize())+Integer.parseInt(downloadInfo.getMapSize())+"");
        }else{
            // Trip branch: downloads cityId + "t-" + version + ".zip" from DOWNLOADURL into cityId
            // + "t_" + version + ".ziptemp", so city 42 version 7 gives "42t-7.zip" and
            // "42t_7.ziptemp".
            if (downloadInfo.isUpTripDate()) {
                String tripPackageVersion=getDownloadMapTourverPackageVersion(downloadInfo.getCityId());

                String tripDownUrl= CommonVersionDef.DOWNLOADURL+ downloadInfo.getCityId()+"t-"+tripPackageVersion+".zip";
                newMapDownBean.setTripDownType("1");
                newMapDownBean.setTripDownUrl(tripDownUrl);

                String downTripMapNameUrl= getZipFolderPath()+downloadInfo.getCityId()+"t_"+tripPackageVersion+".ziptemp";
                newMapDownBean.setTripTempPathUrl(downTripMapNameUrl);
                newMapDownBean.setTripSize(downloadInfo.getTripSize()+"");
            }else{
                // Navigation branch: downloads cityId + "-" + version + ".zip" into cityId + "_" +
                // version + ".ziptemp", for example "42-7.zip" and "42_7.ziptemp". These temp
                // names must match the ones deleteZipPackage rebuilds.
                newMapDownBean.setNavigationDownType("1");

                String packageVersion= getDownloadMapPackageVersion(downloadInfo.getCityId());
                String downloadNaviUrl= CommonVersionDef.DOWNLOADURL+ downloadInfo.getCityId()+"-"+packageVersion+".zip";
                newMapDownBean.setNavigationDownUrl(downloadNaviUrl);

                String naviTempPath= getZipFolderPath()+downloadInfo.getCityId()+"_"+packageVersion+".ziptemp";
                newMapDownBean.setNavigationTempPathUrl(naviTempPath);
                newMapDownBean.setNavigationSize(downloadInfo.getMapSize()+"");
            }
        }

        // The overall downType "1" is what setDownloadStatusTextColor shows as downloading with a
        // percentage.
        newMapDownBean.setDownType("1");

        return newMapDownBean;
    }

    /**
     * DownloadInfo对象转换成NewMapDownBean对象
     * @param downloadInfo
     * @return
     */
    public static NewMapDownBean downWaittingInfoToNewMapDownBean(DownloadInfo downloadInfo){
        // Same layout as downloadInfoToNewMapDownBean, but every code is the waiting value "3", so
        // the row is queued for loopWaitingDown instead of being started.
        NewMapDownBean newMapDownBean=new NewMapDownBean();

        newMapDownBean.setMapDownId(downloadInfo.getCityId());

        // The merge branch here skips the size sum when either size is null, so the row is still
        // saved without a merge size.
        if (downloadInfo.isUpMergeDate()) {
            String mergePackageVersion=getDownloadMapMergePackageVersion(downloadInfo.getCityId());

            newMapDownBean.setMergeType("3");

            String downTripMapNameUrl= getZipFolderPath()+downloadInfo.getCityId()+"m_"+mergePackageVersion+".ziptemp";
            newMapDownBean.setMergeUrl(downTripMapNameUrl);
            if(downloadInfo.getMapSize()!=null&&downloadInfo.getTripSize()!=null) {
                newMapDownBean.setMergeSize(Integer.parseInt(downloadInfo.getMapSize())+Integer.parseInt(downloadInfo.getTripSize())+"");
            }

            newMapDownBean.setTwoUpdateMap(true);
        }else{
            if (downloadInfo.isUpTripDate()) {
                // For a queued trip download the navigation part is marked finished ("4"), because
                // the trip package is only fetched on top of an installed map.
                newMapDownBean.setNavigationDownType("4");

                String tripPackageVersion=getDownloadMapTourverPackageVersion(downloadInfo.getCityId());

                String tripDownUrl= CommonVersionDef.DOWNLOADURL+ downloadInfo.getCityId()+"t-"+tripPackageVersion+".zip";
                newMapDownBean.setTripDownType("3");
                newMapDownBean.setTripDownUrl(tripDownUrl);

                String downTripMapNameUrl= getZipFolderPath()+downloadInfo.getCityId()+"t_"+tripPackageVersion+".ziptemp";
                newMapDownBean.setTripTempPathUrl(downTripMapNameUrl);
                newMapDownBean.setTripSize(downloadInfo.getTripSize());
            }else{
                newMapDownBean.setNavigationDownType("3");

                String packageVersion= getDownloadMapPackageVersion(downloadInfo.getCityId());
                String downloadNaviUrl= CommonVersionDef.DOWNLOADURL+ downloadInfo.getCityId()+"-"+packageVersion+".zip";
                newMapDownBean.setNavigationDownUrl(downloadNaviUrl);

                String naviTempPath= getZipFolderPath()+downloadInfo.getCityId()+"_"+packageVersion+".ziptemp";
                newMapDownBean.setNavigationTempPathUrl(naviTempPath);
                newMapDownBean.setNavigationSize(downloadInfo.getMapSize());
            }
        }

        // An overall "3" is picked up by findAllWaitingDownMap and is shown as waiting in the
        // status text.
        newMapDownBean.setDownType("3");

        return newMapDownBean;
    }

    /**
     * DownloadInfo对象转换成NewMapDownBean对象
     * @param downloadInfo
     * @return
     */
    public static NewMapDownBean downUpdateWaittingInfoToNewMapDownBean(DownloadInfo downloadInfo){
        // Builds a queued update row: the same names and paths as the other converters, but every
        // code is "19". loopWaitingDown turns that code into setUpdateMap(true) when it starts the
        // row.
        NewMapDownBean newMapDownBean=new NewMapDownBean();

        newMapDownBean.setMapDownId(downloadInfo.getCityId());

        if (downloadInfo.isUpMergeDate()) {
            String mergePackageVersion=getDownloadMapMergePackageVersion(downloadInfo.getCityId());

            newMapDownBean.setMergeType("19");

            String downTripMapNameUrl= getZipFolderPath()+downloadInfo.getCityId()+"m_"+mergePackageVersion+".ziptemp";
            newMapDownBean.setMergeUrl(downTripMapNameUrl);
            newMapDownBean.setMergeSize(Integer.parseInt(downloadInfo.getMapSize())+Integer.parseInt(downloadInfo.getTripSize())+"");

            newMapDownBean.setTwoUpdateMap(true);
        }else{
            if (downloadInfo.isUpTripDate()) {
                String tripPackageVersion=getDownloadMapTourverPackageVersion(downloadInfo.getCityId());

                String tripDownUrl= CommonVersionDef.DOWNLOADURL+ downloadInfo.getCityId()+"t-"+tripPackageVersion+".zip";
                newMapDownBean.setTripDownType("19");
                newMapDownBean.setTripDownUrl(tripDownUrl);

                String downTripMapNameUrl= getZipFolderPath()+downloadInfo.getCityId()+"t_"+tripPackageVersion+".ziptemp";
                newMapDownBean.setTripTempPathUrl(downTripMapNameUrl);
                newMapDownBean.setTripSize(downloadInfo.getTripSize());
            }else{
                newMapDownBean.setNavigationDownType("19");

                String packageVersion= getDownloadMapPackageVersion(downloadInfo.getCityId());
                String downloadNaviUrl= CommonVersionDef.DOWNLOADURL+ downloadInfo.getCityId()+"-"+packageVersion+".zip";
                newMapDownBean.setNavigationDownUrl(downloadNaviUrl);

                String naviTempPath= getZipFolderPath()+downloadInfo.getCityId()+"_"+packageVersion+".ziptemp";
                newMapDownBean.setNavigationTempPathUrl(naviTempPath);
                newMapDownBean.setNavigationSize(downloadInfo.getMapSize());
            }
        }

        // "19" is matched together with "3" by the waiting-text branch, and pausing moves it to
        // "17".
        newMapDownBean.setDownType("19");

        return newMapDownBean;
    }

    /**
     * 该方法是判断基础包是否已经下载
     * @return  true:已经下载  false：未下载
     */
    public static boolean isBasePackageDownloaded(){
        // Counts the base package as present when its unzipped folder ".../1" exists or when the
        // table row for id 9999 is marked finished ("4"). The result of
        // getDownloadMapPackageVersion(9999) on the next lines is not used.
        boolean isBasePackageDownload=false;

        String basePackagePath=CommonApplication.keyDownloadStorageRoot;
        File basePath =new File(basePackagePath+"/Android/data/com.synoria.worldlist/1");

        getDownloadMapPackageVersion(9999);

        DownloadOperDb.getInstance();
        NewMapDownBean mapDownBean=DownloadOperDb.findFirstMapDown(9999);
        // A 9999 row whose downType is null would throw here once the folder check has failed.
        if(basePath.exists()||(mapDownBean!=null&&mapDownBean.getDownType().equals("4"))){
            isBasePackageDownload=true;
        }else{
            isBasePackageDownload=false;
        }

        return isBasePackageDownload;
    }

    /**
     * 判断是否有正在下载的地图
     */

    public static boolean isMapDowning(){
        // A missing row or one with an id of 0 or below means nothing is downloading;
        // newAutoStartDownload applies the same id-0 rule.
        DownloadOperDb.getInstance();
        NewMapDownBean newMapDownBean=DownloadOperDb.findFirstMapDowning();
        if(newMapDownBean==null||newMapDownBean.getMapDownId()<=0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * 地图列表显示的是navigation还是trip
     * @param isUpDateMap -1代表正常显示，其他代表已经下载地图后有更新
     */
    public  static void getShowImage(ImageView nvigationImageView,ImageView tripImageView,int id, int isUpDateMap){
        // Sets the navigation and trip icons from the row's codes. The blocks run in sequence and
        // each may set both images, so the last matching block wins. For example, a row with
        // downType "4", navigation "4" and no trip or merge code gets downed/down from the "4"
        // block, and the navigation block at the end leaves that as is.
        DownloadOperDb.getInstance();
        NewMapDownBean mapDownBean= DownloadOperDb.findFirstMapDown(id);
        // No row means the city has never been queued, so both parts show the plain download icon.
        if(mapDownBean==null){
            nvigationImageView.setImageResource(R.drawable.down);
            tripImageView.setImageResource(R.drawable.down);
        }else{
            // Update mode: a finished or updating merge marks both parts downed. Otherwise the
            // navigation and trip codes decide, and later general blocks may still override them.
            if(isUpDateMap!=-1){
                if((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("16")
                        ||(!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("4")))){
                    nvigationImageView.setImageResource(R.drawable.downed);
                    tripImageView.setImageResource(R.drawable.downed);
                }else{
                    if((!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("16")
                            ||(!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("4")))){
                        if(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("4")){
                            nvigationImageView.setImageResource(R.drawable.downed);
                            tripImageView.setImageResource(R.drawable.downed);
                        }else{
                            nvigationImageView.setImageResource(R.drawable.downed);
                            tripImageView.setImageResource(R.drawable.down);
                        }
                    }
                    if(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("16")
                            ||(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("4"))){
                        nvigationImageView.setImageResource(R.drawable.downed);
                        tripImageView.setImageResource(R.drawable.downed);
                    }
                }
            }
            // Finished rows show navigation as downed and the trip as downed only when the merge
            // or trip part is finished too.
            if(!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("4")){
                if(!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("4")){
                    nvigationImageView.setImageResource(R.drawable.downed);
                    tripImageView.setImageResource(R.drawable.downed);
                }else if (!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("4")){
                    nvigationImageView.setImageResource(R.drawable.downed);
                    tripImageView.setImageResource(R.drawable.downed);
                }else{
                    nvigationImageView.setImageResource(R.drawable.downed);
                    tripImageView.setImageResource(R.drawable.down);
                }
            }
            // Paused rows ("2") and paused updates ("17"). For "17" the installed parts stay
            // downed; for "2" the part still in progress shows the downing icon.
            if((!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("2")
                    )||(!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("17"))){
                if((!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("17")
                )||(!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("17"))) {
                    if (!TextUtils.isEmpty(mapDownBean.getMergeType()) && mapDownBean.getMergeType().equals("17")) {
                        nvigationImageView.setImageResource(R.drawable.downed);
                        tripImageView.setImageResource(R.drawable.downed);
                    } else if (!TextUtils.isEmpty(mapDownBean.getTripDownType()) && mapDownBean.getTripDownType().equals("4")) {
                        nvigationImageView.setImageResource(R.drawable.downed);
                        tripImageView.setImageResource(R.drawable.downed);
                    } else {
                        nvigationImageView.setImageResource(R.drawable.downed);
                        tripImageView.setImageResource(R.drawable.down);
                    }
                }else if (!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("2")){
                    nvigationImageView.setImageResource(R.drawable.downing);
                    tripImageView.setImageResource(R.drawable.downing);
                }else{
                    if(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("2")){
                        tripImageView.setImageResource(R.drawable.downing);
                        nvigationImageView.setImageResource(R.drawable.downed);
                    }
                    if(!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("2")){
                        tripImageView.setImageResource(R.drawable.down);
                        nvigationImageView.setImageResource(R.drawable.downing);
                    }
                }
            }
            // Because && binds tighter than ||, this runs for any row whose navigation code is
            // "1", or whose trip code and downType are both "1".
            if((!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("1")
                    )||!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("1")&&(!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("1"))){
                if(mapDownBean.isTwoUpdateMap()){
                    nvigationImageView.setImageResource(R.drawable.downing);
                    tripImageView.setImageResource(R.drawable.downing);
                }else if(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("1")){
                    nvigationImageView.setImageResource(R.drawable.downed);
                    tripImageView.setImageResource(R.drawable.downing);
                }else{
                    nvigationImageView.setImageResource(R.drawable.downing);
                    tripImageView.setImageResource(R.drawable.down);
                }
            }
            // Queued updates ("19") show installed parts as downed. A navigation update leaves the
            // trip icon as down in the last matching check.
            if((!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("19"))){
                if((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("19"))){
                    nvigationImageView.setImageResource(R.drawable.downed);
                    tripImageView.setImageResource(R.drawable.downed);
                }
                if((!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("19"))){
                    nvigationImageView.setImageResource(R.drawable.downed);
                    tripImageView.setImageResource(R.drawable.downing);
                }

                if((!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("19"))&&(!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("4"))){
                    nvigationImageView.setImageResource(R.drawable.downed);
                    tripImageView.setImageResource(R.drawable.downed);
                }

                if((!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("19"))&&(!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&!mapDownBean.getNavigationDownType().equals("4"))){
                    nvigationImageView.setImageResource(R.drawable.downed);
                    tripImageView.setImageResource(R.drawable.down);
                }
            }
            // A waiting merge shows both parts as downing, and the merge "1" block right after it
            // can then change that.
            if(!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("3")){
                nvigationImageView.setImageResource(R.drawable.downing);
                tripImageView.setImageResource(R.drawable.downing);
            }
            // The final block always runs. With a merge code of "1" it looks at the navigation and
            // trip codes together; otherwise it applies each part's own code, and a trip code also
            // forces the navigation icon to downed.
            if(!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("1")){
                if(!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("4")&&(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("4"))){
                    nvigationImageView.setImageResource(R.drawable.downed);
                    tripImageView.setImageResource(R.drawable.downed);
                }else{
                    nvigationImageView.setImageResource(R.drawable.downing);
                    tripImageView.setImageResource(R.drawable.downing);
                }
            }else{
                if(!TextUtils.isEmpty(mapDownBean.getNavigationDownType())){
                    if(mapDownBean.getNavigationDownType().equals("4")){
                        nvigationImageView.setImageResource(R.drawable.downed);
                    }
                    if(mapDownBean.getNavigationDownType().equals("1")){
                        nvigationImageView.setImageResource(R.drawable.downing);
                    }

                    if(mapDownBean.getNavigationDownType().equals("3")){
                        nvigationImageView.setImageResource(R.drawable.downing);
                        tripImageView.setImageResource(R.drawable.down);
                    }
                }


                if(!TextUtils.isEmpty(mapDownBean.getTripDownType())){
                    if(mapDownBean.getTripDownType().equals("4")){
                        tripImageView.setImageResource(R.drawable.downed);
                        nvigationImageView.setImageResource(R.drawable.downed);
                    }
                    if(mapDownBean.getTripDownType().equals("1")){
                        tripImageView.setImageResource(R.drawable.downing);
                        nvigationImageView.setImageResource(R.drawable.downed);
                    }

                    if(mapDownBean.getTripDownType().equals("3")){
                        tripImageView.setImageResource(R.drawable.downing);
                        nvigationImageView.setImageResource(R.drawable.downed);
                    }
                }



            }


        }
    }

    /**
     * 判断那种状态所以就设置他那种颜色
     * @param isUpDateMap -1代表正常显示，其他代表已经下载地图后有更新
     */

	public static void setDownloadStatusTextColor(TextView textView, Context context, int id, int isUpDateMap) {
		// Any exception from the inner method is caught and dropped, so the view keeps whatever
		// text or color had been set before the failure.
		try {
			safeSetDownloadStatusTextColor(textView, context, id, isUpDateMap);
		} catch (Exception e) {
		}
	}
	/**
	 * Builds the status text and color for a city's row. The checks run in order and later matches
	 * overwrite earlier ones. Example: downType "16" first gets the downloading text, then the
	 * "16" block replaces it with the updating text and blue. If no block sets a color, colorType
	 * stays -1 and the default case also uses blue.
	 */
	public static void safeSetDownloadStatusTextColor(TextView textView, Context context, int id, int isUpDateMap){
        // -1 matches none of the TEXTCOLOR_ constants, so it falls into the switch's default
        // branch.
        int colorType = -1;
        String text="";
        DownloadOperDb.getInstance();
        NewMapDownBean mapDownBean= DownloadOperDb.findFirstMapDown(id);
        getDownloadInfoById(id);
        if(mapDownBean==null){
            text=context.getString(R.string.sDownload);
        }else{
            //下载完成
            if(!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("4")){
                if(isUpDateMap==-1){
                    colorType = TEXTCOLOR_GRAY;
                    text=context.getString(R.string.sDownloaded);
                }else{
                    text=context.getString(R.string.sUpdate);
                }
            }
            // The progress comes from the stored row, not the live transfer, so the text is only
            // as fresh as the last row update.
            if(!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("1")){
                text=context.getString(R.string.sDownloading) + " " + mapDownBean.getProgress() + "%"; //显示当前下载进度
            }
            if(!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("16")){
                text=context.getString(R.string.sDownloading) + " " + mapDownBean.getProgress() + "%"; //显示当前下载进度
            }
            // A finished merge, or finished navigation together with a finished trip, counts as
            // fully downloaded even when downType itself is not "4".
            if((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("4"))||
                    (!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("4")&&(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("4")))
                    ){
                if(isUpDateMap==-1){
                    text=context.getString(R.string.sDownloaded);
                    colorType = TEXTCOLOR_GRAY;
                }else{
                    text=context.getString(R.string.sUpdate);
                }
            }
            // Paused states are shown in red. The part-level checks below catch the failure ("6"),
            // network ("8") and parked ("7"/"17") codes as paused too.
            if((!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("2"))
                    ||(!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("17"))){
                text=context.getString(R.string.sPaused)+" "+mapDownBean.getProgress()+"%"; //显示当前下载进度
                colorType = TEXTCOLOR_RED;
            }
            if((!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("3"))||
                    (!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("19"))
                    ){
                text = context.getString(R.string.sWaiting) + " " + mapDownBean.getProgress() + "%";
            }
            if((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("8"))||
                    (!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("8"))||
                    (!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("8"))
                    ){
                text=context.getString(R.string.sPaused)+" "+mapDownBean.getProgress()+"%";
                colorType = TEXTCOLOR_RED;
            }
            if((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("7"))||
                    (!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("7"))||
                    (!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("7"))
                    ){
                text=context.getString(R.string.sPaused)+" "+mapDownBean.getProgress()+"%";
                colorType = TEXTCOLOR_RED;
            }
            if((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("17"))||
                    (!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("17"))||
                    (!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("17"))
                    ){
                text=context.getString(R.string.sPaused)+" "+mapDownBean.getProgress()+"%";
                colorType = TEXTCOLOR_RED;
            }

            // Runs after the generic "16" check at the top, so update downloads end up with the
            // updating text and blue instead of plain downloading.
            if((!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("16"))){
                     colorType = TEXTCOLOR_BLUE;
					text=context.getString(R.string.sUpdating) + " " + mapDownBean.getProgress() + "%"; //显示当前下载进度
            }
            if((!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("17"))){
                text=context.getString(R.string.sPaused)+" "+mapDownBean.getProgress()+"%";
                colorType = TEXTCOLOR_RED;
            }
            // Network-stopped ("8"), failed ("6") and parked ("7") rows are all shown as paused in
            // red.
            if((!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("8"))||(!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("6")
            ||(!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("7"))
            )){
                text=context.getString(R.string.sPaused)+" "+mapDownBean.getProgress()+"%";
                colorType = TEXTCOLOR_RED;
            }
        }

		// Text is set before the color, so an exception from the color lookup still leaves the new
		// text in place.
		textView.setText(text);
        switch (colorType) {
            case TEXTCOLOR_BLUE:
                textView.setTextColor(context.getResources().getColor(R.color.blue_day));
                break;
            case TEXTCOLOR_RED:
                textView.setTextColor(context.getResources().getColor(R.color.main_page_btn_red));
                break;
            case TEXTCOLOR_GRAY:
				textView.setTextColor(context.getResources().getColor(R.color.content_text_day));
                break;
            default:
                textView.setTextColor(context.getResources().getColor(R.color.blue_day));
                break;
        }
    }

    /**
     * Private selectors used only by the switch above; any other value, including the initial -1,
     * uses the default blue.
     */
    private static final int TEXTCOLOR_BLUE = 0;
    private static final int TEXTCOLOR_RED = 1;
    private static final int TEXTCOLOR_GRAY = 2;



    /**
     * If a row is already marked as downing, that row is restarted and downloadInfo is ignored.
     * Otherwise downloadInfo is flagged as an update when its city is in the update list; when
     * that list is empty, it is flagged for a merge download instead. Either way it then goes to
     * newStartDownload.
     */
    public  static  void newAutoStartDownload(Context mContext, DownloadInfo downloadInfo){
		DownloadOperDb.getInstance();
		NewMapDownBean newMapDownBean = DownloadOperDb.findFirstMapDowning();
		if(newMapDownBean!=null&&newMapDownBean.getMapDownId()!=0){
			DownloadInfo download = getDownloadInfoById(newMapDownBean.getMapDownId());
			newStartDownload(mContext, download);
		}else {
			List<Integer> updateMapIdList = getUpdateMapId();
			if (updateMapIdList != null && updateMapIdList.size() > 0) {
				if (updateMapIdList.indexOf(downloadInfo.getCityId()) != -1) {
					downloadInfo.setUpdateMap(true);
				}
			} else {
				downloadInfo.setUpMergeDate(true);
			}

			newStartDownload(mContext, downloadInfo);
		}
	}
    //开始下载
	public static void newStartDownload(final Context mContext, final DownloadInfo downloadInfo){
		// All the work happens inside the callback, so nothing is stored or started until
		// preDownloadJudge approves, and that may only happen after a dialog.
		preDownloadJudge(mContext, new IsDownloadMapCallBack() {
			@Override
			public void isDownload(boolean isDownload) {
				if(isDownload){
					// The base package must be present first; if it is not, downloadBasePackage
					// queues this city as waiting and fetches the base package instead.
					if(NewMapDownLoadMapUtils.isBasePackageDownloaded()){
						DownloadOperDb.getInstance();
						NewMapDownBean mapDownBean=DownloadOperDb.findFirstMapDown(downloadInfo.getCityId());
						// With no row, a fresh active row is built. An existing row is switched in
						// place: to update "16" when isUpdateMap is set, otherwise to "1". The
						// part is chosen trip first, then merge, then navigation, which is a
						// different priority from downloadInfoToNewMapDownBean.
						if(mapDownBean==null){
							NewMapDownBean newMapDownBean=downloadInfoToNewMapDownBean(downloadInfo);
							DownloadOperDb.getInstance().saveDownMap(newMapDownBean);
						}else{
							if(downloadInfo.isUpdateMap()){
								 mapDownBean.setDownType("16");
							     if(downloadInfo.isUpTripDate()){
									 mapDownBean.setTripDownType("16");
								 }else{
								    if(downloadInfo.isUpMergeDate()){
										mapDownBean.setMergeType("16");
									}else {
									    mapDownBean.setNavigationDownType("16");
								    }
								 }
							}else{
								mapDownBean.setDownType("1");
							    if(downloadInfo.isUpTripDate()){
									mapDownBean.setTripDownType("1");
								}else{
									if(downloadInfo.isUpMergeDate()){
										mapDownBean.setMergeType("1");
									}else {
										mapDownBean.setNavigationDownType("1");
									}
								}

							}
							// Marks the row as updating whether this is an update or a plain
							// download; pausing and deleting clear the flag again.
							mapDownBean.setUpdateing(true);
							DownloadOperDb.getInstance();
							DownloadOperDb.updateMapDownAllas(mapDownBean);
						}
						// The service gets the whole DownloadInfo as an extra, so the flags set
						// above travel with it; the row must already be saved at this point.
						Intent intent = new Intent(CommonApplication.mContext, MapDownloadService.class);
						intent.putExtra("downloadInfo", downloadInfo);
						CommonApplication.mContext.startService(intent);
					}else{
						// The original request is not lost, because downloadBasePackage first
						// stores it as a waiting row.
						downloadBasePackage(downloadInfo);
					}
				}
			}
		});

	}
	/**
	 * Synthetic DownloadInfo for the base package, with fixed id 9999, a localized title and a
	 * fixed map size string. It has no version or URL fields, so package names come from
	 * getDownloadMapPackageVersion(9999).
	 */
	public static DownloadInfo getBasePacakgeDownloadInfo(){
		DownloadInfo baseInfo = new DownloadInfo();
		CityItemInfo baseCityItem = new CityItemInfo();
		baseCityItem.setTitle(CommonApplication.mContext.getString(R.string.sBasePackage));
		baseCityItem.setMapSize("30");
		baseInfo.setCityItemInfo(baseCityItem);
		baseInfo.setCityId(9999);
		return baseInfo;
	}
    //下载基础包
    public static void downloadBasePackage(DownloadInfo downloadInfo){
		// setCityId(9999) repeats what getBasePacakgeDownloadInfo already set.
		DownloadInfo basePacakgeDownloadInfo=getBasePacakgeDownloadInfo();
		basePacakgeDownloadInfo.setCityId(9999);
		// The requested map is parked as waiting so loopWaitingDown resumes it after the base
		// package succeeds; the base itself is never queued.
		if(downloadInfo.getCityId()!=9999){
			addWaitting(downloadInfo);
		}

		// Any transfer in progress is cancelled and the queue emptied, but only when a handler
		// exists. A non-empty queue with no handler is left as it is.
		if(CommonApplication.downloadingQueue.size()!=0){
			if(CommonApplication.mapDownloadHandler!=null){
				CommonApplication.downloadingQueue.clear();
				CommonApplication.mapDownloadHandler.cancel();
				CommonApplication.mapDownloadHandler = null;
			}
		}

		// The base row is created in the active state, or reset to navigation "1" and downType
		// "1", before the service starts.
		DownloadOperDb.getInstance();
		NewMapDownBean mapDownBean=DownloadOperDb.findFirstMapDown(basePacakgeDownloadInfo.getCityId());
		if(mapDownBean==null){
			NewMapDownBean newMapDownBean=downloadInfoToNewMapDownBean(basePacakgeDownloadInfo);
			DownloadOperDb.getInstance().saveDownMap(newMapDownBean);
		}else{
			mapDownBean.setNavigationDownType("1");
			mapDownBean.setDownType("1");
			DownloadOperDb.getInstance();
			DownloadOperDb.updateMapDownAllas(mapDownBean);
		}
		Intent intent = new Intent(CommonApplication.mContext, MapDownloadService.class);
		intent.putExtra("downloadInfo", basePacakgeDownloadInfo);
		CommonApplication.mContext.startService(intent);
	}

	/**
	 * Builds a fresh waiting row either way. An existing row is overwritten through
	 * updateMapDownAllas with the new bean, not patched field by field.
	 */
	public static void addWaitting(DownloadInfo downloadInfo){
		DownloadOperDb.getInstance();
		NewMapDownBean newMapDownBean=DownloadOperDb.findFirstMapDown(downloadInfo.getCityId());
		if(newMapDownBean==null){
			NewMapDownBean mapDownBean=downWaittingInfoToNewMapDownBean(downloadInfo);
			DownloadOperDb.getInstance().saveDownMap(mapDownBean);
		}else{
			// The existing row is replaced by a newly converted bean, so its codes are reset to
			// the waiting values "3".
			NewMapDownBean mapDownBean=downWaittingInfoToNewMapDownBean(downloadInfo);
			DownloadOperDb.getInstance();
			DownloadOperDb.updateMapDownAllas(mapDownBean);
		}
	}
	/**
	 * A city with no row is queued as a new download ("3"); one that already has a row is queued
	 * as an update ("19").
	 */
	public static void addUpdateWaitting(DownloadInfo downloadInfo){
		DownloadOperDb.getInstance();
		NewMapDownBean newMapDownBean=DownloadOperDb.findFirstMapDown(downloadInfo.getCityId());
		if(newMapDownBean==null){
			NewMapDownBean mapDownBean=downWaittingInfoToNewMapDownBean(downloadInfo);
			DownloadOperDb.getInstance().saveDownMap(mapDownBean);
		}else{
			NewMapDownBean mapDownBean=downUpdateWaittingInfoToNewMapDownBean(downloadInfo);
			DownloadOperDb.getInstance();
			DownloadOperDb.updateMapDownAllas(mapDownBean);
		}
	}

	/**
	 * 该方法是：地图下载完成后，一些收尾工作
	 */
	public static void downloadSuccess(Context context, int cityId) {
		// Finishing order: clear the notification, post the success event, stop the service,
		// unzip, mark the row finished, then start the next waiting map. The row is rewritten
		// before loopWaitingDown, which reads the stored rows to choose the next map.
		MapDownloadNotificationUtils.removeNotification();

		Tools.addDebuglog("下载成功啦"+cityId);

		MapDownloadEvent mapDownloadEvent=new MapDownloadEvent();
		mapDownloadEvent.setDownloadSuccess(true);
		mapDownloadEvent.setCityId(cityId);
		// Subscribers on the default EventBus get the success event before unzipping starts.
		EventBus.getDefault().post(mapDownloadEvent);

		// 停止下载service
		stopMapDownloadService();

		Tools.addDebuglog("下载成功啦，开始解压"+cityId);
		// 解压收尾
		unzipPackage(cityId);

		// 下载队列中包的状态改变
		flushDownloadSuccessQueueState(cityId);


		Tools.addDebuglog("下载成功啦，开始下载其他包"+cityId);
		// Picks up the next waiting row only when isMapDowning reports nothing active.
		loopWaitingDown(context);

	}

	/**
	 * 下载失败收尾工作
	 */
	public static void downloadFailed(int cityId) {
		// Updates the notification and then marks the row failed with code "6". mapDownNetworkOK
		// later moves such rows back to "1".
		MapDownloadNotificationUtils.changeNotificationState(5);

		flushDownloadFailedQueueState(cityId);
		addAutoDownload(cityId);
	}
	/**
	 * 下载暂停
	 */
	public static void pauseDownload(Context mContext, DownloadInfo downloadInfo) {
		 //将下载队列中的下载信息设置为该状态
		DownloadOperDb.getInstance();
		// The row is dereferenced without a check, so a table row for this city must exist. The
		// live transfer is cancelled only when the row is active as a download ("1") or an update
		// ("16").
		NewMapDownBean mapDownBean=DownloadOperDb.findFirstMapDown(downloadInfo.getCityId());
		if(mapDownBean.getDownType().equals("1")||mapDownBean.getDownType().equals("16")){
			if(CommonApplication.mapDownloadHandler!=null)	{
				CommonApplication.mapDownloadHandler.cancel();
				CommonApplication.mapDownloadHandler = null;
			}
		}
       // The base package has only a navigation part, so both its codes simply become paused
       // ("2").
       if(downloadInfo.getCityId()==9999){
		   mapDownBean.setDownType("2");
		   mapDownBean.setNavigationDownType("2");
		   DownloadOperDb.getInstance();
		   DownloadOperDb.updateMapDownAllas(mapDownBean);
	   }else {
		   // Parts that are downloading or waiting ("1"/"3") become paused "2"; parts updating or
		   // waiting to update ("16"/"19") become paused-update "17". Merge rows only touch the
		   // merge code; others touch both trip and navigation.
		   if(mapDownBean.isTwoUpdateMap()){
			   if((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("1"))||((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("3")))){
				   mapDownBean.setMergeType("2");
			   }

			   if (((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("16")))
					   ||((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("19")))) {
				   mapDownBean.setMergeType("17");
			   }

		   }else{
			   if((!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("1"))||(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("3"))){
				   mapDownBean.setTripDownType("2");
			   }

			   if ((!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("16"))
					   ||((!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("19")))) {
				   mapDownBean.setTripDownType("17");
			   }
			   if((!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("1"))||(!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("3"))){
				   mapDownBean.setNavigationDownType("2");
			   }
			   if ((!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("16"))
					   ||((!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("19")))) {
				   mapDownBean.setNavigationDownType("17");
			   }

		   }

		   // If any part ended up as "17", the row is a paused update and loses its updating flag;
		   // otherwise it is a plain pause "2".
		   if ((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("17"))
				   ||((!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("17")))
				   ||((!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("17")))) {
			   mapDownBean.setDownType("17");
			   mapDownBean.setUpdateing(false);
		   }else{
			   mapDownBean.setDownType("2");
		   }
		   DownloadOperDb.getInstance();
		   DownloadOperDb.updateMapDownAllas(mapDownBean);
	   }
		/**
		 * 如果暂停基础包，要把正在和等待的暂停
		 */
		if(downloadInfo.getCityId()==9999){
			// Pausing the base package pauses every row, because no map can continue without it.
			pauseAllTask();
		}
		// After pausing a normal map, the next waiting row is started when nothing else is active.
		if(downloadInfo.getCityId()!=9999) {
			if (!isMapDowning()) {
				loopWaitingDown(mContext);
			}
		}

	}
    //全部下载事件
	public static void allDown(Context m,List<Country> countryDowningList){
		// downloading starts as an empty DownloadInfo, and a city id of 0 means "nothing chosen
		// yet". Its first eligible entry becomes that city; the rest are queued.
		DownloadInfo downloading = new DownloadInfo();
		for (int i = 0; i < countryDowningList.size(); i++) {
			// Only the first city of each country is used, and the base package entry is skipped.
			if(countryDowningList.get(i).getCityItemInfoList().get(0).getCityId()==9999){
				continue;
			}
			DownloadInfo downloadInfo = getDownloadInfoById(countryDowningList.get(i).getCityItemInfoList().get(0).getCityId());
			DownloadOperDb.getInstance();
			NewMapDownBean mapDownBean=DownloadOperDb.findFirstMapDown(downloadInfo.getCityId());

			// While something is already downloading, each country's row is moved to waiting "3"
			// on its merge, trip or navigation part instead of being started.
			if(isMapDowning()){
				   // A missing row ends the whole method, not just this entry, so countries later
				   // in the list are left untouched and nothing is started.
				   if(mapDownBean==null){
					   return;
				   }
				   if(mapDownBean.isTwoUpdateMap()){
					   downloadInfo.setUpMergeDate(true);
				   }
				if(mapDownBean.isTwoUpdateMap()){
					mapDownBean.setMergeType("3");

				}else {
					if(TextUtils.isEmpty(mapDownBean.getTripDownType())){
						mapDownBean.setNavigationDownType("3");
					}else {
						mapDownBean.setTripDownType("3");
					}
				}
				mapDownBean.setDownType("3");
				DownloadOperDb.getInstance();
				DownloadOperDb.updateMapDownAllas(mapDownBean);
			}else{
				// The stored codes decide the kind of download: any merge code means a merge, and
				// a finished navigation part means only the trip is still needed.
				if (!TextUtils.isEmpty(mapDownBean.getMergeType())) {
					downloadInfo.setUpMergeDate(true);
				}
				if (!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("4")) {
					downloadInfo.setUpTripDate(true);
				}

				// The first eligible country in the list is started and the others are queued
				// as waiting. The row must exist in this branch because it is read without a
				// check.
				if (downloading.getCityId() != 0) {
					addWaitting(downloadInfo);
				} else {
					downloading = downloadInfo;
				}

			}

		}
		// The single chosen city is started after the loop, so the others are already stored as
		// waiting rows by then.
		if (downloading!=null&&downloading.getCityId()!=0) {
			newStartDownload(m, downloading);
		}
	}
    //全部更新事件
	public static void allUpdate(Context m,List<Country> countryUpdateList){
		// For each country's first city, an update is either queued as "19" while something else
		// is active, or started right away. The row is dereferenced without a check in the queued
		// branch.
		for(int i=0;i<countryUpdateList.size();i++){
			DownloadInfo downloadInfo= getDownloadInfoById(countryUpdateList.get(i).getCityItemInfoList().get(0).getCityId());
			DownloadOperDb.getInstance();
			NewMapDownBean newMapDownBean=DownloadOperDb.findFirstMapDown(downloadInfo.getCityId());
			if(isMapDowning()){
				// Both parts installed (native version not "0") and both behind online means a
				// merge update. For example, native 3/2 against online 4/5 gives merge "19".
				// parseInt throws if any of these version strings is empty.
				if(!downloadInfo.getNativePackageVersion().equals("0")&&Integer.parseInt(downloadInfo.getPackageVersion())>
						Integer.parseInt(downloadInfo.getNativePackageVersion())
						&&!downloadInfo.getNativeTripPackageVersion().equals("0")
						&&Integer.parseInt(downloadInfo.getPackageTripVersion())>
						Integer.parseInt(downloadInfo.getNativeTripPackageVersion())) {
					newMapDownBean.setTwoUpdateMap(true);
					newMapDownBean.setMergeType("19");
				}else {
					// Otherwise only the navigation part is queued when its online version is
					// higher; in every other case the trip part is queued.
					if(Integer.parseInt(downloadInfo.getPackageVersion())>
						Integer.parseInt(downloadInfo.getNativePackageVersion())){
						newMapDownBean.setNavigationDownType("19");
					}else {
						newMapDownBean.setTripDownType("19");
					}
				}
				newMapDownBean.setDownType("19");
				newMapDownBean.setUpdateing(false);
				DownloadOperDb.getInstance();
				DownloadOperDb.updateMapDownAllas(newMapDownBean);
			}else{
				// isUpdateMap returns 2 for a merge and 1 for a trip; a 0 or -1 leaves both flags
				// off, which means a navigation update.
				downloadInfo.setUpdateMap(true);
				int updateType = isUpdateMap(downloadInfo);
				if(updateType==2){
					downloadInfo.setUpMergeDate(true);
				}
				if(updateType==1){
					downloadInfo.setUpTripDate(true);
				}

				newStartDownload(m, downloadInfo);

			}
		}

	}

	/**
	 * Cancels the live transfer and rewrites every row in the table with the same part mapping as
	 * pauseDownload ("1"/"3" → "2", "16"/"19" → "17").
	 */
	public static void pauseAllTask() {
		if (CommonApplication.mapDownloadHandler != null) {
			CommonApplication.mapDownloadHandler.cancel();
			CommonApplication.mapDownloadHandler = null;
		}
			DownloadOperDb.getInstance();
			List<NewMapDownBean> mList=DownloadOperDb.findAllMap();
			if(mList!=null){
				for(int i=0;i<mList.size();i++){
					NewMapDownBean mapDownBean=mList.get(i);
					if(mapDownBean.isTwoUpdateMap()){
						if((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("1"))||((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("3")))){
							mapDownBean.setMergeType("2");
						}

						if (((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("16")))
								||((!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("19")))) {
							mapDownBean.setMergeType("17");
						}

					}else{
						if((!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("1"))||(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("3"))){
							mapDownBean.setTripDownType("2");
						}

						if ((!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("16"))
								||((!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("19")))) {
							mapDownBean.setTripDownType("17");
						}
						if((!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("1"))||(!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("3"))){
							mapDownBean.setNavigationDownType("2");
						}
						if ((!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("16"))
								||((!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("19")))) {
							mapDownBean.setNavigationDownType("17");
						}

					}

					 // Update-type rows become "17", and every other downType, including a
					 // finished "4", is set to "2".
					 if((!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("16"))
							 ||(!TextUtils.isEmpty(mapDownBean.getDownType())&&mapDownBean.getDownType().equals("19"))){
						 mapDownBean.setDownType("17");
					 }else {
						 mapDownBean.setDownType("2");
					 }
					DownloadOperDb.getInstance();
					DownloadOperDb.updateMapDownAllas(mapDownBean);
				}
			}

	}

	/**
	 * Marks a failed row. The base package goes to paused "2", while maps get code "6" on the
	 * merge part for merge rows, on the trip part when the trip was active ("1"), or on navigation
	 * otherwise. Rows that do not exist are left alone.
	 */
	private static void flushDownloadFailedQueueState(int cityId) {
		DownloadOperDb.getInstance();
		NewMapDownBean mapDownBean=DownloadOperDb.findFirstMapDown(cityId);
		if(mapDownBean!=null) {
			if(cityId==9999){
				mapDownBean.setDownType("2");
				mapDownBean.setNavigationDownType("2");
			}else {
				if (mapDownBean.isTwoUpdateMap()) {
					mapDownBean.setMergeType("6");
				} else {
					if(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("1")){
						mapDownBean.setTripDownType("6");
					}else {
						mapDownBean.setNavigationDownType("6");
					}

				}
				mapDownBean.setDownType("6");
			}
			DownloadOperDb.getInstance();
			DownloadOperDb.updateMapDownAllas(mapDownBean);
		}

	}

	public static void addAutoDownload(int cityId) {

	}
	/**
	 * Removes a city completely: the trip folder when the trip or merge part is finished, the
	 * navigation folder in every case, then the table row. The row is dereferenced without a
	 * check, so it must exist.
	 */
	public static void deleteDownloadedCompleteItemById(int cityId){
		DownloadOperDb.getInstance();
		NewMapDownBean mapDownBean=DownloadOperDb.findFirstMapDown(cityId);
		if(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("4")
				||(!TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("4"))){
			String path=get0TFolderPath();
			String folderPath =path+cityId;
			File file = new File(folderPath);
			if(file.exists()){
				FileUtil.delFolder(folderPath);
			}
		}
		   String path=get0FolderPath();
		   String folderPath =path+cityId;
		   File file = new File(folderPath);
			if(file.exists()){
			   FileUtil.delFolder(folderPath);
			}

		DownloadOperDb.getInstance();
		DownloadOperDb.deleteMapDown(cityId);
	}

	/**
	 * 删除下载的zip文件
	 * @param downloadInfo
	 */
	public static  void deleteZipPackage(Context mContext ,DownloadInfo downloadInfo){
		// Cancels the live transfer, deletes the matching temp zip file, then repairs or removes
		// the row, and finally starts the next waiting map. The row is read without a check, so
		// one must exist.
		Tools.addDebuglog("删除压缩包"+downloadInfo.getCityId());
		if (downloadInfo != null) {
			if (CommonApplication.mapDownloadHandler != null) {
				CommonApplication.mapDownloadHandler.cancel();
				CommonApplication.mapDownloadHandler = null;
			}
			String packageVersion="";
			String path = NewMapDownLoadMapUtils.getZipFolderPath();
			String navigationPackageVersion= getDownloadMapPackageVersion(downloadInfo.getCityId());
			String tripPackageVersion=getDownloadMapTourverPackageVersion(downloadInfo.getCityId());
			String mergePackageVersion = getDownloadMapMergePackageVersion(downloadInfo.getCityId());

			DownloadOperDb.getInstance();
			NewMapDownBean mapDownBean=DownloadOperDb.findFirstMapDown(downloadInfo.getCityId());
			// The last part that is set and not installed wins, so merge beats trip and trip
			// beats navigation. The name is cityId + prefix + version + ".ziptemp", for example
			// "42_7.ziptemp", "42t_7.ziptemp" or "42m_7.ziptemp".
			String prefix = "_";
			if(!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&!mapDownBean.getNavigationDownType().equals("4")){
				packageVersion=navigationPackageVersion;
			}
			if(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&!mapDownBean.getTripDownType().equals("4")){
				packageVersion=tripPackageVersion;
				prefix = "t_";
			}
			if(!TextUtils.isEmpty(mapDownBean.getMergeType())&&!mapDownBean.getMergeType().equals("4")){
				packageVersion=mergePackageVersion;
				prefix = "m_";
			}
			String name = packageVersion;
			name = downloadInfo.getCityId() + prefix + name + ".ziptemp";
			path += name;
			File zipFile = new File(path);
			// Only the rebuilt name is removed; temp files with other versions for the same city
			// stay on disk.
			if (zipFile.exists()) {
				zipFile.delete();
			}
			DownloadOperDb.getInstance();
			// The row is read again after the file is deleted; this second read is null-checked
			// before use.
			NewMapDownBean mapDownDb= DownloadOperDb.findFirstMapDown(downloadInfo.getCityId());
			if(mapDownDb!=null) {
				// An installed navigation part means only a trip add-on was being fetched, so the
				// trip code is cleared and the row reverts to finished "4".
				if ((!TextUtils.isEmpty(mapDownDb.getNavigationDownType()) && mapDownDb.getNavigationDownType().equals("4"))) {
						mapDownDb.setTripDownType("");
						mapDownDb.setDownType("4");
						DownloadOperDb.getInstance();
						DownloadOperDb.updateMapDownAllas(mapDownDb);
				}else {
					// For an update ("16"/"17"/"19"), the installed package is kept: the merge or
					// navigation part goes back to "4", the trip code is cleared, and the updating
					// flag is reset.
					if ((!TextUtils.isEmpty(mapDownDb.getDownType()) && mapDownDb.getDownType().equals("16"))
							||(!TextUtils.isEmpty(mapDownDb.getDownType()) && mapDownDb.getDownType().equals("17"))
							||(!TextUtils.isEmpty(mapDownDb.getDownType()) && mapDownDb.getDownType().equals("19"))) {
						if ((!TextUtils.isEmpty(mapDownDb.getMergeType()) && mapDownDb.getMergeType().equals("16"))
								||(!TextUtils.isEmpty(mapDownDb.getMergeType()) && mapDownDb.getMergeType().equals("17"))
								||(!TextUtils.isEmpty(mapDownDb.getMergeType()) && mapDownDb.getMergeType().equals("19"))) {
							mapDownDb.setMergeType("4");
							mapDownDb.setDownType("4");
						}else{
							mapDownDb.setTripDownType("");
							mapDownDb.setNavigationDownType("4");
							mapDownDb.setDownType("4");
						}
						mapDownDb.setUpdateing(false);
						DownloadOperDb.getInstance();
						DownloadOperDb.updateMapDownAllas(mapDownDb);
					}else{
						//删除的是非已安装和不是更新状态的item
						if ((!TextUtils.isEmpty(mapDownDb.getDownType())&&mapDownDb.getDownType().equals("1"))
								||(!TextUtils.isEmpty(mapDownDb.getDownType())&&mapDownDb.getDownType().equals("2"))
								||(!TextUtils.isEmpty(mapDownDb.getDownType())&&mapDownDb.getDownType().equals("3"))) {
							DownloadOperDb.getInstance();
							DownloadOperDb.deleteMapDown(downloadInfo.getCityId());
						}
					}
				}
			}

			// Runs whether or not the row changed, so the queue keeps moving after a delete.
			loopWaitingDown(mContext);
		}

	}
	/**
	 * 循环遍历下载正在下载地图
	 * @param mContext
	 */

	public static void loopDowningingDown(Context mContext){
		// Restarts the row marked as downing. It builds a minimal DownloadInfo holding only the
		// id, with a merge or trip flag taken from which part code is set, and stores it in the
		// static field download.
		DownloadOperDb.getInstance();
		NewMapDownBean newMapDownBean=DownloadOperDb.findFirstMapDowning();
		if(newMapDownBean!=null){
			download=new DownloadInfo();
			CityItemInfo cityItemInfo=new CityItemInfo();
			cityItemInfo.setCityId(newMapDownBean.getMapDownId());
			download.setCityItemInfo(cityItemInfo);
			download.setCityId(newMapDownBean.getMapDownId());
			if(!TextUtils.isEmpty(newMapDownBean.getMergeType())){
				download.setUpMergeDate(true);
			}else if(!TextUtils.isEmpty(newMapDownBean.getTripDownType())){
				download.setUpTripDate(true);
			}
			newStartDownload(mContext,download);
		}
	}

	/**
	 * 循环遍历下载等待下载地图
	 * @param mContext
	 */
	static DownloadInfo download;
	/**
	 * Acts only when nothing is downing, and starts the first waiting row returned by the table.
	 * The stored codes are turned back into DownloadInfo flags: merge, else trip, else navigation,
	 * plus the update flag when any part holds "19".
	 */
	public static void loopWaitingDown(Context mContext){
		if(!isMapDowning()){
			DownloadOperDb.getInstance();
			List<NewMapDownBean> ids=DownloadOperDb.findAllWaitingDownMap();
			if(ids!=null&&ids.size()>0){
				download=new DownloadInfo();
				CityItemInfo cityItemInfo=new CityItemInfo();
				cityItemInfo.setCityId(ids.get(0).getMapDownId());
				download.setCityItemInfo(cityItemInfo);
				download.setCityId(ids.get(0).getMapDownId());
				DownloadOperDb.getInstance();
				// The row is looked up again by id and used without a null check; the id came from
				// the waiting list just above.
				NewMapDownBean mapDownBean=DownloadOperDb.findFirstMapDown(ids.get(0).getMapDownId());
						Tools.addDebuglog("下载开始下载其他包"+mapDownBean.getId()+"状态"+mapDownBean.getDownType()+"导航状态"+mapDownBean.getNavigationDownType());
						if ((!TextUtils.isEmpty(mapDownBean.getMergeType())) ) {
							if(mapDownBean.getMergeType().equals("19")){
								download.setUpdateMap(true);
							}
							download.setUpMergeDate(true);
						}else if (!TextUtils.isEmpty(mapDownBean.getTripDownType())) {
							download.setUpTripDate(true);
						}

						// Any "19" part marks an update, so newStartDownload sets "16" codes
						// instead of "1".
						if (( !TextUtils.isEmpty(mapDownBean.getMergeType())&&mapDownBean.getMergeType().equals("19"))
								||(!TextUtils.isEmpty(mapDownBean.getNavigationDownType())&&mapDownBean.getNavigationDownType().equals("19"))
								||(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("19"))) {
							download.setUpdateMap(true);
						}
						newStartDownload(mContext,download);
			}
		}
	}

	/**
	 * 包解压
	 */
	public static void unzipPackage(int cityId) {
		// Picks the unzip mode for UnZipMapPackageThread: 3 for merge rows, 2 when the trip part
		// is already finished, 1 otherwise. With no row at all, it unzips the base package id 9999
		// in mode 1. The thread starts and this method returns without waiting for it.
		DownloadOperDb.getInstance();
		NewMapDownBean mapDownBean=DownloadOperDb.findFirstMapDown(cityId);
		if(mapDownBean==null){
			UnZipMapPackageThread unZipMapPackageThread = new UnZipMapPackageThread(CommonApplication.mContext, 9999,  1);
			unZipMapPackageThread.start();
		}else {
			if (mapDownBean.isTwoUpdateMap()) {
				UnZipMapPackageThread unZipMapPackageThread = new UnZipMapPackageThread(CommonApplication.mContext, cityId, 3);
				unZipMapPackageThread.start();
			} else if (!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("4")) {
				UnZipMapPackageThread unZipMapPackageThread = new UnZipMapPackageThread(CommonApplication.mContext, cityId, 2);
				unZipMapPackageThread.start();
			} else {
				UnZipMapPackageThread unZipMapPackageThread = new UnZipMapPackageThread(CommonApplication.mContext, cityId, 1);
				unZipMapPackageThread.start();
			}
		}
	}

	/**
	 * 地图下载状态改变事件抛出
	 */
	public static void changeDownloadQueueState(int cityId, int downloadState){
		// Notifies through MapUpdateLogic first and then stores the new state through
		// changeDownloadState on the table.
		MapDownloadEvent mapDownloadEvent=new MapDownloadEvent();
		mapDownloadEvent.setCityId(cityId);
		mapDownloadEvent.setDownloadState(downloadState);
		mapDownloadEvent.setChangeDownloadState(true);
		MapUpdateLogic.getInstance().notification(mapDownloadEvent);
		DownloadOperDb.getInstance().changeDownloadState(cityId, downloadState);
	}
	/**
	 * The intent targets MapDownloadService with no extras; stopService needs only the component.
	 */
	public static void stopMapDownloadService() {
		Intent intent = new Intent(CommonApplication.mContext, MapDownloadService.class);
		CommonApplication.getContext().stopService(intent);
	}

	/**
	 * 将队列中已下载完成的条目状态设置为已下载
	 */
	public static void flushDownloadSuccessQueueState(int cityId) {
		// Marks a finished row as "4". The base package gets all three part codes set. A merge row
		// finishes every part. A trip row finishes only the trip, and otherwise navigation. The
		// installed versions are then read from disk into the row.
		DownloadOperDb.getInstance();
		NewMapDownBean mapDownBean=DownloadOperDb.findFirstMapDown(cityId);
		if(mapDownBean!=null){
			if(cityId==9999){
				mapDownBean.setDownType("4");
				mapDownBean.setNavigationDownType("4");
				mapDownBean.setTripDownType("4");
				DownloadOperDb.getInstance();
				DownloadOperDb.updateMapDownAllas(mapDownBean);
			}else {
				if(mapDownBean.isTwoUpdateMap()){
					mapDownBean.setTripDownType("4");
					mapDownBean.setNavigationDownType("4");
					mapDownBean.setMergeType("4");
				}else {
					if(!TextUtils.isEmpty(mapDownBean.getTripDownType())&&mapDownBean.getTripDownType().equals("1")){
						mapDownBean.setTripDownType("4");
					}else{
						mapDownBean.setNavigationDownType("4");
					}
				}
				// These are read from the unzip folders as they are at this moment, so they depend
				// on what the unzip thread has written.
				int  nativeNavigationMapVersion=getNativeMapVersion(cityId);
				int	nativeTripMapVersion=getNativeTripMapVersion(cityId);
				mapDownBean.setNativeNavigationMapVersion(nativeNavigationMapVersion);
				mapDownBean.setNativeTripMapVersion(nativeTripMapVersion);
				mapDownBean.setDownType("4");
				DownloadOperDb.getInstance();
				DownloadOperDb.updateMapDownAllas(mapDownBean);
			}
		}
	}

	//地图tour版本
	public static String getDownloadMapTourverPackageVersion(int cityId) {
		// The trip version from the online table. For 9999 it is the base package version, and it
		// is "" when version info is missing or the city is not listed, which would give names
		// such as "42t-.zip".
		if (CommonApplication.apkVersionInfo != null) {
			if(cityId==9999){
				int basePackageVerson=CommonApplication.apkVersionInfo.getBasePackageVerson();
				return basePackageVerson+"";
			}
			for (int i = 0; i < CommonApplication.apkVersionInfo.getMapVersionInfos().size(); i ++) {
				ApkVersionInfo.MapVersionInfo mapVersionInfo = CommonApplication.apkVersionInfo.getMapVersionInfos().get(i);
				if (mapVersionInfo.getMapId() == cityId) {
					return mapVersionInfo.getTourVersion();
				}
			}
		}

		return "";
	}
	//地图更新版本
	public static String getDownloadMapMergePackageVersion(int cityId) {
		// Same lookup as the trip version, but it returns the merge version used in "m_" temp
		// names.
		if (CommonApplication.apkVersionInfo != null) {
			if(cityId==9999){
				int basePackageVerson=CommonApplication.apkVersionInfo.getBasePackageVerson();
				return basePackageVerson+"";
			}
			for (int i = 0; i < CommonApplication.apkVersionInfo.getMapVersionInfos().size(); i ++) {
				ApkVersionInfo.MapVersionInfo mapVersionInfo = CommonApplication.apkVersionInfo.getMapVersionInfos().get(i);
				if (mapVersionInfo.getMapId() == cityId) {
					return mapVersionInfo.getMergeversion();
				}
			}
		}

		return "";
	}

	/**
	 * The navigation package version used in "-" URLs and "_" temp names; 9999 maps to the base
	 * package version and unknown cities to "".
	 */
	public static String getDownloadMapPackageVersion(int cityId) {
		if (CommonApplication.apkVersionInfo != null) {
			if(cityId==9999){
				int basePackageVerson=CommonApplication.apkVersionInfo.getBasePackageVerson();
				return basePackageVerson+"";
			}
			for (int i = 0; i < CommonApplication.apkVersionInfo.getMapVersionInfos().size(); i ++) {
				ApkVersionInfo.MapVersionInfo mapVersionInfo = CommonApplication.apkVersionInfo.getMapVersionInfos().get(i);
				if (mapVersionInfo.getMapId() == cityId) {
					return mapVersionInfo.getPackageVersion();
				}
			}
		}

		return "";
	}

	/**
	 * Keeps every stored city except the base package whose installed navigation or trip version
	 * is behind the online one, judged by isUpdateMap with disk versions.
	 */
	public static List<Integer> getUpdateMapId() {
		List<Integer> downList = DownloadOperDb.getInstance().findAllDownMap();
		List<Integer> upDatelist = new ArrayList<Integer>();
		if (downList != null&&downList.size() > 0) {
			for (int i = 0; i < downList.size(); i++) {
				if (downList.get(i) == 9999) {
					continue;
				}
				DownloadInfo downloadInfo = getDownloadInfoById(downList.get(i));
                DownloadOperDb.getInstance();
                NewMapDownBean mapDownBean=DownloadOperDb.findFirstMapDown(downList.get(i));
				if (isUpdateMap(mapDownBean,downloadInfo) >-1) {
					upDatelist.add(downList.get(i));
				}
			}
		}
		return upDatelist;
	}
	//判断是否更新
	public static int isUpdateMap(NewMapDownBean mapDownBean,DownloadInfo downloadInfo) {
		// Installed versions come from disk, and online versions from the DownloadInfo strings,
		// with an empty string counting as 0. It returns 2 when both parts are installed and
		// behind, 0 when only navigation is, 1 when only the trip is, and -1 otherwise. For
		// example, navigation 3→5 with no trip installed gives 0.
		int isUp = -1;
		int nativeNavigationMapVersion  = 0;
		int nativeTripMapVersion =0;
		int onlineNavigationMapVersion = 0;
		int onlineTripMapVersion = 0;
		if(mapDownBean !=null) {
			nativeNavigationMapVersion = getNativeMapVersion(mapDownBean.getMapDownId());
			nativeTripMapVersion = getNativeTripMapVersion(mapDownBean.getMapDownId());
		}
		if(downloadInfo!=null) {
			if(!TextUtils.isEmpty(downloadInfo.getPackageVersion()))
				onlineNavigationMapVersion = Integer.parseInt(downloadInfo.getPackageVersion());
			if(!TextUtils.isEmpty(downloadInfo.getPackageTripVersion()))
				onlineTripMapVersion = Integer.parseInt(downloadInfo.getPackageTripVersion());
		}
		// A version of 0 means the part is not installed, and such a part never counts as
		// outdated.
		if(nativeNavigationMapVersion>0&&nativeNavigationMapVersion<onlineNavigationMapVersion&&nativeTripMapVersion>0&&nativeTripMapVersion<onlineTripMapVersion){
			isUp=2;
		}else{
			if(nativeNavigationMapVersion>0&&nativeNavigationMapVersion<onlineNavigationMapVersion){
				isUp=0;
			}
			if(nativeTripMapVersion > 0 && nativeTripMapVersion < onlineTripMapVersion) {
				isUp=1;
			}
		}
		return isUp;
	}

	/**
	 * Same rules as the two-argument version, but the installed versions come from the
	 * DownloadInfo strings set by getDownloadInfoById. parseInt throws if they are null or not
	 * numeric.
	 */
	public static int isUpdateMap(DownloadInfo downloadInfo) {
		int isUp = -1;
		int nativeNavigationMapVersion  = 0;
		int nativeTripMapVersion =0;
		int onlineNavigationMapVersion = 0;
		int onlineTripMapVersion = 0;
		if(downloadInfo!=null) {
			 nativeNavigationMapVersion  = Integer.parseInt(downloadInfo.getNativePackageVersion());
			 nativeTripMapVersion =Integer.parseInt(downloadInfo.getNativeTripPackageVersion());
			if(!TextUtils.isEmpty(downloadInfo.getPackageVersion()))
				onlineNavigationMapVersion = Integer.parseInt(downloadInfo.getPackageVersion());
			if(!TextUtils.isEmpty(downloadInfo.getPackageTripVersion()))
				onlineTripMapVersion = Integer.parseInt(downloadInfo.getPackageTripVersion());
		}
		if(nativeNavigationMapVersion>0&&nativeNavigationMapVersion<onlineNavigationMapVersion&&nativeTripMapVersion>0&&nativeTripMapVersion<onlineTripMapVersion){
			isUp=2;
		}else{
			if(nativeNavigationMapVersion>0&&nativeNavigationMapVersion<onlineNavigationMapVersion){
				isUp=0;
			}
			if(nativeTripMapVersion > 0 && nativeTripMapVersion < onlineTripMapVersion) {
				isUp=1;
			}
		}
		return isUp;
	}


	/**
	 * Builds a DownloadInfo for an id. It holds the position in the city tree, the installed
	 * navigation and trip versions and date from disk, and the online versions and sizes from
	 * apkVersionInfo. It returns null only when the city tree is not loaded. An unknown id still
	 * returns an object whose city item is unset, and compatibleOldDb checks for exactly that.
	 */
	public static DownloadInfo getDownloadInfoById(int id) {
		if(CommonApplication.allWordCity != null) {
			boolean isCityExist = false;
			boolean isCountryExist = false;
			DownloadInfo itemInfo = new DownloadInfo();
			for(int i = 0;i < CommonApplication.allWordCity.getStateList().size();i ++) {
				State state = CommonApplication.allWordCity.getStateList().get(i);
				for(int j = 0;j < state.getCountryList().size();j ++) {
					Country country = state.getCountryList().get(j);
					// The country id is written for every country visited, so after a failed
					// search it holds the last country in the tree, not a match.
					itemInfo.setCountryId(country.getCountryId());
					if(country.getCityItemInfoList() != null) {
						for(int k = 0;k < country.getCityItemInfoList().size();k ++) {
							CityItemInfo cityItemInfo = country.getCityItemInfoList().get(k);
							if(cityItemInfo.getCityId() == id) {
								itemInfo.setCityItemInfo(cityItemInfo);
								itemInfo.setCityId(id);
								itemInfo.setStatePos(i);
								itemInfo.setCountryPos(j);
								itemInfo.setCityPos(k);

								isCityExist = true;
								itemInfo.setCountryName(country.getCountryName());
								break;
							}
						}
					}
					if(isCityExist) {
						isCountryExist = true;
						break;
					}
				}
				if(isCountryExist) {
					break;
				}
			}


			// Disk values are filled in even when the id is not in the tree, so installed packages
			// remain visible for unknown ids.
			String nativeMapDate = getNativeMapDate(id);
			int nativePackageVersion = getNativeMapVersion(id);
			int nativeTripVersion=getNativeTripMapVersion(id);
			itemInfo.setNativePackageVersion(nativePackageVersion + "");
			itemInfo.setNativeTripPackageVersion(nativeTripVersion+"");
			itemInfo.setNaviveDate(nativeMapDate);

			// Without online data the info keeps only its local fields, and the online versions
			// and sizes stay unset.
			if(CommonApplication.apkVersionInfo == null || CommonApplication.apkVersionInfo.getMapVersionInfos().size() <= 0) {
				return itemInfo;
			}

			for(int i = 0; i < CommonApplication.apkVersionInfo.getMapVersionInfos().size(); i ++) {
				if(id == CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapId()) {
					String onLinePackageVersion =CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getPackageVersion();
					String onLineTripPackageVersion =CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getTourVersion();
					try {
					if(!TextUtils.isEmpty(onLinePackageVersion)) {
						int onLinePackageVersion1=Integer.parseInt(onLinePackageVersion);
						// newVersion is only ever set to false here, when the online navigation
						// version is higher than the installed one. A non-numeric online version
						// is ignored and leaves it unchanged.
						if (onLinePackageVersion1>nativePackageVersion) {
							itemInfo.setNewVersion(false);
						}
					}
					}catch (Exception e) {

					}
					itemInfo.setPackageTripVersion(onLineTripPackageVersion);
					itemInfo.setPackageVersion(onLinePackageVersion);
					itemInfo.setMapSize(CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapSize());
					itemInfo.setTripSize(CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getToursize());
					itemInfo.setOnlineDate(CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getDate());
					break;
				}
			}

			return itemInfo;
		}

		return null;
	}

	/**
	 * The package name picks the subfolder. The trip package gets "/storageDiskTrip/" and any
	 * other gets "/storageDiskMap/". Example with root R:
	 * "R/Android/data/com.synoria.worldlist/storageDiskMap/".
	 */
	public static String getZipFolderPath() {
		//该方法是为了区分版本，特别指定下载路径
		String leshOrGanshang = CommonApplication.mContext.getPackageName();
		// An unmatched package name falls into the default branch together with the second listed
		// name, so only the first name gets the trip folder.
		String url = "";
		switch (leshOrGanshang){
			case "com.synoria.trip":
				url = "/storageDiskTrip/";
				break;
			case "com.synoria.worldlist":
			default:
				url = "/storageDiskMap/";
				break;
		}
		return CommonApplication.keyDownloadStorageRoot+ "/Android/data/com.synoria.worldlist" + url;
	}
}
