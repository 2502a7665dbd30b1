package com.synoria.map.logics;

import com.common.jnibean.RecommendPOIBean;
import com.synoria.bean.LocomotionFilterBean;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * Static filters that take a POI list and a FilterConditionBean and return a new list of the POIs
 * that pass. The input lists are only read.
 */
public class FilterLogic
{
    /**
     * Filter the given list of recommended POIs based on the provided filter conditions.
     * 
     * This method filters the restaurant POIs by cuisine type, discount range and price range according to the
     * filter conditions. If all cuisines are selected, the cuisine type is not checked.
     * 
     * @param poiList The list of POIs to be filtered.
     * @param filterConditionBean The filter conditions, including cuisine types, discount range, and price range.
     * @return A filtered list of POIs matching the given filter conditions.
     */
    public static List<RecommendPOIBean> filterRestaurant(List<RecommendPOIBean> poiList,
            FilterConditionBean filterConditionBean)
    {
        List<RecommendPOIBean> filteredPoiList = new ArrayList<RecommendPOIBean>();
        
        // A null or empty poiList yields a new empty list. Otherwise filterConditionBean must be
        // non-null, because its getters are called.
        if (poiList != null && poiList.size() > 0)
        {
            // Collect selected cuisine IDs from the filter condition.
            List<CuisineFilterBean> cuisineList = filterConditionBean.getCuisinesFilterList();
            List<Object> selectedCuisineList = new ArrayList<Object>();
            if (cuisineList != null && cuisineList.size() > 0)
            {
                int cuisineListSize = cuisineList.size();
                for (int i = 0; i < cuisineListSize; i++)
                {
                    // Ids are later matched with List.contains, which uses equals, so getId and
                    // m_nStarCuisine must box to equal values of the same type.
                    selectedCuisineList.add(cuisineList.get(i).getId());
                }
            }
            
            // Get the minimum and maximum discount range.
            int minDiscount = filterConditionBean.getMinDiscount();
            int maxDiscount = filterConditionBean.getMaxDiscount();

            // Get the minimum and maximum price range.
            int minPrice = filterConditionBean.getMinPrice();
            int maxPrice = filterConditionBean.getMaxPrice();

            int currency = SettingUtil.getInstance().getCurrency();
            // For currency 0, a maxPrice of 2000 is the value isPriceFilterSet treats as no upper
            // bound, and widening it to 20000000 lets every price through. Currencies 1 to 3 use
            // 300 the same way. Other currencies keep maxPrice as given.
            switch (currency)
            {
                // Adjust maxPrice based on the currency type.
                case 0:
                    if (maxPrice == 2000)
                    {
                        maxPrice = 20000000;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    if (maxPrice == 300)
                    {
                        maxPrice = 300000;
                    }
                    break;
                default:
                    break;
            }
            // Both limits are converted once with the first POI's m_nUnit and then applied to
            // every POI. The int cast drops any fraction of the converted value.
            RecommendPOIBean firstPoiBean = poiList.get(0);
            int maxPriceLimit = (int) Tools.changeUICurrency(maxPrice, firstPoiBean.m_nUnit);
            int minPriceLimit = (int) Tools.changeUICurrency(minPrice, firstPoiBean.m_nUnit);  
            filterConditionBean.getPeopleCount();
            
            int listSize = poiList.size();
            for (int i = 0; i < listSize; i++)
            {
                // Iterate through POIs and filter by cuisine type, discount and price range.
                RecommendPOIBean poiBean = poiList.get(i);
                // A negative price counts as 0, so it passes only when minPriceLimit is 0 or less.
                int price = poiBean.m_nPrice;
                if(price < 0){
                	price = 0;
                }
                // When all cuisines are selected, every POI passes this check whatever its
                // m_nStarCuisine.
                if ((selectedCuisineList.contains(poiBean.m_nStarCuisine) || filterConditionBean
                        .isSelectedAllCuisines()))
                {
                    // The discount compared is 100 - m_nCoupon, inclusive at both ends. For
                    // example, m_nCoupon 85 gives 15, which is kept when minDiscount <= 15 <=
                    // maxDiscount.
                    if (100 - poiBean.m_nCoupon >= minDiscount && 100 - poiBean.m_nCoupon <= maxDiscount)
                    {
                        if (price >= minPriceLimit && price <= maxPriceLimit)
                        {
                            filteredPoiList.add(poiBean);
                        }
                    }

                }
            }
            
        }
        
        return filteredPoiList;
    }
    
    /**
     * Filter the given list of RecommendPOIBean based on the provided FilterConditionBean.
     * 
     * @param poiList A list of RecommendPOIBean to be filtered.
     * @param filterConditionBean The FilterConditionBean containing filter conditions.
     * @return A filtered list of RecommendPOIBean.
     */
    public static List<RecommendPOIBean> filterHotel(List<RecommendPOIBean> poiList, FilterConditionBean filterConditionBean)
    {
        // Check if the filterConditionBean is null; return the original list if so.
        if(filterConditionBean == null)
            return poiList;
        
        // A null or empty poiList gives a new empty list here, whereas a null filter above hands
        // back poiList itself.
        List<RecommendPOIBean> filteredPoiList = new ArrayList<RecommendPOIBean>();
        
        if (poiList != null && poiList.size() > 0){
            // Retrieve adult and child counts from the filter condition.
            int adultCount = filterConditionBean.getAdultCount();
            int childCount = filterConditionBean.getChildCount();
            
            // Get the minimum and maximum discount range.
            int minDiscount = filterConditionBean.getMinDiscount();
            int maxDiscount = filterConditionBean.getMaxDiscount();
            
            // Get the minimum and maximum price range.
            int minPrice = filterConditionBean.getMinPrice();
            int maxPrice = filterConditionBean.getMaxPrice();
            
            int currency = SettingUtil.getInstance().getCurrency();
            switch (currency)
            {
                // Adjust maxPrice based on the currency type.
                case 0:
                    if (maxPrice == 2000)
                    {
                        maxPrice = 20000000;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    if (maxPrice == 300)
                    {
                        maxPrice = 300000;
                    }
                    break;
                default:
                    break;
            }
            RecommendPOIBean firstPoiBean = poiList.get(0);
            // Limits are converted with UnitConvert.getCurrentCurrency() rather than a POI's
            // m_nUnit, and the int cast drops any fraction.
            int maxPriceLimit = (int) Tools.changeUICurrency(maxPrice, UnitConvert.getCurrentCurrency());
            int minPriceLimit = (int) Tools.changeUICurrency(minPrice, UnitConvert.getCurrentCurrency());
            
            int poiListSize = poiList.size();
            // Iterate through the original POI list and apply filters.
            for (int i = 0; i < poiListSize; i++)
            {
                RecommendPOIBean poiBean = poiList.get(i);
                // The Expedia price stays a float, and a negative one counts as 0.
                float expediaPrice = poiBean.getExpediaPrice();
                if(expediaPrice < 0){
                	expediaPrice = 0;
                }
                // A null or empty star selection lets every star level pass, so contains below is
                // only reached on a non-empty selection.
                boolean isSelectedAllStar = (filterConditionBean.getSelectStar() == null ||filterConditionBean.getSelectStar().size() == 0 ? true : false);
                if(isSelectedAllStar || filterConditionBean.getSelectStar().contains(poiBean.m_nStarCuisine))
                {
                    // Same discount value as the other filters: 100 - m_nCoupon must fall within
                    // minDiscount..maxDiscount.
                    if (Tools.rangeInDefined(100 - poiBean.m_nCoupon, minDiscount, maxDiscount))
                    {
                        // POIs without an Expedia price are not checked against the price range.
                    	if (!poiBean.m_bHasExpediaPrice || Tools.rangeInDefined(expediaPrice, minPriceLimit, maxPriceLimit))
                        {
                            filteredPoiList.add(poiBean);
                        }
                    }
                }
            }
        }
        
        return filteredPoiList;
    }
    
    /**
     * Filters the given list of RecommendPOIBean by discount range and price range.
     * 
     * @param poiList The list of RecommendPOIBean to be filtered.
     * @param filterConditionBean The filter conditions to apply.
     * @return A filtered list of RecommendPOIBean.
     */
    public static List<RecommendPOIBean> filterCoupon(List<RecommendPOIBean> poiList, FilterConditionBean filterConditionBean)
    {
        // Same rules as filterRestaurant without the cuisine check: a null or empty list gives an
        // empty list, limits use the first POI's m_nUnit, and negative prices count as 0.
        List<RecommendPOIBean> filteredPoiList = new ArrayList<RecommendPOIBean>();
        
        if (poiList != null && poiList.size() > 0)
        {
            // Get the minimum and maximum discount range.
            int minDiscount = filterConditionBean.getMinDiscount();
            int maxDiscount = filterConditionBean.getMaxDiscount();

            
            // Get the minimum and maximum price range.
            int minPrice = filterConditionBean.getMinPrice();
            int maxPrice = filterConditionBean.getMaxPrice();
            
            int currency = SettingUtil.getInstance().getCurrency();
            switch (currency)
            {
                // Adjust maxPrice based on the currency type.
                case 0:
                    if (maxPrice == 2000)
                    {
                        maxPrice = 20000000;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    if (maxPrice == 300)
                    {
                        maxPrice = 300000;
                    }
                    break;
                default:
                    break;
            }
            
            RecommendPOIBean firstPoiBean = poiList.get(0);
            int maxPriceLimit = (int) Tools.changeUICurrency(maxPrice, firstPoiBean.m_nUnit);
            int minPriceLimit = (int) Tools.changeUICurrency(minPrice, firstPoiBean.m_nUnit);
            
            int poiListSize = poiList.size();
            for (int i = 0; i < poiListSize; i++)
            {
                RecommendPOIBean poiBean = poiList.get(i);
                int price = poiBean.m_nPrice;
                if(price < 0){
                	price = 0;
                }
                
                // Keep the POI when both its discount and its price are within the filter ranges.
                if (Tools.rangeInDefined(100 - poiBean.m_nCoupon, minDiscount, maxDiscount))
                {
                	if (Tools.rangeInDefined(price, minPriceLimit, maxPriceLimit)) 
                    {
                        filteredPoiList.add(poiBean);
                    }
                }
                
            }
            
        }
        return filteredPoiList;
    }
    
    /**
     * Filter a list of POIs based on the given filter conditions.
     *
     * @param poiList           The original POI list.
     * @param filterConditionBean    The filter conditions.
     * @return A filtered list of POIs.
     */
    public static List<RecommendPOIBean> filterTicket(List<RecommendPOIBean> poiList, FilterConditionBean filterConditionBean){
        // Same checks as filterCoupon, with the discount and price bounds compared inclusively in
        // one condition.
        List<RecommendPOIBean> filteredPoiList = new ArrayList<RecommendPOIBean>();
        
        if (poiList != null && poiList.size() > 0)
        {
            // Get the minimum and maximum discount range.
            int minDiscount = filterConditionBean.getMinDiscount();
            int maxDiscount = filterConditionBean.getMaxDiscount();
            
            // Get the minimum and maximum price range.
            int minPrice = filterConditionBean.getMinPrice();  
            int maxPrice = filterConditionBean.getMaxPrice();
            
            int currency = SettingUtil.getInstance().getCurrency();
            switch (currency)
            {
                // Adjust maxPrice based on the currency type.
                case 0:
                    if (maxPrice == 2000)
                    {
                        maxPrice = 20000000;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    if (maxPrice == 300)
                    {
                        maxPrice = 300000;
                    }
                    break;
                default:
                    break;
            }
            
            RecommendPOIBean firstPoiBean = poiList.get(0);
            int maxPriceLimit = (int) Tools.changeUICurrency(maxPrice, firstPoiBean.m_nUnit);            
            int minPriceLimit = (int) Tools.changeUICurrency(minPrice, firstPoiBean.m_nUnit);
            
            int poiListSize = poiList.size();
            for (int i = 0; i < poiListSize; i++){
                RecommendPOIBean poiBean = poiList.get(i);
                int price = poiBean.m_nPrice;
                if(price < 0){
                	price = 0;
                }
                // Keep the POI when both its discount and its price are within the filter ranges.
                if ((100 - poiBean.m_nCoupon >= minDiscount && 100 - poiBean.m_nCoupon <= maxDiscount 
                        && price >= minPriceLimit && price<= maxPriceLimit)) 
                    
                {
                    filteredPoiList.add(poiBean);
                }                
            }
            
        }
        return filteredPoiList;
    }
    
    /**
     * Filters trips by discount, price and locomotion type. A null or empty list gives a new empty
     * list, and limits use the first POI's m_nUnit.
     */
    public static List<RecommendPOIBean> filterTrip(List<RecommendPOIBean> poiList, FilterConditionBean filterConditionBean){
        List<RecommendPOIBean> filteredPoiList = new ArrayList<RecommendPOIBean>();
        
        if (poiList != null && poiList.size() > 0)
        {
            // Get the minimum and maximum discount range.
            int minDiscount = filterConditionBean.getMinDiscount();
            int maxDiscount = filterConditionBean.getMaxDiscount();
            
            // Get the minimum and maximum price range.
            int minPrice = filterConditionBean.getMinPrice();   
            int maxPrice = filterConditionBean.getMaxPrice();
            
            int currency = SettingUtil.getInstance().getCurrency();
            switch (currency)
            {
                // Adjust maxPrice based on the currency type.
                case 0:
                    if (maxPrice == 2000)
                    {
                        maxPrice = 20000000;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    if (maxPrice == 300)
                    {
                        maxPrice = 300000;
                    }
                    break;
                default:
                    break;
            }
            
            RecommendPOIBean firstPoiBean = poiList.get(0);
            int maxPriceLimit = (int) Tools.changeUICurrency(maxPrice, firstPoiBean.m_nUnit);
            int minPriceLimit = (int) Tools.changeUICurrency(minPrice, firstPoiBean.m_nUnit);
            
            int poiListSize = poiList.size();
            for (int i = 0; i < poiListSize; i++){
                RecommendPOIBean poiBean = poiList.get(i);
                int price = poiBean.m_nPrice;
                if(price < 0){
                	price = 0;
                }
                // A fresh bean with only the id set is matched through List.contains, so a POI
                // matches only if LocomotionFilterBean.equals treats it as equal to a selected
                // bean.
                LocomotionFilterBean bean = new LocomotionFilterBean();
                bean.setId(poiBean.m_nStarCuisine);

                // Keep the POI when discount and price are in range and its locomotion type is selected.
                if ((Tools.rangeInDefined(100 - poiBean.m_nCoupon, minDiscount, maxDiscount) && Tools.rangeInDefined(price, minPriceLimit, maxPriceLimit))
                        && (filterConditionBean.getLocomotionFilterBeanList().contains(bean) || filterConditionBean.isSelectedAllLocomotion())) 
                    
                {
                    filteredPoiList.add(poiBean);
                }                
            }
            
        }
        return filteredPoiList;
    }
    
    /**
     * Determine whether a min or max price filter is set in the given filter conditions.
     * 
     * @param filterConditionBean The filter conditions.
     * @return true if a min or max price is set, false otherwise.
     */
    public static boolean isPriceFilterSet(FilterConditionBean filterConditionBean)
    {
        boolean isPriceFilterSet = false;
        
        int minPrice = filterConditionBean.getMinPrice();
        int maxPrice = filterConditionBean.getMaxPrice();
        
        // Here the no-upper-bound value becomes 0. For example, currency 0 with min 0 and max 2000
        // returns false, while max 1500 returns true.
        int currency = SettingUtil.getInstance().getCurrency();
        switch (currency)
        {
            case 0:
                if (maxPrice == 2000)
                {
                    maxPrice = 0;
                }
                break;
            case 1:
            case 2:
            case 3:
                if (maxPrice == 300)
                {
                    maxPrice = 0;
                }
                break;
            default:
                break;
        }
        
        isPriceFilterSet = (minPrice > 0 || maxPrice > 0) ? true : false;
        
        return isPriceFilterSet;
    }
    
    /**
     * Determine whether the given price is within the valid range specified by the filtering conditions.
     * @param price             The price to be checked.
     * @param filterConditionBean  The filtering conditions containing min and max price.
     * @return true if the price is within the valid range, false otherwise.
     */
    public static boolean isValidFilterdPrice(int price, FilterConditionBean filterConditionBean)
    {
        boolean isValidPrice = true;
        
        // Zero or negative prices are always rejected, whatever the range.
        if (price <= 0)
        {
            isValidPrice = false;
            return isValidPrice;
        }
        
        // Limits are used as given, with no currency conversion, and a limit of 0 or less disables
        // that side. For example, currency 0 with min 50 and max 2000 accepts 3000 but rejects 40.
        int minPrice = filterConditionBean.getMinPrice();
        int maxPrice = filterConditionBean.getMaxPrice();
        int currency = SettingUtil.getInstance().getCurrency();
        switch (currency)
        {
            case 0:
                if (maxPrice == 2000)
                {
                    maxPrice = 0;
                }
                break;
            case 1:
            case 2:
            case 3:
                if (maxPrice == 300)
                {
                    maxPrice = 0;
                }
                break;
            default:
                break;
        }
        
        if (minPrice > 0)
        {
            if (price < minPrice)
            {
                isValidPrice = false;
            }
        }
        if (maxPrice > 0)
        {
            if (price > maxPrice)
            {
                isValidPrice = false;
            }
        }
        
        return isValidPrice;
    }
}
