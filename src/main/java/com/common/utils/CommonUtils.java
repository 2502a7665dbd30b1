/*
 * Collects unrelated static helpers: opening an app-market page or another app's navigation
 * screen, small conversions such as little-endian bytes to int, picture-URL rewriting and HTML
 * stripping, and setting up range seek bars. It also moves map data files between numbered
 * folders. The landmark bitmap helpers read images out of zip archives and keep the last opened
 * ZipFile in static fields, so repeated reads from one archive do not reopen it.
 */
package com.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.file.FileUtil;
import com.common.utils.tools.CommonVersionDef;
import com.common.views.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonUtils {
    /**
     * Any failure is printed and swallowed, for example when no installed activity handles the
     * market: scheme.
     */
    public static void jump2AppMarket(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName); 
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the two hard-coded package names minus the current app's own package, so running
     * inside either of them yields a one-element list.
     */
    public static List<String> getUninstallApkInfo(Context context){
    	String strCurPackName = context.getPackageName();
    	List<String> listReturnPackName = new LinkedList<String>();
    	if (!"com.synoria.worldlist".equals(strCurPackName))
    		listReturnPackName.add("com.synoria.worldlist");
    	if (!"com.synoria.trip".equals(strCurPackName))
    		listReturnPackName.add("com.synoria.trip");
    	return listReturnPackName;
    }
    
    /**
     * If that package is not installed, getLaunchIntentForPackage returns null and putExtra
     * throws. The catch then opens the market page for it instead.
     */
    public static void jump2PathCalcInMapAPP(Context context, double x, double y, String placeName){
    	try {
        	Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.synoria.worldlist");
        	intent.putExtra("x", x);
			intent.putExtra("y", y);
			intent.putExtra("function", "nav");
			intent.putExtra("name", placeName);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			jump2AppMarket(context, "com.synoria.worldlist");
		}
		
    }
	
	/**
	 * Reads bytes little-endian with bytes[0] lowest, and the masks cancel sign extension. For
	 * example, {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513. The array needs at least four
	 * elements.
	 */
	public static int bytesToInt(byte[] bytes) {
		int addr = bytes[0] & 0xFF;
		addr |= ((bytes[1] << 8) & 0xFF00);
		addr |= ((bytes[2] << 16) & 0xFF0000);
		addr |= ((bytes[3] << 24) & 0xFF000000);
		return addr;
	}
	/**
	 * For a URL ending in .jpg, the character before the first ".jpg" and the extension are
	 * replaced by s.jpg for small or b.jpg for large, then the picture prefix is prepended. For
	 * example, "a/1_t.jpg" with isSmall becomes "a/1_s.jpg". Any other URL only gets the prefix.
	 */
	public static String getExpediaPicUrl(String url , boolean isSmall){
		if (!TextUtils.isEmpty(url)) {
			try {
				if (url.endsWith(".jpg")){
					int i = url.indexOf(".jpg");  //get where the . is.
					String suffix= "";
					// If ".jpg" starts at index 0, i-1 is -1 and substring throws. The catch then
					// falls through to the prefix-only return.
					suffix = url. substring( i-1, url.length() );  //get the substring.
					if (isSmall) {
						url = url.replace(suffix, "s.jpg");
					}else {
						url = url.replace(suffix, "b.jpg");
					}
					url = CommonVersionDef.EXPEDIA_PICTURE_URL + url;
					return url;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return CommonVersionDef.EXPEDIA_PICTURE_URL+url;
	}

	//去除HTML标记
	public static String removeHtmlFlag(String text){
		// Script and style blocks are removed with their contents before the generic tag pass.
		// Otherwise only their tags would go and the code inside would remain as text. The lazy
		// [\s\S]*? ends each block at its first closing tag.
		String regEx_script="<script[^>]*?>[\\s\\S]*?<\\/script>"; //定义script的正则表达式
		String regEx_style="<style[^>]*?>[\\s\\S]*?<\\/style>"; //定义style的正则表达式
		String regEx_html="<[^>]+>"; //定义HTML标签的正则表达式

		Pattern p_script=Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE);
		Matcher m_script=p_script.matcher(text);
		String htmlStr=m_script.replaceAll(""); //过滤script标签

		Pattern p_style=Pattern.compile(regEx_style,Pattern.CASE_INSENSITIVE);
		Matcher m_style=p_style.matcher(htmlStr);
		htmlStr=m_style.replaceAll(""); //过滤style标签

		Pattern p_html=Pattern.compile(regEx_html,Pattern.CASE_INSENSITIVE);
		Matcher m_html=p_html.matcher(htmlStr);
		htmlStr=m_html.replaceAll(""); //过滤html标签

		return htmlStr.trim(); //返回文本字符串
	}

	/**
	 * Takes the first and last elements rather than searching, so the result is min and max only
	 * for an ascending list. A null or empty list gives [0, 0] and a single element x gives [x,
	 * x].
	 */
	public static List<Integer> getMinMaxStar(List<Integer> listStar){
		List<Integer> listReturn = new LinkedList<Integer>();
		if (listStar == null || listStar.size() == 0) {
			listReturn.add(0);
			listReturn.add(0);
			return listReturn;
		}
		if (listStar.size() == 1) {
			listReturn.add(listStar.get(0));
			listReturn.add(listStar.get(0));
		}else {
			listReturn.add(listStar.get(0));
			listReturn.add(listStar.get(listStar.size()-1));
		}
		return listReturn;
	}

	/**
	 * Type 0 gets setRules(0, 2000, 1, 40) and types 1 to 3 get setRules(0, 300, 1, 60). Any other
	 * type, or a null bar, leaves the bar unchanged.
	 */
	public static void initRangeSeekBar(RangeSeekBar rangeSeekBar, int filterType){
		if (rangeSeekBar == null) return;
		switch (filterType) {
			case 0:
				rangeSeekBar.setRules(0,2000,1,40);
				break;

			case 1:
			case 2:
			case 3:
				rangeSeekBar.setRules(0,300,1,60);
				break;
			default:
				break;
		}
	}
	//move files under dataFricDir/9/ to dataFricDir/1/ when dataFricDir/1 exists
	public static void handleFilesBeforeInit(String dataFricDir){
		// Nothing moves unless folder 1 already exists. Then each of the four named files in
		// folder 9 is moved to folder 1 only if present.
		File filePath = new File(dataFricDir+"/1");
		if(!filePath.exists())
			return;
		
		File basFile = new File(dataFricDir+"/9/"+0+".bas");
		if (basFile.exists()) {
			FileUtil.cutFile(basFile, new File(dataFricDir+"/1/"+0+".bas"));
		}
		
		File cdt0File = new File(dataFricDir+"/9/"+0+".cdt");
		if (cdt0File.exists()) {
			FileUtil.cutFile(cdt0File, new File(dataFricDir+"/1/"+0+".cdt"));
		}
		
		File cdt1File = new File(dataFricDir+"/9/"+1+".cdt");
		if (cdt1File.exists()) {
			FileUtil.cutFile(cdt1File, new File(dataFricDir+"/1/"+1+".cdt"));
		}
		
		File panFile = new File(dataFricDir+"/9/"+0+".pan");
		if (panFile.exists()) {
			FileUtil.cutFile(panFile, new File(dataFricDir+"/1/"+0+".pan"));
		}
	}
	public static Bitmap getLandMarkBitmap(String picName, int poiType, int inDensity){
		// The entry name is picName plus ".jpg", read from the L.zip archive inside the landmark
		// folder for that POI type.
		return getZipPicByZipPath(picName + ".jpg", getLandMarkPath(poiType) + "L.zip" , inDensity);
	}

	public static String getLandMarkPath(int poiType) {
		// For example, poiType 5 gives <download root>/Android/data/<mapAppPath>/0/5/L/, so
		// getLandMarkBitmap opens .../0/5/L/L.zip.
		return CommonApplication.keyDownloadStorageRoot + "/Android/data/" + CommonConstant.mapAppPath + "/0/" + poiType + "/" + "L/";
	}

	/**
	 * These fields cache the path and handle of the last opened archive. Only getZipPicByZipPath
	 * updates them, under the class lock.
	 */
	public static String sLastZipPath = "";
	public static ZipFile lastZipFileFile = null;

	/**
	 * Synchronized so one thread cannot close or replace the cached ZipFile while another is
	 * reading an entry from it.
	 */
	public static synchronized Bitmap getZipPicByZipPath(String strShortPath,String strZipPfcPath, int inDensity)
	{
		if (strZipPfcPath == null) {
			return null;
		}
		long timeStart = System.currentTimeMillis();
		ZipFile zipfile =  null;
		ZipEntry entrySearch = null;
		Bitmap bm = null;

		//reuse the zip file opened last time when the path is the same
		if (sLastZipPath == null || !strZipPfcPath.equals(sLastZipPath) || lastZipFileFile == null) {
			// The previous archive is closed before a new one opens, so at most one stays open at
			// a time.
			if (lastZipFileFile != null) {
				try {
					lastZipFileFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				lastZipFileFile = null;
			}
			try {
				// If opening fails the cache stays null. The next call with the same path tries
				// again because of the null check above.
				lastZipFileFile = new ZipFile(strZipPfcPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sLastZipPath = strZipPfcPath;
		zipfile = lastZipFileFile;

		if (zipfile == null) {
			return null;
		}

		try {
			entrySearch = zipfile.getEntry(strShortPath);
		} catch (Exception e) {
			entrySearch = null;
			e.printStackTrace();
		}

		if (entrySearch == null) {
			return null;
		}
		try {
			// inTargetDensity equals inDensity, so the image is decoded at its stored pixel size
			// without density scaling.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = inDensity;
			options.inTargetDensity = options.inDensity;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable = true;

			InputStream in = zipfile.getInputStream(entrySearch);
			bm = BitmapFactory.decodeStream(in, null, options);

			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null if the archive, the entry or the decode is missing.
		return bm;
	}

}
