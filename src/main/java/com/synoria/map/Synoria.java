/*
 * Prepares app state at launch and routes to the next screen. onCreate marks memory as
 * initialized, processes incoming link and jump data, and quits early when the launch only brought
 * an existing task to the front. It then sets the language, reads the launch extras and calls
 * startProject. startProject builds AppVersionInfo, may start statistics, checks storage and
 * decides whether to start the foreground service before calling startNavigator. startNavigator
 * checks the data folder and forwards to SplashActivity, WelcomePageActivity or service selection,
 * passing on the realIntent and isSetJumpClass extras; failures end in an exit dialog.
 */
package com.synoria.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;

import com.synoria.CTopWnd;
import com.synoria.billing.IBilling;
import com.synoria.map.logics.TTSManager;
import com.synoria.services.SynoriaForeService;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.OtherAppIntentUtil;
import com.synoria.utils.SelectServiceUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.login.R;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;

public class Synoria extends Activity {
    public final static int TRIAL_DAYS_NAV = 30;
    public final static int TRIAL_DAYS_TRFCINFO = 30;

    public final static String ACTION_TOKEN = "action.updateToken";
    public static boolean ROTATION = true;
    private static final String TAG = "zorro";

    /**
     * Created in startProject and read by startNavigator and getAppName, so getAppName before
     * startProject would dereference null.
     */
    private AppVersionInfo mAppVerInfo = null;
    private Activity mActivity = this;

    private static final int MAX_PRODUCTS_COUNT = 10;
    private IBilling mBillingHelper = null;
    private String token;

    /**
     * One flag per product slot, sized by MAX_PRODUCTS_COUNT (10).
     */
    private boolean mConsumableProducts[] = new boolean[MAX_PRODUCTS_COUNT];
    /**
     * isStartApp, realIntent and isSetJumpClass are set from the launch intent in onCreate and
     * forwarded by startNavigator when isStartApp is true.
     */
    private boolean isStartApp;
    private Intent realIntent;
    private boolean isSetJumpClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SynoriaApplication.setMomoryInited(true);
        OtherAppIntentUtil.getInstance().getOtherAppUriData(this);
        JumpUtils.dealJumpLogic(this);
        // When the launch only brought a running task to the front, this extra instance closes at
        // once and does not repeat the startup sequence.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        SettingUtil.getInstance().saveAppStartRunnTime();
        Tools.setSysLan2DefLan();
        Tools.setLanguage(this,true,false);
        Intent intent = getIntent();
        String packageName = null;
        String className = null;
        isStartApp = intent.getBooleanExtra("isStartApp", false);
        // realIntent and isSetJumpClass are read only in this mode, and isSetJumpClass defaults to
        // true when the extra is absent.
        if (isStartApp) {
            realIntent = intent.getParcelableExtra("realIntent");
            isSetJumpClass = intent.getBooleanExtra("isSetJumpClass", true);
        }
        String type = intent.getStringExtra("startMode");
        // Only the "worldlist" start mode supplies a target package and class; otherwise both stay
        // null and startProject takes the ordinary path.
        if(type != null && type.equals("worldlist"))
        {
            packageName = intent.getStringExtra("packageName");
            className = intent.getStringExtra("appName");
        }
        startProject(packageName, className);
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       return super.onKeyDown(keyCode, event);
   }

    void startProject(String packageName, String classname)
    {
        mAppVerInfo = new AppVersionInfo(mActivity, packageName, classname);

        try {
            // Statistics start only for ordinary launches that have no target package, and an SDK
            // exception is printed while startup carries on.
            if (VersionDef.ENABLE_MTA_STATISTIC&&packageName==null) {
                StatService.startStatService(this, "Aqc1101493254", "2.3.0");
            }
        } catch (MtaSDkException e) {
            e.printStackTrace();
        }

        // When no storage disks are found, the exit dialog is shown and navigation does not start.
        if (mAppVerInfo.getDiskList().length <= 0) {
            ShowErrMsg( getString(R.string.storage_permission_tip) );
        }else if (packageName!=null)
        {
            startNavigator();
        }else if (mAppVerInfo.isCnSdCardVer()) {

            SynoriaForeService.actionService(this);
            startNavigator();
        }else if (mAppVerInfo.isCnTravellerVer() ) {
            startNavigator();
        }else{
            SynoriaForeService.actionService(this);
            startNavigator();
        }
    }

    private void startNavigator()
    {
        // The top window lives on the application object and is created only once, and each launch
        // gives it the current version info.
        if( null == SynoriaApplication.m_topWnd )
            SynoriaApplication.m_topWnd = new CTopWnd();
        SynoriaApplication.m_topWnd.SetAppVerInfo(mAppVerInfo);
        TTSManager.getInstance().setSynoriaActivity();
        // The data check comes before any routing. A null config path means the folder could not
        // be created, so a dialog reports it and no screen is opened.
        if( mAppVerInfo.getDataState() ){
            if (mAppVerInfo.getConfigPath() == null  )
            {
                    Utils.showDialog(mActivity, "", "Failed to create folder, synoria will exit.", false, 1);
            }else{
                Tools.SetUtilDataPathForZip( mAppVerInfo.getDataPath() );

                // An app-start launch opens SplashActivity and leaves this activity open.
                // Otherwise the welcome page opens if enabled, closing this activity with no
                // animation, and if not, service selection runs and its callback opens
                // SplashActivity.
                if(isStartApp) {
                    Intent managerIntent = new Intent(Synoria.this, SplashActivity.class);
                    managerIntent.putExtra("realIntent", realIntent);
                    managerIntent.putExtra("isStartApp", true);
                    managerIntent.putExtra("isSetJumpClass", isSetJumpClass);
                    startActivity(managerIntent);
                }else if (SettingUtil.getInstance().getIsShowWelcomePage()){
                    Intent intent = new Intent(this, WelcomePageActivity.class);
                    intent.putExtra("realIntent", (Parcelable) getIntent().getParcelableExtra("realIntent"));
                    intent.putExtra("isSetJumpClass", getIntent().getBooleanExtra("isSetJumpClass", true));
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }else {
                    SelectServiceUtils.selectService(Synoria.this, callBack);
                }
            }
        }else{
            String sErrMsg = "";
            // The message language follows the build: English text for Google Play builds and
            // localized text for the rest.
            if( mAppVerInfo.isGooglePlayVer() )
                sErrMsg = "boobuz is not installed correctly or your storage card is not accessable.";
            else
                sErrMsg = "旅图未正常安装或无法访问磁盘";
            ShowErrMsg(sErrMsg);
        }
    }

   public void ShowErrMsg(String strMsg) {
       
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder.setMessage(strMsg);
       builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
           
           @Override
           public void onClick(DialogInterface dialog, int which) {
               // Exit undoes what startup may have begun by stopping the foreground service and
               // cancelling the app's notifications, then closes the activity.
               stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
               Tools.cancelNotification(R.string.sMenuNotification,Synoria.this);
               Tools.cancelAllNotification(Synoria.this);
               Tools.cancelNotification(6,Synoria.this);
               finish();
           }
       });
       
       builder.show();
       
       
   }
   
   
   @Override
   protected void onNewIntent(Intent intent){
       super.onNewIntent(intent);
       // Incoming intents reach the billing helper only once one has been set.
       if( intent != null && mBillingHelper != null ){
           mBillingHelper.onMessage(intent);
       }
   }
   
   public String getAppName(){
       return mAppVerInfo.getAppName();
   }

    /**
     * Product types 4 and 5 map to category 1, and every other type, including unknown ones, maps
     * to 0.
     */
    private int getProductCategory(int productType) {
        int productCategory = 0;
        if (productType == 4 || productType == 5) {
            productCategory = 1;
        }
        return productCategory;
    }

    /**
     * Maps a product type to a length in days; types 3 and 5 give 30 * 1000 = 30000 days, and
     * unknown types give 0.
     */
    private int getProductDays(int productType) {
        int productDays = 0;
        switch (productType) {
            case 1:
                productDays = 90;
                break;
            case 2:
                productDays = 365;
                break;
            case 3:
                productDays = 30 * 1000;
                break;
            case 4:
                productDays = 365;
                break;
            case 5:
                productDays = 30 * 1000;
                break;
            default:
                break;
        }
        return productDays;
    }

    private SelectServiceUtils.CallBack callBack = new SelectServiceUtils.CallBack() {
        @Override
        public void callback() {
            // Runs once a service is chosen. It opens SplashActivity with the realIntent and
            // isSetJumpClass extras copied from this launch intent, then closes this activity
            // without a transition animation.
            Intent managerIntent = new Intent(Synoria.this, SplashActivity.class);
            managerIntent.putExtra("realIntent", (Parcelable) getIntent().getParcelableExtra("realIntent"));
            managerIntent.putExtra("isSetJumpClass",getIntent().getBooleanExtra("isSetJumpClass",true));
            startActivity(managerIntent);
            overridePendingTransition(0,0);
            finish();
        }
    };

}
