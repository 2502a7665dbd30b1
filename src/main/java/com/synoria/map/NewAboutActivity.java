/*
 * Shows the about screen: the installed version name, product and sensor number labels, and rows
 * that open information pages or a dialog. initView binds the views and fills the labels. It shows
 * the two social rows only for one language setting and picks the language code that onClick adds
 * to two page addresses. onClick sends each row to ShowInfoActivity with a title and address. The
 * last row instead opens a dialog whose callback can copy text and start another app.
 */
package com.synoria.map;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.adapters.ClickCallBack;
import com.common.views.GoToWechatDialog;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

public class NewAboutActivity extends SwipeBackActivity implements View.OnClickListener{
    private Context context=NewAboutActivity.this;
    private RelativeLayout rl_relief;
    private RelativeLayout rl_secret;
    private RelativeLayout rl_web;
    private RelativeLayout rl_sina;
    private RelativeLayout rl_wechat;
    private TextView tv_version;
    private TextView tv_product;
    private TextView tv_shentu;
    /**
     * Defaults to en and is overwritten in initView; onClick reads it when building the disclaimer
     * and privacy addresses.
     */
    private String language="en";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_about);
        SetTitleText(com.login.R.string.sAboutLvtu);
        initView();
    }

    private void initView(){
        rl_relief=findViewById(R.id.rl_relief);
        rl_secret=findViewById(R.id.rl_secret);
        rl_web=findViewById(R.id.rl_web);
        rl_sina=findViewById(R.id.rl_sina);
        rl_wechat=findViewById(R.id.rl_wechat);
        tv_version=findViewById(R.id.tv_version);
        tv_product=findViewById(R.id.tv_product);
        tv_shentu=findViewById(R.id.tv_shentu);
        rl_relief.setOnClickListener(this);
        rl_secret.setOnClickListener(this);
        rl_web.setOnClickListener(this);
        rl_sina.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        tv_version.setOnClickListener(this);

        // getPackageInfo with flags 0 looks up this app's own package, and its versionName fills
        // the version label.
        PackageInfo pi=null;//获取包的信息
        try {
            pi = context.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
//当前版本: XXXX
        tv_version.setText(getString(com.login.R.string.sCurrentVersion)+":"+pi.versionName);

//产品ID号:   XXXXXXXX
        tv_product.setText(getString(com.login.R.string.sProductID)+":"+getString(com.login.R.string.sProductIDContent));


        tv_shentu.setText(getString(com.login.R.string.sSensorNumber)+":"+getString((com.login.R.string.sSensorNumberContent)));
        // The language setting is used as an index into Constant.LANGUAGE_LIST; only an entry
        // equal to 4 shows the two social rows. INVISIBLE keeps their space in the layout instead
        // of collapsing it.
        if(Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()]== 4){
            rl_sina.setVisibility(View.VISIBLE);
            rl_wechat.setVisibility(View.VISIBLE);
        }else {
            rl_sina.setVisibility(View.INVISIBLE);
            rl_wechat.setVisibility(View.INVISIBLE);
        }
        // Maps the raw setting index, not the LANGUAGE_LIST entry, to a code: 0 gives cn, 1 gives
        // en, 2 gives fr, and any other index falls back to en; for example, index 3 gives en.
        switch (SettingUtil.getInstance().getLanguage()){
            case 0:language="cn";
                break;
            case 1:language="en";
                break;
            case 2:language="fr";
                break;
            default:
                language="en";
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            // The disclaimer and privacy pages receive the language code as a query parameter,
            // while the website page always uses a fixed address.
            case R.id.rl_relief:
                intent=new Intent(NewAboutActivity.this, ShowInfoActivity.class);
                intent.putExtra("title", getString(com.login.R.string.sWelcomeDisclaimer));
                intent.putExtra("url", "http://www.mapapp.example/disclaimeravertissement.html?language="+language);
                startActivity(intent);
                 break;
            case R.id.rl_secret:
                intent=new Intent(NewAboutActivity.this, ShowInfoActivity.class);
                intent.putExtra("title", getString(com.login.R.string.sWelcomePrivacyStatement));
                intent.putExtra("url", "http://www.mapapp.example/mobile/privacy.html?language="+language);
                startActivity(intent);
                break;
            case R.id.rl_web:
                intent=new Intent(NewAboutActivity.this, ShowInfoActivity.class);
                intent.putExtra("title", getString(com.login.R.string.sWebsite));
                intent.putExtra("url", "http://www.mapapp.example/zh/index.html");
                startActivity(intent);
                break;
            case R.id.rl_sina:
                intent=new Intent(NewAboutActivity.this, ShowInfoActivity.class);
                intent.putExtra("title", getString(com.login.R.string.sMircroblog));
                intent.putExtra("url", "https://weibo.com/mapappexample?is_hot=1");
                startActivity(intent);
                break;
            case R.id.rl_wechat:
                // The dialog reports the user's choice as an int, and 0 does nothing. Choice 1
                // copies a fixed label to the clipboard, then starts another app's launcher
                // activity by explicit component, with FLAG_ACTIVITY_NEW_TASK and the launcher
                // category.
                new GoToWechatDialog(NewAboutActivity.this, new ClickCallBack() {
                    @Override
                    public void onCallBack(int type) {
                        switch (type){
                            case 0:break;
                            case 1:
                                ClipboardManager cmb = (ClipboardManager) NewAboutActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setPrimaryClip(ClipData.newPlainText("Label", "旅图"));
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cn);
                                startActivity(intent);
                                break;
                        }

                    }
                }).show();
                break;
        }
    }

}
