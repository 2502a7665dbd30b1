/*
 * Lets the user set the hotel search distance, price range and star ratings, then saves the choice
 * and returns it. loadData copies the values of the incoming FilterConditionBean into fields,
 * initView wires the seek bar and range bar so that their listeners keep those fields current, and
 * initData sets the controls from the bean. On search, the fields are written to a new
 * DBFilterBean stored through FilterOperDb, copied back into the same FilterConditionBean,
 * returned as the activity result and posted on EventBus. The star list is shared with
 * HotelStarView, which reports changes through chooseStarCallback.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synoria.db.FilterOperDb;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.HotelStarView;
import com.synoria.views.RangeBar.RangeBar;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class HotelFilterActivity extends BaseActivity implements View.OnClickListener, ChooseStarCallback{

    private RangeBar priceBar;
    private SeekBar distanceSeek;
    private TextView maxPriceTv, minPriceTv;
    /**
     * Distances in km; the seek bar runs 0 to 30, and 30 is shown as "30km+".
     */
    private int maxDistance = 30, minDistance = 0;
    private int maxPrice = 1000, minPrice = 0;
    private int cityId;

    private boolean isBuxian;
    private Context context = this;
    /**
     * Thumb positions last reported by the price bar listener; they stay 0 until it reports.
     */
    private int leftIndex = 0, rightIndex = 0;
    private FilterConditionBean filterBean;
    /**
     * Handed to HotelStarView in initData and refilled in place by chooseStarCallback, so the view
     * and this activity keep the same list object.
     */
    List<Integer> selectStar = new LinkedList<Integer>();
    private TextView distanceMaxShow, distanceMinShow;
    private TextView topTitle;

    private HotelStarView hotelStarView;
    private TextView hotelStarTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_filter);
        // Runs in this order because loadData either keeps the incoming bean or creates an empty
        // one, and initView and initData both read it.
        filterBean = (FilterConditionBean)getIntent().getSerializableExtra("filterBean");
        loadData();
        initView();
        initData();
    }

    private void loadData(){
        if(filterBean != null){
            maxDistance = filterBean.getSearchDistance();
            // A stored distance of 100 is clamped to 30, the seek bar's maximum, both here and in
            // the bean that initData reads.
            if(maxDistance == 100){
                maxDistance = 30;
                filterBean.setSearchDistance(30);

            }
            minDistance = 0;
            maxPrice = filterBean.getMaxPrice();
            minPrice = filterBean.getMinPrice();
            isBuxian = filterBean.isBuxian();
            minPrice = filterBean.getMinPrice();
            maxPrice = filterBean.getMaxPrice();
            cityId = filterBean.getCityId();
            // With no incoming bean, selectStar stays the empty list created at field init.
            selectStar = filterBean.getSelectStar();
        }else{
            filterBean = new FilterConditionBean();
        }
    }

    private void initView() {
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sFilter);
        findViewById(com.login.R.id.viewId).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);

        distanceSeek = (SeekBar) findViewById(R.id.distance_seek);
        priceBar = (RangeBar) findViewById(R.id.price_seek);
        maxPriceTv = (TextView) findViewById(R.id.price_max_show);
        minPriceTv = (TextView) findViewById(R.id.price_min_show);
        distanceMaxShow = (TextView) findViewById(R.id.distance_max_show);
        distanceMinShow = (TextView) findViewById(R.id.distance_min_show);

        distanceMinShow.setText("0km");
        distanceSeek.setMax(30);
        distanceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is raised to 1, so the saved distance is never below 1 km.
                if(progress == 0){
                    progress = 1;
                }
                maxDistance = progress;
                if(progress == 30){
                    distanceMaxShow.setText(progress+"km+");
                }else{
                    distanceMaxShow.setText(progress+"km");
                }
            }
        });
        priceBar = Utils.initRangeBar(priceBar);
        priceBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                leftIndex = leftThumbIndex;
                rightIndex = rightThumbIndex;
                // Utils.showRangebar updates the two price labels; the prices are only taken when
                // it returns exactly two values, minimum first.
                List<Integer> mPriceList = Utils.showRangebar(maxPriceTv, minPriceTv, leftThumbIndex, rightThumbIndex);

                if(mPriceList != null && mPriceList.size() == 2) {
                    minPrice = mPriceList.get(0);
                    maxPrice = mPriceList.get(1);
                }
            }
        });

        hotelStarView = (HotelStarView)findViewById(R.id.star_view);
        hotelStarTip = (TextView)findViewById(R.id.illegeStarTip);
    }

    private void initData() {
        // Utils.getFilterBean runs before the prices are read back, so the fields hold whatever
        // values it leaves in the bean.
        filterBean = Utils.getFilterBean(filterBean, maxPriceTv);
        minPrice = filterBean.getMinPrice();
        maxPrice = filterBean.getMaxPrice();
        priceBar = Utils.initRangeBar(priceBar);
        // Restores the price thumbs saved by an earlier search through setThumbLeftIndex and
        // setThumbRightIndex.
        priceBar.setThumbIndices(filterBean.getThumbLeftIndex(), filterBean.getThumbRightIndex());

        distanceSeek.setMax(30);
        // When this value differs from the current progress, SeekBar calls onProgressChanged,
        // which also updates maxDistance.
        distanceSeek.setProgress(filterBean.getSearchDistance());
        if(filterBean.getSearchDistance()== 30){
            distanceMaxShow.setText(filterBean.getSearchDistance()+"km+");
        }else{
            distanceMaxShow.setText(filterBean.getSearchDistance()+"km");
        }
        // Passes this activity as the ChooseStarCallback, so star taps land in chooseStarCallback.
        hotelStarView.setData(context, selectStar, this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared application state field whenever this screen is destroyed.
        SynoriaApplication.currState = 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.btnBack || id == com.login.R.id.viewId) {
                finish();
        } else if (id == R.id.search_btn) {
                // An invalid star choice shows the tip and keeps the screen open;
                // chooseStarCallback hides the tip again once the choice becomes valid.
                if(!Tools.isSelectStarAvailable(selectStar)){
                    hotelStarTip.setVisibility(View.VISIBLE);
                    return;
                }
                Intent intent = new Intent();
                DBFilterBean dbFilterBean = new DBFilterBean();
                dbFilterBean.setCheckIn(filterBean.getCheckIn());
                dbFilterBean.setCheckOut(filterBean.getCheckOut());
                dbFilterBean.setCityId(cityId);
                dbFilterBean.setAdultCount(filterBean.getAdultCount());
                dbFilterBean.setChildCount(filterBean.getChildCount());
                dbFilterBean.setMaxPrice(maxPrice);
                dbFilterBean.setMinPrice(minPrice);
                // The distance range goes into the bean's coupon fields.
                dbFilterBean.setMaxCoupon(maxDistance);
                dbFilterBean.setMinCoupon(minDistance);
                dbFilterBean.setRoomGroup(filterBean.getRoomGroup());
                dbFilterBean.setCurrencyCode(SettingUtil.getInstance().getCurrency());

                // Star values are joined with commas, e.g. [3, 4, 5] becomes "3,4,5"; with no
                // stars the string is left unset.
                if(selectStar != null && selectStar.size() != 0){
                    String tempStr = "";
                    for(int i =0; i < selectStar.size(); i++){
                        tempStr += String.valueOf(selectStar.get(i));
                        if(i!= (selectStar.size() -1)){
                            tempStr += ",";
                        }
                    }
                    dbFilterBean.setStarListStr(tempStr);
                }
                dbFilterBean.setLeftIndex(leftIndex);
                dbFilterBean.setRightIndex(rightIndex);
                // Type 2 is the value this screen always writes for the saved filter row.
                dbFilterBean.setType(2);
                // The row is written before the result is returned, so it is stored even if the
                // caller ignores the result.
                FilterOperDb.getInstance().insert(dbFilterBean);
                filterBean.setMaxPrice(maxPrice);
                filterBean.setMinPrice(minPrice);
                // The same FilterConditionBean that came in through the Intent is updated and sent
                // back, with the distance stored as the search distance.
                filterBean.setSearchDistance(maxDistance);
                filterBean.setMinDiscount(minDistance);
                filterBean.setIsBuxian(isBuxian);
                filterBean.setCityId(cityId);
                filterBean.setThumbRightIndex(rightIndex);
                filterBean.setThumbLeftIndex(leftIndex);
                filterBean.setSelectStar(selectStar);
                intent.putExtra("filterBean", filterBean);
                setResult(RESULT_OK, intent);
                finish();
                // Posted after finish(), so EventBus subscribers get the same bean object that
                // went into the result Intent.
                EventBus.getDefault().post(filterBean);
        }

    }

    @Override
    public void chooseStarCallback(List<Integer> starPos) {
        // Clears and refills instead of assigning, so the list object given to HotelStarView stays
        // the same.
        selectStar.clear();
        selectStar.addAll(starPos);
        if(Tools.isSelectStarAvailable(selectStar)){
            hotelStarTip.setVisibility(View.GONE);
        }
    }

}
