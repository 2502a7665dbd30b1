/*
 * Chooses a festival splash image and keeps the cached festival list and the image files up to
 * date. checkFestival parses the JSON list saved under Constant.FESTIVAL and returns a Drawable
 * for a current entry in the user's language whose image is already on disk. For such an entry
 * whose image is missing it queues a download, and then it requests a fresh list through
 * searchFestival. searchFestival caches a response whose code is "00" and starts at most one
 * download per response. downloadPic writes to a temp_ file, renames it and passes the image to
 * the SplashActivity stored by checkFestival, with isDownloading shared so searchFestival does not
 * start a duplicate download.
 */
package com.synoria.map.logics;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.synoria.map.SplashActivity;
import com.synoria.map.Utils;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FestivalSplashLogic
{
	/**
	 * Set in checkFestival before a download is queued and cleared by both of downloadPic's
	 * request callbacks. searchFestival starts no download while it is true.
	 */
	public static boolean isDownloading = false;

	/**
	 * The activity passed in is stored so that downloadPic can later hand it an image that arrives
	 * after this method has returned.
	 */
	public static android.graphics.drawable.Drawable checkFestival(
			SplashActivity splashActivity)
	{
		FestivalSplashLogic.splashActivity = splashActivity;

		// An empty value means no list is cached yet, so the caller gets null and only the server
		// request runs.
		String festivalValue = SettingUtil.getInstance().getString(
				Constant.FESTIVAL, Constant.FESTIVAL_DEFAULT);
		Drawable background = null;
		if (TextUtils.isEmpty(festivalValue))
		{
			searchFestival();
			return null;
		} else
		{
			Log.i("FestivalSplashLogic", "not empty");

			String savePath = Constant.FestivalPath;
			File f = new File(savePath);
			// Creates the folder that images are saved into. Image paths are built as savePath +
			// filename, with no separator added.
			if (!f.exists())
			{
				f.mkdir();
				try
				{
					f.createNewFile();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// Maps the language setting to the tag that entries carry. LANGUAGE_LIST values 4, 8
			// and 10 select LANGUAGE_ZH, LANGUAGE_ENGLISH and LANGUAGE_FRE, and any other value
			// leaves language unset.
			String language = "";
			if (Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 4)
			{
				language = Constant.LANGUAGE_ZH;
			} else if (Constant.LANGUAGE_LIST[SettingUtil.getInstance()
					.getLanguage()] == 8)
			{
				language = Constant.LANGUAGE_ENGLISH;
			} else if (Constant.LANGUAGE_LIST[SettingUtil.getInstance()
					.getLanguage()] == 10)
			{
				language = Constant.LANGUAGE_FRE;
			}
			final Date nowDate = new Date(System.currentTimeMillis());
			try
			{
				JSONObject joon = new JSONObject(festivalValue);
				JSONArray ja = joon.getJSONArray("festivals");
				for (int i = 0; i < ja.length(); i++)
				{
					JSONObject jsonObj = (JSONObject) ja.get(i);
					String language1 = jsonObj.optString("language");
					long startTime = jsonObj.optLong(Constant.START_TIME);
					long endTime = jsonObj.optLong(Constant.END_TIME);
					final String imageUrl = jsonObj.optString("imgUrl");

					// An entry is current when now lies strictly between startTime and endTime,
					// which are epoch milliseconds as Date takes them. optLong yields 0 for a
					// missing key, so an entry without endTime never matches. If several entries
					// match with cached files, each overwrites background and the last one in the
					// array is returned.
					if (nowDate.after(new Date(startTime))
							&& nowDate.before(new Date(endTime))
							&& language1.equals(language))
					{
						// The local file name is the last segment of the URL; for example,
						// .../img/spring.png becomes spring.png.
						String[] temp = imageUrl.split("/");
						final String filename = temp[temp.length - 1];
						File imageFile = new File(savePath + filename);
						if (imageFile.exists())
						{
							Log.i("FestivalSplashLogic", "imageFile.exists()");
							background = Drawable.createFromPath(savePath
									+ filename);
						} else
						{
							Log.i("FestivalSplashLogic", "downloadPic not search");
							// Set before the task reaches fixedThreadExecutor, so a searchFestival
							// response that arrives meanwhile does not queue the same download.
							isDownloading = true;
							SynoriaApplication.fixedThreadExecutor
									.execute(new Runnable()
									{
										@Override
										public void run()
										{
											downloadPic(imageUrl,
													savePath, filename);
										}
									});
						}
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			// Runs even when an image was found, so the next checkFestival call reads whatever the
			// server now returns.
			searchFestival();
			return background;
		}
	}

	/**
	 * Sends the request through HttpServicesImp.searchAPP. The response only updates the cache and
	 * the image files, never the value checkFestival has already returned.
	 */
	public static void searchFestival()
	{
		HttpServicesImp.getInstance().searchAPP(
				new HttpServicesImp.HttpRequestCallBack()
				{
					@Override
					public void onSuccess(String responseInfo, boolean isPic)
					{
						String language = "";
						if (Constant.LANGUAGE_LIST[SettingUtil.getInstance()
								.getLanguage()] == 4)
						{
							language = Constant.LANGUAGE_ZH;
						} else if (Constant.LANGUAGE_LIST[SettingUtil
								.getInstance().getLanguage()] == 8)
						{
							language = Constant.LANGUAGE_ENGLISH;
						} else if (Constant.LANGUAGE_LIST[SettingUtil
								.getInstance().getLanguage()] == 10)
						{
							language = Constant.LANGUAGE_FRE;
						}
						final Date nowDate = new Date(System.currentTimeMillis());
						try
						{
							JSONObject jo = new JSONObject(responseInfo);
							String code = jo.optString("code");
							// Only a response with code "00" replaces the cached list. The whole
							// response text is stored, and checkFestival later reads its festivals
							// array.
							if (code.equals("00"))
							{
								SettingUtil.getInstance().putString(
										Constant.FESTIVAL, responseInfo);
								JSONArray ja = jo.getJSONArray("festivals");
								if (ja != null && ja.length() > 0)
								{
									for (int i = 0; i < ja.length(); i++)
									{

										JSONObject child = (JSONObject) ja.get(i);
										String imgUrl = child.optString("imgUrl");
										String[] temp = imgUrl.split("/");
										final String filename = temp[temp.length - 1];
										File imageFile = new File(
												Constant.FestivalPath
														+ filename);
										String savePath = Constant.FestivalPath;

										File f = new File(savePath);
										if (!f.exists())
										{
											f.mkdir();
											try
											{
												f.createNewFile();
											} catch (IOException e)
											{
												e.printStackTrace();
											}
										}
										String language1 = child
												.optString("language");
										long startTime = child
												.optLong(Constant.START_TIME);
										long endTime = child
												.optLong(Constant.END_TIME);
										final String imageUrl = imgUrl;

										if (nowDate.after(new Date(startTime))
												&& nowDate.before(new Date(
														endTime))
												&& language1.equals(language))
										{
											String[] sb = imgUrl.split("/");
											imageFile = new File(savePath
													+ filename);

											Log.i("FestivalSplashLogic",
													"in search imageFile "
															+ imageFile
															+ "filename "
															+ filename
															+ "isDownloading"
															+ isDownloading);
											// Downloads only when the image is missing and no
											// download is running. It then returns from onSuccess,
											// so at most one download starts per response and
											// later matching entries wait for a later run.
											if (!imageFile.exists()
													&& !isDownloading)
											{
												SynoriaApplication.fixedThreadExecutor
														.execute(new Runnable()
														{
															@Override
															public void run()
															{
																Log.i("FestivalSplashLogic",
																		"downloadPic in search");
																downloadPic(
																		imageUrl,
																		Constant.FestivalPath,
																		filename);
															}
														});

												return;
											}
										}
									}
								}
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						if (error != null)
							Log.i("FestivalSplashLogic",
									"failed" + error.toString());
					}
				});
	}

	/**
	 * Set by checkFestival and read by downloadPic to deliver a late image. It is null until
	 * checkFestival has run.
	 */
	public static SplashActivity splashActivity;

	/**
	 * Checks again whether the file exists, because it may have appeared after the task was
	 * queued. Downloading under a temp_ name and renaming afterwards keeps a partly written file
	 * out from under the final name that checkFestival looks for.
	 */
	private static void downloadPic(final String imageUrl,
			final String savePath, final String filename)
	{
		File imageFile = new File(savePath + filename);
		if (!imageFile.exists())
		{
			Log.i("FestivalSplashLogic", "downloadPic imageFile not exists");
			final String tempFileName = savePath + "temp_" + filename;
			Utils.downloadImage(imageUrl, tempFileName, new RequestCallBack<File>()
			{
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo)
				{
					File tempFile = new File(tempFileName);
					Log.i("FestivalSplashLogic", "onSuccess tempFileName" + tempFileName);
					if (tempFile.exists())
					{
						Log.i("FestivalSplashLogic", "onSuccess tempFileName exist");
						tempFile.renameTo(new File(savePath + filename));
						Log.i("FestivalSplashLogic", "onSuccess tempFileName rename");

						Drawable background = Drawable
								.createFromPath(savePath + filename);
						// The image reaches setSpalash only while SplashActivity.hasGet is false
						// and the file decoded. Drawable.createFromPath returns null for a file it
						// cannot decode.
						if (!SplashActivity.hasGet && background != null)
						{
							splashActivity.setSpalash(background);
						}
					}
					// Cleared whether or not the temp file existed, and also in onFailure, so a
					// later searchFestival response can start a download again.
					isDownloading = false;

				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					isDownloading = false;
				}
			});
		}
	}

	public FestivalSplashLogic()
	{

	}
}
