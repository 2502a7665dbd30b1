/*
 * Translates one chat message in the background into the language of the app locale and shows the
 * result in that message's list row. doInBackground picks the target from the locale string and
 * calls Translate.execute. onPostExecute then either fills the row's translate views and saves the
 * text into the message bean through ChatOperDb, or hides those views and shows a failure toast.
 * The row view and the bean are held weakly, so a released row gets no update.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.db.ChatOperDb;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

import microsoft.translate.language.Language;
import microsoft.translate.translate.Translate;

public class SingleChatTranslateAsyncTask extends AsyncTask<String, Void, String> {

    private Context context;
    /**
     * Weak, so this task does not keep a list row alive; onPostExecute stops early once it has
     * been cleared.
     */
    private WeakReference<View> translatedView;
    private WeakReference<ChatMsgBean> weakReferenceChatMsgBean;

    public SingleChatTranslateAsyncTask(Context context, View itemView, ChatMsgBean msg) {
        this.context = context;
        translatedView = new WeakReference<>(itemView);
        weakReferenceChatMsgBean = new WeakReference<>(msg);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String translateText = null;
            // Only the locale strings en, zh_CN and fr_FR pick a target. Any other, such as de_DE,
            // leaves translateText null, and that null reaches onPostExecute as a failure.
            Locale locale = Tools.getAppLocale();
            if (locale.toString().equals("en")) {
                translateText = Translate.execute(params[0], Language.ENGLISH);
            }
            if (locale.toString().equals("zh_CN")) {
                translateText = Translate.execute(params[0], Language.CHINESE_SIMPLIFIED);
            }
            if (locale.toString().equals("fr_FR")) {
                translateText = Translate.execute(params[0], Language.FRENCH);
            }
            // A reply containing TranslateApiException counts as a failure and becomes null, the
            // same as a thrown exception.
            return translateText != null && translateText.contains("TranslateApiException") ? null : translateText;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        View itemView = translatedView.get();
        if (itemView == null) {
            return;
        }
        ChatMsgBean msg = weakReferenceChatMsgBean.get();
        LinearLayout translate_view = (LinearLayout) itemView.findViewById(R.id.translate_view);
        translate_view.setVisibility(View.VISIBLE);
        TextView txt_msg_translate = (TextView)itemView.findViewById(R.id.txt_msg_translate);

        TextView state_translate = (TextView)itemView.findViewById(R.id.state_translate);
        if (s != null) {
            txt_msg_translate.setVisibility(View.VISIBLE);
            state_translate.setVisibility(View.GONE);
            txt_msg_translate.setText(s);
            if (msg != null) {
                // bak4 keeps the translated text and bak5 the marker translate.
                // ChatMsgDialog.showTranslateView checks that marker to offer the untranslate
                // label.
                msg.setBak4(s);
                msg.setBak5("translate");
                ChatOperDb.getInstance().updateChatMsg2(msg);
            }

        } else {
            // On failure the whole translate area is hidden again, not only the status text.
            translate_view.setVisibility(View.GONE);
            state_translate.setVisibility(View.GONE);
            Tools.showToast(com.login.R.string.sTranslateFail);
        }

    }
}
