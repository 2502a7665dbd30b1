/*
 * Holds one entry of the city map list. The constructor sets the descriptive fields once, and
 * callers can change the state, progress, map size and update info later as a map is downloaded
 * and unpacked. The TYPE_ constants pick which kind of row the entry is, and the STATE_ constants
 * give the stages that mState moves through.
 */
package com.synoria.worldlist.cityinfo;

import com.synoria.worldlist.download.UpdateManager;

public class CityItemInfo 
{
    /**
     * Row-kind codes kept in mType. The value 0 (TYPE_DOWNLOADED_TITLE) is also the default that
     * mType starts with.
     */
    public static final int TYPE_NOMAP_TIP = 1;//提示没有下载地图
    public static final int TYPE_NODOWNLOAD_TITLE = 2;//没有下载地图的地图标题
    public static final int TYPE_DOWNLOAD_SUBJECT = 3;//如果是已经下载主题要显示进度，更新，断点，下载
    public static final int TYPE_DOWNLOAD_COUNTRY = 4;//如果是国家只显示更新，断点，下载
    public static final int TYPE_DOWNLOADED_TITLE = 0;//用来做分隔栏，已经下载
	

	/**
	 * State codes for mState, numbered in stage order: download phases 1–8, downloaded or not
	 * unpacked 9–10, unzip phases 11–15, then ready or needing an update 16–18.
	 */
	public static final int STATE_NODOWNLOAD=0;
	public static final int STATE_DOWNLOAD=1;//下载连接中
	public static final int STATE_DOWNLOADCONNECTING=2;//点击下载后获取文件大小
	public static final int STATE_DOWNLOADSTARTED=3;// 获取完文件大小，创建好第一个文件，准备好大部分下载参数
	public static final int STATE_DOWNLOADING=4;//下载地图中
	public static final int STATE_DOWNLOADPAUSE=5;//正在暂停中
	public static final int STATE_DOWNLOADPAUSED=6;//暂停完成
	public static final int STATE_DOWNLOADCANCEL=7;//完成清除下载参数
	public static final int STATE_DOWNLOADFAILED=8;//下载失败
	
	public static final int STATE_DOWNLOADED=9;//地图已经存在了
	public static final int STATE_NOUNZIP=10;//地图还没有下载
	
	public static final int STATE_UNZIP=11;//准备打开文件
	public static final int STATE_UNZIPSTART=12;//准备开始解压
	public static final int STATE_UNZIPPING=13;//解压中
	public static final int STATE_UNZIPFAILED=14;//解压失败
	public static final int STATE_UNZIPNOSPACE=15;//解压空间不足
	
	public static final int STATE_READYTOOPEN=16;//准备好打开地图
	public static final int STATE_NEEDUPDATEMAP=17;//需要更新地图
	public static final int STATE_NEEDUPDATEAPK=18;//需要更新客户端

    private int mCityID = 0;
    private String mTitle = null;
    private String mImagePath = null;
    private String mDescription = null;
    private String mPackageName = null;
    /**
     * Kept exactly as passed to the constructor or setMapSize, with no conversion or range check.
     */
    private int mMapSizeMB = 0;
    private int mType = 0;
    
    /**
     * setState and setProgress store any int as given, so nothing limits mState to the STATE_
     * codes or mProgress to a range.
     */
    private int mState = 0;
	private int mProgress = 0;
    /**
     * Package-private and null until setUpdateInfo is called, so getUpdateInfo can return null.
     */
    UpdateManager.UpdateInfo mUpdateInfo = null;

    /**
     * Callers must pass mapSize before description, which is not the order the fields are declared
     * in; swapping same-typed String arguments would not be caught by the compiler.
     */
    public CityItemInfo( int cityID,String title, String imagePath,int mapSize, String description, String packageName, int type, int state, int progress )
    {
        mCityID = cityID;
        mTitle = title;
        mImagePath = imagePath;
        mMapSizeMB = mapSize;
        mPackageName = packageName;
        mDescription = description;
        mType = type;	
        
        mState = state;
        mProgress = progress;
    }
    public String getImagePath()
	{
		return mImagePath;
	}
    public void setState( int state )
	{
		mState = state;
	}
	
	public int getState()
	{
		return mState;
	}
	
	public void setProgress( int progress )
	{
		mProgress = progress;
	}
	
	public int getProgress()
	{
		return mProgress;
	}
    public void setMapSize(int mapSize)
    {
    	mMapSizeMB=mapSize;
    }
    public int getMapSize()
    {
    	return mMapSizeMB;
    }
    public String getTitle()
    {
        return mTitle;
    }
    public String getPackageName()
    {
        return mPackageName;
    }
    public String getDescription()
    {
        return mDescription;
    }
    public int getType()
    {
        return mType;
    }
    public int getCityID()
    {
    	return mCityID;
    }
    public void setUpdateInfo( UpdateManager.UpdateInfo info )
    {
        mUpdateInfo = info;
    }
    public UpdateManager.UpdateInfo getUpdateInfo()
    {
        return mUpdateInfo;
    }
}
