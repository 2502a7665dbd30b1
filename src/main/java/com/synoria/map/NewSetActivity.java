/*
 * Backs a settings screen that shows preferences read from SettingUtil as switch images and check
 * boxes, and writes each change back the moment the user taps it. Two saved addresses, home and
 * company, are loaded from OperSDDb; a replacement arrives through a CommonUseAddrLogic listener
 * whose work is posted to zorroHandler before it is saved and shown. Slow jobs run on worker
 * threads (cache size, cache clearing, purchase preparation) and send their results back through
 * one of two Handlers. The two visibility switches of a logged-in user make two chained HTTP
 * calls, first fetching the profile and then submitting the new flag. The theme, language and
 * address listeners are registered in onCreate and removed in onDestroy.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.login.activitys.AccountSettingActivity;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.db.OperDb;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.map.logics.ThemeChangeListener;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.MapVisibleTipDialog;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.ChangeStorageActivity;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.dorlanor.OnlineMapOperDb;
import com.dorlanor.OnlineNavigationOperDb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on every row itself, so onClick tells rows apart only by view id; a row must both
 * be registered in initListener or initView and have a branch in onClick to do anything.
 */
public class NewSetActivity extends SwipeBackActivity implements View.OnClickListener {
	private View setView;
	private View titleBarView;
	private ImageView backBtn;
	private TextView title;
	private TextView shareText;
	private View rlShare;
	private TextView downloadText;
	private View rlDownload;
	private TextView wifiAutoShowTv;
	private View rlWifiAutoShow;
	private ImageView wifiAutoStateImg;
	private ImageView boobuzImg;
	private View rlBoobuz;
	private ImageView helicopterImg;
	private View rlHelicopter;
	private ImageView snapshortImg;
	private View rlSnapshort;
	private ImageView world_moments_img;
	private View rl_world_moments;
	private TextView tourIvbTv;
	private View rlTourIvb;
	private ImageView tourIvbImg;
	private TextView taxiPathTv;
	private View rlTaxiPath;
	private ImageView taxiPathImg;
	private View rlNoNaviGuide;
	private TextView noNaviGuideTv;
	private CheckBox NaviGuideCheckbox;
	private TextView roadShowTv;
	private View rlRoadShow;
	private ImageView roadShowStateImg;
	private TextView snapshotTrafficshotShowTv;
	private View rlSnapshotTrafficshotShow;
	private ImageView snapshotTrafficshotShowStateImg;
	private TextView photoInfoAvisTv;
	private View rlPhotoInfoAvis;
	private CheckBox photoInfoAvisStateCheckbox;
	private TextView pedestrianPosTv;
	private View rlPedestrainPos;
	private CheckBox pedestrianPosStateCheckbox;
	private TextView taxiPosTv;
	private View rlTaxiPos;
	private CheckBox taxiPosStateCheckbox;
	private View buyView;
	private TextView buyText;
	private View restoreView;
	private TextView restoreText;
	private TextView aboutText;
	private View aboutView;
	private TextView tv_about_value;
	private View changeStorageView;
	private View cleardatabaseView;
	private TextView cacheSizeTv;
	private TextView locaNameTv;
	private ImageView localInfoImg;
	private View rlLocalInfo;
	/**
	 * Set when the buy row starts a purchase preparation and cleared only in onResume, so repeated
	 * taps start at most one JavaPrepareBuy thread per visit to the screen.
	 */
	private boolean isPressBuy = false;
	private Context mContext;

	/**
	 * Message code for handler; the codes below it are for myHandler, so REFRESH_HOME and ERROR
	 * can both be 1 without clashing, because each Handler reads only its own messages.
	 */
	private final int RETURNBUY = 1000;
	private final int ERROR = 1;
	private final int COMPLETE = 2;
	private final int CANCLE = 3;

	/**
	 * myHandler codes: CACHESIZE carries the size text from getCacheSize, and CLEARCACHE marks the
	 * end of clearCache's worker thread.
	 */
	private final int CACHESIZE = 4;
	private final int CLEARCACHE = 5;

	private Button btn_logout;


	private View languageSetting;
	private TextView languageText;
	/**
	 * Loaded at the end of onCreate, before the first onResume, which is the first point
	 * showLanguageAndCurrency indexes into them.
	 */
	private String[] languageArrs;
	private String[] currencyArrs;
	private TextView languageValue;
	private View currencyView;
	private TextView currencyValue;
	private TextView tv_shopping_type;
	private View shoppingType;

	private View buz_public_view;
	private View buz_contact_view;
	/**
	 * Looked up only when a user id is present in initView, so both stay null for a screen created
	 * while logged out.
	 */
	private ImageView buz_public_switch_img;
	private ImageView buz_contact_switch_img;
	private View buz_public_view_bottomline;
	private View buz_contact_view_bottomline;//友人

	private View rl_account_setting_bottomline;
	private View rl_account_setting;


	/**
	 * Local copy of the friend-visibility setting; clickFriendLocationSetting flips it before any
	 * request, and the failure paths of setVisibleToFriend flip it back.
	 */
	private boolean isShowMeOnMap;
	
	private final int TYPE_HOME = 0;
	private final int TYPE_COMPANY = 1;
	/**
	 * Holds TYPE_HOME or TYPE_COMPANY for the address row tapped last; changeListener reads it to
	 * decide which slot a newly reported address fills.
	 */
	private int currType;

	/**
	 * Message codes for handler that carry the updated CommUseAddrBean as msg.obj.
	 */
	private final int REFRESH_HOME = 1;
	private final int REFRESH_COMPANY = 2;

	/**
	 * Hold the saved addresses; null means the slot is empty, which initData shows with the
	 * sNoAddress placeholder.
	 */
	private CommUseAddrBean mHomeBean;
	private CommUseAddrBean mCompanyBean;

	/**
	 * Static and public, so it keeps the value from the last address tap for as long as the class
	 * stays loaded.
	 */
	public static int commAddressType;

	private TextView homeTv;
	private TextView homeValueTv;
	private ImageView homeDel;
	private View rlHome;

	private TextView companyTv;
	private TextView companyValueTv;
	private ImageView companyDel;
	private View rlCompany;



	/**
	 * Called by CommonUseAddrLogic with an Object that is cast to CommUseAddrBean; all the work is
	 * posted to zorroHandler so that CTopWnd is only called from that handler's thread.
	 */
	private CommonUseAddrLogic.CommonUseChangListener changeListener = new CommonUseAddrLogic.CommonUseChangListener() {
		@Override
		public void onChange(Object value) {
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CommUseAddrBean bean = (CommUseAddrBean)value;
					// An online POI gets a server id through GetOnLinePoiId, except that id 0 is
					// kept as 0; a static POI instead copies its name and coordinates, which
					// turnLogic later uses to resolve the id again. If no static info is found,
					// the bean is saved without those fields and without its online flag being
					// set.
					if (Constant.IsOnlinePOI(bean.getM_PoiId())){
						bean.setM_lServerPoiId(bean.getM_PoiId() != 0 ? CTopWnd.GetOnLinePoiId(bean.getM_PoiId()) : bean.getM_PoiId());
						bean.setbOnlinePOI(true);
					}else{
						StaticPOIInfo info = CTopWnd.GetStaticInfoByPoiID(bean.getM_PoiId());
						if (info != null){
							bean.setM_sStaticName(info.m_sStaticName);
							bean.setM_nStaticLng(info.m_nStaticLng);
							bean.setM_nStaticLat(info.m_nStaticLat);
							bean.setbOnlinePOI(false);
						}
					}
					// The stored type is 2 for home and 1 for company, the same keys initData
					// passes to getCommUserAddr.
					switch (currType) {
						case TYPE_HOME:
							bean.setType(2);
							mHomeBean = bean;
							// The text views are updated in handler's handleMessage, not here on
							// the zorroHandler thread.
							handler.sendMessage(handler.obtainMessage(REFRESH_HOME, bean));
							break;
						case TYPE_COMPANY:
							bean.setType(1);
							mCompanyBean = bean;
							handler.sendMessage(handler.obtainMessage(REFRESH_COMPANY, bean));
							break;
					}
					// Saved after the switch so the record is written with the type that was just
					// set.
					OperSDDb.getInstance().addCommUseAddr(bean);
				}
			});
		}
	};

	/**
	 * Rebuilds the activity so every view and string is loaded again in the new language.
	 */
	LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {
		@Override
		public void onChange() {
			recreate();
		}
	};
	
	/**
	 * Rebuilds the activity so the layout is inflated again with the new theme.
	 */
	private ThemeChangeListener themeListener = new ThemeChangeListener() {
		@Override
		public void onChange() {
			recreate();
		}
	};


	/**
	 * initView must run before initListener and initData, because both use the fields it fills; a
	 * null view there would throw on the first setOnClickListener or setText.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("Preference");
		setContentView(com.synoria.worldlist.R.layout.activity_new_setting);
		mContext = this;
		SetTitleText(R.string.sMyPreference);
		initView();
		initListener();
		initData();
		ThemeChangeLogic.addThemeChangeListener(themeListener);
		LanguageChangeLogic.addLanguageListener(languageListener);
		CommonUseAddrLogic.getInstance().addListener(changeListener);
		// Starts the worker thread whose result fills cacheSizeTv later through myHandler.
		getCacheSize();
		languageArrs = getResources().getStringArray(R.array.language_type);
		currencyArrs = getResources().getStringArray(R.array.currency_type);
	}

	/**
	 * FileUtils.getCacheSize runs off the main thread, and the text goes to myHandler as CACHESIZE
	 * so cacheSizeTv is set on the handler's thread.
	 */
	private void getCacheSize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String cacheSize = FileUtils.getCacheSize();
				Message message = myHandler.obtainMessage();
				message.what = CACHESIZE;
				message.obj = cacheSize;
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Draws every switch from the stored settings, then loads the two saved addresses: key 1 is
	 * the company and key 2 is home. An empty slot shows the sNoAddress text and hides its delete
	 * icon, and turnLogic compares against that same text to tell an empty slot from a filled one.
	 */
	private void initData() {
		// 初始化开关状态和常用地址
		setButtonEffect();
		mCompanyBean = OperSDDb.getInstance().getCommUserAddr(1);
		mHomeBean = OperSDDb.getInstance().getCommUserAddr(2);
		if (mHomeBean != null) {
			homeValueTv.setText(mHomeBean.getsPlaceName());
			homeDel.setVisibility(View.VISIBLE);
		} else {
			homeValueTv.setText(R.string.sNoAddress);
			homeDel.setVisibility(View.GONE);
		}
		if (mCompanyBean != null) {
			companyValueTv.setText(mCompanyBean.getsPlaceName());
			companyDel.setVisibility(View.VISIBLE);
		} else {
			companyValueTv.setText(R.string.sNoAddress);
			companyDel.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps each stored boolean to the on or off switch drawable; creatDialogOfRestore calls it
	 * again after the defaults are restored, so any new switch must be added here to be reset too.
	 */
	private void setButtonEffect() {
		if (SettingUtil.getInstance().isWifiAutoState()) {
			wifiAutoStateImg.setImageResource(R.drawable.assist_setting_switcher_on);
		} else {
			wifiAutoStateImg.setImageResource(R.drawable.assist_setting_switcher_off);
		}
		if (SettingUtil.getInstance().getShowBoobuzState()) {
			boobuzImg.setImageResource(R.drawable.assist_setting_switcher_on);
		} else {
			boobuzImg.setImageResource(R.drawable.assist_setting_switcher_off);
		}
		if (SettingUtil.getInstance().getShowSnapshortState()) {
			snapshortImg.setImageResource(R.drawable.assist_setting_switcher_on);
		} else {
			snapshortImg.setImageResource(R.drawable.assist_setting_switcher_off);
		}
		if (SettingUtil.getInstance().getShowWorldMomentState()) {
			world_moments_img.setImageResource(R.drawable.assist_setting_switcher_on);
		} else {
			world_moments_img.setImageResource(R.drawable.assist_setting_switcher_off);
		}
		if (SettingUtil.getInstance().getShowHelicopterState()) {
			helicopterImg.setImageResource(R.drawable.assist_setting_switcher_on);
		} else {
			helicopterImg.setImageResource(R.drawable.assist_setting_switcher_off);
		}
		if (SettingUtil.getInstance().getTourTvbState()) {
			tourIvbImg.setImageResource(R.drawable.assist_setting_switcher_on);
		} else {
			tourIvbImg.setImageResource(R.drawable.assist_setting_switcher_off);
		}
		if (SettingUtil.getInstance().getTaxiPathTvbState()) {
			taxiPathImg.setImageResource(R.drawable.assist_setting_switcher_on);
		} else {
			taxiPathImg.setImageResource(R.drawable.assist_setting_switcher_off);
		}
		if (SettingUtil.getInstance().getRoadShowState()) {
			roadShowStateImg.setImageResource(R.drawable.assist_setting_switcher_on);
		} else {
			roadShowStateImg.setImageResource(R.drawable.assist_setting_switcher_off);
		}
		if (SettingUtil.getInstance().getSnapshotTrafficshotShowState()) {
			snapshotTrafficshotShowStateImg.setImageResource(R.drawable.assist_setting_switcher_on);
		} else {
			snapshotTrafficshotShowStateImg.setImageResource(R.drawable.assist_setting_switcher_off);
		}
		
		// These four settings use check boxes, so their state is set directly instead of through a
		// drawable.
		photoInfoAvisStateCheckbox.setChecked(SettingUtil.getInstance().is4GLiveFuncOpen());
		pedestrianPosStateCheckbox.setChecked(SettingUtil.getInstance().isShowPedPos());
		taxiPosStateCheckbox.setChecked(SettingUtil.getInstance().isShowTaxiPos());
		NaviGuideCheckbox.setChecked(SettingUtil.getInstance().isShowNaviGuide());
		
		if (SettingUtil.getInstance().getShowLocalNameState()) {
			localInfoImg.setImageResource(R.drawable.assist_setting_switcher_on);
		} else {
			localInfoImg.setImageResource(R.drawable.assist_setting_switcher_off);
		}
	}

	/**
	 * Binds the views, fills in the version name and sets up the account rows: with no logged-in
	 * user (user id 0 or less) the visibility and account rows and their divider lines are hidden,
	 * and the two switch images are never looked up.
	 */
	private void initView() {
		setView = findViewById(com.synoria.worldlist.R.id.set_view);
		titleBarView = findViewById(R.id.title_view);
		title = (TextView)findViewById(R.id.top_bar_title);
		backBtn = (ImageView)findViewById(R.id.btnBack);
		
		downloadText = (TextView)findViewById(com.synoria.worldlist.R.id.download_tv);
		rlDownload = findViewById(com.synoria.worldlist.R.id.rl_download);
		
		shoppingType = findViewById(com.synoria.worldlist.R.id.shoppingType);
		rlWifiAutoShow = findViewById(com.synoria.worldlist.R.id.rl_wifi_auto_download);
		wifiAutoShowTv = (TextView)findViewById(com.synoria.worldlist.R.id.wifi_atuo_download_tv);
		wifiAutoStateImg = (ImageView)findViewById(com.synoria.worldlist.R.id.wifi_atuo_download_img);

		shareText = (TextView)findViewById(com.synoria.worldlist.R.id.share_tv);
		rlShare = findViewById(com.synoria.worldlist.R.id.rl_share);

		rlHome = findViewById(com.synoria.worldlist.R.id.home_item);
		homeTv = (TextView) findViewById(R.id.home);
		homeValueTv = (TextView) findViewById(com.synoria.worldlist.R.id.home_value);
		homeDel = (ImageView) findViewById(com.synoria.worldlist.R.id.home_delete);
		rlCompany= findViewById(com.synoria.worldlist.R.id.company_item);
		companyTv = (TextView) findViewById(com.synoria.worldlist.R.id.company);
		companyValueTv = (TextView) findViewById(com.synoria.worldlist.R.id.company_value);
		companyDel = (ImageView) findViewById(com.synoria.worldlist.R.id.company_delete);

		languageText = (TextView)findViewById(com.synoria.worldlist.R.id.language_text);
		languageSetting = findViewById(com.synoria.worldlist.R.id.languages);
		rlLocalInfo = findViewById(com.synoria.worldlist.R.id.rl_local_info);
		locaNameTv = (TextView) findViewById(com.synoria.worldlist.R.id.local_name_tv);
		localInfoImg = (ImageView) findViewById(com.synoria.worldlist.R.id.local_name_img);

		rlBoobuz = findViewById(com.synoria.worldlist.R.id.rl_boobuz);
		boobuzImg = (ImageView) findViewById(com.synoria.worldlist.R.id.boobuz_img);
		rlHelicopter = findViewById(com.synoria.worldlist.R.id.rl_helicopter);
		helicopterImg = (ImageView) findViewById(com.synoria.worldlist.R.id.helicopter_img);
		rlSnapshort = findViewById(com.synoria.worldlist.R.id.rl_snapshort);
		snapshortImg = (ImageView) findViewById(com.synoria.worldlist.R.id.snapshort_img);
		rl_world_moments = findViewById(com.synoria.worldlist.R.id.rl_world_moments);
		world_moments_img = (ImageView) findViewById(com.synoria.worldlist.R.id.world_moments_img);
		rlTourIvb = findViewById(com.synoria.worldlist.R.id.rl_tour_ivb);
		tourIvbTv = (TextView) findViewById(com.synoria.worldlist.R.id.tour_ivb_tv);
		tourIvbImg = (ImageView)findViewById(com.synoria.worldlist.R.id.tour_ivb_img);
		rlTaxiPath = findViewById(com.synoria.worldlist.R.id.rl_taxi_calculatin);
		taxiPathTv = (TextView) findViewById(com.synoria.worldlist.R.id.taxi_calculation_tv);
		taxiPathImg = (ImageView) findViewById(com.synoria.worldlist.R.id.taxi_calculation_img);
		rlNoNaviGuide = findViewById(com.synoria.worldlist.R.id.rl_no_navigation_guide);
		noNaviGuideTv = (TextView) findViewById(com.synoria.worldlist.R.id.no_navigation_guide_tv);
		NaviGuideCheckbox = (CheckBox) findViewById(com.synoria.worldlist.R.id.no_navigation_guide_img);
		
		rlRoadShow = findViewById(com.synoria.worldlist.R.id.rl_road_show);
		roadShowTv = (TextView) findViewById(com.synoria.worldlist.R.id.road_show_tv);
		roadShowStateImg = (ImageView) findViewById(com.synoria.worldlist.R.id.road_show_state_img);
		rlSnapshotTrafficshotShow = findViewById(com.synoria.worldlist.R.id.rl_snapshot_trafficshot_show);
		snapshotTrafficshotShowTv = (TextView) findViewById(com.synoria.worldlist.R.id.snapshot_trafficshot_show_tv);
		snapshotTrafficshotShowStateImg = (ImageView) findViewById(com.synoria.worldlist.R.id.snapshot_trafficshot_show_state_img);
		rlPhotoInfoAvis = findViewById(com.synoria.worldlist.R.id.rl_photo_info_avis);
		photoInfoAvisTv = (TextView) findViewById(com.synoria.worldlist.R.id.photo_info_avis_tv);
		photoInfoAvisStateCheckbox = (CheckBox) findViewById(com.synoria.worldlist.R.id.photo_info_avis_state_img);
		rlPedestrainPos = findViewById(com.synoria.worldlist.R.id.rl_pedestrian_positions);
		pedestrianPosTv = (TextView) findViewById(com.synoria.worldlist.R.id.pedestrian_positions_tv);
		pedestrianPosStateCheckbox = (CheckBox) findViewById(com.synoria.worldlist.R.id.pedestrian_positions_state_img);
		rlTaxiPos = findViewById(com.synoria.worldlist.R.id.rl_taxi_positions);
		taxiPosTv = (TextView) findViewById(com.synoria.worldlist.R.id.taxi_positions_tv);
		taxiPosStateCheckbox = (CheckBox) findViewById(com.synoria.worldlist.R.id.taxi_positions_state_img);
		
		

		buyView = findViewById(com.synoria.worldlist.R.id.buy);
		buyText = (TextView)findViewById(com.synoria.worldlist.R.id.buy_text);
		
		restoreView = findViewById(com.synoria.worldlist.R.id.restore);
		restoreText = (TextView)findViewById(com.synoria.worldlist.R.id.restore_text);
		
		aboutText = (TextView)findViewById(com.synoria.worldlist.R.id.about_text);
		aboutView = findViewById(com.synoria.worldlist.R.id.about);
		tv_about_value = (TextView)findViewById(com.synoria.worldlist.R.id.tv_about_value);

		// The version name comes from the PackageManager entry for this app's own package.
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		String versionName = packageInfo.versionName;
		tv_about_value.setText(versionName);
		String[] paths = StorageManager.paths;
		changeStorageView = findViewById(com.synoria.worldlist.R.id.storage_changed_layout);
		cleardatabaseView = findViewById(com.synoria.worldlist.R.id.cleardatabase);
		cacheSizeTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_cache_size);
		// The clear-cache row gets its listener here rather than in initListener.
		findViewById(com.synoria.worldlist.R.id.layout_clear_cache).setOnClickListener(this);
		languageValue = (TextView)findViewById(com.synoria.worldlist.R.id.language_value);
		currencyView = findViewById(com.synoria.worldlist.R.id.currency);
		currencyValue = (TextView)findViewById(com.synoria.worldlist.R.id.currency_language_value);
		tv_shopping_type = (TextView)findViewById(com.synoria.worldlist.R.id.tv_shopping_type);
		btn_logout = (Button) findViewById(com.synoria.worldlist.R.id.btn_logout);
		btn_logout.setOnClickListener(this);

		rl_account_setting = findViewById(com.synoria.worldlist.R.id.rl_account_setting);
		rl_account_setting.setOnClickListener(this);
		rl_account_setting_bottomline = findViewById(com.synoria.worldlist.R.id.rl_account_setting_bottomline);
		buz_public_view = findViewById(com.synoria.worldlist.R.id.buz_public_view);
		buz_contact_view = findViewById(com.synoria.worldlist.R.id.buz_contact_view);
		buz_public_view_bottomline = findViewById(com.synoria.worldlist.R.id.buz_public_view_bottomline);
		buz_contact_view_bottomline = findViewById(com.synoria.worldlist.R.id.buz_contact_view_bottomline);

		buz_public_view.setOnClickListener(this);
		buz_contact_view.setOnClickListener(this);

		// A user id of 0 or below counts as logged out, the same test onClick and
		// showLanguageAndCurrency use.
		if (SettingUtil.getInstance().getUserId() <=0){
			buz_public_view.setVisibility(View.GONE);
			buz_contact_view.setVisibility(View.GONE);
			buz_public_view_bottomline.setVisibility(View.GONE);
			buz_contact_view_bottomline.setVisibility(View.GONE);
			rl_account_setting.setVisibility(View.GONE);
			rl_account_setting_bottomline.setVisibility(View.GONE);
		}else {
			buz_public_switch_img = (ImageView) findViewById(com.synoria.worldlist.R.id.buz_public_switch_img);
			buz_contact_switch_img = (ImageView) findViewById(com.synoria.worldlist.R.id.buz_contact_switch_img);
			if (SettingUtil.getInstance().getIsPublic()) {
				buz_public_switch_img.setImageResource(R.drawable.assist_setting_switcher_on);
			} else {
				buz_public_switch_img.setImageResource(R.drawable.assist_setting_switcher_off);
			}

			// Seeds isShowMeOnMap from the saved setting so the first tap on the friend row flips
			// the value on screen.
			if (SettingUtil.getInstance().isShowMeOnMap()) {
				this.isShowMeOnMap = true;
				buz_contact_switch_img.setImageResource(R.drawable.assist_setting_switcher_on);
			} else {
				this.isShowMeOnMap = false;
				buz_contact_switch_img.setImageResource(R.drawable.assist_setting_switcher_off);
			}
		}

	}

	/**
	 * Shows the names for the stored language and currency indexes and labels the logout button by
	 * login state. For example, language 2 with a three-entry array shows languageArrs[2], while
	 * language 3 returns at once and leaves the currency and button label unchanged.
	 */
	private void showLanguageAndCurrency() {
		int language = SettingUtil.getInstance().getLanguage();
		if (languageArrs == null || language >= languageArrs.length) {
			return;
		}
		languageValue.setText(languageArrs[language]);
		int currency = SettingUtil.getInstance().getCurrency();
		// A currency index past the array also returns before the button label is set.
		if (currencyArrs == null || currency >= currencyArrs.length) {
			return;
		}
		currencyValue.setText(currencyArrs[currency]);
		if (SettingUtil.getInstance().getUserId() >0){
			btn_logout.setText(getString(R.string.sLogout));
		}else {
			btn_logout.setText(getString(R.string.sLoginNow));
		}

	}

	/**
	 * Shopping value 0 and 1 each have their own label, and any other value, negative ones
	 * included, falls through to the third.
	 */
	private void showShoppingType() {
		int shopping = SettingUtil.getInstance().getShopping();
		if(shopping==0){
			tv_shopping_type.setText("olympic");
		}else if(shopping==1){
			tv_shopping_type.setText("anaya");
		}else{
			tv_shopping_type.setText("boobuz");
		}
	}

	/**
	 * Sends every toggle and navigation row to onClick; the rows for clear cache, logout, account
	 * setting and the two visibility switches are wired in initView instead.
	 */
	private void initListener() {
		rlDownload.setOnClickListener(this);
		shoppingType.setOnClickListener(this);
		rlShare.setOnClickListener(this);
		rlWifiAutoShow.setOnClickListener(this);
		rlRoadShow.setOnClickListener(this);
		rlSnapshotTrafficshotShow.setOnClickListener(this);
		languageSetting.setOnClickListener(this);
		rlLocalInfo.setOnClickListener(this);
		rlBoobuz.setOnClickListener(this);
		rlHelicopter.setOnClickListener(this);
		rlSnapshort.setOnClickListener(this);
		rl_world_moments.setOnClickListener(this);
		rlTourIvb.setOnClickListener(this);
		rlTaxiPath.setOnClickListener(this);
		rlHome.setOnClickListener(this);
		homeDel.setOnClickListener(this);
		rlCompany.setOnClickListener(this);
		companyDel.setOnClickListener(this);
		buyView.setOnClickListener(this);
		restoreView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		cleardatabaseView.setOnClickListener(this);
		rlPhotoInfoAvis.setOnClickListener(this);
		rlPedestrainPos.setOnClickListener(this);
		rlTaxiPos.setOnClickListener(this);
		rlNoNaviGuide.setOnClickListener(this);
		currencyView.setOnClickListener(this);
		changeStorageView.setOnClickListener(this);
	}

	/**
	 * Runs again each time the user comes back from LanguageActivity or ShoppingTypeActivity, so
	 * values changed there are shown again here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Allows a new purchase attempt once the screen is back in front, for example on return
		// from BuyActivity.
		isPressBuy = false;
		showLanguageAndCurrency();
		showShoppingType();
	}

	/**
	 * Gives both dialog buttons a fixed width of 500 pixels and centers them. It must run after
	 * show(), because AlertDialog.getButton returns null until the dialog has been created, and
	 * the casts assume the button bar is a LinearLayout.
	 */
	private static void setDialogButtonSize(AlertDialog d){
		Button positive = d.getButton(DialogInterface.BUTTON_POSITIVE);
		Button negative = d.getButton(DialogInterface.BUTTON_NEGATIVE);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) positive.getLayoutParams();// 取得按钮布局参数对象
		LinearLayout.LayoutParams n = (LinearLayout.LayoutParams) negative.getLayoutParams();// 取得按钮布局参数对象
		p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		n.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		p.width = 500;
		n.width = 500;
		p.gravity = Gravity.CENTER;
		n.gravity = Gravity.CENTER;
		positive.setLayoutParams(p);// 为按钮设置布局参数
		negative.setLayoutParams(n);// 为按钮设置布局参数
	}
	
	/**
	 * Removes the three listeners added in onCreate so their callbacks no longer reach this
	 * activity, and sets currState back to 0 after turnLogic may have set it to 3.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ThemeChangeLogic.removeThemeListener(themeListener);
		LanguageChangeLogic.removeLanguageListener(languageListener);
		CommonUseAddrLogic.getInstance().removeListener(changeListener);
		SynoriaApplication.currState = 0;
	}
	/**
	 * Each toggle row follows the same steps: read the stored value, save its inverse and show the
	 * matching drawable, so what is saved and what is shown always agree.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id==com.synoria.worldlist.R.id.rl_download){
			Intent intent = new Intent();
			intent.setClass(this, MyMapDownloadActivity.class);
			startActivity(intent);

		}else if (id==com.synoria.worldlist.R.id.rl_share){
			Intent intent = new Intent(this, ShareActivity.class);
			startActivity(intent);

		}else if (id==com.synoria.worldlist.R.id.rl_wifi_auto_download) {
			if(SettingUtil.getInstance().isWifiAutoState()) {
				SettingUtil.getInstance().saveWifiAutoState(false);
				wifiAutoStateImg.setImageResource(R.drawable.assist_setting_switcher_off);
			} else {
				SettingUtil.getInstance().saveWifiAutoState(true);
				wifiAutoStateImg.setImageResource(R.drawable.assist_setting_switcher_on);
			}

		}else if (id==com.synoria.worldlist.R.id.rl_road_show) {
			if(SettingUtil.getInstance().getRoadShowState()) {
				SettingUtil.getInstance().saveRoadShowState(false);
				roadShowStateImg.setImageResource(R.drawable.assist_setting_switcher_off);
			} else {
				SettingUtil.getInstance().saveRoadShowState(true);
				roadShowStateImg.setImageResource(R.drawable.assist_setting_switcher_on);
			}

		}else if (id==com.synoria.worldlist.R.id.rl_snapshot_trafficshot_show){
			if(SettingUtil.getInstance().getSnapshotTrafficshotShowState()) {
				SettingUtil.getInstance().saveSnapshotTrafficshotShowState(false);
				snapshotTrafficshotShowStateImg.setImageResource(R.drawable.assist_setting_switcher_off);
			} else {
				SettingUtil.getInstance().saveSnapshotTrafficshotShowState(true);
				snapshotTrafficshotShowStateImg.setImageResource(R.drawable.assist_setting_switcher_on);
			}

		}else if (id==com.synoria.worldlist.R.id.languages){
			Intent intent = new Intent(this, LanguageActivity.class);
			startActivity(intent);

		}else if (id==com.synoria.worldlist.R.id.shoppingType){
            Intent intent = new Intent(this, ShoppingTypeActivity.class);
            startActivity(intent);

        }else if (id==com.synoria.worldlist.R.id.currency){
			// The currency row opens the same LanguageActivity, and the isCurrency extra tells it
			// to list currencies.
			Intent intent = new Intent(this, LanguageActivity.class);
			intent.putExtra("isCurrency", true);
			startActivity(intent);

		}else if (id==com.synoria.worldlist.R.id.rl_local_info){
			// Besides saving the setting, the new value is passed to CTopWnd.setPrefValue as 0 for
			// off or 1 for on, posted to zorroHandler like the other CTopWnd calls.
			if(SettingUtil.getInstance().getShowLocalNameState()){
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localInfoImg.setImageResource(R.drawable.assist_setting_switcher_off);
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
					}
				});
			}else{
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localInfoImg.setImageResource(R.drawable.assist_setting_switcher_on);
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
					}
				});

			}
		}else if (id==com.synoria.worldlist.R.id.rl_boobuz){
			// These four rows set the image before saving, which is the reverse of the rows above;
			// the order has no effect since both happen on the main thread.
			if(SettingUtil.getInstance().getShowBoobuzState()){
				boobuzImg.setImageResource(R.drawable.assist_setting_switcher_off);
				SettingUtil.getInstance().setIsShowBoobuz(false);
			}else{
				boobuzImg.setImageResource(R.drawable.assist_setting_switcher_on);
				SettingUtil.getInstance().setIsShowBoobuz(true);
			}
		}else if (id==com.synoria.worldlist.R.id.rl_helicopter){
			if(SettingUtil.getInstance().getShowHelicopterState()){
				helicopterImg.setImageResource(R.drawable.assist_setting_switcher_off);
				SettingUtil.getInstance().setIsShowHelicopter(false);
			}else{
				helicopterImg.setImageResource(R.drawable.assist_setting_switcher_on);
				SettingUtil.getInstance().setIsShowHelicopter(true);
			}
		}else if (id==com.synoria.worldlist.R.id.rl_snapshort){
			if(SettingUtil.getInstance().getShowSnapshortState()){
				snapshortImg.setImageResource(R.drawable.assist_setting_switcher_off);
				SettingUtil.getInstance().setIsShowSnapshort(false);
			}else{
				snapshortImg.setImageResource(R.drawable.assist_setting_switcher_on);
				SettingUtil.getInstance().setIsShowSnapshort(true);
			}
		}else if (id==com.synoria.worldlist.R.id.rl_world_moments){
			if(SettingUtil.getInstance().getShowWorldMomentState()){
				world_moments_img.setImageResource(R.drawable.assist_setting_switcher_off);
				SettingUtil.getInstance().setIsShowWorldMoment(false);
			}else{
				world_moments_img.setImageResource(R.drawable.assist_setting_switcher_on);
				SettingUtil.getInstance().setIsShowWorldMoment(true);
			}
		}else if (id==com.synoria.worldlist.R.id.rl_tour_ivb){
			if(SettingUtil.getInstance().getTourTvbState()) {
				SettingUtil.getInstance().saveTourTvbState(false);
				tourIvbImg.setImageResource(R.drawable.assist_setting_switcher_off);
			} else {
				SettingUtil.getInstance().saveTourTvbState(true);
				tourIvbImg.setImageResource(R.drawable.assist_setting_switcher_on);
			}
		}else if (id==com.synoria.worldlist.R.id.rl_taxi_calculatin){
			if(SettingUtil.getInstance().getTaxiPathTvbState()){
				SettingUtil.getInstance().saveTaxiPathTvbState(false);
				taxiPathImg.setImageResource(R.drawable.assist_setting_switcher_off);
			}else{
				SettingUtil.getInstance().saveTaxiPathTvbState(true);
				taxiPathImg.setImageResource(R.drawable.assist_setting_switcher_on);
			}
		}else if (id==com.synoria.worldlist.R.id.home_item){
			// commAddressType uses the stored bean types 2 and 1, not TYPE_HOME and TYPE_COMPANY.
			currType = TYPE_HOME;
			// currType is set before turnLogic so that changeListener, when an address is reported
			// later, files it under home.
			turnLogic(mHomeBean, homeValueTv.getText().toString());
			commAddressType = 2;
		}else if (id==com.synoria.worldlist.R.id.home_delete){
			// Only the on-screen text and icon change and the record is deleted; because the row
			// now shows the placeholder, the next tap on it goes to the search branch of
			// turnLogic.
			homeValueTv.setText(R.string.sNoAddress);
			homeDel.setVisibility(View.GONE);
			OperSDDb.getInstance().delCommUseAddr(mHomeBean);
		}else if (id==com.synoria.worldlist.R.id.company_item){
			currType = TYPE_COMPANY;
			turnLogic(mCompanyBean, companyValueTv.getText().toString());
			commAddressType = 1;
		}else if (id==com.synoria.worldlist.R.id.company_delete){
			companyValueTv.setText(R.string.sNoAddress);
			companyDel.setVisibility(View.GONE);
			OperSDDb.getInstance().delCommUseAddr(mCompanyBean);
		}else if (id==com.synoria.worldlist.R.id.buy){
			// A second tap before onResume does nothing, because the flag stays true until then.
			if (!isPressBuy) {
				beforeBuy();
				isPressBuy = true;
			}
		}else if (id==com.synoria.worldlist.R.id.restore){
			// Asks for confirmation before SettingUtil is reset to its defaults.
			creatDialogOfRestore();
			
		}else if (id==com.synoria.worldlist.R.id.about){
			Intent intent = new Intent(this, NewAboutActivity.class);
			startActivity(intent);

		}else if (id==com.synoria.worldlist.R.id.rl_photo_info_avis){
			// toggle() flips the box first, so the value saved is the new checked state.
			photoInfoAvisStateCheckbox.toggle();
			SettingUtil.getInstance().setIs4GLiveFuncOpen(photoInfoAvisStateCheckbox.isChecked());
			
		}else if (id==com.synoria.worldlist.R.id.rl_pedestrian_positions){
			pedestrianPosStateCheckbox.toggle();
			SettingUtil.getInstance().setIsShowPedPos(pedestrianPosStateCheckbox.isChecked());
			// Icons are also hidden when getTransSpecies() returns 1; for the taxi row below the
			// value checked is 9.
			if (SettingUtil.getInstance().getTransSpecies() == 1) {
				PositionLogic.hideAllIconOnMap();
			}
			
		}else if (id==com.synoria.worldlist.R.id.rl_taxi_positions){
			taxiPosStateCheckbox.toggle();
			SettingUtil.getInstance().setIsShowTaxiPos(taxiPosStateCheckbox.isChecked());
			if (SettingUtil.getInstance().getTransSpecies() == 9) {
				PositionLogic.hideAllIconOnMap();
			}
			
		}else if (id==com.synoria.worldlist.R.id.rl_no_navigation_guide){
			// Despite its name, NaviGuideCheckbox is saved directly as the show-navigation-guide
			// setting.
			NaviGuideCheckbox.toggle();
			SettingUtil.getInstance().setIsShowNaviGuide(NaviGuideCheckbox.isChecked());

		}else if (id== com.synoria.worldlist.R.id.storage_changed_layout) {
			// Changing storage is refused with a toast while either the map queue or the TTS queue
			// holds anything; a null queue counts as empty.
			if ((CommonApplication.downloadingQueue != null && CommonApplication.downloadingQueue.size() > 0)
					|| (CommonApplication.ttsDownloadingQueue != null && CommonApplication.ttsDownloadingQueue.size() > 0)) {
				Tools.showToast(mContext.getString(R.string.sStopDownloadFirst));
			} else {
				Intent intent = new Intent(this, ChangeStorageActivity.class);
				startActivity(intent);
			}
		} else if (id== com.synoria.worldlist.R.id.cleardatabase) {
			// Clears the stored experience data at once, with no confirmation step.
			OperDb.getInstance().clearExperience();
			Tools.showToast("Clear successfully");
		} else if (id == com.synoria.worldlist.R.id.layout_clear_cache) {
			clearCache();
		}else if (id == com.synoria.worldlist.R.id.btn_logout){
			// Logged in (user id above 0) asks for confirmation first; logged out goes straight to
			// LoginActivity.
			if (SettingUtil.getInstance().getUserId()>0L){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clears the local login settings, tells other components that the user id
						// changed, then calls guideLoginOut and loginoutNew; guideLoginOut's
						// success callback is what changes the button text.
						UserLogic.loginOutSetting(mContext, SettingUtil.getInstance().getUserId());
						sendBroadcast(new Intent("user_id_change"));

						UserLogic.guideLoginOut(SettingUtil.getInstance().getUserId(), mContext, new UserLogic.LoginOutListener() {
							@Override
							public void loginOutSuccess() {
								btn_logout.setText(getString(R.string.sTipTop1Login));
							}

							@Override
							public void loginOutFailure() {

							}
						});
						HttpServicesImp.getInstance().loginoutNew();

					}
				}).setNegativeButton(R.string.sCancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// The message is set on the created dialog rather than the builder; tapping
				// outside or Back simply closes it.
				AlertDialog dialog = builder.create();
				dialog.setMessage(getString(R.string.sConfirmLogout));
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				// Called after show() because the buttons only exist from then on.
				setDialogButtonSize(dialog);
			}else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}

		}else if (id == com.synoria.worldlist.R.id.rl_account_setting){
			// The account settings screen opens only when isLoginSuccess returns true.
			if (UserLogic.isLoginSuccess(mContext, null))
				startActivity(new Intent(mContext, AccountSettingActivity.class));
		}else if(id==com.synoria.worldlist.R.id.buz_public_view){
			// The loading dialog shown here is dismissed in every result path of setIsVisible; the
			// request asks for the inverse of the stored public flag.
			DialogShowLogic.showDialog(mContext,mContext.getString(R.string.sLoading), true);
			if (SettingUtil.getInstance().getIsPublic()){
				setIsVisible(false);
			}else {
				setIsVisible(true);
			}
		}else if (id==com.synoria.worldlist.R.id.buz_contact_view){
			// The friend switch shows its own loading dialog only when turning visibility off.
			clickFriendLocationSetting();
		}
	}

	/**
	 * Asks first, then clears Glide's memory cache on the main thread and does the slower clearing
	 * on a worker thread: the map and navigation database tables, the app's file cache and Glide's
	 * disk cache. A DbException is printed and the file and disk clearing still run, after which
	 * CLEARCACHE tells myHandler to close the loading dialog and measure the cache again.
	 */
	private void clearCache() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sConfirmClearCache)
				.setPositiveButton(getString(R.string.sYes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						DialogShowLogic.showDialog(NewSetActivity.this, getString(R.string.sLoading), false);
						// Glide requires clearMemory on the main thread and clearDiskCache on a
						// background thread, which is why the two calls are split this way.
						Glide.get(NewSetActivity.this).clearMemory();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									OnlineMapOperDb.getInstance().cleanMapData(SynoriaApplication.getInstance());
									OnlineNavigationOperDb.getInstance().deleteAllTableData(SynoriaApplication.getInstance());
								} catch (DbException e) {
									e.printStackTrace();
								}
								FileUtils.clearCache();
								Glide.get(NewSetActivity.this).clearDiskCache();
								myHandler.sendEmptyMessage(CLEARCACHE);
							}
						}).start();
						// Closing the confirmation dialog does not wait for the worker thread; the
						// separate loading dialog stays up until CLEARCACHE arrives.
						dialog.dismiss();
					}
				})
				.setNegativeButton(getString(R.string.sNo), new DialogInterface.OnClickListener() {
					// No does nothing more; AlertDialog already closes itself when one of its
					// buttons is tapped.
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		setDialogButtonSize(alert);
	}

	/**
	 * With the placeholder text showing, the slot is empty and the user is sent to SearchActivity
	 * to pick an address; changeListener then places whatever CommonUseAddrLogic reports using
	 * currType. Otherwise the saved bean is copied into an InfoBarItem and opened on MapActivity
	 * as a single search result.
	 */
	private void turnLogic(CommUseAddrBean bean, String addressText) {
		if (getString(R.string.sNoAddress).equals(addressText)) {
			// currState 3 is set here and onDestroy sets it back to 0.
			SynoriaApplication.currState = 3;
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("isShowMapSelectedBtn", true);
			intent.putExtra("isFromSerchAndSetCommonAddr", true);
			intent.setAction("comm_use_addr");
			startActivity(intent);
		} else {
			// Raw List holding only this one item; MapActivity gets it as the InfoBarList extra
			// next to the single InfoBarItem.
			final List list = new ArrayList();
			final InfoBarItem infoItem = new InfoBarItem();
			infoItem.m_strResultText = bean.getsPlaceName();
			infoItem.m_fx = bean.getPointx();
			infoItem.m_fy = bean.getPointy();
			infoItem.m_poiRecommendedType = bean.m_poiRecommendedType;
			infoItem.m_poiSponsorType = bean.m_poiSponsorType;
			infoItem.m_OrigPoitype = bean.m_OrigPoitype;
			infoItem.m_strSimpleName = bean.getSimpleName();
			infoItem.m_nPackageId = bean.getM_nPackageId();
			infoItem.m_nSmallPicId = bean.getM_nSmallPicId();
			infoItem.m_sZipFullPath = bean.getM_sZipFullPath();
			// The remark labels the map result as home or company according to currType.
			infoItem.remark = currType == TYPE_HOME ? getString(R.string.sHome) : getString(R.string.sCompany);
			
			// The POI id is resolved on zorroHandler because it calls into CTopWnd, and the
			// activity is started from there once the id is known.
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					// An online POI uses the saved server id and sets the local id to 0; a static
					// POI rebuilds a StaticPOIInfo from the saved name and coordinates and asks
					// CTopWnd for the matching local id.
					if (bean.isbOnlinePOI()) {
						infoItem.m_lOnlinePoiId = bean.getM_lServerPoiId();
						infoItem.m_nPoiId = 0;
					} else {
						StaticPOIInfo info = new StaticPOIInfo();
						info.m_sStaticName = bean.getM_sStaticName();
						info.m_nStaticLat = bean.getM_nStaticLat();
						info.m_nStaticLng = bean.getM_nStaticLng();
						infoItem.m_nPoiId = CTopWnd.GetPoiIDByStaticInfo(info);
					}
					
					list.add(infoItem);
					Intent resultIntent = new Intent(NewSetActivity.this, MapActivity.class);
					resultIntent.setAction("search_result");
					resultIntent.putExtra("InfoBarItem", infoItem);
					resultIntent.putExtra("InfoBarList", (Serializable) list);
					// The map is opened in search mode with the POI highlighted.
					resultIntent.putExtra("poiHighLight", 1);
					resultIntent.putExtra("mode", MapActivity.SEARCH_MODE_VALUE);
					startActivity(resultIntent);
				}
			});
		}
	}

	/**
	 * JavaPrepareBuy runs on a worker thread, and its string result goes to handler as RETURNBUY,
	 * where it decides whether BuyActivity opens.
	 */
	private void beforeBuy() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Debuglog.i("buybefore", "1");
				String tmpVal = SynoriaApplication.getInstance().m_topWnd.JavaPrepareBuy();
				Debuglog.i("buybefore", "2");
				Message message = new Message();
				message.obj = tmpVal;
				message.what = RETURNBUY;
				handler.sendMessage(message);
			}
		}).start();
	}


	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity, and
	 * it handles both the purchase result and the two address refreshes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case RETURNBUY:
					
					Debuglog.i("buybefore", "return:" + msg.obj.toString());
					// The string is used as the price; an empty result or "unspecifiedproduct"
					// opens nothing, and isPressBuy then stays true until onResume.
					if (!msg.obj.toString().equals("unspecifiedproduct") && !msg.obj.toString().equals("")) {
						Intent intent = new Intent(NewSetActivity.this, BuyActivity.class);
						intent.putExtra("price", msg.obj.toString());
						startActivity(intent);
					}
					break;
					
				// Shows the new home name, brings back the delete icon and shows a success toast.
				case REFRESH_HOME:  
					CommUseAddrBean home = (CommUseAddrBean)msg.obj;
					Toast.makeText(SynoriaApplication.getInstance(), R.string.sHomeSuccess, Toast.LENGTH_SHORT).show();
					homeValueTv.setText(home.getsPlaceName());
					homeDel.setVisibility(View.VISIBLE);
					break;
				// Same steps for the company slot, with the toast shown after the text is set.
				case REFRESH_COMPANY:
					CommUseAddrBean company = (CommUseAddrBean)msg.obj;
					companyValueTv.setText(company.getsPlaceName());
					companyDel.setVisibility(View.VISIBLE);
					Toast.makeText(SynoriaApplication.getInstance(), R.string.sCompanySuccess, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * On Yes, resets SettingUtil to its defaults, broadcasts user_info_change, redraws every
	 * switch and then sends the default visibility to the server.
	 */
	private void creatDialogOfRestore() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sDefaultSet)
				.setPositiveButton(getString(R.string.sYes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SettingUtil.getInstance().restoreSP();
						Intent intent = new Intent("user_info_change");
						sendBroadcast(intent);
						// Must run after restoreSP so the switches show the restored values rather
						// than the old ones.
						setButtonEffect();
						resetVisible();
						dialog.dismiss();
					}
				})
				.setNegativeButton(getString(R.string.sNo), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		setDialogButtonSize(alert);
	}

	/**
	 * Only runs for a logged-in user. It fetches the profile, saves the city, and resends the
	 * other profile fields with the visibility values "true" and "false"; on success it shows the
	 * friend switch on and the public switch off and saves both. A failed request does nothing,
	 * and a missing JSON key is only printed.
	 */
	private void resetVisible() {
		if (SettingUtil.getInstance().getUserId() > 0){
			HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
				@Override
				public void onSuccess(String responseStr,boolean flag) {
					try {
						JSONObject jsonObject = new JSONObject(responseStr);
						if (flag){
							String city = jsonObject.getString("city");
							SettingUtil.getInstance().setBoobuz(city);
							String country = jsonObject.getString("country");
							String language = jsonObject.getString("language");
							String avatar = jsonObject.getString("avatar");
							String category = jsonObject.getString("category");
							final HttpServicesImp.HttpRequestCallBack callBack = new HttpServicesImp.HttpRequestCallBack() {
								@Override
								public void onSuccess(String responseStr,boolean flag) {
									if (flag){
										isShowMeOnMap = true;
										// Null checks are needed because both images are left null
										// when the screen was created while logged out.
										if (buz_contact_switch_img != null) {
											buz_contact_switch_img.setImageResource(R.drawable.assist_setting_switcher_on);
										}
										if (buz_public_switch_img != null) {
											buz_public_switch_img.setImageResource(R.drawable.assist_setting_switcher_off);
										}
										SettingUtil.getInstance().setShowMeOnMap(true);
										SettingUtil.getInstance().setIsPublic(false);
									}
								}

								@Override
								public void onFailure(HttpException error, String msg) {

								}
							};
							HttpServicesImp.getInstance().setShareLocationVisibility(SettingUtil.getInstance().getUserId(),language,city,country,avatar,category,"true","false",callBack);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		}

	}

	/**
	 * Changes friend visibility in two requests: getBoobuzInfor supplies the profile fields, then
	 * setShareLocationVisibility sends them with visible as "true" or "false". Each failure path
	 * (flag false, network error, missing JSON key) flips isShowMeOnMap back to undo the flip made
	 * by clickFriendLocationSetting, closes the loading dialog and shows a toast.
	 */
	private void setVisibleToFriend(final boolean visible){
		HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String responseStr,boolean flag) {
				try {
					JSONObject jsonObject = new JSONObject(responseStr);
					if (flag){
						String city = jsonObject.getString("city");
						SettingUtil.getInstance().setBoobuz(city);
						String country = jsonObject.getString("country");
						String language = jsonObject.getString("language");
						String avatar = jsonObject.getString("avatar");
						String category = jsonObject.getString("category");
						final HttpServicesImp.HttpRequestCallBack callBack = new HttpServicesImp.HttpRequestCallBack() {
							@Override
							public void onSuccess(String responseStr,boolean flag) {
								if (flag){
									// Turning friend visibility off also turns public visibility
									// off through setIsVisible(false), so the user never stays
									// public while hidden from friends.
									if (visible){
										buz_contact_switch_img.setImageResource(R.drawable.assist_setting_switcher_on);
									}else{
										buz_contact_switch_img.setImageResource(R.drawable.assist_setting_switcher_off);
										setIsVisible(false);
									}
									// The setting is saved only after the server accepts it; until
									// then only isShowMeOnMap holds the new value.
									SettingUtil.getInstance().setShowMeOnMap(visible);
									DialogShowLogic.dimissDialog();
								}else{
									isShowMeOnMap = !isShowMeOnMap;
									Tools.showToast(R.string.sAlertModifyFail);
									DialogShowLogic.dimissDialog();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								isShowMeOnMap = !isShowMeOnMap;
								DialogShowLogic.dimissDialog();
								Tools.showToast(R.string.sGPRSNetException);
							}
						};
						HttpServicesImp.getInstance().setShareLocationVisibility(SettingUtil.getInstance().getUserId(),language,city,country,avatar,category,visible+"","",callBack);
					}else{
						isShowMeOnMap = !isShowMeOnMap;
						DialogShowLogic.dimissDialog();
						Tools.showToast(R.string.sAlertModifyFail);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					isShowMeOnMap = !isShowMeOnMap;
					DialogShowLogic.dimissDialog();
					Tools.showToast(R.string.sAlertModifyFail);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isShowMeOnMap = !isShowMeOnMap;
				DialogShowLogic.dimissDialog();
				Tools.showToast(R.string.sGPRSNetException);
			}
		});
	}
	/**
	 * Changes public visibility: it fetches the profile, then sends it through editBoobuzInfor
	 * with visible as "true" or "false". SettingUtil is updated only when the server returns a
	 * true flag, and every path closes the loading dialog that onClick showed. On failure the
	 * switch image and the setting keep their old values.
	 */
	public void setIsVisible(final boolean visible){
		HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String responseStr,boolean flag) {
				try {
					JSONObject jsonObject = new JSONObject(responseStr);
					if (flag){
						String city = jsonObject.getString("city");
						SettingUtil.getInstance().setBoobuz(city);
						String country = jsonObject.getString("country");
						String language = jsonObject.getString("language");
						String avatar = jsonObject.getString("avatar");
						String category = jsonObject.getString("category");
						final HttpServicesImp.HttpRequestCallBack callBack = new HttpServicesImp.HttpRequestCallBack() {
							@Override
							public void onSuccess(String responseStr,boolean flag) {
								if (flag){
									if (visible){
										buz_public_switch_img.setImageResource(R.drawable.assist_setting_switcher_on);
										// The new state is also passed to
										// CTopWnd.ModifyMyselfBoobuz, with 4 when turning visible
										// and 3 when turning invisible, posted to zorroHandler.
										CommonApplication.zorroHandler.post(new Runnable() {
											@Override
											public void run() {
												CTopWnd.ModifyMyselfBoobuz(SettingUtil.getInstance().getUserId(), 4);
											}
										});
										Tools.showToast(R.string.sSetVisibleSuccess);
										//是否显示提示
										if (!SettingUtil.getInstance().getVisibleTip()){
											// The tip dialog is shown while the stored visible-tip
											// flag is false; that flag is set only from this
											// dialog.
											final MapVisibleTipDialog mapVisibleTipDialog = new MapVisibleTipDialog(mContext);
											mapVisibleTipDialog.show();
											mapVisibleTipDialog.setOnDialogCheckedChangeListener(new MapVisibleTipDialog.OnDialogCheckedChangeListener() {
												@Override
												public void onChecked(boolean checked) {
													// The check box value is kept in visibletip and
													// saved only when agree is tapped, so closing the
													// dialog another way saves nothing.
													visibletip = checked;
												}
											});
											mapVisibleTipDialog.setOnDialogClickListener(new MapVisibleTipDialog.OnDialogClickListener() {
												@Override
												public void onClick(int id) {
													if (id == com.synoria.worldlist.R.id.agree){
														SettingUtil.getInstance().setVisibleTip(visibletip);
														mapVisibleTipDialog.dismiss();
													}
												}
											});
										}

										// Going public also switches friend visibility on, locally
										// only: no setShareLocationVisibility request is sent
										// here.
										if (!isShowMeOnMap){
											buz_contact_switch_img.setImageResource(R.drawable.assist_setting_switcher_on);
											isShowMeOnMap = !isShowMeOnMap;
											SettingUtil.getInstance().setShowMeOnMap(isShowMeOnMap);
										}

									}else{
										buz_public_switch_img.setImageResource(R.drawable.assist_setting_switcher_off);
										CommonApplication.zorroHandler.post(new Runnable() {
											@Override
											public void run() {
												CTopWnd.ModifyMyselfBoobuz(SettingUtil.getInstance().getUserId(), 3);

											}
										});
										Tools.showToast(R.string.sSetInVisibleSuccess);
									}
									// Runs for both directions, once the server has accepted the
									// change.
									SettingUtil.getInstance().setIsPublic(visible);
									DialogShowLogic.dimissDialog();
								}else{
									Tools.showToast(R.string.sAlertModifyFail);
									DialogShowLogic.dimissDialog();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								DialogShowLogic.dimissDialog();
								Tools.showToast(R.string.sGPRSNetException);

							}
						};
						HttpServicesImp.getInstance().editBoobuzInfor(SettingUtil.getInstance().getUserId(),language,city,country,avatar,category,visible+"",callBack);
					} else {
						DialogShowLogic.dimissDialog();
						Tools.showToast(R.string.sAlertModifyFail);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					DialogShowLogic.dimissDialog();
					Tools.showToast(R.string.sAlertModifyFail);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogShowLogic.dimissDialog();
				Tools.showToast(R.string.sGPRSNetException);
			}
		});
	}

	/**
	 * Holds the tip dialog's check box state between its check callback and the agree click in
	 * setIsVisible.
	 */
	private boolean visibletip;

	/**
	 * Bound to the looper of the thread that builds the activity; it shows the cache size text and
	 * finishes the cache clearing started in clearCache.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETE:
				Toast.makeText(NewSetActivity.this.getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
				
				break;
			case CANCLE:
				Toast.makeText(NewSetActivity.this.getApplicationContext(), "取消", Toast.LENGTH_SHORT).show();
				
				break;
			case ERROR:
				Toast.makeText(NewSetActivity.this.getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
				
				break;
			case CACHESIZE:
				String cacheSize = msg.obj.toString();
				//显示缓存大小
				NewSetActivity.this.cacheSizeTv.setText(cacheSize);
				break;

			// Closes the loading dialog from clearCache and starts a new size measurement, so the
			// label shows the size after clearing.
			case CLEARCACHE:
				DialogShowLogic.dimissDialog();
				getCacheSize();
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Flips isShowMeOnMap, sends the matching server request, and then, without waiting for that
	 * request, rewrites each IM contact's permission so isAllowContactsGetPosition equals the new
	 * value. For example, false becomes true and calls setVisibleToFriend(true); if that request
	 * fails the field goes back to false, but the contact updates already started keep true.
	 */
	private void clickFriendLocationSetting() {
		isShowMeOnMap = !isShowMeOnMap;
		// Turning on always sends a request, with no loading dialog. Turning off sends one, with a
		// loading dialog, only when the saved setting is still true; otherwise only the contact
		// permissions are rewritten.
		if (isShowMeOnMap) {
			//友人可见
			setVisibleToFriend(true);
		}else if (SettingUtil.getInstance().isShowMeOnMap()){
			DialogShowLogic.showDialog(mContext,mContext.getString(R.string.sLoading), true);
			setVisibleToFriend(false);
		}
		final List<BaseContactBean> contactBeans = ImDb.getAllContact();
		if (contactBeans != null && contactBeans.size() > 0) {
			// Copied into a final local because the anonymous threads need one, and because the
			// field itself may be flipped back later by the request callbacks.
			final boolean finalIsShowMeOnMap = isShowMeOnMap;
			for (int i = 0; i < contactBeans.size(); i++) {//同步每个联系人的位置权限
				final BaseContactBean bean = contactBeans.get(i);

				// One thread per contact, so a long contact list starts that many threads at once.
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						// A null or "default" permission keeps the defaults below: chat, see
						// experience and see other experience allowed, see position refused, map
						// photo allowed.
						String permission = bean.getFpermission();
						boolean isCanChat = true;
						boolean isCanSeeExperience = true;
						boolean isCanSeePos = false;
						boolean isSeeOtherExperience = true;
						boolean isSeeMapPhoto = true;

						// If parsing stops partway with a JSONException, the keys read before the
						// failure keep their parsed values and the rest keep their defaults;
						// isSeeMapPhoto alone is optional and falls back to true.
						if (permission != null && !permission.equals("default")) {
							try {
								JSONObject jsonObject = new JSONObject(permission);
								isCanChat = jsonObject.getBoolean("isCanChat");
								isCanSeeExperience = jsonObject.getBoolean("isCanSeeExperience");
								isCanSeePos = jsonObject.getBoolean("isCanSeePos");
								isSeeOtherExperience = jsonObject.getBoolean("isSeeOtherExperience");
								isSeeMapPhoto = jsonObject.optBoolean("isSeeMapPhoto", true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						try {
							final JSONObject obj = new JSONObject();
							obj.put("isCanChat", isCanChat);
							obj.put("isCanSeeExperience", isCanSeeExperience);
							obj.put("isCanSeePos", isCanSeePos);
							obj.put("isSeeOtherExperience", isSeeOtherExperience);
							obj.put("isSeeMapPhoto", isSeeMapPhoto);
							// The only field this method changes; the other five are written back
							// as read, so a contact with "default" ends up with the five defaults
							// plus this flag.
							obj.put("isAllowContactsGetPosition", finalIsShowMeOnMap);

							// The local ImDb copy is updated only when the server reports success,
							// so on failure the stored permission keeps its old text.
							ChatHttpImp.setFriedPermission(bean.rid, obj.toString(), new ChatHttpImp.ChatCallback() {
								@Override
								public void onSuccess(Object result, boolean falg) {
									if (falg) {
										ImDb.updateFriendPermission(bean.rid, obj.toString());
									}
								}

								@Override
								public void onFailure(Exception errorMsg, String msg) {
								}
							});
						} catch (Exception e) {
							// Logs the contact's name with the error message; that contact's
							// update is skipped and the other threads carry on.
							Debuglog.i("userpermission",bean.name+"  失败 "+e.getMessage());
							e.printStackTrace();
						}
					}
				}).start();
			}
		}

	}

}
