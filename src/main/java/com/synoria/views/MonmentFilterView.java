/*
 * Header bar with a sort menu, a distance-range menu and a city switch. Tapping the sort or range
 * area opens a full-width popup list below divideView. Picking a row stores its position, updates
 * the label, closes the popup and passes a type number to the outside callback set through
 * setClickSortCallback or setClickFilterCallback. Each popup is built on its first show and then
 * reused, and both write the shared mAdapter field. initView runs in every constructor, and
 * onClick and both popups rely on the views it looks up.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.map.CalendarActivity;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.SwitchCityActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.SingleChoiceAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.Tools;
import com.login.R;

import java.io.Serializable;
import java.util.Date;

/**
 * Custom for moment filter view
 */

public class MonmentFilterView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private View view;
    private TextView sortTv,rangeTv,momentCityTv;
    private ImageView sortImg,switchCityImg,filterImg;
    private View divideView;
    private MPoint mPoint;

    private SortPopupWindow mSortPopupWindow;
    private FilterPopupWindow mFilterPopupWindow;

    /**
     * Sort labels. A row's position in the popup is the index stored in currSortPos, so the two
     * must keep the same order.
     */
    private int[] sortResId = {R.string.sNearby,R.string.sRecent,R.string.sLikes,R.string.sView,R.string.sRank};
    /**
     * Eight range labels with positions 0 to 7, which getFilterType maps one-to-one.
     */
    private int[] distanceResId = {R.string.distance1,R.string.distance2,R.string.distance3,R.string.distance4,
            R.string.distance5,R.string.distance6,R.string.distance7,R.string.sGlobalArea};

    private SingleChoiceAdapter mAdapter;
    private int currSortPos = 0;
    /**
     * Handed only to the sort popup's adapter. On a pick it records the row, shows its label,
     * closes the popup and forwards getSortType(p), which equals p for the five sort rows.
     */
    private ClickCallBack clickSortCallback = new ClickCallBack() {
        @Override
        public void onCallBack(int p) {
            currSortPos = p;
            sortTv.setText(sortResId[p]);
            mSortPopupWindow.dismiss();
            if(mClickSortCallback != null)
                mClickSortCallback.onCallBack(getSortType(p));
        }
    };

    /**
     * The default of 4 sets both the first range label shown and the row highlighted when the
     * range popup is first built.
     */
    private int currFilterPos = 4;
    /**
     * Same flow as clickSortCallback, for the range popup, forwarding getFilterType(p).
     */
    private ClickCallBack clickFilterCallback = new ClickCallBack() {
        @Override
        public void onCallBack(int p) {
            currFilterPos = p;
            rangeTv.setText(distanceResId[p]);
            mFilterPopupWindow.dismiss();
            if(mClickFilterCallback != null)
                mClickFilterCallback.onCallBack(getFilterType(p));
        }
    };
    /**
     * Outside listeners. While null, a pick only updates the label here.
     */
    private ClickCallBack mClickFilterCallback;
    private ClickCallBack mClickSortCallback;

    private FilterConditionBean filterBean;

    public MonmentFilterView(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        initView();
    }

    public MonmentFilterView(Context mContext, AttributeSet set) {
        super(mContext, set);
        this.mContext = mContext;
        initView();
    }

    public MonmentFilterView(Context mContext, AttributeSet set, int i) {
        super(mContext, set, i);
        this.mContext = mContext;
        initView();
    }

    /**
     * Only this constructor sets filterBean, which the reservation branches of onClick read for
     * room and date values.
     */
    public MonmentFilterView(Context mContext,FilterConditionBean filterBean) {
        super(mContext);
        this.filterBean = filterBean;
        this.mContext = mContext;
        initView();
    }

    public void initView(){
        // Inflated with attachToRoot false, so the root gets layout params from this view, and
        // then added by hand.
        view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.moment_sort, this,false);
        addView(view);
        // These three areas are the click targets set up here, and all of them go through onClick.
        view.findViewById(com.synoria.worldlist.R.id.moment_sort_layout).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.switch_city_layout).setOnClickListener(this);
        view.findViewById(com.synoria.worldlist.R.id.moment_filter_layout).setOnClickListener(this);

        sortTv = view.findViewById(R.id.sort_tv);
        sortTv.setText(sortResId[currSortPos]);
        rangeTv = view.findViewById(com.synoria.worldlist.R.id.range_tv);
        rangeTv.setText(distanceResId[currFilterPos]);
        sortImg = view.findViewById(com.synoria.worldlist.R.id.sort_img);
        switchCityImg = view.findViewById(com.synoria.worldlist.R.id.switch_city_img);
        filterImg = view.findViewById(com.synoria.worldlist.R.id.filter_img);
        divideView = view.findViewById(com.synoria.worldlist.R.id.divide_view);
        momentCityTv = view.findViewById(com.synoria.worldlist.R.id.moment_city);
    }

    public void setClickFilterCallback(ClickCallBack mClickFilterCallback) {
        this.mClickFilterCallback = mClickFilterCallback;
    }

    public void setClickSortCallback(ClickCallBack mClickSortCallback) {
        this.mClickSortCallback = mClickSortCallback;
    }

    public TextView getMomentCityTv() {
        return momentCityTv;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Opening either menu first clears the selected look of the city icon and city text.
        if(vId == com.synoria.worldlist.R.id.moment_sort_layout){
            switchCityImg.setSelected(false);
            momentCityTv.setSelected(false);
            showSortMenu(currSortPos);
        }

        if(vId == com.synoria.worldlist.R.id.moment_filter_layout) {
            switchCityImg.setSelected(false);
            momentCityTv.setSelected(false);
            showFilterMenu(currFilterPos);
        }

        // Acts as a toggle: a second tap closes the sort popup if it is showing, otherwise it
        // opens it.
        if(vId == com.synoria.worldlist.R.id.sort_layout){
            switchCityImg.setSelected(false);
            if(mSortPopupWindow != null && mSortPopupWindow.isShowing())
                mSortPopupWindow.dismiss();
            else
                showSortMenu(currSortPos);
        }else if(vId == com.synoria.worldlist.R.id.switch_city_layout){
            // Opens city switching. The new city is not applied here; momentCityTv is exposed so
            // callers can set it.
            SwitchCityActivity.actionStart(mContext);
        }else if(vId == R.id.filter_layout){
            // nothing to do for the filter layout itself
        }else if(vId == com.synoria.worldlist.R.id.reservation_people_layout){
            // Sends the people list built from the bean's room group, plus an isEventBus flag, to
            // the people screen.
            Intent it = new Intent(mContext, HotelPeopleSetActivity.class);
            it.putExtra("list",(Serializable) Tools.getPeoleListByRooms(filterBean.getRoomGroup()));
            it.putExtra("isEventBus",true);
            mContext.startActivity(it);
        }else if(vId == com.synoria.worldlist.R.id.reservation_date_layout){
            Intent it = new Intent(mContext, CalendarActivity.class);
            Bundle b = new Bundle();
            // The check-in and check-out values become Date objects through new Date(long), which
            // reads them as epoch milliseconds.
            b.putSerializable("firstdate",new Date(filterBean.getCheckIn()));
            b.putSerializable("lastdate",new Date(filterBean.getCheckOut()));
            it.putExtras(b);
            it.putExtra("isEventBus",true);
            mContext.startActivity(it);
        }

    }

    /**
     * Popup listing sortResId with row pos highlighted at build time. A tap on maskView closes it,
     * and closing clears sortImg, which showSortMenu had selected.
     */
    class SortPopupWindow extends PopupWindow{
        View maskView;
        SortPopupWindow(final int pos){
            View contentView = LayoutInflater.from(getContext()).inflate(com.synoria.worldlist.R.layout.popup_sort_layout, null);
            // Overwrites the shared mAdapter field, so it holds the adapter of whichever popup was
            // built last.
            mAdapter = new SingleChoiceAdapter(mContext, sortResId, pos,clickSortCallback);
            maskView = contentView.findViewById(com.synoria.worldlist.R.id.maskView);
            maskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            ListView sortListView = contentView.findViewById(com.synoria.worldlist.R.id.filter_list_view);
            sortListView.setAdapter(mAdapter);
            setContentView(contentView);
            setWidth(Tools.getScreenWidth(mContext));
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable lets the popup take key events such as Back; the background drawable is
            // set alongside it.
            setFocusable(true);
            setBackgroundDrawable(mContext.getDrawable(R.drawable.bg_black_transparent));
            // Applies the size, focus and background settings made above.
            update();

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortImg.setSelected(false);
                }
            });
        }
    }

    /**
     * Mirror of SortPopupWindow for the range labels, reporting through clickFilterCallback and
     * clearing filterImg when it closes.
     */
    class FilterPopupWindow extends PopupWindow{
        View maskView;
        FilterPopupWindow(final int pos){
            View contentView = LayoutInflater.from(getContext()).inflate(com.synoria.worldlist.R.layout.popup_sort_layout, null);
            mAdapter = new SingleChoiceAdapter(mContext, distanceResId, pos,clickFilterCallback);
            maskView = contentView.findViewById(com.synoria.worldlist.R.id.maskView);
            maskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            ListView filterListView = contentView.findViewById(com.synoria.worldlist.R.id.filter_list_view);
            filterListView.setAdapter(mAdapter);
            setContentView(contentView);
            setWidth(Tools.getScreenWidth(mContext));
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setBackgroundDrawable(mContext.getDrawable(R.drawable.bg_black_transparent));
            update();

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    filterImg.setSelected(false);
                }
            });
        }
    }

    /**
     * Marks the sort icon selected, builds the popup only on the first call (so selPos matters
     * only then), and shows it below divideView, moved 5 px left.
     */
    private void showSortMenu(int selPos){
        sortImg.setSelected(true);
        if(mSortPopupWindow == null){
            mSortPopupWindow = new SortPopupWindow(selPos);
        }

        // On API 24 and up the height is set to the screen space left below the divider, e.g.
        // heightPixels 1920 with rect.bottom 400 gives 1520. Below 24 the MATCH_PARENT height from
        // the constructor is kept.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            divideView.getGlobalVisibleRect(rect);
            int height = divideView.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            mSortPopupWindow.setHeight(height);
            mSortPopupWindow.showAsDropDown(divideView, -5, 0);
        } else {
            mSortPopupWindow.showAsDropDown(divideView, -5, 0);
        }
    }

    /**
     * Same steps as showSortMenu, using the range popup and filterImg.
     */
    private void showFilterMenu(int selPos){
        filterImg.setSelected(true);
        if(mFilterPopupWindow == null){
            mFilterPopupWindow = new FilterPopupWindow(selPos);
        }

        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            divideView.getGlobalVisibleRect(rect);
            int height = divideView.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            mFilterPopupWindow.setHeight(height);
            mFilterPopupWindow.showAsDropDown(divideView, -5, 0);
        } else {
            mFilterPopupWindow.showAsDropDown(divideView, -5, 0);
        }
    }

    /**
     * Returns pos unchanged for 0 to 7 and 0 for anything else, e.g. 5 gives 5 and 9 gives 0.
     */
    private int getFilterType(int pos) {
        int type = 0;
        switch (pos){
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
            case 6:
                type = 6;
                break;
            case 7:
                type = 7;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Returns pos unchanged for 0 to 6 and 0 otherwise. The sort list only produces 0 to 4.
     */
    private int getSortType(int pos) {
        int type = 0;
        switch (pos){
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
            case 6:
                type = 6;
                break;
            default:
                break;
        }
        return type;
    }


}
