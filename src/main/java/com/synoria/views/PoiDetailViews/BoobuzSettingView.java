/*
 * Shows and edits the privacy switches between the signed-in user and one contact, inside a
 * compound view inflated from a layout. The constructors inflate the layout and wire the switches.
 * setContactBean then fills the labels and fetches both directions of permission from the server.
 * The reply is parsed into boolean fields and pushed to the UI through a Handler. Each tap flips
 * one field and sends all five flags at once from a worker thread; the Handler then either
 * confirms the switch image or flips the field back. The boolean fields are the state shared by
 * the click path, the worker thread and the Handler.
 */
package com.synoria.views.PoiDetailViews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.login.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Until setContactBean receives a non-null bean, userId stays 0 and no permissions are loaded from
 * the server.
 */
public class BoobuzSettingView extends LinearLayout implements View.OnClickListener {
    /**
     * Flags the current user sets toward the contact; updatePermission sends all of them together.
     * getPermission overwrites the starting values once the server answers.
     */
    private boolean bAllowChat = true;
    private boolean bAllowPosition = true;
    private boolean bAllowExperience = true;
    private boolean bSeeExperience = true;
    /**
     * isCanSeeExperience and isCanSeePos come from the contact's "permission" entry and are only
     * displayed, never sent. isCanSeePos starts false, so loadPermission does not reveal the
     * map-photo row until the server grants it.
     */
    private boolean isCanSeeExperience = true;
    private boolean isCanSeePos;
    /**
     * Starts false. getPermission sets it only when a stored fpermission is parsed, and there a
     * missing key gives true.
     */
    private boolean bSeeMapPhoto;

    private String nickName;
    private ImageView chatImg;
    private ImageView positionImg;
    private ImageView experienceImg;
    private ImageView showExperienceImg;
    private ImageView cuExperienceImg;
    private ImageView cuPositionImg;
    private ImageView mapPhotoImg;
    private BaseContactBean contactBean;
    private Context context;
    private long userId;
    private View view;
    /**
     * Message code that makes the Handler redraw every switch. The other codes it handles are the
     * view ids of the switch images, passed in by updatePermission.
     */
    private final int PERMISSION_CODE = 1;
    private LinearLayout settingHeadContainer;
    private View mapPhotoLayout;

    /**
     * Created during construction, so it is bound to the Looper of the thread that built the view.
     * The network callbacks and the worker thread post here so that view changes run on that
     * thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Full refresh, sent once getPermission has filled the fields.
            if (msg.what == PERMISSION_CODE){
                loadPermission();
            }else if(msg.what == R.id.img_chat){
                if (DialogShowLogic.isDialogShowing())
                    DialogShowLogic.dimissDialog();
                if(!((Boolean)msg.obj)){
                    bAllowChat = !bAllowChat;
                    Tools.showToast(R.string.sSendFail);
                }else {
                    chatImg.setImageResource((bAllowChat)? R.drawable.assist_setting_switcher_on: R.drawable.assist_setting_switcher_off);
                }
            }else if(msg.what == com.synoria.worldlist.R.id.img_position){
                if (DialogShowLogic.isDialogShowing())
                    DialogShowLogic.dimissDialog();
                if(!((Boolean)msg.obj)){
                    Tools.showToast(R.string.sSendFail);
                    bAllowPosition = !bAllowPosition;
                }else{
                    positionImg.setImageResource((bAllowPosition)? R.drawable.assist_setting_switcher_on: R.drawable.assist_setting_switcher_off);
                }
            }else if(msg.what == com.synoria.worldlist.R.id.img_experience){
                if (DialogShowLogic.isDialogShowing())
                    DialogShowLogic.dimissDialog();
                if(!((Boolean)msg.obj)){
                    bAllowExperience = !bAllowExperience;
                    Tools.showToast(R.string.sSendFail);
                }else{
                    experienceImg.setImageResource((bAllowExperience)? R.drawable.assist_setting_switcher_on: R.drawable.assist_setting_switcher_off);
                }
            }else if (msg.what == com.synoria.worldlist.R.id.img_map_photo){
                if (DialogShowLogic.isDialogShowing())
                    DialogShowLogic.dimissDialog();
                if(!((Boolean)msg.obj)){
                    bSeeMapPhoto = !bSeeMapPhoto;
                    Tools.showToast(R.string.sSendFail);
                }else{
                    PositionLogic.showFriendPicture(SynoriaApplication.getInstance());
                    mapPhotoImg.setImageResource((bSeeMapPhoto)? R.drawable.assist_setting_switcher_on: R.drawable.assist_setting_switcher_off);
                }
            }else if(msg.what == com.synoria.worldlist.R.id.img_show_experience){
                if (DialogShowLogic.isDialogShowing())
                    DialogShowLogic.dimissDialog();
                if(!((Boolean)msg.obj)){
                    bSeeExperience = !bSeeExperience;
                    Tools.showToast(R.string.sSendFail);
                }else{
                    showExperienceImg.setImageResource((bSeeExperience)? R.drawable.assist_setting_switcher_on: R.drawable.assist_setting_switcher_off);
                }
            }
        }
    };

    /**
     * Header views go into setting_head_container of the inflated layout; the call is ignored if
     * that container was not found.
     */
    public void addHeaderView(View view){
        if (settingHeadContainer != null){
            settingHeadContainer.addView(view);
        }

    }
    /**
     * Removes every child of the header container, not only views added through addHeaderView.
     */
    public void removeHeaderView(){
        if (settingHeadContainer != null){
            settingHeadContainer.removeAllViews();
        }

    }

    /**
     * Stores the contact, formats its name into each label's string resource, records its rid as
     * userId and starts the server fetch. A null bean is stored but leaves labels, userId and
     * switches untouched.
     */
    public void setContactBean(BaseContactBean contactBean) {
        this.contactBean = contactBean;
        if (contactBean == null)
            return;
        this.nickName = contactBean.name;
        ((TextView) view.findViewById(R.id.top_bar_title)).setText(String.format(this.context.getString(R.string.sCurrentUserSetting), nickName));
        ((TextView) view.findViewById(com.synoria.worldlist.R.id.current_user_experience_textview)).setText(String.format(this.context.getString(R.string.sCurrentUserMoments), nickName));
        ((TextView) view.findViewById(com.synoria.worldlist.R.id.current_user_map_position_textview)).setText(String.format(this.context.getString(R.string.sCurrentUserMapPosition), nickName));
        ((TextView) view.findViewById(com.synoria.worldlist.R.id.textview_show_experience)).setText(String.format(this.context.getString(R.string.sChatShowMoments), nickName));
        ((TextView) view.findViewById(com.synoria.worldlist.R.id.textview_see_experience)).setText(String.format(this.context.getString(R.string.sChatShareMyMoments), nickName));
        ((TextView) view.findViewById(com.synoria.worldlist.R.id.textview_map_photo)).setText(String.format(this.context.getString(R.string.sPhotoOnMap), nickName));
        this.userId = contactBean.rid;
        // getPermission reads contactBean.getRid(), so it has to come after the null check above.
        getPermission();
    }

    /**
     * Shared by all three constructors. For each switch, both the image and its enclosing row get
     * this listener, so a tap anywhere on the row toggles it; onClick maps both ids to the same
     * branch.
     */
    private void initView(Context context) {
            this.context = context;
        // Inflated without a parent and attached to this LinearLayout by addView at the end.
        view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.fragment_contact_setting, null);
        this.chatImg = (ImageView) view.findViewById(R.id.img_chat);
        this.positionImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.img_position);
        this.experienceImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.img_experience);
        this.showExperienceImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.img_show_experience);
        this.chatImg.setOnClickListener(this);
        this.positionImg.setOnClickListener(this);
        this.experienceImg.setOnClickListener(this);
        this.showExperienceImg.setOnClickListener(this);
            ((TextView) view.findViewById(R.id.top_bar_title)).setText(String.format(context.getString(R.string.sCurrentUserSetting), nickName));
            view.findViewById(R.id.btnBack).setOnClickListener(this);
        this.cuExperienceImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.imageview_current_user_experience);
        this.cuPositionImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.imageview_current_user_position);
        view.findViewById(com.synoria.worldlist.R.id.layout_chat).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.layout_show_exprience).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.layout_exprience).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.layout_map_position).setOnClickListener(this);
        mapPhotoLayout = view.findViewById(com.synoria.worldlist.R.id.layout_map_photo);
        mapPhotoLayout.setOnClickListener(this);
        mapPhotoImg = ((ImageView) view.findViewById(com.synoria.worldlist.R.id.img_map_photo));
        mapPhotoImg.setOnClickListener(this);
        settingHeadContainer = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.setting_head_container);
        addView(view);
    }

    /**
     * Sets the title view to GONE, so it also gives up its space in the layout.
     */
    public void hideSetingTitle(){
        if (view != null){
            view.findViewById(R.id.title).setVisibility(GONE);
        }
    }

    /**
     * Each branch first checks connectivity and returns with a toast before touching any state, so
     * an offline tap changes nothing. Otherwise it flips the field at once and passes the image
     * id. That id becomes the Handler's message code, which picks the field to revert or the image
     * to redraw.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_chat
                || id == com.synoria.worldlist.R.id.layout_chat){
                if(!Tools.isNetworkConnected()){
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bAllowChat = !bAllowChat;
                updatePermission(R.id.img_chat);
        } else if (id == com.synoria.worldlist.R.id.img_position
                || id == com.synoria.worldlist.R.id.layout_map_position){
                if(!Tools.isNetworkConnected()){
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bAllowPosition = !bAllowPosition;
                updatePermission(com.synoria.worldlist.R.id.img_position);
        } else if (id == com.synoria.worldlist.R.id.img_experience
                || id == com.synoria.worldlist.R.id.layout_exprience){
                if(!Tools.isNetworkConnected()){
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bAllowExperience = !bAllowExperience;
                updatePermission(com.synoria.worldlist.R.id.img_experience);
        } else if (id == com.synoria.worldlist.R.id.img_show_experience
                || id == com.synoria.worldlist.R.id.layout_show_exprience){
                if(!Tools.isNetworkConnected()){
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bSeeExperience = !bSeeExperience;
                updatePermission(com.synoria.worldlist.R.id.img_show_experience);
        } else if (id == com.synoria.worldlist.R.id.layout_map_photo
                || id == com.synoria.worldlist.R.id.img_map_photo){
                if(!Tools.isNetworkConnected()){
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bSeeMapPhoto = !bSeeMapPhoto;
                updatePermission(com.synoria.worldlist.R.id.img_map_photo);
        }
    }
    /**
     * Sends the whole set of five flags, not just the one that changed, so the server record
     * mirrors all current fields. The loading dialog shown here is dismissed by the Handler when
     * the outcome arrives.
     */
    private void updatePermission(final int what){
        DialogShowLogic.showDialog(context, context.getString(R.string.sLoading), true);
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // The string form of this object is sent to the server and also written to
                    // ImDb, so both receive the same text.
                    final JSONObject obj = new JSONObject();

                    obj.put("isCanChat", bAllowChat);
                    obj.put("isCanSeeExperience", bAllowExperience);
                    obj.put("isCanSeePos", bAllowPosition);//bAllowPosition是自己是否允许好友看到自己的位置，但是在设置里面，是好友是否允许看到自己的位置
                    obj.put("isSeeOtherExperience", bSeeExperience);//自己是否可以看见好友的体验
                    obj.put("isSeeMapPhoto", bSeeMapPhoto);

                    // userId is the contact's rid, taken from setContactBean.
                    ChatHttpImp.setFriedPermission(userId, obj.toString(), new ChatHttpImp.ChatCallback() {
                        @Override
                        public void onSuccess(Object object, boolean bServiceSuccess) {
                            // The local copy in ImDb is updated only when the service reports
                            // success. Either way the boolean is autoboxed into msg.obj, and the
                            // Handler casts it back.
                            if (bServiceSuccess){
                                ImDb.updateFriendPermission(userId, obj.toString());
                            }
                            mHandler.sendMessage(mHandler.obtainMessage(what, bServiceSuccess));
                        }

                        @Override
                        public void onFailure(Exception error, String msg) {
                            // A transport failure is handled the same as a service refusal, so the
                            // toggle is reverted.
                            mHandler.sendMessage(mHandler.obtainMessage(what, false));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }
    /**
     * Fetches both directions of permission for the contact. On failure, or when the service
     * reports no success, nothing is sent to the Handler, so the switches keep their starting
     * drawables.
     */
    private void getPermission(){
        ChatHttpImp.getFriedPermission(contactBean.getRid(), new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object object, boolean bServiceSuccess) {
                if (bServiceSuccess){
                    try {
                        // The reply text holds an "obj" object with two string fields. Each field
                        // is either the literal "default" or an embedded JSON object.
                        JSONObject obj = new JSONObject((String) object).optJSONObject("obj");
                        if (obj != null){
                            String permission = obj.optString("permission");
                            // The contact's grants toward the current user are cached as received,
                            // before any parsing.
                            ImDb.updateToMePermission(contactBean.getRid(), permission);
                            //permission 是接入者对当前用户的权限 包含：是否能看到当前用户的体验以及位置
                            if (permission != null && !permission.equals("default")){
                                // getBoolean throws if either key is missing. That jumps to the
                                // catch and skips all fpermission parsing below.
                                JSONObject permissionJson = new JSONObject(permission);
                                isCanSeeExperience = permissionJson.getBoolean("isCanSeeExperience");
                                isCanSeePos = permissionJson.getBoolean("isCanSeePos");
                            }
                            //fPermission 是当前用户对接入者的权限：包含是否允许接入者聊天 所有者 能否看到接入者的体验 所有者能否看到接入者的位置
                            String fPermission = obj.optString("fpermission");
                            // With no stored grant, defaults apply: everything is allowed except
                            // position sharing, and bSeeMapPhoto keeps its current value. This
                            // branch sends its own refresh before returning.
                            if (fPermission == null || fPermission.equals("default")){
                                bAllowChat = true;
                                bAllowExperience = true;
                                bAllowPosition = false;
                                bSeeExperience = true;
                                mHandler.sendEmptyMessage(PERMISSION_CODE);
                                return;
                            }
                            // Reads back the keys that updatePermission writes; only isSeeMapPhoto
                            // is optional.
                            JSONObject fPermissionJson = new JSONObject(fPermission);
                            bAllowChat = fPermissionJson.getBoolean("isCanChat");
                            bAllowExperience = fPermissionJson.getBoolean("isCanSeeExperience");
                            bAllowPosition = fPermissionJson.getBoolean("isCanSeePos");
                            bSeeExperience = fPermissionJson.getBoolean("isSeeOtherExperience");
                            bSeeMapPhoto = fPermissionJson.optBoolean("isSeeMapPhoto", true);//初始化true
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Also reached after a parse error, so the switches then show whatever fields
                    // were set before the exception.
                    mHandler.sendEmptyMessage(PERMISSION_CODE);
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {

            }
        });

    }

    /**
     * Touches views, so it runs only through the Handler. It redraws the five switches from their
     * fields and mirrors the contact's two grants onto the selected state of the two indicator
     * icons.
     */
    private void loadPermission() {
        chatImg.setImageResource((bAllowChat) ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        positionImg.setImageResource((bAllowPosition) ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        experienceImg.setImageResource((bAllowExperience) ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        showExperienceImg.setImageResource((bSeeExperience) ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        mapPhotoImg.setImageResource((bSeeMapPhoto)? R.drawable.assist_setting_switcher_on: R.drawable.assist_setting_switcher_off);
        // The map-photo row is only ever made visible here and never hidden again, so once shown
        // it stays for the life of this view.
        if (isCanSeePos){
            mapPhotoLayout.setVisibility(VISIBLE);
        }
        cuExperienceImg.setSelected(isCanSeeExperience);
        cuPositionImg.setSelected(isCanSeePos);

    }

    /**
     * Field initializers, including mHandler, run before initView in each constructor, so the
     * Handler exists before any listener is wired.
     */
    public BoobuzSettingView(Context context) {
        super(context);
        initView(context);
    }

    public BoobuzSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BoobuzSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
