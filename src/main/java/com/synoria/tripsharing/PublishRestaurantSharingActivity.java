/*
 * Runs a form for publishing a restaurant sharing or editing an existing one, then sends it to the
 * server with HttpUtiils. Field values build up in additionStringMap from the pick dialogs,
 * activity results, EventBus events and, on publish, the text fields. The static
 * Bimp.tempSelectBitmap list feeds the photo grid. Upload results arrive as PhotoReturnBean events
 * and removed photos as ImageItem events. On publish the form is checked, the photo list is
 * filtered and counted, the extra fields are packed into an "additionInfo" JSON string, and either
 * the release or the update call runs. Edit mode needs an "isModify" extra of "yes" and a sharing
 * object stored in SynoriaApplication.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.utils.tools.ToastUtils;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.map.AlbumPreviewActivity;
import com.synoria.map.CuisineListActivity;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.TripCalendarActivity;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.tripsharing.bean.PhotoReturnBean;
import com.synoria.tripsharing.bean.SharingJsonBean;
import com.synoria.tripsharing.bean.WechatShareBean;
import com.synoria.tripsharing.dialogs.HotelSharingDialog;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomGridView;
import com.synoria.views.DelEditText;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.MyRadioButtonView;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishRestaurantSharingActivity extends PublishBaseActivity implements View.OnClickListener {
	/**
	 * Keys into additionStringMap. The whole map is handed to the HTTP calls, so these strings act
	 * as the request parameter names.
	 */
	public String sharingTypeKey = "sharingType";
	public String nameKey = "sharingName";
	public String addressKey = "address";
	public String locationXKey = "posX";
	public String locationYKey = "posY";
	public String checkInDateKey = "checkInDate";
	public String checkInTimeKey = "checkInTime";
	public String totalPriceKey = "totalPrice";
	public String sharingPriceKey = "sharingPrice";
	/**
	 * Several of these keys are read back on publish by literal strings such as "cusine" and
	 * "shareCategory". Renaming a key here means changing those lookups too.
	 */
	private String categoryKey = "shareCategory";
	private String totalguestKey = "totalGuest";
	private String offeredPlacesNbKey = "offerPlace";

	private String guestTypeKey = "gender";
	private String cuisineKey = "cusine";
	private String yourOfferKey = "yourOffer";
	public String shareInformationKey = "detailedInfo";
	private String totalPriceCurrencyKey = "totalPriceCurrency";
	private String sharePriceCurrencyKey = "currency";

	/**
	 * Guest gender limit: 0 means no limit, 1 male, 2 female. The radio listener sets it, and the
	 * release branch writes it into the map again before sending.
	 */
	private int typeGuestType = 0;
	private TextView tvCategoryValue;
	private TextView tvTotalGuestValue;
	private TextView tvOfferedPlacesNbValue;
	
	private RadioGroup rediogroup_restaurant_guest_type;
	
	private String userId;
	private String loginId;
	private TextView tvPublish;
	private MyRadioButtonView femaleRadioButton;
	private MyRadioButtonView maleRadioButton;
	private MyRadioButtonView noRadioButton;
	private HotelSharingDialog hotelSharingDialog;

	private Context mContext;

	private TextView tvTotalPriceUnit;
	private TextView tvSharePriceUnit;
	/**
	 * Currency setting read in initView. Values 0 to 3 choose the unit symbol; any other value
	 * leaves the layout's labels as they are.
	 */
	private int currencyID;
	private TextView tvCuisineValue;
	private DelEditText editAddress;
	private DelEditText editName;
	private MarqueeTextView topTitle;
	
	private DelEditText edit_share_price;
	private DelEditText editTotalPrice;
	private EditText editShareInformation;

	/**
	 * Holds "yes" in edit mode. It is compared with equals() in several places, so it must not be
	 * null.
	 */
	private String isModify;
	/**
	 * Sharing being edited, taken from SynoriaApplication. Edit mode also needs this to be
	 * non-null.
	 */
	private MysharingBean.SharingObjs msharingObjsBean;
	private CustomGridView mCustomGridView;
	private ImgGridViewAdapter mAdapter;
	/**
	 * Photos loaded from the stored sharing in edit mode, with later ImageItem events adding or
	 * removing items. In edit mode they are sent after the new uploads.
	 */
	private ArrayList<ImageItem> oldSelectImage;
	private TextView tvLocation;
	private DelEditText editYourOffer;
	private MysharingBean.AdditionInfo mAdditionInfo;
	private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
	private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
	
	/**
	 * Request code for the cuisine picker. The date picker uses request code 0, and
	 * onActivityResult tells the two apart by these codes.
	 */
	public static final int REQUEST_CODE_CUISINE = 999;
	private float  downY;

	/**
	 * Replaced by a fresh instance on every publish press.
	 */
	private SharingJsonBean sharingJsonBean = new SharingJsonBean();
	/**
	 * Created in initView, which onCreate calls before putting the first entry. Any code using the
	 * map must run after initView.
	 */
	private Map<String, String> additionStringMap;
	/**
	 * Must stay equal to the case 99 in handler, or the looked-up address is never shown.
	 */
	public int GET_ADDRESS = 99;
	/**
	 * Built while the activity is constructed, so it handles messages on that thread's looper.
	 * This lets initModifyView hand back an address found on zorroHandler and set tvLocation from
	 * here.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 99:
					if (msg.obj != null) {
						String str = msg.obj.toString();
						tvLocation.setText(str);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Last date chosen in the calendar, passed back to it as the current value. It stays null
	 * until the first pick.
	 */
	private Date date;
	private TextView tvCheckInDate;
	private TextView tvCheckInTime;
	/**
	 * Returns false so the grid still gets the touch and its item clicks keep working.
	 */
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
			}
			return false;
		}
	};
	private boolean isLocationSet = false;
	/**
	 * Upload results reported by PhotoReturnBean events. Entries are only appended here; cancelled
	 * and duplicate entries are removed when publish is pressed.
	 */
	private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();
	/**
	 * New photos the user removed. On publish, an upload whose old url equals one of these items'
	 * zip path is dropped.
	 */
	private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<ImageItem>();
	/**
	 * Upload entries serialized into the "photos" parameter, rebuilt on each publish press.
	 */
	private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
	private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
	/**
	 * The check-in time dialog opens only after a date is set, either picked or loaded in edit
	 * mode.
	 */
	private boolean isCheckInDateSet = false;
	private boolean isCheckInTimeSet = false;
	/**
	 * True when the picked date is the current day; it is passed to the time dialog.
	 */
	private boolean isToday = false;
	/**
	 * Check-in date text: yyyy-MM-dd from the calendar, or the stored date in edit mode. It is
	 * used in the share text after a successful publish.
	 */
	String dateStrIn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_restaurant_sharing);
		mContext = this;
		// Registers for the SelectPosBean, PhotoReturnBean and ImageItem events; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
		// Adding "" turns the stored ids into strings for the request map.
		userId = SettingUtil.getInstance().getUserId() + "";
		loginId = SettingUtil.getInstance().getLoginId() + "";
		msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
		oldSelectImage = new ArrayList<ImageItem>();
		// Must come before the map writes below, because initView is what creates
		// additionStringMap.
		initView();
		// The launching intent must carry an "isModify" extra, or this line and the check below
		// throw. Edit mode needs both "yes" and a stored sharing object in SynoriaApplication.
		isModify = getIntent().getExtras().getString("isModify");
		// Default sharing type 11 for a new restaurant sharing. In edit mode it is overwritten by
		// the stored type a few lines down.
		additionStringMap.put(sharingTypeKey, 11 + "");
		if (isModify.equals("yes")&&msharingObjsBean!=null) {//发布者修改
			Debuglog.i("发布者修改","发布者修改");
			Gson gson = new Gson();
			// Extra fields are stored as a JSON string. They must be parsed before initModifyView,
			// which reads mAdditionInfo.
			mAdditionInfo = gson.fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
			initModifyView();
			additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
			additionStringMap.put(nameKey, msharingObjsBean.sharingName);
			additionStringMap.put(addressKey, mAdditionInfo.address);
			additionStringMap.put(locationXKey, msharingObjsBean.x);
			additionStringMap.put(locationYKey, msharingObjsBean.y);
			additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
			dateStrIn = msharingObjsBean.checkInDate;
			// Counts a stored date as set, so the time dialog opens without the calendar being
			// used again.
			isCheckInDateSet = !TextUtils.isEmpty(dateStrIn);
			additionStringMap.put(checkInTimeKey, mAdditionInfo.checkInTime);
			additionStringMap.put(totalPriceKey, mAdditionInfo.totalPrice);
			additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
			// shareCategory is compared as an int elsewhere; appending "" stores it as text, for
			// example 103 becomes "103".
			additionStringMap.put(categoryKey, mAdditionInfo.shareCategory + "");
			additionStringMap.put(totalguestKey, mAdditionInfo.totalGuest);
			additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
			additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
			additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
			additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
			additionStringMap.put(cuisineKey, mAdditionInfo.cusine);
		}
	}
	
	/**
	 * Fills the widgets from the stored sharing and loads its photos into the shared grid list. It
	 * needs msharingObjsBean and mAdditionInfo to be set first.
	 */
	private void initModifyView() {
		editName.setText(msharingObjsBean.sharingName);
		editAddress.setText(mAdditionInfo.address);
		// The address lookup by coordinates runs on zorroHandler and comes back through handler
		// with what GET_ADDRESS. Float.parseFloat throws if x or y is null or not a number.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
				handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
			}
		});
		tvCheckInDate.setText(msharingObjsBean.checkInDate);
		tvCheckInTime.setText(mAdditionInfo.checkInTime);
		editTotalPrice.setText(mAdditionInfo.totalPrice);
		edit_share_price.setText(msharingObjsBean.sharingPrice);
		// Both unit labels show the stored sharing's currency, replacing the symbol initView chose
		// from the settings.
		tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
		tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
		
		// Categories 101 to 107 each have a label string; any other value leaves the category
		// label unchanged.
		if (mAdditionInfo.shareCategory == 101) {
			tvCategoryValue.setText(getResources().getText(com.login.R.string.sRestaurantCategory101));
		}
		
		if (mAdditionInfo.shareCategory == 102) {
			tvCategoryValue.setText(getResources().getText(com.login.R.string.sRestaurantCategory102));
		}
		if (mAdditionInfo.shareCategory == 103) {
			tvCategoryValue.setText(getResources().getText(com.login.R.string.sRestaurantCategory103));
		}
		if (mAdditionInfo.shareCategory == 104) {
			tvCategoryValue.setText(getResources().getText(com.login.R.string.sRestaurantCategory104));
		}
		if (mAdditionInfo.shareCategory == 105) {
			tvCategoryValue.setText(getResources().getText(com.login.R.string.sRestaurantCategory105));
		}
		if (mAdditionInfo.shareCategory == 106) {
			tvCategoryValue.setText(getResources().getText(com.login.R.string.sRestaurantCategory106));
		}
		if (mAdditionInfo.shareCategory == 107) {
			tvCategoryValue.setText(getResources().getText(com.login.R.string.sRestaurantCategory107));
		}
		
		// For example, a totalGuest of "4" shows "4 " followed by the people string.
		if (mAdditionInfo.totalGuest!=null) {
			tvTotalGuestValue.setText(mAdditionInfo.totalGuest+" "+getResources().getText(com.login.R.string.sPeople));
		}
		if (mAdditionInfo.offerPlace!=null) {
			tvOfferedPlacesNbValue.setText(mAdditionInfo.offerPlace+" "+getResources().getText(com.login.R.string.sPeople));
		}
		
		
		// Gender "0", "1" and "2" check the no-limit, male and female buttons; any other value
		// checks none of them.
		if (TextUtils.equals(mAdditionInfo.gender, "0")) {
			noRadioButton.setChecked(true);
		}
		if (TextUtils.equals(mAdditionInfo.gender, "1")) {
			maleRadioButton.setChecked(true);
		}
		if (TextUtils.equals(mAdditionInfo.gender, "2")) {
			femaleRadioButton.setChecked(true);
		}
		tvCuisineValue.setText(mAdditionInfo.cusine);
		editYourOffer.setText(mAdditionInfo.yourOffer);
		editShareInformation.setText(msharingObjsBean.detailedInfo);	
		mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
		mOidPictureDataList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
		if (msharingObjsBean.photos != null) {
			try {
				// Each element is an object with "url" and "videoUrl". The same url is used for
				// both the full image and the thumbnail. A missing key throws JSONException, which
				// stops the loop, and the items already added are kept.
				JSONArray array = new JSONArray(msharingObjsBean.photos);
				for (int i = 0; i < array.length(); i++) {
					ImageItem imageItem = new ImageItem();
					JSONObject object = array.getJSONObject(i);
					String path = (String) object.get("url");
					String thumbPath = (String) object.get("url");
					String videoThumbPath = (String) object.get("videoUrl");
					imageItem.setUrl(path);
					imageItem.setThumUrl(thumbPath);
					// Server photos get an empty id, which the edit branch of publish sends as
					// 888.
					imageItem.setPhotoId("");
					imageItem.setVideoUrl(videoThumbPath);
					// Marks the item as a server photo, so ImageItem events for it go to the
					// oldSelectImage branch.
					imageItem.setmReedit(true);
					// A non-empty videoUrl marks the item as a video and keeps its video url.
					if(!videoThumbPath.equals("")){
						imageItem.setVideo(true);
					}
					oldSelectImage.add(imageItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Bimp.tempSelectBitmap is a shared static list that backs the grid. Here its contents are
		// replaced by the stored photos, and onDestroy clears it.
		Bimp.tempSelectBitmap.clear();
		Bimp.tempSelectBitmap.addAll(oldSelectImage);
		// The adapter is built again after the shared list is filled, so the grid shows the loaded
		// photos.
		mAdapter = new ImgGridViewAdapter(PublishRestaurantSharingActivity.this,1);
		mCustomGridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void initView() {
		topTitle = (MarqueeTextView) findViewById(com.login.R.id.top_bar_title);
		topTitle.setText(com.login.R.string.sRestaurantSharing);
		
		editShareInformation = (EditText) findViewById(R.id.edit_share_information);
		editName = (DelEditText) findViewById(R.id.edit_name);
		editAddress = (DelEditText) findViewById(R.id.edit_address);
		tvLocation = (TextView) findViewById(R.id.tv_loation_value);
		tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
		tvCheckInTime = (TextView) findViewById(R.id.tv_check_in_time_value);
		editTotalPrice = (DelEditText) findViewById(R.id.edit_total_price);
		edit_share_price = (DelEditText) findViewById(R.id.edit_share_price);
		tvCategoryValue = (TextView) findViewById(R.id.tv_category_value);
		tvTotalGuestValue = (TextView) findViewById(R.id.tv_total_guest_value);
		tvOfferedPlacesNbValue = (TextView) findViewById(R.id.tv_places_number_value);
		tvPublish = (TextView) findViewById(R.id.btn_publish);
		tvCuisineValue = (TextView) findViewById(R.id.tv_cuisine_value);
		tvTotalPriceUnit = (TextView) findViewById(R.id.tv_total_price_unit);
		tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);
		currencyID = SettingUtil.getInstance().getCurrency();
		
		// Unit symbols for currencies 0 to 3; in edit mode initModifyView overrides them.
		if (currencyID == 0) {
			tvTotalPriceUnit.setText("￥");
			tvSharePriceUnit.setText("￥");
		} else if (currencyID == 1) {
			tvTotalPriceUnit.setText("$");
			tvSharePriceUnit.setText("$");
		} else if (currencyID == 2) {
			tvTotalPriceUnit.setText("€");
			tvSharePriceUnit.setText("€");
		} else if (currencyID == 3) {
			tvTotalPriceUnit.setText("￡");
			tvSharePriceUnit.setText("￡");
		}
		rediogroup_restaurant_guest_type = (RadioGroup) findViewById(R.id.rediogroup_restaurant_guest_type);
		femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
		maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
		noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);
		// Any id other than the male or female button maps to 0, including the -1 reported when
		// the group's check is cleared.
		rediogroup_restaurant_guest_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.male_btn) {
					typeGuestType = 1;
					additionStringMap.put(guestTypeKey, typeGuestType + "");
				}else if (checkedId == R.id.female_btn) {
					typeGuestType = 2;
					additionStringMap.put(guestTypeKey, typeGuestType + "");
				}else{
					typeGuestType = 0;
					additionStringMap.put(guestTypeKey, typeGuestType + "");
				}
			}
			
		});
		editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
		// Created after the radio listener is attached but before any user action, so the listener
		// always finds a map.
		additionStringMap = new HashMap<>();
		setClickListeners();

		// ******选照片******
		mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
		mCustomGridView.setOnTouchListener(listTouchListener);
		// Seven columns in landscape, four in portrait.
		if (Tools.isLandscape(this)) {
			mCustomGridView.setNumColumns(7);
		} else {
			mCustomGridView.setNumColumns(4);
		}
		mAdapter = new ImgGridViewAdapter(PublishRestaurantSharingActivity.this,1);
		mCustomGridView.setAdapter(mAdapter);
		mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When the shared list holds CAN_ADD_MAX_COUNT items, every cell is a photo and
				// any tap opens the preview. Otherwise the last cell is treated as the add button
				// and opens the local picker with style 9.
				if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
					Intent intent = new Intent(PublishRestaurantSharingActivity.this,
							AlbumPreviewActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("isPreview", true);
					startActivity(intent);
				} else {
					if (position == mAdapter.getCount() - 1) {
						 Intent intent = new Intent(PublishRestaurantSharingActivity.this,
						 LocalImageListActivity.class);
						 intent.putExtra("style",9);
						 startActivity(intent);
						 overridePendingTransition(com.login.R.anim.activity_translate_in,
						 com.login.R.anim.activity_translate_out);
					} else {
						Intent intent = new Intent(PublishRestaurantSharingActivity.this,
								AlbumPreviewActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("isPreview", true);
						startActivity(intent);
					}
				}

			}
		});

	}
	

	/**
	 * Every clickable field goes through onClick, which switches on the view id.
	 */
	private void setClickListeners() {
		tvLocation.setOnClickListener(this);
		tvCheckInDate.setOnClickListener(this);
		tvCheckInTime.setOnClickListener(this);
		tvCategoryValue.setOnClickListener(this);
		tvTotalGuestValue.setOnClickListener(this);
		tvOfferedPlacesNbValue.setOnClickListener(this);
		tvPublish.setOnClickListener(this);
		tvCuisineValue.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the grid so changes to the shared photo list made while another activity was in
		// front are shown.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Receives the position chosen on the map. The coordinates are stored as strings, and the
	 * shown name fills the location field that initTost checks.
	 */
	@Subscribe
	public void onEventMainThread(SelectPosBean obj) {
		if (obj != null) {
			tvLocation.setText(obj.getName());
			additionStringMap.put(locationXKey, obj.getX() + "");
			additionStringMap.put(locationYKey, obj.getY() + "");
			isLocationSet = true;
		}
		// Undoes the state 5 set when the map picker was opened, even if the event carried null.
		SynoriaApplication.currState = 0;
	}

	/**
	 * Non-video uploads get an empty video compression, so their upload entry carries an empty
	 * videoUrl. Duplicates are not rejected here; publish removes them by id.
	 */
	@Subscribe
	public void onEventMainThread(PhotoReturnBean info) {
		if (info != null) {
			if (!info.isVideo()) {
				info.setVideoCompression("");
			}
			photoReturnBeanList.add(info);
		}
		SynoriaApplication.currState = 0;
	}
	
	/**
	 * Server photos (reedit) are removed from oldSelectImage if flagged as server photos and added
	 * back otherwise. A removed new photo is recorded once in the cancel list, with contains()
	 * relying on ImageItem's equals.
	 */
	@Subscribe
	public void onEventMainThread(ImageItem obj) {
		if (obj != null) {
			if (obj.ismReedit()) {//用户修改的照片 是原来服务器的照片
				//回传的照片还是原来服务器的照片
				if (obj.ismReServer()) {
					Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片减少"+obj.getUrl());
					oldSelectImage.remove(obj);
				}
				//回传的照片还是新照片
				else {
					Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片增加"+obj.getUrl());
					oldSelectImage.add(obj);
				}
			} else {// 用户上传的照片
				Debuglog.i("取消的回传的照片","这个你上传的照片取消的回传的照片"+obj.getSourcePath());
				if (!cancelPhotoReturnBeanList.contains(obj)) {
					cancelPhotoReturnBeanList.add(obj);
				}
			}
		}
		SynoriaApplication.currState = 0;
	}
	

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.tv_cuisine_value) {
			// An empty selection is passed, so the cuisine picker opens with nothing selected. The
			// result comes back under REQUEST_CODE_CUISINE.
			List<CuisineFilterBean> cuisineFilterBeens = new ArrayList<>();
			Intent intent = new Intent(this, CuisineListActivity.class);
			intent.putExtra("selectedCuisinesRadio", (Serializable)cuisineFilterBeens);
			startActivityForResult(intent, REQUEST_CODE_CUISINE);
		} else if (viewId == R.id.tv_places_number_value) {
			// Offered places reuse the room capacity dialog. The shown text goes to the label and
			// the integer value goes to the map.
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				@Override
				public void onClickCallback(int id) {
					if (id == R.id.btn_cancel) {
						hotelSharingDialog.dismiss();
					} else if (id == R.id.btn_ok) {
						String roomCapacity = hotelSharingDialog.getSelectedValue();
						tvOfferedPlacesNbValue.setText(roomCapacity);
						additionStringMap.put(offeredPlacesNbKey, hotelSharingDialog.getSelectedIntValue() + "");
						hotelSharingDialog.dismiss();
					} else {
						// Any other button id leaves the dialog open.
						return;
					}
				}
			});
		} else if (viewId == R.id.tv_category_value) {
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_RESTAURANT_CATEGORY);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				@Override
				public void onClickCallback(int id) {
					if (id == R.id.btn_cancel) {
						hotelSharingDialog.dismiss();
					} else if (id == R.id.btn_ok) {
						String hotelStar = hotelSharingDialog.getSelectedValue();
						tvCategoryValue.setText(hotelStar);
						additionStringMap.put(categoryKey, hotelSharingDialog.getSelectedIntValue() + "");
						hotelSharingDialog.dismiss();
					} else {
						return;
					}
				}
			});
		} else if (viewId == R.id.tv_total_guest_value) {
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				@Override
				public void onClickCallback(int id) {
					if (id == R.id.btn_cancel) {
						hotelSharingDialog.dismiss();
					} else if (id == R.id.btn_ok) {
						String roomCapacity = hotelSharingDialog.getSelectedValue();
						tvTotalGuestValue.setText(roomCapacity);
						additionStringMap.put(totalguestKey, hotelSharingDialog.getSelectedIntValue() + "");
						hotelSharingDialog.dismiss();
					} else {
						return;
					}
				}
			});
		} else if (viewId == R.id.tv_check_in_date_value) {
			 // Passes the last chosen date, or null the first time; the result comes back under
			 // request code 0.
			 Intent intentDate = new Intent(mContext, TripCalendarActivity.class);
			 intentDate.putExtra("date", date);
			 startActivityForResult(intentDate,0);
		} else if (viewId == R.id.tv_check_in_time_value) {
			// The time can only be chosen once a date is set; otherwise a toast asks for the date.
			if (isCheckInDateSet) {
				hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME,isToday);
				hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
					@Override
					public void onClickCallback(int id) {
						if (id == R.id.btn_ok) {
							tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
							additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo());
						} 
						// The dialog closes on any button, but only ok stores the time shown by
						// the dialog.
						hotelSharingDialog.dismiss();
						isCheckInTimeSet = true;
					}
				});
			}else {
				ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)+" "+mContext.getString(com.login.R.string.sSportCheckInDate));
			}
		} else if (viewId == R.id.tv_loation_value) {
			// Sets state 5 while the map picker is open; the SelectPosBean event resets it to 0.
			SynoriaApplication.currState = 5;
			 Intent intentS = new Intent(mContext, SelectFromMapActivity.class);
			 intentS.putExtra("isCanSearch",true);
			 startActivity(intentS);
		} else if (viewId == R.id.btn_publish) {
			// Each press starts a new upload list and a new sharingJsonBean, and only non-empty
			// values are copied in, so a value cleared since an earlier press is not sent.
			photoBeanList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
			// Nothing is copied or sent unless every required field passes initTost.
			if (!initTost()) {
				return;
			}
			// The text fields are read only here, at publish time, not as they are typed.
			additionStringMap.put(nameKey, editName.getText().toString());
			additionStringMap.put(addressKey, editAddress.getText().toString());
			additionStringMap.put(sharingPriceKey, edit_share_price.getText().toString());
			additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
			additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
			additionStringMap.put(totalPriceKey, editTotalPrice.getText().toString());
			
			// Removes uploads whose old url matches a cancelled photo's zip path. i-- keeps the
			// index on the element that moved into the removed slot, and break stops comparing a
			// removed entry. For example, [A,B] with B cancelled: B is removed at i=1, i goes back
			// to 0, then becomes 1 and the loop ends at size 1.
			for (int i = 0; i < photoReturnBeanList.size(); i++) {
				for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
					if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
						photoReturnBeanList.remove(i);
						i--;
						break;
					}
				}
			}
			
			// Removes duplicates by id, keeping the first occurrence. j counts down so each
			// removal only shifts elements already checked. For example, ids [5,7,5]: i=0 and j=2
			// match, giving [5,7].
			for (int i = 0; i < photoReturnBeanList.size(); i++) {
				for (int j = photoReturnBeanList.size()-1; j > i ; j--) {
					if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
						photoReturnBeanList.remove(j);
					}
				}
			}
			Debuglog.i("最终回传的照片","最终回传的照片"+photoReturnBeanList.size());
			 
			// Both currencies are sent as the current request currency, or in edit mode as the
			// stored sharing's currency that the unit labels show, when it is not empty.
			String currencyStr = isModify.equals("yes") && msharingObjsBean != null && !TextUtils.isEmpty(msharingObjsBean.currency) ? msharingObjsBean.currency : UnitConvert.getRequestCurrencyStr();
			additionStringMap.put(sharePriceCurrencyKey,  currencyStr);
			additionStringMap.put(totalPriceCurrencyKey,  currencyStr);
			// sharingJsonBean is rebuilt on every press, so a blank value is left out.
			sharingJsonBean = new SharingJsonBean();
			// These lookups use literal key strings; each field is copied only when non-empty.
			if (additionStringMap.get("cusine")!=null&&!additionStringMap.get("cusine").equals("")) {
				sharingJsonBean.setCusine(additionStringMap.get("cusine").toString());
			}
			if (additionStringMap.get("shareCategory")!=null&&!additionStringMap.get("shareCategory").equals("")) {
				sharingJsonBean.setShareCategory(additionStringMap.get("shareCategory").toString());
			}
			if (additionStringMap.get("checkInTime")!=null&&!additionStringMap.get("checkInTime").equals("")) {
				sharingJsonBean.setCheckInTime(additionStringMap.get("checkInTime").toString());
			}
			if (additionStringMap.get("address")!=null&&!additionStringMap.get("address").equals("")) {
				sharingJsonBean.setAddress(additionStringMap.get("address").toString());
			}
			if (additionStringMap.get("totalPrice")!=null&&!additionStringMap.get("totalPrice").equals("")) {
				sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
			}
			if (additionStringMap.get("totalPriceCurrency")!=null&&!additionStringMap.get("totalPriceCurrency").equals("")) {
				sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
			}
			if (additionStringMap.get("star")!=null&&!additionStringMap.get("star").equals("")) {
				sharingJsonBean.setStar(additionStringMap.get("star").toString());
			}
			if (additionStringMap.get("totalGuest")!=null&&!additionStringMap.get("totalGuest").equals("")) {
				sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
			}
			if (additionStringMap.get("offerPlace")!=null&&!additionStringMap.get("offerPlace").equals("")) {
				sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
			}
			if (additionStringMap.get("gender")!=null&&!additionStringMap.get("gender").equals("")) {
				sharingJsonBean.setGender(additionStringMap.get("gender").toString());
			}
			if (additionStringMap.get("bedtype")!=null&&!additionStringMap.get("bedtype").equals("")) {
				sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
			}
			if (additionStringMap.get("roomName")!=null&&!additionStringMap.get("roomName").equals("")) {
				sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
			}
			if (additionStringMap.get("roomSurface")!=null&&!additionStringMap.get("roomSurface").equals("")) {
				sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
			}
			if (additionStringMap.get("roomSurfaceUnit")!=null&&!additionStringMap.get("roomSurfaceUnit").equals("")) {
				sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
			}
			if (additionStringMap.get("freeBreakfast")!=null&&!additionStringMap.get("freeBreakfast").equals("")) {
				sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
			}
			if (additionStringMap.get("yourOffer")!=null&&!additionStringMap.get("yourOffer").equals("")) {
				sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
			}
			Gson gson = new Gson();
			// Gson leaves null fields out by default, so additionInfo holds only the fields set
			// above. The same values are also sent as flat map entries.
			additionStringMap.put("additionInfo", gson.toJson(sharingJsonBean));
			
			
			if (isModify.equals("yes") && msharingObjsBean != null) {
				// New uploads come first in the photos list, then the old photos. Long.parseLong
				// throws if an upload id is not numeric.
				for (int i = 0; i < photoReturnBeanList.size(); i++) {
					photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
					String photoId = photoReturnBeanList.get(i).getId();
					photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
					photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
					photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
					photoBeanList.add(photoReturnUploadBean);
				}
				for (int i = 0; i < oldSelectImage.size(); i++) {//原来服务器的照片回传的是原来的照片还是新的照片
					photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
					String photoId = oldSelectImage.get(i).getPhotoId();
					if(photoId.equals("")){
						photoReturnUploadBean.setPhotoId(888L);
					}else{
						photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					}
					photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());//url也是缩略图的url
					photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
					// Prefers the item's video thumb path and falls back to its video url when
					// that is null.
					if(oldSelectImage.get(i).getVideoThumbPath()==null)
						photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
					else
						photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoThumbPath());
					photoBeanList.add(photoReturnUploadBean);
				}
				
				Debuglog.i("酒店分享修改", "photoReturnBeanList.size()"+photoReturnBeanList.size() +"===="+"oldSelectImage.size()" + oldSelectImage.size());
				additionStringMap.put("userId", userId);
				additionStringMap.put("loginId", loginId);
				additionStringMap.put("sharingId",msharingObjsBean.oid);
				Gson gson1 = new Gson();
				additionStringMap.put("photos", gson1.toJson(photoBeanList));
				
				// The progress dialog opens before the count checks, so each early return below
				// dismisses it.
				DialogShowLogic.showDialog(this, "", false);

				int countMarks = 0;

				// A total of 10 is counted as 9. The count must then equal the grid's item count
				// minus one; for example, 3 uploads and 2 old photos give 5, which needs a grid
				// count of 6, otherwise a loading toast is shown and nothing is sent.
				if ((photoReturnBeanList.size() + oldSelectImage.size()) == 10) {
					countMarks = 9;
				}else {
					countMarks = (photoReturnBeanList.size() + oldSelectImage.size());
				}
				// At least one photo is required; with zero, a toast asks for one.
				if (countMarks < 1) {
					ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet)+getResources().getString(com.login.R.string.sOnlyPhoto));
					DialogShowLogic.dimissDialog();
					return;
				}
				
				if (countMarks == mCustomGridView.getCount() - 1) {
					// Update call. onError only closes the dialog, leaving the form as it was for
					// another try.
					HttpUtiils.queryTripSharingUpdate(additionStringMap,new StringCallback() {

						@Override
						public void onError(Call call, Exception e,int id) {
							Debuglog.i("PublishSportSharingActivity修改", "失敗");
							DialogShowLogic.dimissDialog();
						}

						@Override
						public void onResponse(String response,int id) {
							DialogShowLogic.dimissDialog();
							Debuglog.i("PublishSportSharingActivity修改", "成功"+response);
							String wechatDescribe;
							// Share text is the check-in string plus dateStrIn, followed by ",\n"
							// and the offer when one was entered.
							if (editYourOffer.getText().toString().equals("")) {//没有特殊需求 "入住"...
								wechatDescribe = getString(com.login.R.string.sHotelCheckIn)+dateStrIn;
							}else {
								wechatDescribe = getString(com.login.R.string.sHotelCheckIn)+dateStrIn+",\n"+editYourOffer.getText().toString();
							}
							try {
								// The success screen opens whenever the response has "webPageURL",
								// without a code check. A missing key throws JSONException, which
								// is caught, and the screen stays.
								JSONObject object = new JSONObject(response);
								String webPageURL = object.getString("webPageURL");
								WechatShareBean wechatShareBean = new WechatShareBean();
								wechatShareBean.setWebPageURL(webPageURL);
								wechatShareBean.setSharingName(editName.getText().toString());
								// The share image is the first new upload's compressed url, or
								// else the first old photo. The count check above guarantees that
								// one of the two lists is non-empty.
								if (photoReturnBeanList.size() > 0) {
									wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
								}else {
									wechatShareBean.setUri(oldSelectImage.get(0).getUrl()); 
								}
								SynoriaApplication.addDestoryActivity(PublishRestaurantSharingActivity.this,"sharing");
								wechatShareBean.setSharingContent(wechatDescribe);
								Intent intent = new Intent(PublishRestaurantSharingActivity.this,PublishShareSuccessActivity.class);
								intent.putExtra("wechatShareBean", wechatShareBean);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					ToastUtils.showToast(this, getResources().getString(com.login.R.string.sAlertLoading));
					DialogShowLogic.dimissDialog();
				}
				
			}else {
				
				// In release mode only new uploads count; a total of 10 is again counted as 9 and
				// must match the grid count minus one.
				int countMark = 0;
				
				if (photoReturnBeanList.size() == 10) {
					countMark = 9;
				}else {
					countMark =  photoReturnBeanList.size();
				}
				if (countMark < 1) {
					ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet)+getResources().getString(com.login.R.string.sOnlyPhoto));
					DialogShowLogic.dimissDialog();
					return;
				}
				if (countMark == mCustomGridView.getCount() - 1) {
					for (int i = 0; i < photoReturnBeanList.size(); i++) {
						photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
						String photoId = photoReturnBeanList.get(i).getId();
						photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
						photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
						photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
						photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
						photoBeanList.add(photoReturnUploadBean);
					}
					// These locals shadow the fields and read the ids again from settings.
					String userId = SettingUtil.getInstance().getUserId()+"";
					String loginId = SettingUtil.getInstance().getLoginId()+"";
					// Writes the guest type even if the radio group was never touched, so 0 is
					// sent by default.
					additionStringMap.put(guestTypeKey,typeGuestType+"");
					additionStringMap.put("userId", userId);
					additionStringMap.put("loginId", loginId);
					Gson gson1 = new Gson();
					additionStringMap.put("photos", gson1.toJson(photoBeanList));
					HttpUtiils.queryTripSharingRelease(additionStringMap,new StringCallback() {

						@Override
						public void onResponse(String response,int id) {
							DialogShowLogic.dimissDialog();
							Debuglog.i("PublishRestaurantSharingActivity上传", "response"+response);
							String wechatDescribe;
							if (editYourOffer.getText().toString().equals("")) {//没有特殊需求 "入住"...
								wechatDescribe = getString(com.login.R.string.sHotelCheckIn)+dateStrIn;
							}else {
								// The release text joins the offer with "\n" alone, while the
								// update text uses ",\n".
								wechatDescribe = getString(com.login.R.string.sHotelCheckIn)+dateStrIn+"\n"+editYourOffer.getText().toString();
							}
							WechatShareBean wechatShareBean;
							try {
								JSONObject object = new JSONObject(response);
								String webPageURL = object.getString("webPageURL");
								// The success screen opens only when the response code is "1"; any
								// other code leaves the user on the form with the dialog closed.
								if (object.getString("code").equals("1")) {
									wechatShareBean = new WechatShareBean();
									wechatShareBean.setWebPageURL(webPageURL);
									wechatShareBean.setSharingName(editName.getText().toString());
									if (photoReturnBeanList.size() > 0) {
										wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
									} else {
										wechatShareBean.setUri(oldSelectImage.get(0).getUrl());
									}
									wechatShareBean.setSharingContent(wechatDescribe);
									SynoriaApplication.addDestoryActivity(PublishRestaurantSharingActivity.this,"sharing");
									Intent intent = new Intent(PublishRestaurantSharingActivity.this,PublishShareSuccessActivity.class);
									intent.putExtra("wechatShareBean", wechatShareBean);
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onError(Call call, Exception e, int id) {
							Debuglog.i("PublishRestaurantSharingActivity", "onError");
							DialogShowLogic.dimissDialog();
						}
					});
				}else {
					ToastUtils.showToast(this, getResources().getString(com.login.R.string.sAlertLoading));
					DialogShowLogic.dimissDialog();
				}
			}
		}
		
	}

	// Shows a toast for the first missing or invalid field; returns false in that case
	private boolean initTost() {
		// Checked in order name, location, date, time, total price, then the share price against
		// the total; only the first failure shows a toast.
		if (TextUtils.isEmpty(editName.getText().toString())) {
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput)+" "+mContext.getString(com.login.R.string.sHotelName));
			return false;
		} 
		if (TextUtils.isEmpty(tvLocation.getText().toString())) {
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)+" "+mContext.getString(com.login.R.string.sHotelLocation));
			return false;
		} 
		if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)+" "+mContext.getString(com.login.R.string.sCheckInDate));
			return false;
		}
		if (TextUtils.isEmpty(tvCheckInTime.getText().toString())) {
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)+" "+mContext.getString(com.login.R.string.sRestaurantCheckInTime));
			return false;
		} 
		if (TextUtils.isEmpty(editTotalPrice.getText().toString())) {
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)+" "+mContext.getString(com.login.R.string.sTotalPrice));
			return false;
		}
		// A true result from sharingPriceVSOriginalPrice means the share price is rejected.
		if (sharingPriceVSOriginalPrice(edit_share_price.getText().toString(),editTotalPrice.getText().toString())) {
			com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sSharingPriceTip));
			return false;
		}
		return true;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker closed without returning data leaves every value unchanged.
		if (data == null) {
			return;			
		}
		switch (requestCode) {
			case 0:
			    // The date is formatted as yyyy-MM-dd, for example 2 March gives a string like
			    // "…-03-02". isToday compares it with the current day for the time dialog.
			    date = (Date) data.getSerializableExtra("date");
				SimpleDateFormat st = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
				dateStrIn = st.format(date);
				isToday = Tools.isSameDay(date, new Date());
				tvCheckInDate.setText(st.format(date));
			    if (date != null) {
			    	additionStringMap.put(checkInDateKey, dateStrIn);
			    	isCheckInDateSet = true;
				}
				break;
			case REQUEST_CODE_CUISINE:
				// Only the first selected cuisine is kept; get(0) throws if the returned list is
				// empty.
				List<CuisineFilterBean> cuisineFilterBeanList = (List<CuisineFilterBean>) data.getSerializableExtra("selectedCuisines");
				CuisineFilterBean cuisineFilterBeen = cuisineFilterBeanList.get(0);
				tvCuisineValue.setText(cuisineFilterBeen.getName());
				additionStringMap.put(cuisineKey, cuisineFilterBeen.getName());
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared static photo list so the next screen using it starts empty, and
		// unregisters to match the registration in onCreate.
		Bimp.tempSelectBitmap.clear();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onClickBack(View v) {
		// Only the top bar's back button opens the exit dialog, which receives the current field
		// map.
		if (v.getId() == com.login.R.id.btnBack) {
			createExitDialog(mContext, additionStringMap);
		}
	}
	@Override
	public void onBackPressed() {
		// With the progress dialog open, back only closes it; a second press opens the exit
		// dialog.
		if (DialogShowLogic.isDialogShowing()) {
			DialogShowLogic.dimissDialog();
		}else {
			createExitDialog(mContext, additionStringMap);
		}
	}
}
