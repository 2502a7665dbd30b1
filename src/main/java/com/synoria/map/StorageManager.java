/*
 * Builds the list of writable storage locations with a display label and a free-space string for
 * each, and publishes them in the static arrays labels, paths and sizes plus count.
 * determineStorageOptions is the entry point. On API 14 and later it asks the storage service, via
 * reflection, for mounted volumes. If that is skipped or fails, it parses /proc/mounts and
 * vold.fstab, keeps only mount points found in both files, drops unwritable ones, and fills the
 * arrays. The fallback steps share the mMounts and mVold scratch lists, so they must run in that
 * order.
 */
package com.synoria.map;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.synoria.utils.Debuglog;
import com.login.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Scanner;

public class StorageManager {
	/**
	 * Scratch list of candidate mount points for the fallback path; setProperties clears it at the
	 * end so a later run starts empty.
	 */
	private static ArrayList<String> mMounts = new ArrayList<String>();
	/**
	 * Mount points read from vold.fstab; compareMountsWithVold clears it once the comparison is
	 * done.
	 */
	private static ArrayList<String> mVold = new ArrayList<String>();
	/**
	 * Primary external storage path, set by determineStorageOptions; it is always the first entry
	 * added to both scratch lists.
	 */
	private static String MNT_SDCARD = "";
	private static final String PROC_MOUNTS = "/proc/mounts";
	private static final String SYSTEM_ETC_VOLD_FSTAB = "/system/etc/vold.fstab";
	private static final String DEV_MOUNT = "dev_mount";
	private static final String DEV_BLOCK_VOLD = "/dev/block/vold/";

	/**
	 * labels, paths and sizes are parallel arrays indexed alike; count is the number of usable
	 * entries.
	 */
	public static String[] labels;
	public static String[] paths;
	public static String[] sizes;
	public static int count;

	private static String INTERNAL_STORAGE;
	private static String EXTERNAL_SD_CARD;

	/**
	 * Returns true only when the reflective query completes and the arrays have been filled. Any
	 * caught reflection exception returns false, which sends the caller to the file-parsing
	 * fallback.
	 */
	private static boolean getStoragePath(Context context) {
		Object storageVolumes[] = null;
		ArrayList<String> externalSdCardPath = new ArrayList<String>();
		ArrayList<String> internalPath = new ArrayList<String>();
		ArrayList<String> labelList = new ArrayList<String>();
		ArrayList<String> pathList = new ArrayList<String>();
		ArrayList<String> sizeList = new ArrayList<String>();

		Object Manager = context.getApplicationContext().getSystemService(
				Context.STORAGE_SERVICE);
		INTERNAL_STORAGE = context.getResources().getString(R.string.sInternalMemory);
		EXTERNAL_SD_CARD = context.getResources().getString(R.string.sExtendMemory);
		if (Manager != null) {
			try {

				Class<?> storageVolumeClazz = Class
						.forName("android.os.storage.StorageVolume");
				Method getVolumeList = Manager.getClass().getMethod(
						"getVolumeList");
				Method getVolumeState = Manager.getClass().getMethod(
						"getVolumeState", String.class);
				Method isRemovable = storageVolumeClazz
						.getMethod("isRemovable");
				storageVolumes = (Object[]) getVolumeList.invoke(Manager);
				Method getPath = storageVolumeClazz.getMethod("getPath");
				for (int i = 0; i < storageVolumes.length; i++) {
					String path = (String) getPath.invoke(storageVolumes[i]);
					boolean isremoveable = ((Boolean) isRemovable.invoke(storageVolumes[i])).booleanValue();
					String state = (String) getVolumeState.invoke(Manager, path);
					Debuglog.d("storage_dev", "list=[" + i + "]=" + path + "  "+ isremoveable+" "+state);
					// Volumes that are not in the mounted state are skipped, so they get no label,
					// path or size.
					if(null != path && state.equals(Environment.MEDIA_MOUNTED)){
					    if(isremoveable){
					    	externalSdCardPath.add(path);
					    }else{
					    	internalPath.add(path);
					    }
					}
				}

				// Labels and sizes are built internal-first, then removable, matching the order in
				// which the paths are joined below.
				for(int i = 0; i < internalPath.size(); i++)
				{
					labelList.add(INTERNAL_STORAGE);
					sizeList.add(getAvailaleSize(internalPath.get(i)));
				}
				for(int i = 0; i < externalSdCardPath.size(); i++)
				{
					labelList.add(EXTERNAL_SD_CARD);
					sizeList.add(getAvailaleSize(externalSdCardPath.get(i)));
				}

				// connect
				for(int i = 0; i < externalSdCardPath.size(); i++)
				{
					// Appending the removable paths after the internal ones keeps paths aligned
					// with labels and sizes; for example, one internal and two removable volumes
					// give three entries in all three arrays.
					internalPath.add(externalSdCardPath.get(i));
				}

				labels = new String[labelList.size()];
				labelList.toArray(labels);
				paths = new String[internalPath.size()];
				internalPath.toArray(paths);
				sizes = new String[sizeList.size()];
				sizeList.toArray(sizes);
				
				count = Math.min(labels.length, paths.length);
				return true;

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Collects mount points from /proc/mounts lines that start with the vold block-device prefix.
	 * The second whitespace-separated field is the mount point, and any text from a colon onward
	 * is cut off.
	 */
	private static void readMountsFile() {
		/**
		 * Scan the /proc/mounts file and look for lines like this:
		 * /dev/block/vold/179:1 /mnt/sdcard vfat
		 * rw,dirsync,nosuid,nodev,noexec,
		 * relatime,uid=1000,gid=1015,fmask=0602,dmask
		 * =0602,allow_utime=0020
		 * ,codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors
		 * =remount-ro 0 0
		 *
		 * When one is found, split it into its elements and then pull out the
		 * path to the that mount point and add it to the arraylist
		 */

		mMounts.add(MNT_SDCARD);
		File mountFile = new File(PROC_MOUNTS);
		if (mountFile.exists()) {
			Scanner scanner = null;
			try {
				scanner = new Scanner(mountFile, "UTF-8");

				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					if (line.startsWith(DEV_BLOCK_VOLD)) {
						String[] lineElements = line.replace('\t', ' ').split(
								" ");
						// For the sample line in the comment below, element becomes /mnt/sdcard,
						// which is not added again when it equals MNT_SDCARD.
						String element = lineElements[1];

						/*
						 * don't add the default vold path it's already in the
						 * mMounts ArrayList
						 */
						boolean addFlag = false;
						if (element.contains(":")) {
							element = element.substring(0,
									element.indexOf(":"));
							if (!element.equals(MNT_SDCARD))
								addFlag = true;
						} else {
							if (!element.equals(MNT_SDCARD))
								addFlag = true;
						}
						if (addFlag) {
							mMounts.add(element);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (scanner != null)
					scanner.close();
			}
		}
	}

	/**
	 * Same parsing as readMountsFile, but over dev_mount lines, where the mount point is the third
	 * field.
	 */
	private static void readVoldFile() {
		/**
		 * Scan the /system/etc/vold.fstab file and look for lines like this:
		 * dev_mount sdcard /mnt/sdcard 1
		 * /devices/platform/s3c-sdhci.0/mmc_host/mmc0 When one is found, split
		 * it into its elements and then pull out the path to the that mount
		 * point and add it to the arraylist
		 */

		mVold.add(MNT_SDCARD);
		File voldFile = new File(SYSTEM_ETC_VOLD_FSTAB);
		if (voldFile.exists()) {
			Scanner scanner = null;
			try {
				scanner = new Scanner(voldFile, "UTF-8");

				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					if (line.startsWith(DEV_MOUNT)) {
						String[] lineElements = line.replace('\t', ' ').split(
								" ");
						String element = lineElements[2];
						/*
						 * don't add the default mount path it's already in the
						 * mVold ArrayList
						 */
						boolean addFlag = false;
						if (element.contains(":")) {
							element = element.substring(0,
									element.indexOf(":"));
							if (!element.equals(MNT_SDCARD))
								addFlag = true;
						} else {
							if (!element.equals(MNT_SDCARD))
								addFlag = true;
						}
						if (addFlag) {
							mVold.add(element);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (scanner != null)
					scanner.close();
			}
		}
	}

	/**
	 * Keeps in mMounts only paths also present in mVold. MNT_SDCARD was seeded into both lists, so
	 * it always survives this step.
	 */
	private static void compareMountsWithVold() {
		/**
		 * Sometimes the two lists of mount points will be different. We only
		 * want those mount points that are in both list.
		 *
		 * Compare the two lists together and remove items that are not in both
		 * lists.
		 */
		for (int i = 0; i < mMounts.size(); i++) {
			String mount = mMounts.get(i);
			// The index is stepped back after each removal so the element that shifts into slot i
			// is still checked.
			if (!mVold.contains(mount))
				mMounts.remove(i--);
		}
		mVold.clear();
	}

	/**
	 * Removes every path that is missing, is not a directory, or is not writable by the app.
	 */
	private static void testAndCleanMountsList() {
		/*
		 * now that we have a cleaned list of mount paths test each one to make
		 * sure it's a valid and available path. If it is not remove it from the
		 * list.
		 */
		for (int i = 0; i < mMounts.size(); i++) {
			File root = new File(mMounts.get(i));
			if (!root.exists() || !root.isDirectory() || !root.canWrite())
				mMounts.remove(i--);
		}
	}

	/**
	 * Turns the filtered mMounts into the public arrays. The first surviving path is labelled
	 * internal storage and every later one as an external card. An empty list gives empty arrays
	 * and a count of zero.
	 */
	private static void setProperties() {
		ArrayList<String> labelList = new ArrayList<String>();
		ArrayList<String> sizeList = new ArrayList<String>();
		if (mMounts.size() > 0)
		{
			// Below FROYO the arrays are published empty, even when mount points were found.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO)
			{
				

				labels = new String[0];
				paths = new String[0];
				sizes = new String[0];
				count = 0;
				mMounts.clear();
				return;
			}
			labelList.add(INTERNAL_STORAGE);
			sizeList.add(getAvailaleSize(mMounts.get(0)));
			if (mMounts.size() > 1)
			{
				for (int i = 1; i <mMounts.size(); i++)
				{
					labelList.add(EXTERNAL_SD_CARD);
					sizeList.add(getAvailaleSize(mMounts.get(i)));
				}
			}
		}

		labels = new String[labelList.size()];
		labelList.toArray(labels);
		paths = new String[mMounts.size()];
		mMounts.toArray(paths);
		// sizeList holds one entry per mount, so sizing this array from mMounts matches its
		// length.
		sizes = new String[mMounts.size()];
		sizeList.toArray(sizes);
		
		count = Math.min(labels.length, paths.length);

		mMounts.clear();
	}

	/**
	 * Must be called with a Context before the public arrays are read. The label strings are
	 * loaded here so the fallback path also has them.
	 */
	public static void determineStorageOptions(Context context) {
		boolean isGetSuccess = false;
		MNT_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
		INTERNAL_STORAGE = context.getResources().getString(R.string.sInternalMemory);
		EXTERNAL_SD_CARD = context.getResources().getString(R.string.sExtendMemory);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			isGetSuccess = getStoragePath(context);
		}
		// On success the reflective result stands and the file-based fallback is not run.
		if(isGetSuccess){
			return;
		}
		readMountsFile();
		readVoldFile();

		compareMountsWithVold();

		testAndCleanMountsList();

		setProperties();
	}
	/**
	 * Computes free bytes as available blocks times block size and scales them by 1024 into B, K,
	 * M or G. For example, 5000 bytes gives 5000 / 1024 = 4.88, which the "0" pattern prints as
	 * 5K, and 1.5 × 1024³ bytes prints as 1.5G.
	 */
	public static String getAvailaleSize(String rootPath){

        try{
            // 建立一個StatFs 物件，將路徑傳入
            StatFs statfs = new StatFs(rootPath);
            // 取得每一個block 的SIZE
            long nBlockSize = statfs.getBlockSize();
            // 取得可供程式存取的Block 數量
            long nAvailaleBlock = statfs.getAvailableBlocks();
            // 計算剩餘的空間大小
            long nAvailaleSpace = nAvailaleBlock * nBlockSize;
            DecimalFormat decimalFormat=new DecimalFormat();
            String availableSpare="";

            // Below 1 KB the raw byte count is returned with no decimal formatting.
            if (nAvailaleSpace < 1024) {


            	return nAvailaleSpace+"B";
            }else if (nAvailaleSpace < 1024*1024){
				decimalFormat.applyPattern("0");
				availableSpare=decimalFormat.format(nAvailaleSpace/(double)1024);
				return availableSpare+"K";
            }

             else if (nAvailaleSpace < 1024*1024*1024){
				 decimalFormat.applyPattern("0.0");
				 availableSpare=decimalFormat.format(nAvailaleSpace/(double)(1024*1024));
				 return availableSpare+"M";
             }else{
				 decimalFormat.applyPattern("0.0");
				 availableSpare=decimalFormat.format(nAvailaleSpace/(double)(1024*1024*1024));
				 return availableSpare+"G";
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        // Reached only when StatFs throws IllegalArgumentException, for example for a path it
        // cannot stat; a fixed fallback text is returned instead of a size.
        return "未知大小";
    }

}
