/*
 * Builds a full-width dialog anchored to the bottom of the screen for the navigation screen. The
 * style code given at construction picks its content: a report-and-more panel, a compact settings
 * panel, or a destination card. Toggle rows flip a preference saved in SettingUtil, push the new
 * value to CTopWnd (often by posting to CommonApplication.zorroHandler), repaint their icon
 * through setSettingStatus, and then notify the DialogCallBackInterface. Touch events on the wired
 * views tell an optional NavDialogCallBackInterface to cancel while a finger is down or moving,
 * and to sendMessage when it lifts. init reads style and destInfo, so both must be assigned before
 * it runs.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.NavDestinationInfoBean;
import com.synoria.map.DialogCallBackInterface;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

/**
 * One instance serves as both the click listener and the touch listener for every view it wires,
 * and dispatches on the view id.
 */
public class CustomNavActivityDialog extends Dialog  implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Must be an Activity: setWindow, setSettingStatus and displayDestInfo all cast it.
	 */
	private Context mContext;
	private View view;
	/**
	 * Codes passed to dialogClickId. OPEN and CLOSE are sent only by the satellite toggle, and
	 * only when the navigation mode is 0.
	 */
	public static final int CALLBACK_DEFAULT = 0;
	public static final int CALLBACK_OPEN = 1;
	public static final int CALLBACK_ClOSE = 2;
	/**
	 * Decides which layout init inflates. A value outside 1 to 4 leaves view null and sets no
	 * content.
	 */
	private int style;
	public static final int STYLE_FRANCE = 1;
	public static final int STYLE_OTHTER = 2;
	public static final int STYLE_MOREMENU = 3;
	public static final int STYLE_DEST_CARD = 4;

	private DialogCallBackInterface callBackInterface;

	/**
	 * Sets no context, style or callback and never calls init, so no layout is inflated and every
	 * view field stays null.
	 */
	public CustomNavActivityDialog(Context context) {
		super(context);
	}
	/**
	 * destInfo stays null here, so a STYLE_DEST_CARD dialog fetches its destination asynchronously
	 * from CTopWnd.
	 */
	public CustomNavActivityDialog(Context context, int theme,int style,DialogCallBackInterface callback)
	{
		super(context, theme);
		mContext = context;
		callBackInterface = callback;
		this.style = style;
		init(context);
	}
	
	/**
	 * The destInfo field has no initializer, so the value assigned here survives into init. A
	 * dest-card dialog then fills itself at once, without the background lookup.
	 */
	public CustomNavActivityDialog(Context context, int theme,int style,DialogCallBackInterface callback,NavDestinationInfoBean destInfo)
	{
		super(context, theme);
		mContext = context;
		callBackInterface = callback;
		this.style = style;
		this.destInfo = destInfo;
		init(context);
	}

	/**
	 * Inflates the layout for the current style, sizes the window, binds the listeners and paints
	 * every toggle from its saved setting. Views that a style's layout lacks are never looked up.
	 */
	public void init(Context context) {
		
		// STYLE_OTHTER makes the third report row visible. STYLE_FRANCE leaves that row at
		// whatever visibility the layout gives it.
		if(style == STYLE_OTHTER || style == STYLE_FRANCE){
			boolean disParking = true;
			if(style == STYLE_FRANCE){
				disParking = false;
			}
			view = LayoutInflater.from(context).inflate(R.layout.nav_report_and_more, null);
			setWindow(context);
			setContentView(view);
			
			// Touches on the scroll view reach onTouch too, so scrolling the panel also cancels
			// and then resends the NavDialogCallBackInterface message.
			view.findViewById(R.id.nav_scroll_view).setOnTouchListener(this);
			
			if(disParking){
				View disPaking = view.findViewById(R.id.ll_nav_report_thirdline);
				disPaking.setVisibility(View.VISIBLE);
			}
			
			ll_nav_report_accident = (LinearLayout) view.findViewById(R.id.ll_nav_report_accident);
			ll_nav_report_accident.setOnClickListener(this);

			ll_nav_report_roadwork = (LinearLayout) view.findViewById(R.id.ll_nav_report_roadwork);
			ll_nav_report_roadwork.setOnClickListener(this);

			ll_nav_report_trafficjam = (LinearLayout) view.findViewById(R.id.ll_nav_report_trafficjam);
			ll_nav_report_trafficjam.setOnClickListener(this);

			ll_nav_report_flood = (LinearLayout) view.findViewById(R.id.ll_nav_report_flood);
			ll_nav_report_flood.setOnClickListener(this);

			ll_nav_report_roadclose = (LinearLayout) view.findViewById(R.id.ll_nav_report_roadclose);
			ll_nav_report_roadclose.setOnClickListener(this);

			ll_nav_report_trafficshot = (LinearLayout) view.findViewById(R.id.ll_nav_report_trafficshot);
			ll_nav_report_trafficshot.setOnClickListener(this);

			ll_nav_report_mobilecamera = (LinearLayout) view.findViewById(R.id.ll_nav_report_mobilecamera);
			ll_nav_report_mobilecamera.setOnClickListener(this);

			ll_nav_report_riskzone = (LinearLayout) view.findViewById(R.id.ll_nav_report_riskzone);
			ll_nav_report_riskzone.setOnClickListener(this);

			ll_nav_report_speedcamera = (LinearLayout) view.findViewById(R.id.ll_nav_report_speedcamera);
			ll_nav_report_speedcamera.setOnClickListener(this);
			
			// Report tiles get both listeners: the touch drives the NavDialogCallBackInterface,
			// and the click falls through to the generic branch of onClick, which forwards the raw
			// view id.
			ll_nav_report_accident.setOnTouchListener(this);
			ll_nav_report_roadwork.setOnTouchListener(this);
			ll_nav_report_trafficjam.setOnTouchListener(this);
			ll_nav_report_flood.setOnTouchListener(this);
			ll_nav_report_roadclose.setOnTouchListener(this);
			ll_nav_report_trafficshot.setOnTouchListener(this);
			ll_nav_report_mobilecamera.setOnTouchListener(this);
			ll_nav_report_riskzone.setOnTouchListener(this);
			ll_nav_report_speedcamera.setOnTouchListener(this);
		
			this.view.findViewById(R.id.btnCancel).setOnClickListener(this);

			

			// The tip TextViews must be found before any path-option setSettingStatus call,
			// because that method recolors them.
			iv_path_setting_no_toll_tip = (TextView) view
					.findViewById(R.id.iv_path_setting_no_toll_tip);

			iv_path_setting_no_highway_tip = (TextView) view
					.findViewById(R.id.iv_path_setting_no_highway_tip);

			iv_path_setting_more_highway_tip = (TextView) view
					.findViewById(R.id.iv_path_setting_more_highway_tip);

			iv_path_setting_ferry_tip = (TextView) view
					.findViewById(R.id.iv_path_setting_ferry_tip);
			
			this.view.findViewById(R.id.local_language_switch).setOnClickListener(this);
			iv_local_language_switch=(ImageView)this.view.findViewById(R.id.iv_local_language_switch);
			// Paints the switch from the saved state so the dialog opens showing current settings.
			setSettingStatus(R.id.iv_local_language_switch);

			this.view.findViewById(R.id.taxi_route_switch).setOnClickListener(this);
			iv_taxi_route_switch=(ImageView)this.view.findViewById(R.id.iv_taxi_route_switch);
			setSettingStatus(R.id.iv_taxi_route_switch);
			
			this.view.findViewById(R.id.satellite_switch).setOnClickListener(this);
			iv_satellite_switch=(ImageView)this.view.findViewById(R.id.iv_satellite_switch);
			setSettingStatus(R.id.iv_satellite_switch);

			this.view.findViewById(R.id.navigation_tts_switch).setOnClickListener(this);
			iv_navigation_tts_switch = (ImageView) this.view.findViewById(R.id.iv_navigation_tts_switch);
			setSettingStatus(R.id.iv_navigation_tts_switch);
			
			this.view.findViewById(R.id.rl_tour_ivb).setOnClickListener(this);
			tour_ivb_img = (ImageView) this.view.findViewById(R.id.tour_ivb_img);
			setSettingStatus(R.id.tour_ivb_img);
			
			rl_destination_parking=(RelativeLayout)view.findViewById(R.id.destination_parking);
			rl_destination_parking.setOnClickListener(this);

			ll_petrol=(LinearLayout)view.findViewById(R.id.ll_petrol);
			ll_petrol.setOnClickListener(this);

			ll_restaurant=(LinearLayout)view.findViewById(R.id.ll_restaurant);
			ll_restaurant.setOnClickListener(this);

			ll_coffee_cake=(LinearLayout)view.findViewById(R.id.ll_coffee_cake);
			ll_coffee_cake.setOnClickListener(this);

			ll_supermarket=(LinearLayout)view.findViewById(R.id.ll_supermarket);
			ll_supermarket.setOnClickListener(this);
			
			// The path-setting row is made square-ish: its height is (screen width - parkWidth) /
			// num. On a 1080-pixel portrait screen that is (1080 - 20) / 4 = 265. On a 1920-pixel
			// landscape screen it is (1920 - 960) / 4 = 240.
			int num=4;
			int parkWidth =20;
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				parkWidth = Tools.getScreenWidth(context)/2;
			}
			
			ll_path_setting=view.findViewById(R.id.ll_path_setting);
			int n=(Tools.getScreenWidth(context)-parkWidth)/num;
			ViewGroup.LayoutParams param_park=ll_path_setting.getLayoutParams();
			param_park.height = n;
			ll_path_setting.setLayoutParams(param_park);
			
			iv_path_setting_no_toll = (ImageView) view
			.findViewById(R.id.iv_path_setting_no_toll);
		iv_path_setting_no_toll.setOnClickListener(this);
		// Painting happens right after each view is found, because setSettingStatus dereferences
		// the matching field.
		setSettingStatus(R.id.iv_path_setting_no_toll);

		iv_path_setting_no_highway = (ImageView) view
				.findViewById(R.id.iv_path_setting_no_highway);
		iv_path_setting_no_highway.setOnClickListener(this);

		iv_path_setting_more_highway = (ImageView) view
				.findViewById(R.id.iv_path_setting_more_highway);
		iv_path_setting_more_highway.setOnClickListener(this);

		// Deferred until both highway icons are found: this one call paints no-highway and
		// more-highway together, since both read PATHOPT_HIGHWAY.
		setSettingStatus(R.id.iv_path_setting_no_highway);

		iv_path_setting_ferry = (ImageView) view
				.findViewById(R.id.iv_path_setting_ferry);
		iv_path_setting_ferry.setOnClickListener(this);
		setSettingStatus(R.id.iv_path_setting_ferry);

			// Every interactive control also reports touches, so pressing any of them pauses the
			// NavDialogCallBackInterface the same way the report tiles do.
			iv_local_language_switch.setOnTouchListener(this);
			iv_taxi_route_switch.setOnTouchListener(this);
			iv_satellite_switch.setOnTouchListener(this);
			iv_navigation_tts_switch.setOnTouchListener(this);
			rl_destination_parking.setOnTouchListener(this);
			ll_petrol.setOnTouchListener(this);
			ll_restaurant.setOnTouchListener(this);
			ll_coffee_cake.setOnTouchListener(this);
			ll_supermarket.setOnTouchListener(this);
			iv_path_setting_no_toll.setOnTouchListener(this);
			iv_path_setting_no_highway.setOnTouchListener(this);
			iv_path_setting_more_highway.setOnTouchListener(this);
			iv_path_setting_ferry.setOnTouchListener(this);
			tour_ivb_img.setOnTouchListener(this);
			// A non-zero getTransSpecies hides the path-option row and its divider. Their
			// listeners stay attached but cannot be reached.
			if(SettingUtil.getInstance().getTransSpecies() != 0) {
				ll_path_setting.setVisibility(View.GONE);
				view.findViewById(R.id.divider_path_setting).setVisibility(View.GONE);
			}
		}
		else if(style ==STYLE_MOREMENU)
		{
			// This layout has no report tiles, satellite switch or tour row, and no touch
			// listeners are set. A dialog of this style therefore never calls the
			// NavDialogCallBackInterface.
			view = LayoutInflater.from(context).inflate(R.layout.nav_more_setting, null);
			setWindow(context);
			setContentView(view);
			
			iv_path_setting_no_toll_tip = (TextView) view
					.findViewById(R.id.iv_path_setting_no_toll_tip);

			iv_path_setting_no_highway_tip = (TextView) view
					.findViewById(R.id.iv_path_setting_no_highway_tip);

			iv_path_setting_more_highway_tip = (TextView) view
					.findViewById(R.id.iv_path_setting_more_highway_tip);

			iv_path_setting_ferry_tip = (TextView) view
					.findViewById(R.id.iv_path_setting_ferry_tip);
			
			this.view.findViewById(R.id.local_language_switch).setOnClickListener(this);
			iv_local_language_switch=(ImageView)this.view.findViewById(R.id.iv_local_language_switch);
			setSettingStatus(R.id.iv_local_language_switch);

			this.view.findViewById(R.id.taxi_route_switch).setOnClickListener(this);
			iv_taxi_route_switch=(ImageView)this.view.findViewById(R.id.iv_taxi_route_switch);
			setSettingStatus(R.id.iv_taxi_route_switch);

			this.view.findViewById(R.id.navigation_tts_switch).setOnClickListener(this);
			iv_navigation_tts_switch = (ImageView) this.view.findViewById(R.id.iv_navigation_tts_switch);
			setSettingStatus(R.id.iv_navigation_tts_switch);
			
			// Not kept in a field. Clicks on it reach the generic branch of onClick and are
			// forwarded as the raw view id.
			this.view.findViewById(R.id.destination_parking).setOnClickListener(this);

			this.view.findViewById(R.id.btn_done).setOnClickListener(this);

			// Unlike the other branch, portrait subtracts nothing: a 1080-pixel portrait screen
			// gives 1080 / 4 = 270.
			int parkWidth =0;
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				parkWidth = Tools.getScreenWidth(context)/2;
			}
			
			ll_path_setting=view.findViewById(R.id.ll_path_setting);
			int n=(Tools.getScreenWidth(context)-parkWidth)/4;
			ViewGroup.LayoutParams param_park=ll_path_setting.getLayoutParams();
			param_park.height = n;
			ll_path_setting.setLayoutParams(param_park);
			
			iv_path_setting_no_toll = (ImageView) view
			.findViewById(R.id.iv_path_setting_no_toll);
			iv_path_setting_no_toll.setOnClickListener(this);
			
			setSettingStatus(R.id.iv_path_setting_no_toll);

			iv_path_setting_no_highway = (ImageView) view
					.findViewById(R.id.iv_path_setting_no_highway);
			iv_path_setting_no_highway.setOnClickListener(this);

			iv_path_setting_more_highway = (ImageView) view
					.findViewById(R.id.iv_path_setting_more_highway);
			iv_path_setting_more_highway.setOnClickListener(this);

			setSettingStatus(R.id.iv_path_setting_no_highway);

			iv_path_setting_ferry = (ImageView) view
					.findViewById(R.id.iv_path_setting_ferry);
			iv_path_setting_ferry.setOnClickListener(this);
			setSettingStatus(R.id.iv_path_setting_ferry);
			
			if(SettingUtil.getInstance().getTransSpecies() != 0) {
				ll_path_setting.setVisibility(View.GONE);
				view.findViewById(R.id.divider_path_setting).setVisibility(View.GONE);
			}
		}else if(style == STYLE_DEST_CARD ){
			// The destination card only wires its cancel button and the ask-road row that
			// disPlayDestInfoS sets up.
			view = LayoutInflater.from(context).inflate(R.layout.nav_dest_card_dialog, null);
			setWindow(context);
			setContentView(view);
			view.findViewById(R.id.btnCancel).setOnClickListener(this);
			if(destInfo!= null){
				disPlayDestInfoS(destInfo);
			}else{
				displayDestInfo();
			}
			
		}
	}
	private NavDestinationInfoBean destInfo;
	/**
	 * Fills the local-language and UI-language name and address fields, then builds the ask-road
	 * text and a tap action from the local language type. It must run on the UI thread, after view
	 * has been inflated.
	 */
	private void disPlayDestInfoS(NavDestinationInfoBean dest){
		TextView tvLocalName = (TextView) view.findViewById(R.id.tv_local_name);
		TextView tvUIName = (TextView) view.findViewById(R.id.tv_ui_name);
		TextView tvLocalAdress = (TextView) view.findViewById(R.id.tv_local_address);
		TextView tvUIAddress = (TextView) view.findViewById(R.id.tv_ui_address);
		tvLocalName.setText(dest.getsLocalLanName());
		tvUIName.setText(dest.getsUILanName());
		tvLocalAdress.setText(dest.getsLocalLanAddress());
		tvUIAddress.setText(dest.getsUILanAddress());
		String langType = dest.getsLocalLanType();
		
		String speakAsk = "";
		// Looks up a string resource by name, for example sAskRoad_de when the type is "de".
		// getIdentifier returns 0 for an unknown name, so speakAsk stays empty and the card still
		// shows the formatted text.
		int sAskRoadId = mContext.getResources().getIdentifier("sAskRoad_"+langType, "string", mContext.getPackageName());
		if(sAskRoadId > 0){
			speakAsk = mContext.getResources().getString(sAskRoadId);
		}
		
		// The prompt format comes from the com.login resources and receives speakAsk as its
		// argument.
		String ask = String.format(mContext.getString(com.login.R.string.sAskRoadCardSpeak), speakAsk);
		TextView  tvSpeakAsk = (TextView)view.findViewById(R.id.tv_speak_ask_road);
		
		tvSpeakAsk.setText(ask);
		// A final copy lets the anonymous listener capture the language type. Each tap plays the
		// sound file that Tools maps to it, through the native window.
		final String finalLangType = langType;
		view.findViewById(R.id.ll_speak_ask_road).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				SynoriaApplication.m_topWnd.JavaPlaySound(Tools.getAskRoadSoundPath(finalLangType));
			}
		});
	}
	/**
	 * Runs the native destination query on the zorroHandler thread, then hops back to the
	 * Activity's UI thread to touch views, since views may only be changed there.
	 */
	private void displayDestInfo(){
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				final NavDestinationInfoBean dest = CTopWnd.GetNavDestinationInfo();
				((Activity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						disPlayDestInfoS(dest);
					}
				});
			}
		});
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if(callBack != null)callBack.cancel();
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(callBack != null)callBack.sendMessage();
				break;
		}
		return false;
	}
	
	private ImageView iv_path_setting_no_toll;
	private ImageView iv_path_setting_no_highway;
	private ImageView iv_path_setting_more_highway;
	private ImageView iv_path_setting_ferry;
	
	private View ll_path_setting;
	
	private TextView iv_path_setting_no_toll_tip;
	private TextView iv_path_setting_no_highway_tip;
	private TextView iv_path_setting_more_highway_tip;
	private TextView iv_path_setting_ferry_tip;

	/**
	 * Done and Cancel only dismiss, without notifying DialogCallBackInterface. Every other click
	 * needs a non-null callBackInterface: without one, even the settings toggles change nothing.
	 */
	public void onClick(View v) {
		int viewID = v.getId();
		if(viewID == R.id.btn_done || viewID == R.id.btnCancel)
		{
			dismiss();
		}
		else
		{
			if(callBackInterface == null)return;
			if (viewID == R.id.local_language_switch)
			{
				// Toggle pattern: save the flipped value, post the native update as 1 or 0 to the
				// worker handler, repaint from the saved value, then refresh the map and notify.
				boolean showLocalName = !SettingUtil.getInstance().getShowLocalNameState();
				SettingUtil.getInstance().saveShowLocalNameState(showLocalName);
				final boolean showLocalNameH = showLocalName;
				CommonApplication.zorroHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						CTopWnd.setPrefValue(4,showLocalNameH?1:0,false);
					}
				});
				setSettingStatus(R.id.iv_local_language_switch);
				MapLogic.refreshMap();
				callBackInterface.dialogClickId(CALLBACK_DEFAULT);
			}
			else if(viewID == R.id.navigation_tts_switch)
			{
				boolean show = !SettingUtil.getInstance().isShowNaviGuide();
				SettingUtil.getInstance().setIsShowNaviGuide(show);
				final boolean showH = show;
				CommonApplication.zorroHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						CTopWnd.setPrefValue(5,showH?1:0,false);
					}
				});
				setSettingStatus(R.id.iv_navigation_tts_switch);
				callBackInterface.dialogClickId(CALLBACK_DEFAULT);
			}
			else if (viewID == R.id.iv_path_setting_no_toll)
			{
				// The saved option is an index into Constant.PATHOPT_TOLLARR, and the array entry,
				// not the index, decides the current state. The saved index must lie within the
				// array's bounds. SetPathOption runs directly on this thread, unlike the posted
				// preference updates.
				int index = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_TOLL", 0);
				if (Constant.PATHOPT_TOLLARR[index] == 0)
				{
					SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_TOLL",
							1);
					CTopWnd.SetPathOption(0, 205, 1);
				}
				else
				{
					SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_TOLL",
							0);
					CTopWnd.SetPathOption(0, 205, 0);
				}
				setSettingStatus(R.id.iv_path_setting_no_toll);
				callBackInterface.dialogClickId(CALLBACK_DEFAULT);
			}

			else if (viewID == R.id.iv_path_setting_no_highway)
			{
				// No-highway and more-highway share PATHOPT_HIGHWAY and keep one fixed pairing
				// between saved and native values: save 0 sends 2, save 2 sends 1, and save 1
				// sends 0. Here an entry of 1 turns the option back to 0; otherwise it saves 2.
				int index = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_HIGHWAY",
						0);
				if (Constant.PATHOPT_HIGHWAYARR[index] == 1)
				{
					SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_HIGHWAY",
							0);
					CTopWnd.SetPathOption(0, 204, 2);
				}
				else
				{
					SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_HIGHWAY",
							2);
					CTopWnd.SetPathOption(0, 204, 1);
				}
				setSettingStatus(R.id.iv_path_setting_no_highway);
				callBackInterface.dialogClickId(CALLBACK_DEFAULT);
			}

			else if (viewID == R.id.iv_path_setting_more_highway)
			{
				int index = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_HIGHWAY",
						0);
				// An entry of 0 saves 0 and sends 2; otherwise it saves 1 and sends 0. Repainting
				// goes through the no-highway id, which updates both icons.
				if (Constant.PATHOPT_HIGHWAYARR[index] == 0)
				{
					SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_HIGHWAY",
							0);
					CTopWnd.SetPathOption(0, 204, 2);
				}
				else
				{
					SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_HIGHWAY",
							1);
					CTopWnd.SetPathOption(0, 204, 0);
				}
				setSettingStatus(R.id.iv_path_setting_no_highway);
				callBackInterface.dialogClickId(CALLBACK_DEFAULT);
			}

			else if (viewID == R.id.iv_path_setting_ferry)
			{
				int index = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_FERRY",
						0);
				if (Constant.PATHOPT_FERRYARR[index] == 0)
				{
					SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_FERRY",
							1);
					CTopWnd.SetPathOption(0, 207, 1);
				}
				else
				{
					SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_FERRY",
							0);
					CTopWnd.SetPathOption(0, 207, 0);
				}
				setSettingStatus(R.id.iv_path_setting_ferry);
				callBackInterface.dialogClickId(CALLBACK_DEFAULT);
			}
			else if(viewID == R.id.satellite_switch)
			{
				
				
				// postAtFrontOfQueue makes the ortho switch run ahead of tasks already waiting on
				// the handler. In mode 0 the host gets DEFAULT, then OPEN or CLOSE to match the
				// new state.
				if(CTopWnd.GetNavigationMode() == 0) 
				{
					
					boolean show = !SettingUtil.getInstance().getShowSatelliteState();
					SettingUtil.getInstance().setShowSatelliteState(show);
					final boolean showH = show;
					CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable()
					{
						@Override
						public void run()
						{
							CTopWnd.SetOrthoMode(showH);
						}
					});

					setSettingStatus(R.id.iv_satellite_switch);
					callBackInterface.dialogClickId(CALLBACK_DEFAULT);
					if(show)
					{
						callBackInterface.dialogClickId(CALLBACK_OPEN);
					}
					else
					{
						callBackInterface.dialogClickId(CALLBACK_ClOSE);
					}
				}
				else
				{
					// In the other navigation mode, turning satellite on first sets navigation
					// mode 0 on the worker thread, then ortho mode. The host is then told with the
					// switch's own view id when on, and with DEFAULT when off.
					boolean show = !SettingUtil.getInstance().getShowSatelliteState();
					SettingUtil.getInstance().setShowSatelliteState(show);
					final boolean showH = show;
					CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable()
					{
						@Override
						public void run()
						{
							if(showH)CTopWnd.SetNavigationMode(0);
							CTopWnd.SetOrthoMode(showH);
						}
					});
					setSettingStatus(R.id.iv_satellite_switch);
					if(show)
					{
						callBackInterface.dialogClickId(R.id.iv_satellite_switch);
					}
					else
					{
						callBackInterface.dialogClickId(CALLBACK_DEFAULT);
					}					
				}
			}

			else if (viewID == R.id.taxi_route_switch)
			{
				boolean showTaxiRoute = !SettingUtil.getInstance().getShowTaxiRoute();
				SettingUtil.getInstance().saveShowTaxiRoute(showTaxiRoute);
				final boolean showTaxiRouteH = showTaxiRoute;
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(8, showTaxiRouteH ? 1 : 0, false);
					}
				});
				setSettingStatus(R.id.iv_taxi_route_switch);
				callBackInterface.dialogClickId(CALLBACK_DEFAULT);
			}
			
			else if (viewID == R.id.rl_tour_ivb) {
				if(SettingUtil.getInstance().getTourTvbState()){
					SettingUtil.getInstance().saveTourTvbState(false);
					tour_ivb_img.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
				}else{
					SettingUtil.getInstance().saveTourTvbState(true);
					tour_ivb_img.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
				}
			}
			
			else callBackInterface.dialogClickId(viewID);
		}
	}
	/**
	 * Repaints one control from its saved setting. Switches use on/off drawables. Selected path
	 * options use a selected icon and white tip text. Unselected ones pick a day or night icon by
	 * DateUtils.isDayNight(), and take their tip color from the theme attribute, defaulting to
	 * black. The control's field must already be found.
	 */
	private void setSettingStatus(int id)
	{
		// Obtained on every call and recycled at the end. No branch returns early, so every path
		// reaches the recycle.
		TypedArray typed = ThemeChangeLogic.getViewTyped((Activity) mContext);
		if (id == R.id.iv_navigation_tts_switch)
		{
			if(SettingUtil.getInstance().isShowNaviGuide())
				iv_navigation_tts_switch.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
			else
				iv_navigation_tts_switch.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
		}
		else if (id == R.id.iv_local_language_switch)
		{
			if(SettingUtil.getInstance().getShowLocalNameState())
				iv_local_language_switch.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
			else
				iv_local_language_switch.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
		}
		
		else if (id == R.id.iv_path_setting_no_toll)
		{
			// Toll is drawn as selected when its entry is non-zero. Ferry is drawn the other way
			// round: selected when its entry is 0.
			int index = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_TOLL",0);
			if(Constant.PATHOPT_TOLLARR[index]==0)
			{
				iv_path_setting_no_toll.setImageResource(DateUtils.isDayNight()?com.login.R.drawable.nav_pathsetting_no_toll:com.login.R.drawable.nav_pathsetting_no_toll_n);
				iv_path_setting_no_toll_tip.setTextColor(typed.getColor(R.styleable.myView_tip_text_color, Color.BLACK));
			}
			else
			{
				iv_path_setting_no_toll.setImageResource(com.login.R.drawable.nav_pathsetting_no_toll_selected);
				iv_path_setting_no_toll_tip.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
			}
			
		}
		else if (id == R.id.iv_path_setting_no_highway)
		{
			int index = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_HIGHWAY",0);
			
			// An entry of 1 selects no-highway and an entry of 0 selects more-highway. Any other
			// entry leaves both drawn unselected.
			if(Constant.PATHOPT_HIGHWAYARR[index]==1)
			{
				iv_path_setting_no_highway.setImageResource(com.login.R.drawable.nav_pathsetting_no_highway_selected);
				iv_path_setting_no_highway_tip.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
			}
			else
			{
				iv_path_setting_no_highway.setImageResource(DateUtils.isDayNight()?com.login.R.drawable.nav_pathsetting_no_highway:com.login.R.drawable.nav_pathsetting_no_highway_n);
				iv_path_setting_no_highway_tip.setTextColor(typed.getColor(R.styleable.myView_tip_text_color, Color.BLACK));
			}
			if(Constant.PATHOPT_HIGHWAYARR[index] == 0)
			{
				iv_path_setting_more_highway.setImageResource(com.login.R.drawable.nav_pathsetting_more_highway_selected);
				iv_path_setting_more_highway_tip.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
			}
			
			else
			{
				iv_path_setting_more_highway.setImageResource(DateUtils.isDayNight()?com.login.R.drawable.nav_pathsetting_more_highway:com.login.R.drawable.nav_pathsetting_more_highway_n);
				iv_path_setting_more_highway_tip.setTextColor(typed.getColor(R.styleable.myView_tip_text_color, Color.BLACK));
			}
		}
		else if (id == R.id.iv_path_setting_ferry)
		{
			int index = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_FERRY",0);
			if(Constant.PATHOPT_FERRYARR[index] == 0)
			{
				iv_path_setting_ferry.setImageResource(com.login.R.drawable.nav_pathsetting_ferry_selected);
				iv_path_setting_ferry_tip.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
				
			}
			else
			{
				iv_path_setting_ferry.setImageResource(DateUtils.isDayNight()?com.login.R.drawable.nav_pathsetting_ferry:com.login.R.drawable.nav_pathsetting_ferry_n);
				iv_path_setting_ferry_tip.setTextColor(typed.getColor(R.styleable.myView_tip_text_color, Color.BLACK));
			}
		}
		else if(id == R.id.iv_taxi_route_switch)
		{

			if(SettingUtil.getInstance().getShowTaxiRoute())
				iv_taxi_route_switch.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
			else
				iv_taxi_route_switch.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
		}
		else if(id ==R.id.iv_satellite_switch)
		{

			if(SettingUtil.getInstance().getShowSatelliteState())
				iv_satellite_switch.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
			else
				iv_satellite_switch.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
		}
		else if(id ==R.id.tour_ivb_img)
		{
			if(SettingUtil.getInstance().getTourTvbState())
				tour_ivb_img.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
			else
				tour_ivb_img.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
		}
		typed.recycle();
	}
	/**
	 * Package-private view fields. Each is set only when the current style's branch of init finds
	 * it, and stays null otherwise.
	 */
	LinearLayout ll_nav_report_accident;
	LinearLayout ll_nav_report_roadwork;
	LinearLayout ll_nav_report_trafficjam;
	LinearLayout ll_nav_report_flood;
	LinearLayout ll_nav_report_roadclose;
	LinearLayout ll_nav_report_trafficshot;
	LinearLayout ll_nav_report_mobilecamera;
	LinearLayout ll_nav_report_riskzone;
	LinearLayout ll_nav_report_speedcamera;
	
	ImageView iv_navigation_tts_switch;
	ImageView iv_local_language_switch;
	ImageView tour_ivb_img;
	RelativeLayout rl_destination_parking;
	LinearLayout ll_petrol;
	LinearLayout ll_restaurant;
	LinearLayout ll_coffee_cake;
	LinearLayout ll_supermarket;
	ImageView iv_taxi_route_switch;
	ImageView iv_satellite_switch;

	/**
	 * The context must be an Activity. Gravity and animation are set before the width, which is
	 * copied from the default display.
	 */
	public void setWindow(Context context)
	{
		Window window = getWindow(); // 得到对话框
		window.setGravity(Gravity.BOTTOM); // 设置对话框显示的位置
		// Zero decor padding removes the dialog's default inset, so the content really spans the
		// full display width set below.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(com.login.R.style.dialogAnim);
		Activity ac = (Activity)context;
		Display d = ac.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值
		lp.width = d.getWidth(); // 宽度设置为屏幕宽度
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Optional; onTouch checks it for null before every call.
	 */
	private NavDialogCallBackInterface callBack;
	public void setNavDialogCallBack(NavDialogCallBackInterface callBack){
		this.callBack = callBack;
	}
	
	/**
	 * cancel is called while a touch is down or moving, and sendMessage when it ends or is
	 * cancelled.
	 */
	public interface NavDialogCallBackInterface{
		public void sendMessage();
		public void cancel();
	}
}
