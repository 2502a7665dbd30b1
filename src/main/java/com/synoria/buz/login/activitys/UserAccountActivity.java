/*
 * Runs the account screen: it shows the user's avatar and nickname from SettingUtil, opens other
 * screens from its rows, tracks the driver certification state and drives two switches, profile
 * visibility and showing my position on the map. onCreate binds the views and hides several
 * sections, then initData applies the stored certification code. onResume reloads user data and
 * registers a push receiver, which onPause unregisters. A visibility change goes through
 * setIsVisible, which makes two server calls in turn. The map switch sends a rebuilt permission
 * JSON for each stored contact, each on its own thread. The fields isShowMeOnMap, userId and
 * bOwner carry state between these paths.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.chat.logic.PermissionSetLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.receivers.PushReceiver;
import com.synoria.taxi.activitys.CarDriverSignActivity;
import com.synoria.taxi.activitys.ManagePlaceActivity;
import com.synoria.shopplatform.ui.order.MyOrderActivity;
import com.synoria.taxi.activitys.MyPaymentActivity;
import com.synoria.taxi.activitys.OwnerInfoActivity;
import com.synoria.taxi.activitys.OwnerRegisterActivity;
import com.synoria.taxi.activitys.ProductEditActivity;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.MapVisibleTipDialog;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.stat.StatService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountActivity extends BaseActivity implements View.OnClickListener
{
	private Context	  context = this;
	private SimpleDraweeView header;
	private TextView nick, topTitle;
	private RelativeLayout   rl_manage_place,rl_car_driver;
    private LinearLayout ll_order,ll_payment,ll_manage_place,ll_taxi_driver,ll_upload_header;
	private View rl_head_name,rl_payment,rl_myorder,rl_taxi_driver;
	private RelativeLayout rl_personal_page;
	private RelativeLayout rl_product_page,rl_upload_header,rl_visible,rl_my_avatar;
	private TextView txt_certify;
	private ImageView driver_next;
	private ImageView isPublic;
	private ImageView contactPerImg;
	/**
	 * Local copy of SettingUtil.isShowMeOnMap. initView and onResume read it from settings,
	 * onClick flips it, and setIsVisible checks it to decide whether the map switch must also be
	 * turned on.
	 */
	private boolean isShowMeOnMap;
	/**
	 * Holds the tip dialog's checkbox state until the agree button is pressed; only then is it
	 * saved through setVisibleTip.
	 */
	private boolean visibletip;//是否提醒过
	private LinearLayout ownerInfoLayout;
	private TextView ownerInfoTv;
	/**
	 * Set in each onResume; it chooses whether the owner row opens the info screen or the
	 * registration screen.
	 */
	private boolean bOwner;
	/**
	 * Assigned only in onResume and used by the QR preview, the personal page jump and the
	 * ModifyMyselfBoobuz calls.
	 */
	private long userId;
	private Intent intent;
	private UserInfoBean user;
	/**
	 * Request code for the driver sign-up screen; onActivityResult matches on it.
	 */
	private final int 	REQUESTCODE_TAXI_DRIVER	= 301;
	/**
	 * A new instance is created and registered in each onResume and unregistered in onPause, so
	 * each registration has a matching unregister.
	 */
	private PushReceiver pushReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_user_account);
		// initView must run first because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initData() 
	{
		intent = this.getIntent();
		SettingUtil.getInstance().getUserId();
		user = SettingUtil.getInstance().getUserInfoBean();
		
		// A missing user or an empty image URL falls back to the bundled placeholder drawable.
		if (user != null && !TextUtils.isEmpty(user.getImage())) {
			ImageLoader.loadImage(header, user.getImage());
        }else {
        	ImageLoader.loadDrawable(header, com.login.R.drawable.login_nophoto);
        }

		// Only code 0 attaches the driver row's click listener. Code 1 disables the row and hides
		// its arrow. Code 2 does the same and also shows the under-review text. Any other value
		// attaches no listener and changes nothing.
		int Certify = SettingUtil.getInstance().getUserCertify();
		if (Certify == 0 ) {
			rl_taxi_driver.setOnClickListener(this);
		}else {
			switch (Certify) {
			case 1:
				rl_taxi_driver.setClickable(false);
				driver_next.setVisibility(View.GONE);
				break;
				
			case 2:
				txt_certify.setText(com.login.R.string.sUnderReview);
				rl_taxi_driver.setClickable(false);
				driver_next.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

		if (user != null) {
			nick.setText(user.getNickName());
		}
		
		
	}

	private void initView()
	{
		topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
		topTitle.setText(com.login.R.string.sMyAccount);
		header = (SimpleDraweeView) findViewById(R.id.userHead);
		nick = (TextView) findViewById(R.id.nickName);
		rl_head_name = findViewById(R.id.rl_head_name);
		rl_payment = findViewById(R.id.rl_payment);
		rl_taxi_driver = findViewById(R.id.rl_taxi_driver);
		txt_certify = (TextView) findViewById(R.id.certify);
		rl_myorder = findViewById(R.id.rl_myorder);
		driver_next = (ImageView) findViewById(R.id.driver_next);
		rl_personal_page = (RelativeLayout) findViewById(R.id.rl_personal_page);
		rl_manage_place = (RelativeLayout) findViewById(R.id.rl_manage_place);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);
        ll_manage_place = (LinearLayout) findViewById(R.id.ll_manage_place);
        ll_taxi_driver = (LinearLayout) findViewById(R.id.ll_taxi_driver);
        ownerInfoLayout = (LinearLayout) findViewById(R.id.ll_owner_info);
        ownerInfoLayout.setOnClickListener(this);
        ownerInfoTv = (TextView) findViewById(R.id.textview_owner_info);
        ll_upload_header = (LinearLayout) findViewById(R.id.ll_upload_header);
        rl_upload_header = (RelativeLayout) findViewById(R.id.rl_upload_header);
        rl_my_avatar = (RelativeLayout) findViewById(R.id.rl_my_avatar);
        rl_product_page = (RelativeLayout) findViewById(R.id.rl_product_page);
        isPublic = (ImageView) findViewById(R.id.isPublic);
        rl_visible = (RelativeLayout) findViewById(R.id.rl_visible);

        findViewById(R.id.imageview_qr).setOnClickListener(this);
		rl_car_driver = (RelativeLayout) findViewById(R.id.rl_car_driver);
		rl_car_driver.setVisibility(View.GONE);
		contactPerImg = (ImageView) findViewById(R.id.imageview_contact_switch);

		// The public switch icon is set only when Tools.isVisible() is true; otherwise the
		// layout's own image stays.
		if(Tools.isVisible()){
			if(SettingUtil.getInstance().getIsPublic()){
				isPublic.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
			}else {
				isPublic.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
			}
		}

		// Here the whole upload-header section is hidden once an avatar exists; onResume hides the
		// inner row instead.
		if(Tools.isHaveHeader()){
			ll_upload_header.setVisibility(View.GONE);
		}

		if(SettingUtil.getInstance().isShowMeOnMap()){
			contactPerImg.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
			isShowMeOnMap = true;
		}else {
			contactPerImg.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
			isShowMeOnMap = false;
		}

		// These sections start hidden. Of them, only the taxi driver section is shown again in
		// this class, by mHandler once taxi service is reported available.
		ll_payment.setVisibility(View.GONE);
        ll_manage_place.setVisibility(View.GONE);
        ll_taxi_driver.setVisibility(View.GONE);
        ownerInfoLayout.setVisibility(View.GONE);

		// The availability check returns asynchronously, so the taxi section may appear after the
		// screen is already visible.
		isShowTaxi();
		// The driver row is absent here on purpose: its listener depends on the certification
		// state, set in initData and by the push listener.
		clickListener();

	}


	private void clickListener()
	{
		rl_head_name.setOnClickListener(this);
		rl_payment.setOnClickListener(this);
		rl_myorder.setOnClickListener(this);
		rl_personal_page.setOnClickListener(this);
		rl_manage_place.setOnClickListener(this);
		findViewById(R.id.ll_look_personal_page).setOnClickListener(this);
		rl_upload_header.setOnClickListener(this);
		rl_my_avatar.setOnClickListener(this);
		rl_product_page.setOnClickListener(this);
		rl_visible.setOnClickListener(this);
		rl_car_driver.setOnClickListener(this);
		findViewById(R.id.layout_contact).setOnClickListener(this);
		contactPerImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.rl_upload_header){//上传头像
			intent = new Intent(context,LoginActivity.class);
			// LoginActivity serves several pages picked by the showPos extra; this one also passes
			// the sSetPhoto string id.
			intent.putExtra("showPos", 2);
			intent.putExtra("id", com.login.R.string.sSetPhoto);
			context.startActivity(intent);
		}else if(id == R.id.rl_my_avatar){//我的封面
			intent = new Intent(context,LoginActivity.class);
			intent.putExtra("showPos", 3);
			context.startActivity(intent);
		}else if(id == R.id.rl_product_page){//我的产品页面
			// Resets shared static picker state before opening the editor: it caps selections at 5
			// and empties any bitmaps left from an earlier pick.
			Bimp.CAN_ADD_MAX_COUNT = 5;
			Bimp.tempSelectBitmap.clear();
			intent = new Intent(context,ProductEditActivity.class);
			intent.putExtra("type", "personal");
			context.startActivity(intent);
		}else if(id == R.id.rl_head_name){
			intent = new Intent(context,LoginActivity.class);
			// The page index comes from Tools.getGuidePosition2 rather than a fixed value.
			int showPos = Tools.getGuidePosition2();
			intent.putExtra("showPos", showPos);//点击编辑，跳转到修改资料
			context.startActivity(intent);
		}
		else if(id == R.id.rl_payment){
			context.startActivity(new Intent(context,MyPaymentActivity.class));
		}
		else if(id == R.id.rl_taxi_driver){
			intent = new Intent(context, CarDriverSignActivity.class);
			// Started for a result so that onActivityResult can switch the row to the under-review
			// state.
			startActivityForResult(intent, REQUESTCODE_TAXI_DRIVER);
		}
		else if(id == R.id.rl_myorder ){
			intent = new Intent(context,MyOrderActivity.class);
			context.startActivity(intent);

		}
		else if(id == R.id.rl_personal_page){
			// Without a network connection the page is not opened and only a toast appears.
			if(Tools.isNetworkConnected()){
				intent = new Intent(context,LoginActivity.class);
				intent.putExtra("showPos", 3);
				context.startActivity(intent);
			}else{
				Tools.showToast(com.login.R.string.sGPRSNetException);
			}
		}else if(id == R.id.rl_manage_place){
			intent = new Intent(context,ManagePlaceActivity.class);
			startActivity(intent);
		}
		else if (id == R.id.ll_look_personal_page) {
			Tools.jump2BoobuzPage(this, userId);
		}
		else if (id == R.id.ll_owner_info) {
			// bOwner reflects the user type read at the last onResume.
			if (bOwner) {
				startActivity(new Intent(this, OwnerInfoActivity.class));
			} else {
				startActivity(new Intent(this, OwnerRegisterActivity.class));
			}
		}
		else if(id == R.id.rl_visible){
			// Shows a loading dialog that setIsVisible dismisses on every success, failure and
			// parse-error path.
			DialogShowLogic.showDialog(context,context.getString(com.login.R.string.sLoading),true);
			// Asks for the opposite of the stored public flag; the flag itself changes only after
			// the server confirms.
			if(SettingUtil.getInstance().getIsPublic()){
				setIsVisible(false);
				// Statistics events are sent only when MTA statistics are enabled in VersionDef.
				if (VersionDef.ENABLE_MTA_STATISTIC) {
					StatService.trackCustomEvent(context, "menuclick", "setInvisible");
				}

			}else{
				setIsVisible(true);
				if (VersionDef.ENABLE_MTA_STATISTIC) {
					StatService.trackCustomEvent(context, "menuclick", "setVisible");
				}

			}
		} else if (id == R.id.imageview_qr) {
			intent = new Intent(this, QrPreviewActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
		}
		else if (id == R.id.rl_car_driver) {
			intent = new Intent(this, CarDriverSignActivity.class);
			// Opens the same sign-up screen with a "cardriver" extra but without a request code,
			// so no result reaches onActivityResult. This row is hidden in initView.
			intent.putExtra("cardriver", "cardriver");
			intent.putExtra("title", context.getResources().getString(com.login.R.string.sBecomeCarD));
			startActivity(intent);
		}else if (id == R.id.imageview_contact_switch || id == R.id.layout_contact) {

			// Flips the local state and updates the icon at once, before any contact permission is
			// pushed.
			isShowMeOnMap = !isShowMeOnMap;
			if(isShowMeOnMap){
				contactPerImg.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
			}else {
				contactPerImg.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
				// Turning off map position while the profile is public also makes the profile
				// invisible. setIsVisible(true) in turn switches map position on, so a public
				// profile always ends up shown on the map.
				if(SettingUtil.getInstance().getIsPublic())
				{
					DialogShowLogic.showDialog(context, context.getString(com.login.R.string.sLoading), true);
					setIsVisible(false);
					if (VersionDef.ENABLE_MTA_STATISTIC) {
						StatService.trackCustomEvent(context, "menuclick", "setInvisible");
					}
				}
			}

			// 将位置可见设置同步到每个联系人的权限
			SettingUtil.getInstance().setShowMeOnMap(isShowMeOnMap);
			// Starts one thread per stored contact of the current user, so N contacts give N
			// concurrent updatePermission calls.
			List<ContactBean> contactBeanList = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
			if (contactBeanList != null && contactBeanList.size() > 0) {
				// Copied to a final local because the anonymous Runnable needs an effectively
				// final value, and the field may flip again before a thread runs.
				final boolean isShow = isShowMeOnMap;
				for (int i = 0; i < contactBeanList.size(); i++) {
					final ContactBean bean = contactBeanList.get(i);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Defaults used when the stored permission is null or "default": chat,
							// experience, other-experience and map photo are allowed, and position
							// is not.
							boolean bAllowChat = true;// 是否允许聊天
							boolean bAllowExperience = true; // 是否可见体验
							boolean bAllowPosition = false;// 是否定位我
							boolean bSeeExperience = true; // 是否查看对方体验
							boolean bSeeMapPhoto = true;
							String permission = bean.getPermissionToRoster();
							if (permission == null || permission.equals("default")) {
								bAllowChat = true;
								bAllowExperience = true;
								bAllowPosition = false;
								bSeeExperience = true;
							} else {
								try {
									// getBoolean throws on a missing key, so values parsed before
									// it are kept and the rest keep their defaults. For example,
									// {"isCanChat":false} yields chat false and all other
									// defaults. isSeeMapPhoto is optional and defaults to true.
									JSONObject jsonObject = new JSONObject(permission);
									bAllowChat = jsonObject.getBoolean("isCanChat");
									bAllowExperience = jsonObject.getBoolean("isCanSeeExperience");
									bAllowPosition = jsonObject.getBoolean("isCanSeePos");
									bSeeExperience = jsonObject.getBoolean("isSeeOtherExperience");
									bSeeMapPhoto = jsonObject.optBoolean("isSeeMapPhoto", true);

								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}

							try {
								// The rebuilt object carries the five existing flags unchanged;
								// only isAllowContactsGetPosition takes the new switch state.
								JSONObject obj = new JSONObject();
								obj.put("isCanChat", bAllowChat);
								obj.put("isCanSeeExperience", bAllowExperience);
								obj.put("isCanSeePos", bAllowPosition);
								obj.put("isSeeOtherExperience", bSeeExperience);
								obj.put("isSeeMapPhoto", bSeeMapPhoto);
								obj.put("isAllowContactsGetPosition", isShow);
								PermissionSetLogic.getInstance().updatePermission(bean.getUserId(), obj.toString());

							} catch (Exception e) {
								Debuglog.i("userpermission", bean.getNickName() + "  失败 " + e.getMessage());
								e.printStackTrace();
							}

						}
					}).start();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; any other result code for the driver request counts as a
		// submitted application.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case REQUESTCODE_TAXI_DRIVER:
			txt_certify.setText(com.login.R.string.sUnderReview);
			rl_taxi_driver.setClickable(false);
			driver_next.setVisibility(View.GONE);
			// Saving 2 matches case 2 in initData, so the row stays in the review state when the
			// screen is recreated.
			SettingUtil.getInstance().saveUserCertify(2);
			break;

		default:
			break;
		}
	}

	@Override 
	protected void onResume() {
		super.onResume();
		// The user id is re-read on every resume, and a negative id closes the screen.
		userId = SettingUtil.getInstance().getUserId();
		if(userId < 0){
			finish();
		}

		user = SettingUtil.getInstance().getUserInfoBean();

		if (user != null) {
			nick.setText(user.getNickName());
		}
		if (user != null && !TextUtils.isEmpty(user.getImage())) {
			ImageLoader.loadImage(header, user.getImage());
        }else {
        	ImageLoader.loadDrawable(header, com.login.R.drawable.login_nophoto);
        }

		// Listens only for the "driver check not passed" push action while the screen is in the
		// foreground.
		pushReceiver = new PushReceiver(pushListener);
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("push.action.driver.check.no.passed");
		registerReceiver(pushReceiver, filterIntent);

		// isUserType(8) sets both the owner row's label and, through bOwner, the screen that row
		// opens.
		bOwner = SettingUtil.getInstance().isUserType(8);
		if (bOwner) {
			ownerInfoTv.setText(com.login.R.string.sManageMyBusinessInfo);
		} else {
			ownerInfoTv.setText(com.login.R.string.sBecomeBusinessOwner);
		}

		// Hides only the upload row here, while initView hides its enclosing section.
		if(Tools.isHaveHeader()){//判断是否有头像
			rl_upload_header.setVisibility(View.GONE);
		}
		if(SettingUtil.getInstance().isShowMeOnMap()){
			contactPerImg.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
			isShowMeOnMap = true;
		}else {
			contactPerImg.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
			isShowMeOnMap = false;
		}
		if(Tools.isVisible()){
			if(SettingUtil.getInstance().getIsPublic()){
				isPublic.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
			}else {
				isPublic.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(pushReceiver);
	}

	/**
	 * Restores certification state 0: it saves 0, reattaches the row's listener, shows the arrow
	 * and clears the label. This undoes what onActivityResult set.
	 */
	private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("push.action.driver.check.no.passed")) {
                SettingUtil.getInstance().saveUserCertify(0);
                rl_taxi_driver.setOnClickListener(UserAccountActivity.this);
				driver_next.setVisibility(View.VISIBLE);
				txt_certify.setText("");
			}
		}
	};

	/**
	 * Calls CTopWnd.IsTaxiAvailable inside a Runnable posted to zorroHandler and passes the
	 * boolean to mHandler in Message.obj. The section is shown when the result is true and is
	 * never hidden again here.
	 */
	private void isShowTaxi() {
		CommonApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				boolean isAcailable = CTopWnd.IsTaxiAvailable();
				Message msg = new Message();
				msg.obj = isAcailable;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * A Handler built without a Looper binds to the creating thread's looper; this is the main
	 * thread during activity construction, so handleMessage can touch views.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Unboxes the Boolean that isShowTaxi placed in obj.
			boolean isAcailable = (Boolean) msg.obj;
			if(isAcailable){
				ll_taxi_driver.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Makes two requests in turn. getBoobuzInfor fetches the current city, country, language,
	 * avatar and category, then editBoobuzInfor sends them back with only the visibility flag
	 * changed. The icon and the stored flag change only on success.
	 */
	public void setIsVisible(final boolean isVisible)
	{
		HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack(){
            @Override
            public void onSuccess(String result, boolean isSuccess)
            {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (isSuccess) {
                        // getString throws if any key is missing, which leads to the catch below
                        // and a failure toast; the city is already saved by then.
                        String city = obj.getString("city");
                        SettingUtil.getInstance().setBoobuz(city);
                        String country = obj.getString("country");
                        String language = obj.getString("language");
                        String avatar = obj.getString("avatar");
                        String category = obj.getString("category");
                        // Concatenating with "" sends the flag as the string "true" or "false".
                        HttpServicesImp.getInstance().editBoobuzInfor(SettingUtil.getInstance().getUserId(), language, city, country, avatar, category, isVisible + "", new HttpServicesImp.HttpRequestCallBack(){
                            @Override
                            public void onSuccess(String s, boolean isSuccess)
                            {
                                if(isSuccess)
                                {
                                    if(isVisible)
                                    {
                                        isPublic.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
                                        // Passes 4 to ModifyMyselfBoobuz when becoming visible and
                                        // 3 when hidden, each posted to zorroHandler.
                                        CommonApplication.zorroHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                CTopWnd.ModifyMyselfBoobuz(userId, 4);
                                            }
                                        });
                                        Tools.showToast(com.login.R.string.sSetVisibleSuccess);

                                        // The tip dialog appears only while the saved tip flag is
                                        // false; that flag changes only when agree is pressed.
                                        if(!SettingUtil.getInstance().getVisibleTip()){
                                            final MapVisibleTipDialog mapVisibleTipDialog = new MapVisibleTipDialog(context);
                                            mapVisibleTipDialog.show();
                                            mapVisibleTipDialog.setOnDialogCheckedChangeListener(new MapVisibleTipDialog.OnDialogCheckedChangeListener() {
                                                @Override
                                                public void onChecked(boolean b)
                                                {
                                                    visibletip = b;
                                                }
                                            });
                                            mapVisibleTipDialog.setOnDialogClickListener(new MapVisibleTipDialog.OnDialogClickListener() {
                                                @Override
                                                public void onClick(int id) {
                                                    if(id == R.id.agree){
                                                        SettingUtil.getInstance().setVisibleTip(visibletip);
                                                        mapVisibleTipDialog.dismiss();
                                                    }
                                                }
                                            });

                                        }
                                        // performClick runs the map switch branch of onClick,
                                        // which flips isShowMeOnMap to true and pushes permissions
                                        // to contacts. That branch calls setIsVisible only when
                                        // turning off, so this does not loop.
                                        if(!isShowMeOnMap)
                                        {
                                            contactPerImg.performClick();
                                        }
                                    }else {
                                        isPublic.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
                                        CommonApplication.zorroHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                CTopWnd.ModifyMyselfBoobuz(userId, 3);
                                            }
                                        });
                                        Tools.showToast(com.login.R.string.sSetInVisibleSuccess);
                                    }
                                    // Saved after both branches so that the next visibility click
                                    // toggles from the new state.
                                    SettingUtil.getInstance().setIsPublic(isVisible);
                                    DialogShowLogic.dimissDialog();
                                }else{
                                    Tools.showToast(com.login.R.string.sAlertModifyFail);
                                    DialogShowLogic.dimissDialog();
                                }
                            }

                            @Override
                            public void onFailure(HttpException exception, String result)
                            {
                                DialogShowLogic.dimissDialog();
                                Tools.showToast(com.login.R.string.sGPRSNetException);
                            }
                        });
                    } else {
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(com.login.R.string.sAlertModifyFail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(com.login.R.string.sAlertModifyFail);
                }
            }

            @Override
            public void onFailure(HttpException exception, String result)
            {
                // A network failure keeps the stored flag and the icon unchanged.
                DialogShowLogic.dimissDialog();
                Tools.showToast(com.login.R.string.sGPRSNetException);
            }
        });
	}
}
