/*
 * Downloads a junction image once into the app's svg directory and records its state in
 * NavigationActivity.loadJuncMap under the file name. The state is "loading" while a download
 * runs, "success" once the file exists, and "" after a failure, which lets a later call try again.
 * An existing file, or a download already running for the same name, makes the call return at
 * once.
 */
package com.synoria.utils;

import android.text.TextUtils;

import com.synoria.map.NavigationActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class Download3DPicUtils {
	private static final String TAG = "Download3DPicUtils";
	public static void download3DPic(final String url) {
		if(TextUtils.isEmpty(url)) {
			return;
		}
		// The key and file name are the text after the last "/"; a url without a slash uses the
		// whole url.
		final String imgName = url.substring(url.lastIndexOf("/") + 1);
		String svgPath = FileUtils.getSvgPath(SynoriaApplication.getInstance()) + imgName;
		final File svgFile = new File(svgPath);
		// Partial data goes to a separate file and is only moved to svgPath once complete.
		final String tmpPath = svgPath + ".tmp";
		if(svgFile.isFile()) {
			NavigationActivity.loadJuncMap.put(imgName, "success");
			return;
		}
		if(NavigationActivity.loadJuncMap.get(imgName) != null && NavigationActivity.loadJuncMap.get(imgName).equals("loading")) {
			return;
		}
		NavigationActivity.loadJuncMap.put(imgName, "loading");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download("http://files.example:8011/" + url, tmpPath, true, true, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> info) {
				String imgName = url.substring(url.lastIndexOf("/") + 1);
				// A failed rename also clears the state to "", so a later call can retry the
				// download.
				if(!new File(tmpPath).renameTo(svgFile)) {
					NavigationActivity.loadJuncMap.put(imgName, "");
					return;
				}
				NavigationActivity.loadJuncMap.put(imgName, "success");
			}
			@Override
			public void onFailure(HttpException e,String msg) {
				String imgName = url.substring(url.lastIndexOf("/") + 1);
				NavigationActivity.loadJuncMap.put(imgName, "");
			}
		});
	}
}
