/*
 * Extracts a zip archive into a destination folder on a background thread and reports each state
 * to a Handler, with the city id in arg1. While it runs, a tag file holding the zip's name sits in
 * the destination, and it is removed only after a completed extraction. A first pass extracts just
 * the delete.list entry and removes the old paths it names. A second pass extracts every entry and
 * sends progress updates. stopUnzip clears a volatile flag that both passes check, and any
 * exception removes the destination folder and reports failure. Each step is appended to
 * download.log.
 */
package com.synoria.worldlist.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.synoria.Utils;
import com.synoria.worldlist.cityinfo.CityItemInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipThread extends Thread {
	/**
	 * The delete-list copy uses this size; the main extraction loop uses five times it, 5120
	 * bytes.
	 */
	private static final int UNZIP_BUFFER_SIZE = 1024;
	
	/**
	 * Because it is deleted only on success, it stays behind after a stop or a no-space result.
	 */
	public static final String UNZIPPING_TAG_FILE = "unzipping_tag";
	public static final String deleteListFile = "delete.list";
	/**
	 * A delete-list line starting with this marks a path, relative to the destination, that later
	 * deletions must spare.
	 */
	public static final String keepfileHeader = "[keep]";
	
	private String mZipPath = null;
	private String mDestPath = null;
	private int mCityID = 0;
	private Handler mHandler = null;
	private Activity mActivity = null;
	/**
	 * Volatile so a stopUnzip call from another thread is seen by the copy loops in run.
	 */
	private volatile boolean mRunning = true;
	private String mLogFile = null;
	
	public UnzipThread(String szZipPath, String szDestPath, int nCityId, Handler handler, Activity activity) {
		mZipPath = szZipPath;
		mDestPath = szDestPath;
		mCityID = nCityId;
		mHandler = handler;
		mActivity = activity;
	}
	
	@Override
	public void run() {
		 // When the external files folder is unavailable, mLogFile stays null.
		 File folder = mActivity.getExternalFilesDir(null);
		 if(null != folder && folder.exists()){
			 mLogFile = folder.getAbsolutePath() + "/download.log";
		 }
		 writeLog("start unzipping");
		File newFile = new File(mDestPath + "/" + UNZIPPING_TAG_FILE);
		ZipFile zipFile = null;
		InputStream in = null;
		FileOutputStream fout = null;
		try {
			if (mZipPath == null || mDestPath == null || mHandler==null || mActivity==null) {
				sendState(CityItemInfo.STATE_UNZIPFAILED, 0, mZipPath); // unzip failed
				return;
			}
			
			BufferedWriter writer = null;
			try {
				// The tag holds only the archive's last path segment, e.g. "/sdcard/maps/city.zip"
				// gives "city.zip"; a failed write is ignored and extraction continues.
				writer = new BufferedWriter(new FileWriter(newFile));
				String[] arrPart = mZipPath.split("/");
				writer.write(arrPart[arrPart.length - 1]);
				writer.flush();
			}
			catch (IOException e) {
			}
			finally {
				try {
					if (writer != null) {
						writer.close();
					}
				}
				catch (IOException e) {
				}
			}
			
			mRunning = true;
			sendState(CityItemInfo.STATE_UNZIPPING, 0, null); // unzip started
			
			File file = new File(mZipPath);
			long nAvailableSize = Utils.getAvailableSpaceMb(mDestPath);
			// Requires free space of twice the zip size in whole MB, using integer division: a 1.5
			// MB zip counts as 1 MB and needs 2 MB, and a zip under 1 MB needs none. arg2 carries
			// the required MB.
			if (nAvailableSize < ((file.length()/1024/1024)*2)) {
				sendState(CityItemInfo.STATE_UNZIPNOSPACE, (int)(file.length()/1024/1024*2), mZipPath); // insufficient space
			} else {
				writeLog("fileLength: " + file.length());
				zipFile = new ZipFile(file);
				writeLog("create zip file instance for deleting: success");
				Enumeration<?> deletelist = zipFile.entries();
				
				//for deleting old file
				int nEntry = 1;
				writeLog("get entry list for deleting: success");
				while(deletelist != null && deletelist.hasMoreElements() && mRunning) {
					writeLog("before getting a entry for deleting: "+nEntry++);
				 
					ZipEntry delentry = (ZipEntry)deletelist.nextElement();
					String szName = delentry.getName();
					writeLog("after getting a entry for deleting: "+szName);
					// Only the first entry with this exact name is handled; the loop breaks after
					// it.
					if(szName.equals(deleteListFile)){
						File delFile;
						delFile = new File(mDestPath + File.separator + szName);
						if(delFile.exists()) {
							delFile.delete();
						}
						
						//unzip file
						in = zipFile.getInputStream(delentry);
						
						fout = new FileOutputStream(delFile);
						byte[] buffer = new byte[UNZIP_BUFFER_SIZE];
						int len = 0;
						while((len = in.read(buffer)) != -1) {
							fout.write(buffer, 0, len);
						}
						fout.flush();
						fout.close();
						in.close();
						// Old files are removed before any new entry is written, so replacements
						// from the archive are not deleted afterwards.
						DeleteFileInList(mDestPath);
						break;
					}
				}
				writeLog("delete old files: completed");
				
				//for unzipping new zip
				Enumeration<?> entries = zipFile.entries();
				writeLog("get entry list for unzipping: success");
				if (entries != null) {
					int nRead = 0;
					long lLastUpdateTime = 0;
					nEntry = 1;
					while(entries.hasMoreElements() && mRunning) {
						writeLog("before getting a entry for unzipping: "+nEntry++);
						
						ZipEntry entry = (ZipEntry)entries.nextElement();
						String szName = entry.getName();
						writeLog("after getting a entry for unzipping: "+szName);
						if(entry.isDirectory()) {
							// Directory entry names end in "/", e.g. "maps/" becomes "maps".
							szName = szName.substring(0, szName.length()-1);
							File oldFolder = new File(mDestPath + File.separator + szName);
							// Canonical paths stop entries such as "../x" from landing outside
							// mDestPath; they are logged and skipped.
							if (!isInsideFolder(mDestPath, oldFolder)) {
								writeLog("skip entry outside destination: "+szName);
								continue;
							}
							oldFolder.mkdirs();
						} 
						else {
							File oldFile = new File(mDestPath + File.separator + szName);
							if (!isInsideFolder(mDestPath, oldFile)) {
								writeLog("skip entry outside destination: "+szName);
								continue;
							}
							if(oldFile.exists()) {
								oldFile.delete();
							}
							
							//unzip file
							in = zipFile.getInputStream(entry);
							
							// The parent folder must already exist from an earlier directory
							// entry; otherwise this throws and the outer catch fails the whole
							// extraction.
							fout = new FileOutputStream(oldFile);
							byte[] buffer = new byte[UNZIP_BUFFER_SIZE*5];
							int len = 0;
							// The flag is checked per buffer, so a stop can leave a partly written
							// file.
							while((len = in.read(buffer)) != -1 && mRunning) {
								fout.write(buffer, 0, len);
								// nRead counts uncompressed bytes across all entries, not per
								// file.
								nRead += len;
								
								long lCurTime = SystemClock.elapsedRealtime();
								// lLastUpdateTime starts at 0, so the first chunk usually triggers
								// an update; after that, updates come at most every 2 seconds.
								if(lCurTime - lLastUpdateTime > 2000) {
									sendState(CityItemInfo.STATE_UNZIPPING, nRead, null); // unzip progress
									lLastUpdateTime = lCurTime;
									
									// An interrupt here throws InterruptedException, which the
									// outer catch treats as a failed unzip.
									sleep(300); // brief pause after each progress update
								}
							}
							fout.flush();
							fout.close();
							in.close();
						}
						writeLog("success to create: "+szName);
					}
					// A stop sends no message and keeps the zip and the tag file.
					if (!mRunning) {
						writeLog("unzipping stopped\n\n");
						return;
					}
					file.delete();
					if(newFile.exists()){
						newFile.delete();
					}
					
					sendState(CityItemInfo.STATE_READYTOOPEN, 0, mZipPath); // unzip completed
					writeLog("unzipping completed\n\n");
				} else {
					sendState(CityItemInfo.STATE_UNZIPFAILED, 0, mZipPath); // unzip failed
					Utils.deleteFile(new File(mDestPath));
					writeLog("unzipping Failed: failed to get zip file entries");
				}
			}
		} catch (Exception e) {
			sendState(CityItemInfo.STATE_UNZIPFAILED, 0, mZipPath); // unzip failed
			writeLog("unzipping Failed: "+ e.toString());
			Utils.deleteFile(new File(mDestPath));
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (IOException e) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * The copy loops exit at their next flag check.
	 */
	public void stopUnzip(){
		mRunning = false;
	}
	
	/**
	 * arg2 holds progress bytes or required MB, depending on the state; obj holds the zip path or
	 * null.
	 */
	private void sendState(int message, int arg2, String obj) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(message);
			msg.arg1 = mCityID;
			msg.arg2 = arg2;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Reads delete.list line by line. A keep line only protects deletions on later lines, e.g.
	 * "[keep]maps/a.dat" followed by "maps" removes maps except a.dat. Errors on a single line are
	 * swallowed. Returns false only when the list file is absent.
	 */
	private boolean DeleteFileInList(String folderpath) {
		   
		File file = new File(folderpath + File.separator + deleteListFile);
		if (!file.exists())
			return false; // no delete list
		BufferedReader reader = null;
		try {

			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			ArrayList<String> keeplist = new ArrayList<String>();
			while ((tempString = reader.readLine()) != null) {
				if (tempString.startsWith(keepfileHeader))
				{
					keeplist.add(folderpath + File.separator + tempString.substring(keepfileHeader.length()));
				}
				else
				{
					try {
						File target = new File(folderpath + File.separator + tempString);
						if (isInsideFolder(folderpath, target)) {
							deletefile(folderpath + File.separator + tempString, keeplist);
						}
					} catch (Exception e) {
					}
				}
			}
			
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return true;
	}

	private boolean deletefile(String delpath,ArrayList<String> keeplist) throws Exception {
		try {
			File ft = new File(delpath);

			if (!ft.isDirectory()) {
				if(!keepFile(ft.getPath(),keeplist))
				{
					ft.delete();	
				}
			} else if (ft.isDirectory()) {
				String[] filelist = ft.list();
				File delfile;
				for (int i = 0; i < filelist.length; i++) {
					delfile = new File(delpath + "/" + filelist[i]);
					if (!delfile.isDirectory()) {
						if(!keepFile(delfile.getPath(),keeplist))
						{
							delfile.delete();
						}
					}else if (delfile.isDirectory()) {
						deletefile(delpath + "/" + filelist[i],keeplist);
					}
				}
				// When a kept file remains, File.delete fails on the non-empty folder, so the
				// folder survives.
				ft.delete();
				
			}
			
		} catch (FileNotFoundException e) {
			// Other exceptions propagate to the per-line catch in DeleteFileInList.
			System.out.println("deletefile() Exception:" + e.getMessage());
		}
		return true;
	}
	
	/**
	 * The trailing separator in the prefix stops "/data/city2" from counting as inside
	 * "/data/city". The folder itself counts as inside.
	 */
	private static boolean isInsideFolder(String folderPath, File target) throws IOException {
		String base = new File(folderPath).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	private boolean keepFile(String sfilesolutepath,ArrayList<String> keeplist){
		boolean res=false;
		for(int i=0;i<keeplist.size();i++)
		{
			// The match is an exact, case-insensitive comparison of path strings, without
			// canonicalisation.
			if(sfilesolutepath.compareToIgnoreCase(keeplist.get(i))==0)
			{
				res=true;
				break;
			}
		}
		return res;
	}
	
	private boolean writeLog(String szLogDetail) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String szInfo = formatter.format(curDate);
		// The timestamp uses device local time, e.g. "2020-01-01 10:00:00\t- start unzipping".
		return Utils.writeFile(mLogFile, szInfo + "\t- " + szLogDetail+"\n", true);
	}
}
