/*
 * Shows the welcome page with disclaimer and privacy links and an agree button, or skips straight
 * to service selection when the stored setting says not to show it. Once selection finishes, the
 * callback sets isJump and moves on to SplashActivity, passing the original intent extras along.
 * onDestroy reads isJump: when leaving for the splash it starts the foreground service through
 * actionService; otherwise it stops that service and cancels notifications. The stored language
 * index becomes a code sent as a parameter in the info page URLs.
 */
package com.synoria.map;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.synoria.services.SynoriaForeService;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SelectServiceUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class WelcomePageActivity extends BaseActivity {

    private TextView disclaimer, privacy_statement;
    /**
     * True only after the service-selection callback has run; onDestroy uses it to tell a hand-off
     * to the splash from a plain exit.
     */
    private boolean isJump = false;
    private String language = "en";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SettingUtil.getInstance().getIsShowWelcomePage()) {
            setContentView(R.layout.activity_welcomepage);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 500 ms, and only if no value is stored yet (0), the top of the visible
                    // display frame is saved once.
                    int gly = SettingUtil.getInstance().getGly();
                    if (gly == 0){
                        Rect rect = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        int top = rect.top;
                        SettingUtil.getInstance().setGly(top);
                    }
                }
            },500);
            CheckBox checkBox = (CheckBox) findViewById(R.id.check);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A checked box means the welcome page is not shown on later launches.
                    SettingUtil.getInstance().setIsShowWelcomePage(!isChecked);
                }
            });
        }else {
            SelectServiceUtils.selectService(this,callBack);
            // The welcome layout was never set here, so returning early keeps the view lookups
            // below from running.
            return;
        }
        disclaimer = (TextView) findViewById(R.id.disclaimer);
        privacy_statement = (TextView) findViewById(R.id.privacy_statement);
        disclaimer.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        disclaimer.getPaint().setAntiAlias(true);

        privacy_statement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy_statement.getPaint().setAntiAlias(true);
        int language = SettingUtil.getInstance().getLanguage();
        // Index 0 maps to "cn", 1 to "en" and 2 to "fr"; any other value falls back to "en".
        switch (language) {
            case 0:
                this.language = "cn";
                break;
            case 1:
                this.language = "en";
                break;
            case 2:
                this.language = "fr";
                break;
            default:
                this.language = "en";
                break;
        }
    }

    private SelectServiceUtils.CallBack callBack = new SelectServiceUtils.CallBack() {
        @Override
        public void callback() {
            isJump = true;
            Intent mIntent = new Intent(WelcomePageActivity.this, SplashActivity.class);
            // The extra "realIntent" is passed on. isSetJumpClass
            // defaults to true when absent.
            mIntent.putExtra("realIntent", (Parcelable) getIntent().getParcelableExtra("realIntent"));
            mIntent.putExtra("isSetJumpClass", getIntent().getBooleanExtra("isSetJumpClass", true));
            startActivity(mIntent);
            overridePendingTransition(0, 0);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without the jump flag, the user left the welcome page without agreeing, so the
        // foreground service and its notifications are cleared.
        if(!isJump) {
            Tools.cancelNotification(com.login.R.string.sMenuNotification,this);
            Tools.cancelAllNotification(this);
            stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
        }else{
            SynoriaForeService.actionService(this);
        }
    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.agree:
                SelectServiceUtils.selectService(this,callBack);
                break;
            case R.id.disclaimer:
                Intent intent = new Intent(this, ShowInfoActivity.class);
                intent.putExtra("title", getString(com.login.R.string.sWelcomeDisclaimer));
                intent.putExtra("url", "http://www.mapguide.example/disclaimeravertissement.html?language=" + language);
                startActivity(intent);
                break;
            case R.id.privacy_statement:
                Intent privacy = new Intent(this, ShowInfoActivity.class);
                privacy.putExtra("title", getString(com.login.R.string.sWelcomePrivacyStatement));
                privacy.putExtra("url", "http://www.mapguide.example/mobile/privacy.html?language=" + language);
                startActivity(privacy);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Back re-enables the welcome page for the next launch, stops the service and finishes
            // the activity, but the key event is still passed to the superclass.
            SettingUtil.getInstance().setIsShowWelcomePage(true);
            stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
            Tools.cancelNotification(com.login.R.string.sMenuNotification,this);
            Tools.cancelAllNotification(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
