/*
 * Extracts one city's downloaded map archive on a background thread and reports progress through
 * broadcasts. run takes the city ID from the DownloadInfo and passes it to unZip. unZip reads the
 * file named by zipPath, the city ID and ".zip", and writes each entry under the unzip directory.
 * It sends "unzip_loading" before each entry and "unzip_done" with the map size, then asks
 * CommonApplication.zorroHandler to run CTopWnd.AddRemovePackage for the city. Any IOException
 * ends the extraction with an "unzip_error" broadcast instead.
 */
package com.synoria.worldlist.download;

import android.content.Context;
import android.content.Intent;

import com.synoria.CTopWnd;
import com.synoria.map.Utils;
import com.synoria.utils.Debuglog;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.cityinfo.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipThreadOld extends Thread {
	private Context context;
	private DownloadInfo downloadInfo;
	private String zipPath;
    private String unZipPath;
    /**
     * Echoed in the loading and done broadcasts so that receivers can match them to a queue entry.
     */
    private int downloadQueuePos = -1;
    private String filePath;
	public UnzipThreadOld(Context context, DownloadInfo downloadInfo, int downloadQueuePos) {
		this.context = context;
		this.downloadInfo = downloadInfo;
		this.downloadQueuePos = downloadQueuePos;
		zipPath = Utils.getZipPath(context);
	}

	public void run() {
		int cityid = downloadInfo.getCityId();
		unZip(cityid);
	}
	
	
	
	public void unZip(final int cityid) {
		File unZipfile = new File(zipPath + cityid + ".zip");
		final String unZipPath = Utils.getUnZipPath(context);
		try {
			// One Intent is reused for every broadcast of this run; each send overwrites the
			// action and extras, so receivers see only the values set just before that send.
			Intent intent=new Intent();
			ZipFile zipFile = new ZipFile(unZipfile);
			try {
			Enumeration<?> enumeration = zipFile.entries();
			while (enumeration.hasMoreElements()) {
				// Sent before the entry is read, so one loading broadcast goes out for each entry,
				// including directory entries and entries skipped below.
				intent.setAction("unzip_loading");
				intent.putExtra("viewId", cityid);
				intent.putExtra("downloadQueuePos", downloadQueuePos);
				intent.putExtra("message", "unZipIng");
				context.sendBroadcast(intent);
				ZipEntry entry = (ZipEntry) enumeration.nextElement();
				String szName = entry.getName();    //获取一个zip实体名
	            if (entry.isDirectory())    //判断zip实体是否是个文件夹
	            {   
	                File dir = new File(unZipPath + "/" + szName);
	                // A directory entry is created only when its canonical path lies under the
	                // unzip directory.
	                if (isInsideDir(new File(unZipPath), dir)) {
	                	dir.mkdirs();
	                }
	            }
	            else
	            {
	    			int realLength;
	    			String desPath = unZipPath + entry.getName();
	    			File desFile = new File(desPath);
	    			// skip entries that would be written outside the target directory
	    			if (!isInsideDir(new File(unZipPath), desFile)) {
	    				continue;
	    			}
	            	InputStream in = zipFile.getInputStream(entry);
	    			try {
	    			// A file that already exists at the destination is kept as it is, and its
	    			// entry is not written again.
	    			if (!desFile.exists()) {
	    				File fileParentDir = desFile.getParentFile();
	    				if (!fileParentDir.exists()) {
	    					fileParentDir.mkdirs();
	    				}
	    				OutputStream out = new FileOutputStream(desFile);
	    				// Stays false if the copy or the first close throws, so the finally block
	    				// deletes the partial file before the exception reaches the outer catch.
	    				boolean written = false;
	    				try {
	    					byte[] buffer = new byte[1024];
	    					while ((realLength = in.read(buffer)) > 0) {
	    						out.write(buffer, 0, realLength);
	    					}
	    					out.close();
	    					written = true;
	    				} finally {
	    					try {
	    						out.close();
	    					} finally {
	    						if (!written) {
	    							desFile.delete();
	    						}
	    					}
	    				}
	    			}
	    			} finally {
	    				in.close();
	    			}
	            }
				
			}
			} finally {
				zipFile.close();
			}
			intent.setAction("unzip_done");
			intent.putExtra("viewId", cityid);
	    	intent.putExtra("downloadQueuePos", downloadQueuePos);
			// The message extra now carries the map size in MB in place of the loading text.
			intent.putExtra("message", downloadInfo.getCityItemInfo().getmMapSizeMB()+"");
			context.sendBroadcast(intent);
			
			// The archive is renamed to a fixed name and that renamed file is then deleted;
			// neither call's result is checked.
			File newFile = new File(zipPath + "toto" + ".zip");
			unZipfile.renameTo(newFile);
			
			
			newFile.delete();
			
			// AddRemovePackage runs on the zorroHandler's thread rather than on this worker
			// thread, after the done broadcast has been sent.
			CommonApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					CTopWnd.AddRemovePackage(cityid, true);
				}
			});
			
			
			
		} catch (IOException e) {
			e.printStackTrace();
			Debuglog.d("!!", "ZipError-->" + e.toString());
			// The error broadcast carries the city ID but no downloadQueuePos.
			Intent intent = new Intent();
			intent.putExtra("viewId", cityid);
			intent.setAction("unzip_error");
			intent.putExtra("message", "zip error");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first; the trailing
	 * separator makes "/data/maps" accept "/data/maps/a.dat" but reject "/data/maps2/a.dat" and
	 * the directory itself.
	 */
	private static boolean isInsideDir(File dir, File target) throws IOException {
		String dirPath = dir.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(dirPath);
	}
}
