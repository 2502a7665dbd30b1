/*
 * Reacts to connectivity changes by running sync work and then rebroadcasting the result as an
 * "internet_available" or "internet_inavailable" action. With a connection, favourites are synced,
 * the device region is updated when phone-state permission was granted, and IP data is fetched;
 * without one, session history loading is cancelled. Those steps run even when the app isn't
 * running; the rest, including the rebroadcast, runs only when it is.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.utils.tools.CommonAmazonS3Util;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.map.Utils;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

public class InternetChangeListener extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent localIntent) {
		final Intent intent = new Intent();
		boolean hasConnectivity = Tools.isNetworkConnected();
		Debuglog.i("asmack", "hasConnectivity="+hasConnectivity+",network info="+Tools.getNetworkInfo());
		if(hasConnectivity){
			// A sync failure is swallowed so it cannot stop the remaining steps.
			try{
				OnlineRecordLogic.syncFavoriteRecord();
			}catch(Exception e){
				
			}
			if(SynoriaApplication.isApplyReadPhoneState){
				HttpServicesImp.getInstance().updateDeviceRegion(new HttpServicesImp.HttpRequestCallBack() {
					
					@Override
					public void onSuccess(String info, boolean isSync) {
						
					}
					
					@Override
					public void onFailure(HttpException exception, String strMsg) {}
				});
			}
			//s3 local ip
			CommonAmazonS3Util.getIpData(SynoriaApplication.getInstance());
		}else{
			HistoryRecordLogic.getInstance().cancelGetSessionHistory();
		}
		if ( !Tools.isAppRunning(context)){
			Debuglog.d("Synoria", "Synoria is not Running");
			return;
		}
		if(hasConnectivity) {
			Tools.setVersionCode();
			MapPurchaseLogic.getInstance().syncExpireTime();
		}
		if(hasConnectivity) {
			if(Utils.isWifiOk()) {
				// Only Wi-Fi counts as available: a mobile-data connection is also announced as
				// "internet_inavailable", and only Wi-Fi flushes the statistic records.
				intent.setAction("internet_available");
				StaticRecordLogic.getInstance().sendAllRecords();
			} else {
				intent.setAction("internet_inavailable");
			}
			// Moment, experience and review uploads need Wi-Fi or the snapshot-traffic setting,
			// plus an initialised navigation system.
			if((Utils.isWifiOk()||SettingUtil.getInstance().getSnapshotTrafficshotShowState())&&Constant.bInitNavSystem){
				
				SocketServiceImp.sendDBMoment();
				
				ExperienceUtils.autoSend();
				SendReviewUtils.autoSendReview();
			}
		} else {
			intent.setAction("internet_inavailable");
		}
		// The intent carries no extras, so receivers act on the action string alone.
		context.sendBroadcast(intent);
	}
}
