/*
 * A static registry of live activities. acys holds them in the order added, and its last entry is
 * treated as the top. specialList also holds those added while SynoriaApplication.currState is in
 * a fixed set of values. Activities join and leave only through add and remove, and closeSpecial
 * clears specialList. The helpers call finish() on entries located relative to markers such as the
 * first MapActivity or the topmost download page, but they do not remove those entries from either
 * list.
 */
package com.synoria.utils;

import android.app.Activity;
import android.content.Intent;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.utils.XmppTools;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.MyMapDownloadActivity;
import com.synoria.map.NavigationActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.SubwayNavigationActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.shopplatform.ui.activity.MainActivity;
import com.synoria.taxi.activitys.DriverOrderListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityUtils {
	public static List<Activity> specialList = new ArrayList<Activity>();
    public static List<Activity> acys= new ArrayList<Activity>();
	/**
	 * States 1–8, 10 and 11 also put the activity in specialList; any other state (for example 9)
	 * records it only in acys.
	 */
	public static void add(Activity ac){
		switch (SynoriaApplication.currState) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 10:
        case 11:
        	specialList.add(ac);
            break;
		}
		acys.add(ac);
	}
	/**
	 * Whether it leaves specialList depends on currState at removal time, not at add time.
	 */
	public static void remove(Activity ac){
        switch (SynoriaApplication.currState) {      
        case 10:
        case 11:
        	specialList.remove(ac);
            break;
        case 8:
        case 7:
        case 6:
        case 5:
        case 4:
        case 3:
        case 2:
        case 1:
        	specialList.remove(ac);
            break;
		}
		acys.remove(ac);
	}
	
	public static void reStartActivity(){
		for(int i=0;i<acys.size();i++){
			acys.get(i).recreate();			
		}
	}
	
	/**
	 * Only specialList is emptied; the finished activities stay in acys until each one calls
	 * remove.
	 */
	public static void closeSpecial(){
		for(Activity ac:specialList){
			ac.finish();
		}
		specialList.clear();
		System.gc();
	}
	
	/**
	 * Finishes every activity and then tears down app-wide state: run hours, cached pictures, the
	 * XMPP connection, the theme alarm and the top window.
	 */
	public static void close(){
		for(Activity ac:acys){
			boolean isMap = ac instanceof MapActivity;
			ac.finish();
		}
		//calculate the time that APP runs
		if(SettingUtil.getInstance().getAppRunnTime() < 87600)
		{
			long appEndRunTime = System.currentTimeMillis();
			long appStartRunTime = SettingUtil.getInstance().getAppStartRunnTime();
			long appSpentedRunTime = appEndRunTime - appStartRunTime;
			int currRunHour = (int) (appSpentedRunTime/(60*60*1000));
			SettingUtil.getInstance().saveAppRunnTime(currRunHour);
		}
		File file=SynoriaApplication.getInstance().getExternalFilesDir(null);
		if(file!=null){
			File f=new File(Tools.getOrigalPicPath(file.getAbsolutePath()));		
			if(f.exists()){
				FileUtils.deleteDir(f.getAbsolutePath());
			}			
		}
		XmppTools.closeConnected(false);
        ThemeChangeLogic.cancelThemeAlarm();
		if (SynoriaApplication.m_topWnd != null) {
			SynoriaApplication.m_topWnd.QuitApplication();
			SynoriaApplication.m_topWnd = null;
		}
	}
	
	/**
	 * The last entry (top) is kept.
	 */
	public static void clearAllExceptLast(){
		for(int i=0;i<acys.size()-1;i++){
			Activity ac = acys.get(i);
			ac.finish();
		}
		System.gc();
	}

	/**
	 * finish all activitys except synoria's activity
	 */
	public static void clearAllExcepterSynoria(){
		// In this branch everything after the first MainActivity or MapActivity is finished,
		// keeping the first of each. E.g. [A, Main, B, Map, C] keeps A, Main and Map and finishes
		// B and C.
		if(CommonVersionDef.IS_LUSHAN_APP){
			boolean hasMain = false;
			boolean hasMap = false;
			for(int i=0;i<acys.size();i++){
				Activity ac = acys.get(i);
				if(ac instanceof MainActivity && !hasMain){
					hasMain = true;
				}else if(ac instanceof MapActivity && !hasMap){
					hasMap = true;
				}else if(hasMain || hasMap){
					ac.finish();
				}
			}

		}else{
			//keep the first MapActivity
			boolean hasMap = false;
			// Entries below that MapActivity also survive: [A, Map, B, Map2] finishes only B and
			// Map2.
			for(int i=0;i<acys.size();i++){
				final Activity ac = acys.get(i);
				if(ac instanceof MapActivity && !hasMap){
					hasMap = true;
					continue;
				}
				if(hasMap)
					ac.finish();

			}
		}
		
		System.gc();
	}

	/**
	 * Compared by reference, so every other entry is finished.
	 */
	public static void clearOtherActivity(Activity ac){
		for(int i=0;i<acys.size();i++){
			final Activity acy = acys.get(i);
			if (acy != ac){
				acy.finish();
			}
		}
		System.gc();
	}

	//except the bottom Activity
	public static void clearAllExcepteBottom(){
		// Index 0 is skipped.
		for(int i=1;i<acys.size();i++){
			Activity ac = acys.get(i);
			ac.finish();
		}
		System.gc();
	}
	
	/**
	 * Finishes everything above the first SearchActivity; if none exists, nothing is finished and
	 * a new SearchActivity is started from ac.
	 */
	public static void back2SearchActivity(Activity ac){
		boolean hasSearch = false;
		for(int i=0;i<acys.size();i++){
			final Activity ay = acys.get(i);
			if(hasSearch){
				ay.finish();
			}else if(ay instanceof SearchActivity){
				hasSearch = true;
			}
		}
		if(!hasSearch){
			Intent intent = new Intent(ac, SearchActivity.class);
			ac.startActivity(intent);
		}
		System.gc();
	}
	
	public static boolean isUnique(){
		return acys.size() == 1;
	}
	
	/**
	 * Only the first ImageTextActivity is kept as the boundary; everything above it, including
	 * later ImageTextActivity entries, is finished.
	 */
	public static void clearImageTextAboveActivity(){
		boolean hasImageText = false;
		for(int i=0;i<acys.size();i++){
			Activity ay = acys.get(i);
			if(ay instanceof ImageTextActivity && !hasImageText){
				hasImageText = true;
			}else if(hasImageText){
				ay.finish();
			}
		}
	}
	
	/**
	 * Returns null when the registry is empty.
	 */
	public static Activity getTopActivity(){
		if(acys != null && acys.size() > 0){
			return acys.get(acys.size() - 1);
		}else{
			return null;
		}
	}
	
    /**
     * finish the topmost MyMapDownloadActivity and the activities below it down to the nearest MapActivity
     */
	public static void clearDownloadAndMap(){
		// Entries above the topmost download page are untouched, and with no MapActivity below it
		// every lower entry is finished. E.g. [Map, X, Download, Y] finishes Download and X, keeps
		// Y, and stops at Map.
		boolean hasDownload = false;
		for(int i = acys.size()-1;i >= 0;i--){
			Activity ay = acys.get(i);
			if(hasDownload){
				if(ay instanceof MapActivity){
					break;
				}else{
					ay.finish();
				}
			}else if(ay instanceof MyMapDownloadActivity){
				hasDownload = true;
				ay.finish();
			}
		}
		System.gc();
	}
	/*
	 * like clearDownloadAndMap, then hide the drawer menu of the MapActivity reached
	 */
	public static void viewDownloadMap(){
		// The drawer is hidden only when a MapActivity is actually reached below a download page.
		boolean hasDownload = false;
		for(int i = acys.size()-1;i >= 0;i--){
			Activity ay = acys.get(i);
			if(hasDownload){
				if(ay instanceof MapActivity){
					((MapActivity)ay).hideDrawerMenu();
					break;
				}else{
					ay.finish();
				}
			}else if(ay instanceof MyMapDownloadActivity){
				hasDownload = true;
				ay.finish();
			}
		}
		System.gc();
	}

	/**
	 * True once a fourth MapActivity is counted; the scan stops there.
	 */
	public static boolean isExist2Map(){
		boolean map = false;
		for(int i = 0,count = 0;i < acys.size() && count < 4;i++){
			Activity ay = acys.get(i);
			if(ay instanceof MapActivity){
				count++;
			}
			if(count >= 4){
				map = true;
				break;
			}
		}
		return map;
	}

	/**
	 * Same scan as isExist2Map, but two MapActivity entries are enough.
	 */
	public static boolean isExist2Map1(){
		boolean map = false;
		for(int i = 0,count = 0;i < acys.size() && count < 2;i++){
			Activity ay = acys.get(i);
			if(ay instanceof MapActivity){
				count++;
			}
			if(count >= 2){
				map = true;
				break;
			}
		}
		return map;
	}

	/**
	 * Everything up to the first MapActivity is skipped. After it, every entry except
	 * NavigationActivity is finished up to and including the next MapActivity, then the scan
	 * stops. E.g. [A, Map1, B, Nav, Map2, C] finishes B and Map2 and keeps Nav and C.
	 */
	public static void clearMap2Map(){
		boolean map = true;
		for(int i = 0;i < acys.size();i++){
			Activity ay = acys.get(i);
			if(map && ay instanceof MapActivity){
				map = false;
				continue;
			}
			if(map) continue;
			if(!(ay instanceof NavigationActivity))
				ay.finish();
			if((ay instanceof MapActivity))
				break;
		}
		System.gc();
	}

	/**
	 * Acts only when the top is a MapActivity. It walks down from just below the top, never
	 * touching index 0, and finishes each entry. On reaching a NavigationActivity it finishes the
	 * top instead and stops, e.g. [Root, X, Nav, Y, Map] finishes Y and then Map.
	 */
	public static void clickMapDeleteButton(){
		int lastCount = acys.size();
		if(lastCount>0&&!((acys.get(lastCount-1)) instanceof MapActivity)){
			return;
		}
		for(int i=lastCount-2;i>0;i--){
			Activity ay = acys.get(i);
			if(ay instanceof NavigationActivity){
				acys.get(lastCount-1).finish();
				break;
			}
			ay.finish();
		}
		System.gc();
	}

	/**
	 * clear driver order repeat pages
	 */
	public static void clearDriverOrderRepeatPage(){
		// The first DriverOrderListActivity and everything after it are finished, stopping at the
		// next one, which is kept: [A, D1, B, D2, C] finishes D1 and B.
		if(isGreaterThanTwo()){
			boolean repeat = true;
			for(int i = 0;i < acys.size();i++){
				Activity ay = acys.get(i);
				if(repeat && ay instanceof DriverOrderListActivity){
					ay.finish();
					repeat = false;
					continue;
				}
				if(repeat) continue;
				if(!(ay instanceof DriverOrderListActivity))
					ay.finish();
				else break;
			}
			System.gc();
		}
	}

	/**
	 * whether at least two DriverOrderListActivity are open
	 */
	public static boolean isGreaterThanTwo(){
		boolean flag = false;
		int count = 0;
		for(int i = 0;i < acys.size();i++){
			Activity acy = acys.get(i);
			if(acy instanceof DriverOrderListActivity){
				++count;
			}
		}
		if(count >= 2){
			flag = true;
		}
		return flag;
	}

	/**
	 * whether a chat activity is open
	 */
	public static boolean isExitChatActivity(){

		// Scans from the top down and returns at the first chat-type activity.
		for(int i = acys.size() - 1;i >= 0;i--){
			Activity ay = acys.get(i);
			if(ay instanceof TabChatActivity ||
					ay instanceof MultiChatActivity ||
					ay instanceof SingleChatActivity ||
					ay instanceof ImTabChatActivity){
				return true;
			}
		}
		return false;
	}

	public static boolean isExitMapActivity(){

		for(int i = acys.size() - 1;i >= 0;i--){
			Activity ay = acys.get(i);
			if(ay instanceof MapActivity){
				return true;
			}

		}
		return false;
	}

	/**
	 * whether a navigation activity is open
	 * @return true:Exist navigation activity
	 *         false:Not exist navigation activity
	 */
	public static boolean isExitNavActivity(){
		for(Activity ay:acys){
			if(ay instanceof NavigationActivity || ay instanceof SubwayNavigationActivity){
				return true;
			}
		}
		return false;
	}

}
