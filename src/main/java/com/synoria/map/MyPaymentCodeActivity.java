/*
 * Displays the current user's payment-code image and lets them replace it through a chain of pick,
 * crop, upload and save. initView takes the image URL from the "paymentCodeUrl" extra or, failing
 * that, from the locally stored UserInfo, and loads it with Glide. The edit button opens
 * LocalImageListActivity, whose selection comes back through the static Bimp.tempSelectBitmap
 * list. The first chosen image goes to the system crop activity, and the output path waits in
 * cropTempImgName until the crop result arrives. getImageToView then uploads the file and posts
 * the returned URL to the server; on success it updates the view and the local database and sends
 * a "payment_code_change" broadcast.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.utils.tools.AliyunUploadFileUtils;
import com.synoria.db.UserInfoOperDb;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.worldlist.R;

import java.io.File;

public class MyPaymentCodeActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private TextView editTv;
    private ImageView paymentCodeImg;
    private String paymentCodeUrl;
    /**
     * Request codes that let onActivityResult tell the picker result from the crop result.
     */
    private final int LOCAL_IMG = 309;
    private final int CROP_REQUEST_CODE = 304;    // 裁剪
    /**
     * Path of the crop output file; startPhotoZoom writes it and the crop branch of
     * onActivityResult reads it, because the result Intent is not used to find the file.
     */
    private String cropTempImgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_paymentcode);
        mActivity = this;
        initView();
    }

    private void initView() {
        findViewById(com.login.R.id.btn_back).setOnClickListener(this);
        editTv = findViewById(R.id.edit_tv);
        editTv.setOnClickListener(this);
        paymentCodeImg = findViewById(R.id.paymentcode_img);
        paymentCodeUrl = getIntent().getStringExtra("paymentCodeUrl");
        // When no URL was passed in, the stored UserInfo for the logged-in user supplies it; if
        // neither has one the URL stays empty.
        if (TextUtils.isEmpty(paymentCodeUrl)){
            UserInfo userInfo = UserInfoOperDb.getInstance().findUserInfo(SettingUtil.getInstance().getUserId());
            if (userInfo != null){
                paymentCodeUrl = userInfo.getPaymentCode();
            }
        }
        // The button reads Add while there is no code yet and Edit otherwise.
        editTv.setText(TextUtils.isEmpty(paymentCodeUrl) ? com.login.R.string.sAdd : com.login.R.string.sEdit);
        Glide.with(this).load(paymentCodeUrl).apply(new RequestOptions().error(com.login.R.drawable.poiphoto_loading_fail).placeholder(com.login.R.drawable.poiphoto_loading_s)).into(paymentCodeImg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.login.R.id.btn_back){
            finish();
        } else if (id == R.id.edit_tv){
            Intent intent = new Intent(mActivity, LocalImageListActivity.class);
            intent.putExtra("type", 1);
            // Bimp.CAN_ADD_MAX_COUNT is static state shared with the picker; it is limited to one
            // image here and set back to 4 in onActivityResult once a non-empty selection returns.
            Bimp.CAN_ADD_MAX_COUNT = 1;
            startActivityForResult(intent, LOCAL_IMG);
        }
    }

    /**
     * 打开截图界面
     *
     */
    public void startPhotoZoom(String path) {
        // This relies on an installed app that handles the implicit crop action; if none does,
        // startActivityForResult throws ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri uri = null;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(SynoriaApplication.getInstance(), Constant.APPID_PROVIDER,
                    new File(path));
        } else{
            uri = Uri.fromFile(new File(path));
        }
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        // Together with the 1:1 aspect ratio above, a 200 by 200 output yields a square image.
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        // With return-data false the crop app writes to the EXTRA_OUTPUT file instead of returning
        // a bitmap in the result Intent.
        intent.putExtra("return-data", false);
        // System.nanoTime() makes the name differ per crop, giving a path of the form files
        // directory + nanos + ".png".
        String cropTempImgName = FileUtils.getFilePath(mActivity) + System.nanoTime() + ".png";
        this.cropTempImgName = cropTempImgName;
        Uri outUri = Uri.fromFile(new File(cropTempImgName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    private void getImageToView(String cropTempImgName) {
        // Nothing happens if no crop was started or the crop app wrote no file.
        if (!TextUtils.isEmpty(cropTempImgName)){
            File file = new File(cropTempImgName);
            if (file.exists()){
                Debuglog.i("sfskdfjlsd", "file=exist");
                RequestOptions options = new RequestOptions();
                options.centerInside();
                options.circleCrop();
                // Each completion path of the two callbacks below dismisses this progress dialog.
                DialogShowLogic.showDialog(mActivity, getString(com.login.R.string.sProcessing), true);
                // The upload key is "shop/" + user id + "/" + current millis + file name, which
                // keeps each user's uploads under their own prefix.
                String newOriImgName = "shop/" + SettingUtil.getInstance().getUserId() + "/" + System.currentTimeMillis() + file.getName();
                AliyunUploadFileUtils.getInstance().asyncUploadFile(newOriImgName, file.getPath(), new AliyunUploadFileUtils.UploadCallback() {
                    @Override
                    public void onSuccess(String url) {
                        // The server record is updated only after the upload has succeeded and
                        // returned the file's URL.
                        HttpServicesImp.getInstance().modifyMyPaymentCode(url, new ChatHttpImp.ChatCallback() {
                            @Override
                            public void onSuccess(Object response, boolean isLocal) {
                                // isLocal true is treated as success: the cropped local file is
                                // shown, the new URL is saved to the local database and the
                                // "payment_code_change" broadcast is sent.
                                if (isLocal){
                                    Glide.with(MyPaymentCodeActivity.this).load(cropTempImgName).apply(new RequestOptions().error(com.login.R.drawable.poiphoto_loading_fail).placeholder(com.login.R.drawable.poiphoto_loading_s)).into(paymentCodeImg);
                                    UserInfoOperDb.getInstance().updatePaymentCode(url);

                                    Intent intent = new Intent("payment_code_change");
                                    sendBroadcast(intent);
                                }
                                DialogShowLogic.dimissDialog();
                                // isLocal false is reported to the user as a failure.
                                if (!isLocal){
                                    ToastUtils.showToast(mActivity, getString(com.login.R.string.sFailed));
                                }
                            }

                            @Override
                            public void onFailure(Exception error, String msg) {
                                DialogShowLogic.dimissDialog();
                                ToastUtils.showToast(mActivity, getString(com.login.R.string.sFailed));
                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg) {
                        // An upload failure only closes the dialog; no message is shown.
                        DialogShowLogic.dimissDialog();
                    }
                });
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is Activity.RESULT_CANCELED, so both requests are ignored when the user backs out.
        if (resultCode !=0){
            switch (requestCode){
                case LOCAL_IMG:
                    // The picker returns its selection through the static Bimp.tempSelectBitmap
                    // list rather than the result Intent, and only the first entry is used.
                    if (Bimp.tempSelectBitmap.size()>0){
                        String imgPath = Bimp.tempSelectBitmap.get(0).getSourcePath();
                        if (!TextUtils.isEmpty(imgPath)){
                            startPhotoZoom(imgPath);
                        }
                        Bimp.CAN_ADD_MAX_COUNT = 4;
                        // Clearing the shared list and restoring the count limit leaves the
                        // picker's static state ready for the next pick.
                        Bimp.tempSelectBitmap.clear();
                    }
                    break;
                case CROP_REQUEST_CODE:
                    // Uses the path that was stored when the crop was launched.
                    getImageToView(cropTempImgName);
                    break;
            }
        }
    }
}
