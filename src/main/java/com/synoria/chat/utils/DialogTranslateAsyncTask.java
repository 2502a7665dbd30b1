/*
 * Translates one string off the main thread into the app's current language. Back on the main
 * thread, onPostExecute closes the shared progress dialog and shows either the translation in a
 * TranslateDialog or a failure toast.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Tools;
import com.synoria.views.TranslateDialog;
import com.login.R;

import java.util.Locale;

import microsoft.translate.language.Language;
import microsoft.translate.translate.Translate;

public class DialogTranslateAsyncTask extends AsyncTask<String,Void,String>
{
    /**
     * Context used only to build the TranslateDialog in onPostExecute.
     */
    private Context mContent;

    public DialogTranslateAsyncTask(Context context)
    {
        super();
        mContent = context;
    }


    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        try
        {
            // Only the locale strings "en", "zh_CN" and "fr_FR" pick a target language. Any other
            // locale, such as "de_DE", leaves result null, so the user sees the failure toast.
            Locale locale = Tools.getAppLocale();
            if(locale.toString().equals("en"))
                result = Translate.execute(strings[0], Language.ENGLISH);
            if(locale.toString().equals("zh_CN"))
                result = Translate.execute(strings[0], Language.CHINESE_SIMPLIFIED);
            if(locale.toString().equals("fr_FR"))
                result = Translate.execute(strings[0], Language.FRENCH);

        } catch (Exception e){
            e.printStackTrace();
        }
        // A reply containing the service's exception text is treated as failure, the same as null.
        if(result != null && result.contains("TranslateApiException"))
            result = null;

        return result;
    }


    @Override
    protected void onPostExecute(String result) {
        DialogShowLogic.dimissDialog();
        if(result == null)
            Tools.showToast(R.string.sTranslateFail);
        else
            new TranslateDialog(mContent,result).show();
    }
}
