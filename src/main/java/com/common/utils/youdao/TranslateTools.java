/*
 * Fetches the Youdao translation app key from a text file on a server and initialises the Youdao
 * SDK with it. It falls back to the key stored earlier in CommonSettingUtil whenever the download,
 * the read or the parse fails. Both getTranslationkey variants download into the configure
 * directory, read the whole file, and take the second "&&"-separated field as the key. They then
 * save that key and pass it to initYouDao. The second variant also reports the outcome to a
 * TranslationkeyCallback and skips the network check. initYouDao is the only place that calls
 * YouDaoApplication.init.
 */
package com.common.utils.youdao;

import android.content.Context;
import android.text.TextUtils;

import com.common.utils.tools.CommonSettingUtil;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.FileUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.synoria.utils.SynoriaApplication.TranslationkeyCallback;
import com.youdao.sdk.app.YouDaoApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class TranslateTools {
    public static final String TRANSLATION_KEY_URL = "http://mdownload.example/zip/translationkey.txt";

    public static void getTranslationkey(final Context context) {
        // Without a connection no request is made, and the SDK is initialised straight from the
        // stored key.
        if (CommonTools.isNetworkConnected(context)) {
            // 2000 is the connection timeout in milliseconds for this xUtils client.
            HttpUtils httpUtils = new HttpUtils(2000);
            String filePath = FileUtils.getConfigurePath(context);
            final String fileName = filePath + "translationkey.txt";
            File file = new File(fileName);
            // An old copy is deleted first, so onSuccess reads only the newly downloaded file.
            if (file.exists()) {
                file.delete();
            }
            httpUtils.download(TRANSLATION_KEY_URL, fileName, true, true, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<File> filePath) {
                    File file = new File(fileName);
                    BufferedReader reader = null;
                    String laststr = "";
                    try {
                        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "utf-8");
                        reader = new BufferedReader(inputStreamReader);
                        String tempString;
                        while ((tempString = reader.readLine()) != null) {
                            // Lines are trimmed and joined without separators, so a key split
                            // across lines is read back as one string.
                            laststr += tempString.trim();
                        }
                        inputStreamReader.close();
                        // For content "a&&b", strArray[1] is "b". Content without "&&" gives a
                        // one-element array. The resulting ArrayIndexOutOfBoundsException lands in
                        // the catch, which falls back to the stored key.
                        String strArray[] = laststr.split("&&");
                        CommonSettingUtil.getInstance(context).setTranslationId(strArray[1]);
                        initYouDao(context, strArray[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        initYouDao(context, "");
                    }
                }
                @Override
                public void onFailure(HttpException e, String s) {
                    initYouDao(context, "");
                }
            });
        } else {
            initYouDao(context, "");
        }
    }

    public static void initYouDao(Context context, String translationKey) {
        // An empty or null key means the fresh fetch failed, so the id saved by an earlier
        // successful fetch is used instead.
        if (TextUtils.isEmpty(translationKey)) {
            YouDaoApplication.init(context, CommonSettingUtil.getInstance(context).getTranslationId());//app key
        } else {
            YouDaoApplication.init(context, translationKey);//app key
        }
    }

    /**
     * 获取翻译key，有回调机制
     * @param context
     */
    public static void getTranslationkey(final Context context,
                                         final TranslationkeyCallback translationkeyCallback) {
        // Unlike the overload above, this one does not check for a network first. On an offline
        // device it relies on the download failing, which still initialises from the stored key
        // and reports getFailure.
        HttpUtils httpUtils = new HttpUtils(2000);
        String filePath = FileUtils.getConfigurePath(context);
        final String fileName = filePath + "translationkey.txt";
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        httpUtils.download(TRANSLATION_KEY_URL, fileName, true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<File> filePath) {
                File file = new File(fileName);
                BufferedReader reader = null;
                String laststr = "";
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "utf-8");
                    reader = new BufferedReader(inputStreamReader);
                    String tempString;
                    while ((tempString = reader.readLine()) != null) {
                        laststr += tempString.trim();
                    }
                    inputStreamReader.close();
                    String strArray[] = laststr.split("&&");
                    CommonSettingUtil.getInstance(context).setTranslationId(strArray[1]);
                    initYouDao(context, strArray[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    initYouDao(context, "");
                    // getFailure follows the fallback init, so the SDK already holds the stored
                    // key when the caller hears of the failure.
                    translationkeyCallback.getFailure();
                    return;
                }
                // getSuccess is called outside the try, so an exception it throws does not lead
                // to a second init or to getFailure.
                translationkeyCallback.getSuccess();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                initYouDao(context, "");
                translationkeyCallback.getFailure();
            }
        });
    }
}
