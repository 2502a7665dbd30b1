/*
 * Shows one screen for two settings, chosen by the boolean "isCurrency" extra: a single-choice
 * list of languages or of currencies read from string-array resources. Picking a different entry
 * saves it through SettingUtil and also writes it as decimal text with FileUtil; picking the
 * current entry does nothing. A language change also turns off the show-local-name setting,
 * notifies the map download code, reapplies the locale and notifies LanguageChangeLogic listeners,
 * which include this activity, so its title is reset. Closing the screen in currency mode drops
 * the cart list and reloads it.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.common.download.DownloadMapUtils;
import com.common.file.FileUtil;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.LanguageSingleAdapter;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.utils.CartUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.login.R;

public class LanguageActivity extends SwipeBackActivity implements View.OnClickListener {
    private ListView mListView;
    private LinearLayout ttsContainer;
    private boolean isCurrency;    // if is currency type interface
    private Context context;
    private String [] languageArrs,currencyArrs;
    /**
     * Dismisses any DialogShowLogic dialog whenever the activity is rebuilt, as onDestroy also
     * does.
     */
    @Override
    public void recreate() {
        super.recreate();
        DialogShowLogic.dimissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        // With no intent or no extra, the screen stays in language mode.
        if (intent!=null){
            isCurrency = intent.getBooleanExtra("isCurrency",false);
        }
        setContentView(com.synoria.worldlist.R.layout.activity_language);
        if (!isCurrency){
            SetTitleText(R.string.sLangSetting);
        }else{
            SetTitleText(R.string.sCurrency);
        }
        initView();
        // Only language mode registers the listener; onDestroy removes it under the same
        // condition.
        if (!isCurrency)
            LanguageChangeLogic.addLanguageListener(languageListener);
    }

    /**
     * Language mode wires the two TTS rows and finds the download container before filling the
     * list; currency mode only fills the list.
     */
    private void initView() {
        mListView = (ListView) findViewById(com.synoria.worldlist.R.id.listView);
        if (!isCurrency){
            findViewById(com.synoria.worldlist.R.id.android_tts_layout).setOnClickListener(this);
            findViewById(com.synoria.worldlist.R.id.synoria_tts_layout).setOnClickListener(this);
            ttsContainer = (LinearLayout)findViewById(com.synoria.worldlist.R.id.tts_download_container);
            initData();
        }else{
            initCurrencyData();
        }
    }
    private void initCurrencyData() {
        currencyArrs = getResources().getStringArray(R.array.currency_type);
        // The adapter receives the option names, the saved currency as the current choice and the
        // mode flag; the callback gets the picked value.
        LanguageSingleAdapter adapter = new LanguageSingleAdapter(this,currencyArrs, SettingUtil.getInstance().getCurrency(), isCurrency, new ClickCallBack() {
            @Override
            public void onCallBack(int type) {
                // Picking the currency already saved returns before anything is written.
                if (type==SettingUtil.getInstance().getCurrency() )
                    return;
                SettingUtil.getInstance().saveCurrency(type);
                if (isCurrency){
                    try {
                        // Stored as text, so type 3 is written as "3". A write error is swallowed,
                        // and the value saved in SettingUtil still stands.
                        FileUtil.writeString(""+type,"currency");
                    } catch (Exception e) {

                    }
                }
            }
        });
        mListView.setAdapter(adapter);
    }

    private void initData() {
        languageArrs  = getResources().getStringArray(R.array.language_type);
        LanguageSingleAdapter adapter = new LanguageSingleAdapter(this,languageArrs, SettingUtil.getInstance().getLanguage(), isCurrency, new ClickCallBack() {
            @Override
            public void onCallBack(int type) {
                if (type==SettingUtil.getInstance().getLanguage() )
                    return;
                // Order matters: local-name display off, language saved, download code told, file
                // written, locale applied, and listeners notified last so they see the new
                // settings.
                SettingUtil.getInstance().saveShowLocalNameState(false);
                SettingUtil.getInstance().saveLanguage(type);
                DownloadMapUtils.changeLanguage();
                if (!isCurrency) {
                    try {
                        FileUtil.writeString("" + type, "language");
                    } catch (Exception e) {
                    }
                }
                Tools.setLanguage(context,false,true);
                LanguageChangeLogic.notifyLanguageChange();
            }
        });
        mListView.setAdapter(adapter);
    }

    /**
     * Re-reads the title string after a language change, so it is looked up again under the newly
     * applied locale.
     */
    LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {
        @Override
        public void onChange() {
            SetTitleText(R.string.sLangSetting);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same dialog cleanup as in recreate.
        DialogShowLogic.dimissDialog();
        if (!isCurrency){
            LanguageChangeLogic.removeLanguageListener(languageListener);
            // Dropped after removal from LanguageChangeLogic; this only happens in language mode.
            languageListener = null;
        }else{
            // Currency mode discards the cached cart list and calls getCartList to load it again.
            CartUtils.cartBeanList = null;
            CartUtils.getCartList();
        }
    }

    /**
     * Plain holder for one TTS download entry: URL, title, id, completed and total size, and a
     * state code, each with a getter and a setter.
     */
    public static class TTSDownloadInfo{
        private String ttsUrl;
        private String ttsTitle;
        private int id;
        private long completeSize;
        private long totalSize;
        private int downloadState;

        public String getTtsUrl() {
            return ttsUrl;
        }

        public void setTtsUrl(String ttsUrl) {
            this.ttsUrl = ttsUrl;
        }

        public String getTtsTitle() {
            return ttsTitle;
        }

        public void setTtsTitle(String ttsTitle) {
            this.ttsTitle = ttsTitle;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getCompleteSize() {
            return completeSize;
        }

        public void setCompleteSize(long completeSize) {
            this.completeSize = completeSize;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public int getDownloadState() {
            return downloadState;
        }

        public void setDownloadState(int downloadState) {
            this.downloadState = downloadState;
        }
    }
}
