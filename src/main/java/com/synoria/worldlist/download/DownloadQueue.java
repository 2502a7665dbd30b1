/*
 * Keeps an ordered list of cities to download in which index 0 is the item handed to the single
 * DownloadThread. addTask starts a thread when the list goes from empty to one item, and
 * onFinished drops the thread reference and starts a new one for whatever item is at index 0.
 */
package com.synoria.worldlist.download;

import android.app.Activity;
import android.os.Handler;

import com.synoria.Utils;
import com.synoria.worldlist.cityinfo.CityItemInfo;

import java.util.ArrayList;

public class DownloadQueue {
	
	private ArrayList<CityItemInfo> mTaskList = new ArrayList<CityItemInfo>();
	
	private DownloadThread mDownloadThread = null;
	private Activity mActivity = null;
	private Handler mHandler = null;
	
	public DownloadQueue(Activity act, Handler hand) {
		mActivity = act;
		mHandler = hand;
		Utils.prot(mActivity, mActivity.getPackageName());
	}
	
	public void addTask(CityItemInfo info)
	{
		mTaskList.add(info);
		// A size of one means the list was empty before this add, so no thread is running yet.
		if(mTaskList.size() == 1)
			startFirstTask();
	}

	public boolean removeTask(CityItemInfo info, boolean bDelete)
	{ 
		// The head item is stopped, not just dropped; if no thread exists, it stays queued and
		// false is returned.
		if(mTaskList.size() > 0 && mTaskList.get(0).getCityID() == info.getCityID())			
		{
			return stopCurrentTask(bDelete);
		}
		else
		{
			for (int i = mTaskList.size() - 1; i >= 0; i--)
			{
				if (mTaskList.get(i).getCityID() == info.getCityID())
				{
					mTaskList.remove(i);
					return true;
				}
			}
		}
		return false;
		
	}
	
	public void removeAll()
	{
		if(mTaskList.size() > 0)
			stopCurrentTask(false);
		mTaskList.clear(); 
	}
	
	public void onFinished()
	{
		mDownloadThread = null;
		if(mTaskList.size() > 0)
			startFirstTask();
	}
	
	public int getCurCityID()
	{
		return mTaskList.size() > 0 ? mTaskList.get(0).getCityID() : -1;
	}
	
	public int size()
	{
		return mTaskList.size();
	}

	private boolean stopCurrentTask(boolean bDelete) // stop first task
	{
		boolean bRet = false;
		if(mDownloadThread != null) 
		{
			mDownloadThread.stopDownload(bDelete);
			// stopDownload only sets a flag, so the thread still reports its pause later, after
			// the item has left the list.
			mTaskList.remove(0);
			bRet = true;
		}
		return bRet;
	}
	
	private boolean startFirstTask()
	{
		boolean bRet = false;
		if(mDownloadThread == null)
		{
			mDownloadThread = new DownloadThread(mTaskList.get(0), mHandler, mActivity);
			mDownloadThread.start();
			bRet = true;
		}
		return bRet;
	}
	
}
