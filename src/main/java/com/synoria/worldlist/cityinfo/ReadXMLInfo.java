/*
 * Reads the city list XML into CityListInfo objects and keeps a local copy under the app's
 * external files directory in step with a server copy. compareXMLFileWithServer sets the shared
 * static context and paths first, so it must run before the other methods that use them. On Wi-Fi
 * it first applies an update left in the staging folder by an earlier run, or otherwise reads the
 * local list, seeding it from assets if needed. It then starts a background thread that downloads
 * a newer XML and its images into a temp folder and renames that folder to the staging name. A
 * server update therefore shows up on the next call, not the current one.
 */
package com.synoria.worldlist.cityinfo;

import android.content.Context;
import android.util.Log;

import com.synoria.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ReadXMLInfo 
{
	private static final String TAG=ReadXMLInfo.class.getSimpleName();
	private static final String ServerXMLLink="http://webservice.vendor.example/CityList/city_list19.xml";
	/**
	 * Shared between calls. When an exception is caught, whatever value it already holds is
	 * returned, which may be a list from an earlier call.
	 */
	private static List<CityListInfo> returnInfo=null;
	private static final String fileFullName = "city_list.xml";//城市列表
	private static final String assetsFilePath =null;//文件在asset里面的路径
	private static String absolutePath=null;//外部存储的绝对路径
	private static String localRealPath = null;//下载列表保存目录
	private static String sdTempXmlPath=null;//下载的临时目录
	private static String listnew=null;//临时目录改名成list
	private static String tempImgPath=null;//图片临时目录在临时文件里面
	private static Context mContext=null;
	/**
	 * Returns null when no external files directory is available, before any path is set.
	 */
	public static List<CityListInfo> compareXMLFileWithServer(Context context)
	{
		mContext=context;
		if(mContext.getExternalFilesDir(null)==null)
		{
			return null;
		}
		absolutePath= mContext.getExternalFilesDir(null).getAbsolutePath();
		// Each path ends in "/", so file names are appended directly, e.g. absolutePath +
		// "/listcontent19/" + "city_list.xml".
		localRealPath = absolutePath+"/listcontent19/";
		sdTempXmlPath = absolutePath+"/listtemp19/";
		listnew=absolutePath+"/listnew19/";
		tempImgPath=absolutePath+"/listtemp19/images/";
					
		try {
			if(Utils.isWifiOk(mContext))
			{
				File listnewFile=new File(listnew);
				// The staging folder exists only after a background run has finished its rename;
				// copyTempToSD deletes it once it has been applied.
				if(listnewFile.exists())
				{
					returnInfo=copyTempToSD(localRealPath,fileFullName,listnew);
				}
				else
				{
					returnInfo = getCityListInfo(localRealPath,fileFullName,assetsFilePath);
				}
				// The XML download target and the folder to rename are both sdTempXmlPath, and the
				// images go into its images subfolder, so one rename moves the XML and the images
				// together.
				new backgroundCompareVersionUpdate(ServerXMLLink,sdTempXmlPath,fileFullName,tempImgPath,sdTempXmlPath).start();
			}
			else
			{
				returnInfo = getCityListInfo(localRealPath,fileFullName,assetsFilePath);
			}
			
		} catch (Exception e) {
			Log.i(TAG,e.toString());
		}
		return returnInfo;
	}
	
	/**
	 * The existence of the folder, not of the XML file, decides whether to read the local copy or
	 * seed the folder from assets.
	 */
	public static List<CityListInfo> getCityListInfo(String localRealPath,String fileFullName,String assetsFilePath)
			throws Exception {

		File listcontentFile = new File(localRealPath);
		if (listcontentFile.exists()) {
			returnInfo=readCityListInfoFromSD(new File(localRealPath + fileFullName));// 第一次已经在写进SD卡了 ,所以一定可以读到										
		} else {			
			returnInfo=copyAssetsToSD(localRealPath,fileFullName,assetsFilePath);
		}		
		return returnInfo;
	}

	private static class backgroundCompareVersionUpdate extends Thread
	{
		private String ServerXMLLink;
		private String XmlPath;
		private String tempImgPath;
		private String xmlName;
		private String sdTempPath;
		public backgroundCompareVersionUpdate(String ServerXMLLink,String xmlPath,String xmlName,String tempImgPath,String sdTempPath)
		{
			this.ServerXMLLink=ServerXMLLink;
			this.XmlPath=xmlPath;
			this.tempImgPath=tempImgPath;
			this.xmlName=xmlName;
			this.sdTempPath=sdTempPath;
		}
		public void run() {
			super.run();
			File xmlRealFile=new File(localRealPath + xmlName);
			try {
				List<CityListInfo> serverInfo=ReadXMLInfo.getXMLFromServer(ServerXMLLink);
				//本地列表的版本号与服务器列表的版本号做比较
				List<CityListInfo> localTempInfo=readCityListInfoFromSD(xmlRealFile);
				// The two lists are compared by the version string of their first entry, parsed as
				// an int. For example, a local "18" against a server "19" starts the download,
				// while an equal or higher local version does nothing.
				int localTempVersion=Integer.parseInt(localTempInfo.get(0).getXmlVersion());
				int serverXmlVersion=Integer.parseInt(serverInfo.get(0).getXmlVersion());
				if(localTempVersion<serverXmlVersion)
				{
					{
						CountDownLatch cdl=new CountDownLatch(1);
						/*先下载配置文件*/
						UpdateThread xmlThread=new UpdateThread(xmlName,ServerXMLLink,XmlPath,cdl);
						xmlThread.start();
						// Each download waits on its own latch, so the XML and then each image are
						// fetched one at a time, in list order.
						cdl.await();
						/*文件下载完毕*/	
					    
						for(int i=0;i<serverInfo.size();i++)
						{
							CityListInfo servercity=serverInfo.get(i);
							//先把文件删了再下文件
							File tempFile=new File(tempImgPath+servercity.getImage());
							// The canonical path check only deletes a stale image if its name
							// resolves inside the temp image folder.
							if(tempFile.exists() && isInsideFolder(new File(tempImgPath), tempFile))
								tempFile.delete();
							// An entry whose image name is "0" has no image to download.
							if(!servercity.getImage().equals("0"))
							{
								cdl=new CountDownLatch(1);
								UpdateThread imageThread=new UpdateThread(servercity.getImage(),servercity.getImageUrl(),tempImgPath,cdl);
								imageThread.start();
								cdl.await();
							}							
						}
						File sdTempFile=new File(sdTempPath);
						sdTempFile.renameTo(new File(listnew));
					}	
				}
				
			} catch (Exception e) {
				Log.i(TAG,e.toString());
			}
		}
		
	}
	/**
	 * Copies the staged files and subfolders into localPath, deletes the staging folder, and then
	 * parses the copied XML. Returns null if the staging folder does not exist.
	 */
	public static List<CityListInfo> copyTempToSD(String localPath,String fileFullName,String listnewpath) throws Exception
	{
		File listnew=new File(listnewpath);
		if(listnew.exists())
		{
			File [] file=listnew.listFiles();
			for(int i=0;i<file.length;i++)
			{
				if(file[i].isFile())
				{
					FileUtils.copyFile(file[i],new File(localPath+file[i].getName()));					
				}
				if(file[i].isDirectory())
				{
					String sourceDir=listnewpath+File.separator+file[i].getName();
					String targetDir=localPath+File.separator+file[i].getName();
					FileUtils.copyDirectiory(sourceDir, targetDir);
				}
			}
			FileUtils.deleteDirectory(listnewpath);
			File sdXmlFile = new File(localPath + fileFullName);
			return readCityListInfoFromSD(sdXmlFile);
		}		
		return null;
	}
	/**
	 * Calling mkdirs on the images subfolder also creates SDPath itself. The XML and every image
	 * are read from the fixed "city_list/" asset folder.
	 */
	public static List<CityListInfo> copyAssetsToSD(String SDPath,String fileFullName,String assetsPath) throws Exception
	{
		
		File SDPathFile = new File(SDPath+"images/");
		if (!SDPathFile.exists())
		{
			SDPathFile.mkdirs();
		}	
		
		InputStream xmlInputStream = mContext.getAssets().open("city_list/"+fileFullName);
		copyDataToSD(xmlInputStream,SDPath,fileFullName);
		
		String[] imgStr = mContext.getAssets().list("city_list/images");
		for (int i = 0; i < imgStr.length; i++)
		{
			InputStream ImgInputStream = mContext.getAssets().open("city_list/images/" + imgStr[i]);
			File file = new File(SDPath + "images/" + imgStr[i]);
			copyDataToSD(ImgInputStream,SDPath+"images/",imgStr[i]);
		}
		
		File sdXmlFile = new File(SDPath+ fileFullName);
		return readCityListInfoFromSD(sdXmlFile);
	}
		
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. The
	 * caller's input stream is closed here.
	 */
	public static void copyDataToSD(InputStream in,String SDPath,String fileName) throws IOException
	{
		OutputStream Output = new FileOutputStream(SDPath+fileName);
		byte[] buffer = new byte[1024];
		int length;
		while (true)
		{
			length = in.read(buffer);
			if (-1 == length)
				break;
			Output.write(buffer, 0, length);
		}
		Output.close();
		in.close();		
	}
	
	/**
	 * Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
	 * "images2" from matching "images"; for example, base "/a/images/" rejects "/a/images/../x",
	 * which resolves to "/a/x".
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	public static List<CityListInfo> readCityListInfoFromSD(File file) throws Exception {
		String path = file.getAbsolutePath();
		InputStream inStream = new FileInputStream(path);
		return CityListParser.getCityListInfo(inStream);
	}

	/**
	 * Uses a 5-second connect timeout. Any failure is swallowed and returns null.
	 */
	public static List<CityListInfo> getXMLFromServer(String xmlStr){
		List<CityListInfo> ServerList = null;
		
		try {
			//从服务器下载XML文件，并把CityInfo倒入List里面
			URL url = new URL(xmlStr);
			HttpURLConnection conn = (HttpURLConnection) url. openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			InputStream inStream = conn.getInputStream();
			ServerList = CityListParser.getCityListInfo(inStream);	
			
			if( ServerList == null )
				ServerList = null;
		} catch (Exception e) {
			
		}
		return ServerList;
	}
	/**
	 * Downloads Url to FilePath + FileName, creating the folder if needed. The latch is counted
	 * down after a completed download, or right away if the target would fall outside the folder.
	 */
	public static class UpdateThread extends Thread {
		private String FileName;
		private String FilePath;
		private String Url;
		private CountDownLatch cdl;

		public UpdateThread(String FileName,String Url,String FilePath,CountDownLatch cd1) {
			this.FilePath=FilePath;
			this.Url=Url;
			this.FileName=FileName;
			this.cdl=cd1;
		}

		public void run() {
			File file = new File(FilePath);
			if ((!file.exists())) {
				file.mkdirs();
			}
			File destFile = new File(FilePath + FileName);
			try {
				if (!isInsideFolder(file, destFile)) {
					cdl.countDown();
					return;
				}
				HttpURLConnection conn;
				conn = (HttpURLConnection) new URL(Url).openConnection();
				conn.setDoInput(true);
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				InputStream inStream = conn.getInputStream();

				// Writes in 2048-byte chunks until the response stream returns -1.
				FileOutputStream Output = new FileOutputStream(destFile);
				byte[] buffer = new byte[2048];
				int length;
				while (true) {
					length = inStream.read(buffer);
					if (-1 == length)
						break;
					Output.write(buffer, 0, length);
				}
				Output.close();
				inStream.close();
				conn.disconnect();
				cdl.countDown();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
