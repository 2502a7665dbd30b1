/*
 * Shows a hotel search bar with sort, city, filter, date and guest sections, and turns taps on
 * them into popups or activity launches. The bar and its filter popup share one
 * FilterConditionBean held in filterBean. The bar reads dates and guest counts from it, and the
 * popup loads distance, price and star settings from it and writes them back when OK is pressed.
 * The sort popup passes a chosen position through clickSortCallback to the host's ClickCallBack.
 * The filter popup stores a DBFilterBean through FilterOperDb and posts the updated bean on the
 * default EventBus. Both popups are built on first open and reused afterwards, so a new bean
 * reaches an open-once filter popup only through flushFilter or resetFilter.
 */
package com.synoria.views.MapResultView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synoria.db.FilterOperDb;
import com.synoria.map.CalendarActivity;
import com.synoria.map.ChooseStarCallback;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.SwitchCityActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.SingleChoiceAdapter;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.HotelStarView;
import com.synoria.views.RangeBar.RangeBar;
import com.login.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HotelReservationFilterView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private FilterConditionBean filterBean;
    private SortPopupWindow mSortPopupWindow;
    private FilterPopupWindow mFilterPopupWindow;
    private SingleChoiceAdapter mAdapter;
    /**
     * Sort labels in list order; a row's index in this array is the position that getSortType
     * turns into a sort type, so the order here must match the cases there.
     */
    private int[] nameResId = {R.string.sPopularity, R.string.sRank, R.string.sNearby, R.string.sDiscount,
            R.string.sPriceLowToHigh, R.string.sPriceHighToLow, R.string.sStar};
    /**
     * Last chosen sort row. It is passed to the sort popup only when that popup is first built;
     * later opens reuse the same adapter.
     */
    private int currSortPos = 0;
    private View view, divideView;
    private TextView sortTv, switchCityTv, filterTv;
    private TextView checkinDateTv, checkoutDateTv;
    private TextView adultCountTv, adultTitleTv;
    private TextView childCountTv, childTitleTv;
    private ImageView sortImg, switchCityImg, filterImg;
    /**
     * Upper end of the distance seek bar in km; a value at or above it is shown with a trailing
     * "+".
     */
    private final int MAX_DIS = 20;
    private ClickCallBack mClickSortCallback;

    /**
     * The XML constructors leave filterBean null, so the date and people labels keep their layout
     * text until flushFilter or resetFilter supplies a bean.
     */
    public HotelReservationFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }


    public HotelReservationFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public HotelReservationFilterView(Context context, FilterConditionBean filterBean) {
        super(context);
        this.filterBean = filterBean;
        mContext = context;
        initView();
    }

    public void initView() {
        // Inflating with this view as parent but attachToRoot false lets the root's layout params
        // be resolved against this LinearLayout; addView then attaches it exactly once.
        view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.hotel_resvervation_filter_layout, this, false);
        addView(view);

        view.findViewById(com.synoria.worldlist.R.id.sort_layout).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.switch_city_layout).setOnClickListener(this);
        view.findViewById(R.id.filter_layout).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.reservation_date_layout).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.reservation_people_layout).setOnClickListener(this);

        divideView = view.findViewById(com.synoria.worldlist.R.id.divide_view);

        sortTv = (TextView) view.findViewById(R.id.sort_tv);
        sortImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.sort_img);

        switchCityTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.switch_city_tv);
        switchCityImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.switch_city_img);

        filterTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.filter_tv);
        filterImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.filter_img);

        checkinDateTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_checkin_date_tv);
        checkoutDateTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_checkout_date_tv);
        adultTitleTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.adult_title_tv);
        adultCountTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.adult_count_tv);
        childTitleTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.child_title_tv);
        childCountTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.child_count_tv);
        // Runs last because it writes into the label fields found just above.
        initDatePeopleView();
    }


    /**
     * Fills the date and guest labels from filterBean and does nothing while it is null. A count
     * above 1 gets the plural title string and 0 or 1 the singular one: 2 adults shows "2" with
     * sAdults, and 0 children shows "0" with sChild.
     */
    public void initDatePeopleView() {
        if (filterBean != null) {
            {
                checkinDateTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckIn()));
                checkoutDateTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckOut()));
                int childNum = filterBean.getChildCount();
                int adultNum = filterBean.getAdultCount();

                if (childNum > 1) {
                    childCountTv.setText("" + childNum);
                    childTitleTv.setText(R.string.sChildren);

                } else {
                    childCountTv.setText("" + childNum);
                    childTitleTv.setText(R.string.sChild);
                }


                if (adultNum > 1) {
                    adultCountTv.setText("" + adultNum);
                    adultTitleTv.setText(R.string.sAdults);

                } else {
                    adultCountTv.setText("" + adultNum);
                    adultTitleTv.setText(R.string.sAdult);
                }

            }

        }

    }

    /**
     * Swaps in a new bean and refreshes the labels. If the filter popup exists, its fields are
     * reloaded from the bean and then pushed into its widgets; if not, the popup reads the bean
     * when it is first built.
     */
    public void flushFilter(FilterConditionBean filterBean) {
        this.filterBean = filterBean;
        initDatePeopleView();
        if (mFilterPopupWindow != null) {
            // loadData must come before initData, because initData sets the star view from
            // selectStar, which loadData has just taken from the bean.
            mFilterPopupWindow.loadData();
            mFilterPopupWindow.initData();
        }
    }


    /**
     * Does the same as flushFilter: stores the bean, redraws the labels and reloads an existing
     * filter popup.
     */
    public void resetFilter(FilterConditionBean filterBean) {
        this.filterBean = filterBean;
        initDatePeopleView();
        if (mFilterPopupWindow != null) {
            mFilterPopupWindow.loadData();
            mFilterPopupWindow.initData();
        }
    }

    /**
     * These getters hand out the inner label views so a host can set their text directly, without
     * going through a bean.
     */
    public final TextView getCityTv() {
        return switchCityTv;
    }

    public final TextView getCheckinDateTv() {
        return checkinDateTv;
    }

    public final TextView getCheckoutDateTv() {
        return checkoutDateTv;
    }

    public final TextView getChildCountTv() {
        return childCountTv;
    }

    public final TextView getChildTitleTv() {
        return childTitleTv;
    }

    public final TextView getAdultCountTv() {
        return adultCountTv;
    }

    public final TextView getAdultTitleTv() {
        return adultTitleTv;
    }

    /**
     * Called by the sort list adapter when a row is tapped. It records the row so the next sort
     * popup highlight starts there, closes the popup, and forwards the mapped sort type to the
     * host callback if one is set.
     */
    private ClickCallBack clickSortCallback = new ClickCallBack() {
        @Override
        public void onCallBack(int pos) {
            currSortPos = pos;
            mSortPopupWindow.dismiss();
            if (null != mClickSortCallback) {
                mClickSortCallback.onCallBack(getSortType(pos));
            }
        }
    };


    /**
     * Only one host callback is kept; a later call replaces the earlier one, and null turns
     * forwarding off.
     */
    public void setClickSortCallback(ClickCallBack clickSortCallback) {
        mClickSortCallback = clickSortCallback;
    }


    @Override
    public void onClick(View v) {
        // One listener serves all five sections, told apart by view id.
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.sort_layout) {
            // Opening sort clears the selected look of the city section.
            switchCityImg.setSelected(false);
            switchCityTv.setSelected(false);

            // Tapping the sort section toggles the sort popup: a showing popup is closed,
            // otherwise it is opened.
            if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
                mSortPopupWindow.dismiss();
            } else {
                showSortMenu(currSortPos);
            }
        } else if (id == com.synoria.worldlist.R.id.switch_city_layout) {
            // Both popups are closed before the city screen is started so neither stays over the
            // bar.
            if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
                mSortPopupWindow.dismiss();
            }

            if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                mFilterPopupWindow.dismiss();
            }
            SwitchCityActivity.actionStart(mContext);
        } else if (id == R.id.filter_layout) {
            clickFilterLayout();
        } else if (id == com.synoria.worldlist.R.id.reservation_people_layout) {
            Intent intent = new Intent(mContext, HotelPeopleSetActivity.class);
            // Sends the room grouping as a person list. It is cast to Serializable so it can
            // travel in the Intent; this reads filterBean, so a bean must have been supplied
            // before the tap.
            intent.putExtra("list", (Serializable) Tools.getPeoleListByRooms(filterBean.getRoomGroup()));
            // The isEventBus flag tells the launched screen to report its result; in this view
            // nothing receives an activity result, and the new values come back through
            // flushFilter.
            intent.putExtra("isEventBus", true);
            mContext.startActivity(intent);
        } else if (id == com.synoria.worldlist.R.id.reservation_date_layout) {

            Intent intent = new Intent(mContext, CalendarActivity.class);
            Bundle bundle = new Bundle();
            // Check-in and check-out are longs handed to Date(long), so they are milliseconds
            // since the epoch.
            bundle.putSerializable("firstdate", new Date(filterBean.getCheckIn()));
            bundle.putSerializable("lastdate", new Date(filterBean.getCheckOut()));
            intent.putExtras(bundle);
            intent.putExtra("isEventBus", true);
            mContext.startActivity(intent);
        }
    }

    /**
     * Public so a host can open or close the filter popup itself. It closes the sort popup first,
     * then toggles the filter popup.
     */
    public void clickFilterLayout() {
        if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
            mSortPopupWindow.dismiss();

        }
        if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
            mFilterPopupWindow.dismiss();
        } else {
            showFilterMenu(filterBean);
        }
    }

    /**
     * Marks the sort section selected, builds the popup on first use, and drops it below the
     * divider with a 5 px shift to the left.
     */
    private void showSortMenu(int currSortPos) {
        sortTv.setSelected(true);
        sortImg.setSelected(true);
        if (mSortPopupWindow == null) {
            mSortPopupWindow = new SortPopupWindow(currSortPos);
        }

        // On API 24 and up the height is capped at the screen height minus the divider's bottom
        // edge. Example: a 1920 px tall screen with the divider bottom at 400 px gives a popup
        // 1520 px tall.
        if (Build.VERSION.SDK_INT >= 24) {
            // limit the popup to the space below the divider
            Rect rect = new Rect();
            divideView.getGlobalVisibleRect(rect);
            DisplayMetrics metrics = divideView.getResources().getDisplayMetrics();
            int screenHeight = metrics.heightPixels;
            int rectH = rect.bottom;
            int maxHeight = screenHeight - rectH;
            mSortPopupWindow.setHeight(maxHeight);
            mSortPopupWindow.showAsDropDown(divideView, -5, 0);
        } else {
            mSortPopupWindow.showAsDropDown(divideView, -5, 0);
        }
    }

    /**
     * Follows the same steps as showSortMenu for the filter popup. The bean argument is used only
     * when the popup is first built.
     */
    private void showFilterMenu(FilterConditionBean bean) {
        filterImg.setSelected(true);
        filterTv.setSelected(true);
        if (mFilterPopupWindow == null) {
            mFilterPopupWindow = new FilterPopupWindow(bean);
        }

        if (Build.VERSION.SDK_INT >= 24) {
            // limit the popup to the space below the divider
            Rect rect = new Rect();
            divideView.getGlobalVisibleRect(rect);
            DisplayMetrics metrics = divideView.getResources().getDisplayMetrics();
            int screenHeight = metrics.heightPixels;
            int rectH = rect.bottom;
            int maxHeight = screenHeight - rectH;
            mFilterPopupWindow.setHeight(maxHeight);
            mFilterPopupWindow.showAsDropDown(divideView, -5, 0);
        } else {
            mFilterPopupWindow.showAsDropDown(divideView, -5, 0);
        }

    }

    /**
     * Maps a list position to the sort type sent to the host. Positions 0 to 6 map to the same
     * number, so position 4 (price low to high) gives 4, and any other position, say 9, falls to
     * the default of 0.
     */
    private int getSortType(int which) {
        int sortType = 0;
        switch (which) {
            case 0:
                // popularity
                sortType = 0;
                break;
            case 1:
                // rank
                sortType = 1;
                break;
            case 2:
                // nearby
                sortType = 2;
                break;
            case 3:
                // discount
                sortType = 3;
                break;
            case 4:
                // price low to high
                sortType = 4;
                break;
            case 5:
                // price high to low
                sortType = 5;
                break;
            case 6:
                // star
                sortType = 6;
                break;
            default:
                break;
        }
        return sortType;
    }

    /**
     * Sort menu popup: a full-width single-choice list over a tappable mask. Tapping the mask
     * dismisses it, and the dismiss listener clears the sort section's selected look.
     */
    class SortPopupWindow extends PopupWindow {
        View maskView;

        SortPopupWindow(int currSortPos) {
            View contentView = LayoutInflater.from(getContext()).inflate(com.synoria.worldlist.R.layout.popup_sort_layout, null);
            // The adapter is stored in the outer mAdapter field and reports taps through
            // clickSortCallback.
            mAdapter = new SingleChoiceAdapter(mContext, nameResId, currSortPos, clickSortCallback);
            maskView = contentView.findViewById(com.synoria.worldlist.R.id.maskView);
            maskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            ListView lv = (ListView) contentView.findViewById(com.synoria.worldlist.R.id.filter_list_view);
            lv.setAdapter(mAdapter);

            // The popup is focusable and has a background drawable, so touches outside it and the
            // back key dismiss it.
            setContentView(contentView);
            setWidth(Tools.getScreenWidth(mContext));
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setBackgroundDrawable(mContext.getDrawable(R.drawable.bg_black_transparent));
            update();
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortImg.setSelected(false);
                    sortTv.setSelected(false);
                }
            });

        }
    }

    /**
     * Filter popup with a distance seek bar, a price range bar and a star picker. Its fields hold
     * the working values while it is open, and they are copied into the shared bean only when OK
     * passes the star check.
     */
    class FilterPopupWindow extends PopupWindow implements View.OnClickListener, ChooseStarCallback {
        private View contentView;
        private TextView distanceMaxShow;
        private TextView distanceMinShow;
        private SeekBar distanceSeek;
        private RangeBar priceBar;
        private TextView maxPriceTv;
        private TextView minPriceTv;
        private HotelStarView hotelStarView;
        private TextView hotelStarTip;

        /**
         * Read from the bean in loadData and written back unchanged on OK; nothing in the popup
         * changes it.
         */
        private boolean isBuxian;
        private int cityId;
        private int maxDistance = MAX_DIS;
        private int minDistance = 0;
        /**
         * Placeholder defaults that hold only until loadData or initData read real values from the
         * bean.
         */
        private int maxPrice = 1000;
        private int minPrice = 0;

        /**
         * Price thumb indices. Only the range bar listener sets them, so they stay 0 until the
         * user moves a thumb, and OK saves whatever they hold.
         */
        private int leftIndex = 0;
        private int rightIndex = 0;

        List<Integer> selectStar = new LinkedList<Integer>();

        /**
         * Order matters: loadData fills the fields, initView finds the widgets, and initData needs
         * both. The popup reads the outer filterBean field, not the bean argument.
         */
        public FilterPopupWindow(FilterConditionBean bean) {
            contentView = LayoutInflater.from(getContext()).inflate(com.synoria.worldlist.R.layout.popup_filter_layout, null);
            loadData();
            initView();

            setContentView(contentView);
            setWidth(Tools.getScreenWidth(mContext));
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setTouchable(true);
            setFocusable(true);
            setBackgroundDrawable(mContext.getDrawable(R.drawable.bg_black_transparent));
            update();
            initData();
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    filterImg.setSelected(false);
                    filterTv.setSelected(false);
                }
            });

        }

        /**
         * Copies the bean's settings into the popup fields. A stored distance of 100 is folded to
         * MAX_DIS and written back to the bean, so 100 km shows and saves as 20. With no bean, an
         * empty FilterConditionBean is created and becomes the shared bean.
         */
        private void loadData() {
            if (filterBean != null) {
                maxDistance = filterBean.getSearchDistance();
                if (maxDistance == 100) {
                    maxDistance = MAX_DIS;
                    filterBean.setSearchDistance(MAX_DIS);
                }

                minDistance = 0;
                maxPrice = filterBean.getMaxPrice();
                minPrice = filterBean.getMinPrice();

                isBuxian = filterBean.isBuxian();
                minPrice = filterBean.getMinPrice();
                maxPrice = filterBean.getMaxPrice();
                cityId = filterBean.getCityId();

                // Takes the bean's own star list, so edits made through it before
                // chooseStarCallback replaces it also change the bean.
                selectStar = filterBean.getSelectStar();
            } else {
                filterBean = new FilterConditionBean();

            }
        }

        private void initView() {
            contentView.findViewById(com.synoria.worldlist.R.id.ok_btn).setOnClickListener(this);
            distanceSeek = (SeekBar) contentView.findViewById(com.synoria.worldlist.R.id.distance_seek);
            priceBar = (RangeBar) contentView.findViewById(com.synoria.worldlist.R.id.price_seek);

            maxPriceTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.price_max_show);
            minPriceTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.price_min_show);
            distanceMaxShow = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.distance_max_show);
            distanceMinShow = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.distance_min_show);
            View maskView = contentView.findViewById(com.synoria.worldlist.R.id.filter_maskView);
            maskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            distanceMinShow.setText("0km");
            // The seek bar goes from 0 to MAX_DIS, one step per km.
            distanceSeek.setMax(MAX_DIS);
            distanceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // A thumb at 0 counts as 1 km, so maxDistance set from the seek bar is never
                    // 0. At 20 the label reads "20km+", and at 7 it reads "7km".
                    if (i == 0) {
                        i = 1;
                    }
                    maxDistance = i;
                    if (i >= MAX_DIS) {
                        distanceMaxShow.setText(MAX_DIS + "km+");
                    } else {
                        distanceMaxShow.setText(i + "km");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }


                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }
            });
            priceBar = Utils.initRangeBar(priceBar);
            priceBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onIndexChangeListener(RangeBar rangeBar, int leftIndex, int rightIndex) {
                    HotelReservationFilterView.FilterPopupWindow.this.leftIndex = leftIndex;
                    HotelReservationFilterView.FilterPopupWindow.this.rightIndex = rightIndex;
                    // Utils.showRangebar updates the two price labels and returns the prices for
                    // the thumbs. They are used only when exactly two come back, the first as
                    // minimum and the second as maximum; otherwise the previous prices stay.
                    List<Integer> list = Utils.showRangebar(maxPriceTv, minPriceTv, leftIndex, rightIndex);
                    if (list != null && list.size() == 2) {
                        minPrice = list.get(0);
                        maxPrice = list.get(1);
                    }

                }
            });

            // The star view gets its data later, in initData, because selectStar may still change
            // through loadData.
            hotelStarView = (HotelStarView) contentView.findViewById(com.synoria.worldlist.R.id.star_view);
            hotelStarTip = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.illegeStarTip);

        }

        /**
         * Pushes the current values into the widgets. Utils.getFilterBean may return another bean,
         * which replaces the shared one, and the prices are re-read from it.
         */
        private void initData() {
            filterBean = Utils.getFilterBean(filterBean, maxPriceTv);
            minPrice = filterBean.getMinPrice();
            maxPrice = filterBean.getMaxPrice();
            // The range bar is set up again here so a refresh through flushFilter starts from its
            // base state before the bean's thumb indices are applied.
            priceBar = Utils.initRangeBar(priceBar);
            priceBar.setThumbIndices(filterBean.getThumbLeftIndex(), filterBean.getThumbRightIndex());

            distanceSeek.setMax(MAX_DIS);
            distanceSeek.setProgress(filterBean.getSearchDistance());
            // Uses the same label rule as the seek bar listener, so the text matches whether it
            // came from the bean or from dragging.
            if (filterBean.getSearchDistance() >= MAX_DIS) {
                distanceMaxShow.setText("" + MAX_DIS + "km+");
            } else {
                distanceMaxShow.setText("" + filterBean.getSearchDistance() + "km");
            }

            // Passing this makes chooseStarCallback receive every star selection change.
            hotelStarView.setData(mContext, selectStar, this);

        }


        @Override
        public void onClick(View v) {
            if (v.getId() == com.synoria.worldlist.R.id.ok_btn) {

                // An invalid star choice shows the tip and returns, so the popup stays open and
                // nothing is saved.
                if (!Tools.isSelectStarAvailable(selectStar)) {
                    hotelStarTip.setVisibility(View.VISIBLE);
                    return;
                }


                // Builds a separate record for FilterOperDb. Dates, guests and rooms come from the
                // shared bean, and the other values come from the popup fields. The distance
                // bounds go into the coupon fields.
                DBFilterBean filterBean = new DBFilterBean();
                filterBean.setCheckIn(HotelReservationFilterView.this.filterBean.getCheckIn());
                filterBean.setCheckOut(HotelReservationFilterView.this.filterBean.getCheckOut());
                filterBean.setCityId(cityId);
                filterBean.setAdultCount(HotelReservationFilterView.this.filterBean.getAdultCount());
                filterBean.setChildCount(HotelReservationFilterView.this.filterBean.getChildCount());

                filterBean.setMaxPrice(maxPrice);
                filterBean.setMinPrice(minPrice);
                filterBean.setMaxCoupon(maxDistance);
                filterBean.setMinCoupon(minDistance);
                filterBean.setRoomGroup(HotelReservationFilterView.this.filterBean.getRoomGroup());
                filterBean.setCurrencyCode(SettingUtil.getInstance().getCurrency());

                // Joins the stars with commas, so a selection of 3 and 5 becomes "3,5". An empty
                // or null selection leaves the star string unset.
                if (selectStar != null && selectStar.size() != 0) {
                    String str = "";
                    for (int i = 0; i < selectStar.size(); i++) {
                        Integer star = selectStar.get(i);
                        str += star + "";
                        if (!(i == selectStar.size() - 1)) {
                            str += ",";
                        }
                    }
                    filterBean.setStarListStr(str);
                }

                filterBean.setLeftIndex(leftIndex);
                filterBean.setRightIndex(rightIndex);
                // Saves the record with type 2.
                filterBean.setType(2);
                FilterOperDb.getInstance().insert(filterBean);

                // Writes the working values back into the shared bean. minDistance, which is
                // always 0, goes into the minimum discount field.
                HotelReservationFilterView.this.filterBean.setMaxPrice(maxPrice);
                HotelReservationFilterView.this.filterBean.setMinPrice(minPrice);
                HotelReservationFilterView.this.filterBean.setSearchDistance(maxDistance);
                HotelReservationFilterView.this.filterBean.setMinDiscount(minDistance);
                HotelReservationFilterView.this.filterBean.setIsBuxian(isBuxian);
                HotelReservationFilterView.this.filterBean.setCityId(cityId);
                HotelReservationFilterView.this.filterBean.setThumbRightIndex(rightIndex);
                HotelReservationFilterView.this.filterBean.setThumbLeftIndex(leftIndex);
                HotelReservationFilterView.this.filterBean.setSelectStar(selectStar);
                dismiss();

                // Posts the same bean instance this view holds, so subscribers see the values just
                // written and any changes they make show up here too.
                EventBus.getDefault().post(HotelReservationFilterView.this.filterBean);
            }

        }

        @Override
        public void chooseStarCallback(List<Integer> list) {
            // Replaces the selection with a copy, so the bean's list changes only on OK. The tip
            // is only hidden here; it is shown again only by OK.
            selectStar = new LinkedList<Integer>(list);

            if (Tools.isSelectStarAvailable(selectStar))
                hotelStarTip.setVisibility(View.GONE);

        }
    }

}
