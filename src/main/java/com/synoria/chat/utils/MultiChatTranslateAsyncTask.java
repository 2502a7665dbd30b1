/*
 * Translates one group-chat message off the main thread into the app's language and shows the
 * result inside that message's row view. On success the translation is stored in the bean's bak4
 * field, with bak5 set to "translate", and saved through MultiChatOperDb. On failure the
 * translation area is hidden and a toast is shown. The view and the bean are held only weakly.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.db.MultiChatOperDb;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

import microsoft.translate.language.Language;
import microsoft.translate.translate.Translate;

public class MultiChatTranslateAsyncTask extends AsyncTask<String, Void, String> {

    private Context context;
    /**
     * Weak references let the row view and the bean be collected if nothing else holds them before
     * translation ends.
     */
    private WeakReference<View> translatedView;
    private WeakReference<MultiChatMsgBean> weakReferenceMultiChatMsgBean;

    public MultiChatTranslateAsyncTask(Context context,View translatedView,  MultiChatMsgBean multiChatMsgBean) {
        super();
        this.translatedView = new WeakReference<View>(translatedView);
        this.weakReferenceMultiChatMsgBean = new WeakReference<MultiChatMsgBean>(multiChatMsgBean);
        this.context = context;
    }
    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        try {
            Locale locale = Tools.getAppLocale();
            // Only "en", "zh_CN" and "fr_FR" lead to a request; any other locale leaves result
            // null, which onPostExecute treats as failure.
            if (locale.toString().equals("en"))
                result = Translate.execute(strings[0], Language.ENGLISH);
            if (locale.toString().equals("zh_CN"))
                result = Translate.execute(strings[0], Language.CHINESE_SIMPLIFIED);
            if (locale.toString().equals("fr_FR"))
                result = Translate.execute(strings[0], Language.FRENCH);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A reply containing the service's exception text counts as failure, the same as null.
        if(result!=null &&result.contains("TranslateApiException"))
            result = null;
        return result;
    }


    @Override
    protected void onPostExecute(String result) {
        View view = translatedView.get();
        MultiChatMsgBean multiChatMsgBean = weakReferenceMultiChatMsgBean.get();
        // If the view is gone nothing is updated; a collected bean only skips the database write.
        if (view == null)
            return;
        LinearLayout translate_view = (LinearLayout) view.findViewById(R.id.translate_view);
        // The translation area is shown first and hidden again on failure; the status text is
        // hidden in both cases.
        translate_view.setVisibility(View.VISIBLE);
        TextView txt_msg_translate = (TextView) view.findViewById(R.id.txt_msg_translate);
        TextView state_translate = (TextView) view.findViewById(R.id.state_translate);
        if(result==null){
            translate_view.setVisibility(View.GONE);
            state_translate.setVisibility(View.GONE);
            Tools.showToast(com.login.R.string.sTranslateFail);
        }else{
            txt_msg_translate.setVisibility(View.VISIBLE);
            state_translate.setVisibility(View.GONE);
            txt_msg_translate.setText(result);
            if (multiChatMsgBean != null) {
                multiChatMsgBean.setBak4(result);
                multiChatMsgBean.setBak5("translate");
                MultiChatOperDb.getInstance().updateMUltiChatMsg2(multiChatMsgBean);
            }
        }

    }

}
