/*
 * Shows one contact's five permission switches (chat, position, experience, seeing their
 * experience, map photo) and returns their final values to the caller as a RESULT_OK Intent. Start
 * values come from the launching Intent. A tap flips the matching boolean and calls
 * updatePermission, which either sends the whole set to the server on a worker thread or reports
 * success at once, depending on type. mHandler gets the outcome keyed by the switch's view id,
 * then repaints that switch or flips the boolean back. The back button and the back key both
 * return the same five extras.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.chat.logic.PermissionSetLogic;
import com.synoria.db.ContactOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.login.R;

import org.json.JSONObject;

public class ContactSettingActivity extends SwipeBackActivity implements View.OnClickListener
{
    /**
     * Switch images for the five settings the user can change; each shows the on or off drawable
     * for its boolean, and a tap on it acts like a tap on its row.
     */
    private ImageView chatImg;
    private ImageView positionImg;
    private ImageView experienceImg;
    private ImageView showExperienceImg;
    private ImageView mapPhotoImg;
    /**
     * Indicators of what this contact lets the current user see; they get only a selected state,
     * from isCanSeeExperience and isCanSeePos, and have no click listener.
     */
    private ImageView cuExperienceImg;
    private ImageView cuPositionImg;

    /**
     * Overwritten in getIntentData, whose defaults are true for all five, so bSeeMapPhoto's field
     * default of false never reaches the screen.
     */
    private boolean bAllowChat = true;
    private boolean bAllowPosition = true;
    private boolean bAllowExperience = true;
    private boolean bSeeExperience = true;
    private boolean bSeeMapPhoto;

    /**
     * Read from the Intent, default 0; types 0, 4 and 5 are saved to the server and need a network
     * connection, while any other value is only toggled locally.
     */
    private int type;

    /**
     * Defaults to 0 when the extra is missing; it identifies the contact in the server update and
     * in the local roster write.
     */
    private long userId;
    private String nickName;
    /**
     * Besides the position indicator, this also decides whether the map photo row is made visible.
     */
    private boolean isCanSeePos;
    private boolean isCanSeeExperience;
    private View mapPhotoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.fragment_contact_setting);
        // getIntentData must run before initView, which formats titles with nickName, and initData
        // after initView, because it writes to the views found there.
        getIntentData();
        initView();
        initData();
    }

    private void initView()
    {
        chatImg = (ImageView) findViewById(R.id.img_chat);
        positionImg = (ImageView) findViewById(com.synoria.worldlist.R.id.img_position);
        experienceImg = (ImageView) findViewById(com.synoria.worldlist.R.id.img_experience);
        showExperienceImg = (ImageView) findViewById(com.synoria.worldlist.R.id.img_show_experience);
        chatImg.setOnClickListener(this);
        positionImg.setOnClickListener(this);
        experienceImg.setOnClickListener(this);
        showExperienceImg.setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.top_bar_title);
        titleTv.setText(String.format(getString(R.string.sCurrentUserSetting), nickName));
        findViewById(R.id.btnBack).setOnClickListener(this);
        cuExperienceImg = (ImageView) findViewById(com.synoria.worldlist.R.id.imageview_current_user_experience);
        cuPositionImg = (ImageView) findViewById(com.synoria.worldlist.R.id.imageview_current_user_position);

        ((TextView) findViewById(com.synoria.worldlist.R.id.current_user_experience_textview)).setText(String.format(getString(R.string.sCurrentUserMoments), nickName));
        ((TextView) findViewById(com.synoria.worldlist.R.id.current_user_map_position_textview)).setText(String.format(getString(R.string.sCurrentUserMapPosition), nickName));
        ((TextView) findViewById(com.synoria.worldlist.R.id.textview_show_experience)).setText(String.format(getString(R.string.sChatShowMoments), nickName));
        ((TextView) findViewById(com.synoria.worldlist.R.id.textview_see_experience)).setText(String.format(getString(R.string.sChatShareMyMoments), nickName));
        ((TextView) findViewById(com.synoria.worldlist.R.id.textview_map_photo)).setText(String.format(getString(R.string.sPhotoOnMap), nickName));

        findViewById(com.synoria.worldlist.R.id.layout_chat).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.layout_show_exprience).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.layout_exprience).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.layout_map_position).setOnClickListener(this);
        // Kept as a field so initData can make it visible later.
        mapPhotoLayout = findViewById(com.synoria.worldlist.R.id.layout_map_photo);
        mapPhotoLayout.setOnClickListener(this);
        mapPhotoImg = (ImageView) findViewById(com.synoria.worldlist.R.id.img_map_photo);
        mapPhotoImg.setOnClickListener(this);
    }

    /**
     * Paints each switch from its boolean and sets the two read-only indicators.
     */
    private void initData()
    {
        chatImg.setImageResource(bAllowChat ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        positionImg.setImageResource(bAllowPosition ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        experienceImg.setImageResource(bAllowExperience ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        showExperienceImg.setImageResource(bSeeExperience ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        mapPhotoImg.setImageResource(bSeeMapPhoto ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        // The row is only ever shown here, never hidden, so when isCanSeePos is false its
        // visibility is whatever the layout declares.
        if (isCanSeePos)
        {
            mapPhotoLayout.setVisibility(View.VISIBLE);
        }
        cuExperienceImg.setSelected(isCanSeeExperience);
        cuPositionImg.setSelected(isCanSeePos);
    }

    /**
     * The extra names differ from some field names: bSeeMapPhoto comes from "isSeeMapPhoto", the
     * indicators from "cuExperience" and "cuPosition".
     */
    private void getIntentData()
    {
        Intent data = getIntent();
        bAllowChat = data.getBooleanExtra("bAllowChat", true);
        bAllowExperience = data.getBooleanExtra("bAllowExperience", true);
        bAllowPosition = data.getBooleanExtra("bAllowPosition", true);
        bSeeExperience = data.getBooleanExtra("bSeeExperience", true);
        bSeeMapPhoto = data.getBooleanExtra("isSeeMapPhoto", true);
        type = data.getIntExtra("type", 0);
        userId = data.getLongExtra("userId", 0);
        isCanSeeExperience = data.getBooleanExtra("cuExperience", false);
        isCanSeePos = data.getBooleanExtra("cuPosition", false);
        nickName = data.getStringExtra("nickName");
    }

    @Override
    public void onClick(View v)
    {
        // Every setting reacts to both its switch image and its row, so each branch matches two
        // ids and always reports the image id to updatePermission.
        int id = v.getId();
        if (id == R.id.img_chat || id == com.synoria.worldlist.R.id.layout_chat)
        {
            // The offline check applies only to the server-backed types; offline, the toast is
            // shown and the boolean is left unflipped.
            if (!Tools.isNetworkConnected() && (type == 0 || type == 4 || type == 5))
            {
                Tools.showToast(R.string.sGPRSNetException);
            } else
            {
                // The value is flipped before the request, so the JSON carries the new state; for
                // example true becomes false and is sent, and if the server refuses, the handler
                // flips it back to true.
                bAllowChat = !bAllowChat;
                updatePermission(R.id.img_chat);
            }
        } else if (id == com.synoria.worldlist.R.id.img_position || id == com.synoria.worldlist.R.id.layout_map_position)
        {
            if (!Tools.isNetworkConnected() && (type == 0 || type == 4 || type == 5))
            {
                Tools.showToast(R.string.sGPRSNetException);
            } else
            {
                bAllowPosition = !bAllowPosition;
                updatePermission(com.synoria.worldlist.R.id.img_position);
            }
        } else if (id == com.synoria.worldlist.R.id.img_experience || id == com.synoria.worldlist.R.id.layout_exprience)
        {
            if (!Tools.isNetworkConnected() && (type == 0 || type == 4 || type == 5))
            {
                Tools.showToast(R.string.sGPRSNetException);
            } else
            {
                bAllowExperience = !bAllowExperience;
                updatePermission(com.synoria.worldlist.R.id.img_experience);
            }
        } else if (id == com.synoria.worldlist.R.id.img_show_experience || id == com.synoria.worldlist.R.id.layout_show_exprience)
        {
            if (!Tools.isNetworkConnected() && (type == 0 || type == 4 || type == 5))
            {
                Tools.showToast(R.string.sGPRSNetException);
            } else
            {
                bSeeExperience = !bSeeExperience;
                updatePermission(com.synoria.worldlist.R.id.img_show_experience);
            }
        } else if (id == com.synoria.worldlist.R.id.layout_map_photo || id == com.synoria.worldlist.R.id.img_map_photo)
        {
            if (!Tools.isNetworkConnected() && (type == 0 || type == 4 || type == 5))
            {
                Tools.showToast(R.string.sGPRSNetException);
            } else
            {
                bSeeMapPhoto = !bSeeMapPhoto;
                updatePermission(com.synoria.worldlist.R.id.img_map_photo);
            }
        } else if (id == R.id.btnBack)
        {
            // Hands the current values back under the same keys getIntentData reads, so the caller
            // can pass them in again next time.
            Intent intent = new Intent();
            intent.putExtra("bAllowChat", bAllowChat);
            intent.putExtra("bAllowExperience", bAllowExperience);
            intent.putExtra("bAllowPosition", bAllowPosition);
            intent.putExtra("bSeeExperience", bSeeExperience);
            intent.putExtra("isSeeMapPhoto", bSeeMapPhoto);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Sets the same result as the back button and back key but does not finish the activity.
     */
    public void back()
    {
        Intent intent = new Intent();
        intent.putExtra("bAllowChat", bAllowChat);
        intent.putExtra("bAllowExperience", bAllowExperience);
        intent.putExtra("bAllowPosition", bAllowPosition);
        intent.putExtra("bSeeExperience", bSeeExperience);
        intent.putExtra("isSeeMapPhoto", bSeeMapPhoto);
        setResult(RESULT_OK, intent);
    }

    /**
     * Created during construction with the no-argument Handler, so it is bound to the looper of
     * the thread that builds the activity, and messages from the worker thread touch the views
     * there.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Every reply dismisses the loading dialog; local-only replies never showed one, which
            // the isDialogShowing check covers.
            if (DialogShowLogic.isDialogShowing())
            {
                DialogShowLogic.dimissDialog();
            }
            if (msg.what == R.id.img_chat)
            {
                // msg.obj is the Boolean that updatePermission boxed into the message.
                boolean ischatEditSuccess = (Boolean) msg.obj;
                if (!ischatEditSuccess)
                {
                    // Reverting needs no repaint, because the image only changes on success.
                    bAllowChat = !bAllowChat;
                    Tools.showToast(R.string.sSendFail);
                } else
                {
                    chatImg.setImageResource(bAllowChat ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
                }
            } else if (msg.what == com.synoria.worldlist.R.id.img_position)
            {
                boolean isPosEditSuccess = (Boolean) msg.obj;
                if (!isPosEditSuccess)
                {
                    Tools.showToast(R.string.sSendFail);
                    bAllowPosition = !bAllowPosition;
                } else
                {
                    positionImg.setImageResource(bAllowPosition ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
                }

            } else if (msg.what == com.synoria.worldlist.R.id.img_experience)
            {
                boolean isExperEditSuccess = (Boolean) msg.obj;
                if (!isExperEditSuccess)
                {
                    bAllowExperience = !bAllowExperience;
                    Tools.showToast(R.string.sSendFail);
                } else
                {
                    experienceImg.setImageResource(bAllowExperience ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
                }

            } else if (msg.what == com.synoria.worldlist.R.id.img_map_photo)
            {
                boolean isMapPhotoEditSuccess = (Boolean) msg.obj;
                if (!isMapPhotoEditSuccess)
                {
                    bSeeMapPhoto = !bSeeMapPhoto;
                    Tools.showToast(R.string.sSendFail);
                } else
                {
                    // Only the map photo switch triggers extra work on success, a call to
                    // PositionLogic.showFriendPicture.
                    PositionLogic.showFriendPicture(SynoriaApplication.getInstance());
                    mapPhotoImg.setImageResource(bSeeMapPhoto ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
                }

            } else if (msg.what == com.synoria.worldlist.R.id.img_show_experience)
            {
                boolean isSeeExperEditSuccess = (Boolean) msg.obj;
                if (!isSeeExperEditSuccess)
                {
                    bSeeExperience = !bSeeExperience;
                    Tools.showToast(R.string.sSendFail);
                } else
                {
                    showExperienceImg.setImageResource(bSeeExperience ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
                }

            }
        }
    };

    /**
     * Saves the whole permission set and then posts a message whose what is the switch's view id
     * and whose obj is the outcome; mHandler needs both to pick the switch and to repaint or
     * revert it.
     */
    private void updatePermission(final int what)
    {
        // contact types 0, 4 and 5 store their permissions on the server; the others are only updated locally
        if (type == 0 || type == 4 || type == 5)
        {
            // Shown before the thread starts and dismissed by mHandler when the result arrives.
            DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
            new Thread()
            {

                @Override
                public void run()
                {
                    super.run();
                    try
                    {
                        // All five values are sent on every change, not just the one that was
                        // tapped; note bAllowExperience maps to "isCanSeeExperience",
                        // bAllowPosition to "isCanSeePos" and bSeeExperience to
                        // "isSeeOtherExperience".
                        JSONObject obj = new JSONObject();
                        obj.put("isCanChat", bAllowChat);
                        obj.put("isCanSeeExperience", bAllowExperience);
                        obj.put("isCanSeePos", bAllowPosition);
                        obj.put("isSeeOtherExperience", bSeeExperience);
                        obj.put("isSeeMapPhoto", bSeeMapPhoto);
                        // The server call runs here on the worker thread; it reads the fields
                        // flipped on the UI thread just before the thread started.
                        boolean isSuccess = PermissionSetLogic.getInstance().updatePermission(userId, obj.toString());
                        if (isSuccess)
                        {
                            // The local roster copy is written only after the server accepts, so a
                            // failed call leaves both sides unchanged.
                            ContactOperDb.getInstance().updateContactPermissionToRoster(userId, obj.toString());
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(what, isSuccess));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Any exception counts as a failure, so the handler reverts the flipped
                        // boolean and shows the send-failure toast.
                        mHandler.sendMessage(mHandler.obtainMessage(what, false));
                    }
                }
            }.start();
        } else
        {
            // Local-only types report success at once, so the handler just repaints the switch.
            mHandler.sendMessage(mHandler.obtainMessage(what, true));
        }
    }

    /**
     * Returns the current values to the caller before closing, the same way the back button does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean nRet = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            nRet = true;
            Intent intent = new Intent();
            intent.putExtra("bAllowChat", bAllowChat);
            intent.putExtra("bAllowExperience", bAllowExperience);
            intent.putExtra("bAllowPosition", bAllowPosition);
            intent.putExtra("bSeeExperience", bSeeExperience);
            intent.putExtra("isSeeMapPhoto", bSeeMapPhoto);
            setResult(RESULT_OK, intent);
            finish();
        } else
        {
            nRet = super.onKeyDown(keyCode, event);
        }
        return nRet;
    }
}
