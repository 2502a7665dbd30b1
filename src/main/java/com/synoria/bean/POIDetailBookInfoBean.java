/*
 * Serializable detail and booking record for a point of interest, made mostly of public fields.
 * Hotel accessors that take is3ds first pick one RateInfoBean from rateInfoBeanList through
 * getRateInfoBean, then read price, currency, allotment, refund policy, surcharges or fees from
 * it. Each one catches every exception and falls back to a default, such as 0, "", null, "CNY",
 * true or the configured currency, so failures never reach the caller. getHotelCoupon and
 * getGrossProfitOnline combine several of these readings, and getGrossProfitOnline also uses
 * getNights, which depends on checkIn and checkOut.
 */
package com.synoria.bean;

import android.text.TextUtils;

import com.common.beans.hotelbean.BedTypeBean;
import com.common.beans.hotelbean.ConvertedRateInfo;
import com.common.beans.hotelbean.HotelFeeBean;
import com.common.beans.hotelbean.HotelRoomResponseBean;
import com.common.beans.hotelbean.RateInfoBean;
import com.common.beans.hotelbean.Surcharge;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class POIDetailBookInfoBean implements Serializable{
	public String m_PartnerName = "";
	public String m_Summary = "";
	public float m_fRank = 0;
	public int m_nReviewNumber = 0;
	public String m_Detailinfo = "";
	/**
	 * Null by default, like m_lLocalPhotoIds and the other arrays below.
	 */
	public int[] m_localInfoPhotoIds = null;
	public float m_fPrice = 0;
	public int m_nUnit = 0; //Price unit
	public int m_nCoupon = 0;
	public String m_url = "";
	public long m_nCount = 0; //favorite count 
	public long m_lSmallPicId = 0;
	public long m_lBigPicId = 0;
	public int m_nPackageId = 0;
	public String m_sZipFullPath = "";
	public String m_sOnlineRelativePath = "";
	public long[] m_lLocalPhotoIds = null;
	public boolean m_bIsProduct = false;
	public long m_lProductId = 0;
	public String m_sBookingId = "";
	public long m_lTripId = 0;
	public float m_fx = 0;
	public float m_fy = 0;
	public RecommendationBean[] m_recommendationBeans = null;
	public int m_nSelectCount = 0;
	public boolean m_bIsLocal = true;
	/**
	 * Starts as an empty, non-null list, unlike the arrays.
	 */
	public List<PhotoInfo> m_strOnlineUrl = new ArrayList<PhotoInfo>();
	public boolean m_bHasMultiOptions = false;
	public ProductDetail[] m_priceInfoBeans = null;
	public String[][] m_MultiOptionsArray = null; //first dimension means product; second dimension means multiple option
	public boolean m_bHasMultiPrice = false;
	public boolean m_bHasOptions = true;
	
	public boolean isOnLine = false;
	public String m_sFreeServer = "";
	/*for getaround begin*/
	public int m_nMaxPeople = 0;
	public int m_nMaxChild = 0;
	/*for getaround end*/

    //for expedia begin
    public boolean m_bIsExpedia = false;
    public String supplierType;
    /**
     * Null until assigned. Every is3ds accessor reads through it, so each of them returns its
     * fallback until a list is set.
     */
    public List<RateInfoBean> rateInfoBeanList;
    public POIDetailBookInfoBean(){};

    /**
     * Returns the first rate whose type suits the mode. With is3ds true, "DirectAgency" rates are
     * skipped; with false, "MerchantStandard" rates are skipped; any other type, including a null
     * type, passes in both modes. For the list [DirectAgency, MerchantStandard], true returns the
     * second entry and false returns the first. Returns null when nothing matches, and throws
     * NullPointerException when the list itself is null, which the callers catch.
     */
    public RateInfoBean getRateInfoBean(boolean is3ds){
        for (int i = 0; i < rateInfoBeanList.size(); i++) {
            RateInfoBean rateInfoBean = rateInfoBeanList.get(i);
            if ((!TextUtils.equals(rateInfoBean.getRateType(), "MerchantStandard") || is3ds) &&
                    (!TextUtils.equals(rateInfoBean.getRateType(), "DirectAgency") || !is3ds))
                return rateInfoBean;
        }
        return null;
    }

    public BedTypeBean bedTypeBean;
    public List<BedTypeBean> bedTypeList;

    public HotelRoomResponseBean hotelRoomBean;
    /**
     * checkIn and checkOut are read by getNights as millisecond timestamps and stay 0 until set.
     */
    public long checkIn;//入住时间
    public long checkOut;//退房时间
    public String checkInInstruction;
    public String smokingPreferences;
    public String rateCode;
    public String roomArea;
    public String roomTypeCode;
    public String poiSequence;
    public String roomGroup;
    public String roomUrl;
    public String hotelId;
    public String hotelName;
    public String hotelAddress;
    public String hotelPhoneNumber;
    public boolean isOnlinePoi;
    public float m_fBasePrice;
    public float m_fSurchargeTotal;
    public float m_fTotalPrice;
    public int m_nLowPricePosition;
    public int m_nRank1Total;
    public int m_nRank2Total;
    public int m_nRank3Total;
    public int m_nRank4Total;
    public int m_nRank5Total;
    public String m_strCancelStr;
    public String m_strDescption;
    public Map<Integer, List<String>> options;

    /**
     * This field is separate from getCurrentAlloment(is3ds), which reads the allotment from the
     * chosen rate rather than from here.
     */
    public int currentAlloment;

    public String getRateKey(boolean is3ds){
        try {
            RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
            // Takes the key of the first room in the chosen rate. A null rate, a null group or an
            // empty room list all end in the catch and return "".
            return rateInfoBean.RoomGroup.getRoom().get(0).getRateKey();
        }catch (Exception e){

        }
        return "";
    }

    public float getHotelPrice(boolean is3ds){
        try {
            RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
            if (rateInfoBean != null) {
                if (is3ds) {
                    // Parses the average rate text as a float. Unparsable text or a missing rate
                    // gives 0.
                    return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getAverageRate());
                } else {
                    ConvertedRateInfo convertedRateInfo = rateInfoBean.ConvertedRateInfo;
                    return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getAverageRate());
                }
            }
        } catch (Exception e) {

        }
        return 0;
    }

    public int getHotelUnit(boolean is3ds){
        try {
        RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
        if(rateInfoBean != null) {
            if (is3ds) {
                // Maps the currency code to an int through UnitConvert. Without a rate, the user's
                // configured currency from SettingUtil is returned instead.
                return UnitConvert.getCurrencyByStr(rateInfoBean.ChargeableRateInfo.getCurrencyCode());
            } else {
                ConvertedRateInfo convertedRateInfo = rateInfoBean.ConvertedRateInfo;
                return UnitConvert.getCurrencyByStr(rateInfoBean.ChargeableRateInfo.getCurrencyCode());
            }
        }
        } catch (Exception e) {

        }
        return SettingUtil.getInstance().getCurrency();
    }

    public String getHotelCurrency(boolean is3ds){
        try {
        RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
        if(rateInfoBean != null) {
            if (is3ds) {
                // Returns the raw currency code. Both failure paths give "CNY".
                return rateInfoBean.ChargeableRateInfo.getCurrencyCode();
            } else {
                ConvertedRateInfo convertedRateInfo = rateInfoBean.ConvertedRateInfo;
                return rateInfoBean.ChargeableRateInfo.getCurrencyCode();
            }
        }
        } catch (Exception e) {
            return "CNY";
        }
        return "CNY";
    }

    public float getHotelBasePrice(boolean is3ds){
        try {
            RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
            if(rateInfoBean != null) {
                if (is3ds) {
                    // Same lookup as getHotelPrice, but it reads the average base rate.
                    return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getAverageBaseRate());
                } else {
                    ConvertedRateInfo convertedRateInfo = rateInfoBean.ConvertedRateInfo;
                    return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getAverageBaseRate());
                }
            }
        } catch (Exception e) {

        }
        return 0;
    }

    public int getCurrentAlloment(boolean is3ds){
        try {
        RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
        if(rateInfoBean != null) {
            return rateInfoBean.currentAllotment;
        }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Starts at 100, so with no matching rate the result is 100.
     */
    public int getHotelCoupon(boolean is3ds){
        int coupon = 100;
        try {
            RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
            if(rateInfoBean != null){
                // Display price over base price as a truncated percentage. For display 90 and base
                // 100 the result is 90; for 99.5 and 100 it is 99, which the next check turns into
                // 100. A base of 0 throws nothing: float division gives infinity or NaN, which the
                // cast turns into Integer.MAX_VALUE or 0.
                coupon = (int) (getHotelDisplayPrice(is3ds)/getHotelBasePrice(is3ds)*100);
            }
            if(coupon==99){//如果99则改为100
                coupon = 100;
            }
        }catch (Exception e){

        }
        return coupon;
    }

    /**
     * The three Viator accessors pass m_fPrice and m_nCoupon to Tools and never touch the rate
     * list.
     */
    public int getViatorCoupon() {
        return Tools.getViatorCoupon(m_fPrice, m_nCoupon);
    }

    public float getViatorShowPrice() {
        return Tools.getViatorShowPrice(m_fPrice);
    }

    public float getViatorOriPrice() {
        return Tools.getViatorOriPrice(m_fPrice, m_nCoupon);
    }

    //是否不可退款
    public boolean isNonRefundable(boolean is3ds){
        try {
            RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
            if(rateInfoBean != null)
                return rateInfoBean.nonRefundable;
        } catch (Exception e) {

        }
        // When no rate matches or reading fails, the rate is reported as non-refundable.
        return true;
    }

    public String getCancellationPolicyStr(boolean is3ds){
        try {
            RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
            if(rateInfoBean != null)
                return rateInfoBean.cancellationPolicy;
        } catch (Exception e) {

        }
        return "";
    }

    public List<Surcharge> getSurchargeList(boolean is3ds){
        try {
            RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
            if(is3ds){
                // rateInfoBean is not null-checked here. A missing rate or missing surcharges
                // throws inside the try, so callers get null, not an empty list.
                return rateInfoBean.ChargeableRateInfo.getSurcharges().Surcharge;

            }else {
                ConvertedRateInfo convertedRateInfo = rateInfoBean.ConvertedRateInfo;
                return rateInfoBean.ChargeableRateInfo.getSurcharges().Surcharge;

            }
        }catch (Exception e){

        }
        return null;
    }

    public List<HotelFeeBean> getHotelFeeList(boolean is3ds){
        try {
            RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
            // Same pattern as getSurchargeList: any missing link in the chain yields null.
            return rateInfoBean.HotelFees.HotelFee;
        }catch (Exception e){

        }
        return null;
    }

    public float getGrossProfitOnline(boolean is3ds) {
        float ret = 0;
        try {
            RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
            if(is3ds){
                // Any failure, including the steps after parsing, returns 0. The result depends on
                // checkIn and checkOut being set, through getNights.
                ret = Float.parseFloat(rateInfoBean.ChargeableRateInfo.getGrossProfitOnline());
            }else {
                ConvertedRateInfo convertedRateInfo = rateInfoBean.ConvertedRateInfo;
                ret = Float.parseFloat(rateInfoBean.ChargeableRateInfo.getGrossProfitOnline());
            }
            float tip=Tools.operFloat(ret,0.6f,3);//按0.6的比例计算
            tip=Tools.operFloat(tip, getNights(),4);//乘以入住天数
            ret = tip;

        }catch (Exception e){
            return 0;
        }
        return ret;
    }

    public float getSurchargeTotal(boolean is3ds) {
        float ret = 0;
        try {
            RateInfoBean rateInfoBean = getRateInfoBean(is3ds);
            if(rateInfoBean != null){
                if(is3ds){
                    // Without a matching rate, or on a parse failure, the total stays 0.
                    ret = Float.parseFloat(rateInfoBean.ChargeableRateInfo.getSurchargeTotal());
                }else {
                    ConvertedRateInfo convertedRateInfo = rateInfoBean.ConvertedRateInfo;
                    ret = Float.parseFloat(rateInfoBean.ChargeableRateInfo.getSurchargeTotal());
                }
            }
        }catch (Exception e){

        }
        return ret;
    }

    /**
     * Days between the millisecond timestamps, rounded, so a one-hour daylight saving shift does
     * not change the count: 23 h gives 1. Negative if checkOut precedes checkIn.
     */
    public int getNights(){
        // For example, timestamps exactly three days apart give 259,200,000 ms, which is 3 nights.
        return (int) Math.round((checkOut - checkIn) / (24 * 60 * 60 * 1000.0));
    }

    public float getHotelDisplayPrice(boolean is3ds) {

        // Currently identical to getHotelPrice. getHotelCoupon uses it as the numerator of its
        // ratio.
        return getHotelPrice(is3ds);

    }
    //for expedia end

	public int m_OrigPoitype = 0;// define origin poi type //定义原始Poi类型


	/*
	 * Sponsored type and Recommended type
	 * 赞助类型和推荐类型
	 */
	public int m_poiSponsorType = 0; //1.Sponsored|2.Best Sponsored poi type
	public int m_poiRecommendedType = 0;  //1.Recommended|2.Best Recommended poi type

}
