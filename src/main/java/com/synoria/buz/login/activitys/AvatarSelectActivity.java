/*
 * Lets the user pick an avatar from a grid of male or female images, chosen by the gender stored
 * in settings. When started with a "position" extra, it acts as a picker: that extra preselects a
 * cell, and a tap returns the new 1-based position and bMale through setResult. Without the extra,
 * it loads the user's profile from the server to preselect the current avatar and keep the other
 * profile fields. A tap then sends the whole profile back with the new avatar number, and the
 * screen closes only when the server accepts it.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.synoria.buz.login.adapters.AvatarAtapter;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarSelectActivity extends SwipeBackActivity {


    /**
     * 1-based position from the launching intent; the grid itself counts from 0.
     */
    private int avatarPosition;

    private int[] avatarArrs;
    private AvatarAtapter avatarAdapter;
    private Context context = this;
    private GridView girdView;
    private Intent intent;
    /**
     * Selected avatar. It is 0-based after loading or after reading the extra, but a tap sets it
     * to the 1-based number before it is returned or sent.
     */
    private int checked;
    /**
     * These profile fields are filled by getBoobuzInfor and sent back unchanged by
     * editBoobuzInfor; they stay null until that load succeeds.
     */
    private String city;
    private String country;
    private String language;
    private String avatar;
    private String category;
    private String visible;
    /**
     * True only for gender 0 or 1. It is used for the server avatar mapping and returned to the
     * caller in picker mode.
     */
    private boolean bMale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_select);
        initView();

    }

    private void initView() {

        TextView top_title = (TextView) findViewById(com.login.R.id.top_bar_title);
        top_title.setText(getString(com.login.R.string.sAvatar));

        girdView = (GridView) findViewById(R.id.girdView);
        initData();
        clickListener();
    }

    private void initData() {


        SettingUtil.getInstance().getUserId();
        int gender = SettingUtil.getInstance().getGender();
        // 1 and 0 use the male avatars, 2 the female ones
        if (gender == 1 || gender == 0){
            bMale=true;
            avatarArrs = com.synoria.utils.Constant.boobuz_man_avatar;
        }else if (gender == 2){
            avatarArrs = com.synoria.utils.Constant.boobuz_woman_avatar;
        }
        // The adapter gets whichever array was picked; for a gender other than 0, 1 or 2 that
        // array is null and bMale stays false.
        avatarAdapter = new AvatarAtapter(context, avatarArrs);
        girdView.setAdapter(avatarAdapter);
        intent = getIntent();
        // With no "position" extra the screen is in profile-edit mode, and the current avatar
        // comes from the server instead.
        if (!intent.hasExtra("position")) {
            getBoobuzInfor(SettingUtil.getInstance().getUserId());
        }else {
            avatarPosition = intent.getIntExtra("position", 0);
            // Converts to 0-based: an extra of 3 selects grid cell 2.
            checked = avatarPosition-1;
            avatarAdapter.setChecked(checked);
            girdView.smoothScrollToPosition(checked);
        }

    }

    private void clickListener() {

        girdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on cell 2 gives checked 3, the 1-based number used both as the returned
                // position and as input to the server mapping.
                checked = position + 1;
                if(intent.hasExtra("position")) {
                    // The intent that started this screen is returned, now carrying the new
                    // position and the gender flag.
                    intent.putExtra("position",checked);
                    intent.putExtra("bMale",bMale);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {

                    // Profile mode sends every field back with only the avatar changed, mapped
                    // through Constant for the server; visible is passed as the status argument.
                    editBoobuzInfor(SettingUtil.getInstance().getUserId(), language, city, country, getAvatarNoForServer(bMale,checked)+"", category, visible);
                }
                // The highlight uses the 0-based grid position. In picker mode this runs after
                // finish() is called, which only takes effect later.
                avatarAdapter.setChecked(position);

            }
        });
    }

    /**
     * Parses the server's avatar string as an int and maps it to the client's 1-based number; a
     * non-numeric string makes parseInt throw NumberFormatException.
     */
    private int getAvatarNoForClient(String selectPos) {
        return Constant.GetAvatarNoForClient(Integer.parseInt(selectPos));
    }
    private int getAvatarNoForServer(boolean bMale,int uiRes){
        return Constant.GetAvatarNoForServer(bMale,uiRes);

    }
    private void getBoobuzInfor(long userId) {
        // Each callback path below dismisses this loading dialog, on success and on every failure.
        DialogShowLogic.showDialog(context, getString(com.login.R.string.sLoading), false);
        HttpServicesImp.getInstance().getBoobuzInfor(userId, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String response, boolean isSuccess) {
                try {
                    if (isSuccess) {
                        JSONObject jo1 = new JSONObject(response);
                        // getString throws JSONException when a key is missing; that reaches the
                        // catch, which shows sGetFailed.
                        city = jo1.getString("city");
                        country = jo1.getString("country");
                        language = jo1.getString("language");
                        avatar = jo1.getString("avatar");
                        category = jo1.getString("category");
                        visible = jo1.getString("visible");
                        // Example: a server avatar that maps to client number 4 selects grid cell
                        // 3.
                        checked = getAvatarNoForClient(avatar) - 1;
                        avatarAdapter.notifyDataSetChanged();
                        avatarAdapter.setChecked(checked);
                        girdView.smoothScrollToPosition(checked);
                        DialogShowLogic.dimissDialog();
                    } else {
                        Tools.showToast(com.login.R.string.sGetFailed);
                        DialogShowLogic.dimissDialog();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Tools.showToast(com.login.R.string.sGetFailed);
                    DialogShowLogic.dimissDialog();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Tools.showToast(com.login.R.string.sGPRSNetException);
                DialogShowLogic.dimissDialog();

            }
        });
    }

    /**
     * avatar is final because the callback reads it to update the local database after a success.
     */
    private void editBoobuzInfor(long userId, String language, String city, String country, final String avatar, String category, String status) {
        DialogShowLogic.showDialog(context, getString(com.login.R.string.sLoading), false);
        HttpServicesImp.getInstance().editBoobuzInfor(userId, language, city, country, avatar, category, status, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String response, boolean isSuccess) {
                if (isSuccess) {
                    Tools.showToast(com.login.R.string.sAlertModifySuccess);
                    // The local record is updated only after the server confirms, and then the
                    // screen closes. On failure the screen stays open so the user can choose
                    // again.
                    UserInfoOperDb.getInstance().updateAvatar(avatar);
                    DialogShowLogic.dimissDialog();
                    finish();
                } else {
                    Tools.showToast(com.login.R.string.sAlertModifyFail);
                    DialogShowLogic.dimissDialog();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();

                Tools.showToast(com.login.R.string.sGPRSNetException);

            }
        });
    }
}
