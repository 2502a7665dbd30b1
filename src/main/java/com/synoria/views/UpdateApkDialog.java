/*
 * A dialog that downloads an update APK, shows its progress, and hands the file to the package
 * installer only if it is signed like the running app. The constructor inflates one of two
 * layouts. download() must be called to start the transfer, which also assigns the handle that the
 * cancel button stops. Progress callbacks update the bar directly and send size strings through
 * mHandler, total first, so the label can read current/total. On success the signature is checked
 * first, then an install intent is launched, the dialog closes and the callback is told.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.download.DownloadMapUtils;
import com.synoria.map.SplashActivity;
import com.synoria.map.Utils;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.VersionDef;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.login.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateApkDialog extends Dialog {

    private TextView showTextView;
    private Context context;
    private ProgressBar progressBar;
    private SplashActivity.updateDialogCallBack callBack;
    private boolean isSplash;

    public UpdateApkDialog(Context context,SplashActivity.updateDialogCallBack callBack,boolean isSplash) {
        super(context, R.style.customDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        this.callBack = callBack;
        this.isSplash = isSplash;
        initView(context);
    }

    /**
     * isSplash picks the layout; the window is centered and set to the display width. The cast
     * means the context must be an Activity.
     */
    private void initView(Context context) {
        View convertView;
        if (isSplash)
            convertView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.splash_update_dialog_layout,null);
        else
            convertView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.dialog_update_apk, null);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setWindowAnimations(R.style.dialogAnim);

        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = display.getWidth();
        getWindow().setAttributes(p);
        setContentView(convertView);
        progressBar = (ProgressBar) convertView.findViewById(com.synoria.worldlist.R.id.update_progress);
        View cancelBtn = convertView.findViewById(com.synoria.worldlist.R.id.cancel_btn);
        showTextView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.show_percent);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on download() having run first, since that call assigns the handle.
                download.cancel();
                if (callBack != null)
                    callBack.cancel();
                dismiss();
            }
        });

    }

    private HttpHandler<File> download;

    public void download() {
        HttpUtils httpUtils = new HttpUtils();
        final String url = VersionDef.NEW_APK_URL;

        // A fixed file name under the temp path. Any existing file is deleted first, so an earlier
        // download is never installed again.
        final String downloadPath = Utils.getUnZipTempPath() + "UpdateDownload.apk";

        File file = new File(downloadPath);
        if (file.exists())
            file.delete();
        download = httpUtils.download(url, downloadPath, true,
                false, new RequestCallBack<File>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Byte counts are cast to int for the ProgressBar's range.
                        progressBar.setMax((int) total);
                        progressBar.setProgress((int) current);
                        String t = DownloadMapUtils.kb2Mb(total);
                        String c = DownloadMapUtils.kb2Mb(current);
                        // TOTAL is sent before DOWNLOADING, so the handler stores the total before
                        // it builds the label.
                        mHandler.sendMessage(mHandler.obtainMessage(TOTAL,t));
                        mHandler.sendMessage(mHandler.obtainMessage(DOWNLOADING,c));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {

                        try {
                            File apkFile = new File(downloadPath);
                            // A mismatched package is deleted, and neither the install nor the
                            // callback runs.
                            if (!isSignedLikeThisApp(apkFile)) {
                                Debuglog.d("!!", "update package signature does not match");
                                apkFile.delete();
                                return;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri;
                            // From Android N on, the installer gets a content URI from
                            // FileProvider with read and write grants; older versions use a plain
                            // file URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(context.getApplicationContext(), Constant.APPID_PROVIDER, new File(downloadPath));
                            } else {
                                uri = Uri.fromFile(new File(downloadPath));
                            }
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            context.startActivity(intent);
                            dismiss();
                            if (callBack != null)
                                callBack.success();
                        } catch (Exception e) {
                            // A failure to launch is only logged, and the dialog stays open.
                            Debuglog.d("!!", "install launch failed-->" + e.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Download errors are only logged. The dialog stays open, and the callback
                        // is not called.
                        Debuglog.d("!!", s + "-->" + e.toString());
                    }
                });

    }

    /**
     * The archive must parse, carry signatures and have this app's package name. The installed and
     * downloaded signatures are then compared as sets, so order and duplicates do not matter. Any
     * missing piece returns false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String total;
    private static final int DOWNLOADING = 1;
    private static final int TOTAL = 2;
    /**
     * The handler is bound to the thread that constructs the dialog and updates the label there.
     * obj is always a size string from onLoading.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgStr = (String) msg.obj;
            switch (msg.what) {
                case DOWNLOADING:
                    // Shows the text as current/total, using the last total received.
                    showTextView.setText(msgStr+"/"+total);
                    break;
                case TOTAL:
                    total = msgStr;
                    break;
            }
        }
    };

}
