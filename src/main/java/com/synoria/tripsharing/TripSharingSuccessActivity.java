/*
 * Shows a checkout summary for one trip-sharing offer and starts the buy request that leads to
 * payment. onCreate reads the offer bean and an order list from the launching Intent, binds the
 * views, then fills them. The offer's sharing type, 1 to 14, chooses which labelled detail lines
 * are joined into one block of text. Tapping the card view posts the offer id to the buyer-buy
 * endpoint; when the JSON reply has code "1", the stored order list is forwarded to PayActivity.
 * The two fields read from the Intent are shared by the display code and the click handler, so
 * they must be set before either runs.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.logics.DialogShowLogic;
import com.synoria.CTopWnd;
import com.synoria.map.BaseActivity;
import com.synoria.map.PayActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.tripsharing.bean.BuyerBuyBean;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.MarqueeTextView;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener: onClick tells the card view and the non-refundable row apart
 * by view id. It also has a branch for the back button id.
 */
public class TripSharingSuccessActivity extends BaseActivity implements View.OnClickListener{
    /**
     * View references bound once in initView; initViewData and the click handlers read them
     * afterwards, so they are null until initView has run.
     */
    private TextView textviewPrice,textviewCard,textviewAddress,textviewTitle,checkInOutDateTv,additionValueTv,offerValueTv;
    private ImageView imageview;
    private MarqueeTextView topBarTitle;
    /**
     * Holds the activity itself and is used as the Context for strings, toasts, dialogs and
     * Intents, including inside the network callback.
     */
    private Context mContext;
    /**
     * Order list taken from the "list" extra. It is never shown here; it is only passed on to
     * PayActivity after a successful buy reply.
     */
    private List<NewOrderBean> mList;
    /**
     * The offer being bought. It feeds every displayed value, and its oid is used as the order id
     * in the buy request. The code expects it to be non-null and to carry additionInfo and at
     * least one photo.
     */
    private TripSharBean tripSharBean;
    /**
     * Loads the offer's first photo into the image view from its URL.
     */
    private BitmapUtils bitmapUtils ;
    private ImageView btnBack;
    /**
     * nonRefundableView is clickable and opens the refund note. addressView is only looked up in
     * initView.
     */
    private LinearLayout nonRefundableView,addressView;
    /**
     * The order of the calls matters: the Intent data and the views must both exist before
     * initViewData reads the bean and writes to the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_sharing_success);
        mContext = this;
        // Bound to this activity, so the image load in initViewData has a context ready.
        bitmapUtils = new BitmapUtils(this);
        // Fills tripSharBean and mList first, because initViewData dereferences tripSharBean right
        // away.
        getIntentData();
        // Binds the views before they are written to.
        initView();
        // Fills the views from tripSharBean. This runs once per onCreate, so the detail text is
        // rebuilt each time the activity is recreated.
        initViewData();
    }
    /**
     * Writes the common fields first: title, address, name, price, photo, dates and offer. It then
     * runs one block for each sharing type. Each block starts with an empty string and appends one
     * "label: value" line for every additionInfo field that is present. Fields that are null are
     * skipped, so the order of the lines follows the order of the checks. Most lines end in "\n",
     * but the last appended item of a block usually does not. A type outside 1–14 leaves the
     * detail view with whatever text the layout gave it.
     */
    private void initViewData()
    {
    	// Reads the top bar title from the login module's resources, as several other ids here do.
    	topBarTitle.setText(com.login.R.string.sPurchaseCheckout);
    	// This reads additionInfo without a null check, so the bean must carry it for the screen
    	// to open. The later per-type blocks do check it.
    	textviewAddress.setText(tripSharBean.getAdditionInfo().getAddress());
    	textviewTitle.setText(tripSharBean.getSharingName());
    	// The price and a currency derived from the bean's currency string by UnitConvert are
    	// passed to Tools.setPrice, which writes the formatted result into the price view.
    	Tools.setPrice(mContext, textviewPrice, tripSharBean.getSharingPrice(), 
    			UnitConvert.getCurrencyByStr(tripSharBean.getCurrency()), false, false, true);
		// Only the first photo is shown. The photo list must hold at least one entry. An empty or
		// null URL skips the load and leaves the image view as the layout set it.
		if (!TextUtils.isEmpty(tripSharBean.getPhotos().get(0).getUrl())) {
			String url = tripSharBean.getPhotos().get(0).getUrl();
			bitmapUtils.display(imageview, url);
		}
		
		// With a check-out date the line reads "<check-in label>: A, <check-out label>: B".
		// Without one it falls back to the check-in part alone, "<check-in label>: A".
		if (tripSharBean.getCheckOutDate() != null) {
			String info = mContext.getString(com.login.R.string.sCampingCheckInDate)+ ": " + 
							tripSharBean.getCheckInDate() + ", " + 
							mContext.getString(com.login.R.string.sCampingCheckOutDate) + ": " + 
							tripSharBean.getCheckOutDate();
			checkInOutDateTv.setText(info);
		}else {
			String info = mContext.getString(com.login.R.string.sCampingCheckInDate) +": " + tripSharBean.getCheckInDate();
			checkInOutDateTv.setText(info);
		}
		// The offer text is shown only when additionInfo exists and the offer is non-empty. The
		// view is then made visible at text size 14. Otherwise its visibility stays as the layout
		// defines it.
		if (tripSharBean.getAdditionInfo() != null && !TextUtils.isEmpty(tripSharBean.getAdditionInfo().getYourOffer())) {
			offerValueTv.setVisibility(View.VISIBLE);
			offerValueTv.setTextSize(14);
			offerValueTv.setText(tripSharBean.getAdditionInfo().getYourOffer());
		}
		// Called only for its side effect; nothing it returns is used here.
		CTopWnd.GetCarPosition();
		// Type 1 lists these fields in order: star, total guests, offered places, guest type, bed
		// type, room name, room surface and free breakfast. Free breakfast is the only line
		// without a trailing newline.
		if (tripSharBean.getSharingType() == 1) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getStar() != null) {
				String star = tripSharBean.getAdditionInfo().getStar();
				info += mContext.getString(com.login.R.string.sStar) + ": " +star + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				info += mContext.getString(com.login.R.string.sTotalGuest) +  ": " + totalGuest + " " + mContext.getString(com.login.R.string.sPeople) + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getOfferPlace();
				info += mContext.getString(com.login.R.string.sOfferedPlacesNB) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople) + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				// The gender code maps "1" to male and "2" to female. Any other value, including
				// an empty string, maps to "no limitation". The null check above lets equals be
				// called on it.
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info += mContext.getString(com.login.R.string.sGuestType) + ": " + genderValue +"\n";
			}
			if (tripSharBean.getAdditionInfo()!=null&tripSharBean.getAdditionInfo().getBedtype() != null) {
				// The resource name is built from the bed type code. For example, "2" gives
				// "sBedType2", which is looked up in the app package. Each bed type value
				// therefore needs a matching string resource, because getIdentifier returns 0 for
				// an unknown name and getString does not accept 0.
				String bedtypeRes = "sBedType" + tripSharBean.getAdditionInfo().getBedtype();
				String bedtypeStr = mContext.getString(mContext.getResources().getIdentifier(bedtypeRes, "string", mContext.getPackageName()));
				info += mContext.getString(com.login.R.string.sBedType) + ": " + bedtypeStr + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getRoomName() != null) {
				String roomName = tripSharBean.getAdditionInfo().getRoomName();
				info += mContext.getString(com.login.R.string.sRoomName) + ": " + roomName +  "\n";
			}
			// The surface line needs both a value and a unit. Unit "1" appends the square-metre
			// label and any other non-empty unit appends square feet. An empty unit leaves just
			// the number and a newline, so "25" with unit "" gives "<label>: 25 \n".
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getRoomSurface() != null && tripSharBean.getAdditionInfo().getRoomSurfaceUnit() != null) {
				String roomSurface = tripSharBean.getAdditionInfo().getRoomSurface();
				String roomSurfaceUnit = tripSharBean.getAdditionInfo().getRoomSurfaceUnit();
				info += mContext.getString(com.login.R.string.sRoomSurface) + ": " + roomSurface + " ";
				if (!TextUtils.isEmpty(roomSurfaceUnit)) {
					info += roomSurfaceUnit.equals("1")?mContext.getString(com.login.R.string.sSqrMeter)+"\n":mContext.getString(com.login.R.string.sSqrFeet)+"\n";
				}else {
					info += "\n";
				}
			}
			// The breakfast value is followed by the people label, in the same format as the guest
			// counts.
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeBreakfast() != null) {
				String freeBreakfast = tripSharBean.getAdditionInfo().getFreeBreakfast();
				info +=  mContext.getString(com.login.R.string.sFreeBreakfast) + ": " + freeBreakfast + " " + mContext.getString(com.login.R.string.sPeople);
			}
			// The view is left untouched when no field matched, so an empty block never clears
			// layout text.
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		// Type 2 lists capacity, offered places, guest type, bed type, then lunch, dinner and
		// animation flags. Animation is the last line and has no trailing newline.
		if (tripSharBean.getSharingType() == 2) {
			String info = "";
			if (tripSharBean.getAdditionInfo()!=null && tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				info += mContext.getString(com.login.R.string.sCapacity) + ": " + tripSharBean.getAdditionInfo().getTotalGuest() + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getOfferPlace() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getOfferPlace();
				info +=  mContext.getString(com.login.R.string.sOfferedPlacesNB) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info +=  mContext.getString(com.login.R.string.sGuestType) + ": " + genderValue + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getBedtype() != null) {
				String bedtypeRes = "sBedType" + tripSharBean.getAdditionInfo().getBedtype();
				String bedtypeStr = mContext.getString(mContext.getResources().getIdentifier(bedtypeRes, "string", mContext.getPackageName()));
				info +=  mContext.getString(com.login.R.string.sBedType) + ": " + bedtypeStr + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeLunch() != null) {
				// Only "1" counts as yes. Any other non-null value, such as "0" or "", is shown as
				// no.
				if(tripSharBean.getAdditionInfo().getFreeLunch().equals("1"))
					info += mContext.getString(com.login.R.string.sFreeLunch) + ": " + mContext.getString(com.login.R.string.sYes) + "\n";
				else
					info += mContext.getString(com.login.R.string.sFreeLunch) + ": " + mContext.getString(com.login.R.string.sNo) + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeDinner() != null) {
				if(tripSharBean.getAdditionInfo().getFreeDinner().equals("1"))
					info +=  mContext.getString(com.login.R.string.sFreeDinner) + ": " + mContext.getString(com.login.R.string.sYes) + "\n";
				else
					info +=  mContext.getString(com.login.R.string.sFreeDinner) + ": " + mContext.getString(com.login.R.string.sNo) + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeAnimation()!= null) {
				if(tripSharBean.getAdditionInfo().getFreeAnimation().equals("1"))
					info +=  mContext.getString(com.login.R.string.sFreeAnimation) + ": " + mContext.getString(com.login.R.string.sYes);
				else
					info +=  mContext.getString(com.login.R.string.sFreeAnimation) + ": " + mContext.getString(com.login.R.string.sNo);
			}
			
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		// Type 3 is the type 2 layout without the meal and animation flags; free breakfast, with a
		// people count, is its last line.
		if (tripSharBean.getSharingType() == 3) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				info += mContext.getString(com.login.R.string.sCapacity) + ": " + tripSharBean.getAdditionInfo().getTotalGuest() + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getOfferPlace() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getOfferPlace();
				info += mContext.getString(com.login.R.string.sOfferedPlacesNB) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info += mContext.getString(com.login.R.string.sGuestType) + ": " + genderValue + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getBedtype() != null) {
				String bedtypeRes = "sBedType" + tripSharBean.getAdditionInfo().getBedtype();
				String bedtypeStr = mContext.getString(mContext.getResources().getIdentifier(bedtypeRes, "string", mContext.getPackageName()));
				info += mContext.getString(com.login.R.string.sBedType) + ": " + bedtypeStr + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeBreakfast() != null) {
				String freeBreakfast = tripSharBean.getAdditionInfo().getFreeBreakfast();
				info += mContext.getString(com.login.R.string.sFreeBreakfast) + ": " + freeBreakfast + " " + mContext.getString(com.login.R.string.sPeople);
			}
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		// Type 4 first maps the category code "1" to "7" onto a tour category label under the
		// locomotion heading. Any other code adds no line. Capacity, offered places and guest type
		// follow, and guest type is the last line.
		if (tripSharBean.getSharingType() == 4) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getShareCategory()!= null) {
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("1")) {
					// getText returns a CharSequence. String concatenation turns it into plain
					// text, so any styling in the resource is not carried into the joined string.
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory1)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("2")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory2)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("3")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory3)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("4")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory4)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("5")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory5)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("6")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory6)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("7")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory7)+ "\n";
				}
			}
			// Type 4 labels the guest count as capacity. Type 10, which is otherwise the same
			// block, labels it as total guests.
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				info += mContext.getString(com.login.R.string.sCapacity) + ": " + totalGuest + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getOfferPlace() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getOfferPlace();
				info += mContext.getString(com.login.R.string.sOfferedPlacesNB) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				// No newline is added here because guest type closes the type 4 text.
				info += mContext.getString(com.login.R.string.sGuestType) + ": "+genderValue;
			}			
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		// Type 5 lists capacity, offered places and guest type, then up to four language slots.
		// Every line ends in a newline, so the joined text keeps a trailing line break.
		if (tripSharBean.getSharingType() == 5) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				info += mContext.getString(com.login.R.string.sCapacity) + ": " + totalGuest + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getOfferPlace() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getOfferPlace();
				info += mContext.getString(com.login.R.string.sOfferedPlacesNB) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info += mContext.getString(com.login.R.string.sGuestType) + ": " + genderValue + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getLanguage1() != null) {
				// In each language slot, "0" shows the CN button text, "1" shows "English" and "2"
				// shows "Français". Any other value adds no line for that slot.
				if(tripSharBean.getAdditionInfo().getLanguage1().equals("0"))
					info += mContext.getString(com.login.R.string.sLanguage1) + ": " + mContext.getString(com.login.R.string.btnTextCN) + "\n";
				if(tripSharBean.getAdditionInfo().getLanguage1().equals("1"))
					info += mContext.getString(com.login.R.string.sLanguage1) + ": " + "English" + "\n";
				if(tripSharBean.getAdditionInfo().getLanguage1().equals("2"))
					info += mContext.getString(com.login.R.string.sLanguage1) + ": " + "Français" + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getLanguage2() != null) {
				if(tripSharBean.getAdditionInfo().getLanguage2().equals("0"))
					info += mContext.getString(com.login.R.string.sLanguage2) + ": " + mContext.getString(com.login.R.string.btnTextCN) + "\n";
				if(tripSharBean.getAdditionInfo().getLanguage2().equals("1"))
					info += mContext.getString(com.login.R.string.sLanguage2) + ": " + "English" + "\n";
				if(tripSharBean.getAdditionInfo().getLanguage2().equals("2"))
					info += mContext.getString(com.login.R.string.sLanguage2) + ": " + "Français" + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getLanguage3() != null) {
				if(tripSharBean.getAdditionInfo().getLanguage3().equals("0"))
					info += mContext.getString(com.login.R.string.sLanguage3) + ": " + mContext.getString(com.login.R.string.btnTextCN) + "\n";
				if(tripSharBean.getAdditionInfo().getLanguage3().equals("1"))
					info += mContext.getString(com.login.R.string.sLanguage3) + ": " + "English" + "\n";
				if(tripSharBean.getAdditionInfo().getLanguage3().equals("2"))
					info += mContext.getString(com.login.R.string.sLanguage3) + ": " + "Français" + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getLanguage4() != null) {
				if(tripSharBean.getAdditionInfo().getLanguage4().equals("0"))
					info += mContext.getString(com.login.R.string.sLanguage4) + ": " + mContext.getString(com.login.R.string.btnTextCN) + "\n";
				if(tripSharBean.getAdditionInfo().getLanguage4().equals("1"))
					info += mContext.getString(com.login.R.string.sLanguage4) + ": " + "English" + "\n";
				if(tripSharBean.getAdditionInfo().getLanguage4().equals("2"))
					info += mContext.getString(com.login.R.string.sLanguage4) + ": " + "Français" + "\n";
			}
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		// Type 6 combines type 3's bed and breakfast lines with type 2's lunch, dinner and
		// animation flags. Animation again ends the text without a newline.
		if (tripSharBean.getSharingType() == 6) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				info += mContext.getString(com.login.R.string.sCapacity) + ": " + totalGuest + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getOfferPlace() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getOfferPlace();
				info += mContext.getString(com.login.R.string.sOfferedPlacesNB) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info += mContext.getString(com.login.R.string.sGuestType) + ": " + genderValue + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getBedtype() != null) {
				String bedtypeRes = "sBedType" + tripSharBean.getAdditionInfo().getBedtype();
				String bedtypeStr = mContext.getString(mContext.getResources().getIdentifier(bedtypeRes, "string", mContext.getPackageName()));
				info += mContext.getString(com.login.R.string.sBedType) + ": " + bedtypeStr + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeBreakfast() != null) {
				String freeBreakfast = tripSharBean.getAdditionInfo().getFreeBreakfast();
				info += mContext.getString(com.login.R.string.sFreeBreakfast) + ": " + freeBreakfast + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeLunch()!= null) {
				if(tripSharBean.getAdditionInfo().getFreeLunch().equals("1"))
					info +=  mContext.getString(com.login.R.string.sFreeLunch) + ": " + mContext.getString(com.login.R.string.sYes) + "\n";
				else
					info +=  mContext.getString(com.login.R.string.sFreeLunch) + ": " + mContext.getString(com.login.R.string.sNo) + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeDinner() != null) {
				if(tripSharBean.getAdditionInfo().getFreeDinner().equals("1"))
					info +=  mContext.getString(com.login.R.string.sFreeDinner) + ": " + mContext.getString(com.login.R.string.sYes) + "\n";
				else
					info +=  mContext.getString(com.login.R.string.sFreeDinner) + ": " + mContext.getString(com.login.R.string.sNo) + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeAnimation() != null) {
				if(tripSharBean.getAdditionInfo().getFreeAnimation().equals("1"))
					info +=  mContext.getString(com.login.R.string.sFreeAnimation) + ": " + mContext.getString(com.login.R.string.sYes);
				else
					info +=  mContext.getString(com.login.R.string.sFreeAnimation) + ": " + mContext.getString(com.login.R.string.sNo);
			}
			
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		// Type 7 lists the car fields: capacity, category, guest type, gearbox, suitcase, air
		// conditioning, doors, CO2, mileage, protection, accident insurance, GPS and theft
		// protection. Theft protection is last and has no trailing newline.
		if (tripSharBean.getSharingType() == 7) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				info += mContext.getString(com.login.R.string.sCarCapacity) + ": " + totalGuest + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getCarCategory() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getCarCategory();
				info += mContext.getString(com.login.R.string.sCarCategory) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info += mContext.getString(com.login.R.string.sGuestType) + ": " + genderValue + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo()
					.getSpeedbox() != null) {
				// Gearbox, suitcase and air-conditioning lines appear only for exactly "1" (yes)
				// or "0" (no). Any other value adds nothing, unlike the protection flags further
				// down, which treat every non-"1" value as no.
				if(tripSharBean.getAdditionInfo().getSpeedbox().equals("1"))
					info += mContext.getString(com.login.R.string.sCarSpeedBox) + ": " + mContext.getString(com.login.R.string.sYes) + "\n";
				if(tripSharBean.getAdditionInfo().getSpeedbox().equals("0"))
					info += mContext.getString(com.login.R.string.sCarSpeedBox) + ": " + mContext.getString(com.login.R.string.sNo) + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getSuitcase() != null) {
				if(tripSharBean.getAdditionInfo().getSuitcase().equals("1"))
					info +=  mContext.getString(com.login.R.string.sSuitcase) + ": " + getResources().getString(com.login.R.string.sYes) + "\n";
				if(tripSharBean.getAdditionInfo().getSuitcase().equals("0"))
					info +=  mContext.getString(com.login.R.string.sSuitcase) + ": " + getResources().getString(com.login.R.string.sNo) + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getAirCondition() != null) {
				if(tripSharBean.getAdditionInfo().getAirCondition().equals("1"))
					info +=  mContext.getString(com.login.R.string.sAirConditioning) + ": " + getResources().getString(com.login.R.string.sYes) + "\n";
				if(tripSharBean.getAdditionInfo().getAirCondition().equals("0"))
					info +=  mContext.getString(com.login.R.string.sAirConditioning) + ": " + getResources().getString(com.login.R.string.sNo) + "\n";
			}
			// The door line puts the door label on both sides of the value. For example, "4" gives
			// "<door label>: 4: <door label>".
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getDoor() != null) {
					info +=  mContext.getString(com.login.R.string.sCarDoor) + ": " + tripSharBean.getAdditionInfo().getDoor()  + ": " + mContext.getString(com.login.R.string.sCarDoor)+ "\n";
			}
			// The CO2 line needs both the value and a unit. Unit "1" gives "g/km" and every other
			// unit gives "km/l". For example, value "120" with unit "1" gives "<label>: 120:
			// g/km".
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getCo2Emission() != null && tripSharBean.getAdditionInfo().getCo2EmissionUnit() != null) {
				if(tripSharBean.getAdditionInfo().getCo2EmissionUnit().equals("1"))
					info +=  mContext.getString(com.login.R.string.sCarCO2Emission) + ": " + tripSharBean.getAdditionInfo().getCo2Emission()  + ": " + "g/km"+ "\n";
				else
					info +=  mContext.getString(com.login.R.string.sCarCO2Emission) + ": " + tripSharBean.getAdditionInfo().getCo2Emission()  + ": " + "km/l"+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getMileage() != null) {
				// A mileage of "0" means unlimited and shows the unlimited label. Any other value
				// is shown with " km", so "200" becomes "<label>: 200 km".
				if (tripSharBean.getAdditionInfo().getMileage().equals("0")) {
					info +=  mContext.getString(com.login.R.string.sCarMileage) + ": " + mContext.getString(com.login.R.string.sCarMileageUnlimited) + "\n";
				}else {
					info +=  mContext.getString(com.login.R.string.sCarMileage) + ": " + tripSharBean.getAdditionInfo().getMileage() + " km" + "\n";
				}
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getBasicProtection() != null) {
				// For the protection, insurance, GPS and theft flags, "1" means yes and every
				// other non-null value means no.
				if(tripSharBean.getAdditionInfo().getBasicProtection().equals("1"))
					info +=  mContext.getString(com.login.R.string.sCarBasicProtection) + ": " + mContext.getString(com.login.R.string.sYes)+ "\n";
				else
					info +=  mContext.getString(com.login.R.string.sCarBasicProtection) + ": " + mContext.getString(com.login.R.string.sNo)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getPersonalAccident() != null) {
				if(tripSharBean.getAdditionInfo().getPersonalAccident().equals("1"))
					info +=  mContext.getString(com.login.R.string.sCarPersonalAccidentInsurance) + ": " + mContext.getString(com.login.R.string.sYes)+ "\n";
				else
					info +=  mContext.getString(com.login.R.string.sCarPersonalAccidentInsurance) + ": " + mContext.getString(com.login.R.string.sNo)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeGPS() != null) {
				if(tripSharBean.getAdditionInfo().getFreeGPS().equals("1"))
					info +=  mContext.getString(com.login.R.string.sFreeGPS) + ": " + mContext.getString(com.login.R.string.sYes)+ "\n";
				else
					info +=  mContext.getString(com.login.R.string.sFreeGPS) + ": " + mContext.getString(com.login.R.string.sNo)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTheftProtection() != null) {
				if(tripSharBean.getAdditionInfo().getTheftProtection().equals("1"))
					info +=  mContext.getString(com.login.R.string.sCarTheftProtection) + ": " + mContext.getString(com.login.R.string.sYes);
				else
					info +=  mContext.getString(com.login.R.string.sCarTheftProtection) + ": " + mContext.getString(com.login.R.string.sNo);
			}
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		// Type 8 lists capacity, car category, guest type, departure address, suitcase, air
		// conditioning and doors. The door line is last and has no newline.
		if (tripSharBean.getSharingType() == 8) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				info += mContext.getString(com.login.R.string.sCarCapacity) + ": " + totalGuest + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getCarCategory() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getCarCategory();
				info += mContext.getString(com.login.R.string.sCarCategory) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info += mContext.getString(com.login.R.string.sGuestType) + ": " + genderValue + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getDepAddress() != null) {
				info += mContext.getString(com.login.R.string.sDepartureAddress) + ": " + tripSharBean.getAdditionInfo().getDepAddress() + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getSuitcase() != null) {
				if(tripSharBean.getAdditionInfo().getSuitcase().equals("1"))
					info +=  mContext.getString(com.login.R.string.sSuitcase) + ": " + getResources().getString(com.login.R.string.sYes) + "\n";
				if(tripSharBean.getAdditionInfo().getSuitcase().equals("0"))
					info +=  mContext.getString(com.login.R.string.sSuitcase) + ": " + getResources().getString(com.login.R.string.sNo) + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getAirCondition() != null) {
				if(tripSharBean.getAdditionInfo().getAirCondition().equals("1"))
					info +=  mContext.getString(com.login.R.string.sAirConditioning) + ": " + getResources().getString(com.login.R.string.sYes)+ "\n";
				if(tripSharBean.getAdditionInfo().getAirCondition().equals("0"))
					info +=  mContext.getString(com.login.R.string.sAirConditioning) + ": " + getResources().getString(com.login.R.string.sNo)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getDoor() != null) {
					// Here the value and the second door label are joined with no separator, so
					// "4" gives "<door label>: 4<door label>".
					info +=  mContext.getString(com.login.R.string.sCarDoor) + ": " + tripSharBean.getAdditionInfo().getDoor() + mContext.getString(com.login.R.string.sCarDoor);
			}
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		
		// Type 9 is type 8 with an offered-places line after the category. Its door line separates
		// the value with ": ", as type 7 does.
		if (tripSharBean.getSharingType() == 9) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				info += mContext.getString(com.login.R.string.sCarCapacity) + ": " + totalGuest + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getCarCategory() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getCarCategory();
				info += mContext.getString(com.login.R.string.sCarCategory) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getOfferPlace() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getOfferPlace();
				info += mContext.getString(com.login.R.string.sOfferedPlacesNB) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info += mContext.getString(com.login.R.string.sGuestType) + ": " + genderValue + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getDepAddress() != null) {
				info += mContext.getString(com.login.R.string.sDepartureAddress) + ": " + tripSharBean.getAdditionInfo().getDepAddress() + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getSuitcase() != null) {
				if(tripSharBean.getAdditionInfo().getSuitcase().equals("1"))
					info +=  mContext.getString(com.login.R.string.sSuitcase) + ": " + getResources().getString(com.login.R.string.sYes) + "\n";
				if(tripSharBean.getAdditionInfo().getSuitcase().equals("0"))
					info +=  mContext.getString(com.login.R.string.sSuitcase) + ": " + getResources().getString(com.login.R.string.sNo) + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getAirCondition() != null) {
				if(tripSharBean.getAdditionInfo().getAirCondition().equals("1"))
					info +=  mContext.getString(com.login.R.string.sAirConditioning) + ": " + getResources().getString(com.login.R.string.sYes)+ "\n";
				if(tripSharBean.getAdditionInfo().getAirCondition().equals("0"))
					info +=  mContext.getString(com.login.R.string.sAirConditioning) + ": " + getResources().getString(com.login.R.string.sNo)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getDoor() != null) {
					info +=  mContext.getString(com.login.R.string.sCarDoor) + ": " + tripSharBean.getAdditionInfo().getDoor()  + ": " + mContext.getString(com.login.R.string.sCarDoor);
			}
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		
		
		// Type 10 uses the same tour category codes "1" to "7" as type 4. The guest count is
		// labelled as total guests rather than capacity.
		if (tripSharBean.getSharingType() == 10) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getShareCategory()!= null) {
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("1")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory1)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("2")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory2)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("3")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory3)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("4")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory4)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("5")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory5)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("6")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory6)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("7")) {
					info += mContext.getString(com.login.R.string.sLocomotion)+": "+
							getResources().getText(com.login.R.string.sVisitTourCategory7)+ "\n";
				}
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				info += mContext.getString(com.login.R.string.sTotalGuest) + ": " + totalGuest + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getOfferPlace() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getOfferPlace();
				info += mContext.getString(com.login.R.string.sOfferedPlacesNB) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info += mContext.getString(com.login.R.string.sGuestType) + ": "+genderValue;
			}
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		// Type 11 maps the category codes "101" to "107" onto restaurant category labels. It then
		// lists guests, offered places, the free-text cuisine value and guest type, which is the
		// last line.
		if (tripSharBean.getSharingType() == 11) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getShareCategory()!= null) {
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("101")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sRestaurantCategory101)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("102")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sRestaurantCategory102)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("103")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sRestaurantCategory103)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("104")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sRestaurantCategory104)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("105")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sRestaurantCategory105)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("106")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sRestaurantCategory106)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("107")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sRestaurantCategory107)+ "\n";
				}
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				info += mContext.getString(com.login.R.string.sTotalGuest) + ": " + totalGuest + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getOfferPlace() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getOfferPlace();
				info += mContext.getString(com.login.R.string.sOfferedPlacesNB) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getCusine() != null) {
				info += mContext.getString(com.login.R.string.sCuisine) + ": " + tripSharBean.getAdditionInfo().getCusine() + "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info += mContext.getString(com.login.R.string.sGuestType) + ": "+genderValue;
			}
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		// Type 12 maps the category codes "201" to "208" onto bar category labels. It then lists
		// guests, offered places and guest type.
		if (tripSharBean.getSharingType() == 12) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getShareCategory()!= null) {
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("201")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sBarCategory201)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("202")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sBarCategory202)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("203")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sBarCategory203)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("204")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sBarCategory204)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("205")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sBarCategory205)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("206")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sBarCategory206)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("207")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sBarCategory207)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("208")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sBarCategory208)+ "\n";
				}
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				info += mContext.getString(com.login.R.string.sTotalGuest) + ": " + totalGuest + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getOfferPlace() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getOfferPlace();
				info += mContext.getString(com.login.R.string.sOfferedPlacesNB) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info += mContext.getString(com.login.R.string.sGuestType) + ": "+genderValue;
			}
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		// Type 13 maps the category codes "301" to "304" onto club category labels. The rest of
		// the lines match type 12.
		if (tripSharBean.getSharingType() == 13) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getShareCategory()!= null) {
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("301")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sClubCategory301)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("302")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sClubCategory302)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("303")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sClubCategory303)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("304")) {
					info += mContext.getString(com.login.R.string.sCategory) +": "+
							getResources().getText(com.login.R.string.sClubCategory304)+ "\n";
				}
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				info += mContext.getString(com.login.R.string.sTotalGuest) + ": " + totalGuest + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getOfferPlace() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getOfferPlace();
				info += mContext.getString(com.login.R.string.sOfferedPlacesNB) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo()!= null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info += mContext.getString(com.login.R.string.sGuestType) + ": "+genderValue;
			}
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
		
		// Type 14 maps the category codes "401" to "404" onto sport category labels. The rest of
		// the lines match type 12. An unknown code adds no category line.
		if (tripSharBean.getSharingType() == 14) {
			String info = "";
			if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getShareCategory()!= null) {
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("401")) {
					info += mContext.getString(com.login.R.string.sCategory)+": "+
							getResources().getText(com.login.R.string.sSportCategory401)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("402")) {
					info += mContext.getString(com.login.R.string.sCategory)+": "+
							getResources().getText(com.login.R.string.sSportCategory402)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("403")) {
					info += mContext.getString(com.login.R.string.sCategory)+": "+
							getResources().getText(com.login.R.string.sSportCategory403)+ "\n";
				}
				if (tripSharBean.getAdditionInfo().getShareCategory().equals("404")) {
					info += mContext.getString(com.login.R.string.sCategory)+": "+
							getResources().getText(com.login.R.string.sSportCategory404)+ "\n";
				}
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getTotalGuest() != null) {
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				info += mContext.getString(com.login.R.string.sTotalGuest) + ": " + totalGuest + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getOfferPlace() != null) {
				String offerPlace = tripSharBean.getAdditionInfo().getOfferPlace();
				info += mContext.getString(com.login.R.string.sOfferedPlacesNB) + ": " + offerPlace + " " + mContext.getString(com.login.R.string.sPeople)+ "\n";
			}
			if (tripSharBean.getAdditionInfo() != null&& tripSharBean.getAdditionInfo().getGender() != null) {
				String gender = tripSharBean.getAdditionInfo().getGender();
				String genderValue = gender.equals("1")?mContext.getString(com.login.R.string.sMale):
					(gender.equals("2")?mContext.getString(com.login.R.string.sFemale):mContext.getString(com.login.R.string.sNoLimitation));
				info += mContext.getString(com.login.R.string.sGuestType) + ": "+genderValue;
			}
			if (!TextUtils.isEmpty(info)) {
				additionValueTv.setText(info);
			}
		}
    }
    /**
     * Binds every view field and registers this activity as the click listener for the card view
     * and the non-refundable row. It must run before initViewData, which writes into these views.
     * The back button, top bar title and name text use ids from the login module's R class.
     */
    private void initView(){
    	btnBack = (ImageView) findViewById(com.login.R.id.btnBack);
    	textviewPrice = (TextView) findViewById(R.id.textview_price);
    	textviewCard = (TextView) findViewById(R.id.textview_card);
    	textviewCard.setOnClickListener(this);
    	topBarTitle = (MarqueeTextView) findViewById(com.login.R.id.top_bar_title);
    	imageview = (ImageView) findViewById(R.id.imageview);
    	textviewAddress = (TextView) findViewById(R.id.textview_address);
    	textviewTitle = (TextView) findViewById(com.login.R.id.textview_title);
    	checkInOutDateTv = (TextView) findViewById(R.id.tv_check_in_date_value);
    	// The detail and offer views are cast to CustomUrlTextView, so the layout must declare
    	// that view type for these ids. Any other type fails the cast when the screen opens.
    	additionValueTv = (CustomUrlTextView)findViewById(R.id.tv_addition_value);
    	offerValueTv = (CustomUrlTextView)findViewById(R.id.tv_youroffer_value);
    	nonRefundableView = (LinearLayout)findViewById(R.id.ll_non_refundable);
    	addressView = (LinearLayout)findViewById(R.id.ll_address_view);
    	nonRefundableView.setOnClickListener(this);
    }
    /**
	 * 
	 * @describe  get Intent Data
	 *
	 */
	public void getIntentData() {
		// Both extras are read with unchecked casts. A missing extra leaves the field null, and a
		// null tripSharBean fails as soon as initViewData reads it.
		Intent intent = getIntent();
		// The list is stored as received and sent on to PayActivity later under the same "list"
		// key.
		this.mList  = (List<NewOrderBean>) intent.getSerializableExtra("list");
		tripSharBean = (TripSharBean) intent
				.getSerializableExtra("tripSharBean");	
	}
	/**
	 * Chooses the action by the clicked view's id. Only ids handled below do anything.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textview_card) {
			
			// The request body carries the offer's oid as a string, joined with "" so that oid 123
			// becomes "123", and the fixed order type "TRIPSHARING". Gson turns it into the JSON
			// sent as "orderInfo".
			BuyerBuyBean buyerBean = new BuyerBuyBean();
			buyerBean.setId(tripSharBean.getOid() + "");
			buyerBean.setOrderType("TRIPSHARING");
			Map<String, String > param = new HashMap<String, String>();
			// Joining with "" turns the stored ids into text. A null id would be sent as the
			// literal text "null".
			String userId = SettingUtil.getInstance().getUserId() + "";
			String loginId = SettingUtil.getInstance().getLoginId() + "";
			param.put("userId", userId);
			param.put("loginId", loginId);
			
			Gson gson = new Gson();
			String json = gson.toJson(buyerBean);
			param.put("orderInfo", json);
			
			// The blocking dialog stays up until one of the two callbacks below dismisses it.
			DialogShowLogic.showDialog(mContext, "", true);
			HttpUtiils.queryTripSharingBuyerBuy(param, new StringCallback() {
		        @Override
		        public void onError(Call call, Exception e, int id) {
		        	// On a transport failure the user gets a toast and the dialog is closed. No
		        	// navigation happens.
		        	ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sGetBuyInfoFail));
		        	DialogShowLogic.dimissDialog();
		        }

		        @Override
		        public void onResponse(String response, int id) {
		        	// The dialog is dismissed first, and the bean is then stored on the
		        	// application object for every reply, before the code is checked. It is stored
		        	// even when the reply turns out to be a failure or cannot be parsed.
		        	DialogShowLogic.dimissDialog();
		        	SynoriaApplication.setTripSharBean(tripSharBean);
		        	try {
						JSONObject json = new JSONObject(response);
						// Only the string code "1" opens PayActivity with the order list. Any
						// other code shows a failure toast. A reply that is not JSON, or has no
						// "code" key, throws JSONException, which is only printed, so the user
						// sees no message and stays on this screen.
						String code = json.getString("code");
						if (code.equals("1")) {
							Intent intent = new Intent(mContext, PayActivity.class);
							intent.putExtra("list", (Serializable) mList);
							mContext.startActivity(intent);
						}else {
							// This toast uses a different ToastUtils class from the one imported
							// above, which is why it is fully qualified.
							com.common.utils.tools.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sAlertGetInforFail));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }
		    });
			
		} else if (id == com.login.R.id.btnBack) {
			// Closes the checkout screen and returns to the previous activity.
			finish();
		} else if (id == R.id.ll_non_refundable) {
			// Opens the web-view screen in display-only mode with a fixed title and refund note,
			// both taken from string resources. No URL is passed, only the text.
			Intent intent = new Intent(mContext,TbWebViewActivity.class);
			intent.putExtra("title", mContext.getString(com.login.R.string.sNonRefundable));
			intent.putExtra("isOnlyDisplay", true);
			intent.putExtra("text", mContext.getString(com.login.R.string.sTripSharingRefundTip));
			mContext.startActivity(intent);
		}
		
	}

}
