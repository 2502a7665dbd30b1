/*
 * Drives the screen that publishes a new resort sharing or edits an existing one. Form widgets,
 * selection dialogs, the map picker, the calendar and EventBus events all write into one string
 * map, additionStringMap, keyed by the request parameter names held in the key fields. In edit
 * mode onCreate fills the form and the map from the sharing bean held by SynoriaApplication, and
 * puts the stored photos into the shared Bimp.tempSelectBitmap list that the photo grid shows.
 * Uploaded photos arrive as PhotoReturnBean events and removals as ImageItem events. Pressing
 * publish validates the form, rereads the fields, serializes a SharingJsonBean into the
 * "additionInfo" entry, builds the photo list, calls the update or release request and opens the
 * success page when the reply code is "1".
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
 * Relies on PublishBaseActivity for sharingPriceVSOriginalPrice and createExitDialog, and handles
 * every clickable form row itself through onClick.
 */
public class PublishResortSharingActivity extends PublishBaseActivity  implements View.OnClickListener{

	private Context mContext;
	private MarqueeTextView topTitle;
	private EditText editShareInformation;
	private DelEditText editName;
	private DelEditText editAddress;
	private DelEditText editResortPrice;
	private DelEditText editSharingPrice;
	private DelEditText editRoomSurface;
	private DelEditText editYourOffer;
	private TextView tvLocation;
	private TextView tvCheckInDate;
	private TextView tvCheckOutDate;
	private TextView tvStar;
	private TextView tvCapacity;
	private TextView tvPlaceNumber;
	private TextView tvBedType;
	private TextView tvFreeBreakfast;
	private TextView btnPublish;
	private Date date;
	/**
	 * Y coordinate of the last finger-down on the photo grid, written by listTouchListener.
	 */
	private float downY;
	
	private MyRadioButtonView femaleRadioButton;
	private MyRadioButtonView maleRadioButton;
	private MyRadioButtonView noRadioButton;
	private MyRadioButtonView roomSurfaceM2RadioButton;
	private MyRadioButtonView roomSurfaceFT2RadioButton;
	private MyRadioButtonView freeLunchYesRadioButton;
	private MyRadioButtonView freeLunchNoRadioButton;
	private MyRadioButtonView freeDinnerYesRadioButton;
	private MyRadioButtonView freeDinnerNoRadioButton;
	private MyRadioButtonView freeAnimationYesRadioButton;
	private MyRadioButtonView freeAnimationNoRadioButton;
	private RadioGroup rediogroup_resort_guest_type;
	private RadioGroup rediogroup_resort_room_surface;
	private RadioGroup radiogroup_resort_free_lunch;
	private RadioGroup radiogroup_resort_free_dinner;
	private RadioGroup radiogroup_resort_free_animation;
	
	/**
	 * Holds every value sent with the publish or update request. It is created near the end of
	 * initView, so onCreate must call initView before any put here; the listeners registered
	 * earlier in initView touch it only when they fire, which is after it exists.
	 */
	private Map<String, String> additionStringMap;
	public String sharingTypeKey = "sharingType";
	public String nameKey = "sharingName";
	public String addressKey = "address";
	public String locationXKey = "posX";
	public String locationYKey = "posY";
	public String checkInDateKey = "checkInDate";
	public String checkOutDateKey = "checkOutDate";
	public String resortPriceKey = "totalPrice";
	public String resortPriceCurrencyKey = "totalPriceCurrency";
	public String sharingPriceKey = "sharingPrice";
	public String sharingPriceCurrencyKey = "currency";
	private String starKey = "star";
	private String resortCapacityKey = "totalGuest";
	private String offeredPlacesNbKey = "offerPlace";
	private String guestTypeKey = "gender";
	private String bedTypeKey = "bedtype";
	private String roomSurfaceUnitKey = "roomSurfaceUnit";
	private String roomSurfaceKey = "roomSurface";
	private String freeBreakfastKey = "freeBreakfast";
	private String freeLunchKey = "freeLunch";
	private String freeDinnerkey = "freeDinner";
	private String freeAnimationKey = "freeAnimation";
	private String yourOfferKey = "yourOffer";
	public String shareInformationKey = "detailedInfo";
	
	private HotelSharingDialog hotelSharingDialog;
	/**
	 * The what code for the message that carries a resolved address to handler; handleMessage
	 * compares against it.
	 */
	public int GET_ADDRESS = 99;
	/**
	 * Check-in and check-out as yyyy-MM-dd, set only when the calendar returns in
	 * onActivityResult; dateStrIn also feeds the share text of the release path.
	 */
	String dateStrIn;
	String dateStrOut;
	private String userId;
	private String loginId;
	private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
	/**
	 * Upload beans serialized as the "photos" parameter; the list is built anew at each publish
	 * press.
	 */
	private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
	private TextView tvTotalPriceUnit;
	private TextView tvSharePriceUnit;
	/**
	 * Currency setting read in initView: 0 gives ￥, 1 gives $, 2 gives € and 3 gives ￡; any other
	 * value leaves both unit labels as the layout has them.
	 */
	private int currencyID;
	/**
	 * The "isModify" extra; the string "yes" selects edit mode, which also needs msharingObjsBean
	 * to be non-null.
	 */
	private String isModify;
	/**
	 * The sharing being edited, taken from SynoriaApplication in onCreate; when it is null the
	 * screen publishes a new sharing even if isModify is "yes".
	 */
	private MysharingBean.SharingObjs msharingObjsBean;
	private MysharingBean.AdditionInfo mAdditionInfo;
	private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
	private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
	private ImgGridViewAdapter mAdapter;
	private CustomGridView mCustomGridView;
	/**
	 * Photos already on the server for the edited sharing. They are loaded in initModifyView,
	 * changed by ImageItem events, and in edit mode each one still in the list is sent back in the
	 * photos parameter.
	 */
	private ArrayList<ImageItem> oldSelectImage;
	
	/**
	 * Created with the activity on the main thread, so the address computed on zorroHandler in
	 * initModifyView is applied to tvLocation on the UI thread. A message with a null obj is
	 * ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == GET_ADDRESS && msg.obj != null){
				String tr = msg.obj.toString();
				tvLocation.setText(tr);
			}
		}
	};

	/**
	 * Values the radio groups keep in step with the user's choice. typeGuestType is sent as gender
	 * in the release path, and the three meal and animation strings are written into the map at
	 * every publish press, so they win over values loaded in edit mode. The defaults stand for no
	 * gender limit, square metres and yes.
	 */
	private int typeGuestType = 0;
	private int roomSurfaceUnit = 1;
	private String freeLunch = "1";
	private String freeDinner = "1";
	private String freeAnimation = "1";
	
	/**
	 * Records the Y of each ACTION_DOWN on the photo grid; returning false leaves the event
	 * unconsumed, so the grid still scrolls and receives item clicks.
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
    
	/**
	 * Registers with EventBus first, so photo, removal and location events reach this screen, and
	 * reads the user and login ids as strings. initView must run before the map puts below because
	 * it is what creates additionStringMap.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_resort_sharing);
		mContext = this;
		EventBus.getDefault().register(this);
		userId = ""+SettingUtil.getInstance().getUserId();
		loginId = ""+SettingUtil.getInstance().getLoginId();
		msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
		
		oldSelectImage = new ArrayList<ImageItem>();
		
		initView();
		// The extras bundle must be present. The page type picks sharingType: the youth type and
		// any unknown type give "2", the family type gives "102".
		Bundle tempBundle = this.getIntent().getExtras();
		isModify = tempBundle.getString("isModify");
		int nPageType = tempBundle.getInt("nPageType");
		if(nPageType == TripSharListActivity.PAGETYPE_YOUTH){
			additionStringMap.put(sharingTypeKey, "2");
		}else if(nPageType == TripSharListActivity.PAGETYPE_FAMILY){
			additionStringMap.put(sharingTypeKey, "102");
		}else {
			additionStringMap.put(sharingTypeKey, "2");
		}
		
		// Edit mode: the stored additionInfo JSON is parsed into mAdditionInfo before
		// initModifyView reads it. The puts after initModifyView reload the map from the stored
		// sharing, overwriting any value a radio listener wrote while buttons were being checked,
		// so an untouched form resends what was stored.
		if(isModify.equals("yes") && msharingObjsBean != null ) {
			Debuglog.i("发布者修改", "发布者修改");
			Gson gson = new Gson();
			mAdditionInfo = gson.fromJson(msharingObjsBean.additionInfo,
					MysharingBean.AdditionInfo.class);
			initModifyView();
			// The stored sharingType replaces the one chosen from the page type above.
			additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
			additionStringMap.put(nameKey, msharingObjsBean.sharingName);
			
			additionStringMap.put(addressKey, mAdditionInfo.address);
			additionStringMap.put(locationXKey, msharingObjsBean.x);
			additionStringMap.put(locationYKey, msharingObjsBean.y);
			additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
			additionStringMap.put(checkOutDateKey, msharingObjsBean.checkOutDate);
			additionStringMap.put(resortPriceKey, mAdditionInfo.totalPrice);
			additionStringMap.put(resortPriceCurrencyKey, mAdditionInfo.totalPriceCurrency);
			additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
			additionStringMap.put(sharingPriceCurrencyKey, msharingObjsBean.currency);
			additionStringMap.put(starKey,mAdditionInfo.star);
			additionStringMap.put(resortCapacityKey, mAdditionInfo.totalGuest);
			additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
			additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
			additionStringMap.put(bedTypeKey, mAdditionInfo.bedtype);
			additionStringMap.put(roomSurfaceKey,mAdditionInfo.roomSurface);
			additionStringMap.put(roomSurfaceUnitKey,mAdditionInfo.roomSurfaceUnit);
			additionStringMap.put(freeBreakfastKey, mAdditionInfo.freeBreakfast);
			additionStringMap.put(freeLunchKey,mAdditionInfo.freeLunch);
			additionStringMap.put(freeDinnerkey, mAdditionInfo.freeDinner);
			additionStringMap.put(freeAnimationKey,mAdditionInfo.freeAnimation);
			additionStringMap.put(yourOfferKey,mAdditionInfo.yourOffer);
			additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
		} 
	}

	/**
	 * Fills the form from msharingObjsBean and mAdditionInfo. Each field block skips an empty
	 * value and swallows the NullPointerException that a null value raises in equals, leaving that
	 * view as the layout set it. It ends by loading the stored photos into oldSelectImage and the
	 * shared Bimp list and binding a new grid adapter.
	 */
	private void initModifyView() {
		try{
			if(!msharingObjsBean.sharingName.equals("")){
				editName.setText(msharingObjsBean.sharingName);
			}
		}catch(NullPointerException e){
			
		}
		
		try{
			if(!mAdditionInfo.address.equals("")){
				editAddress.setText(mAdditionInfo.address);
			}
		}catch(NullPointerException e){
			
		}
		
		// Resolves the stored x and y to an address in a task posted to
		// CommonApplication.zorroHandler and sends the result to handler, which sets tvLocation.
		// Both x and y must parse as floats for the task to produce an address.
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				String tr = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
				handler.sendMessage(handler.obtainMessage(GET_ADDRESS, tr));
			}
		});
	
		try{
			if(!msharingObjsBean.checkInDate.equals("")){
				tvCheckInDate.setText(msharingObjsBean.checkInDate);
			}
		}catch(NullPointerException e){
			
		}
		try{
			if(!msharingObjsBean.checkOutDate.equals("")){
				tvCheckOutDate.setText(msharingObjsBean.checkOutDate);
			}
		}catch(NullPointerException e){
			
		}
		try{
			if(!mAdditionInfo.totalPrice.equals("")){
				editResortPrice.setText(mAdditionInfo.totalPrice);
			}
		}catch(NullPointerException e){
			
		}
		try{
			if(!msharingObjsBean.sharingPrice.equals("")){
				editSharingPrice.setText(msharingObjsBean.sharingPrice);
			}
		}catch(NullPointerException e){
			
		}
		// The stored currency sets both unit labels, replacing the symbol initView chose from the
		// currency setting.
		try{
			if(!msharingObjsBean.currency.equals("")){
				tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
				tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
			}
		}catch(NullPointerException e){
			
		}
		// Stars "1" to "5" select the matching label; any other non-empty value leaves tvStar
		// unchanged.
		try{
			if(!mAdditionInfo.star.equals("")){
				if(mAdditionInfo.star != null && mAdditionInfo.star.equals("1"))
					tvStar.setText(getResources().getText(com.login.R.string.sOneStarHotel));
				if(mAdditionInfo.star != null && mAdditionInfo.star.equals("2"))
					tvStar.setText(getResources().getText(com.login.R.string.sTwoStarHotel));
				if(mAdditionInfo.star != null && mAdditionInfo.star.equals("3"))
					tvStar.setText(getResources().getText(com.login.R.string.sThreeStarHotel));
				if(mAdditionInfo.star != null && mAdditionInfo.star.equals("4"))
					tvStar.setText(getResources().getText(com.login.R.string.sFourStarHotel));
				if(mAdditionInfo.star != null && mAdditionInfo.star.equals("5"))
					tvStar.setText(getResources().getText(com.login.R.string.sFiveStarHotel));
			}
		}catch(NullPointerException e){
			
		}
		// Capacity and offered places show the count, a space and the people label, so "4" is
		// shown as "4 " followed by that label.
		try{
			if(!mAdditionInfo.totalGuest.equals("")){
				tvCapacity.setText(mAdditionInfo.totalGuest+" "+getString(com.login.R.string.sPeople));
			}
		}catch(NullPointerException e){
			
		}
		try{
			if(!mAdditionInfo.offerPlace.equals("")){
				tvPlaceNumber.setText(mAdditionInfo.offerPlace+" "+getString(com.login.R.string.sPeople));
			}
		}catch(NullPointerException e){
			
		}
		
		try{
			// Bed type "1" is twin, "2" queen, "3" king, "4" sofa and "5" superposed bed; any
			// other value leaves the text as it is.
			if(!mAdditionInfo.bedtype.equals("")){
				if(mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("1"))
					tvBedType.setText(getResources().getText(com.login.R.string.sBedTypeTwinBed));
				if(mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("2"))
					tvBedType.setText(getResources().getText(com.login.R.string.sBedTypeQueenBed));
				if(mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("3"))
					tvBedType.setText(getResources().getText(com.login.R.string.sBedTypeKingBed));
				if(mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("4"))
					tvBedType.setText(getResources().getText(com.login.R.string.sBedTypeSofa));
				if(mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("5"))
					tvBedType.setText(getResources().getText(com.login.R.string.sBedTypeSuperposedBed));
			}
		}catch(NullPointerException e){
			
		}
		try{
			if(!mAdditionInfo.roomSurface.equals("")){
				editRoomSurface.setText(mAdditionInfo.roomSurface);
			}
		}catch(NullPointerException e){
			
		}		
		// Surface unit "1" checks square metres and "2" square feet; other values check neither.
		try{
			if(!mAdditionInfo.roomSurfaceUnit.equals("")){
				if(TextUtils.equals(mAdditionInfo.roomSurfaceUnit, "1")){
					roomSurfaceM2RadioButton.setChecked(true);
				}
				if(TextUtils.equals(mAdditionInfo.roomSurfaceUnit, "2")){
					roomSurfaceFT2RadioButton.setChecked(true);
				}
			}
		}catch(NullPointerException e){
			
		}
		
		// Breakfast joins the value to the people label with no space, unlike capacity and offered
		// places.
		try{
			if(!mAdditionInfo.freeBreakfast.equals("")){
				tvFreeBreakfast.setText(mAdditionInfo.freeBreakfast+getString(com.login.R.string.sPeople));
			}
		}catch(NullPointerException e){
			
		}		
		// Gender "0" checks no limit, "1" male and "2" female.
		try{
			if(!mAdditionInfo.gender.equals("")){
				if(TextUtils.equals(mAdditionInfo.gender, "0")){
					noRadioButton.setChecked(true);
				}
				if(TextUtils.equals(mAdditionInfo.gender, "1")){
					maleRadioButton.setChecked(true);
				}
				if(TextUtils.equals(mAdditionInfo.gender, "2")){
					femaleRadioButton.setChecked(true);
				}
			}
		}catch(NullPointerException e){
			
		}
		
		// For lunch here and for dinner and animation below, "1" checks the yes button and "0" the
		// no button.
		try{
			if(!mAdditionInfo.freeLunch.equals("")){
				if(TextUtils.equals(mAdditionInfo.freeLunch, "1")){
					freeLunchYesRadioButton.setChecked(true);
				}
				if(TextUtils.equals(mAdditionInfo.freeLunch, "0")){
					freeLunchNoRadioButton.setChecked(true);
				}
			}
		}catch(NullPointerException e){
			
		}
		try{
			if(!mAdditionInfo.freeDinner.equals("")){
				if(TextUtils.equals(mAdditionInfo.freeDinner, "1")){
					freeDinnerYesRadioButton.setChecked(true);
				}
				if(TextUtils.equals(mAdditionInfo.freeDinner, "0")){
					freeDinnerNoRadioButton.setChecked(true);
				}
			}
		}catch(NullPointerException e){
			
		}
		try{
			if(!mAdditionInfo.freeAnimation.equals("")){
				if(TextUtils.equals(mAdditionInfo.freeAnimation, "1")){
					freeAnimationYesRadioButton.setChecked(true);
				}
				if(TextUtils.equals(mAdditionInfo.freeAnimation, "0")){
					freeAnimationNoRadioButton.setChecked(true);
				}
			}
		}catch(NullPointerException e){
			
		}
		// The offer and detail texts are set without the empty and null guards used for the fields
		// above.
		editYourOffer.setText(mAdditionInfo.yourOffer);
		
		editShareInformation.setText(msharingObjsBean.detailedInfo);
		
		mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
		mOidPictureDataList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
		// photos is a JSON array of objects with url and videoUrl. url serves as both the full and
		// the thumbnail address, and each item gets an empty photo id and the re-edit flag, so an
		// ImageItem event for it takes the re-edit branch of the handler.
		if(msharingObjsBean.photos != null ){
			try {
				JSONArray jsonarray = new JSONArray(msharingObjsBean.photos);
				for(int i =0;i < jsonarray.length();i ++){
					ImageItem tmpImageItem = new ImageItem();
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					String tmpurl = (String) jsonobject.get("url");
					String tmpUrlThum = (String) jsonobject.get("url");
					String tmpvideourl = (String)jsonobject.get("videoUrl");
					tmpImageItem.setUrl(tmpurl);
					tmpImageItem.setThumUrl(tmpUrlThum);
					tmpImageItem.setPhotoId("");
					tmpImageItem.setVideoUrl(tmpvideourl);
					tmpImageItem.setmReedit(true);
					// For a video, the entry is flagged as video and keeps its videoUrl, so an
					// update sends it back. jsonobject.get throws JSONException on a missing key,
					// which ends the whole loop, so entries after a bad one are not loaded.
					if(!tmpvideourl.equals("")){
						tmpImageItem.setVideo(true);
					}
					oldSelectImage.add(tmpImageItem);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The shared selection list is replaced with the stored photos, so the grid, the picker
		// and the publish count check all start from them; a fresh adapter is then bound to show
		// the list.
		Bimp.tempSelectBitmap.clear();
		Bimp.tempSelectBitmap.addAll(oldSelectImage);
		mAdapter = new ImgGridViewAdapter(this,1);
		mCustomGridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds every widget, sets the currency symbols, wires the focus, radio and click listeners,
	 * creates additionStringMap and sets up the photo grid. The views are looked up before
	 * setClickListeners, which needs them non-null.
	 */
	private void initView(){
		topTitle = (MarqueeTextView)findViewById(com.login.R.id.top_bar_title);
		topTitle.setText(com.login.R.string.sResortSharing);
		editShareInformation = (EditText) findViewById(R.id.edit_share_information);
		
		editName = (DelEditText)findViewById(R.id.edit_name);
		editAddress = (DelEditText)findViewById(R.id.edit_address);
		
		// On a focus change a non-empty name is stored. Publish rereads the text anyway, so these
		// puts matter to code that reads the map before publish, such as createExitDialog, which
		// is handed the map.
		editName.setOnEditTextFocusListener(new DelEditText.OnEditTextFocusListener() {
			
			@Override
			public void onEditTextFocus(View v, boolean hasFocus) {
				if(!TextUtils.isEmpty(editName.getText().toString())){

					additionStringMap.put(nameKey, editName.getText().toString());
				}
			}
		});
		
		editAddress.setOnEditTextFocusListener(new DelEditText.OnEditTextFocusListener() {
			
			@Override
			public void onEditTextFocus(View v, boolean hasFocus) {
				if(!TextUtils.isEmpty(editAddress.getText().toString())){

					additionStringMap.put(addressKey, editAddress.getText().toString());
				}
			}
		});
		
		editResortPrice = (DelEditText)findViewById(R.id.edit_total_price);
		editSharingPrice = (DelEditText)findViewById(R.id.edit_sharing_price);
		editRoomSurface = (DelEditText)findViewById(R.id.edit_surface);
		editYourOffer = (DelEditText)findViewById(R.id.edit_your_offer);
		tvLocation = (TextView)findViewById(R.id.tv_loation_value);
		tvCheckInDate = (TextView)findViewById(R.id.tv_check_in_date_value);
		tvCheckOutDate = (TextView)findViewById(R.id.tv_check_out_date_value);
		tvStar = (TextView)findViewById(R.id.tv_star_value);
		tvCapacity = (TextView)findViewById(R.id.tv_capacity_value);
		tvPlaceNumber = (TextView)findViewById(R.id.tv_places_number_value);
		tvBedType = (TextView)findViewById(R.id.tv_bed_type_value);
		tvFreeBreakfast = (TextView)findViewById(R.id.tv_free_breakfast_value);
		tvTotalPriceUnit = (TextView)findViewById(R.id.tv_total_price_unit);
		tvSharePriceUnit = (TextView)findViewById(R.id.tv_share_price_unit);
		btnPublish = (TextView)findViewById(R.id.btn_publish);
		currencyID = SettingUtil.getInstance().getCurrency();
		if(currencyID == 0){
			tvTotalPriceUnit.setText("￥");
			tvSharePriceUnit.setText("￥");
		}
		else if(currencyID == 1){
			tvTotalPriceUnit.setText("$");
			tvSharePriceUnit.setText("$");
		}
		else if(currencyID == 2){
			tvTotalPriceUnit.setText("€");
			tvSharePriceUnit.setText("€");
		}
		else if(currencyID == 3){
			tvTotalPriceUnit.setText("￡");
			tvSharePriceUnit.setText("￡");
		}
		
		femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
		maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
		noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);
		rediogroup_resort_guest_type  = (RadioGroup) findViewById(R.id.rediogroup_guest_type);
		// The male id gives "1", the female id "2", and any other id, the no-limit button
		// included, gives "0".
		rediogroup_resort_guest_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.male_btn){
					typeGuestType = 1;
					additionStringMap.put(guestTypeKey, "1");
				 
				} else if(checkedId == R.id.female_btn){
					typeGuestType = 2;
					additionStringMap.put(guestTypeKey, "2");
				}else {
					typeGuestType = 0;
					additionStringMap.put(guestTypeKey, "0");
				}
			}
		});
		
		roomSurfaceM2RadioButton = (MyRadioButtonView) findViewById(R.id.square_meter);
		roomSurfaceFT2RadioButton = (MyRadioButtonView) findViewById(R.id.square_ft);
		rediogroup_resort_room_surface = (RadioGroup) findViewById(R.id.rediogroup_surface);
		// Square metres gives "1" and square feet "2"; other ids change nothing. The unit goes
		// into the map even when no surface has been typed.
		rediogroup_resort_room_surface.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.square_meter){
					roomSurfaceUnit = 1;
					additionStringMap.put(roomSurfaceUnitKey, "1");
				}  else if(checkedId == R.id.square_ft){
					roomSurfaceUnit = 2;
					additionStringMap.put(roomSurfaceUnitKey, "2");
				}
			}
		});
		
		freeLunchYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_lunch_yes);
		freeLunchNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_lunch_no);
		radiogroup_resort_free_lunch = (RadioGroup) findViewById(R.id.radioGroup_free_lunch);
		// Each of the three yes/no groups keeps its field and its map entry at "1" for yes and "0"
		// for no.
		radiogroup_resort_free_lunch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.free_lunch_yes){
					freeLunch = "1";
					additionStringMap.put(freeLunchKey, "1");
				}  else if(checkedId == R.id.free_lunch_no){
					freeLunch = "0";
					additionStringMap.put(freeLunchKey, "0");
				}
			}
		});
		
		
		freeDinnerYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_dinner_yes);
		freeDinnerNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_dinner_no);
		radiogroup_resort_free_dinner = (RadioGroup) findViewById(R.id.radioGroup_free_dinner);
		radiogroup_resort_free_dinner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.free_dinner_yes){
					freeDinner = "1";
					additionStringMap.put(freeDinnerkey, "1");
				}  else if(checkedId == R.id.free_dinner_no){
					freeDinner = "0";
					additionStringMap.put(freeDinnerkey, "0");
				}
			}
		});
		
		freeAnimationYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_animation_yes);
		freeAnimationNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_animation_no);
		radiogroup_resort_free_animation = (RadioGroup) findViewById(R.id.radioGroup_free_animation);
		radiogroup_resort_free_animation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.free_animation_yes){
					freeAnimation = "1";
					additionStringMap.put(freeAnimationKey, "1");
				}  else if(checkedId == R.id.free_animation_no){
					freeAnimation = "0";
					additionStringMap.put(freeAnimationKey, "0");
				}
			}
		});
		
		
		// Created after the listeners above are registered; none of them runs before this line.
		additionStringMap = new HashMap<String, String>();
		
		setClickListeners();
		
		
		// Four columns in portrait and seven in landscape.
		mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
		mCustomGridView.setOnTouchListener(listTouchListener);
		if (Tools.isLandscape(this)) {
			mCustomGridView.setNumColumns(7);
		} else {
			mCustomGridView.setNumColumns(4);
		}
		mAdapter = new ImgGridViewAdapter(this,1);
		mCustomGridView.setAdapter(mAdapter);
		// At Bimp.CAN_ADD_MAX_COUNT selected images, every cell, the last one included, opens a
		// preview. Below the maximum the last cell acts as the add cell and opens
		// LocalImageListActivity with style 9, and the other cells open a preview at their
		// position.
		mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
					Intent intent = new Intent(PublishResortSharingActivity.this,
							AlbumPreviewActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("isPreview", true);
					startActivity(intent);
				} else {
					if (position == (mAdapter.getCount() - 1)) {
						Intent intent = new Intent(PublishResortSharingActivity.this,
								LocalImageListActivity.class);
						intent.putExtra("style", 9);
						startActivity(intent);
						PublishResortSharingActivity.this.overridePendingTransition(
								com.login.R.anim.activity_translate_in,
								com.login.R.anim.activity_translate_out);
					} else {
						Intent intent = new Intent(PublishResortSharingActivity.this,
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
	 * Every tap on these rows goes to onClick, which switches on the view id.
	 */
	private void setClickListeners(){
		tvLocation.setOnClickListener(this);
		tvCapacity.setOnClickListener(this);
		tvPlaceNumber.setOnClickListener(this);
		tvCheckInDate.setOnClickListener(this);
		tvCheckOutDate.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		tvStar.setOnClickListener(this);
		tvBedType.setOnClickListener(this);
		tvFreeBreakfast.setOnClickListener(this);
		
	}
	/**
	 * Upload results received as events. They persist across publish presses and are thinned of
	 * removed and duplicate entries at each press.
	 */
	private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();
	/**
	 * Newly picked images the user removed, matched against photoReturnBeanList by zip path at
	 * publish; the contains check keeps each item in the list once.
	 */
	private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<ImageItem>();
	/**
	 * Runs on the main thread for each upload result. Non-video results get an empty video
	 * compression string, so their upload bean carries an empty videoUrl. currState is reset to 0
	 * for every event, a null one included.
	 */
	@Subscribe
	public void onEventMainThread(PhotoReturnBean eventData) {
		if (eventData != null) {
			if(!eventData.isVideo()){
				eventData.setVideoCompression("");
			}
			photoReturnBeanList.add(eventData);
		
		}
		SynoriaApplication.currState = 0;
	}
	
	/**
	 * Routes the removal or re-adding of a photo. Items with the re-edit flag come from the stored
	 * sharing: with the server flag set they leave oldSelectImage, otherwise they are added back.
	 * Other items join the removal list unless they are already in it.
	 */
	@Subscribe
	public void onEventMainThread(ImageItem eventData) {
		if (eventData != null) {
			if(eventData.ismReedit()){
				if(eventData.ismReServer()){
					Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少"+eventData.getUrl());
					oldSelectImage.remove(eventData);
				}else{
					Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加"+eventData.getUrl());
					oldSelectImage.add(eventData);
				}
			}else{
				Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片"+eventData.getSourcePath());
				if(!cancelPhotoReturnBeanList.contains(eventData)){
					cancelPhotoReturnBeanList.add(eventData);
				
				}
			}	
		}
		SynoriaApplication.currState = 0;
	}
	/**
	 * Refreshes the grid on return from the picker and preview screens, which change
	 * Bimp.tempSelectBitmap.
	 */
	@Override
	public void onResume() {

		super.onResume();
		mAdapter.notifyDataSetChanged();

	}
	private boolean isLocationSet = false;
	private boolean isCheckInDateSet = false;
	private boolean isCheckOutDateSet = false;
	/**
	 * Map picker result: the place name goes to tvLocation, whose text initTost checks, and x and
	 * y go into the map as strings.
	 */
	@Subscribe
	public void onEventMainThread(SelectPosBean eventData) {
		if(eventData != null){
			tvLocation.setText(eventData.getName());
			additionStringMap.put(locationXKey, eventData.getX()+"");
			additionStringMap.put(locationYKey, eventData.getY()+"");
			isLocationSet = true;
		}
		
		SynoriaApplication.currState = 0;
	}
	
	
	
	/**
	 * Dispatches taps by view id. Each picker row opens a HotelSharingDialog of its type, whose OK
	 * shows the dialog's display text and stores its integer value as a string, while Cancel only
	 * dismisses. Dates go through TripCalendarActivity with request codes 0 and 1, the location
	 * through SelectFromMapActivity, and the publish button runs the submit path.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tv_capacity_value){
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				
				@Override
				public void onClickCallback(int itemId) {
					if(itemId == R.id.btn_cancel){
						hotelSharingDialog.dismiss();
					} else if(itemId == R.id.btn_ok){
						// The row shows getSelectedValue while the map receives
						// getSelectedIntValue, so the shown text and the sent number are taken
						// separately from the dialog.
						String tmpValue = hotelSharingDialog.getSelectedValue();
						tvCapacity.setText(tmpValue);
						additionStringMap.put(resortCapacityKey, hotelSharingDialog.getSelectedIntValue()+"");
						hotelSharingDialog.dismiss();
					}
				}
			});
			
		}
		else if(id == R.id.tv_places_number_value){
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_PLACE_NUMBER);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				
				@Override
				public void onClickCallback(int itemId) {
					if(itemId == R.id.btn_cancel){
						hotelSharingDialog.dismiss();
					} else if(itemId == R.id.btn_ok){
						String tmpValue = hotelSharingDialog.getSelectedValue();
						tvPlaceNumber.setText(tmpValue);
						additionStringMap.put(offeredPlacesNbKey, hotelSharingDialog.getSelectedIntValue()+"");
						hotelSharingDialog.dismiss();
					}
				}
			});
		}
		else if(id == R.id.tv_bed_type_value){
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BED_TYPE);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				
				@Override
				public void onClickCallback(int itemId) {
					if(itemId == R.id.btn_cancel){
						hotelSharingDialog.dismiss();
					} else if(itemId == R.id.btn_ok){
						String tmpValue = hotelSharingDialog.getSelectedValue();
						tvBedType.setText(tmpValue);
						additionStringMap.put(bedTypeKey, hotelSharingDialog.getSelectedIntValue()+"");
						hotelSharingDialog.dismiss();
					}
				}
			});
		}
		else if(id == R.id.tv_free_breakfast_value){
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BREAKFAST);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				
				@Override
				public void onClickCallback(int itemId) {
					if(itemId == R.id.btn_cancel){
						hotelSharingDialog.dismiss();
					} else if(itemId == R.id.btn_ok){
						String tmpValue = hotelSharingDialog.getSelectedValue();
						tvFreeBreakfast.setText(tmpValue);
						additionStringMap.put(freeBreakfastKey, hotelSharingDialog.getSelectedIntValue()+"");
						hotelSharingDialog.dismiss();
					}
				}
			});
		}
		else if(id == R.id.tv_star_value){
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_STAR);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				
				@Override
				public void onClickCallback(int itemId) {
					if(itemId == R.id.btn_cancel){
						hotelSharingDialog.dismiss();
					} else if(itemId == R.id.btn_ok){
						// Stars 1 to 5 show their label and any other value the no-star label; the
						// number itself is stored, so 0 is sent as "0".
						int star = hotelSharingDialog.getRatingStar();

						if( star == 1){
							tvStar.setText(com.login.R.string.sOneStarHotel);
						} else if( star == 2){
							tvStar.setText(com.login.R.string.sTwoStarHotel);
						} else if( star == 3){
							tvStar.setText(com.login.R.string.sThreeStarHotel);
						} else if( star == 4){
							tvStar.setText(com.login.R.string.sFourStarHotel);
						} else if( star == 5){
							tvStar.setText(com.login.R.string.sFiveStarHotel);
						} else {
							tvStar.setText(com.login.R.string.sNoStarHotel);
						}
						additionStringMap.put(starKey, star+"");
						hotelSharingDialog.dismiss();
					}
				}
			});
		}
		else if(id == R.id.tv_check_in_date_value){
			// The last picked date, check-in or check-out, is passed as the calendar's starting
			// date; it stays null until a date has been picked.
			Intent intent = new Intent(mContext,TripCalendarActivity.class);
			intent.putExtra("date", date);
			startActivityForResult(intent, 0);
		}
		else if(id == R.id.tv_check_out_date_value){
			Intent intent = new Intent(mContext,TripCalendarActivity.class);
			intent.putExtra("date", date);
			startActivityForResult(intent, 1);
		}
		else if(id == R.id.tv_loation_value){
			// currState is set to 5 before opening the map; the location, photo and removal event
			// handlers each reset it to 0.
			SynoriaApplication.currState = 5;
			Intent intentTool = new Intent(mContext, SelectFromMapActivity.class);
			intentTool.putExtra("isCanSearch", true);
			startActivity(intentTool);
		}
		
		else if(id == R.id.btn_publish){
			// photoBeanList is rebuilt at every press, while photoReturnBeanList and the removal
			// list keep what earlier presses left. Failing validation returns before the map is
			// touched.
			photoBeanList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
			if(!initTost()){
				return;
			}
			
			// The form fields are read into the map at publish time, overwriting values set
			// earlier, including those loaded in edit mode. Both price currencies come from
			// UnitConvert, or in edit mode from the stored sharing whose currency the unit labels
			// show.
			additionStringMap.put(nameKey, editName.getText().toString());
			additionStringMap.put(addressKey, editAddress.getText().toString());

			String currencyStr = isModify.equals("yes") && msharingObjsBean != null && !TextUtils.isEmpty(msharingObjsBean.currency) ? msharingObjsBean.currency : UnitConvert.getRequestCurrencyStr();
			additionStringMap.put(resortPriceKey, editResortPrice.getText().toString());
			additionStringMap.put(resortPriceCurrencyKey, currencyStr);
			additionStringMap.put(sharingPriceKey, editSharingPrice.getText().toString());
			additionStringMap.put(sharingPriceCurrencyKey, currencyStr);
			// Surface and unit are written only when a surface is typed; otherwise the map keeps
			// any earlier values, such as those loaded in edit mode or the unit the radio group
			// stored.
			if(!TextUtils.isEmpty(editRoomSurface.getText().toString())){
				additionStringMap.put(roomSurfaceKey, editRoomSurface.getText().toString());
				additionStringMap.put(roomSurfaceUnitKey, roomSurfaceUnit+"");
			}
			
			additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
			additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
			
			additionStringMap.put(freeLunchKey, freeLunch
					);
			additionStringMap.put(freeDinnerkey, freeDinner);
			additionStringMap.put(freeAnimationKey, freeAnimation);
			//删除回传的照片减掉
			for (int i = 0; i < photoReturnBeanList.size(); i++) {
				for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
					if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
						photoReturnBeanList.remove(i);
						i--;
						break;
					}
				}
			}
			// This thins entries that share an id. When entry j has the same id as a later entry
			// i, the later entry i is removed and entry j stays.
			for (int j = 0; j < photoReturnBeanList.size(); j++) {
				// Scanning from the end keeps the indexes below i valid after a removal. For ids
				// a, b, a, c, b: j=0 removes index 2, leaving a, b, c, b; j=1 removes index 3,
				// leaving a, b, c.
				for (int i = photoReturnBeanList.size()-1; i > j; i--) {
					if (photoReturnBeanList.get(j).getId().equals(photoReturnBeanList.get(i).getId())) {
						photoReturnBeanList.remove(i);
					}
				}
			}
			
			// Each block copies a map value into sharingJsonBean only when it is non-empty. A
			// missing key throws NPE, and the catch sets the field to "". sharingJsonBean is
			// rebuilt on every publish press, so an empty value is left out.
			sharingJsonBean = new SharingJsonBean();
			try{
				if(!(additionStringMap.get("address").equals(""))){
					sharingJsonBean.setAddress((additionStringMap.get("address")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setAddress("");
			}
			
			try{
				if(!(additionStringMap.get("totalPrice").equals(""))){
					sharingJsonBean.setTotalPrice((additionStringMap.get("totalPrice")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setTotalPrice("");
			}
			try{
				if(!(additionStringMap.get("totalPriceCurrency").equals(""))){
					sharingJsonBean.setTotalPriceCurrency((additionStringMap.get("totalPriceCurrency")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setTotalPriceCurrency("");
			}
			try{
				if(!(additionStringMap.get("star").equals(""))){
					sharingJsonBean.setStar((additionStringMap.get("star")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setStar("");
			}
			try{
				if(!(additionStringMap.get("totalGuest").equals(""))){
					sharingJsonBean.setTotalGuest((additionStringMap.get("totalGuest")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setTotalGuest("");
			}
			try{
				if(!(additionStringMap.get("gender").equals(""))){
					sharingJsonBean.setGender((additionStringMap.get("gender")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setGender("");
			}
			try{
				if(!(additionStringMap.get("bedtype").equals(""))){
					sharingJsonBean.setBedtype((additionStringMap.get("bedtype")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setBedtype("");
			}
			try{
				// Here get runs before containsKey, so a missing key reaches the catch and gives
				// "".
				if(!(additionStringMap.get("offerPlace").equals("")) && additionStringMap.containsKey("offerPlace")){
					sharingJsonBean.setOfferPlace((additionStringMap.get("offerPlace")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setOfferPlace("");
			}
			try{
				// containsKey is tested first, so a missing roomSurface skips the setter without
				// reaching the catch and the fresh bean's value stays.
				if(additionStringMap.containsKey("roomSurface") && !(additionStringMap.get("roomSurface").equals(""))){
					sharingJsonBean.setRoomSurface((additionStringMap.get("roomSurface")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setRoomSurface("");
			}
			try{
				// The unit is copied whenever the key exists, an empty value included; the catch
				// runs only when the stored value is null.
				if(additionStringMap.containsKey("roomSurfaceUnit")){
					sharingJsonBean.setRoomSurfaceUnit((additionStringMap.get("roomSurfaceUnit")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setRoomSurfaceUnit("");
			}
			try{
				if(!(additionStringMap.get("freeBreakfast").equals(""))){
					sharingJsonBean.setFreeBreakfast((additionStringMap.get("freeBreakfast")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setFreeBreakfast("");
			}
			try{
				if(!(additionStringMap.get("freeLunch").equals(""))){
					sharingJsonBean.setFreeLunch((additionStringMap.get("freeLunch")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setFreeLunch("");
			}
			try{
				if(!(additionStringMap.get("freeDinner").equals(""))){
					sharingJsonBean.setFreeDinner((additionStringMap.get("freeDinner")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setFreeDinner("");
			}
			try{
				if(!(additionStringMap.get("freeAnimation").equals(""))){
					sharingJsonBean.setFreeAnimation((additionStringMap.get("freeAnimation")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setFreeAnimation("");
			}
			try{
				if(!(additionStringMap.get("yourOffer").equals(""))){
					sharingJsonBean.setYourOffer((additionStringMap.get("yourOffer")).toString());
				}
			}catch(NullPointerException e){
				sharingJsonBean.setYourOffer("");
			}
			// The bean's JSON goes in as one "additionInfo" string, while the same values also
			// remain as separate keys in the map. The progress dialog shown next is dismissed on
			// each early return below and in both request callbacks.
			Gson gson = new Gson();
			String sharingjson = gson.toJson(sharingJsonBean);
			additionStringMap.put("additionInfo", sharingjson);
			DialogShowLogic.showDialog(this, "", false);
			if(isModify.equals("yes") && msharingObjsBean != null){
				
				/*******************************用户修改回传的照片*********************************************************************************************/
				for (int i = 0; i < photoReturnBeanList.size(); i++) {
					photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
					String photoId = photoReturnBeanList.get(i).getId();
					photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
					photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
					photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
					photoBeanList.add(photoReturnUploadBean);
				}
				
				for (int i = 0; i < oldSelectImage.size(); i++) {//用户未修改照片
					photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
					String photoId=oldSelectImage.get(i).getPhotoId();
					// Stored photos loaded in initModifyView carry an empty photo id, so each of
					// them is sent with the fixed id 2222L; a non-empty id must parse as a long.
					if(photoId.equals("")){
						photoReturnUploadBean.setPhotoId(2222L);
					}else{
						photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					}
					photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
					photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
					photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
					photoBeanList.add(photoReturnUploadBean);
				}
				
				Debuglog.i("旅程分享修改", "photoReturnBeanList.size()"+photoReturnBeanList.size()+"====oldSelectImage.size()"+oldSelectImage.size());
				// sharingId ties the update to the stored sharing's oid.
				additionStringMap.put("userId", userId);
				additionStringMap.put("loginId", loginId);
				additionStringMap.put("sharingId", msharingObjsBean.oid);
				String photos = gson.toJson(photoBeanList);
				additionStringMap.put("photos", photos);
				// The photo total is new uploads plus kept stored photos, and a total of exactly
				// 10 counts as 9. Two uploads and one stored photo give 3.
				int currCount = 0;
				if(photoReturnBeanList .size()+oldSelectImage.size() != 10){
					currCount = photoReturnBeanList .size()+oldSelectImage.size();
				}else {
					currCount = 9;
				}
				// With no photo at all the user is asked to set one and nothing is sent.
				if(currCount < 1){
					ToastUtils.showToast(mContext,getResources().getString(com.login.R.string.sPleaseSet)+getResources().getString(com.login.R.string.sOnlyPhoto));
					DialogShowLogic.dimissDialog();		
					return;
				}
			
				// The total must equal the grid's item count minus one, else a loading toast is
				// shown and nothing is sent. A total of 3 needs a grid of 4 items, and a total of
				// 10, counted as 9, matches a grid of 10 items.
				if(currCount == mCustomGridView.getCount()-1){
					HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
					
					
					@Override
					public void onResponse(String response, int id) {
						DialogShowLogic.dimissDialog();
						Debuglog.i("酒店分享修改","成功"+response);
						// Only code "1" opens the success page; any other code, or a reply that is
						// not JSON or lacks a field read here, leaves the user on this screen with
						// the dialog gone.
						try {
							JSONObject root = new JSONObject(response);
							String code = root.getString("code");
							if( code.equals("1")){
								String resultData = root.getString("webPageURL");

								String contentStr = "";
								// Share text: the check-in label alone when no offer is typed,
								// else the label, ": ", the displayed check-in date, a newline and
								// the offer.
								if(editYourOffer.getText().toString().equals("")){
									contentStr = getString(com.login.R.string.sHotelCheckIn);
								}else {
									contentStr = getString(com.login.R.string.sHotelCheckIn)+": " + tvCheckInDate.getText().toString() + "\n" 
											+editYourOffer.getText().toString();
								}
								
								WechatShareBean wechatShareBean = new WechatShareBean();
								wechatShareBean.setWebPageURL(resultData);
								wechatShareBean.setSharingName(editName.getText().toString());
								// The share image is the first new upload's compressed URL, else
								// the first stored photo's URL; a count of at least 1 when sending
								// meant one of the two lists was non-empty.
								if( photoReturnBeanList.size() > 0 ){
									wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
								}else{
									wechatShareBean.setUri(oldSelectImage.get(0).getUrl());
								}
								wechatShareBean.setSharingContent(contentStr);
								// This activity is registered with SynoriaApplication under the
								// "sharing" tag before the success page opens.
								SynoriaApplication.addDestoryActivity(PublishResortSharingActivity.this, "sharing");
								Intent intent = new Intent(PublishResortSharingActivity.this, PublishShareSuccessActivity.class);
								intent.putExtra("wechatShareBean", wechatShareBean);
								startActivity(intent);
								
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					// A network failure only dismisses the dialog and logs; the form stays as
					// filled.
					@Override
					public void onError(Call call, Exception e, int id) {
						DialogShowLogic.dimissDialog();	
						Debuglog.i("酒店分享修改","失敗");
					}
				});
				
				}else{//付加资源未准备好
					ToastUtils.showToast(this, getResources().getString(com.login.R.string.sAlertLoading));
					DialogShowLogic.dimissDialog();		
				}
				
			}
			else{

				// New sharing: only fresh uploads count, and a total of 10 again counts as 9.
				int currCount = 0;
				if(photoReturnBeanList .size() != 10){
					currCount = photoReturnBeanList .size();
				}else {
					currCount = 9;
				}
				if(currCount < 1){
					ToastUtils.showToast(mContext,getResources().getString(com.login.R.string.sPleaseSet)+getResources().getString(com.login.R.string.sOnlyPhoto));
					DialogShowLogic.dimissDialog();		
					return;
				}
			
				if(currCount == mCustomGridView.getCount()-1){
					
					String userId = ""+SettingUtil.getInstance().getUserId();
					String loginId = ""+SettingUtil.getInstance().getLoginId();
					// The guest type is written from typeGuestType after additionInfo was
					// serialized, so the gender inside that JSON holds only what the radio group
					// had stored before the press, or "" if the group never fired.
					additionStringMap.put(guestTypeKey, typeGuestType+"");
					additionStringMap.put("userId", userId);
					additionStringMap.put("loginId", loginId);
					
					// Each upload result becomes an upload bean; its id must parse as a long.
					for (int i = 0; i < photoReturnBeanList.size(); i++) {
						photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
						String photoId=photoReturnBeanList.get(i).getId();
						photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
						photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
						photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
						photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
						photoBeanList.add(photoReturnUploadBean);
					}
					
					Gson gson1 = new Gson();
					String photos = gson1.toJson(photoBeanList);
					additionStringMap.put("photos", photos);
				
			
				// Sends the release request with the whole map, which now holds userId, loginId,
				// photos and additionInfo beside the form keys.
				HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
					
						@Override
						public void onError(Call call, Exception e, int errorId) {
							DialogShowLogic.dimissDialog();	
							Debuglog.i("PublishVisitTourSharingActivity", "onError");
						}
						@Override
						public void onResponse(String response, int id) {
							DialogShowLogic.dimissDialog();	
							Debuglog.i("PublishVisitTourSharingActivity发布", "response"+response);
							// Share text here joins the label straight to dateStrIn with no
							// separator, then adds a newline and the offer when one is typed.
							// dateStrIn is set by now, since in this path the check-in text that
							// initTost requires is filled only by onActivityResult.
							String contentStr = "";
							if(editYourOffer.getText().toString().equals("")){
								contentStr = getString(com.login.R.string.sHotelCheckIn)+dateStrIn;
							}else {
								contentStr = getString(com.login.R.string.sHotelCheckIn)+dateStrIn + "\n" 
										+editYourOffer.getText().toString();
							}
							
							try {
								JSONObject root = new JSONObject(response);
								// webPageURL is read before code, so a reply without it ends in
								// the catch even when its code is "1".
								String sharingId   = root.getString("webPageURL");
								String code = root.getString("code");
								if( code.equals("1")){
									WechatShareBean wechatShareBean = new WechatShareBean();
									wechatShareBean.setWebPageURL(sharingId);
									wechatShareBean.setSharingName(editName.getText().toString());
									// No fallback image is needed here: a count of at least 1
									// meant at least one upload was sent.
									if( photoReturnBeanList.size() > 0 ){
										wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
									}
									SynoriaApplication.addDestoryActivity(PublishResortSharingActivity.this, "sharing");
									wechatShareBean.setSharingContent(contentStr);
									Intent intent = new Intent(PublishResortSharingActivity.this, PublishShareSuccessActivity.class);
									intent.putExtra("wechatShareBean", wechatShareBean);
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					});
			}else{
				DialogShowLogic.dimissDialog();	
				ToastUtils.showToast(this, getResources().getString(com.login.R.string.sAlertLoading));
			}
		
			}

		}
		
	}
	
	/**
	 * Replaced by a fresh bean at every publish press, so this first instance is never sent.
	 */
	private SharingJsonBean sharingJsonBean = new SharingJsonBean();
	/**
	 * Returns false after toasting the first missing item, in this order: name, location,
	 * check-in, check-out, resort price, sharing price. Location and dates are checked through
	 * their displayed text. Last, a true result from sharingPriceVSOriginalPrice with the sharing
	 * and total prices blocks publishing with the price tip.
	 */
	private boolean initTost() {
		if(TextUtils.isEmpty(editName.getText().toString())){
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput)+" "+
					mContext.getString(com.login.R.string.sResortName));
			return false;
		}
		
		if(TextUtils.isEmpty(tvLocation.getText().toString())){
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)+" "+ mContext.getString(com.login.R.string.sResortLocation));
			return false;
		}
		
		if(TextUtils.isEmpty(tvCheckInDate.getText().toString())){
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)+" "+ mContext.getString(com.login.R.string.sCheckInDate));
			return false;
		}
		
		if(TextUtils.isEmpty(tvCheckOutDate.getText().toString())){
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)+" "+ mContext.getString(com.login.R.string.sCheckOutDate));
			return false;
		}
		
		if(TextUtils.isEmpty(editResortPrice.getText().toString())){
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput)+" "+  mContext.getString(com.login.R.string.sResortPrice));
			return false;
		}
		
		if(TextUtils.isEmpty(editSharingPrice.getText().toString())){
			ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput)+" "+  mContext.getString(com.login.R.string.sSharingPrice));
			return false;
		}
		
		if(sharingPriceVSOriginalPrice(editSharingPrice.getText().toString(), editResortPrice.getText().toString())){
			com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sSharingPriceTip));
			return false;
		}
		return true;
	}
	
	/**
	 * Clearing the shared Bimp list keeps these photos out of the next screen that uses it;
	 * unregistering matches the register in onCreate.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		Bimp.tempSelectBitmap.clear();
		EventBus.getDefault().unregister(this);
	}
	
	
	/**
	 * Calendar results: request code 0 sets check-in and 1 sets check-out, each shown and stored
	 * as yyyy-MM-dd in the app locale. A null intent returns at once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent date2) {
		if(null == date2){
			return;
		}
		switch (requestCode) {
			case 0:
				SimpleDateFormat simple =null;
				// The picked date also becomes date, the starting value for the next calendar
				// opening, whichever of the two rows was picked.
				date = (Date) date2.getSerializableExtra("date");
				simple = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());

				dateStrIn = simple.format(date);
				tvCheckInDate.setText(simple.format(date));
				if(date != null){
					additionStringMap.put(checkInDateKey, dateStrIn);
					isCheckInDateSet = true;
				}
				
				break;
			case 1:
				SimpleDateFormat simple1 =null;
				date = (Date) date2.getSerializableExtra("date");
				simple1 = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
				dateStrOut = simple1.format(date);
				tvCheckOutDate.setText(simple1.format(date));
				if(date != null){
					additionStringMap.put(checkOutDateKey, dateStrOut);
					isCheckOutDateSet = true;
				}
				break;
	
			default:
				break;
		}
	
	}
	
	/**
	 * The top bar's back button and the system back key both hand the current map to
	 * createExitDialog.
	 */
	@Override
	public void onClickBack(View view){
		if(view.getId() == com.login.R.id.btnBack){
			createExitDialog(mContext,additionStringMap);
		}
	}
	
	@Override
	public void onBackPressed() {
		// While the progress dialog is up, back only dismisses it and the exit dialog is not
		// shown.
		if(DialogShowLogic.isDialogShowing()){
			DialogShowLogic.dimissDialog();
			return;
		}else{
		
			createExitDialog(mContext,additionStringMap);
		}
		
	}

}
