/*
 * Drives the screen for publishing a new sport sharing or editing an existing one. It collects
 * name, address, map position, check-in date and time, price, category, guest counts, gender
 * limit, offer text and photos, and sends them to HttpUtiils as release or update parameters.
 * additionStringMap is the shared state. Dialog callbacks, EventBus handlers, onActivityResult and
 * the publish click all write to it, and it is also handed to the inherited exit dialog. Photo
 * state lives in three lists fed by EventBus events and merged at publish. The EventBus
 * registration made in onCreate is undone in onDestroy.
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
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.TripCalendarActivity;
import com.synoria.map.adapters.ImgGridViewAdapter;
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

/**
 * Handles its own view clicks through onClick, which setClickListeners wires to the location,
 * date, time, category, guest, places and publish views.
 */
public class PublishSportSharingActivity extends PublishBaseActivity implements View.OnClickListener {

	private EditText editShareInformation;
	private MysharingBean.SharingObjs msharingObjsBean;
	private TextView tvCategoryValue;
	private MarqueeTextView topTitle;
	private MysharingBean.AdditionInfo mAdditionInfo;
	private TextView tvCheckInTime, tvCheckInDate, tvSharePriceUnit;
	private String loginId;
	private String isModify;
	private String userId;
	private TextView tvPublish;
	public String nameKey = "sharingName";
	public String addressKey = "address";
	public String locationXKey = "posX";
	public String locationYKey = "posY";
	public String checkInDateKey = "checkInDate";
	public String checkInTimeKey = "checkInTime";
	public String sharingPriceKey = "sharingPrice";
	private String roomPriceCurrencyKey = "totalPriceCurrency";
	private final String sharePriceCurrencyKey = "currency";
	/**
	 * Request parameter map, created in initView. onCreate's edit branch relies on initView having
	 * run first. The same map receives the fields from the pickers, the typed text, the
	 * additionInfo JSON and the user and photo parameters before it is sent.
	 */
	private Map<String, String> additionStringMap;
	private String categoryKey = "shareCategory";
	/**
	 * guestTypeKey and genderTypeKey hold the same string, so the radio listener, the edit seeding
	 * and the new-publish path all write one "gender" entry.
	 */
	private String guestTypeKey = "gender";
	private String totalguestKey = "totalGuest";
	private String offeredPlacesNbKey = "offerPlace";
	private String genderTypeKey = "gender";
	private String yourOfferKey = "yourOffer";
	public String sharedetailedInfoKey = "detailedInfo";
	private TextView tvLocation;
	private Context mContext;
	private RadioGroup rediogroupSportGuestType;

	/**
	 * Gender code set by the radio group: 0 for no limit or any other button, 1 for male, 2 for
	 * female. A new publish always sends it, so the default 0 is used if no button was touched.
	 */
	int typeGuestType = 0;
	/**
	 * Date last returned by the calendar. It stays null until the first result and is passed back
	 * to the calendar as its starting value.
	 */
	private Date date;
	/**
	 * Check-in date as a yyyy-MM-dd string, or the stored date in edit mode. It is appended to the
	 * share text after a successful publish.
	 */
	String dateStrIn;
	private HotelSharingDialog hotelSharingDialog;
	/**
	 * Message code that the background geocoding in initModifyView uses. It equals the 99 that the
	 * handler checks for.
	 */
	public int GET_ADDRESS = 99;

	private SharingJsonBean sharingJsonBean = new SharingJsonBean();
	/**
	 * Receives the reverse-geocoded address produced off this handler's thread and writes it into
	 * the location label. A null address is ignored, so the label keeps its previous text.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 99) {
				if (msg.obj != null) {
					String address = msg.obj.toString();
					tvLocation.setText(address);
				}
			}
		}

	};
	private DelEditText editName;
	private DelEditText editAddress;
	
	private DelEditText editSharePrice;
	private TextView tvTotalGuestValue;
	private TextView tvOfferedPlacesNbValue;
	private MyRadioButtonView femaleRadioButton;
	private MyRadioButtonView maleRadioButton;
	private MyRadioButtonView noRadioButton;
	private DelEditText editYourOffer;
	private ImgGridViewAdapter mAdapter;// 自定义的适配器
	private CustomGridView mCustomGridView;
	/**
	 * Records only the y position of each press. Returning false lets the grid go on handling the
	 * touch, so item clicks still fire.
	 */
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downY = event.getY();
			}
			return false;
		}
	};
	private float downY;
	private boolean isLocationSet;
	private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
	/**
	 * Upload list rebuilt on every publish click from the new photos and, when editing, the
	 * existing ones. It is serialized to JSON as the "photos" parameter.
	 */
	private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
	/**
	 * Newly uploaded photos delivered as PhotoReturnBean events. At publish, cancelled entries and
	 * duplicate ids are pruned from it.
	 */
	private List<PhotoReturnBean> photoReturnBeanList;
	/**
	 * New photos the user removed again, received as ImageItem events without the reedit flag.
	 * Publish drops any upload whose old URL matches one of their zip paths.
	 */
	private List<ImageItem> cancelPhotoReturnBeanList;
	private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
	private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
	/**
	 * Photos that already belong to the edited sharing, parsed in initModifyView. ImageItem events
	 * with the reedit flag add to it or remove from it.
	 */
	private ArrayList<ImageItem> oldSelectImage;
	/**
	 * Set once a date is known, from the edited sharing or the calendar. The time picker refuses
	 * to open until it is true.
	 */
	private boolean isCheckInDateSet;
	private boolean isCheckInTimeSet;
	/**
	 * Whether the picked date is the current day. It is passed into the time dialog.
	 */
	private boolean isToday;
	private int currencyID;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: initView must create the views and additionStringMap before the edit
		// branch fills them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_sport_sharing);

		mContext = this;
		photoReturnBeanList = new ArrayList<PhotoReturnBean>();
		cancelPhotoReturnBeanList = new ArrayList<ImageItem>();

		// Registers for the SelectPosBean, PhotoReturnBean and ImageItem events handled below.
		// onDestroy unregisters.
		EventBus.getDefault().register(this);

		// Concatenating with an empty string turns the ids into strings, ready to be used as
		// request parameters.
		userId = ""+ SettingUtil.getInstance().getUserId();
		loginId = ""+ SettingUtil.getInstance().getLoginId();

		// The sharing being edited is read from an application-wide holder and not from the
		// intent. It is only used when isModify is "yes".
		msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();

		oldSelectImage = new ArrayList<ImageItem>();

		initView();

		// The intent must carry extras with an "isModify" string. Any value other than "yes", or a
		// missing held sharing, leads to the new-publish flow.
		isModify = getIntent().getExtras().getString("isModify");
		if (isModify.equals("yes") && msharingObjsBean != null) {
			Debuglog.i("发布者修改", "发布者修改");
			// additionInfo is a JSON string on the sharing. It is parsed into AdditionInfo for
			// both the views and the map seeding below.
			mAdditionInfo = new Gson().fromJson(
					msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
			initModifyView();

			// Seeds the map with the stored values so that an update resends fields the user does
			// not touch. The int category becomes a string, so 403 is stored as "403".
			additionStringMap.put("sharingType",
					msharingObjsBean.sharingType);
			additionStringMap.put(nameKey, msharingObjsBean.sharingName);
			additionStringMap.put(addressKey, mAdditionInfo.address);
			additionStringMap.put(locationXKey, msharingObjsBean.x);
			additionStringMap.put(locationYKey, msharingObjsBean.y);
			additionStringMap
					.put(checkInDateKey, msharingObjsBean.checkInDate);
			additionStringMap.put(checkInTimeKey, mAdditionInfo.checkInTime);
			additionStringMap
					.put(sharingPriceKey, msharingObjsBean.sharingPrice);
			additionStringMap.put(totalguestKey, mAdditionInfo.totalGuest);
			additionStringMap.put(categoryKey, mAdditionInfo.shareCategory + "");
			additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
			additionStringMap.put(genderTypeKey, mAdditionInfo.gender);
			additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
			additionStringMap.put(sharedetailedInfoKey,
					msharingObjsBean.detailedInfo);

		}

	}

	/**
	 * Copies the edited sharing into the form and loads its existing photos into oldSelectImage
	 * and the shared selection list. It is called from onCreate only in edit mode.
	 */
	private void initModifyView() {
		editName.setText(msharingObjsBean.sharingName);
		editAddress.setText(mAdditionInfo.address);
		// Reverse geocoding of x and y runs on CommonApplication.zorroHandler. The result comes
		// back through handler with code GET_ADDRESS, so the location label is filled after this
		// method returns. Both coordinates must parse as floats.
		CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String  address = CTopWnd
                        .GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });
		tvCheckInDate
				.setText(msharingObjsBean.checkInDate);
		dateStrIn = msharingObjsBean.checkInDate;
		// An empty stored date leaves the time picker locked until a date is chosen in the
		// calendar.
		isCheckInDateSet = !TextUtils.isEmpty(dateStrIn);
		tvCheckInTime.setText(mAdditionInfo.checkInTime);
		editSharePrice
				.setText(msharingObjsBean.sharingPrice);
		// Only category codes 401 to 405 have a label. Any other code leaves the category text as
		// the layout set it, while the map still receives the code.
		if (mAdditionInfo.shareCategory == 401) {
			tvCategoryValue.setText(getResources().getText(
					com.login.R.string.sSportCategory401));
		}
		if (mAdditionInfo.shareCategory == 402) {
			tvCategoryValue.setText(getResources().getText(
					com.login.R.string.sSportCategory402));
		}
		if (mAdditionInfo.shareCategory == 403) {
			tvCategoryValue.setText(getResources().getText(
					com.login.R.string.sSportCategory403));
		}
		if (mAdditionInfo.shareCategory == 404) {
			tvCategoryValue.setText(getResources().getText(
					com.login.R.string.sSportCategory404));
		}
		if (mAdditionInfo.shareCategory == 405) {
			tvCategoryValue.setText(getResources().getText(
					com.login.R.string.sSportCategory405));
		}
		// Shows the count followed by a space and the people string, for example "3 " plus
		// sPeople. A null count leaves the label empty.
		if (mAdditionInfo.totalGuest != null) {
			tvTotalGuestValue.setText(mAdditionInfo.totalGuest + " "
					+ getResources().getText(com.login.R.string.sPeople));
		}
		if (mAdditionInfo.offerPlace != null) {
			tvOfferedPlacesNbValue.setText(mAdditionInfo.offerPlace
					+ " " + getResources().getText(com.login.R.string.sPeople));
		}
		// Gender codes "0", "1" and "2" match the values the radio listener writes: no limit, male
		// and female.
		if (TextUtils.equals(mAdditionInfo.gender, "0")) {
			noRadioButton.setChecked(true);
		}
		if (TextUtils.equals(mAdditionInfo.gender, "1")) {
			maleRadioButton.setChecked(true);
		}
		if (TextUtils.equals(mAdditionInfo.gender, "2")) {
			femaleRadioButton.setChecked(true);
		}
		editYourOffer
				.setText(mAdditionInfo.yourOffer);
		editShareInformation
				.setText(msharingObjsBean.detailedInfo);

		//添加数据
		mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
		// Only the JSON array in photos is read here. A null photos field leaves oldSelectImage
		// empty, and the edit publish then depends on new uploads alone.
		mOidPictureDataList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
		if (msharingObjsBean.photos != null) {
			try {
				// Each element must have "url" and "videoUrl" keys. A missing key throws
				// JSONException, which ends the loop, and the items added before it stay in the
				// list.
				JSONArray mRatecEvent = new JSONArray(msharingObjsBean.photos);
				for (int i = 0; i < mRatecEvent.length(); i++) {
					ImageItem mImageItem=new ImageItem();
					JSONObject returnJson = mRatecEvent.getJSONObject(i);
					String photoUrl = (String) returnJson.get("url");
					// The same "url" value serves as both the full and the thumbnail URL for
					// existing photos.
					String photoCompressUrl = (String) returnJson.get("url");
					String videoUrl = (String) returnJson.get("videoUrl");
					mImageItem.setUrl(photoUrl);
					mImageItem.setThumUrl(photoCompressUrl);
					// Existing photos get an empty photo id. At publish, an empty id is sent as
					// the fixed id 888 instead of being parsed.
					mImageItem.setPhotoId("");
					mImageItem.setVideoUrl(videoUrl);
					// The reedit flag tells the ImageItem event handler that the item belongs to
					// the edited sharing.
					mImageItem.setmReedit(true);
					// A non-empty videoUrl marks the item as a video and keeps its video URL.
					if (!videoUrl.equals("")) {
						mImageItem.setVideo(true);
					}
					oldSelectImage.add(mImageItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Bimp.tempSelectBitmap is a static list shared with other screens. It is replaced by the
		// existing photos, and onDestroy clears it again.
		Bimp.tempSelectBitmap.clear();
		Bimp.tempSelectBitmap.addAll(oldSelectImage);
		// Replaces the adapter that initView installed, so the grid is rebuilt after the shared
		// list is refilled.
		mAdapter = new ImgGridViewAdapter(this, 1);// 初始化适配器
		mCustomGridView.setAdapter(mAdapter); // 设置GridView的适配器
		mAdapter.notifyDataSetChanged();
	}

	// 设置界面及事件
	@SuppressWarnings("deprecation")
	private void initView() {
		topTitle = (MarqueeTextView) findViewById(com.login.R.id.top_bar_title);
		topTitle.setText(com.login.R.string.sSportSharing);
		editShareInformation = (EditText) findViewById(R.id.edit_share_information);
		editName = (DelEditText) findViewById(R.id.edit_name);
		editAddress = (DelEditText) findViewById(R.id.edit_address);
		tvLocation = (TextView) findViewById(R.id.tv_loation_value);
		tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
		tvCheckInTime = (TextView) findViewById(R.id.tv_check_in_time_value);
		editSharePrice = (DelEditText) findViewById(R.id.edit_share_price);
		tvCategoryValue = (TextView) findViewById(R.id.tv_category_value);
		tvTotalGuestValue = (TextView) findViewById(R.id.tv_total_guest_value);
		tvOfferedPlacesNbValue = (TextView) findViewById(R.id.tv_places_number_value);
		rediogroupSportGuestType = (RadioGroup) findViewById(R.id.rediogroup_sport_guest_type);
		tvPublish = (TextView) findViewById(R.id.btn_publish);
		tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);
		femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
		maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
		noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);
		// Currency codes 0 to 3 map to the yuan, dollar, euro and pound signs. Any other code
		// leaves the unit text from the layout.
		currencyID = SettingUtil.getInstance().getCurrency();//获取货币类型

		if(currencyID == 0){
			tvSharePriceUnit.setText("￥");
		}else if(currencyID == 1){
			tvSharePriceUnit.setText("$");
		}else if(currencyID == 2){
			tvSharePriceUnit.setText("€");
		}else if(currencyID == 3){
			tvSharePriceUnit.setText("￡");
		}

		// Any checked id other than male or female, including the no-limit button, resets the code
		// to 0.
		rediogroupSportGuestType
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
												 int checkedId) {
						if (checkedId == R.id.male_btn) {
							typeGuestType = 1;
							additionStringMap.put(guestTypeKey, typeGuestType
									+ "");
						} else if (checkedId == R.id.female_btn) {
							typeGuestType = 2;
							additionStringMap.put(guestTypeKey, typeGuestType
									+ "");
						} else {
							typeGuestType = 0;
							additionStringMap.put(guestTypeKey, typeGuestType
									+ "");
						}
					}
				});
		editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
		// Created after the radio listener is registered but before any check happens. The
		// listener writes into this map, so it must exist by the time the user taps.
		additionStringMap = new HashMap<String, String>();
		mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
		// 记录触摸按下的位置
		mCustomGridView.setOnTouchListener(listTouchListener);
		// Landscape uses 7 photo columns and portrait uses 4.
		if (Tools.isLandscape(this)) {
			mCustomGridView.setNumColumns(7);
		} else {
			mCustomGridView.setNumColumns(4);
		}

		mAdapter = new ImgGridViewAdapter(this, 1);// 初始化适配器
		mCustomGridView.setAdapter(mAdapter); // 设置GridView的适配器

		mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// When the shared list has reached CAN_ADD_MAX_COUNT, every cell opens the
				// preview. Otherwise the last cell opens the picker. For example, with 3 photos
				// and an adapter count of 4, position 3 opens LocalImageListActivity and positions
				// 0 to 2 open the preview.
				if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
					Intent intent = new Intent(PublishSportSharingActivity.this,
							AlbumPreviewActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("isPreview", true);
					startActivity(intent);
				} else if (position == mAdapter.getCount() - 1) {

					// The picker is opened with style 9 and a slide-in transition.
					Intent intent = new Intent(PublishSportSharingActivity.this,
							LocalImageListActivity.class);
					intent.putExtra("style", 9);
					startActivity(intent);
					overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
				} else {
					Intent intent = new Intent(PublishSportSharingActivity.this,
							AlbumPreviewActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("isPreview", true);
					startActivity(intent);
				}
			}
		});
		setClickListeners();
	}

	/**
	 * Each listed view is routed to onClick, which tells them apart by view id.
	 */
	private void setClickListeners() {
		tvLocation.setOnClickListener(this);
		tvCheckInDate.setOnClickListener(this);
		tvCheckInTime.setOnClickListener(this);
		tvCategoryValue.setOnClickListener(this);
		tvTotalGuestValue.setOnClickListener(this);
		tvOfferedPlacesNbValue.setOnClickListener(this);
		tvPublish.setOnClickListener(this);
	}

	/**
	 * Refreshes the grid on every return to this screen, so changes made elsewhere to the shared
	 * selection list are shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
	}

	// 订阅方法
	@Subscribe
	public void onEventMainThread(SelectPosBean selectPosBean) {
		// Handles the position chosen on the map screen. Coordinates are stored as strings under
		// posX and posY. currState is reset to 0 even when the event is null.
		if (selectPosBean != null) {
			tvLocation.setText(selectPosBean.getName());
			additionStringMap.put(locationXKey, selectPosBean.getX() + "");
			additionStringMap.put(locationYKey, selectPosBean.getY() + "");
			isLocationSet = true;
		}
		SynoriaApplication.currState = 0;
	}

	/**
	 * Branches on the clicked view id. Each picker branch writes its result both to a label and to
	 * additionStringMap, and the publish branch validates, builds the parameters and sends them.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Sets currState to 5 before opening the searchable map screen. The SelectPosBean handler
		// sets it back to 0 when the position arrives.
		if (id == R.id.tv_loation_value) {
			SynoriaApplication.currState = 5;
			Intent selectPosIntent = new Intent(mContext,
					SelectFromMapActivity.class);
			selectPosIntent.putExtra("isCanSearch", true);
			startActivity(selectPosIntent);
		}
		
		 else if (id == R.id.tv_places_number_value) {
			// The places dialog uses the same TYPE_PLACE_NUMBER type as the total-guest dialog.
			// Cancel only dismisses; OK shows the text value and stores the integer value.
			hotelSharingDialog = new HotelSharingDialog(mContext,
					HotelSharingDialog.TYPE_PLACE_NUMBER);
			hotelSharingDialog
					.show(new HotelSharingDialog.SelectDialogCallback() {
						@Override
						public void onClickCallback(int viewId) {
							if (viewId == R.id.btn_cancel) {
								hotelSharingDialog.dismiss();
							} else if (viewId == R.id.btn_ok) {
								String value = hotelSharingDialog
										.getSelectedValue();
								tvOfferedPlacesNbValue.setText(value);
								additionStringMap
										.put(offeredPlacesNbKey,
												hotelSharingDialog
														.getSelectedIntValue()
														+ "");
								hotelSharingDialog.dismiss();
							}
						}
					});
		} else if (id == R.id.tv_category_value) {
			// Category choice shows the dialog's text but stores its integer value, for example a
			// code like those checked in initModifyView.
			hotelSharingDialog = new HotelSharingDialog(mContext,
					HotelSharingDialog.TYPE_SPORT);
			hotelSharingDialog
					.show(new HotelSharingDialog.SelectDialogCallback() {
						@Override
						public void onClickCallback(int viewId) {
							if (viewId == R.id.btn_cancel) {
								hotelSharingDialog.dismiss();
							} else if (viewId == R.id.btn_ok) {
								String value = hotelSharingDialog
										.getSelectedValue();
								tvCategoryValue.setText(value);
								additionStringMap.put(categoryKey,
										hotelSharingDialog
												.getSelectedIntValue() + "");
								hotelSharingDialog.dismiss();
							}
						}
					});
		} else if (id == R.id.tv_total_guest_value) {
			// Total guests works like the places dialog but writes under totalGuest.
			hotelSharingDialog = new HotelSharingDialog(mContext,
					HotelSharingDialog.TYPE_PLACE_NUMBER);
			hotelSharingDialog
					.show(new HotelSharingDialog.SelectDialogCallback() {
						@Override
						public void onClickCallback(int viewId) {
							if (viewId == R.id.btn_cancel) {
								hotelSharingDialog.dismiss();
							} else if (viewId == R.id.btn_ok) {
								String value = hotelSharingDialog
										.getSelectedValue();
								tvTotalGuestValue.setText(value);
								additionStringMap.put(totalguestKey,
										hotelSharingDialog
												.getSelectedIntValue() + "");
								hotelSharingDialog.dismiss();
							}
						}
					});
		} else if (id == R.id.tv_check_in_date_value) {
			// Opens the calendar with request code 0 and the last chosen date, which is null the
			// first time. The result is handled in onActivityResult.
			Intent calendarIntent = new Intent(mContext,
					TripCalendarActivity.class);
			calendarIntent.putExtra("date", date);
			startActivityForResult(calendarIntent, 0);
		} else if (id == R.id.tv_check_in_time_value) {
			// The time dialog opens only after a date is set. It receives isToday from the chosen
			// date.
			if (isCheckInDateSet) {
				hotelSharingDialog = new HotelSharingDialog(mContext,
						HotelSharingDialog.TYPE_SELECT_TIME,isToday);
				hotelSharingDialog
						.show(new HotelSharingDialog.SelectDialogCallback() {
							@Override
							public void onClickCallback(int viewId) {
								// Only OK stores the time text. The dialog is closed on any
								// button, and isCheckInTimeSet is set on any button as well.
								if (viewId == R.id.btn_ok) {
									tvCheckInTime.setText(
											hotelSharingDialog.getDateTextInfo());
									additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo() + "");
								}
								hotelSharingDialog.dismiss();
								isCheckInTimeSet = true;
							}
						});
			} else {
				ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sSportCheckInDate));
			}

		}
		else if(R.id.btn_publish == id){
			// Cleared on each click, so a failed or repeated attempt does not carry over entries
			// from an earlier one.
			photoBeanList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
			// Stops before any parameter is built if name, location, date or time is empty.
			if (!initTost()) {
				return;
			}
			StringBuffer json = new StringBuffer("{\n");
			// The sharing price and total price currency keys both get the same request currency
			// string.
			additionStringMap.put(sharePriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
			additionStringMap.put(roomPriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
			// Typed text is read at click time and overrides the values seeded in edit mode,
			// including empty strings.
			additionStringMap.put(nameKey, editName.getText().toString());
			additionStringMap.put(addressKey, editAddress.getText().toString());
			additionStringMap.put(sharingPriceKey, editSharePrice.getText().toString());
			additionStringMap.put(sharedetailedInfoKey, editShareInformation.getText().toString());
			additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());

			// Drops each upload whose old URL matches a cancelled item's zip path. The i-- keeps
			// the index on the element that shifted into slot i. For example, in [A, B, C] with B
			// cancelled, i goes from 1 to 0 after the removal and the loop then checks C at index
			// 1.
			for (int i = 0;i<photoReturnBeanList.size();i++ ){
				for (int j=0;j<cancelPhotoReturnBeanList.size();j++){
					if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())){
						photoReturnBeanList.remove(i);
						i--;
						break;
					}
				}
			}
			//去除更新图片重复的照片
			for (int i = 0; i <photoReturnBeanList.size() ; i++) {
				// The inner loop walks from the end down to i+1, so each removal only shifts
				// elements that have already been checked. For example, ids [5, 7, 5, 5] with i at
				// 0 remove indexes 3 and 2, which leaves [5, 7].
				for (int j = photoReturnBeanList.size()-1; j >i ; j--) {
					if(photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())){
						photoReturnBeanList.remove(j);
					}
				}
				
			}
			
			Debuglog.i("最终回传的照片", "最终回传的照片"+ photoReturnBeanList.size());

			// Only non-empty map values are copied into the bean. sharingJsonBean is rebuilt on
			// every publish click, so a key that is later empty is left out.
			sharingJsonBean = new SharingJsonBean();
			// Keys this screen never writes, such as star, bedtype or roomName, normally stay null
			// here. totalPrice is not written by this screen either.
			if(additionStringMap.get("shareCategory") != null && !additionStringMap.get("shareCategory").equals("")){
				sharingJsonBean.setShareCategory(additionStringMap.get("shareCategory").toString());
			}
			if(additionStringMap.get("checkInTime") != null && !additionStringMap.get("checkInTime").equals("")){
				sharingJsonBean.setCheckInTime(additionStringMap.get("checkInTime").toString());
			}
			if(additionStringMap.get("address") != null && !additionStringMap.get("address").equals("")){
				sharingJsonBean.setAddress(additionStringMap.get("address").toString());
			}
			if(additionStringMap.get("totalPrice") != null && !additionStringMap.get("totalPrice").equals("")){
				sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
			}
			if(additionStringMap.get("totalPriceCurrency") != null && !additionStringMap.get("totalPriceCurrency").equals("")){
				sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
			}
			if(additionStringMap.get("star") != null && !additionStringMap.get("star").equals("")){
				sharingJsonBean.setStar(additionStringMap.get("star").toString());
			}
			if(additionStringMap.get("totalGuest") != null && !additionStringMap.get("totalGuest").equals("")){
				sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
			}
			if(additionStringMap.get("offerPlace") != null && !additionStringMap.get("offerPlace").equals("")){
				sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
			}
			if(additionStringMap.get("gender") != null && !additionStringMap.get("gender").equals("")){
				sharingJsonBean.setGender(additionStringMap.get("gender").toString());
			}
			if(additionStringMap.get("bedtype") != null && !additionStringMap.get("bedtype").equals("")){
				sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
			}
			if(additionStringMap.get("roomName") != null && !additionStringMap.get("roomName").equals("")){
				sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
			}
			if(additionStringMap.get("roomSurface") != null && !additionStringMap.get("roomSurface").equals("")){
				sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
			}
			if(additionStringMap.get("roomSurfaceUnit") != null && !additionStringMap.get("roomSurfaceUnit").equals("")){
				sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
			}
			if(additionStringMap.get("freeBreakfast") != null && !additionStringMap.get("freeBreakfast").equals("")){
				sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
			}
			if(additionStringMap.get("yourOffer") != null && !additionStringMap.get("yourOffer").equals("")){
				sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
			}
			Gson gson = new Gson();
			// Gson omits null fields by default, so fields that were skipped above do not appear
			// in the additionInfo JSON.
			String jsonStr = gson.toJson(sharingJsonBean);
			// The extra fields travel twice: as flat map entries and again inside the additionInfo
			// JSON string.
			additionStringMap.put("additionInfo", jsonStr);
			// A loading dialog is shown here. Every branch below dismisses it, either on a
			// validation failure or in the HTTP callbacks.
			DialogShowLogic.showDialog(this, "", false);
			// Edit mode sends both new uploads and the remaining existing photos. New mode sends
			// only uploads.
			if(isModify.equals("yes") && msharingObjsBean != null){
				// Upload ids must parse as long, or parseLong throws NumberFormatException.
				for (int i = 0;i<photoReturnBeanList.size();i++) {
					photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
					String updatePhotoId = photoReturnBeanList.get(i).getId();
					photoReturnUploadBean.setPhotoId(Long.parseLong(updatePhotoId));
					photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
					photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
					photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
					photoBeanList.add(photoReturnUploadBean);
				}
				for (int i = 0;i<oldSelectImage.size();i++) {
					photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
					String photoId = oldSelectImage.get(i).getPhotoId();
					// Existing photos parsed in initModifyView have an empty id and are sent with
					// 888. Any other id is parsed as a long.
					if(photoId.equals("")){
						photoReturnUploadBean.setPhotoId(888L);
					}else{
						photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					}

					photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
					photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
					// Items without a video thumbnail path keep their video URL. Otherwise the
					// thumbnail path is sent in the videoUrl field.
					if(oldSelectImage.get(i).getVideoThumbPath() == null){//视频地址
						photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
					}else{
						photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoThumbPath());
					}
					photoBeanList.add(photoReturnUploadBean);
				}
				Debuglog.i("酒店分享修改", "photoReturnBeanList.size()"+ photoReturnBeanList.size()
						+"====oldSelectImage.size()"+oldSelectImage.size());
				// sharingId identifies the record being updated.
				additionStringMap.put("userId", userId);
				additionStringMap.put("loginId", loginId);
				additionStringMap.put("sharingId",msharingObjsBean.oid);
				additionStringMap.put("photos", gson.toJson(photoBeanList));
				// The count is compared with the grid's cell count minus one, and a count of 10 is
				// treated as 9 first. For example, 2 uploads and 3 existing photos make 5, which
				// must match a grid count of 6 for the update to be sent. Otherwise the
				// still-loading toast is shown.
				int photoSize = photoReturnBeanList.size() + oldSelectImage.size();
				if(photoSize == 10){
					photoSize = 9;
				}
				
				// At least one photo is required. With none, a message is shown and the loading
				// dialog is closed.
				if (photoSize < 1) {
					ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
					DialogShowLogic.dimissDialog();
					return;
				}
				if (photoSize == mCustomGridView.getCount() - 1) {
					// An error only closes the loading dialog and leaves the form as it is.
					HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
	
						@Override
						public void onError(Call call, Exception e, int id) {
							Debuglog.i("PublishSportSharingActivity修改", "失敗");
							DialogShowLogic.dimissDialog();
						}
	
						@Override
						public void onResponse(String response, int id) {
							DialogShowLogic.dimissDialog();
							Debuglog.i("PublishSportSharingActivity修改", "成功" + response);
							// The share text is the check-in string plus the date, followed by a
							// comma, a newline and the offer when an offer was typed.
							String shareContent = editYourOffer.getText().toString().equals("")
									? getString(com.login.R.string.sHotelCheckIn) + dateStrIn
									:getString(com.login.R.string.sHotelCheckIn) + dateStrIn + ",\n" + editYourOffer.getText().toString();
							String sharingCOntentss = null;
							try {
								JSONObject object = new JSONObject(response);
								sharingCOntentss = object.getString("webPageURL");
								WechatShareBean wechatShareBean = new WechatShareBean();
								wechatShareBean.setWebPageURL(sharingCOntentss);
								wechatShareBean.setSharingName(editName.getText().toString());
								// Unlike the release path, no "code" field is read here. Any
								// response with webPageURL leads to the success screen, and a
								// response without it throws JSONException, which is printed.
								if (photoReturnBeanList.size()>0){
									wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
								}else {
									wechatShareBean.setUri(oldSelectImage.get(0).getUrl());
								}

								// Registers this activity under the "sharing" tag before the
								// success screen opens.
								SynoriaApplication.addDestoryActivity(PublishSportSharingActivity.this, "sharing");
								wechatShareBean.setSharingContent(shareContent);
								Intent intent = new Intent(PublishSportSharingActivity.this,PublishShareSuccessActivity.class);
								intent.putExtra("wechatShareBean", wechatShareBean);
								startActivity(intent);
	
							} catch (JSONException e) {
								e.printStackTrace();
							}
	
						}
					});
				}else{
					ToastUtils.showToast(this, getResources().getString(com.login.R.string.sAlertLoading));
					DialogShowLogic.dimissDialog();
				}			
			}else{//上传新图片
				// Each new upload becomes an upload bean with its parsed id, URLs and video
				// compression path.
				for (int i = 0;i<photoReturnBeanList.size();i++) {
					photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
					String updatePhotoId = photoReturnBeanList.get(i).getId();
					photoReturnUploadBean.setPhotoId(Long.parseLong(updatePhotoId));
					photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
					photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
					photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
					photoBeanList.add(photoReturnUploadBean);
				}
				//判断上传的图片是否加载成功
				int photoSize = photoReturnBeanList.size();
				// The same 10-to-9 adjustment and grid-count comparison as in edit mode. Here only
				// new uploads are counted.
				if(photoSize == 10){
					photoSize = 9;
				}
				if (photoSize < 1) {
					ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
					DialogShowLogic.dimissDialog();
					return;
				}
				if (photoSize == mCustomGridView.getCount() - 1) {//图片加载完全
					// New sport sharings always use sharingType "14".
					additionStringMap.put("sharingType", "14");
					additionStringMap.put("userId", userId);
					additionStringMap.put("loginId", loginId);
					additionStringMap.put("photos", gson.toJson(photoBeanList));
					// Overwrites gender with the current radio code, so the default 0 is sent when
					// no button was checked.
					additionStringMap.put(genderTypeKey, typeGuestType + "");
					// An error only closes the loading dialog.
					HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							Debuglog.i("PublishSportSharingActivity上传", "onError");
							DialogShowLogic.dimissDialog();
						}
						
						@Override
						public void onResponse(String response, int id) {
							Debuglog.i("PublishSportSharingActivity上传", "response" +  response);
							DialogShowLogic.dimissDialog();
							String sharingCOntentss = null;
							try {
								JSONObject object = new JSONObject(response);
								// Only code "1" opens the success screen. Any other code just
								// leaves the dialog closed with no message.
								if (object.getString("code").equals("1")) {
									String shareContent = editYourOffer.getText().toString().equals("") 
											?getString(com.login.R.string.sHotelCheckIn) + dateStrIn
											:getString(com.login.R.string.sHotelCheckIn) + dateStrIn + "\n" + editYourOffer.getText().toString();
								 	sharingCOntentss = object.getString("webPageURL");
								 	WechatShareBean wechatShareBean = new WechatShareBean();
								 	wechatShareBean.setWebPageURL(sharingCOntentss);
								 	wechatShareBean.setSharingName(editName.getText().toString());
									// The cover image comes from the first remaining upload. If
									// there is none, the uri is left unset.
									if (photoReturnBeanList.size()>0){
										wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
									}
								 	wechatShareBean.setSharingContent(shareContent);
								 	Intent intent = new Intent(PublishSportSharingActivity.this,PublishShareSuccessActivity.class);
								 	SynoriaApplication.addDestoryActivity(PublishSportSharingActivity.this, "sharing");
								 	intent.putExtra("wechatShareBean", wechatShareBean);
								 	startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}else{//图片不完全
					ToastUtils.showToast(this, getResources().getString(com.login.R.string.sAlertLoading));
					DialogShowLogic.dimissDialog();
				}						
			}	
		}
		
	}

	/**
	 * Checks name, location label, date label and time label in that order. The first empty one
	 * shows a toast and returns false. Price, category and guest fields are not checked here.
	 */
	private boolean initTost() {
		if (TextUtils.isEmpty(editName.getText().toString())) {
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput) + " " + mContext.getString(com.login.R.string.sHotelName));
			return false;
		}
		if (TextUtils.isEmpty(tvLocation.getText().toString())) {
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sHotelLocation));
			return false;
		}
		if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sCheckInDate));
			return false;
		}
		if (TextUtils.isEmpty(tvCheckInTime.getText().toString())) {
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sSportCheckInTime));
			return false;
		}
		return true;
	}

	//订阅返回图片路径数据
	@Subscribe
	public void onEventMainThread(PhotoReturnBean mPhotoReturnBean) {

		// Adds each photo upload result. Non-video results get an empty video compression path, so
		// their upload bean carries an empty videoUrl. Duplicates are removed by id at publish
		// time.
		if (mPhotoReturnBean != null) {
			if (!mPhotoReturnBean.isVideo()){
				mPhotoReturnBean.setVideoCompression("");
			}
			photoReturnBeanList.add(mPhotoReturnBean);
		}
		SynoriaApplication.currState = 0;
	}
	/**
	 * Handles photo removal and restoration. For items from the edited sharing, the server flag
	 * selects removal from or addition to oldSelectImage. Other items are recorded once as
	 * cancelled uploads. remove and contains rely on ImageItem equality.
	 */
	@Subscribe
	public void onEventMainThread(ImageItem mImageItem) {

		if (mImageItem != null) {
			if (mImageItem.ismReedit()){
				if (mImageItem.ismReServer()){
					Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + mImageItem.getUrl());
					oldSelectImage.remove(mImageItem);
				}else {
					Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + mImageItem.getUrl());
					oldSelectImage.add(mImageItem);
				}

			}else{
				Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + mImageItem.getSourcePath());
				if (!cancelPhotoReturnBeanList.contains(mImageItem)){
					cancelPhotoReturnBeanList.add(mImageItem);
				}

			}

		}
		SynoriaApplication.currState = 0;
	}



	/**
	 * Clears the shared selection so that later screens do not start with this form's photos. It
	 * then unregisters from EventBus, matching onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.tempSelectBitmap.clear();
		EventBus.getDefault().unregister(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored, so the date and its flags keep their previous values.
		if (data == null)
			return;
		// Request code 0 is the calendar opened from the date label.
		if (requestCode == 0) {
			// isToday compares the picked date with the current date. The flag is passed to the
			// time dialog.
			date = (Date) data.getSerializableExtra("date");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Tools.getAppLocale());
			dateStrIn = sdf.format(date);
			isToday = Tools.isSameDay(date, new Date());
			tvCheckInDate.setText(sdf.format(date));

			// The map entry and the date flag are set here. dateStrIn and the label are updated
			// just above.
			if (date != null) {
				additionStringMap.put(checkInDateKey, dateStrIn);
				isCheckInDateSet = true;
			}
		}

	}
	/**
	 * The top-bar back button opens the inherited exit dialog with the current parameter map.
	 */
	@Override
	public void onClickBack(View v) {
		final int id = v.getId();
		if (id == com.login.R.id.btnBack) {
			createExitDialog(mContext, additionStringMap);
		}
	}

	/**
	 * While the loading dialog is showing, back only closes it. Otherwise the same exit dialog as
	 * the top-bar button is opened.
	 */
	@Override
	public void onBackPressed() {
		if (DialogShowLogic.isDialogShowing()) {
			DialogShowLogic.dimissDialog();
		} else {
			createExitDialog(mContext, additionStringMap);
		}
	}
}
