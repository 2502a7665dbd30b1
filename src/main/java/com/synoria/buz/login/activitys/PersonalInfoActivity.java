/*
 * Shows the signed-in user's profile (photo, nickname, gender, country and cartoon avatar) and
 * lets the user change the photo and nickname. onCreate runs initView, which looks up the views
 * and click listeners, and then fillView, which fills them from the local user database and
 * SettingUtil. Row clicks launch other screens, and onActivityResult routes their results by
 * request code. A picked image goes to the system crop screen, and its output file is compressed,
 * recorded and uploaded by send. The upload outcome comes back through handler, which refreshes
 * the photo and broadcasts "user_info_change". A nickname edit is sent with UserLogic.editUserInfo
 * and saved locally only after the server confirms it.
 */
package com.synoria.buz.login.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loaded in fillView and checked for null before use, because the database lookup there may
     * find no row.
     */
    private UserInfo userInfo;
    private TextView nickNameValueTv;
    private TextView genderValueTv;

    private SimpleDraweeView circleImageView;
    private CircleImageView cartoonAvatarImg;
    private TextView countryValueTv;
    private TextView cityValueTv;
    /**
     * Written from the region setting in fillView or from the server's numeric country in
     * getBoobuzInfor.
     */
    private int countryId;
    private TextView typeValueTv;

    /**
     * Index into Constant.getProfiles, chosen by matching the server category against
     * Constant.PROFILE_TYPE_ARR.
     */
    private int typePosition = 1;
    /**
     * Client avatar number counted from 1, with a default of 1; setAvatar treats 0 as 1.
     */
    private int avatarPosition = 1;

    /**
     * Server-side number of the current cartoon avatar, derived from bMale and avatarPosition and
     * recomputed whenever avatarPosition changes.
     */
    private int sendAvatarId;
    private boolean bMale;
    private Button btn_logout;
    /**
     * Drawable ids for the cartoon avatars, picked by gender in fillView; it stays null for any
     * other gender value, and setAvatar's catch then leaves the image unchanged.
     */
    private int[] cartoonAvatarIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("PersonalInfo");

        setContentView(R.layout.activity_personal_info);
        SetTitleText(com.login.R.string.sPersonalInfo);

        // initView must run first, because fillView writes into the views it looks up.
        initView();
        fillView();
    }

    private void initView() {
        circleImageView = (SimpleDraweeView) findViewById(R.id.userHead_img);
        cartoonAvatarImg = (CircleImageView) findViewById(R.id.cartoon_avatar_img);
        nickNameValueTv = (TextView)findViewById(R.id.nickname_value_tv);
        genderValueTv = (TextView)findViewById(R.id.gender_value_tv);
        countryValueTv = (TextView)findViewById(R.id.country_value_tv);
        cityValueTv = (TextView)findViewById(R.id.city_value_tv);
        typeValueTv = (TextView)findViewById(R.id.type_value_tv);

        findViewById(R.id.rl_head_photo).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_gender).setOnClickListener(this);
        findViewById(R.id.rl_myQRCode).setOnClickListener(this);
        findViewById(R.id.rl_editMyPage).setOnClickListener(this);

        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);
        // The logout button appears only when SettingUtil holds a positive user id, that is, a
        // signed-in account.
        btn_logout.setVisibility(SettingUtil.getInstance().getUserId() > 0 ? View.VISIBLE : View.GONE);
    }

    private void fillView() {
        // An id of 0 or less means no account, so an empty UserInfo is used and the nickname row
        // shows its "please fill in" hint.
        long userId = UserInfoOperDb.getInstance().getUserId();
        if (userId > 0) {
            userInfo = UserInfoOperDb.getInstance().findUserInfo(userId);
        } else
            userInfo = new UserInfo();
        // The photo comes from the database path, not from userInfo, so it is filled even when
        // userInfo is null.
        fillUserPhoto();

        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.getNickName())) {
                nickNameValueTv.setHint(com.login.R.string.sPleaseFillIn);
            } else {
                nickNameValueTv.setText(userInfo.getNickName());
            }
            // Gender 0, 1 and 2 map to unknown, male and female; any other value leaves the label
            // as laid out.
            if (userInfo.getGender() == 0) {
                genderValueTv.setText(com.login.R.string.sUnknown);
            } else if (userInfo.getGender() == 1) {
                genderValueTv.setText(com.login.R.string.sMale);
            } else if (userInfo.getGender() == 2) {
                genderValueTv.setText(com.login.R.string.sFemale);
            }
        }
        // The cartoon set follows the gender in SettingUtil, not userInfo. Both 0 and 1 pick the
        // man set and set bMale, and 2 picks the woman set while bMale keeps its default false.
        int avatar = SettingUtil.getInstance().getGender();
        if (avatar == 1 || avatar ==0) {
            bMale = true;
            cartoonAvatarIds = Constant.boobuz_man_avatar;
        } else if (avatar ==2)
            cartoonAvatarIds = Constant.boobuz_woman_avatar;
        // At this point avatarPosition is still 1, so sendAvatarId is the server number of the
        // first avatar in the chosen set.
        sendAvatarId = getAvatarNoForServer(bMale,avatarPosition);
        setAvatar(avatarPosition);
        String regionCodeMobile = SettingUtil.getInstance().getRegionCodeMobile();
        if(!TextUtils.isEmpty(regionCodeMobile)){
            String split1 = regionCodeMobile.split("=")[0];
            String split2 = split1.split("-")[0];
            // IDDCodeUtils turns the stored region value into display text. countryId changes only
            // when that text equals one of the three country strings checked below; otherwise it
            // keeps its earlier value (0 at first).
            String date = IDDCodeUtils.getDate(PersonalInfoActivity.this, regionCodeMobile);
            if(date.equals(getString(com.login.R.string.sCountry_1))){
                countryId = 1;
            }
            if(date.equals(getString(com.login.R.string.sCountry_2000000))){
                countryId = 2000000;
            }
            if(date.equals(getString(com.login.R.string.sCountry_7000000))){
                countryId = 7000000;
            }
            countryValueTv.setText(date);
        }
    }

    /**
     * user photo
     */
    public void fillUserPhoto() {
        // The stored photo path is loaded only for a signed-in user with a non-empty path; in
        // every other case the default drawable is shown.
        if (UserInfoOperDb.getInstance().getUserId() > 0) {
            final String path = UserInfoOperDb.getInstance().getUserImage();
            if (!TextUtils.isEmpty(path)) {
                ImageLoader.loadImage(circleImageView, path);
            } else
                ImageLoader.loadDrawable(circleImageView, com.login.R.drawable.login_nophoto);// 设置为默认人物头像
        } else {
            ImageLoader.loadDrawable(circleImageView, com.login.R.drawable.login_nophoto);
        }
    }

    /**
     * Returns "" when the profile list is missing or empty; otherwise it indexes the list
     * directly, so categoryNo must lie within its bounds.
     */
    private String getCategory(int categoryNo) {
        String[] profiles = Constant.getProfiles(PersonalInfoActivity.this);
        if (profiles == null || profiles.length == 0)
            return "";
        return profiles[categoryNo];
    }

    /**
     * Client avatar numbers start at 1, so number 3 shows cartoonAvatarIds[2]. Any exception, such
     * as a null array or an index out of range, is swallowed and the image is left as it was.
     */
    private void setAvatar(int iAvatar) {
        try {
            if (iAvatar == 0) {
                iAvatar = 1;
            }
            cartoonAvatarImg.setImageResource(cartoonAvatarIds[iAvatar-1]);
        } catch (Exception e) {
        }
    }

    /**
     * Converts between the client and server avatar numbering through Constant; the server value
     * is parsed as a decimal integer.
     */
    private int getAvatarNoForClient(String serverAvatarNo) {
        return Constant.GetAvatarNoForClient(Integer.parseInt(serverAvatarNo));
    }

    private int getAvatarNoForServer(boolean bMale, int clientAvatarNo) {
        return Constant.GetAvatarNoForServer(bMale, clientAvatarNo);
    }

    /**
     * Asks the server for the profile only on Wi-Fi or when the 4G setting is on. Failures are
     * ignored. The fields are read with getString, so a missing key throws JSONException, and the
     * fields after it are then not applied.
     */
    private void getBoobuzInfor() {
        // get data from server;
        if (Utils.isWifiOk() || SettingUtil.getInstance().is4GLiveFuncOpen())
            HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onSuccess(String result, boolean isServerBack) {
                    if (isServerBack) {
                        try {
                            JSONObject jsObj = new JSONObject(result);
                            String city =  jsObj.getString("city");
                            String country = jsObj.getString("country");
                            String lang = jsObj.getString("language");
                            String avatar = jsObj.getString("avatar");
                            String category = jsObj.getString("category");
                            String visible = jsObj.getString("visible");

                            // An empty or non-numeric category counts as 0.
                            int intCategory = 0;
                            if (!TextUtils.isEmpty(category)) {
                                try {
                                    intCategory = Integer.parseInt(category);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    intCategory = 0;
                                }
                            }
                            // Picks the last index whose type equals intCategory. If intCategory
                            // equals PROFILE_TYPE_ARR[2], typePosition becomes 2 and
                            // getCategory(2) labels the row. With no match, typePosition keeps its
                            // earlier value.
                            for (int i = 0; i < Constant.PROFILE_TYPE_ARR.length; i++) {
                                if (Constant.PROFILE_TYPE_ARR[i] == intCategory)
                                    typePosition = i;
                            }

                            String type = getCategory(typePosition);
                            typeValueTv.setText(type);

                            if (!TextUtils.isEmpty(avatar))
                                avatarPosition = getAvatarNoForClient(avatar);

                            // Recomputed right after avatarPosition may have changed, so the
                            // server id and the shown avatar stay in step.
                            sendAvatarId = getAvatarNoForServer(bMale, avatarPosition);
                            setAvatar(avatarPosition);

                            // The country is applied only when numeric and is resolved to a string
                            // resource; if that lookup fails, countryName stays "" and the field
                            // is blanked.
                            if (Tools.isNumeric(country)) {
                                countryId =  Integer.parseInt(country);
                                int k = Tools.getCountryNameTextId(SynoriaApplication.getInstance().getResources(),
                                        countryId, SynoriaApplication.getInstance().getPackageName());
                                String countryName = "";
                                try {
                                    countryName = SynoriaApplication.getInstance().getString(k);
                                } catch (Exception e) {
                                }

                                countryValueTv.setText(countryName);
                            }
                            cityValueTv.setText(city);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from any launched screen is ignored, so the branches below run only for
        // completed results.
        if (resultCode == RESULT_CANCELED){
            return;
        }

        switch (requestCode) {
            case CAMERA_REQUEST_CODE:// 拍照
                // Reads a fixed file, cameraheader.png, in the header directory, adjusts it in
                // place and sends it to cropping.
                File f = new File(FileUtils.getHeaderPath(PersonalInfoActivity.this), "cameraheader.png");
                BitmapTools.adjustPhoto(f.getPath());
                startPhotoZoom(f.getPath());
                break;
            case CROP_REQUEST_CODE:
                // cropTempImgName was set by startPhotoZoom just before the crop screen was
                // launched.
                getImageToView(cropTempImgName);

                break;
            case LOCAL_IMG:
                // The picker hands back its choice through the static Bimp.tempSelectBitmap. The
                // first entry's path is cropped, the max count that onClick lowered to 1 is set
                // back to 4, and the list is cleared so the next pick starts empty.
                if (Bimp.tempSelectBitmap.size() > 0) {
                    String path = Bimp.tempSelectBitmap.get(0).getSourcePath();
                    if (!TextUtils.isEmpty(path))
                        startPhotoZoom(path);
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                }
                break;
            case NICK_REQUEST_CODE:
                // The edited text comes back in the "content" extra, the same key onClick used to
                // pass the current nickname in.
                String nick = data.getStringExtra("content");
                if (userInfo == null) {
                    showResultCode(null);
                    break;
                }
                userInfo.setNickName(nick);
                UserLogic.editUserInfo(PersonalInfoActivity.this, userInfo, new UserLogic.EditUserInfoListener() {
                    @Override
                    public void onSuccess(String response, boolean isServerBack) {
                        // Only a server-confirmed success updates the Tools cache, the label and
                        // the database, and notifies listeners; otherwise showResultCode turns the
                        // server's code into a message.
                        if (isServerBack) {
                            Tools.updateUserInfo(userInfo.getUserId(), userInfo.getNickName(), null);
                            nickNameValueTv.setText(userInfo.getNickName());
                            UserInfoOperDb.getInstance().updateNickName(nick);
                            Intent intent = new Intent("user_info_change");
                            SynoriaApplication.getInstance().sendBroadcast(intent);
                        } else
                            showResultCode(response);
                    }

                    @Override
                    public void onFailure(String msg) {
                        Debuglog.i("------tester: ", " failure: " + msg);
                        showResultCode(null);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Parses "code" from the response: "01" shows the mobile-exists alert and "02" the
     * nickname-exists alert. Anything else, including null, empty or unparsable input, gives the
     * generic failure toast; for example {"code":"02"} reports a taken nickname.
     */
    private void showResultCode(String result) {
        String statusCode = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jso = new JSONObject(result);
                statusCode = jso.optString("code");
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        if (TextUtils.isEmpty(statusCode)) {
            ToastUtils.showToast(PersonalInfoActivity.this, getString(com.login.R.string.sAlertOperateFail));
        } else if ("01".equals(statusCode)) {
            ToastUtils.showToast(PersonalInfoActivity.this, getString(com.login.R.string.sAlertMobileExist));
        } else if ("02".equals(statusCode)) {
            ToastUtils.showToast(PersonalInfoActivity.this, getString(com.login.R.string.sAlertNickNameExist));
        } else
            ToastUtils.showToast(PersonalInfoActivity.this, getString(com.login.R.string.sAlertOperateFail));
    }

    /**
     * 裁剪拍照图片的路径
     */
    private String cropTempImgName;

    /**
     * 裁剪
     *
     * @param filePath
     */
    public void startPhotoZoom(String filePath) {
        // Asks the system crop screen for a 1:1 crop scaled to 200x200.
        Intent intent = new Intent("com.android.camera.action.CROP");

        Uri uriForFile;
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //增加读写权限
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uriForFile = FileProvider.getUriForFile(getApplicationContext(), Constant.APPID_PROVIDER, new File(filePath));
        }else {
            uriForFile = Uri.fromFile(new File(filePath));
        }

        intent.setDataAndType(uriForFile, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200); // 输出图片大小
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        // With return-data false, the crop is written to the "output" file instead of being
        // returned in the result intent, which is why its path is remembered in cropTempImgName.
        intent.putExtra("return-data", false);
        cropTempImgName = FileUtils.getHeaderPath(PersonalInfoActivity.this) + "cropheader.png";
        intent.putExtra("output",
                Uri.fromFile(new File(cropTempImgName)));
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /**
     * The request codes are distinct so that onActivityResult can tell the results apart; the two
     * HANDLER_ codes select the branch in handler.
     */
    private  final int CAMERA_REQUEST_CODE=0x12f;

    private  final int CROP_REQUEST_CODE = 0x130;

    private  final int NICK_REQUEST_CODE = 0x132;

    private  final int LOCAL_IMG=0x131;//处理本地图片

    private final int HANDLER_UPLOADHEADER_SUCCESS = 101;

    private final int HANDLER_UPLOADHEADER_FAILURE = 102;


    /**
     * 压缩裁剪后的图片并上传
     */
    private void getImageToView(String uri) {
        // Decodes the cropped file, writes a copy compressed with quality value 15 to a file named
        // by the current time, and records that copy's path through Tools.updateUserInfo. It then
        // uploads the crop file itself.
        if (!TextUtils.isEmpty(uri)) {
            Bitmap bm = BitmapFactory.decodeFile(uri);
            File file = new File(FileUtils.getHeaderPath(PersonalInfoActivity.this), "" + DateUtils.getCurrTime());
            BitmapTools.compressBitmap2File(bm, file.getAbsolutePath(), 15);
            Tools.updateUserInfo(SettingUtil.getInstance().getUserId(), null, file.getAbsolutePath());
            send(uri); // 发送照片
        }
    }

    /**
     * 发送
     */
    public void send(String path) {
        // Shows the uploading dialog, then posts the listener's result to handler. handler was
        // created with the activity on the main thread, so the photo refresh and dialog dismissal
        // run there.
        DialogShowLogic.showDialog(PersonalInfoActivity.this, getString(com.login.R.string.sAlertPhotoUploading), true);
        UserLogic.upLoadUserHeader(UserInfoOperDb.getInstance().getUserId(), path, new UserLogic.UpLoadUserHeaderListener() {
            @Override
            public void uploadUserHeader(boolean isSuccess) {
                if (isSuccess) {
                    Message msg = handler.obtainMessage(HANDLER_UPLOADHEADER_SUCCESS);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(HANDLER_UPLOADHEADER_FAILURE);
                    handler.sendMessage(msg);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.rl_head_photo) {
            intent = new Intent(PersonalInfoActivity.this, LocalImageListActivity.class);
            intent.putExtra("type", 1);
            // The picker is limited to one image; the LOCAL_IMG branch of onActivityResult
            // restores the limit to 4.
            Bimp.CAN_ADD_MAX_COUNT = 1;
            startActivityForResult(intent, LOCAL_IMG);
        } else if (id == R.id.rl_nickname) {
            intent = new Intent(PersonalInfoActivity.this, ChangeSingleInfoActivity.class);
            intent.putExtra("title", getString(com.login.R.string.sNickname));
            intent.putExtra("content", nickNameValueTv.getText().toString());
            intent.putExtra("hint", getString(com.login.R.string.sNickname));
            startActivityForResult(intent, NICK_REQUEST_CODE);
        } else if (id == R.id.rl_gender) {
        } else if (id == R.id.rl_myQRCode) {
            // The QR screen opens only when isLoginSuccess reports a signed-in user.
            if(UserLogic.isLoginSuccess(PersonalInfoActivity.this,null)){
                intent = new Intent(PersonalInfoActivity.this, QrPreviewActivity.class);
                intent.putExtra("userId", SettingUtil.getInstance().getUserId());
                startActivity(intent);
            }
        } else if (id == R.id.rl_editMyPage) {
            Tools.jumpToPersonalPage(PersonalInfoActivity.this);
        } else if (id == R.id.btn_logout) {
            DialogShowLogic.showLogoutDialog(com.login.R.string.sConfirmLogout, PersonalInfoActivity.this,
                    new ClickCallBack() {
                        @Override
                        public void onCallBack(int which) {
                            // Clears the local login state, broadcasts "user_id_change" and closes
                            // this screen before the server logout call is made.
                            UserLogic.loginOutSetting(PersonalInfoActivity.this, SettingUtil.getInstance().getUserId());
                            Intent intent = new Intent("user_id_change");
                            sendBroadcast(intent);
                            finish();
                            UserLogic.guideLoginOut(SettingUtil.getInstance().getUserId(),PersonalInfoActivity.this, new UserLogic.LoginOutListener() {
                                @Override
                                public void loginOutSuccess() {

                                }

                                @Override
                                public void loginOutFailure() {

                                }
                            });
                        }
                    });
        }
    }

    /**
     * Receives the upload outcome from send. On success it reloads the photo from the database and
     * broadcasts "user_info_change"; in both cases it closes the uploading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_UPLOADHEADER_SUCCESS:
                    fillUserPhoto();
                    DialogShowLogic.dimissDialog();
                    Intent intent = new Intent("user_info_change");
                    SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                    break;
                case HANDLER_UPLOADHEADER_FAILURE:
                    DialogShowLogic.dimissDialog();
                    break;
                default:
                    break;
            }
        }
    };
}
