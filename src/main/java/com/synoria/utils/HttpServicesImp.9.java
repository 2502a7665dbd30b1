package com.synoria.utils;
import android.text.TextUtils;

import com.amazonaws.util.StringUtils;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.tools.HeaderUtils;
import com.synoria.bean.viator.AgeBand;
import com.synoria.bean.viator.CalculateItem;
import com.synoria.bean.viator.ViatorBookerBean;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.bean.viator.ViatorPayDetailBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import java.util.List;

@SuppressWarnings("deprecation")
public class HttpServicesImp {
	/**
	 * Callback for most requests. It gets the response text and a flag telling whether the result
	 * came from cache.
	 */
	public static interface HttpRequestCallBack {
		public void onSuccess(String result, boolean bCache);
	
		public void onFailure(HttpException error, String msg);
	}
	/**
	 * Same shape as HttpRequestCallBack but a separate type. discoverNewFriends takes this one, so
	 * a HttpRequestCallBack cannot be passed there.
	 */
	public static interface HttpRequestCallBack2 {
		public void onSuccess(String result, boolean bCache);
	
		public void onFailure(HttpException error, String msg);
	}
	
	/**
	 * Channel sent with requests signed by getUserSignSHA1.
	 */
	private String userChannel = "user_module";
	/**
	 * Channel sent with requests signed by getViatorSignSHA1.
	 */
	private String viatorChannel  = "viator_module";
	/**
	 * Passed to every HttpUtils created in this class.
	 */
	private int timeout=15000;

	

	
	/*****************expedia*******************/

	public void searchExpediaHotelByLocation(String requestCurren, double northLatitude,double eastLongitude, int searchRadius,String searchRadiusUnit,String arrivalDate, String departureDate, int pageCount, String roomGroup,boolean isNextPage, String sort, float minGrade,float maxGrade,String hotelType,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		String customerIpAddress = HeaderUtils.getPhoneHeader().getIpAddress();
		// The IP field is sent only when the header holds a non-blank value; blank or null leaves
		// the parameter out.
		if(!StringUtils.isBlank(customerIpAddress))
		{
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		
		String customUserName =HeaderUtils.getPhoneHeader().getVersionName();
		String customUserClient =HeaderUtils.getPhoneHeader().getClient();
		// Built as "<prefix>/<versionName> (<client>) " with a trailing space. For example,
		// versionName "3.2" and client "android" give "…/3.2 (android) ".
		String customerUserAgent = "boobuz/"+customUserName+" ("+customUserClient+") ";
		
		params.addQueryStringParameter("customerUserAgent", customerUserAgent);
		// Appending "" turns a null argument into the literal text "null", so a null here is sent
		// rather than omitted.
		params.addQueryStringParameter("locale", requestCurren+"");
		params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr()+"");
		
		params.addQueryStringParameter("latitude", northLatitude+"");
		params.addQueryStringParameter("longitude", eastLongitude+"");
		params.addQueryStringParameter("searchRadius", searchRadius+"");
		params.addQueryStringParameter("searchRadiusUnit", searchRadiusUnit+"");
		params.addQueryStringParameter("arrivalDate", arrivalDate+"");
		params.addQueryStringParameter("departureDate", departureDate+"");
		params.addQueryStringParameter("numberOfResults", pageCount+"");
		params.addQueryStringParameter("RoomGroup",roomGroup);
		params.addQueryStringParameter("sort", sort);
		
		params.addQueryStringParameter("options", "ROOM_RATE_DETAILS");
		params.addQueryStringParameter("includeDetails", "1");
		params.addQueryStringParameter("rateType", "MerchantStandard|DirectAgency");
		// Sent as "true" or "false"; this flag is always present.
		params.addQueryStringParameter("moreResultsAvailable", isNextPage+"");
		// Zero means no lower bound and leaves minRate out. Any other value is sent in float form,
		// so 50f becomes "50.0". A -0f also compares equal to 0f and is left out.
		if(minGrade!=0f)
		{
			params.addQueryStringParameter("minRate", minGrade+"");
		}
		// Zero means no upper bound and leaves maxRate out.
		if(maxGrade!=0f)
		{
			params.addQueryStringParameter("maxRate", maxGrade+"");
		}
		// Null or empty hotelType leaves propertyCategory out entirely.
		if(!TextUtils.isEmpty(hotelType))
		{
			params.addQueryStringParameter("propertyCategory", hotelType+"");
		}
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"hotel/searchExpediaHotelByLocation.do",params,callBack,"searchExpediaHotelByLocation");
	}
	
	public void queryMoreHotelByLocation(String requestCurren, String sessionId,String cacheKey, String cacheLocation,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		String customerIpAddress = HeaderUtils.getPhoneHeader().getIpAddress();
		if(!StringUtils.isBlank(customerIpAddress))
		{
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		
		String customUserName =HeaderUtils.getPhoneHeader().getVersionName();
		String customUserClient =HeaderUtils.getPhoneHeader().getClient();
		String customerUserAgent = "boobuz/"+customUserName+" ("+customUserClient+") ";	
		
		params.addQueryStringParameter("customerUserAgent", customerUserAgent);
		
		// Logs the same session id that is sent on the next line.
		Debuglog.d("queryMoreHotelByLocation-customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
		
		// Paging relies on the session id from the header together with cacheKey and cacheLocation
		// from the previous search response.
		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
	
		params.addQueryStringParameter("locale", requestCurren+"");
		params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr()+"");
		// A null cacheKey or cacheLocation is sent as the text "null".
		params.addQueryStringParameter("cacheKey", cacheKey+"");
		params.addQueryStringParameter("cacheLocation", cacheLocation+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"hotel/queryMoreHotelByLocation.do",params,callBack,"queryMoreHotelByLocation");
	}
	
	public void searchExpediaHotelByIdList(String requestCurren, String searchType,String eanHotelIds, String arrivalDate, String departureDate, int numberOfResults, String roomGroup,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		
		String customerIpAddress = HeaderUtils.getPhoneHeader().getIpAddress();
		if(!StringUtils.isBlank(customerIpAddress))
		{
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		
		String customUserName =HeaderUtils.getPhoneHeader().getVersionName();
		String customUserClient =HeaderUtils.getPhoneHeader().getClient();
		String customerUserAgent = "boobuz/"+customUserName+" ("+customUserClient+") ";
		
		params.addQueryStringParameter("customerUserAgent", customerUserAgent);
		
		params.addQueryStringParameter("locale", requestCurren+"");
		params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr());
		params.addQueryStringParameter("hotelIdList", eanHotelIds+"");
		params.addQueryStringParameter("includeDetails", "false");
		params.addQueryStringParameter("arrivalDate", arrivalDate+"");
		params.addQueryStringParameter("departureDate", departureDate+"");
		params.addQueryStringParameter("numberOfResults", numberOfResults+"");
		params.addQueryStringParameter("RoomGroup",roomGroup+"");		
		params.addQueryStringParameter("options", "ROOM_RATE_DETAILS");
		params.addQueryStringParameter("rateType", "MerchantStandard|DirectAgency");

		HttpUtils httpUtils = new HttpUtils(timeout);
		// This and the following hotel calls build their URL from CommonVersionDef.SERVICEURL. The
		// two search calls above use VersionDef.SERVICEURL.
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,CommonVersionDef.SERVICEURL+"hotel/searchExpediaHotelByIdList.do",params,callBack,"searchExpediaHotelByIdList.do");
	}
	
	public void searchExpediaAvailableRoom(String hotelId, String arrivalDate, String departureDate,String roomGroup,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		String customerIpAddress = HeaderUtils.getPhoneHeader().getIpAddress();
		if(!StringUtils.isBlank(customerIpAddress))
		{
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		String customUserName =HeaderUtils.getPhoneHeader().getVersionName();
		String customUserClient =HeaderUtils.getPhoneHeader().getClient();
		String customerUserAgent = "boobuz/"+customUserName+" ("+customUserClient+") ";
		params.addQueryStringParameter("customerUserAgent", customerUserAgent);

		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
		// The locale comes from Tools.getHotelLocale rather than from an argument.
		params.addQueryStringParameter("locale", Tools.getHotelLocale()+"");
		params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr());
		params.addQueryStringParameter("hotelId", hotelId+"");
		params.addQueryStringParameter("includeDetails", "false");
		params.addQueryStringParameter("arrivalDate", arrivalDate+"");
		params.addQueryStringParameter("departureDate", departureDate+"");
		// options is a comma-separated list, while rateType below uses "|" between values. Keep
		// each separator as written.
		params.addQueryStringParameter("options","HOTEL_DETAILS,ROOM_TYPES,ROOM_AMENITIES,PROPERTY_AMENITIES");
		params.addQueryStringParameter("RoomGroup", roomGroup+"");
		params.addQueryStringParameter("includeRoomImages", "true");
		params.addQueryStringParameter("rateType", "MerchantStandard|DirectAgency");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,CommonVersionDef.SERVICEURL+"hotel/searchExpediaAvailableRoom.do",params,callBack,"searchExpediaAvailableRoom.do");	
	}
	
	/**
	 * Unlike the other hotel calls, this one sends no IP, user agent or session id. Locale and
	 * currency come straight from the caller.
	 */
	public void checkExpediaRoomPayment(String locale, String currencyCode, long hotelId, String arrivalDate, String departureDate,String roomGroup,String rateCode,String roomTypeCode, boolean includeDetails,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("locale",locale+"");
		params.addQueryStringParameter("currencyCode", currencyCode+"");
		params.addQueryStringParameter("hotelId", hotelId+"");
		params.addQueryStringParameter("includeDetails", "false");
		params.addQueryStringParameter("arrivalDate", arrivalDate+"");
		params.addQueryStringParameter("departureDate", departureDate+"");
		params.addQueryStringParameter("rateCode", rateCode+"");
		params.addQueryStringParameter("RoomGroup", roomGroup+"");
		params.addQueryStringParameter("roomTypeCode", roomTypeCode+"");
		params.addQueryStringParameter("includeDetails",includeDetails+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,CommonVersionDef.SERVICEURL+"hotel/checkExpediaRoomPayment.do",params,callBack,"checkExpediaRoomPayment.do");	
	}
	

	
	/********************Friends********************/
	public void discoverNewFriends(long userId, String objtypes, String processTypes,int page, int pageCount,
			HttpRequestCallBack2 callBack)
	{ 
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId+"");
		params.addQueryStringParameter("objTypes", objtypes + "");

		params.addQueryStringParameter("processTypes", processTypes + "");
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("count", pageCount+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		// The tag passed to sendRequest differs from the endpoint name.
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"discover/discoverNewFriendsV2.action",params,callBack,"discoverNewFriends.do");
	}
	
	/**
	 * 
	 * @param userLeftId :current user id
	 * @param userRightId :target user id
	 */
	public void banUser(long userLeftId, long userRightId,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		// The sign is computed from userLeftId, the same value sent as userId. If one of these
		// changes, change the other with it, because the two are paired on the server side.
		params.addQueryStringParameter("sign",getUserSignSHA1(userLeftId+""));
		params.addQueryStringParameter("userId", userLeftId+"");
		params.addQueryStringParameter("bannedId", userRightId+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"user/banUser.do",params,callBack,"banUser");
	}
	
	/**
	 * 
	 * @param boobuzId to viewid
	 * @param callBack call back
	 */
	public void getViewBoobuzSpace(long boobuzId,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		// The user id comes from the stored settings, not from an argument. The sign and the
		// userId field therefore both follow the logged-in user.
		long userId = SettingUtil.getInstance().getUserId();
		params.addQueryStringParameter("sign",getUserSignSHA1(userId+""));
		params.addQueryStringParameter("userId", userId+"");
		params.addQueryStringParameter("boobuzId", boobuzId+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"user/viewBoobuzSpace.do",params,callBack,"viewBoobuzSpace");
	}
	
	
	public void cancelBanUser(long userLeftId,long userRightId,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		// As in banUser, sign and userId must be built from the same id, here userLeftId.
		params.addQueryStringParameter("sign",getUserSignSHA1(userLeftId+""));
		params.addQueryStringParameter("userId", userLeftId+"");
		params.addQueryStringParameter("bannedId", userRightId+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"user/cancelBanUser.do",params,callBack,"cancelBanUser");
	}
	public void getBanUserByPage(long userId,int pageNum,int count,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		// sign and userId both come from the userId argument, so they always agree.
		params.addQueryStringParameter("sign",getUserSignSHA1(userId+""));
		params.addQueryStringParameter("userId", userId+"");
		params.addQueryStringParameter("pageNum", pageNum+"");
		params.addQueryStringParameter("count", count+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"user/getBanUserByPage.do",params,callBack,"getBanUserByPage");
	}
	
	/******************viator******************/
	/**
	 * Checks product availability for the given month.
	 * @param productCode
	 * @param month
	 * @param year
	 * @param currencyCode not sent; the Viator currency setting is used instead
	 * @param ageBands
	 * @param callBack
	 */
	public void bookAvailability(String productCode, String month, String year,  String currencyCode,List<AgeBand> ageBands,HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productCode", "" + productCode);
		params.addQueryStringParameter("month", "" + month);
		params.addQueryStringParameter("year", "" + year);
		params.addQueryStringParameter("currencyCode", "" + Tools.getViatorCurrencyCode());
		// Age bands are sent as one JSON array string in a single parameter. A null list is
		// serialized by Gson as "null".
		params.addQueryStringParameter("ageBands", ""+ new Gson().toJson(ageBands).toString());
	
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookAvailability.do",params,callBack, "bookAvailability.do");
	}
	/**
	 * Searches Viator products; always deals only, sorted by top sellers.
	 * @param startDate
	 * @param endDate
	 * @param topCount
	 * @param topX
	 * @param currencyCode
	 * @param catId
	 * @param subCatId also sent as destId
	 * @param isDealsOnly
	 * @param callBack
	 */
	public void viatorSearchProduct(String startDate,String endDate,long topCount, String topX, String currencyCode,long catId,long subCatId,boolean isDealsOnly,HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("startDate", startDate);
		params.addQueryStringParameter("endDate", endDate);
		params.addQueryStringParameter("topX", "" + topX);
		params.addQueryStringParameter("destId", "" + subCatId);
		params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());
		params.addQueryStringParameter("catId", "" + catId);
		params.addQueryStringParameter("subCatId", "" + subCatId);	

		params.addQueryStringParameter("dealsOnly", "true");			
		params.addQueryStringParameter("sortOrder", "TOP_SELLERS");	
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/searchProducts.do",params,callBack, "searchProducts.do");
	}
	
	/**
	 * 
	 * @param booker
	 * @param ccPayDetail
	 * @param items
	 * @param callBack
	 */
	public void bookTourgrades(ViatorBookerBean booker,ViatorPayDetailBean ccPayDetail,List<ViatorItemBean> items,HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("currencyCode",Tools.getViatorCurrencyCode());
		// Always sent as "false".
		params.addQueryStringParameter("demo", "false");
		// sign is derived from the stored user id, the same value sent as userId above. It uses
		// the Viator signing helper, not the user one.
		params.addQueryStringParameter("sign",getViatorSignSHA1(SettingUtil.getInstance().getUserId()+""));
		params.addQueryStringParameter("channel",viatorChannel);
		// booker, ccPayDetail and items are each sent as a JSON string produced by Gson.
		params.addQueryStringParameter("booker", ""+new Gson().toJson(booker).toString());
		params.addQueryStringParameter("ccPayDetail", ""+new Gson().toJson(ccPayDetail).toString());
		params.addQueryStringParameter("items", ""+new Gson().toJson(items).toString());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookTourgrades.do",params,callBack, "bookTourgrades.do");
	}
	
	
	/**
	 * Sends no parameters; the endpoint alone selects the data.
	 */
	public void taxonomyLocations(HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/taxonomyLocations.do",params,callBack, "taxonomyLocations.do");
	}
	/**
	 * searchProducts
	 * @param keyword sent as destId
	 * @param callBack
	 */
	public void searchProducts(String keyword,HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("destId", "" + keyword);
		params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/searchProducts.do",params,callBack, "searchProducts.do");
	}
	/**
	 * 
	 * @param productCode
	 * @param callBack
	 */
	public void bookAvailabilityDates(String productCode,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productCode", "" + productCode);
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookAvailabilityDates.do",params,callBack, "bookAvailabilityDates.do");
	}
	/**
	 *
	 * @param productCode
	 * @param bookingDate
	 * @param currencyCode not sent; the Viator currency setting is used instead
	 * @param ageBands
	 * @param callBack
	 */
	public void bookAvailabilityTourgrades(String productCode,String bookingDate,String currencyCode,List<AgeBand> ageBands,HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productCode", "" + productCode);
		params.addQueryStringParameter("bookingDate", "" + bookingDate);
		params.addQueryStringParameter("currencyCode",Tools.getViatorCurrencyCode());
		params.addQueryStringParameter("ageBands", ""+new Gson().toJson(ageBands).toString());
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookAvailabilityTourgrades.do",params,callBack, "bookAvailabilityTourgrades.do");
	}
	
	/**
	 * 
	 * @param productCode
	 * @param month
	 * @param year
	 * @param currencyCode not sent; the Viator currency setting is used instead
	 * @param callBack
	 */
	public void tourgradesPricingmatrix(String productCode,String month,String year,String currencyCode,HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productCode", "" + productCode);
		params.addQueryStringParameter("month", "" + month);
		params.addQueryStringParameter("year", "" + year);
		params.addQueryStringParameter("currencyCode",Tools.getViatorCurrencyCode());
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/tourgradesPricingmatrix.do",params,callBack, "tourgradesPricingmatrix.do");
	}
	
	public void bookCalculateprice(List<CalculateItem> items,HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		// The identity fields (sign, channel, userId, loginId) go in the POST body, while
		// currencyCode and items go in the query string. Moving a field between the two changes
		// where the server looks for it.
		params.addBodyParameter("sign",getViatorSignSHA1(SettingUtil.getInstance().getUserId()+""));
		params.addBodyParameter("channel",viatorChannel);
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("loginId", SettingUtil.getInstance().getLoginId()+"");
		params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());		
		// items is serialized to one JSON string; an empty list gives "[]".
		params.addQueryStringParameter("items", "" + new Gson().toJson(items));

		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookCalculateprice.do",params,callBack,"bookCalculateprice.do");
	}
	
	/**
	 * Only non-empty filters are sent.
	 */
	public void bookStatus(String bookingDateFrom,String bookingDateTo,String itemIds,String itineraryIds,String distributorRefs,String distributorItemRefs,String leadFirstName,String leadSurname,HttpRequestCallBack callBack){
		// With every filter null or empty, the request carries only the test parameter.
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(bookingDateFrom))
			params.addQueryStringParameter("bookingDateFrom", "" + bookingDateFrom);	
		if (!TextUtils.isEmpty(bookingDateTo))
			params.addQueryStringParameter("bookingDateTo", "" + bookingDateTo);	
		if (!TextUtils.isEmpty(itemIds))
			params.addQueryStringParameter("itemIds", "" + itemIds);	
		if (!TextUtils.isEmpty(itineraryIds))
			params.addQueryStringParameter("itineraryIds", "" + itineraryIds);	
		if (!TextUtils.isEmpty(distributorRefs))
			params.addQueryStringParameter("distributorRefs", "" + distributorRefs);	
		if (!TextUtils.isEmpty(distributorItemRefs))
			params.addQueryStringParameter("distributorItemRefs", "" + distributorItemRefs);	
		if (!TextUtils.isEmpty(leadFirstName))
			params.addQueryStringParameter("leadFirstName", "" + leadFirstName);	
		if (!TextUtils.isEmpty(leadSurname))
			params.addQueryStringParameter("leadSurname", "" + leadSurname);	
		

		// Added after the filters, whatever filters were given.
		params.addQueryStringParameter("test", "true");	
				
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookStatus.do",params,callBack, "bookStatus.do");
	}
	
	public void bookPricingMatrix(String productCode,String tourGradeCode,String bookingDate,String currencyCode,HttpRequestCallBack callBack){
	    // This call uses the caller's currencyCode, unlike the other calls here, which read
	    // Tools.getViatorCurrencyCode.
	    RequestParams params = new RequestParams();
		params.addQueryStringParameter("productCode", "" + productCode);	

		params.addQueryStringParameter("tourGradeCode", "" + tourGradeCode);
		params.addQueryStringParameter("bookingDate", "" + bookingDate);	
		params.addQueryStringParameter("bookingDate", "" + bookingDate);	
		params.addQueryStringParameter("currencyCode", "" + currencyCode);	
		// Always sent as "false".
		params.addQueryStringParameter("specialReservation", "false");	
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookPricingMatrix.do",params,callBack, "bookPricingMatrix.do");
	}
	
	/**
	 * Lookup overload: it identifies a booking by itinerary, item, email, voucher key and last
	 * card digits. Each null argument is sent as "null".
	 */
	public void bookMybookings(long userId,String loginId,String itineraryId,String itemId,String email,String voucherKey,String lastCCFourDigits,HttpRequestCallBack callBack){
	    RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", "" + userId);	

		params.addQueryStringParameter("loginId", "" + loginId);
		params.addQueryStringParameter("itineraryId", "" + itineraryId);	
		params.addQueryStringParameter("itemId", "" + itemId);	
		params.addQueryStringParameter("email", "" + email);	
		params.addQueryStringParameter("voucherKey", "" + voucherKey);	
		params.addQueryStringParameter("lastCCFourDigits", "" + lastCCFourDigits);	
		
		HttpUtils httpUtils = new HttpUtils(timeout);	
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookMybookings.do",params,callBack, "bookMybookings.do");
	}
	/**
	 * 
	 * @param userId
	 * @param loginId
	 * @param itineraryId
	 * @param type
	 * @param message 
	 * @param otherQuestion
	 * @param otherQuestionId
	 * @param respondInFL
	 * @param callBack
	 */
	public void bookMybookings(long userId,String loginId,String itineraryId,String type,String message,String otherQuestion,String otherQuestionId,boolean respondInFL,HttpRequestCallBack callBack){
	    RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", "" + userId);	

		params.addQueryStringParameter("loginId", "" + loginId);
		params.addQueryStringParameter("itineraryId", "" + itineraryId);	
		params.addQueryStringParameter("type", "" + type);	
		params.addQueryStringParameter("message", "" + message);	
		params.addQueryStringParameter("otherQuestion", "" + otherQuestion);	
		params.addQueryStringParameter("otherQuestionId", "" + otherQuestionId);	
		// Sent as "true" or "false".
		params.addQueryStringParameter("respondInFL", "" + respondInFL);	
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookMybookings.do",params,callBack, "bookMybookings.do");
	}
	
}
