/*
 * Builds the app's side menu as a RelativeLayout. It inflates one layout, finds its views, mirrors
 * flags stored in SettingUtil into switch images, and sends every registered click to a single
 * onClick that dispatches on the view id. A click either flips a stored flag and redraws its
 * switch, starts an activity, posts a CTopWnd call to CommonApplication.zorroHandler, or hands an
 * id or code to the host through MenuClickCallBack. initData fills listData in the background from
 * unread chat sessions and notifications, and the item click and long-click handlers read that
 * list with positions shifted by one. Making the user public or hidden runs through two chained
 * HTTP calls in setIsVisible, while the contact-visibility switch pushes a new permission JSON to
 * each contact on its own thread.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.common.file.FileUtil;
import com.common.jnibean.SearchResultItem;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.tools.SwitchAppUtils;
import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.CustomerServiceChatActivity;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.StringUtil;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.ContactOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.LanguageActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.MyMapDownloadActivity;
import com.synoria.map.NewAboutActivity;
import com.synoria.map.OrderFragmentActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.ShareActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MenuBean;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.bean.StartAppStateBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.NotificationLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.tencent.stat.StatService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, item-click and item-long-click listeners itself. Every view wired in
 * initView and initListener passes this, so one onClick handles them all by id. The lint
 * suppression covers the inflate call that has a null parent.
 */
@SuppressLint("InflateParams")
public class MenuView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Rows for the helicopter, street and DEM modes. initView hides all three when
	 * CommonVersionDef.IS_FOUR_DIMENSIONS is set.
	 */
	private LinearLayout street_view_layout,helicopter_view_layout,dem_view_layout;
	private Intent intent;
	/**
	 * Message codes for handler. Code 3 carries whether the local-address row shows and code 4
	 * whether the traffic row shows, each as a Boolean in obj.
	 */
	private final int IS_SHOW_LOCAL_ADRESS_BTN = 3;
	private final int IS_SHOW_TRAFFICFLOW_BTN = 4;
	private int currType = 3;
	private SimpleDraweeView topImageView;
	private Context mContext;
	/**
	 * Root of the inflated menu layout. initView looks up every child from it and then adds it as
	 * this view's only added child.
	 */
	View view;
	private ProgressBar downloadingProgress;
	private TextView  AboutTv,  downloadMsgText,time_tv,orderTv,boobuzOnMapTv,momentsOnMapTv,tv_layer_2d,tv_layer_3d,road_show_tv,local_name_tv,tv_name_3DMap,
            tv_name_3DBuilding,tv_name_3DLandmark,boobuz_tv,snapshot_tv,tv_world_moments,tv_map_photo,tv_sponsor_poi,tv_map_download;
	private TextView languageTv, currencyTv, currencyValueTv, downloadMapTv,languageValueTv, publilcTv,restoreTv,contactTv,contactTipTv,wifiAutoTv,questionTv;
	private TextView unread_msg_number;
	public TextView userNameView;
	private View menuLayoutView,aboutView, boobuzOnMapView,momentsOnMapView, wifiAutoView,rl_3DLandmark;
	private View mapDownloadingView, topView, switchToTrip,orderView,restoreView, ll_layer_2d,ll_layer_3d, rl_local_info,rl_name_3DMap, rl_name_3DBuilding,
            rl_boobuz,rl_snapshort, rl_world_moments, rl_map_photo,rl_sponsor_poi,rl_map_download,rl_tour_tts;
	private ImageView toNormalMapImg, toSatelliteImg, toStreetImg, toArImg, toDemImg, toHelicopterImg,
			to720Img, QRCodeImg, scanQRCodeImg, isPublicImg, isContactImg,iv_layer_2d, iv_layer_3d,road_show_state_img,local_name_img
            , iv_name_3DMap,iv_name_3DBuilding,iv_name_3DLandmark,boobuz_img,snapshot_img,iv_world_moments,iv_map_photo,iv_sponsor_poi
            ,iv_tour_tts;
	private ImageView wifiAutoSwitchImg,boobuzOnMapSwitchImg,momentsOnMapSwitchImg;
	private ImageView tripImg,sharingImg,nextImg, msg_state;
	public CircleImageView userPhotoView;
	/**
	 * Rows behind the menu's list: unread chat sessions and notifications merged in initData.
	 * onItemClick and onItemLongClick read the entry at position minus one. The list is null until
	 * initData's task starts, and both handlers return early when it is null or empty.
	 */
	List<MenuBean> listData;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the view. initMenuView sends both row-visibility messages through it, so those
	 * changes run later on that looper.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IS_SHOW_LOCAL_ADRESS_BTN:
				// obj must be a Boolean. initMenuView sends an autoboxed boolean; any other type
				// here would throw ClassCastException.
				boolean isShowLocalAdress = (Boolean) msg.obj;
				if(!isShowLocalAdress){
					rl_local_info.setVisibility(View.GONE);
				}else{
					rl_local_info.setVisibility(View.VISIBLE);
				}
				break;
			case IS_SHOW_TRAFFICFLOW_BTN:
				boolean isTrafficAvilable = (Boolean) msg.obj;
				if(!isTrafficAvilable){
					rl_road_show.setVisibility(View.GONE);
				}else{					
				rl_road_show.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * Host hook set through setClickCallback. Each use checks for null, so clicks still work with
	 * no callback set; they just forward nothing.
	 */
	private MenuClickCallBack clickback;

	private LinearLayout buz_public_view, buz_contact_view;
	private View buz_public_topline, buz_contact_topline;

	/**
	 * String arrays from resources, indexed by the stored language and currency settings. An index
	 * outside either array makes initView and setLanguage throw ArrayIndexOutOfBoundsException.
	 */
	private String[] languageArr, currencyArrs;
	private int language, currency;
	/**
	 * Local copy of SettingUtil.isShowMeOnMap. The contact row flips this copy first and saves it
	 * afterwards, and setIsVisible reads it to decide whether to switch the contact row on as
	 * well.
	 */
	private boolean isShowMeOnMap = false;//是否在地图上显示我

	public void setClickCallback(MenuClickCallBack clickback) {
		this.clickback = clickback;
	}
	
	/**
	 * Both constructors store the context and build the whole menu at once, so every view field is
	 * set before any public method runs. setButtonEffect later casts this context to Activity.
	 */
	public MenuView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	/**
	 * 初始化菜单
	 */
	private void initView() {
		// Order matters here. Fields must be found before initSatellite, initStreetState and
		// initListener touch them, and addView comes last so the tree is attached only after it is
		// fully wired.
		languageArr = getResources().getStringArray(R.array.language_type);
		currencyArrs = getResources().getStringArray(R.array.currency_type);
		// Inflated without a parent, so the layout root's own layout_ attributes are dropped.
		// addView at the end attaches it with the default parameters that RelativeLayout
		// generates.
		view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.menu_view, null);
		downloadMsgText = (TextView) view.findViewById(com.synoria.worldlist.R.id.download_msg_text);
		downloadingProgress = (ProgressBar) view.findViewById(R.id.downloading_progressbar);
		mapDownloadingView = view.findViewById(com.synoria.worldlist.R.id.map_downloading_view);
		// Tapping the download progress row opens the same map download page as the menu row,
		// because onClick handles both ids in one branch.
		mapDownloadingView.setOnClickListener(this);
		menuLayoutView = view.findViewById(com.synoria.worldlist.R.id.menu_layout);

		toNormalMapImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.to_normal_map_img);
		toSatelliteImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.to_satellite_img);
		toStreetImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.to_street_img);
		toArImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.to_ar_img);
		toHelicopterImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.to_helicopter_img);
		to720Img = (ImageView) view.findViewById(com.synoria.worldlist.R.id.to_720_img);
		toDemImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.to_dem_img);
		toNormalMapImg.setOnClickListener(this);
		toSatelliteImg.setOnClickListener(this);
		toStreetImg.setOnClickListener(this);
		toArImg.setOnClickListener(this);
		toHelicopterImg.setOnClickListener(this);
		to720Img.setOnClickListener(this);
		toDemImg.setOnClickListener(this);
		// Must run after the map-mode images are found, since both methods set the selected state
		// on them.
		initSatellite();
		initStreetState();

		topView = view.findViewById(com.synoria.worldlist.R.id.top_view);
		topImageView = (SimpleDraweeView) view.findViewById(com.synoria.worldlist.R.id.buz_menu_top_image);

		userPhotoView = (CircleImageView) view.findViewById(com.synoria.worldlist.R.id.user_photo);
		userNameView = (TextView) view.findViewById(com.synoria.worldlist.R.id.user_name);
		tripImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.img_switch_to_trip);
		switchToTrip = view.findViewById(com.synoria.worldlist.R.id.ll_switch_to_trip);
		nextImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.user_next);

		QRCodeImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.imageview_qr);
		scanQRCodeImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.imageview_scan_qr);
		unread_msg_number = (TextView) view.findViewById(com.synoria.worldlist.R.id.customer_service_unread_msg_number);

		view.findViewById(com.synoria.worldlist.R.id.buz_question_view).setOnClickListener(this);
		questionTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.buz_question_tv);
		wifiAutoTv= (TextView) view.findViewById(com.synoria.worldlist.R.id.map_wifi_auto_download_tv);
		boobuzOnMapTv= (TextView) view.findViewById(com.synoria.worldlist.R.id.boobuz_on_map_tv);
		momentsOnMapTv= (TextView) view.findViewById(com.synoria.worldlist.R.id.moments_on_map_tv);
		restoreTv= (TextView) view.findViewById(com.synoria.worldlist.R.id.restore_tv);
		AboutTv= (TextView) view.findViewById(com.synoria.worldlist.R.id.about_tv);
		wifiAutoView = view.findViewById(com.synoria.worldlist.R.id.map_wifi_auto_download_view);
		wifiAutoSwitchImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.map_wifi_auto_download_switch);
		orderTv= (TextView) view.findViewById(com.synoria.worldlist.R.id.buz_order_tv);


		aboutView= view.findViewById(com.synoria.worldlist.R.id.about_view);
		restoreView= view.findViewById(com.synoria.worldlist.R.id.restore_view);
		boobuzOnMapView=view.findViewById(com.synoria.worldlist.R.id.boobuz_on_map_view);
		momentsOnMapView=view.findViewById(com.synoria.worldlist.R.id.moments_on_map_view);

		boobuzOnMapSwitchImg= (ImageView) view.findViewById(com.synoria.worldlist.R.id.boobuz_on_map_switch);
		momentsOnMapSwitchImg=(ImageView) view.findViewById(com.synoria.worldlist.R.id.moments_on_map_switch);

		//Boobuz Chat
		boobuz_chat = view.findViewById(com.synoria.worldlist.R.id.customer_service_chat);
		msg_state = (ImageView) view.findViewById(com.synoria.worldlist.R.id.msg_state);
		message = (TextView) view.findViewById(R.id.message);
		time_tv = (TextView) view.findViewById(com.synoria.worldlist.R.id.time_tv);
		sharingImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.share_next_img);
		orderView= view.findViewById(com.synoria.worldlist.R.id.buz_order_view);

		view.findViewById(com.synoria.worldlist.R.id.buz_map_download_view).setOnClickListener(this);
		view.findViewById(com.synoria.worldlist.R.id.buz_question_view).setOnClickListener(this);
		view.findViewById(com.synoria.worldlist.R.id.buz_language_view).setOnClickListener(this);
		view.findViewById(com.synoria.worldlist.R.id.share_next_img).setOnClickListener(this);
		view.findViewById(com.synoria.worldlist.R.id.buz_currency_view).setOnClickListener(this);
		orderView.setOnClickListener(this);
		view.findViewById(R.id.backBtn).setOnClickListener(this);
		aboutView.setOnClickListener(this);
		boobuz_chat.setOnClickListener(this);
		restoreView.setOnClickListener(this);
		wifiAutoView.setOnClickListener(this);
		sharingImg.setOnClickListener(this);
		momentsOnMapView.setOnClickListener(this);
		boobuzOnMapView.setOnClickListener(this);
		buz_public_view = (LinearLayout) view
				.findViewById(com.synoria.worldlist.R.id.buz_public_view);
		buz_contact_view = (LinearLayout) view
				.findViewById(com.synoria.worldlist.R.id.buz_contact_view);
		buz_public_topline = view.findViewById(com.synoria.worldlist.R.id.buz_public_topline);
		buz_contact_topline = view.findViewById(com.synoria.worldlist.R.id.buz_contact_topline);
		buz_public_view.setOnClickListener(this);
		buz_contact_view.setOnClickListener(this);
        isPublicImg = (ImageView) view
				.findViewById(com.synoria.worldlist.R.id.buz_public_switch_img);
		isContactImg = (ImageView) view
				.findViewById(com.synoria.worldlist.R.id.buz_contact_switch_img);
		// publicStatus and contactStatus mirror the two visibility switches as "1" or "0". Both
		// are written together, for example as "1,0", into the positionStatus file when either
		// switch changes.
		if (SettingUtil.getInstance().getIsPublic()) {
			isPublicImg.setImageResource(R.drawable.assist_setting_switcher_on);
            publicStatus="1";
		} else {
            publicStatus="0";
			isPublicImg
					.setImageResource(R.drawable.assist_setting_switcher_off);
		}
		// Seeds the local copy that the contact row later toggles. setButtonEffect reads the same
		// setting again.
		isShowMeOnMap = SettingUtil.getInstance().isShowMeOnMap();
		if (isShowMeOnMap) {
			isContactImg
					.setImageResource(R.drawable.assist_setting_switcher_on);
            isShowMeOnMap=true;
             contactStatus="1";
		} else {
			isContactImg
					.setImageResource(R.drawable.assist_setting_switcher_off);
            isShowMeOnMap=false;
            contactStatus="0";
		}

		downloadMapTv = (TextView) view
				.findViewById(com.synoria.worldlist.R.id.buz_map_download_tv);
		currencyTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.buz_currency_tv);
		currencyValueTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.buz_currency_value_tv);
		languageTv = (TextView) view
				.findViewById(com.synoria.worldlist.R.id.buz_language_tv);
		languageValueTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.buz_language_value);
		publilcTv = (TextView) view
				.findViewById(com.synoria.worldlist.R.id.buz_public_tv);
		contactTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.buz_contact_tv);
		contactTipTv = (TextView) view
				.findViewById(com.synoria.worldlist.R.id.buz_contact_tip_tv);
		// Reads the stored indexes into fields. setLanguage reads them again, so a changed setting
		// shows once the texts are refreshed.
		language = SettingUtil.getInstance().getLanguage();
		currency = SettingUtil.getInstance().getCurrency();
		languageValueTv.setText(languageArr[language]);
		currencyValueTv.setText(currencyArrs[currency]);
		orderTv=(TextView)view.findViewById(com.synoria.worldlist.R.id.buz_order_tv);
		
		ll_layer_2d= view.findViewById(com.synoria.worldlist.R.id.ll_layer_2d);
		ll_layer_3d=view.findViewById(com.synoria.worldlist.R.id.ll_layer_3d);

		tv_layer_2d=(TextView)view.findViewById(com.synoria.worldlist.R.id.tv_layer_2d);
		tv_layer_3d=(TextView)view.findViewById(com.synoria.worldlist.R.id.tv_layer_3d);

		iv_layer_2d=(ImageView)view.findViewById(com.synoria.worldlist.R.id.iv_layer_2d);
		iv_layer_3d=(ImageView)view.findViewById(com.synoria.worldlist.R.id.iv_layer_3d);

        rl_road_show= view.findViewById(com.synoria.worldlist.R.id.rl_road_show);
		road_show_state_img=(ImageView)view.findViewById(com.synoria.worldlist.R.id.road_show_state_img);

		road_show_tv=(TextView)view.findViewById(com.synoria.worldlist.R.id.road_show_tv);

        rl_local_info= view.findViewById(com.synoria.worldlist.R.id.rl_local_info);
		local_name_img=(ImageView)view.findViewById(com.synoria.worldlist.R.id.local_name_img);

		local_name_tv=(TextView)view.findViewById(com.synoria.worldlist.R.id.local_name_tv);

        rl_name_3DMap= view.findViewById(com.synoria.worldlist.R.id.rl_name_3DMap);
		iv_name_3DMap=(ImageView)view.findViewById(com.synoria.worldlist.R.id.iv_name_3DMap);

		tv_name_3DMap=(TextView)view.findViewById(com.synoria.worldlist.R.id.tv_name_3DMap);

        rl_name_3DBuilding= view.findViewById(com.synoria.worldlist.R.id.rl_name_3DBuilding);
		iv_name_3DBuilding=(ImageView)view.findViewById(com.synoria.worldlist.R.id.iv_name_3DBuilding);

		tv_name_3DBuilding=(TextView)view.findViewById(com.synoria.worldlist.R.id.tv_name_3DBuilding);

        rl_3DLandmark= view.findViewById(com.synoria.worldlist.R.id.rl_3Dlandmark);
		iv_name_3DLandmark=(ImageView)view.findViewById(com.synoria.worldlist.R.id.iv_name_3Dlandmark);

		tv_name_3DLandmark=(TextView)view.findViewById(com.synoria.worldlist.R.id.tv_name_3Dlandmark);

        rl_boobuz= view.findViewById(com.synoria.worldlist.R.id.rl_boobuz);
		boobuz_img=(ImageView)view.findViewById(com.synoria.worldlist.R.id.boobuz_img);

		boobuz_tv=(TextView)view.findViewById(com.synoria.worldlist.R.id.boobuz_tv);

        rl_snapshort= view.findViewById(com.synoria.worldlist.R.id.rl_snapshort);
		snapshot_img=(ImageView)view.findViewById(com.synoria.worldlist.R.id.snapshot_img);

        rl_world_moments= view.findViewById(com.synoria.worldlist.R.id.rl_world_moments);
		iv_world_moments=(ImageView)view.findViewById(com.synoria.worldlist.R.id.iv_world_moments);

        rl_map_photo= view.findViewById(com.synoria.worldlist.R.id.rl_map_photo);

        rl_sponsor_poi= view.findViewById(com.synoria.worldlist.R.id.rl_sponsor_poi);
		iv_sponsor_poi=(ImageView)view.findViewById(com.synoria.worldlist.R.id.iv_sponsor_poi);

        rl_map_download= view.findViewById(com.synoria.worldlist.R.id.rl_map_download);

        iv_map_photo=(ImageView)view.findViewById(com.synoria.worldlist.R.id.iv_map_photo);


		snapshot_tv=(TextView)view.findViewById(com.synoria.worldlist.R.id.snapshot_tv);

		tv_world_moments=(TextView)view.findViewById(com.synoria.worldlist.R.id.tv_world_moments);

		tv_map_photo=(TextView)view.findViewById(com.synoria.worldlist.R.id.tv_map_photo);

		tv_sponsor_poi=(TextView)view.findViewById(com.synoria.worldlist.R.id.tv_sponsor_poi);
		tv_map_download=(TextView)view.findViewById(com.synoria.worldlist.R.id.tv_map_download);

        iv_tour_tts=(ImageView)view.findViewById(com.synoria.worldlist.R.id.iv_tour_tts);
        rl_tour_tts= view.findViewById(com.synoria.worldlist.R.id.rl_tour_tts);
        helicopter_view_layout=(LinearLayout) view.findViewById(com.synoria.worldlist.R.id.helicopter_view_layout);
		street_view_layout=(LinearLayout) view.findViewById(com.synoria.worldlist.R.id.street_view_layout);
		ll_helicopter_view=(LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_helicopter_view);
		dem_view_layout=(LinearLayout) view.findViewById(com.synoria.worldlist.R.id.dem_view_layout);
		// The tour TTS switch is drawn from its stored state only here and in its own onClick
		// branch. Neither initStatus nor initMenuView redraws it.
		if(SettingUtil.getInstance().getTourTTsState()){
			iv_tour_tts.setImageResource(R.drawable.assist_setting_switcher_on);
		}else{
			iv_tour_tts.setImageResource(R.drawable.assist_setting_switcher_off);
		}
		// With IS_FOUR_DIMENSIONS set, the three mode rows are GONE. Their images still get
		// listeners, but hidden rows receive no taps.
		if(CommonVersionDef.IS_FOUR_DIMENSIONS){
			helicopter_view_layout.setVisibility(GONE);
			street_view_layout.setVisibility(GONE);
			dem_view_layout.setVisibility(GONE);
		}
        // initListener dereferences the fields found above, so it cannot move earlier in this
        // method.
        initListener();
		addView(view);
		
	}
	/**
	 * Selects exactly one of the normal-map and satellite images, based on the stored satellite
	 * flag. setSatelliteImg does the same from an explicit value without reading settings.
	 */
	public void initSatellite(){
		if(SettingUtil.getInstance().getShowSatelliteState()){
			toSatelliteImg.setSelected(true);
			toNormalMapImg.setSelected(false);
		}else{
			toNormalMapImg.setSelected(true);
			toSatelliteImg.setSelected(false);
		}
	}

	/**
	 * Mirrors the stored street-view flag onto the street image's selected state. onClick toggles
	 * the flag and the image together.
	 */
	public void initStreetState(){
		if(SettingUtil.getInstance().getShowStreetState()){
			toStreetImg.setSelected(true);
		}else{
			toStreetImg.setSelected(false);
		}
	}
	
	/**
	 * Refreshes the switch images and all labels from stored settings. The layer-panel switches
	 * are not included here; initMenuView redraws those.
	 */
	public void initStatus(){
		setButtonEffect();
		setLanguage();

	}
	/**
	 * 设置按钮效果
	 */
	private void setButtonEffect() {
		// mContext must be an Activity; a plain Context here throws ClassCastException. The
		// TypedArray is recycled at the end of the method.
		TypedArray mTypedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);

		// Besides the images, this also resets publicStatus, contactStatus, boobuzStatus,
		// momentStatus and isShowMeOnMap from settings. That is why the restore dialog calls it
		// after defaults are restored.
		if (SettingUtil.getInstance().isWifiAutoState()) {
			wifiAutoSwitchImg.setImageResource(R.drawable.assist_setting_switcher_on);
		} else {
			wifiAutoSwitchImg.setImageResource(R.drawable.assist_setting_switcher_off);
		}
        if(SettingUtil.getInstance().getShowBoobuzState()){
            boobuzOnMapSwitchImg.setImageResource(R.drawable.assist_setting_switcher_on);
             boobuzStatus="1";
        }else{
            boobuzStatus="0";
            boobuzOnMapSwitchImg.setImageResource(R.drawable.assist_setting_switcher_off);
        }
        if(SettingUtil.getInstance().getShowSnapshortState()){
            momentStatus="1";
            momentsOnMapSwitchImg.setImageResource(R.drawable.assist_setting_switcher_on);
        }else{
            momentStatus="0";
            momentsOnMapSwitchImg.setImageResource(R.drawable.assist_setting_switcher_off);
        }
		if (SettingUtil.getInstance().getIsPublic()) {
			isPublicImg.setImageResource(R.drawable.assist_setting_switcher_on);
            publicStatus="1";
		} else {
			isPublicImg.setImageResource(R.drawable.assist_setting_switcher_off);
            publicStatus="0";

		}
		if (SettingUtil.getInstance().isShowMeOnMap()) {
			isContactImg.setImageResource(R.drawable.assist_setting_switcher_on);
            isShowMeOnMap=true;
            contactStatus="1";
		} else {
			isContactImg.setImageResource(R.drawable.assist_setting_switcher_off);
            isShowMeOnMap=false;
            contactStatus="0";
		}
		mTypedArray.recycle();
	}



	/**
	 * Chooses a one-line preview for a chat message by its type. Text containing "[/g" shows the
	 * sticker label. Other non-empty text is converted with StringUtil.Unicode2GBK and rendered by
	 * NewExpressionUtil at 0.5 scale. An empty or null body is set as is. Image, video, voice,
	 * file and both share types show fixed labels. Reserved, nodisplay and unknown types clear the
	 * view.
	 */
	private void setTextMsg(CustomerChatBean customerChatBean, TextView msg_view) {
		if ("msg_type_text".equals(customerChatBean.getType())) {
			if (!TextUtils.isEmpty(customerChatBean.getMsgBody())) {
				if (customerChatBean.getMsgBody().contains("[/g")) {
					msg_view.setText(R.string.sChatSticker);
				} else {
					msg_view.setText(NewExpressionUtil.getText (mContext, StringUtil.Unicode2GBK(customerChatBean.getMsgBody()),0.5f));
				}
			}else{
				msg_view.setText(customerChatBean.getMsgBody());
			}
		} else if ("msg_type_img".equals(customerChatBean.getType())) {
			msg_view.setText(R.string.sChatPicture);
		} else if ("msg_type_video".equals(customerChatBean.getType())) {
			msg_view.setText(R.string.sChatVideo);
		} else if ("msg_type_voice".equals(customerChatBean.getType())) {
			msg_view.setText(R.string.sChatVoice);
		} else if ("msg_type_share_poi".equals(customerChatBean.getType())) {
			msg_view.setText(R.string.sShare);
		} else if ("msg_type_file".equals(customerChatBean.getType())) {
			msg_view.setText(R.string.Files);
		} else if ("msg_type_reserved_field".equals(customerChatBean.getType())) {
			msg_view.setText("");
		} else if ("msg_type_nodisplay".equals(customerChatBean.getType())) {
			msg_view.setText("");
		}else if ("msg_type_share_app".equals(customerChatBean.getType())) {
			msg_view.setText(R.string.sShare);
		}else{
			msg_view.setText("");
		}
	}

	/**
	 * 按16:9设置顶部图片高度
	 */
	public void initTopImageHeight(int screenWidth) {
		// Integer math keeps a 16:9 ratio: a width of 1080 gives 1080 * 9 / 16 = 607, with the .5
		// dropped. Multiplying first matters, because 9 / 16 alone is 0 in integer division.
		int h = screenWidth * 9 / 16;
		ViewGroup.LayoutParams lp = topImageView.getLayoutParams();
		lp.height = h;
		// The params are set again because setLayoutParams is what requests a new layout. Changing
		// the height field alone does not.
		topImageView.setLayoutParams(lp);
	}


	/**
	 * Loads menu rows off the main thread. Unread chat sessions from SessionLogic and unread
	 * notifications from NotificationOperDb are merged, sorted by time, and stored in listData.
	 * synchronized only guards starting the task; the work runs later on AsyncTask's worker, and
	 * onPostExecute adds nothing to the view.
	 */
	public synchronized  void initData() {
		new AsyncTask<String, Void, List<MenuBean>>() {

			@Override
			protected synchronized List<MenuBean> doInBackground(
					String... params) {
				// listData is replaced with a new empty list at the start. A row tap that lands
				// while this runs can find it empty and return early.
				listData = new ArrayList<>();
				final List<ChatSessionBean> sessionBeanList = SessionLogic.getInstance().getTop6UnreadSessionMsgs();
				final List<NotificationBean> notificationBeans = NotificationOperDb.getInstance().getTop6UnreadNotifications();
				// The merge goes through a separate list, so listData receives the rows only after
				// they are sorted.
				List<MenuBean> list = new ArrayList<>();
				list.clear();
				// A null or empty result from either source is skipped, so the other source's rows
				// are still shown.
				if (sessionBeanList != null && sessionBeanList.size() > 0) {
					list.addAll(sessionBeanList);
				}

				if (notificationBeans != null && notificationBeans.size() > 0) {
					list.addAll(notificationBeans);
				}
				if (list.size()>0) {
					// The comparator takes rhs time minus lhs time, which reverses ascending
					// order, so a later time sorts ahead of an earlier one.
					Collections.sort(list, new Comparator<MenuBean>() {
						@Override
						public int compare(MenuBean lhs, MenuBean rhs) {
							long betweennum = rhs.getTime() - lhs.getTime();
							return (int) betweennum;
						}
					});

					listData.addAll(list);
				}

				if (listData!=null && listData.size()>0 && listData.size() > 100) {
					listData = listData.subList(0,99);
				}

				return listData;
			}

			@Override
			protected synchronized void onPostExecute(List<MenuBean> sessionBeans) {
				super.onPostExecute(sessionBeans);
			}

		}.execute("hkjshk");
	}
	
	
	
	
	/**
	 * Opens whatever a tapped row stands for. Rows are read at position minus one: position 1
	 * opens listData[0], and position 0 gives index -1 and does nothing. Chat sessions open their
	 * chat screen, notifications open their target and are marked read, and StartAppStateBean rows
	 * run a branch keyed by message type.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listData==null || listData.size()<=0) {
			return;
		}
		int index = position-1;
		if (index>=0) {
			MenuBean obj = listData.get(index);
			if (obj instanceof ChatSessionBean) {
				ChatSessionBean sessionBean = (ChatSessionBean) obj;
				// The chat type picks the screen. "chat" passes the sender's id and nickname,
				// "groupChat" and "callcenterChat" pass the whole bean, and any other chat type
				// opens nothing.
				if (sessionBean.getChatType().equals("chat")) {
					Intent intent = new Intent(mContext, SingleChatActivity.class);
					intent.putExtra("toUserId", sessionBean.getFromUserId());
					intent.putExtra("toUserNickname", sessionBean.getFromUserNickName());
					mContext.startActivity(intent);
				} else if (sessionBean.getChatType().equals("groupChat")) {
					Intent intent = new Intent(mContext, MultiChatActivity.class);
					intent.putExtra("ChatSessionBean", sessionBean);
					mContext.startActivity(intent);
				} else if (sessionBean.getChatType().equals("callcenterChat")) {
					// This intent is built on the application context but started from mContext,
					// like the other two.
					Intent intent = new Intent(SynoriaApplication.getInstance(), CallcenterChatActivity.class);
					intent.putExtra("ChatSessionBean", sessionBean);
					mContext.startActivity(intent);
				}
			}else if (obj instanceof NotificationBean) {
				// Order: open the target described by the JSON body, then remove the system
				// notification, then mark the stored row read by id and message type.
				NotificationBean notificationBean = (NotificationBean) obj;
				clickNotification(notificationBean.getMsgBody());
				Tools.cancelNotification(notificationBean.getNotificationId(), mContext);
				NotificationOperDb.getInstance().unreadToReaded(notificationBean.getId(), notificationBean.getMsgType());
			}else if (obj instanceof StartAppStateBean) {
				StartAppStateBean startAppStateBean = (StartAppStateBean) obj;
				//按状态类型处理，未列出的类型不记录统计
				int type = 0;
				// type echoes the handled message type and is recorded through StaticRecordLogic
				// after the switch. A type that reaches default stays 0 and is not recorded. The
				// 100000004 case records its type and does nothing else.
				switch (startAppStateBean.getMsgType()) {
					case 100000012:{
						type = 100000012;
						// The map center package id is read from CTopWnd and passed to the
						// download page, the same way the menu's own download row does.
						int mapPackageId = CTopWnd.GetMapCenterPackageId();
						Intent intent=new Intent(mContext,MyMapDownloadActivity.class);
						intent.putExtra("mapPackageId", mapPackageId);
						mContext.startActivity(intent);
					}
						break;
					case 100000003:{
						type = 100000003;
						Intent intent = new Intent(mContext, MapActivity.class);
						intent.putExtra("fromMenuView", 1);
						mContext.startActivity(intent);
					}
						break;
					case 100000004:{
						type = 100000004;
					}
						break;
					case 100000005:{
						type = 100000005;
						// These two codes are not handled here. They go to the host through the
						// callback, which receives the code in the place where other calls pass a
						// view id.
						if (clickback!=null) {
							clickback.onClick(100000005);
						}
					}
						break;
					case 100000006:{
						type = 100000006;
						if (clickback!=null) {
							clickback.onClick(100000006);
						}
					}
						break;
					case 100000007:{
						type = 100000007;
						Intent intent = new Intent(mContext, ShareActivity.class);
						mContext.startActivity(intent);
					}
						break;
					case 100000008:{
						type = 100000008;
						// The call center room is fetched only when UserLogic reports a logged-in
						// user. Otherwise this case records its type and opens nothing.
						if (UserLogic.isLoginSuccess(mContext, null)) {
							// FutureTask.run executes the callable right here on the calling
							// thread, so get returns at once with its result. Any exception from
							// the lookup arrives wrapped in ExecutionException, is printed, and
							// leaves the bean null.
							FutureTask<CallCenterRoomBean> task = new FutureTask<CallCenterRoomBean>(new Callable<CallCenterRoomBean>() {
								@Override
								public CallCenterRoomBean call() throws Exception {
									return CallCenterLogic.getInstance().getSelfInCallcenterInfo(1L);
								}
							});
							task.run();


								CallCenterRoomBean callCenterRoomBean = null;
							try {
								callCenterRoomBean = task.get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
								// Assigns the shared intent field, which several onClick branches
								// also overwrite.
								intent = new Intent(mContext, CallcenterChatActivity.class);
								ChatSessionBean chatSessionInfo = new ChatSessionBean();
								// If the lookup returns a room, the session takes its JID, name
								// and id. Otherwise it falls back to room id 1 with a JID built
								// from VersionDef.XMPP_SERVICE_NAME. Both paths set softinput to
								// true and pass the room bean, which is null in the fallback.
								if (callCenterRoomBean != null) {
									chatSessionInfo.setRoomJid(callCenterRoomBean.getCallcenterJID());
									chatSessionInfo.setRoomName(callCenterRoomBean.getCallcenterName());
									chatSessionInfo.setToUserId(SettingUtil.getInstance().getUserId());
									chatSessionInfo.setRoomID(callCenterRoomBean.getCallcenterID());
									chatSessionInfo.setContent("");
									chatSessionInfo.setType("msg_type_text");
									chatSessionInfo.setIsdispose("0");
									chatSessionInfo.setChatType("callcenterChat");
									chatSessionInfo.setNotReadCount(0);
									chatSessionInfo.setTime(DateUtils.getCurrTime());
									intent.putExtra("ChatSessionBean", chatSessionInfo);
									intent.putExtra("CallCenterRoomBean", callCenterRoomBean);
									intent.putExtra("softinput", true);
									mContext.startActivity(intent);
								} else {
									chatSessionInfo.setRoomJid("boobuzteam@callcenter." + VersionDef.XMPP_SERVICE_NAME);
									chatSessionInfo.setRoomName("sCallCenterGroup1");
									chatSessionInfo.setToUserId(SettingUtil.getInstance().getUserId());
									chatSessionInfo.setRoomID(1L);
									chatSessionInfo.setContent("");
									chatSessionInfo.setType("msg_type_text");
									chatSessionInfo.setIsdispose("0");
									chatSessionInfo.setChatType("callcenterChat");
									chatSessionInfo.setNotReadCount(0);
									chatSessionInfo.setTime(DateUtils.getCurrTime());
									intent.putExtra("ChatSessionBean", chatSessionInfo);
									intent.putExtra("CallCenterRoomBean", callCenterRoomBean);
									intent.putExtra("softinput", true);
									mContext.startActivity(intent);
								}
						}
					}
						break;
					default:
						break;
				}
				if (type != 0) {
					StaticRecordLogic.getInstance().addRecord(type);
				}

			}
		}
	}
	
	
	/** The user row: name shown at the top of the menu. */
	public void setUseName(String name) {
		userNameView.setText(name);
	}

	/** The user row: avatar shown at the top of the menu. */
	public void setUseAvatar(android.graphics.Bitmap bmp) {
		userPhotoView.setImageBitmap(bmp);
	}

	/** Logged in: the user row shows its arrow to the personal page and the user's QR card. */
	public void showMenuPersonalPage() {
		nextImg.setVisibility(View.VISIBLE);
		QRCodeImg.setVisibility(View.VISIBLE);
	}

	/** Logged out: no personal page to open from the user row. */
	public void hideMenuPersonalPage() {
		nextImg.setVisibility(View.GONE);
	}

	/** Logged out: the user has no QR card to show. */
	public void hideQRCodeImg() {
		QRCodeImg.setVisibility(View.GONE);
	}

	/**
	 * 刷新菜单文字
	 */
	public void setLanguage() {
		// Every label is reloaded from string resources, so calling this after a locale change
		// redraws the menu in the new language. The user name is replaced only when no one is
		// logged in.
		downloadMapTv.setText(R.string.sMapDownload);
		questionTv.setText(R.string.sQuestions);
		publilcTv.setText(R.string.sShowMyAvatarOnMap); 
		contactTv.setText(R.string.sShowMyAvatarOnMapContact);
		contactTipTv.setText(R.string.sShowMeOnMapTip1);
		questionTv.setText(R.string.sQuestions);
		wifiAutoTv.setText(R.string.sOptionWifiAutoDownload);
		boobuzOnMapTv.setText(R.string.sMapShowBoobuz);
		momentsOnMapTv.setText(R.string.sMapShowMoments);
		restoreTv.setText(R.string.sFactorySetting);
		AboutTv.setText(R.string.sAbout);
		 // A user id below 1 counts as logged out here and shows the login prompt. With a valid
		 // id, the name set through setUseName is left alone.
		 if (SettingUtil.getInstance().getUserId()<1) {
			userNameView.setText(R.string.sTipTop1Login);

		 }
		languageTv.setText(R.string.sLanguage);
		currencyTv.setText(R.string.sCurrency);
		// Re-reads the language and currency indexes so the value labels follow the settings as
		// well as the captions do.
		language = SettingUtil.getInstance().getLanguage();
		currency = SettingUtil.getInstance().getCurrency();
		languageValueTv.setText(languageArr[language]);
		currencyValueTv.setText(currencyArrs[currency]);
		orderTv.setText(R.string.sOrder);
		tv_layer_2d.setText(R.string.sLayer2dMap);
		tv_layer_3d.setText(R.string.sLayer3dMap);
		road_show_tv.setText(R.string.sRoadCondition);
		local_name_tv.setText(R.string.sLocalAddress);
		tv_name_3DMap.setText(R.string.sLayerShow3DName);
		tv_name_3DBuilding.setText(R.string.sLayerShow3DBuilding);
		boobuz_tv.setText(R.string.sLayerShowBoobuz);
		snapshot_tv.setText(R.string.sLayerShowMoments);
		tv_world_moments.setText(R.string.sLayerShowWorldMoments);
		tv_map_photo.setText(R.string.sLayerShowPhotos);
		tv_sponsor_poi.setText(R.string.sLayerShowBrands);
		tv_map_download.setText(R.string.sMapDownload);
	}

	/**
	 * Wires the top row, the QR icons, the trip switch and every layer row to onClick. Most layer
	 * switches register both the row and its image, and onClick treats either id the same. A tap
	 * on the image and a tap elsewhere on the row therefore both toggle once.
	 */
	private void initListener() {
		topView.setOnClickListener(this);
		QRCodeImg.setOnClickListener(this);
		scanQRCodeImg.setOnClickListener(this);
		tripImg.setOnClickListener(this);
		switchToTrip.setOnClickListener(this);
		ll_layer_2d.setOnClickListener(this);
		ll_layer_3d.setOnClickListener(this);
		rl_road_show.setOnClickListener(this);
		road_show_state_img.setOnClickListener(this);
		rl_local_info.setOnClickListener(this);
		local_name_img.setOnClickListener(this);
		rl_name_3DMap.setOnClickListener(this);
		iv_name_3DMap.setOnClickListener(this);
		rl_name_3DBuilding.setOnClickListener(this);
		iv_name_3DBuilding.setOnClickListener(this);
		rl_3DLandmark.setOnClickListener(this);
		iv_name_3DLandmark.setOnClickListener(this);
		rl_boobuz.setOnClickListener(this);
		boobuz_img.setOnClickListener(this);
		rl_snapshort.setOnClickListener(this);
		snapshot_img.setOnClickListener(this);
		rl_world_moments.setOnClickListener(this);
		iv_world_moments.setOnClickListener(this);
		rl_map_photo.setOnClickListener(this);
		iv_map_photo.setOnClickListener(this);
		rl_sponsor_poi.setOnClickListener(this);
		iv_sponsor_poi.setOnClickListener(this);
		rl_map_download.setOnClickListener(this);
        iv_tour_tts.setOnClickListener(this);
        rl_tour_tts.setOnClickListener(this);
	}
	
	/**
	 * cur and total are byte counts. They are divided by 1024 before the casts to int, so
	 * 5,242,880 bytes shows as 5120 KB. The bar uses the kilobyte values.
	 */
	public void updateProgress(long cur, long total) {
		// Each progress update makes the row visible again; flushDownloadState is what hides it.
		mapDownloadingView.setVisibility(View.VISIBLE);
		String progressStr1 = DownloadMapUtils.getDownloadMapSize((int)(cur/1024), true);
		String progressStr2 = DownloadMapUtils.getDownloadMapSize((int)(total/1024), true);
		downloadMsgText.setText(progressStr1 + " / " + progressStr2);
		// Max is set before progress so the new value is not clamped against the previous maximum.
		downloadingProgress.setMax((int) (total/1024));
		downloadingProgress.setProgress((int) (cur/1024));
	}

	/**
	 * Hides the progress row only when CommonApplication.downloadingQueue is empty. While any
	 * download is still queued, the row stays as it is.
	 */
	public void flushDownloadState() {
		if (CommonApplication.downloadingQueue.size() == 0)
			mapDownloadingView.setVisibility(View.GONE);
	}

	/**
	 * Single dispatcher for every menu click, matched by view id. A branch that sets type gets a
	 * StaticRecordLogic record after the chain. The settings-switch branches set no type, and the
	 * backBtn and btnBack ids fall into empty branches.
	 */
	@Override
	public void onClick(View v) {
		int type = 0;
		if (v.getId() == R.id.backBtn) {

		} else if (v.getId() == com.synoria.worldlist.R.id.ll_switch_to_trip || v.getId() == com.synoria.worldlist.R.id.img_switch_to_trip) {//切换至旅行
			// Hands off to the separate trip app by package name through SwitchAppUtils.
			SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.trip");
		} else if (v.getId() == R.id.btnBack) {

		} else if (v.getId() == com.synoria.worldlist.R.id.top_view) {
			// This statistics call, and the ones below, run only when
			// VersionDef.ENABLE_MTA_STATISTIC is set.
			if (VersionDef.ENABLE_MTA_STATISTIC)
				StatService.trackCustomEvent(mContext, "menuclick", "top_view");

		} else 	if (v.getId() == com.synoria.worldlist.R.id.imageview_qr) {
			// Showing the user's own QR card and scanning a code record the same type value.
			type = 100004004;
			Intent intent = new Intent(mContext, QrPreviewActivity.class);
			intent.putExtra("userId", SettingUtil.getInstance().getUserId());
			mContext.startActivity(intent);
		} else if (v.getId() == com.synoria.worldlist.R.id.imageview_scan_qr) {
			type = 100004004;
			Intent intent = new Intent(mContext, QRScanActivity.class);
			mContext.startActivity(intent);
		} else if (v.getId() == com.synoria.worldlist.R.id.buz_question_view) {
			type = 100004011;
			intent = new Intent(mContext, CustomerServiceChatActivity.class);
			mContext.startActivity(intent);
		} else if (v.getId() == com.synoria.worldlist.R.id.buz_map_download_view || v.getId() == com.synoria.worldlist.R.id.map_downloading_view){
			type = 100004005;
			// Both the menu row and the progress row open the download page for the package at the
			// current map center.
			int mapPackageId = CTopWnd.GetMapCenterPackageId();
			Intent intent = new Intent(mContext, MyMapDownloadActivity.class);
			intent.putExtra("mapPackageId", mapPackageId);
			mContext.startActivity(intent);
		} else if (v.getId() == com.synoria.worldlist.R.id.buz_order_view) {
			// Orders need a logged-in user, as decided by UserLogic. Nothing is recorded in either
			// case.
			if (UserLogic.isLoginSuccess(mContext, null)) {
				mContext.startActivity(new Intent(mContext, OrderFragmentActivity.class));
			}
		} else if (v.getId() == com.synoria.worldlist.R.id.buz_language_view) {//语言设置
			type = 100004010;
			mContext.startActivity(new Intent(mContext, LanguageActivity.class));
		}else if (v.getId() == com.synoria.worldlist.R.id.buz_currency_view) {// 货币设置
			type = 100002010;
			// Currency reuses LanguageActivity; the two are told apart only by the isCurrency
			// extra.
			Intent intent = new Intent(mContext, LanguageActivity.class);
			intent.putExtra("isCurrency", true);
			mContext.startActivity(intent);
		}else if (v.getId() == com.synoria.worldlist.R.id.share_next_img) {// 跳转至分享分享界面
			mContext.startActivity(new Intent(mContext, ShareActivity.class));

		}  else if (v.getId() == com.synoria.worldlist.R.id.buz_public_view) {//使自己可被附近的人可见
            // The loading dialog opened here stays up until one of setIsVisible's callbacks
            // dismisses it. The switch image and the stored flag are not changed here;
            // setIsVisible updates them only after the server accepts the change.
            DialogShowLogic.showDialog(mContext,mContext.getString (R.string.sLoading),true);
			// The request asks for the opposite of the stored flag: a stored true sends
			// setIsVisible(false), and a stored false sends setIsVisible(true).
			if (SettingUtil.getInstance().getIsPublic()) {
                setIsVisible(false);
                if (VersionDef.ENABLE_MTA_STATISTIC)
                    StatService.trackCustomEvent(mContext, "menuclick", "setInvisible");
			}else{
				setIsVisible(true);
				if (VersionDef.ENABLE_MTA_STATISTIC)
					StatService.trackCustomEvent(mContext, "menuclick", "setVisible");

			}

		}	else if (v.getId() == com.synoria.worldlist.R.id.buz_contact_view) {//使自己的好友可见

            // The local copy flips first and the image follows it. The stored setting is written
            // only further down, after the file.
            isShowMeOnMap = !isShowMeOnMap;

            if (isShowMeOnMap) {
				isContactImg
						.setImageResource(R.drawable.assist_setting_switcher_on);
                contactStatus="1";
            } else {
                contactStatus="0";
				isContactImg
						.setImageResource(R.drawable.assist_setting_switcher_off);
				// Turning contact visibility off while public also hides the user from everyone,
				// with its own loading dialog and server request.
				if(SettingUtil.getInstance().getIsPublic()){
                    DialogShowLogic.showDialog(mContext,mContext.getString (R.string.sLoading),true);
					setIsVisible(false);
					if (VersionDef.ENABLE_MTA_STATISTIC)
						StatService.trackCustomEvent(mContext, "menuclick", "setInvisible");
                }
            }
			try {
				// Writes both states as "public,contact". Turning contacts on while publicStatus
				// holds "0" writes "0,1". Turning them off while public first runs
				// setIsVisible(false), which sets publicStatus to "0", so this writes "0,0". Any
				// exception from the write is swallowed.
				FileUtil.writeString(publicStatus+","+contactStatus,"positionStatus");
			}catch (Exception e){}
			SettingUtil.getInstance().setShowMeOnMap(isShowMeOnMap);
			// Every stored contact of the current user gets the new setting pushed to the server.
			// With no contacts, or a null list, only the local setting changes.
			List<ContactBean> contactBeans = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
			if (contactBeans!=null && contactBeans.size()>0) {
				// Copied into a local so each thread sends the value from this click, not whatever
				// the field holds by the time the thread runs.
				boolean isShow = isShowMeOnMap;
                // Starts one thread per contact; for example, 40 contacts start 40 threads, each
                // sending its own request.
                for (int j=0,k=contactBeans.size();j<k;j++){
                 final ContactBean bean=contactBeans.get(j);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Permissions default to chat, experience, other-experience and photo
                            // allowed, and position not allowed. A null or "default" string keeps
                            // these defaults; otherwise they are read from the stored JSON.
                            String friendPermission = bean.getPermissionToRoster();
                            boolean isCanChat = true;
                            boolean isCanSeeExperience = true;
                            boolean isCanSeePos = false;
                            boolean isSeeOtherExperience = true;
                            boolean isCanShowPhoto=true;
                            try {
                                // getBoolean throws JSONException on a missing key. Values read
                                // before that point are kept, the rest stay at their defaults, and
                                // the request is still sent. isSeeMapPhoto uses optBoolean, so a
                                // missing key just yields true.
                                if (friendPermission!=null && !friendPermission.equals("default")) {
                                    JSONObject o = new JSONObject(friendPermission);
                                    isCanChat = o.getBoolean ("isCanChat");
                                    isCanSeeExperience = o.getBoolean ("isCanSeeExperience");
                                    isCanSeePos = o.getBoolean ("isCanSeePos");
                                    isSeeOtherExperience = o.getBoolean ("isSeeOtherExperience");
                                     isCanShowPhoto = o.optBoolean("isSeeMapPhoto", true);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The rebuilt JSON carries the five existing flags unchanged, plus
                                // isAllowContactsGetPosition set to this click's value.
                                JSONObject jsonPermission = new JSONObject();
                                jsonPermission.put("isCanChat", isCanChat);
                                jsonPermission.put("isCanSeeExperience", isCanSeeExperience);
                                jsonPermission.put("isCanSeePos", isCanSeePos);
                                jsonPermission.put("isSeeOtherExperience", isSeeOtherExperience);
                                jsonPermission.put("isSeeMapPhoto", isCanShowPhoto);
                                jsonPermission.put ("isAllowContactsGetPosition", isShow);
                                // Both callbacks are empty, so the outcome is not reflected in the
                                // menu or retried.
                                ChatHttpImp.setFriedPermission(bean.getUserId(), jsonPermission.toString (), new ChatHttpImp.ChatCallback() {
                                    @Override
                                    public void onSuccess(Object result, boolean isSuccess) {

                                    }

                                    @Override
                                    public void onFailure(Exception e, String error) {

                                    }
                                });

                            } catch (Exception e1) {
                                // Only an exception while building or sending the request lands
                                // here, logged with the contact's nickname.
                                Debuglog.i ("userpermission", bean.getNickName ()+" "+" 失败 "+e1.getMessage ());
                                e1.printStackTrace();
                            }
                        }
                    }).start();
                }
             }

		} else if (v.getId() == com.synoria.worldlist.R.id.customer_service_chat) {//Boobuz客服聊天
			// Hides the chat entry row before opening the customer service chat.
			boobuz_chat.setVisibility(View.GONE);
			intent = new Intent(mContext, CustomerServiceChatActivity.class);
			mContext.startActivity(intent);
		}else if (v.getId() == com.synoria.worldlist.R.id.map_wifi_auto_download_view) {//设置wifi下自动更新地图
			// Flips the stored Wi-Fi auto-download flag and draws the switch from the new value.
			if (SettingUtil.getInstance().isWifiAutoState()) {
				SettingUtil.getInstance().saveWifiAutoState(false);
				wifiAutoSwitchImg.setImageResource(R.drawable.assist_setting_switcher_off);
			} else {
				SettingUtil.getInstance().saveWifiAutoState(true);
				wifiAutoSwitchImg.setImageResource(R.drawable.assist_setting_switcher_on);
			}
		}else if(v.getId() == com.synoria.worldlist.R.id.boobuz_on_map_view){//Boobuz是否在地图上显示
			// This row and the rl_boobuz layer row toggle the same stored flag, but each redraws
			// only its own image. setButtonEffect and initMenuView redraw both from the stored
			// flag.
			if (SettingUtil.getInstance().getShowBoobuzState()) {
                boobuzOnMapSwitchImg.setImageResource(R.drawable.assist_setting_switcher_off);
                SettingUtil.getInstance().setIsShowBoobuz(false);
                boobuzStatus="0";
			} else {
                boobuzOnMapSwitchImg.setImageResource(R.drawable.assist_setting_switcher_on);
                SettingUtil.getInstance().setIsShowBoobuz(true);
                boobuzStatus="1";
			}
		}else if(v.getId() == com.synoria.worldlist.R.id.moments_on_map_view){//Moments是否在地图上显示
			// Shares its stored flag with the rl_snapshort layer row in the same way.
			if (SettingUtil.getInstance().getShowSnapshortState()) {

				momentsOnMapSwitchImg.setImageResource(R.drawable.assist_setting_switcher_off);
				SettingUtil.getInstance().setIsShowSnapshort(false);
                momentStatus="0";
			} else {
				momentsOnMapSwitchImg.setImageResource(R.drawable.assist_setting_switcher_on);
				SettingUtil.getInstance().setIsShowSnapshort(true);
                momentStatus="1";
			}
		}else if(v.getId() == com.synoria.worldlist.R.id.about_view){//关于界面
			intent = new Intent(mContext, NewAboutActivity.class);
			mContext.startActivity(intent);
		}else if(v.getId() == com.synoria.worldlist.R.id.restore_view){//恢复默认设置
			creatDialogOfRestore();
		}else if(v.getId() == com.synoria.worldlist.R.id.ll_layer_2d||v.getId() == com.synoria.worldlist.R.id.ll_layer_3d){
			// bMap3D takes its value from which of the two rows was tapped, and the pair of images
			// is redrawn before the engine work runs.
			bMap3D = (v.getId() == com.synoria.worldlist.R.id.ll_layer_3d);
			set2d3dSwitchDisplay();
			// postAtFrontOfQueue places this pan ahead of runnables already waiting on
			// zorroHandler. The pan is framed by start and end panning calls.
			CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					CTopWnd.OnMapStartPanning();
					// 3D pans by 5 and 2D by -5, and the sign is flipped unless the current
					// LANGUAGE_LIST entry is 4. So tapping 3D with any other entry passes -5, and
					// tapping 2D passes 5.
					float dis = 5;
					if (bMap3D){
						dis = 5;
					}else{
						dis = -5;
					}
					CTopWnd.OnMapPan(Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] != 4 ? -dis : dis);
					CTopWnd.OnMapEndPanning();

				}
			});

		}else if(v.getId() == com.synoria.worldlist.R.id.rl_road_show||v.getId() == com.synoria.worldlist.R.id.road_show_state_img){
			// Each layer switch from here on flips its stored flag, redraws its image from the
			// stored value through its ImgDisplay helper, and then calls MapLogic.refreshMap.
			if (SettingUtil.getInstance().getRoadShowState()) {
				SettingUtil.getInstance().saveRoadShowState(false);
			} else {
				SettingUtil.getInstance().saveRoadShowState(true);
			}
			setRoadConditionImgDisplay();
			MapLogic.refreshMap();
		}else if(v.getId() == com.synoria.worldlist.R.id.rl_local_info||v.getId() == com.synoria.worldlist.R.id.local_name_img){
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				SettingUtil.getInstance().saveShowLocalNameState(false);
				// The engine preference is set on zorroHandler with 0 when turning off and 1 when
				// turning on. The stored flag is written first, on the click thread.
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue (4, 0, false);
					}
				});
			} else {
				SettingUtil.getInstance().saveShowLocalNameState(true);
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue (4, 1, false);
					}
				});
			}
			setLocalAddressImgDisplay();
			MapLogic.refreshMap();
			// After the change, the host is also told through the callback, with the row's id as
			// the argument.
			if (clickback!=null) {
				clickback.onClick(com.synoria.worldlist.R.id.rl_local_info);
			}
		}else if(v.getId() == com.synoria.worldlist.R.id.rl_name_3DMap||v.getId() == com.synoria.worldlist.R.id.iv_name_3DMap){
			if (SettingUtil.getInstance().getShow3DMapNameState()) {
				SettingUtil.getInstance().setIsShow3DMapName(false);
			} else {
				SettingUtil.getInstance().setIsShow3DMapName(true);
			}
			set3DMapNameImgDisplay();
			MapLogic.refreshMap();
		}else if(v.getId() == com.synoria.worldlist.R.id.rl_name_3DBuilding||v.getId() == com.synoria.worldlist.R.id.iv_name_3DBuilding){
			if (SettingUtil.getInstance().getShow3DBuilding()) {
				SettingUtil.getInstance().setIsShow3DBuilding(false);
			} else {
				SettingUtil.getInstance().setIsShow3DBuilding(true);
			}
			set3DBuildingImgDisplay();
			MapLogic.refreshMap();
		}else if(v.getId() == com.synoria.worldlist.R.id.rl_3Dlandmark||v.getId() == com.synoria.worldlist.R.id.iv_name_3Dlandmark){
			if (SettingUtil.getInstance().isShow3DLandmark()) {
				SettingUtil.getInstance().setIsShow3DLandmark(false);
			} else {
				SettingUtil.getInstance().setIsShow3DLandmark(true);
			}
			set3DlandmarkImgDisplay();
			MapLogic.refreshMap();
		}else if(v.getId() == com.synoria.worldlist.R.id.rl_boobuz||v.getId() == com.synoria.worldlist.R.id.boobuz_img){
			if (SettingUtil.getInstance().getShowBoobuzState()) {
				SettingUtil.getInstance().setIsShowBoobuz(false);
			} else {
				SettingUtil.getInstance().setIsShowBoobuz(true);
			}
			setboobuzImgDisplay();
			MapLogic.refreshMap();
		}else if(v.getId() == com.synoria.worldlist.R.id.rl_snapshort||v.getId() == com.synoria.worldlist.R.id.snapshot_img){
			if (SettingUtil.getInstance().getShowSnapshortState()) {
				SettingUtil.getInstance().setIsShowSnapshort(false);
			} else {
				SettingUtil.getInstance().setIsShowSnapshort(true);
			}
			setMomentsImgDisplay();
			MapLogic.refreshMap();
		}else if(v.getId() == com.synoria.worldlist.R.id.rl_world_moments||v.getId() == com.synoria.worldlist.R.id.iv_world_moments){
			if (SettingUtil.getInstance().getShowWorldMomentState()) {
				SettingUtil.getInstance().setIsShowWorldMoment(false);
			} else {
				SettingUtil.getInstance().setIsShowWorldMoment(true);
			}
			setWorldMomentsImgDisplay();
			MapLogic.refreshMap();
		}else if(v.getId() == com.synoria.worldlist.R.id.rl_map_photo||v.getId() == com.synoria.worldlist.R.id.iv_map_photo){
			if (SettingUtil.getInstance().getShowMapPhotoState()) {
				SettingUtil.getInstance().setIsShowMapPhoto(false);
			} else {
				SettingUtil.getInstance().setIsShowMapPhoto(true);
			}
			setMapPhotoImgDisplay();
			MapLogic.refreshMap();
		}else if(v.getId() == com.synoria.worldlist.R.id.rl_sponsor_poi||v.getId() == com.synoria.worldlist.R.id.iv_sponsor_poi){
			if (SettingUtil.getInstance().getShowSponsorPoiState()) {
				SettingUtil.getInstance().setIsShowSponsorPoi(false);
			} else {
				SettingUtil.getInstance().setIsShowSponsorPoi(true);
			}
			setSponsorPoiImgDisplay();
			MapLogic.refreshMap();
		}else if(v.getId() == com.synoria.worldlist.R.id.rl_map_download){
			// This layer-panel row opens the download page without the mapPackageId extra that the
			// menu row passes.
			Intent intent = new Intent(mContext, MyMapDownloadActivity.class);
			mContext.startActivity(intent);
		}else if(v.getId() == com.synoria.worldlist.R.id.to_normal_map_img){
			// The callback fires on each tap, but the stored flag, the selection and the engine
			// mode change only when CTopWnd reports ortho mode on. The engine switch itself runs
			// later on zorroHandler.
			if(clickback!=null){
				clickback.onClick(com.synoria.worldlist.R.id.to_normal_map_img);
			}
			if(CTopWnd.GetOrthoMode()){
				toNormalMapImg.setSelected(true);
				toSatelliteImg.setSelected(false);
				SettingUtil.getInstance().setShowSatelliteState(false);
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.javaSetOrthoMode(false);
					}
				});

			}
		}else if(v.getId() == com.synoria.worldlist.R.id.to_satellite_img){
			if(clickback!=null){
				clickback.onClick(com.synoria.worldlist.R.id.to_satellite_img);
			}
			// Mirror of the normal-map branch: it acts only when ortho mode is currently off.
			if(!CTopWnd.GetOrthoMode()){
				SettingUtil.getInstance().setShowSatelliteState(true);
				toSatelliteImg.setSelected(true);
				toNormalMapImg.setSelected(false);

				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.javaSetOrthoMode(true);
					}
				});

			}
		}else if(v.getId() == com.synoria.worldlist.R.id.to_street_img){
			// Street view flips its stored flag and selection, tells the host, and deselects the
			// 720 image so the two are not both shown as active.
			if(SettingUtil.getInstance().getShowStreetState()){
				SettingUtil.getInstance().setShowStreetState(false);
				toStreetImg.setSelected(false);
			}else{
				SettingUtil.getInstance().setShowStreetState(true);
				toStreetImg.setSelected(true);
			}
			if(clickback!=null){
				clickback.onClick(com.synoria.worldlist.R.id.to_street_img);
			}
			if(to720Img.isSelected()){
				to720Img.setSelected(false);
			}
		}else if(v.getId() == com.synoria.worldlist.R.id.to_ar_img){
			// AR, helicopter and DEM only forward their id and deselect the 720 image. Nothing
			// here selects their own images.
			if(clickback!=null){
				clickback.onClick(com.synoria.worldlist.R.id.to_ar_img);
			}
			if(to720Img.isSelected()){
				to720Img.setSelected(false);
			}
		}else if(v.getId() == com.synoria.worldlist.R.id.to_helicopter_img){
			if(clickback!=null){
				clickback.onClick(com.synoria.worldlist.R.id.to_helicopter_img);
			}
			if(to720Img.isSelected()){
				to720Img.setSelected(false);
			}
		}else if(v.getId() == com.synoria.worldlist.R.id.to_720_img){
			// The 720 image flips before the callback, so the callback runs after the new
			// selection is set. Street view is then switched off, both in settings and on its
			// image.
			if(to720Img.isSelected()){
				to720Img.setSelected(false);
			}else{
				to720Img.setSelected(true);
			}
			if(clickback!=null){
				clickback.onClick(com.synoria.worldlist.R.id.to_720_img);
			}
			if(SettingUtil.getInstance().getShowStreetState()){
				SettingUtil.getInstance().setShowStreetState(false);
				toStreetImg.setSelected(false);
			}
		}else if(v.getId() == com.synoria.worldlist.R.id.to_dem_img){
			if(clickback!=null){
				clickback.onClick(com.synoria.worldlist.R.id.to_dem_img);
			}
			if(to720Img.isSelected()){
				to720Img.setSelected(false);
			}
		}else if(v.getId() == com.synoria.worldlist.R.id.iv_tour_tts||v.getId() == com.synoria.worldlist.R.id.rl_tour_tts){
			// Turning tour speech off only saves the flag. Turning it on also clears
			// MapActivity.ttsTitle and resets CTopWnd.sendTime to 0.
			if (SettingUtil.getInstance().getTourTTsState()) {
				iv_tour_tts.setImageResource(R.drawable.assist_setting_switcher_off);
				SettingUtil.getInstance().saveTourTTsState(false);
			} else {
				iv_tour_tts.setImageResource(R.drawable.assist_setting_switcher_on);
				SettingUtil.getInstance().saveTourTTsState(true);
				MapActivity.ttsTitle="";
				CTopWnd.sendTime=0;
			}
		}
		if (type != 0) {
			StaticRecordLogic.getInstance().addRecord(type);
		}
	}
	/**
	 * Exposes the DEM image so code outside this view can reach it.
	 */
	public ImageView getToDemImg(){
		return toDemImg;
	}
	/**
	 * Sets only the two images' selection from the given ortho state. Unlike the satellite clicks,
	 * it writes no setting and posts no engine call.
	 */
	public void setSatelliteImg(boolean isOthromode){
		if(isOthromode){
			toSatelliteImg.setSelected(true);
			toNormalMapImg.setSelected(false);
		}else{
			toSatelliteImg.setSelected(false);
			toNormalMapImg.setSelected(true);
		}
	}

	/**
	 * Opens a saved common address. If the address text equals the sNoAddress string, a search
	 * page opens in common-address mode with SynoriaApplication.currState set to 3. Otherwise the
	 * address is copied into an InfoBarItem, its POI id is resolved on zorroHandler, and
	 * MapActivity opens on that item.
	 */
	private void turnLogic(CommUseAddrBean commUseAddr, String address) {
		if (mContext.getString(R.string.sNoAddress).equals(address)) {
			SynoriaApplication.currState=3;
			Intent intent = new Intent(mContext, SearchActivity.class);

			boolean isShowMapSelectedBtn = true;
			intent.putExtra ("isShowMapSelectedBtn", isShowMapSelectedBtn);
			intent.putExtra ("isFromSerchAndSetCommonAddr", true);
			intent.setAction ("comm_use_addr");
			mContext.startActivity(intent);
		} else {
			List<InfoBarItem> infoBarList= new ArrayList<InfoBarItem>();
			final InfoBarItem infoBarItem=new InfoBarItem();

			infoBarItem.m_strResultText = commUseAddr.getsPlaceName();
			infoBarItem.m_fx = commUseAddr.getPointx();
			infoBarItem.m_fy = commUseAddr.getPointy();
			infoBarItem.m_poiRecommendedType = commUseAddr.m_poiRecommendedType;
			infoBarItem.m_poiSponsorType = commUseAddr.m_poiSponsorType;
			infoBarItem.m_OrigPoitype = commUseAddr.m_OrigPoitype;
			infoBarItem.m_strSimpleName = commUseAddr.getSimpleName();
			infoBarItem.m_nPackageId = commUseAddr
					.getM_nPackageId();
			infoBarItem.m_nSmallPicId = commUseAddr.getM_nSmallPicId();
			infoBarItem.m_sZipFullPath = commUseAddr.getM_sZipFullPath();
			// The POI id lookup and the activity start both run inside the posted runnable, so
			// MapActivity starts only after the id is set.
			CommonApplication.zorroHandler.post(new Runnable() {

					@Override
					public void run() {
						// An online POI carries its server id, with the local id set to 0. An
						// offline one is matched through CTopWnd by its static name and
						// coordinates.
						if (commUseAddr.isbOnlinePOI()) {
							infoBarItem.m_lOnlinePoiId = commUseAddr.getM_lServerPoiId();
							infoBarItem.m_nPoiId = 0;
						}else{
							StaticPOIInfo staticInfo = new StaticPOIInfo();
							staticInfo.m_sStaticName = commUseAddr.getM_sStaticName();
							staticInfo.m_nStaticLat = commUseAddr.getM_nStaticLat();
							staticInfo.m_nStaticLng = commUseAddr.getM_nStaticLng();
							infoBarItem.m_nPoiId = CTopWnd.GetPoiIDByStaticInfo(staticInfo);
						}
						infoBarList.add(infoBarItem);
						Intent intent1 = new Intent(mContext, MapActivity.class);
						intent1.setAction("search_result");
						intent1.putExtra("InfoBarItem", infoBarItem);
						// ArrayList is Serializable, so the cast lets the whole list travel as one
						// extra.
						intent1.putExtra("InfoBarList", (Serializable)infoBarList);
						intent1.putExtra("poiHighLight",1);
						intent1.putExtra("mode", 1);
						mContext.startActivity(intent1);

					}
				});

		}
	}
	


	/**
	 * Each of these holds "1" or "0" once set and is empty before that. publicStatus and
	 * contactStatus feed the positionStatus file, and setButtonEffect resets all four from
	 * settings.
	 */
	private String publicStatus="";
    private String contactStatus="";
    private String boobuzStatus="";
    private String momentStatus="";
	/**
	 * Last state of the tip dialog's checkbox, saved as the visible-tip setting when the user taps
	 * agree.
	 */
	private boolean visibletip;
	/**
	 * Read once, when the view is built. The engine calls that use userId get that value, while
	 * most other code here reads SettingUtil.getUserId() again each time.
	 */
	final long userId= SettingUtil.getInstance().getUserId();



	/**
	 * Changes the user's public visibility on the server in two chained requests. getBoobuzInfor
	 * fetches the profile, then editBoobuzInfor sends city, country, language, avatar and category
	 * back with the new visibility. The switch image, a ModifyMyselfBoobuz call on zorroHandler
	 * and SettingUtil.setIsPublic follow only after the edit succeeds. Each callback branch ends
	 * by dismissing the loading dialog the caller opened and showing a toast for the outcome.
	 */
	public void setIsVisible(final boolean mvisible ){
        // The requested state goes into publicStatus before any network call. The contact branch,
        // which calls this and then writes the file, therefore sees the new value.
        if(mvisible){
            publicStatus="1";
        }else{
            publicStatus="0";
        }
		try {
			FileUtil.writeString(publicStatus+","+contactStatus,"positionStatus");
		}catch (Exception e){}
		// The user id is read from settings at call time here, unlike the engine calls below,
		// which use the userId field.
		HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
			public void onSuccess(String result,boolean isOk) {
				try {
					JSONObject json = new JSONObject(result);

					 if(isOk){
						// getString throws JSONException when a key is missing. That path ends
						// with the modify-failure toast, and no edit request is sent.
						final String address = json.getString("city");
						// The city is saved through setBoobuz as soon as it is read, before the
						// edit request is made.
						SettingUtil.getInstance().setBoobuz(address);
						final String country = json.getString("country");
						final String language = json.getString("language");
						final String avatar = json.getString("avatar");
						final String category = json.getString("category");
						// The edit resends the fetched fields unchanged, with mvisible + "" as the
						// visibility, which is the text "true" or "false".
						HttpServicesImp.getInstance().editBoobuzInfor(
							SettingUtil.getInstance().getUserId(),
							language, address, country, avatar, category,
							mvisible + "", new HttpServicesImp.HttpRequestCallBack() {
					@Override
								public void onSuccess(String result,boolean isOk) {
						if(isOk){
							// On success, visible draws the switch on and posts ModifyMyselfBoobuz
							// with 4, while hidden draws it off and posts it with 3. Each uses the
							// userId field and shows its own toast.
							if(mvisible){
								isPublicImg.setImageResource(R.drawable.assist_setting_switcher_on);
								CommonApplication.zorroHandler.post(new Runnable() {
									@Override
									public void run() {
										CTopWnd.ModifyMyselfBoobuz (userId, 4);
									}
								});

								Tools.showToast(R.string.sSetVisibleSuccess);
								// The tip dialog keeps showing until a tap on agree saves
								// visibletip as true. Agreeing with the box unchecked saves false,
								// so the dialog appears again on the next successful switch to
								// public.
								if (!SettingUtil.getInstance().getVisibleTip()){
									final MapVisibleTipDialog mapVisibleTipDialog = new MapVisibleTipDialog(mContext);
									mapVisibleTipDialog.show();
									mapVisibleTipDialog.setOnDialogCheckedChangeListener(new MapVisibleTipDialog.OnDialogCheckedChangeListener() {
										@Override
										public void onChecked(boolean isChecked) {
											visibletip =isChecked;
										}
									});
									mapVisibleTipDialog.setOnDialogClickListener(new MapVisibleTipDialog.OnDialogClickListener() {
										@Override
										public void onClick(int resId) {
											if(resId==com.synoria.worldlist.R.id.agree){
												SettingUtil.getInstance().setVisibleTip(visibletip);
												mapVisibleTipDialog.dismiss();
											}
										}
									});
								}
								// Going public with contact visibility off clicks the contact row,
								// which flips it on and pushes the permission to each contact.
								// Because that branch is turning visibility on, it does not call
								// back into this method.
								if(!isShowMeOnMap){
									buz_contact_view.performClick();
								}

					}else{
						isPublicImg.setImageResource(R.drawable.assist_setting_switcher_off);
						CommonApplication.zorroHandler.post(new Runnable() {
							@Override
							public void run() {
								CTopWnd.ModifyMyselfBoobuz (userId, 3);
							}
						});

						Tools.showToast(R.string.sSetInVisibleSuccess);
					}
										// The stored public flag changes only here, after the
										// server has accepted the edit, in both directions.
										SettingUtil.getInstance().setIsPublic(mvisible);
                                        DialogShowLogic.dimissDialog();
				} else {
										Tools.showToast(R.string.sAlertModifyFail);
                                        DialogShowLogic.dimissDialog();
								}
							}

					@Override
								public void onFailure(HttpException error,
                                                      String msg) {
                        DialogShowLogic.dimissDialog();
						Tools.showToast(R.string.sGPRSNetException);
					}

				});
					} else {
						// isOk false from the profile fetch also ends with the modify-failure
						// toast.
						DialogShowLogic.dimissDialog();
						Tools.showToast(R.string.sAlertModifyFail);
					}} catch (JSONException e) {
					e.printStackTrace();
					DialogShowLogic.dimissDialog();
					Tools.showToast(R.string.sAlertModifyFail);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
                // A network failure of either request shows the connection toast instead.
                DialogShowLogic.dimissDialog();
				Tools.showToast(R.string.sGPRSNetException);
			}
		});
	}
	


	/**
	 * Receives an int that is either a view id, for the mode and local-address clicks, or a state
	 * message type code forwarded by onItemClick.
	 */
	public interface MenuClickCallBack {
		void onClick(int position);
	}

	
	public void setMenuShowOrientation() {
	}

	/**
	 * Opens the notification action dialog for a row, using the same position-minus-one mapping as
	 * onItemClick. It returns true on every path, so the long press is always consumed.
	 * StartAppStateBean rows get no dialog.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (listData==null || listData.size()<=0) {
			return true;
		}
		int index = position - 1;
		if (index>=0) {
			final MenuBean obj = listData.get(index);
			if (obj instanceof StartAppStateBean) {
				return true;
			}
			final LongPressNotifiDialog notifiDialog = new LongPressNotifiDialog(mContext, mContext.getString(R.string.sMenuNotification));
			notifiDialog.showDelDialog(new LongPressNotifiDialog.NotificationDialogCallback(){

				@Override
				public void onClickBack(int buttonId) {
					// Delete on a chat session marks it read rather than removing it; that update
					// runs on its own thread. On a notification row, delete removes the stored row
					// on the click thread without cancelling its system notification.
					if (buttonId == com.synoria.worldlist.R.id.del_view) {
						if (obj instanceof ChatSessionBean) {
							final ChatSessionBean sessionBean = (ChatSessionBean)obj;
							new Thread(new Runnable() {

								@Override
								public void run() {
									NotificationLogic.getInstance().chatUnreadToRead(mContext,sessionBean);
								}
							}).start();
						}else if (obj instanceof NotificationBean) {
							final NotificationBean notificationBean = (NotificationBean)obj;
							NotificationOperDb.getInstance().deleteNotification(notificationBean.getId());
						}
						// The dialog closes right away; any threads started above finish on their
						// own.
						notifiDialog.dismiss();
					}else if(buttonId == com.synoria.worldlist.R.id.delete_all_view){
						// Delete-all clears every system notification, then deletes the unread
						// stored notifications and marks all chat notifications read on a worker
						// thread.
						Tools.cancelAllNotification(mContext);
						new Thread(new Runnable() {
							@Override
							public void run() {
								NotificationOperDb.getInstance().deleteAllUnreadNotification();
								NotificationLogic.getInstance().markAllChatNotificationToReaded();
							}
						}).start();
						notifiDialog.dismiss();
					}else if(buttonId == R.id.cancel_view){
						notifiDialog.dismiss();
					}else if(buttonId == com.synoria.worldlist.R.id.marked_as_read_view){//标记为已读
							// Mark-as-read cancels the system notification for a notification row
							// before the database update. Chat rows are updated only through
							// NotificationLogic.
							if (obj instanceof ChatSessionBean) {
								final ChatSessionBean sessionBean = (ChatSessionBean)obj;
								new Thread(new Runnable() {

									@Override
									public void run() {
										NotificationLogic.getInstance().chatUnreadToRead(mContext,sessionBean);
									}
								}).start();
							}else if (obj instanceof NotificationBean) {
								final NotificationBean notificationBean = (NotificationBean)obj;
								Tools.cancelNotification(notificationBean.getNotificationId(), mContext);
								new Thread(new Runnable() {
									@Override
									public void run() {
										NotificationOperDb.getInstance().unreadToReaded(notificationBean.getId() ,notificationBean.getMsgType());
									}
								}).start();
							}
							notifiDialog.dismiss();
					}else if(buttonId == com.synoria.worldlist.R.id.mark_all_as_read_view){

							Tools.cancelAllNotification(mContext);
							new Thread(new Runnable() {
								@Override
								public void run() {
									NotificationLogic.getInstance().markAllNotificationToReaded();
								}
					      }).start();
							notifiDialog.dismiss();
					}
				}
			});
		}
		return true;
	}


	/**
	 * Fields for the message preview text and the customer service chat row. They are declared
	 * here but found in initView, before any click can use them.
	 */
	private TextView message;
	private View boobuz_chat;



	/**
	 * Opens the screen a notification's JSON body points to, keyed by msgType. The opt getters
	 * mean a missing from or to reads as 0, and a missing nickName or msgType reads as an empty
	 * string, which matches no branch. An unknown msgType does nothing, and unparsable JSON is
	 * only printed. Moment-type messages open the map on a list built from stored notifi_moment
	 * rows; user-type messages go through jump2BoobuzPage.
	 */
	private void clickNotification(String jsonMsg) {
		try {
			JSONObject jsonObject = new JSONObject(jsonMsg);
			long fromId = jsonObject.optLong("from");
			long toId = jsonObject.optLong("to");
			String fromNick = jsonObject.optString("nickName");
			String msgType = jsonObject.optString("msgType");
			// A match opens BoobuzMatchActivity with the sender's id, nickname and image url.
			if ("match boobuz".equals(msgType)) {

				String imgUrl = jsonObject.optString("image");
				Intent intent = new Intent(mContext, BoobuzMatchActivity.class);
				intent.putExtra("userId",fromId);
				intent.putExtra("nickName",fromNick);
				intent.putExtra("imgUrl",imgUrl);
				mContext.startActivity(intent);

			}else if ("like boobuz".equals(msgType)) {//赞Boobuz
				jump2BoobuzPage(mContext, fromId,"notifi_boobuz");

			} else if ("like snapshot".equals(msgType)) {//赞Snapshot
				// The tapped message becomes the focus item, built with code 2 in the snapshot
				// branches and 8 in the experience branches. These are the same codes that
				// replyAndLikeComm switches on.
				InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(jsonMsg,2);
				List<InfoBarItem> infoBarItemList = new LinkedList<>();
				List<NotificationBean> notificationBeans = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationBeans!=null && notificationBeans.size() > 0) {
					List<NotificationBean> distinctList = new ArrayList<>();
					// Keeps the first notification for each msgTypeId, because Set.add returns
					// false for a repeat. Ids 7, 7, 9 therefore give two rows, 7 then 9, in stored
					// order.
					Set<Long> set = new HashSet<>();
					for (NotificationBean notificationBean : notificationBeans) {
						if (set.add(notificationBean.getMsgTypeId())) {
							distinctList.add(notificationBean);
						}
					}
					for (NotificationBean notificationBean : distinctList) {
						String msgBody = notificationBean.getMsgBody();
						infoBarItemList.add(NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2));
					}
				}else {
					// With no stored notifi_moment rows, the list holds only the tapped item. When
					// rows exist, the list is built from those rows alone and the tapped item is
					// passed separately.
					infoBarItemList.add(infoBarItem);
				}
				jumpToMap(mContext, infoBarItem, infoBarItemList);

			} else if ("like experience".equals(msgType)) {//赞Experience
				InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(jsonMsg,8);
				List<InfoBarItem> infoBarItemList = new LinkedList<>();
				List<NotificationBean> notificationBeans = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationBeans!=null && notificationBeans.size() > 0) {
					List<NotificationBean> distinctList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					for (NotificationBean notificationBean : notificationBeans) {
						if (set.add(notificationBean.getMsgTypeId())) {
							distinctList.add(notificationBean);
						}
					}
					for (NotificationBean notificationBean : distinctList) {
						String msgBody = notificationBean.getMsgBody();
						infoBarItemList.add(NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8));
					}
				}else {
					infoBarItemList.add(infoBarItem);
				}
				jumpToMap(mContext, infoBarItem, infoBarItemList);
			}else if ("comment boobuz".equals(msgType)) {//评论Boobuz
				// A comment on a user's page opens the current user's own page, not the sender's.
				jump2BoobuzPage(mContext, SettingUtil.getInstance().getUserId(), "notifi_boobuz");

			} else if ("comment snapshot".equals(msgType)) {//评论Snapshot
				InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(jsonMsg,2);
				List<InfoBarItem> infoBarItemList = new LinkedList<>();
				List<NotificationBean> notificationBeans = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationBeans!=null && notificationBeans.size() > 0) {
					List<NotificationBean> distinctList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					for (NotificationBean notificationBean : notificationBeans) {
						if (set.add(notificationBean.getMsgTypeId())) {
							distinctList.add(notificationBean);
						}
					}
					for (NotificationBean notificationBean : distinctList) {
						String msgBody = notificationBean.getMsgBody();
						infoBarItemList.add(NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2));
					}
				}else {
					infoBarItemList.add(infoBarItem);
				}
				jumpToMap(mContext, infoBarItem, infoBarItemList);

			}else if ("comment experience".equals(msgType)) {//评论Experience
				InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(jsonMsg,8);
				List<InfoBarItem> infoBarItemList = new LinkedList<>();
				List<NotificationBean> notificationBeans = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationBeans!=null && notificationBeans.size() > 0) {
					List<NotificationBean> distinctList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					for (NotificationBean notificationBean : notificationBeans) {
						if (set.add(notificationBean.getMsgTypeId())) {
							distinctList.add(notificationBean);
						}
					}
					for (NotificationBean notificationBean : distinctList) {
						String msgBody = notificationBean.getMsgBody();
						infoBarItemList.add(NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8));
					}
				}else {
					infoBarItemList.add(infoBarItem);
				}
				jumpToMap(mContext, infoBarItem, infoBarItemList);
			} else if ("experience published".equals(msgType)) {//自己的Experience 发表成功
				InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(jsonMsg,8);
				List<InfoBarItem> infoBarItemList = new LinkedList<>();
				List<NotificationBean> notificationBeans = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationBeans!=null && notificationBeans.size() > 0) {
					List<NotificationBean> distinctList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					for (NotificationBean notificationBean : notificationBeans) {
						if (set.add(notificationBean.getMsgTypeId())) {
							distinctList.add(notificationBean);
						}
					}
					for (NotificationBean notificationBean : distinctList) {
						String msgBody = notificationBean.getMsgBody();
						infoBarItemList.add(NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8));
					}
				}else {
					infoBarItemList.add(infoBarItem);
				}
				jumpToMap(mContext, infoBarItem, infoBarItemList);

			} else if ("boobuz update".equals(msgType)) {//关注的好友Boobuz更新
				jump2BoobuzPage(mContext, fromId, "notifi_boobuz");
			} else if ("snapshot published".equals(msgType)) {//发表Snapshot成功提示
				InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(jsonMsg,2);
				List<InfoBarItem> infoBarItemList = new LinkedList<>();
				List<NotificationBean> notificationBeans = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationBeans!=null && notificationBeans.size() > 0) {
					List<NotificationBean> distinctList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					for (NotificationBean notificationBean : notificationBeans) {
						if (set.add(notificationBean.getMsgTypeId())) {
							distinctList.add(notificationBean);
						}
					}
					for (NotificationBean notificationBean : distinctList) {
						String msgBody = notificationBean.getMsgBody();
						infoBarItemList.add(NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2));
					}
				}else {
					infoBarItemList.add(infoBarItem);
				}
				jumpToMap(mContext, infoBarItem, infoBarItemList);

			} else if ("famous boobuz".equals(msgType)) {//关注的人加入名人堂Boobuz
				// This famous-user message takes the moment route with code 2. The famous snapshot
				// message below opens the sender's user page instead.
				InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(jsonMsg,2);
				List<InfoBarItem> infoBarItemList = new LinkedList<>();
				List<NotificationBean> notificationBeans = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationBeans!=null && notificationBeans.size() > 0) {
					List<NotificationBean> distinctList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					for (NotificationBean notificationBean : notificationBeans) {
						if (set.add(notificationBean.getMsgTypeId())) {
							distinctList.add(notificationBean);
						}
					}
					for (NotificationBean notificationBean : distinctList) {
						String msgBody = notificationBean.getMsgBody();
						infoBarItemList.add(NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2));
					}
				}else {
					infoBarItemList.add(infoBarItem);
				}
				jumpToMap(mContext, infoBarItem, infoBarItemList);
			} else if ("famous snapshot".equals(msgType)) {//关注的人加入名人堂Snapshot
				jump2BoobuzPage(mContext, fromId, "notifi_boobuz");

			}else if ("reply comment".equals(msgType)){//回复评论通知
				// Replies and likes on comments are both routed by the type of the commented
				// object.
				replyAndLikeComm(mContext, jsonMsg);
			} else if ("like comment".equals(msgType)){//点赞评论通知
				replyAndLikeComm(mContext, jsonMsg);
			} else if ("read boobuz".equals(msgType)) {//有多少人看了mBoobuz提示
				jump2BoobuzPage(mContext, fromId, "notifi_boobuz");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Routes by objType. Values 8 and 2 open the map like the matching moment notifications, 3
	 * opens the user page for objId, and any other value does nothing.
	 */
	private void replyAndLikeComm(Context context,String jsonMsg){
		try {
			JSONObject jsonObject = new JSONObject(jsonMsg);
			int commentType = jsonObject.optInt("objType");
			// This local userId shadows the field of the same name; here it holds the comment
			// target's objId.
			long userId = jsonObject.optLong("objId");
			switch (commentType){
				case 8:
					InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(jsonMsg,8);
					List<InfoBarItem> infoBarItemList = new LinkedList<>();
					List<NotificationBean> notificationBeans = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
					if (notificationBeans!=null && notificationBeans.size() > 0) {
						List<NotificationBean> distinctList = new ArrayList<>();
						Set<Long> set = new HashSet<>();
						for (NotificationBean notificationBean : notificationBeans) {
							if (set.add(notificationBean.getMsgTypeId())) {
								distinctList.add(notificationBean);
							}
						}
						for (NotificationBean notificationBean : distinctList) {
							String msgBody = notificationBean.getMsgBody();
							infoBarItemList.add(NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8));
						}
					}else {
						infoBarItemList.add(infoBarItem);
					}
					jumpToMap(mContext, infoBarItem, infoBarItemList);
					break;
				case 2:
					InfoBarItem infoBarItem1 = NotificationLogic.getInstance().moment2InfoBarItem(jsonMsg,2);
					List<InfoBarItem> infoBarItemList1 = new LinkedList<>();
					List<NotificationBean> notificationBeans1 = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
					if (notificationBeans1!=null && notificationBeans1.size() > 0) {
						List<NotificationBean> distinctList = new ArrayList<>();
						Set<Long> set = new HashSet<>();
						for (NotificationBean notificationBean : notificationBeans1) {
							if (set.add(notificationBean.getMsgTypeId())) {
								distinctList.add(notificationBean);
							}
						}
						for (NotificationBean notificationBean : distinctList) {
							String msgBody = notificationBean.getMsgBody();
							infoBarItemList1.add(NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2));
						}
					}else {
						infoBarItemList1.add(infoBarItem1);
					}
					jumpToMap(mContext, infoBarItem1, infoBarItemList1);
					break;
				case 3:
					jump2BoobuzPage(mContext, userId, "notifi_boobuz");

					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a user's page on the map. A stored user id of exactly -1 stops with a login toast, and
	 * any other id proceeds. The lookups run on zorroHandler: the target user and every distinct
	 * sender stored under boobuz_type are fetched through CTopWnd and converted by PoiLogic, and
	 * jumpToMap is called from there.
	 */
	private void jump2BoobuzPage(final Context context, final long userId, final String boobuz_type){
		if (SettingUtil.getInstance().getUserId() == -1) {
			Tools.showToast(R.string.sFriendLogin);
			return;
		}
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				SearchResultItem searchResultItem = CTopWnd.GetBoobuzInfoByUserId(userId);
				final InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, userId, "");
				List<NotificationBean> notificationBeans = NotificationOperDb.getInstance().getNotificationByMsgType(boobuz_type);
				List<NotificationBean> distinctList = new ArrayList<>();
				Set<Long> set = new HashSet<>();
				// Same first-per-msgTypeId filter as the moment lists, except that here each kept
				// id is looked up in CTopWnd to build its item.
				for (NotificationBean notificationBean : notificationBeans) {
					if (set.add(notificationBean.getMsgTypeId())) {
						distinctList.add(notificationBean);
					}
				}
				List<InfoBarItem> infoBarItemList = new LinkedList<>();
				for (NotificationBean notificationBean : distinctList) {
					SearchResultItem searchResultItem1 = CTopWnd.GetBoobuzInfoByUserId(notificationBean.getMsgTypeId());
					InfoBarItem infoBarItem1 = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem1, notificationBean.getMsgTypeId(), "");
					infoBarItemList.add(infoBarItem1);
				}

				jumpToMap(context, infoBarItem, infoBarItemList);
			}
		});
	}

	/**
	 * 跳转到地图界面
	 * @param context
	 * @param infoBarItem
	 * @param infoBarItemList
     */
	private void jumpToMap(Context context, InfoBarItem infoBarItem, List<InfoBarItem> infoBarItemList){
		// If a map screen is already stacked, ActivityUtils clears the map stack first. The
		// current highlight and all flags are then removed before the new MapActivity starts.
		if (ActivityUtils.isExist2Map()) {
			ActivityUtils.clearMap2Map();
		}
		MapLogic.cancelHighLight();
		MapLogic.removeAllFlags();

		Intent intent1 = new Intent(context, MapActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent1.putExtra("isShowFullPoi", true);
		intent1.setAction("search_result");
		intent1.putExtra("InfoBarItem", infoBarItem);
		// Callers pass a LinkedList, which is Serializable, so the cast lets the list travel as
		// one extra.
		intent1.putExtra("InfoBarList", (Serializable)infoBarItemList);
		intent1.putExtra("mode", 1);
		intent1.putExtra("poiHighLight",1);
		context.startActivity(intent1);
	}

    /**
     * Redraws the layer panel from the engine and from settings. It selects 3D when
     * CTopWnd.GetMode returns 1 and draws every switch from its stored flag. The local-address and
     * traffic rows are then shown or hidden by engine checks; those two changes go through handler
     * and take effect on a later turn of its looper.
     */
    public void initMenuView() {
        bMap3D = CTopWnd.GetMode()==1;
        set2d3dSwitchDisplay();
        setRoadConditionImgDisplay();
        setLocalAddressImgDisplay();
        set3DMapNameImgDisplay();
        set3DBuildingImgDisplay();
        set3DlandmarkImgDisplay();
        setboobuzImgDisplay();
        setMomentsImgDisplay();
        setWorldMomentsImgDisplay();
        setMapPhotoImgDisplay();
        setSponsorPoiImgDisplay();
          boolean isShowLocalAdress = CTopWnd.IsShowLocalAddressBtn();
          handler.sendMessage(handler.obtainMessage(IS_SHOW_LOCAL_ADRESS_BTN, isShowLocalAdress));
           boolean isTrafficAvilable =  CTopWnd.IsTrafficDataAvailable();
            handler.sendMessage(handler.obtainMessage(IS_SHOW_TRAFFICFLOW_BTN, isTrafficAvilable));
    }
    /**
     * Asks before restoring defaults. Yes resets stored settings through restoreSP, broadcasts
     * user_info_change, and redraws the switches that setButtonEffect covers; the layer switches
     * keep their images until initMenuView runs. No just closes the dialog, since AlertDialog
     * buttons dismiss it by default.
     */
    private void creatDialogOfRestore(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.sDefaultSet)
		.setPositiveButton(mContext.getString(R.string.sYes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int arg1) {
				SettingUtil.getInstance().restoreSP();
				Intent intent = new Intent("user_info_change");
				mContext.sendBroadcast(intent);
				setButtonEffect();
				di.dismiss();
			}
		}).setNegativeButton(mContext.getString(R.string.sNo), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

    /**
     * Starts as true. initMenuView resets it from the engine mode, and onClick sets it from the
     * tapped row.
     */
    private boolean bMap3D = true;
    /**
     * Row for the traffic switch, shown or hidden by handler according to the traffic data check.
     */
    private View rl_road_show;
    private LinearLayout ll_helicopter_view;
    /**
     * Highlights exactly one of the 2D and 3D entries, based on bMap3D. The active one gets its
     * selected icon and blue_day text, and the other gets its unselected icon and text_color.
     */
    private void set2d3dSwitchDisplay(){
        iv_layer_3d.setImageResource(bMap3D?R.drawable.layer_3d_selected:R.drawable.layer_3d_unselected);
        iv_layer_2d.setImageResource(bMap3D?R.drawable.layer_2d_unselected:R.drawable.layer_2d_selected);
        tv_layer_3d.setTextColor(getResources().getColor(bMap3D?R.color.blue_day:R.color.text_color));
        tv_layer_2d.setTextColor(getResources().getColor(bMap3D?R.color.text_color:R.color.blue_day));
    }
    /**
     * This helper and the ones after it each read one stored flag and draw the matching switch on
     * or off. onClick calls them after each toggle and initMenuView calls them at setup, so the
     * images follow the stored values.
     */
    private void setRoadConditionImgDisplay(){
        if (SettingUtil.getInstance().getRoadShowState()) {
            road_show_state_img.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            road_show_state_img.setImageResource(R.drawable.assist_setting_switcher_off);
        }
    }
    /**
     * Drawn from the stored flag, which onClick writes before posting the engine preference.
     */
    private void setLocalAddressImgDisplay(){
        if (SettingUtil.getInstance().getShowLocalNameState()) {
            local_name_img.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            local_name_img.setImageResource(R.drawable.assist_setting_switcher_off);
        }
    }
    private void set3DMapNameImgDisplay(){
        if (SettingUtil.getInstance().getShow3DMapNameState()) {
            iv_name_3DMap.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            iv_name_3DMap.setImageResource(R.drawable.assist_setting_switcher_off);
        }
    }
    private void set3DBuildingImgDisplay(){
        if (SettingUtil.getInstance().getShow3DBuilding()) {
            iv_name_3DBuilding.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            iv_name_3DBuilding.setImageResource(R.drawable.assist_setting_switcher_off);
        }
    }
    private void set3DlandmarkImgDisplay(){
        if (SettingUtil.getInstance().isShow3DLandmark()) {
            iv_name_3DLandmark.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            iv_name_3DLandmark.setImageResource(R.drawable.assist_setting_switcher_off);
        }
    }
    /**
     * Shares its stored flag with boobuzOnMapSwitchImg, which setButtonEffect draws.
     */
    private void setboobuzImgDisplay(){
        if (SettingUtil.getInstance().getShowBoobuzState()) {
            boobuz_img.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            boobuz_img.setImageResource(R.drawable.assist_setting_switcher_off);
        }
    }
    /**
     * Shares its stored flag with momentsOnMapSwitchImg in the same way.
     */
    private void setMomentsImgDisplay(){
        if (SettingUtil.getInstance().getShowSnapshortState()) {
            snapshot_img.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            snapshot_img.setImageResource(R.drawable.assist_setting_switcher_off);
        }
    }
    private void setWorldMomentsImgDisplay(){
        if (SettingUtil.getInstance().getShowWorldMomentState()) {
            iv_world_moments.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            iv_world_moments.setImageResource(R.drawable.assist_setting_switcher_off);
        }
    }
    private void setMapPhotoImgDisplay(){
        if (SettingUtil.getInstance().getShowMapPhotoState()) {
            iv_map_photo.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            iv_map_photo.setImageResource(R.drawable.assist_setting_switcher_off);
        }
    }
    /**
     * Draws the sponsor POI switch; like the other helpers, it reads the setting and changes none.
     */
    private void setSponsorPoiImgDisplay(){
        if (SettingUtil.getInstance().getShowSponsorPoiState()) {
            iv_sponsor_poi.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            iv_sponsor_poi.setImageResource(R.drawable.assist_setting_switcher_off);
        }
    }
}
