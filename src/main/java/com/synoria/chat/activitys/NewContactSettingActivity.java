/*
 * Shows and edits the per-contact privacy switches for one chat contact. onCreate reads the user
 * id extra, loads the contact from ImDb, binds the views, then fetches both permission sets
 * through ChatHttpImp. The fetch callback fills the flag fields and posts PERMISSION_CODE, so
 * mHandler redraws the switches on the main thread. A tap flips one flag at once, then
 * updatePermission sends all five flags from a background thread, and mHandler either redraws that
 * switch or flips the flag back. Leaving with the back button or the back key returns the five
 * flags as result extras.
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

import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.login.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NewContactSettingActivity extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * Switch images for the five editable flags, plus cuExperienceImg and cuPositionImg, whose
	 * selected state mirrors isCanSeeExperience and isCanSeePos.
	 */
	private ImageView chatImg, positionImg, experienceImg, showExperienceImg, cuExperienceImg, cuPositionImg, mapPhotoImg;
	/**
	 * Editable flags, sent together as isCanChat, isCanSeeExperience, isCanSeePos,
	 * isSeeOtherExperience and isSeeMapPhoto. Each one is flipped before its request and flipped
	 * back if the request fails.
	 */
	private boolean bAllowChat = true, bAllowPosition = true, bAllowExperience = true, bSeeExperience = true;
	/**
	 * Read-only flags filled from the reply's permission field. isCanSeePos starts false, so the
	 * map photo row keeps its layout visibility until a loaded true value shows it.
	 */
	private boolean isCanSeeExperience = true, isCanSeePos;
    private BaseContactBean contactBean;
    private long userId;
    private String nickName;
    /**
     * Starts false and keeps that value when fpermission is default, because that branch does not
     * set it.
     */
    private boolean bSeeMapPhoto;
    private View mapPhotoLayout;
    /**
     * Message code for a finished permission fetch; toggle replies use view ids as their codes
     * instead.
     */
    private final int PERMISSION_CODE = 1;
    /**
     * Set only after a full parse. It is written on the callback's thread and read in onClick,
     * hence volatile. While it is false, every tap except back refetches instead of toggling.
     */
    private volatile boolean bPermissionLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.fragment_contact_setting);
        // Order matters: initView and getPermission both need the contactBean that getIntentData
        // loads.
        getIntentData();
        initView();
        getPermission();

    }


    private void initView(){
    	// With no stored contact the views stay unbound and getPermission also returns early, so
    	// only the back button does anything.
    	if(contactBean == null)
    		return;
    	nickName = contactBean.getName();
    	// Replaces the intent's user id with the contact's rid, which is the id that
    	// updatePermission later sends.
    	userId = contactBean.getRid();
    	chatImg = (ImageView)findViewById(R.id.img_chat);
        positionImg = (ImageView)findViewById(com.synoria.worldlist.R.id.img_position);
        experienceImg = (ImageView)findViewById(com.synoria.worldlist.R.id.img_experience);
        showExperienceImg = (ImageView)findViewById(com.synoria.worldlist.R.id.img_show_experience);
    	chatImg.setOnClickListener(this);
    	positionImg.setOnClickListener(this);
    	experienceImg.setOnClickListener(this);
    	showExperienceImg.setOnClickListener(this);
    	((TextView)findViewById(R.id.top_bar_title)).setText(String.format(getString(R.string.sCurrentUserSetting),nickName));
    	findViewById(R.id.btnBack).setOnClickListener(this);
    	cuExperienceImg = (ImageView)findViewById(com.synoria.worldlist.R.id.imageview_current_user_experience);
    	cuPositionImg = (ImageView)findViewById(com.synoria.worldlist.R.id.imageview_current_user_position);
    	((TextView)findViewById(com.synoria.worldlist.R.id.current_user_experience_textview)).setText(String.format(getString(R.string.sCurrentUserMoments),nickName));
    	((TextView)findViewById(com.synoria.worldlist.R.id.current_user_map_position_textview)).setText(String.format(getString(R.string.sCurrentUserMapPosition),nickName));
    	((TextView)findViewById(com.synoria.worldlist.R.id.textview_show_experience)).setText(String.format(getString(R.string.sChatShowMoments),nickName));
    	((TextView)findViewById(com.synoria.worldlist.R.id.textview_see_experience)).setText(String.format(getString(R.string.sChatShareMyMoments),nickName));
    	((TextView)findViewById(com.synoria.worldlist.R.id.textview_map_photo)).setText(String.format(getString(R.string.sPhotoOnMap),nickName));
    	// Both the row layouts and the switch images are clickable; onClick treats each pair as
    	// the same toggle.
    	findViewById(com.synoria.worldlist.R.id.layout_chat).setOnClickListener(this);
    	findViewById(com.synoria.worldlist.R.id.layout_show_exprience).setOnClickListener(this);
    	findViewById(com.synoria.worldlist.R.id.layout_exprience).setOnClickListener(this);
    	findViewById(com.synoria.worldlist.R.id.layout_map_position).setOnClickListener(this);
    	mapPhotoLayout = findViewById(com.synoria.worldlist.R.id.layout_map_photo);
        mapPhotoLayout.setOnClickListener(this);
        mapPhotoImg = (ImageView)findViewById(com.synoria.worldlist.R.id.img_map_photo);
        mapPhotoImg.setOnClickListener(this);
    	
    }

    public void back(){
    }

    private void initData(){
    	chatImg.setImageResource(bAllowChat?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
    	positionImg.setImageResource(bAllowPosition?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
    	experienceImg.setImageResource(bAllowExperience?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
    	showExperienceImg.setImageResource(bSeeExperience?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
    	mapPhotoImg.setImageResource(bSeeMapPhoto?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
    	if(isCanSeePos){
    	    mapPhotoLayout.setVisibility(View.VISIBLE);
        }
    	cuExperienceImg.setSelected(isCanSeeExperience);
    	cuPositionImg.setSelected(isCanSeePos);
    }
    private void getIntentData(){
    	Intent intent = this.getIntent();
    	userId = intent.getLongExtra("userId", 0);
    	// A missing extra gives user id 0. A null result here makes both initView and
    	// getPermission do nothing.
    	contactBean = ImDb.getContact(userId, 1);
    }


	@Override
	public void onClick(View v) {
        int id = v.getId();
        // Toggling before the permissions load would send the initial field values as the full
        // set, so the tap is refused and the fetch is retried.
        if (!bPermissionLoaded && id != R.id.btnBack) {
            Tools.showToast(R.string.sSendFail);
            getPermission();
            return;
        }
        if (id == R.id.img_chat || id == com.synoria.worldlist.R.id.layout_chat) {
            // Each toggle needs a network; when offline, the flag is left unchanged and only a
            // toast is shown.
            if (Tools.isNetworkConnected()) {
                // Flipped before the request so updatePermission sends the new value, and mHandler
                // flips it back on failure. Example: true becomes false, isCanChat false is sent,
                // and a failed reply restores true while the image keeps showing on.
                bAllowChat = !bAllowChat;
                updatePermission(R.id.img_chat);
            } else{
                Tools.showToast(R.string.sGPRSNetException);
            }
        } else if (id == com.synoria.worldlist.R.id.img_position || id == com.synoria.worldlist.R.id.layout_map_position) {
            if (Tools.isNetworkConnected()) {
                bAllowPosition = !bAllowPosition;
                updatePermission(com.synoria.worldlist.R.id.img_position);
            } else{
                Tools.showToast(R.string.sGPRSNetException);
            }
        } else if (id == com.synoria.worldlist.R.id.img_experience || id == com.synoria.worldlist.R.id.layout_exprience) {
            if (Tools.isNetworkConnected()) {
                bAllowExperience = !bAllowExperience;
                updatePermission(com.synoria.worldlist.R.id.img_experience);
            } else{
                Tools.showToast(R.string.sGPRSNetException);
            }
        } else if (id == com.synoria.worldlist.R.id.img_show_experience || id == com.synoria.worldlist.R.id.layout_show_exprience) {
            if (Tools.isNetworkConnected()) {
                bSeeExperience = !bSeeExperience;
                updatePermission(com.synoria.worldlist.R.id.img_show_experience);
            } else{
                Tools.showToast(R.string.sGPRSNetException);
            }
        } else if (id == com.synoria.worldlist.R.id.layout_map_photo || id == com.synoria.worldlist.R.id.img_map_photo) {
            if (Tools.isNetworkConnected()) {
                bSeeMapPhoto = !bSeeMapPhoto;
                updatePermission(com.synoria.worldlist.R.id.img_map_photo);
            } else {
                Tools.showToast(R.string.sGPRSNetException);
            }
        } else if(id == R.id.btnBack){
            // Returns all five flags to the caller whether or not any change succeeded; onKeyDown
            // builds the same result for the back key.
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
	 * Created on the main thread while the activity is constructed, so its messages run there and
	 * may touch views. Every message first closes the loading dialog.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(DialogShowLogic.isDialogShowing())
				DialogShowLogic.dimissDialog();

            // Toggle replies carry a Boolean in obj. False reverts the flag, whose image never
            // changed; true redraws the image with the new value.
            if (msg.what == PERMISSION_CODE) {
                loadPermission();
            } else if(msg.what == R.id.img_chat){
				if(!(boolean)msg.obj){
					bAllowChat = !bAllowChat;
					Tools.showToast(R.string.sSendFail);
				}else{
					chatImg.setImageResource(bAllowChat?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
				}
			}else if(msg.what == com.synoria.worldlist.R.id.img_position){
				if(!(boolean)msg.obj){
					Tools.showToast(R.string.sSendFail);
					bAllowPosition = !bAllowPosition;
				}else{
					positionImg.setImageResource(bAllowPosition?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
				}
			}else if(msg.what == com.synoria.worldlist.R.id.img_experience){
				if(!(boolean)msg.obj){
					bAllowExperience = !bAllowExperience;
					Tools.showToast(R.string.sSendFail);
				}else{
					experienceImg.setImageResource(bAllowExperience?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
				}
			}else if(msg.what == com.synoria.worldlist.R.id.img_map_photo){
                if(!(boolean)msg.obj){
                    bSeeMapPhoto = !bSeeMapPhoto;
                    Tools.showToast(R.string.sSendFail);
                }else{
                    // Only the map photo switch does extra work on success, calling
                    // PositionLogic.showFriendPicture with the application instance.
                    PositionLogic.showFriendPicture(SynoriaApplication.getInstance());
                    mapPhotoImg.setImageResource(bSeeMapPhoto?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
                }
            }else if(msg.what == com.synoria.worldlist.R.id.img_show_experience){
				if(!(boolean)msg.obj){
					bSeeExperience = !bSeeExperience;
					Tools.showToast(R.string.sSendFail);
				}else{
					showExperienceImg.setImageResource(bSeeExperience?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
				}
			}
		};
	};

    private void updatePermission(final int what) {
		// This dialog is closed by mHandler when the reply message arrives.
		DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {

					// Carries all five current flags, not only the toggled one, so the server and
					// ImDb.updateFriendPermission receive the full set.
					final JSONObject obj = new JSONObject();
					obj.put("isCanChat", bAllowChat);
					obj.put("isCanSeeExperience", bAllowExperience);
					obj.put("isCanSeePos",bAllowPosition);
					obj.put("isSeeOtherExperience", bSeeExperience);
					obj.put("isSeeMapPhoto", bSeeMapPhoto);
					ChatHttpImp.setFriedPermission(userId, obj.toString(), new ChatHttpImp.ChatCallback() {
						
						@Override
						public void onSuccess(Object obj1, boolean sucess) {
							if (sucess) {
								ImDb.updateFriendPermission(userId, obj.toString());
							}
							// what is the switch's view id, which tells mHandler which flag to
							// keep or revert.
							mHandler.sendMessage(mHandler.obtainMessage(what, sucess));
						}
						
						@Override
						public void onFailure(Exception ex, String error) {
							mHandler.sendMessage(mHandler.obtainMessage(what, false));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            intent.putExtra("bAllowChat", bAllowChat);
            intent.putExtra("bAllowExperience", bAllowExperience);
            intent.putExtra("bAllowPosition", bAllowPosition);
            intent.putExtra("bSeeExperience", bSeeExperience);
            intent.putExtra("isSeeMapPhoto", bSeeMapPhoto);
            setResult(RESULT_OK,intent);
            finish();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }


	private void getPermission(){
		// no contact was found for the given user id, so there is no view to fill
		if(contactBean == null)
			return;
		// The reply's obj holds two JSON strings. permission is stored by
		// ImDb.updateToMePermission and read into isCanSeeExperience and isCanSeePos; fpermission
		// is read into the five editable flags.
		ChatHttpImp.getFriedPermission(contactBean.getRid(), new ChatHttpImp.ChatCallback() {
			@Override
			public void onSuccess(Object obj, boolean sucess) {
				if(sucess){
					try {
						JSONObject object = new JSONObject((String)obj);
						JSONObject newobj = object.optJSONObject("obj");
						if(newobj!=null){
							String permissionStr = newobj.optString("permission");
							ImDb.updateToMePermission(contactBean.getRid(), permissionStr);
							// The literal default means no stored settings, so the read-only flags
							// keep their initial values.
							if(permissionStr!=null && !permissionStr.equals("default")){
								JSONObject permissionobj = new JSONObject(permissionStr);
								isCanSeeExperience = permissionobj.getBoolean("isCanSeeExperience");
								isCanSeePos = permissionobj.getBoolean("isCanSeePos");
							}
							String fpermissionstr = newobj.optString("fpermission");
							// A default fpermission turns chat, moments and seeing moments on and
							// position off, and bSeeMapPhoto keeps its current value. The redraw
							// is posted here because the return skips the send below.
							if(fpermissionstr==null || fpermissionstr.equals("default")){
								bAllowChat = true;
								bAllowExperience = true;
								bAllowPosition = false;
								bSeeExperience = true;
                                bPermissionLoaded = true;
                                mHandler.sendEmptyMessage(PERMISSION_CODE);
								return;
							}
							JSONObject permissionobj = new JSONObject(fpermissionstr);
							bAllowChat = permissionobj.getBoolean("isCanChat");
							bAllowExperience = permissionobj.getBoolean("isCanSeeExperience");
							bAllowPosition  = permissionobj.getBoolean("isCanSeePos");
							bSeeExperience = permissionobj.getBoolean("isSeeOtherExperience");
                            // A reply without isSeeMapPhoto turns it on. The other four keys use
                            // getBoolean, so a missing one throws into the catch.
                            bSeeMapPhoto = permissionobj.optBoolean("isSeeMapPhoto", true);
                            bPermissionLoaded = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    // Reached after a full parse, a parse error or a missing obj. Only a full
                    // parse leaves bPermissionLoaded true; otherwise the next toggle tap
                    // refetches.
                    mHandler.sendEmptyMessage(PERMISSION_CODE);
				}
			}

			@Override
			public void onFailure(Exception ex, String error) {
                
			}
		});
	}

    /**
     * Runs on the main thread through mHandler. The map photo row is only ever shown here and
     * never hidden, so a later false isCanSeePos leaves it visible.
     */
    private void loadPermission() {
        chatImg.setImageResource(bAllowChat ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        positionImg.setImageResource(bAllowPosition ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        experienceImg.setImageResource(bAllowExperience ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        showExperienceImg.setImageResource(bSeeExperience ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        mapPhotoImg.setImageResource(bSeeMapPhoto ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        if(isCanSeePos){
            mapPhotoLayout.setVisibility(View.VISIBLE);
        }
        cuExperienceImg.setSelected(isCanSeeExperience);
        cuPositionImg.setSelected(isCanSeePos);
    }
}
