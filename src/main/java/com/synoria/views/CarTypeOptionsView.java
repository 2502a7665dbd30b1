/*
 * Shows four car-type rows and a submit button for a taxi order, tracking the chosen type and its
 * price. Prices for the two types 11 and 14 arrive through setPriceState; until a success arrives
 * for a type, tapping its row only shows a wait toast, while the other two rows can be chosen at
 * any time. Each selection stores the type in currType, highlights that row, clears the others and
 * posts a SubwayCityEvent on the default EventBus. Price retry taps and the submit tap go to the
 * ClickCallBack from setClickCallBack, told apart by the argument: 0 for a retry, the button's id
 * for submit. resetPrice and initViewState return the rows to an unpriced or unselected state.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.SubwayCityEvent;
import com.synoria.taxi.bean.EstimateECabRideBean;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

public class CarTypeOptionsView extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private ImageView ordinaryTaxiImg,charmingImg,businessImg,luxuryImg;
    /**
     * Selected type; starts and is reset to 11 even though no row is highlighted then.
     */
    private int currType = 11;
    private TextView ordinaryTaxiTypeTv,charmingTypeTv,businessTypeTv,luxuryTypeTv;
    private TextView ordinaryTaxiPriceTv,charmingPriceTv,businessPriceTv,luxuryPriceTv;
    private TextView submitBtn;
    private String taxiPrice;
    private String charmingPrice;
    /**
     * Set only by a successful price for type 11 or 14, and required before that row can be
     * selected.
     */
    private boolean isTaxiGetPriceSuccess = false;
    private boolean isCharmingGetPriceSuccess = false;
    private ClickCallBack clickCallBack;
    public CarTypeOptionsView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public CarTypeOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CarTypeOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }
    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.car_type_option_view, null);
        view.findViewById(R.id.ll_ordinary_taxi_view).setOnClickListener(this);
        ordinaryTaxiImg = (ImageView) view.findViewById(R.id.ordinary_taxi_img);
        ordinaryTaxiTypeTv = (TextView) view.findViewById(R.id.ordinary_taxi_type_tv);
        ordinaryTaxiPriceTv = (TextView)view.findViewById(R.id.ordinary_taxi_price_tv);
        view.findViewById(R.id.ll_charming_view).setOnClickListener(this);
        charmingImg = (ImageView) view.findViewById(R.id.charming_img);
        charmingTypeTv = (TextView) view.findViewById(R.id.charming_type_tv);
        charmingPriceTv = (TextView)view.findViewById(R.id.charming_price_tv);
        view.findViewById(R.id.ll_business_view).setOnClickListener(this);
        businessImg = (ImageView) view.findViewById(R.id.business_img);
        businessTypeTv = (TextView) view.findViewById(R.id.business_type_tv);
        businessPriceTv = (TextView)view.findViewById(R.id.business_price_tv);
        // Prefixes the business price text from the layout with the sPriceAbout string once, at
        // inflation.
        String txt = businessPriceTv.getText().toString();
        businessPriceTv.setText(getContext().getString(com.login.R.string.sPriceAbout) + " " + txt);

        view.findViewById(R.id.ll_luxury_view).setOnClickListener(this);
        luxuryImg = (ImageView) view.findViewById(R.id.luxury_img);
        luxuryTypeTv = (TextView) view.findViewById(R.id.luxury_type_tv);
        luxuryPriceTv = (TextView)view.findViewById(R.id.luxury_price_tv);

        submitBtn = (TextView) view.findViewById(R.id.taxi_submit_btn);
        submitBtn.setOnClickListener(this);
        addView(view);
        initViewState();
    }

    /**
     * Only the taxi, VIP taxi and submit labels are reloaded from resources.
     */
    public void languageSwitch() {
        ordinaryTaxiTypeTv.setText(com.login.R.string.sTaxi);
        luxuryTypeTv.setText(com.login.R.string.sVIPTaxi);
        submitBtn.setText(com.login.R.string.sSubmit);
    }

    /**
     * The text is reset in both cases; a non-clickable button gets the gray divider colour in
     * place of the drawable background.
     */
    public void setSubmitBtnIsClickable(boolean isClickable) {
        submitBtn.setText(com.login.R.string.sSubmit);
        if (isClickable){
            submitBtn.setClickable(true);
            submitBtn.setBackgroundResource(com.login.R.drawable.btn_right_angle);
        }else {
            submitBtn.setClickable(false);
            submitBtn.setBackgroundColor(getResources().getColor(com.login.R.color.graydivider));
        }
    }

    /**
     * Puts both fetched prices back to loading and clears their flags, so taps on those rows show
     * the wait toast until new prices arrive; currType and the business and luxury rows are
     * unchanged.
     */
    public void resetPrice() {
        charmingPriceTv.setText(mContext.getString(com.login.R.string.sLoading));
        ordinaryTaxiPriceTv.setText(mContext.getString(com.login.R.string.sLoading));
        ordinaryTaxiImg.setSelected(false);
        ordinaryTaxiPriceTv.setSelected(false);
        ordinaryTaxiTypeTv.setSelected(false);

        charmingImg.setSelected(false);
        charmingPriceTv.setSelected(false);
        charmingTypeTv.setSelected(false);
        isTaxiGetPriceSuccess = false;
        isCharmingGetPriceSuccess = false;
    }

    /**
     * Null input is ignored, and only types 14 and 11 update a row. A success formats getCostMax
     * through UnitConvert and makes the price text non-clickable, so an earlier retry listener no
     * longer fires. A failure shows the retry text and a listener that reports 0 to the callback
     * and then disables itself, so one failure gives one retry until the next failure enables it
     * again.
     */
    public void setPriceState(EstimateECabRideBean estimateECabRideBean) {
        if (estimateECabRideBean != null) {
            if (estimateECabRideBean.isSuccess()) {
                estimateECabRideBean.getCurrency().equals("EUR");
                String successPrice = UnitConvert.getShowPriceWithUnit((float) estimateECabRideBean.getCostMax(), 2, true, true);
                if (estimateECabRideBean.geteCabCarType() == 14) {
                    charmingPrice = successPrice;
                    isCharmingGetPriceSuccess = true;
                    charmingPriceTv.setClickable(false);
                    charmingPriceTv.setText(successPrice);
                }else if (estimateECabRideBean.geteCabCarType() == 11) {
                    taxiPrice = successPrice;
                    isTaxiGetPriceSuccess = true;
                    ordinaryTaxiPriceTv.setClickable(false);
                    ordinaryTaxiPriceTv.setText(successPrice);
                }
            }else {
                if (estimateECabRideBean.geteCabCarType() == 14){
                    isCharmingGetPriceSuccess = false;
                    charmingPriceTv.setClickable(true);
                    charmingPriceTv.setText(mContext.getString(com.login.R.string.sClickToTryAgain));
                    charmingPriceTv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickCallBack != null){
                                clickCallBack.onCallBack(0);
                            }
                            charmingPriceTv.setClickable(false);
                        }
                    });
                }else if (estimateECabRideBean.geteCabCarType() == 11){
                    isTaxiGetPriceSuccess = false;
                    ordinaryTaxiPriceTv.setClickable(true);
                    ordinaryTaxiPriceTv.setText(mContext.getString(com.login.R.string.sClickToTryAgain));
                    ordinaryTaxiPriceTv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickCallBack != null){
                                clickCallBack.onCallBack(0);
                            }
                            ordinaryTaxiPriceTv.setClickable(false);
                        }
                    });
                }
            }
        }
    }
    public void setClickCallBack(ClickCallBack clickCallBack){
        this.clickCallBack = clickCallBack;
    }
    public void initViewState() {
        currType = 11;
        ordinaryTaxiImg.setSelected(false);
        ordinaryTaxiPriceTv.setSelected(false);
        ordinaryTaxiTypeTv.setSelected(false);

        charmingImg.setSelected(false);
        charmingPriceTv.setSelected(false);
        charmingTypeTv.setSelected(false);

        businessImg.setSelected(false);
        businessPriceTv.setSelected(false);
        businessTypeTv.setSelected(false);

        luxuryImg.setSelected(false);
        luxuryPriceTv.setSelected(false);
        luxuryTypeTv.setSelected(false);
    }

    public int getSelectedType() {
        return currType;
    }

    /**
     * Price of the selected row; starts at "0" and changes only when the taxi or charming row is
     * chosen, so picking business or luxury keeps the previous value.
     */
    String orderPrice = "0";

    /**
     * Prepends a fixed currency character to orderPrice.
     */
    public String getOrderPrice() {
        return "\u00A5" + orderPrice;
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.ll_ordinary_taxi_view) {
            if (isTaxiGetPriceSuccess) {
                currType = 11;
                orderPrice = taxiPrice;
                EventBus.getDefault().post(new SubwayCityEvent(currType));
                ordinaryTaxiImg.setSelected(true);
                ordinaryTaxiPriceTv.setSelected(true);
                ordinaryTaxiTypeTv.setSelected(true);

                charmingImg.setSelected(false);
                charmingPriceTv.setSelected(false);
                charmingTypeTv.setSelected(false);

                businessImg.setSelected(false);
                businessPriceTv.setSelected(false);
                businessTypeTv.setSelected(false);

                luxuryImg.setSelected(false);
                luxuryPriceTv.setSelected(false);
                luxuryTypeTv.setSelected(false);
            }else {
                Tools.showToast(mContext.getString(com.login.R.string.sPleaseWait));
            }
        }else if (vId == R.id.ll_charming_view) {
            if (isCharmingGetPriceSuccess) {
                currType = 14;
                orderPrice = charmingPrice;
                EventBus.getDefault().post(new SubwayCityEvent(currType));
                charmingImg.setSelected(true);
                charmingPriceTv.setSelected(true);
                charmingTypeTv.setSelected(true);

                businessImg.setSelected(false);
                businessPriceTv.setSelected(false);
                businessTypeTv.setSelected(false);

                luxuryImg.setSelected(false);
                luxuryPriceTv.setSelected(false);
                luxuryTypeTv.setSelected(false);

                ordinaryTaxiImg.setSelected(false);
                ordinaryTaxiPriceTv.setSelected(false);
                ordinaryTaxiTypeTv.setSelected(false);
            }else {
                Tools.showToast(mContext.getString(com.login.R.string.sPleaseWait));
            }
        }else if (vId == R.id.ll_business_view) {
            // The literals 02 and 03 are octal in Java, with values 2 and 3. These rows need no
            // price, so they are chosen without the success check and leave orderPrice as it was.
            currType = 02;
            EventBus.getDefault().post(new SubwayCityEvent(currType));
            businessImg.setSelected(true);
            businessPriceTv.setSelected(true);
            businessTypeTv.setSelected(true);

            charmingImg.setSelected(false);
            charmingPriceTv.setSelected(false);
            charmingTypeTv.setSelected(false);

            luxuryImg.setSelected(false);
            luxuryPriceTv.setSelected(false);
            luxuryTypeTv.setSelected(false);

            ordinaryTaxiImg.setSelected(false);
            ordinaryTaxiPriceTv.setSelected(false);
            ordinaryTaxiTypeTv.setSelected(false);
        }else if (vId == R.id.ll_luxury_view) {
            currType = 03;
            EventBus.getDefault().post(new SubwayCityEvent(currType));
            luxuryImg.setSelected(true);
            luxuryPriceTv.setSelected(true);
            luxuryTypeTv.setSelected(true);

            businessImg.setSelected(false);
            businessPriceTv.setSelected(false);
            businessTypeTv.setSelected(false);

            charmingImg.setSelected(false);
            charmingPriceTv.setSelected(false);
            charmingTypeTv.setSelected(false);

            ordinaryTaxiImg.setSelected(false);
            ordinaryTaxiPriceTv.setSelected(false);
            ordinaryTaxiTypeTv.setSelected(false);
        }else if (vId == R.id.taxi_submit_btn) {
            // Submit passes the button id, not 0, so the callback can tell it apart from a price
            // retry.
            if (clickCallBack != null){
                clickCallBack.onCallBack(view.getId());
            }
        }
    }

    /**
     * Distance in metres is rounded up to whole kilometres before scaling by 1.0, 1.5 and 2.0,
     * e.g. 2500 m gives 3 km and the values 3.0, 4.5 and 6.0, each passed to Tools.changeCurrency
     * with 2.
     */
    public void setPriceByDis(int disM){
        double disKm = (int) Math.ceil(disM / 1000.0);
        Tools.changeCurrency((float) (1.0 * disKm), 2);
        Tools.changeCurrency((float) (1.5 * disKm), 2);
        Tools.changeCurrency((float) (2.0 * disKm), 2);
    }
}
