/*
 * A dialog that offers an app update, a new-map download or, once navigation has expired, a
 * purchase. For an app update it also downloads the package, shows progress in a notification and
 * hands the file to the system installer. The constructor builds the view from the shared version
 * info. showUpdateNote or showMapExpiredDialog then switch the mode through the isUploadMap and
 * isMapExpired flags that onClick reads. In app-update mode, download fetches the package, onStart
 * posts the notification whose RemoteViews and Notification fields onLoading keeps refreshing, and
 * onSuccess checks the signature before starting the install and reporting success through the
 * callback.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.synoria.map.MapActivity;
import com.synoria.map.MyMapDownloadActivity;
import com.synoria.map.SplashActivity;
import com.synoria.map.Utils;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.login.R;

import java.io.File;
import java.util.Arrays;

public class CustomUpdateApkDialog extends Dialog implements View.OnClickListener {

    private TextView updateTitle, updateContent,updateNote;
    private TextView updateBtn, cancelBtn;
    /**
     * Set by showUpdateNote; it makes the confirm button open the map download screen instead of
     * downloading the app.
     */
    private boolean isUploadMap = false;
    /**
     * The layout, builder, notification and manager are created in showUpdateApkNotification and
     * reused by the download callbacks. Progress updates therefore change the same RemoteViews and
     * re-post it under the same id.
     */
    RemoteViews view_custom;
    NotificationCompat.Builder mBuilder;
    Notification notify;
    NotificationManager manager;
    private View view;
    private Context mContext;
    private SplashActivity.updateDialogCallBack callBack;
    /**
     * Set by showMapExpiredDialog. onClick checks it before isUploadMap, so it wins if both are
     * set, and it routes both buttons to the callback.
     */
    private boolean isMapExpired=false;

    /**
     * The context must be an Activity, because initView casts it to read the display size. The
     * callback gets success or cancel in expired mode, and success after an install is started.
     */
    public CustomUpdateApkDialog(Context context,SplashActivity.updateDialogCallBack updateDialogCallBack) {
        super(context, R.style.customDialog);
        mContext=context;
        callBack=updateDialogCallBack;
        initView();
    }
    /**
     * Switches to new-map mode: it retitles the dialog, sets the note and button text and shows
     * updateString as the content. It does not change the hidden state that initView gave the note
     * view.
     */
    public void showUpdateNote(String updateString)
    {
        updateNote.setText(mContext.getString(R.string.sUpdateMapTip));
        updateTitle.setText(mContext.getString(R.string.sNewMapAvailable));
        updateBtn.setText(mContext.getString(R.string.sCheckNow));
        updateContent.setText(updateString);
        isUploadMap=true;
    }
    /**
     * Expired mode hides the title and note, shows the expiry text and the divider, and relabels
     * the two buttons for buying now or later.
     */
    public void showMapExpiredDialog()
    {
        isMapExpired=true;
        updateTitle.setVisibility(View.GONE);
        updateNote.setVisibility(View.GONE);
        updateContent.setText(R.string.sNavigationExpireTip);
        updateContent.setVisibility(View.VISIBLE);
        updateBtn.setText(R.string.sBuyNow);
        cancelBtn.setText(R.string.sBuyLater);
        view.findViewById(R.id.blue_divider).setVisibility(View.VISIBLE);
    }
    /**
     * Repeats the window setup from initView. Any exception, including a context that is not an
     * Activity, ends the remaining steps without being reported.
     */
    public void setWindow(Context context) {
        try {
            Window window = this.getWindow();
            // 100 px of padding on each side keeps the full-width dialog away from the screen
            // edges.
            window.getDecorView().setPadding(100, 0, 100, 0);
            window.setWindowAnimations(R.style.dialogAnim); // 添加动画
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.width = d.getWidth(); // 宽度设置为屏幕宽度
            this.getWindow().setAttributes(p);
        } catch (Exception e) {
        }
    }

    /**
     * Picks the update text for the language setting: 0 maps to CN, 1 to EN, 2 to FR, and any
     * other value falls back to EN. It returns an empty string when there is no version info, the
     * list is empty, or no entry matches.
     */
    public String getUpdateString(){
        String content="";
        if(CommonApplication.apkVersionInfo==null||CommonApplication.apkVersionInfo.getUpdateInfos().size()==0)
            return content;
        String local="EN";
        switch (SettingUtil.getInstance().getLanguage()){
            case 0:
                local="CN";
                break;
            case 1:
                local="EN";
                break;
            case 2:
                local="FR";
                break;
            default:
                local="EN";
        }

        // The loop has no break, so when several entries share the language code the last one
        // wins. For example, entries EN, FR, EN yield the text of the third.
        for (int i=0;i<CommonApplication.apkVersionInfo.getUpdateInfos().size();i++){
            if(CommonApplication.apkVersionInfo.getUpdateInfos().get(i).getLanType().equals(local)){
                content=CommonApplication.apkVersionInfo.getUpdateInfos().get(i).getUpdateInfo();
            }
        }
        return content;

    }
    /**
     * Builds the content view. The divider, note and content start hidden, and the content text is
     * filled in ahead of time from getUpdateString.
     */
    private void initView() {

        view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.dialog_update, null);
        updateTitle = (TextView) view.findViewById(com.synoria.worldlist.R.id.update_title);
        updateContent = (TextView) view.findViewById(R.id.update_content);
        updateNote= (TextView) view.findViewById(com.synoria.worldlist.R.id.update_note);
        view.findViewById(R.id.blue_divider).setVisibility(View.GONE);
        updateNote.setVisibility(View.GONE);
        updateContent.setVisibility(View.GONE);
        //Accoding the Json content , change the update content to realize the multi-language


        if(CommonApplication.apkVersionInfo!=null) {
            String updatestring=getUpdateString();
            updateContent.setText(updatestring);
            // update_notice is shown only when the installed version code is lower than the
            // advertised one; for example, installed 12 against advertised 13 shows it, while 13
            // against 13 does not.
            if (Tools.getVersionCode() < CommonApplication.apkVersionInfo.getApkVersion()) {
                view.findViewById(com.synoria.worldlist.R.id.update_notice).setVisibility(View.VISIBLE);
            }
        }

        updateBtn = (TextView) view.findViewById(com.synoria.worldlist.R.id.update_now);
        updateBtn.setOnClickListener(this);
        cancelBtn = (TextView) view.findViewById(com.synoria.worldlist.R.id.update_later);
        cancelBtn.setOnClickListener(this);
        Window window=getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(100, 0, 100, 0);
        window.setWindowAnimations(R.style.dialogAnim); // 添加动画
        // The cast requires the dialog's context to be an Activity; unlike setWindow, this path
        // catches no exception.
        Display d = ((Activity) mContext)
                .getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        getWindow().setAttributes(p);


        setContentView(view);
    }


    /**
     * Confirm: expired mode reports success and closes. New-map mode opens the map download screen
     * with currentItem set to 1. Any other mode starts the app download. The dialog closes right
     * after the download starts, so from then on only the notification shows progress.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.update_now) {
                if(isMapExpired){
                    callBack.success();
                    dismiss();
                    return ;
                }
                if (isUploadMap)
                {
                    Intent updateMapIntent = new Intent();
                    updateMapIntent.setClass(mContext,MyMapDownloadActivity.class);
                    updateMapIntent.putExtra("currentItem", 1);
                    mContext.startActivity(updateMapIntent);
                }
                else
                {
                    Tools.GetCurrentGPSPackageId();
                    download();
                }
                dismiss();
        } else if (id == com.synoria.worldlist.R.id.update_later) {
                // Later: expired mode reports cancel. Other modes close the dialog after the same
                // Tools.GetCurrentGPSPackageId call that the confirm path makes.
                if(isMapExpired){
                    callBack.cancel();
                    dismiss();
                    return;
                }
                Tools.GetCurrentGPSPackageId();
                dismiss();
        }
    }
    //show notification
    public void showUpdateApkNotification() {
        // Posts notification 101 with a custom layout. onLoading reuses the same id to refresh it,
        // and onSuccess and onFailure use it to cancel it.
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);
        view_custom = new RemoteViews(mContext.getPackageName(), R.layout.tts_notification_layout);
        view_custom.setImageViewResource(R.id.city_icon,com.synoria.worldlist.R.drawable.icon);
        view_custom.setTextViewText(R.id.city_name, mContext.getString(R.string.sUpdating));
        // With max 100, progress 50 and indeterminate set to true, the bar animates until the
        // first onLoading call switches it to a fixed value.
        view_custom.setProgressBar(R.id.progressbar,100,50,true);
        view_custom.setViewVisibility(R.id.city_down,View.GONE);
        mBuilder=new NotificationCompat.Builder(mContext);
        mBuilder.setContent(view_custom)
                .setContentIntent(getDefalutIntent(mContext))
                .setWhen(0)
                .setTicker("apk" + " " + mContext.getString(R.string.sUpdating))
                .setSmallIcon(com.synoria.worldlist.R.drawable.icon);

        notify =mBuilder.build();
        notify.contentView = view_custom;
        manager.notify(101, notify);
    }
    /**
     * Returns true only when the archive at apkPath can be parsed, carries signatures and has this
     * app's package name. Its signature array must also equal the installed app's, element by
     * element and in order. Any exception yields false.
     */
    private boolean hasSameSignatureAsApp(String apkPath) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Builds a launcher-style intent for MapActivity that serves as the notification's tap action.
     * FLAG_ACTIVITY_NEW_TASK lets it start from outside an activity, and request code 0 with
     * FLAG_UPDATE_CURRENT makes repeated calls update one PendingIntent.
     */
    public PendingIntent getDefalutIntent(Context ctx) {
        Intent i = new Intent(Intent.ACTION_MAIN);  //System Action
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setClass(ctx, MapActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Store builds open the app's store page through ACTION_VIEW and stop there. Other builds
     * download from VersionDef.NEW_APK_URL into Update.apk in the unzip temp directory.
     */
    public void download()
    {
        if(VersionDef.GOOGLE_PLAY_VERSION){
            String url="https://play.google.com/store/apps/details?id="+mContext.getPackageName();
            Intent updateapkintent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            mContext.startActivity(updateapkintent);
            return;
        }

        HttpUtils http=new HttpUtils();
        String updateApkUrl=VersionDef.NEW_APK_URL;
        final String apkFileName= Utils.getUnZipTempPath() + "Update.apk";
        File apkFile=new File(apkFileName);
        // Any earlier Update.apk is removed first, so the later signature check and install see
        // only the newly downloaded file.
        if(apkFile.exists())
            apkFile.delete();
        http.download(updateApkUrl, apkFileName, true, false, new RequestCallBack<File>() {

            @Override
            public void onStart() {
                showUpdateApkNotification();
            }

            // Updates the text and bar on the shared RemoteViews and re-posts the same
            // notification, which relies on onStart having created them. With total 2000 and
            // current 500, the bar shows 500 of 2000.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

                String sTotalSize=DownloadMapUtils.kb2Mb(total);
                String sCurrentSize=DownloadMapUtils.kb2Mb(current);
                view_custom.setTextViewText(R.id.download_message, sCurrentSize + "/" + sTotalSize);
                view_custom.setProgressBar(R.id.progressbar, (int)total, (int)current, false);
                if(manager !=null)
                    manager.notify(101, notify);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                // The progress notification is removed before the checks, so it also disappears
                // when the signature check rejects the file.
                Tools.cancelNotification(101,mContext);
                try
                {
                    // A package whose name or signature differs from the installed app is deleted
                    // and never offered to the installer. The dialog is not dismissed again and
                    // the callback is not invoked.
                    if (!hasSameSignatureAsApp(apkFileName)) {
                        new File(apkFileName).delete();
                        return;
                    }
                    Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                    Uri uri;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                    {
                        apkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        apkIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(mContext.getApplicationContext(), Constant.APPID_PROVIDER, new File(apkFileName));
                    }
                    else
                    {
                        uri = Uri.fromFile(new File(apkFileName));
                    }

                    // The package-archive MIME type routes the intent to the system installer.
                    apkIntent.setDataAndType(uri,"application/vnd.android.package-archive");
                    mContext.startActivity(apkIntent);
                    dismiss();
                    if(callBack!=null){
                        callBack.success();
                    }

                }
                catch(Exception e)
                {

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the notification is removed and a toast is shown; the callback is not
                // called.
                Tools.cancelNotification(101,mContext);
                Tools.showToast(R.string.sDownloadFail);
            }
        });
    }
}
