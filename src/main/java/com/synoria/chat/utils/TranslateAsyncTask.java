/*
 * Translates a string in the background into a language the caller chooses and hands the result to
 * a callback on the UI thread. Only the codes en, zh_CN and fr_FR are understood. Any other code,
 * an exception, or a reply containing TranslateApiException yields null.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.os.AsyncTask;

import microsoft.translate.language.Language;
import microsoft.translate.translate.Translate;

public class TranslateAsyncTask extends AsyncTask<String, Void, String> {

    private String targetLan;
    private Context mContext;
    private TranslateCallBack callBack;

    public interface TranslateCallBack{
        public void translateSuccess(String str);
    }

    public TranslateAsyncTask(Context context, String targetLan, TranslateCallBack callBack) {
        this.targetLan = targetLan;
        this.mContext = context;
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String translateText = null;
            // targetLan must be non-null, since equals is called on it.
            if (targetLan.equals("en")) {
                translateText = Translate.execute(params[0], Language.ENGLISH);
            }
            if (targetLan.equals("zh_CN")) {
                translateText = Translate.execute(params[0], Language.CHINESE_SIMPLIFIED);
            }
            if (targetLan.equals("fr_FR")) {
                translateText = Translate.execute(params[0], Language.FRENCH);
            }
            return translateText != null && translateText.contains("TranslateApiException") ? null : translateText;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
       // translateSuccess also receives the null failure result, so the callback has to check for
       // it.
       if(callBack!=null){
           callBack.translateSuccess(s);
       }
    }
}
