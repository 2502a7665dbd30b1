/*
 * Shows a bottom-style dialog that spans the display width and lets the user pick one value for
 * the type passed to the constructor: a number or category from a wheel, a hotel star rating, or
 * an hour and minute. The constructor picks the highlight colours and then calls initView, which
 * inflates the layout, reveals the one widget for the type and attaches the inner WheelAdapter.
 * The same selectType drives the adapter's item count, labels and values. The caller registers a
 * SelectDialogCallback through show(callback), receives the clicked button id, and then reads the
 * result through the getter that matches the type.
 */
package com.synoria.tripsharing.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.tripsharing.View.SelectTimeWheelView;
import com.synoria.utils.DateUtils;
import com.login.R;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Full-width dialog for picking a sharing option: a value wheel, a star rating
 * or a time, depending on the select type.
 */
public class HotelSharingDialog extends Dialog implements View.OnTouchListener, android.view.View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    /**
     * Plain ints compared with == throughout. TYPE_STAR has the value 0, which is also the initial
     * value of selectType.
     */
    public static int TYPE_ROOM_CAPACITY = 1, TYPE_PLACE_NUMBER = 2, TYPE_BED_TYPE = 3, TYPE_BREAKFAST = 4, TYPE_SPORT_CAPACITY = 5, TYPE_SPORT_TOTAL_GUEST = 6, TYPE_BAR_CATEGORY = 7, TYPE_RESTAURANT_CATEGORY = 8, TYPE_SHOP_TOUR_CATEGORY = 9,
            TYPE_CAR_DOOR = 10, TYPE_ROOM_TO_SLEEP = 11, TYPE_SELECT_TIME = 12, TYPE_SPORT = 13, TYPE_CLUB = 14, TYPE_TOTALGUEST = 15, TYPE_CARCAPACITY = 16, TYPE_STAR = 0;
    private LinearLayout selectTimeView;
    private SelectTimeWheelView selectTimeWheelView;
    /**
     * Cached by getDateTextInfo and getMinutes each time they read the time wheel. Nothing else
     * reads them.
     */
    private int hour, min;
    private TextView tvStarHotel;
    private RatingBar starRatingBar;
    private SelectDialogCallback sdCallback;
    private WheelView wheelView;
    private int selectType = 0;
    /**
     * Stays false unless the three-argument constructor sets it. It is only passed on to
     * SelectTimeWheelView.
     */
    private boolean isToday;
    private WheelAdapter mAdapter;
    /**
     * Each array lists the values for one wheel type. getItemsCount uses its length, and
     * getItemText and getItemValue index into it with the wheel position.
     */
    private int roomCapacity[] = new int[]{1, 2, 3, 4, 5, 6, 7, 8};
    private int offerdPlaceNumber[] = new int[]{1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Starts at 0, so this wheel has nine entries rather than eight.
     */
    private int freeBreakfastNumber[] = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
    private int roomToSleep[] = new int[]{1, 2, 3, 4, 5, 6, 7, 8};
    private int bedTypes[] = new int[]{1, 2, 3, 4, 5};
    private int carDoors[] = new int[]{2, 3, 4, 5};
    /**
     * Parallel to bedTypes: position i shows bedTypesStr[i] and returns bedTypes[i], so both
     * arrays must keep the same length and order.
     */
    private int bedTypesStr[] = new int[]{R.string.sBedTypeTwinBed
            , R.string.sBedTypeQueenBed, R.string.sBedTypeKingBed, R.string.sBedTypeSofa, R.string.sBedTypeSuperposedBed};

    private Context mContext;
    private View view;
    /**
     * Text colour of the centred wheel item. defaultColor is used for every other item.
     */
    private int currentColor;
    private int defaultColor;
    /**
     * These values are category codes, not positions. getItemValue returns the code, and
     * getItemText appends it to a string resource name.
     */
    private int[] barCategory={201,202,203,204,205,206,207,208};
    private int[] restaurantCategory={101,102,103,104,105,106,107};
    private int[] shopTourCategory={1,2,3,4,5,6,7};
    private int[] clubCategory={301,302,303,304};
    private int[] sportCategory={401,402,403,404,405};


    /**
     *
     * @param context
     * @param type one of the TYPE_ constants
     */
    public HotelSharingDialog(Context context, int type) {
        // The colours must be assigned before initView, because the WheelAdapter constructor reads
        // currentColor and defaultColor.
        super(context, R.style.customDialog);
        this.selectType = type;
        mContext = context;

        if (DateUtils.isDayNight()) {
            currentColor= Color.parseColor("#464646");
        } else {
            currentColor=Color.parseColor("#ffffff");
        }
        defaultColor= Color.parseColor("#898989");


        initView();
    }

    /**
     * Same as the two-argument constructor, except that isToday is set first so the
     * SelectTimeWheelView built in initView receives it.
     */
    public HotelSharingDialog(Context context, int type, boolean isToday) {
        super(context, R.style.customDialog);
        this.isToday = isToday;
        this.selectType = type;
        mContext = context;

        if (DateUtils.isDayNight()) {
            currentColor= Color.parseColor("#464646");
        } else {
            currentColor=Color.parseColor("#ffffff");
        }
        defaultColor= Color.parseColor("#898989");


        initView();
    }

    /**
     * init the views
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        // The context is cast to Activity to read the display size, so it must be an Activity or a
        // ClassCastException is thrown.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);


        view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.dialog_hotel_sharing, null);
        // The root view consumes every touch through onTouch, which closes the dialog on a tap
        // above the panel.
        view.setOnTouchListener(this);
        view.findViewById(com.synoria.worldlist.R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.btn_ok).setOnClickListener(this);
        starRatingBar = (RatingBar) view.findViewById(com.synoria.worldlist.R.id.rating_bar_star_hotel);
        starRatingBar.setOnRatingBarChangeListener(this);
        tvStarHotel = (TextView) view.findViewById(com.synoria.worldlist.R.id.tv_star_hotel);
        wheelView = (WheelView) view.findViewById(com.synoria.worldlist.R.id.wheelview_room_capacity);
        TextView tvTitle = (TextView) view.findViewById(R.id.textview_title);
        selectTimeView = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_select_time);
        // Each branch sets the title and makes only its own widget visible. An unmatched type
        // leaves everything hidden and the title unchanged.
        if (selectType == TYPE_ROOM_CAPACITY) {//Capacity
            tvTitle.setText(R.string.sCapacity);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_SPORT_CAPACITY) {//Capacity
            tvTitle.setText(R.string.sCapacity);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_BAR_CATEGORY) {
            tvTitle.setText(R.string.sCategory);
            wheelView.setVisibility(View.VISIBLE);

        }
        else if (selectType == TYPE_RESTAURANT_CATEGORY) {//Category
            tvTitle.setText(R.string.sCategory);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_SHOP_TOUR_CATEGORY) {//Category
            tvTitle.setText(R.string.sCategory);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_SPORT_TOTAL_GUEST) {//Capacity
            tvTitle.setText(R.string.sCapacity);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_BED_TYPE) {//bed type
            tvTitle.setText(R.string.sBedType);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_PLACE_NUMBER) {//number of places
            tvTitle.setText(R.string.sOfferedPlacesNB);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_BREAKFAST) {//breakfast
            tvTitle.setText(R.string.sFreeBreakfast);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_STAR) {//star
            tvTitle.setText(R.string.sStar);
            view.findViewById(com.synoria.worldlist.R.id.select_star_ll).setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_CAR_DOOR) {//car door
            tvTitle.setText(R.string.sCarDoor);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_ROOM_TO_SLEEP) {//room to sleep
            tvTitle.setText(R.string.sApartmentRoomToSleep);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_SELECT_TIME) {//time
            selectTimeView.setVisibility(View.VISIBLE);
            // The time wheel exists only for TYPE_SELECT_TIME, so getDateTextInfo and getMinutes
            // require the dialog to be built with that type.
            selectTimeWheelView = new SelectTimeWheelView(mContext, isToday);
            selectTimeView.addView(selectTimeWheelView.getWheelView());
            tvTitle.setText(R.string.sSelectTime);
        } else if (selectType == TYPE_SPORT) {//sport type
            tvTitle.setText(R.string.sSportSharing);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_CLUB) {//club type
            tvTitle.setText(R.string.sClubSharing);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_TOTALGUEST) {//total guest
            tvTitle.setText(R.string.sTotalGuest);
            wheelView.setVisibility(View.VISIBLE);

        } else if (selectType == TYPE_CARCAPACITY) {//car capacity
            tvTitle.setText(R.string.sCarCapacity);
            wheelView.setVisibility(View.VISIBLE);

        }

        // The wheel is styled and given an adapter even when it stays hidden. For the star and
        // time types, getItemsCount returns 0, so the wheel has no items.
        setWheelView(wheelView);
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        });
        mAdapter = new WheelAdapter(mContext);
        wheelView.setViewAdapter(mAdapter);
        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // After a scroll stops, the label under the current item is compared by text with
                // the adapter's item views, so the centred item gets currentColor and the rest get
                // defaultColor.
                setTextViewColor(mAdapter.getItemText(wheel.getCurrentItem()) + "", mAdapter);
            }

        });


        setContentView(view);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Each range is open below and closed above. For example, 2.5 shows the three-star text,
        // and 0 falls through to the no-star text. The fromUser flag is ignored.
        if (rating > 0 && rating <= 1) {
            tvStarHotel.setText(R.string.sOneStarHotel);
        } else if (rating > 1 && rating <= 2) {
            tvStarHotel.setText(R.string.sTwoStarHotel);
        } else if (rating > 2 && rating <= 3) {
            tvStarHotel.setText(R.string.sThreeStarHotel);
        } else if (rating > 3 && rating <= 4) {
            tvStarHotel.setText(R.string.sFourStarHotel);
        } else if (rating > 4 && rating <= 5) {
            tvStarHotel.setText(R.string.sFiveStarHotel);
        } else {
            tvStarHotel.setText(R.string.sNoStarHotel);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Compares the touch y with the top of the poplll panel inside the root view. Only an
        // ACTION_UP above that edge dismisses the dialog.
        int top = view.findViewById(com.synoria.worldlist.R.id.poplll).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < top) {
                dismiss();
            }
        }
        // Returning true consumes every event, including taps that do not dismiss.
        return true;
    }


    @Override
    public void onClick(View v) {
        // Passes the clicked id (btn_cancel or btn_ok) to the callback. The dialog itself is not
        // dismissed here. With plain show(), no callback is set and clicks do nothing.
        if (sdCallback != null) {
            sdCallback.onClickCallback(v.getId());
        }
    }

    /**
     * Matches by the exact displayed string. Every view returned by getTestViews is cast to
     * TextView, so the adapter must supply only TextViews.
     */
    private void setTextViewColor(String currentText, WheelAdapter adapter) {
        ArrayList<View> viewArrayList = new ArrayList<View>();
        viewArrayList.addAll(adapter.getTestViews());
        for (int i = 0; i < viewArrayList.size(); i++) {
            TextView textView = (TextView) viewArrayList.get(i);
            if (currentText.equals(textView.getText().toString())) {
                textView.setTextColor(currentColor);
            } else {
                textView.setTextColor(defaultColor);
            }
        }
    }

    /**
     * set wheel view parameters
     *
     * @param wheelView
     */
    private void setWheelView(WheelView wheelView) {
        wheelView.setWheelBackground(R.drawable.wheel_bg);
        // All three shadow colours have alpha 0, so no gradient is drawn over the top and bottom
        // items.
        wheelView.setShadowColor(Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
        wheelView.setWheelForeground(R.drawable.wheel_val);
        wheelView.setCyclic(false);
        // Not cyclic, with three rows shown: the selected item sits in the middle, with one
        // neighbour above and one below.
        wheelView.setVisibleItems(3);
    }

    /**
     * get selected time as "HH:mm"
     *
     * @return
     */
    public String getDateTextInfo() {
        StringBuilder dateTextInfo = new StringBuilder();
        min = selectTimeWheelView.getMin();
        hour = selectTimeWheelView.getHour();
        // pad makes each part at least two digits. For example, hour 9 and minute 5 give "09:05",
        // and 14 and 30 give "14:30".
        dateTextInfo.append(pad(hour)).append(":").append(pad(min));


        return dateTextInfo.toString();
    }

    /**
     * get minute
     *
     * @return minutes
     */
    public int getMinutes() {
        min = selectTimeWheelView.getMin();
        hour = selectTimeWheelView.getHour();
        // Minutes since midnight. For example, 14:30 gives 14 * 60 + 30 = 870.
        return hour * 60 + min;
    }

    /**
     * Add 0 before a number less than 10
     *
     * @param c
     * @return string
     */
    private static String pad(int c) {
        // A value of 10 or more is returned unchanged. Any smaller value gets a leading "0", so 7
        // becomes "07".
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * get selected wheel view value
     *
     * @return string
     */
    public String getSelectedValue() {
        int currentItem = wheelView.getCurrentItem();
        // Returns the label, not the stored value. For example, TYPE_ROOM_CAPACITY at position 2
        // gives "3 " plus the sPeople string.
        return mAdapter.getItemText(currentItem).toString();
    }

    /**
     * get selected int value
     *
     * @return int
     */
    public int getSelectedIntValue() {
        int currentItem = wheelView.getCurrentItem();
        // Returns the array value at the wheel position. For example, TYPE_CAR_DOOR at position 0
        // gives 2, and TYPE_BAR_CATEGORY at position 2 gives 203. Types the adapter does not
        // handle give 0.
        return mAdapter.getItemValue(currentItem);
    }

    /**
     * get selected star
     *
     * @return
     */
    public int getRatingStar() {
        // Rounds each part-star up to the next whole star, using the same ranges as
        // onRatingChanged. For example, 3.5 gives 4. A rating of 0, or anything outside 0 to 5,
        // gives 0.
        float ratingFloat = starRatingBar.getRating();
        if (ratingFloat > 0 && ratingFloat <= 1) {
            return 1;
        } else if (ratingFloat > 1 && ratingFloat <= 2) {
            return 2;
        } else if (ratingFloat > 2 && ratingFloat <= 3) {
            return 3;
        } else if (ratingFloat > 3 && ratingFloat <= 4) {
            return 4;
        } else if (ratingFloat > 4 && ratingFloat <= 5) {
            return 5;
        }

        return 0;
    }

    public void show(SelectDialogCallback sdCallback) {
        // The callback is stored before show(), so button clicks on the visible dialog can reach
        // it.
        this.sdCallback = sdCallback;
        show();
    }

    public interface SelectDialogCallback {
        /**
         * Receives the resource id of the clicked button. The caller decides from it whether to
         * read a value and dismiss.
         */
        void onClickCallback(int id);
    }

    /**
     * An inner class, so each call reads the enclosing dialog's selectType and arrays. The three
     * methods must cover the same types with the same arrays, or positions and counts stop
     * matching.
     */
    public class WheelAdapter extends AbstractWheelTextAdapter {

        protected WheelAdapter(Context context) {
            // Passes currentColor and defaultColor from the enclosing dialog, which is why the
            // constructors set them before creating the adapter.
            super(context, 0, 10, 10, currentColor, defaultColor);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Label for one wheel position. Numeric types join the array value with a unit string.
            // Category types build a resource name from a prefix and the code, for example
            // "sBarCategory" plus 203, and look it up with getIdentifier.
            if (selectType == TYPE_ROOM_CAPACITY) {
                return (roomCapacity[index] + " " + mContext.getString(R.string.sPeople));
            } else if (selectType == TYPE_BED_TYPE) {
                return (mContext.getString(bedTypesStr[index]));
            } else if (selectType == TYPE_PLACE_NUMBER) {
                return (offerdPlaceNumber[index] + " " + mContext.getString(R.string.sPeople));
            } else if (selectType == TYPE_BREAKFAST) {
                return (freeBreakfastNumber[index] + " " + mContext.getString(R.string.sPeople));
            }else if (selectType==TYPE_BAR_CATEGORY){
                // If no string resource has the built name, getIdentifier returns 0, and getString
                // then throws Resources.NotFoundException.
                return mContext.getString(mContext.getResources().getIdentifier("sBarCategory"+barCategory[index],"string",mContext.getPackageName()));
            }else if (selectType==TYPE_RESTAURANT_CATEGORY){
                return mContext.getString(mContext.getResources().getIdentifier("sRestaurantCategory"+restaurantCategory[index],"string",mContext.getPackageName()));
            }else if (selectType==TYPE_CAR_DOOR){
                return (carDoors[index]+" "+mContext.getString(R.string.sCarDoor));
            }else if (selectType==TYPE_SHOP_TOUR_CATEGORY){
                return mContext.getString(mContext.getResources().getIdentifier("sVisitTourCategory"+shopTourCategory[index],"string",mContext.getPackageName()));
            }else if (selectType==TYPE_ROOM_TO_SLEEP){
                // The only numeric type shown without a unit string.
                return roomToSleep[index]+"";
            }else if (selectType==TYPE_SPORT){
                return mContext.getString(mContext.getResources().getIdentifier("sSportCategory"+sportCategory[index],"string",mContext.getPackageName()));
            }else if (selectType==TYPE_CLUB){
                return mContext.getString(mContext.getResources().getIdentifier("sClubCategory"+clubCategory[index],"string",mContext.getPackageName()));
            }else if (selectType==TYPE_TOTALGUEST || selectType==TYPE_SPORT_CAPACITY || selectType==TYPE_SPORT_TOTAL_GUEST){
                // TYPE_TOTALGUEST, the two sport counts and TYPE_CARCAPACITY reuse the roomCapacity values 1 to 8.
                return (roomCapacity[index] + " " + mContext.getString(R.string.sPeople));
            }else if (selectType==TYPE_CARCAPACITY){
                return (roomCapacity[index] + " " + mContext.getString(R.string.sPeople));
            }
            // Returned for types with no wheel labels, such as TYPE_STAR and TYPE_SELECT_TIME.
            return "No value at them moment";
        }

        /**
         * Not part of the library adapter. getSelectedIntValue calls it to turn a wheel position
         * into the stored number or category code.
         */
        protected int getItemValue(int index) {
            if (selectType == TYPE_ROOM_CAPACITY) {
                return roomCapacity[index];
            } else if (selectType == TYPE_BED_TYPE) {
                return bedTypes[index];
            } else if (selectType == TYPE_PLACE_NUMBER) {
                return offerdPlaceNumber[index];
            } else if (selectType == TYPE_BREAKFAST) {
                return freeBreakfastNumber[index];
            }else if (selectType==TYPE_CAR_DOOR){
                return carDoors[index];
            }else if (selectType==TYPE_ROOM_TO_SLEEP){
                return roomToSleep[index];
            }else if (selectType==TYPE_SPORT){
                return sportCategory[index];
            }else if (selectType==TYPE_CLUB){
                return clubCategory[index];
            }else if (selectType==TYPE_TOTALGUEST || selectType==TYPE_SPORT_CAPACITY || selectType==TYPE_SPORT_TOTAL_GUEST){
                return roomCapacity[index];
            }else if (selectType==TYPE_CARCAPACITY){
                return roomCapacity[index];
            }else if (selectType==TYPE_BAR_CATEGORY){
                return barCategory[index];
            }else if (selectType==TYPE_RESTAURANT_CATEGORY){
                return restaurantCategory[index];
            }else if (selectType==TYPE_SHOP_TOUR_CATEGORY){
                return shopTourCategory[index];
            }
            // Returned for TYPE_STAR, TYPE_SELECT_TIME or any unknown type. For breakfast at
            // position 0 the result is also 0, so 0 alone does not show which case occurred.
            return 0;
        }

        @Override
        public int getItemsCount() {
            if (selectType == TYPE_ROOM_CAPACITY) {
                return roomCapacity.length;
            } else if (selectType == TYPE_BED_TYPE) {
                return bedTypes.length;
            } else if (selectType == TYPE_PLACE_NUMBER) {
                return offerdPlaceNumber.length;
            } else if (selectType == TYPE_BREAKFAST) {
                return freeBreakfastNumber.length;
            }else if (selectType==TYPE_BAR_CATEGORY){
                return barCategory.length;
            }else if (selectType==TYPE_RESTAURANT_CATEGORY){
                return restaurantCategory.length;
            }else if (selectType==TYPE_CAR_DOOR){
                return carDoors.length;
            }else if (selectType==TYPE_SHOP_TOUR_CATEGORY){
                return shopTourCategory.length;
            }else if (selectType==TYPE_ROOM_TO_SLEEP){
                return roomToSleep.length;
            }else if (selectType==TYPE_SPORT){
                return sportCategory.length;
            }else if (selectType==TYPE_CLUB){
                return clubCategory.length;
            }else if (selectType==TYPE_TOTALGUEST || selectType==TYPE_SPORT_CAPACITY || selectType==TYPE_SPORT_TOTAL_GUEST){
                return roomCapacity.length;
            }else if (selectType==TYPE_CARCAPACITY){
                return roomCapacity.length;
            }
            // Star, time and unknown types have no wheel items.
            return 0;
        }

    }
}
