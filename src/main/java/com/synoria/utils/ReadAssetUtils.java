/*
 * Loads the category text asset for the language chosen in settings and returns its whole content
 * as one string. The setting is an index into Constant.LANGUAGE_LIST, and the entry found there
 * picks the file.
 */
package com.synoria.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadAssetUtils {
    public static String readAssetFile(Context context) {
        String resultStr = null;
        AssetManager assetManager = context.getAssets();

        try {
            InputStream in;
            int selectLanguage = SettingUtil.getInstance().getLanguage();
            int language;
            // An index outside LANGUAGE_LIST throws here and is caught below, like a failed open
            // or read, so the method returns null.
            language = Constant.LANGUAGE_LIST[selectLanguage];
        // pick the category file by language id, English when there is none
        switch(language)
        {
            case 10:
                in = assetManager.open("category/CategoryFR.txt");
                break;
            case 8:
                in = assetManager.open("category/CategoryEN.txt");
            break;
            case 4:
                in = assetManager.open("category/CategoryCN.txt");
                break;

            default:
             in = assetManager.open("category/CategoryEN.txt");
        }

            try (BufferedReader bf = new BufferedReader(new InputStreamReader(in, "utf-8"))) {
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = bf.readLine()) != null) {
                    // Every line, the last one included, gets a trailing newline; an empty file
                    // gives an empty string, not null.
                    sb.append(line).append("\n");
                }

                resultStr= sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }
}
