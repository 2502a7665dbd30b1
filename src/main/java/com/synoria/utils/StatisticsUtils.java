/*
 * Guards the addUser registration with a persisted three-state flag in SettingUtil, so only one
 * registration runs at a time and registration stops after success.
 */
package com.synoria.utils;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtils {


	/**
	 * Turns an interrupted in-progress state back to 0 so the next send retries; state 2 is left
	 * as it is.
	 */
	public static void resetState(){
		if(SettingUtil.getInstance().getAddUserState()==1){
			SettingUtil.getInstance().setAddUserState(0);
		}
	}
	
	public static void send(Context context){
		if(SettingUtil.getInstance().getAddUserState()==0){//0:未添加用户  1:正在添加用户   2:已经添加用户
			// Setting 1 before the request makes further send calls skip until the reply sets 2 or
			// returns the state to 0.
			SettingUtil.getInstance().setAddUserState(1);
			HttpStaisAnalysisUtil.getInstance().addUser(context, new HttpServicesImp.HttpRequestCallBack() {
				
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					Debuglog.i("resultInfo", result);
					try {
						JSONObject json=new JSONObject(result);
						// getString throws when code is missing; the catch then resets the state
						// to 0.
						String code=json.getString("code");
						if(code!=null&&code.equals("00")){
							SettingUtil.getInstance().setAddUserState(2);
						}else{
							SettingUtil.getInstance().setAddUserState(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						SettingUtil.getInstance().setAddUserState(0);
					}
					
				}
				
				@Override
				public void onFailure(HttpException exception, String result) {
					Debuglog.i("resultInfo", "fail");
					SettingUtil.getInstance().setAddUserState(0);
				}
			});
		}
	}
}
