/*
 * Declares the mall's HTTP calls as a Retrofit service. RetrofitManager.getAccountService builds a
 * proxy for it, and each method posts to a UrlConstant path on the shared client, so each request
 * passes AddHeadInterceptor. Methods with parameters are form-encoded: each @Field string becomes
 * one form key, and each argument is sent as its text value. Gson parses most replies into a
 * BaseResultEntity around the bean type, while two methods return a String. Every method returns a
 * plain Call, which the caller runs with execute or enqueue, so the RxJava2 adapter plays no part
 * here.
 */
package com.synoria.shopplatform.httptool.retrofit.service;

import com.synoria.bean.ShopProductsRsp;
import com.synoria.map.bean.CommentBean;
import com.synoria.shopplatform.bean.AddressBean;
import com.synoria.shopplatform.bean.AllOrderBean;
import com.synoria.shopplatform.bean.AppraiseByGoodsIdRsp;
import com.synoria.shopplatform.bean.ApraiseBean;
import com.synoria.shopplatform.bean.CategoryRsp;
import com.synoria.shopplatform.bean.DiscoverBean;
import com.synoria.shopplatform.bean.DiscoverDetailBean;
import com.synoria.shopplatform.bean.GoodsRsp;
import com.synoria.shopplatform.bean.MTypeRsp;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.bean.SearchResultBean;
import com.synoria.shopplatform.bean.SecKillBean;
import com.synoria.shopplatform.bean.SeckillTimeBean;
import com.synoria.shopplatform.bean.ShopCartBean;
import com.synoria.shopplatform.bean.ShoppingHomeBean;
import com.synoria.shopplatform.bean.SmartBean;
import com.synoria.shopplatform.httptool.UrlConstant;
import com.synoria.shopplatform.httptool.retrofit.response.LoginResponse;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AccountInterface {
    /**
     * Retrofit treats each overload as its own method, so this login and the later one share only
     * a name: this one posts phone and code to API_LOGIN.
     */
    @FormUrlEncoded
    @POST(UrlConstant.API_LOGIN)
    Call<BaseResultEntity<LoginResponse>> login(
            @Field("phone") String phone,
            @Field("code") String code
            );

    /**
     * Takes the same pid and reply type as shopCategoryData below, but without the shop header, so
     * the interceptor sends Constant.type as mtype instead of "0".
     */
    @FormUrlEncoded
    @POST(UrlConstant.CATEGORY_DATA)
    Call<BaseResultEntity<List<CategoryRsp>>> categoryData(@Field("pid") int pid);

    /**
     * This posts to the shop category path, and its shop:true header makes AddHeadInterceptor
     * send mtype "0".
     */
    @FormUrlEncoded
    @Headers("shop:true")
    @POST(UrlConstant.SHOP_CATEGORY_DATA)
    Call<BaseResultEntity<List<CategoryRsp>>> shopCategoryData(@Field("pid") int pid);

    @POST(UrlConstant.DISCOVER_DATA)
    Call<BaseResultEntity<List<DiscoverBean>>> discoverData();

    @FormUrlEncoded
    @POST(UrlConstant.DISCOVER_DETAILS_DATA)
    Call<BaseResultEntity<List<DiscoverDetailBean>>> discoverDetailsData(@Field("type") String type, @Field("startPage") int startPage, @Field("rows") int rows);

    @POST(UrlConstant.HOME_DATA)
    Call<BaseResultEntity<ShoppingHomeBean>> homeData();

    @FormUrlEncoded
    @POST(UrlConstant.GET_ALL_RECEIVED_COUPON)
    Call<BaseResultEntity<JSONObject>> getAllReceivedCoupon(@Field("xAuthToken")String xAuthToken);

    /**
     * Typed as String, not as a BaseResultEntity, so no wrapper or bean is built for this reply.
     */
    @FormUrlEncoded
    @POST(UrlConstant.GET_COUPON_LIST)
    Call<String> getCouponList(@Field("xAuthToken")String xAuthToken);

    /**
     * coponId is a long written out in decimal, so 9000000000, which is beyond int range, arrives
     * as 9000000000.
     */
    @FormUrlEncoded
    @POST(UrlConstant.GET_GOODSLIST_BY_COUPON)
    Call<String> getGoodslistByCoupon(@Field("xAuthToken")String xAuthToken,@Field("coponId")long coponId,@Field("page")int page,@Field("rows")int rows);

    /**
     * The coupon id is an int here, while getGoodslistByCoupon takes its coupon id as a long.
     */
    @FormUrlEncoded
    @POST(UrlConstant.RECEIVE_COUPON)
    Call<BaseResultEntity<JSONObject>> receiveCoupon(@Field("xAuthToken")String xAuthToken,@Field("id")int id);

    /**
     * Retrofit form-encodes keyword, so spaces and non-ASCII characters are escaped before
     * sending.
     */
    @FormUrlEncoded
    @POST(UrlConstant.DYNAMIC_SEARCH)
    Call<BaseResultEntity<List<String>>> dynamicSearch(@Field("keyword")String keyword);

    // 商品详情
    @FormUrlEncoded
    @POST(UrlConstant.GOODS_DATA)
    Call<BaseResultEntity<GoodsRsp>> goodsData(@Field("id") int id);

    // 搜索商品
    @FormUrlEncoded
    @POST(UrlConstant.SEARCH_GOODS_BY_KEY)
    Call<BaseResultEntity<SearchResultBean>> searchGoods(@Field("keyword") String keyword,
                                                         @Field("page") int page,
                                                         @Field("size") int size,
                                                         @Field("type") int type,
                                                         @FieldMap Map<String, Integer> params);

    //  获取店铺的所有产品
    @FormUrlEncoded
    @POST(UrlConstant.GOODS_DATA_BY_POIID)
    Call<BaseResultEntity<ShopProductsRsp>> getGoodsdataPoiId(@Field("poiId") String poiId,@Field("page") int page,@Field("size") int size);


    //  获取菜单栏产品
    @FormUrlEncoded
    @POST(UrlConstant.MENUBAR_DATA)
    Call<BaseResultEntity<List<MenubarGoodsRsp>>> menubarData(@Field("id") int id,@Field("page") int page,@Field("size") int size);

    //  获取评价
    @FormUrlEncoded
    @POST(UrlConstant.APPRAISE_DATA)
    Call<BaseResultEntity<AppraiseByGoodsIdRsp>> appraiseData(@Field("goodsId") int id);

    /**
     * Pages through the appraisals of an int goods id filtered by tagType; the next method does
     * the same keyed by the goodsSkuId string.
     */
    @FormUrlEncoded
    @POST(UrlConstant.APPRAISE_ID_AND_TAG_DATA)
    Call<BaseResultEntity<List<ApraiseBean>>> appraiseIdTagData(@Field("goodsId") int id, @Field("page") int page,@Field("size") int size,@Field("tagType") int tagType);

    @FormUrlEncoded
    @POST(UrlConstant.APPRAISE_GOODS_ID_TAG_DATA)
    Call<BaseResultEntity<List<ApraiseBean>>> appraiseGoodsIdTagData(@Field("goodsSkuId") String  goodsSkuId, @Field("page") int page, @Field("size") int size, @Field("tagType") int tagType);

    /**
     * Like appraiseData, but keyed by the SKU id string instead of the int goods id.
     */
    @FormUrlEncoded
    @POST(UrlConstant.APPRAISE_ID_DATA)
    Call<BaseResultEntity<AppraiseByGoodsIdRsp>> appraiseIdData(@Field("goodsSkuId") String goodsSkuId);

    // 商店和用户商城编码
    @FormUrlEncoded
    @POST(UrlConstant.MTYPE_BY_USERID)
    Call<BaseResultEntity<MTypeRsp>> getMTypeByUserId(@Field("userId") String userId);
    // 商店和用户商城编码
    @FormUrlEncoded
    @POST(UrlConstant.MTYPE_BY_POIID)
    Call<BaseResultEntity<MTypeRsp>> getMTypeByPoiId(@Field("poiId") String poiId);

    /**
     * status, page and rows are ints, so they are always sent; primitives are never null and never
     * skipped.
     */
    @FormUrlEncoded
    @POST(UrlConstant.ORDER_BY_STATUS)
    Call<BaseResultEntity<List<AllOrderBean>>> getOrderListByStatus(@Field("status") int status, @Field("page") int page, @Field("rows") int rows);

    /**
     * All nine fields go into the form in parameter order. The two ints, defaultAddress and
     * countryCode, are always present, while any null String among the rest is omitted.
     */
    @FormUrlEncoded
    @POST(UrlConstant.ADD_ADDRESS)
    Call<BaseResultEntity<List<ShopCartBean>>> addAddress(@Field("xAuthToken") String xAuthToken,
                                                          @Field("name") String name,
                                                          @Field("phone") String phone,
                                                          @Field("address") String address,
                                                          @Field("defaultAddress") int defaultAddress,
                                                          @Field("countryCode") int countryCode,
                                                          @Field("typeTag") String typeTag,
                                                          @Field("region") String region,
                                                          @Field("regionCode") String regionCode);

    @FormUrlEncoded
    @POST(UrlConstant.GET_ADDRESS)
    Call<BaseResultEntity<List<AddressBean>>> getAddress(@Field("xAuthToken") String xAuthToken);

    @FormUrlEncoded
    @POST(UrlConstant.GET_SHOPCART)
    Call<BaseResultEntity<List<ShopCartBean>>> getShopCart(@Field("xAuthToken") String xAuthToken, @Field("startPage") int startPage, @Field("rows") int rows);

    /**
     * ids is a single form value, so several ids travel in one string that the caller builds.
     */
    @FormUrlEncoded
    @POST(UrlConstant.DELECT_SHOPCART)
    Call<BaseResultEntity<CommentBean>> delectShopCart(@Field("xAuthToken") String xAuthToken, @Field("ids") String ids);

    @FormUrlEncoded
    @POST(UrlConstant.UPDATE_SHOPCART)
    Call<BaseResultEntity<CommentBean>> updateShopCart(@Field("xAuthToken") String xAuthToken,@Field("goodsSkuId") String goodsSkuId,@Field("shopCartId") int shopCartId,@Field("number") int number);

    @FormUrlEncoded
    @POST(UrlConstant.ADD_SHOPCART)
    Call<BaseResultEntity<CommentBean>> addShopCart(@Field("xAuthToken") String xAuthToken, @Field("number") int number,@Field("goodsSkuId") String goodsSkuId);

    /**
     * goodsSkuList is one String field, so the caller serializes the whole list into it before the
     * call.
     */
    @FormUrlEncoded
    @POST(UrlConstant.ORDER_SUBMIT)
    Call<BaseResultEntity<CommentBean>> orderSubmit(@Field("xAuthToken") String xAuthToken, @Field("addressId") String addressId,@Field("goodsSkuList") String goodsSkuList);

    /**
     * The doubles go through Double.toString, so x = 120.5 sends "120.5" but 1.0E7 sends "1.0E7"
     * in exponent form. isType and type are separate int fields.
     */
    @FormUrlEncoded
    @POST(UrlConstant.SMART_LIST)
    Call<BaseResultEntity<List<SmartBean>>> getListByXY(@Field("isType") int isType,
                                                        @Field("range") double range,
                                                        @Field("x") double x,
                                                        @Field("y") double y,
                                                        @Field("type") int type);

    /**
     * isMd5 is sent as the text "true" or "false", and source as an int, alongside phone and
     * password.
     */
    @FormUrlEncoded
    @POST(UrlConstant.SMART_LOGIN)
    Call<BaseResultEntity<LoginResponse>> login(@Field("isMd5") boolean isMd5, @Field("phone") String phone, @Field("password") String password, @Field("source") int source);

    /**
     * startTime is a long sent in decimal next to msId and the paging fields; getSeckillById sends
     * the same fields without startTime to another path.
     */
    @FormUrlEncoded
    @POST(UrlConstant.SECKILL_GOODS_BY_TIME)
    Call<BaseResultEntity<List<SecKillBean>>> getSeckillGoods(@Field("msId") int msId, @Field("page") int page, @Field("size") int size, @Field("startTime") long startTime);

    /**
     * Sends the same three fields as getSeckillById but uses a different path and reply type, so
     * the two cannot stand in for each other.
     */
    @FormUrlEncoded
    @POST(UrlConstant.SECKILL_GOODS_TIMES_BY_ID)
    Call<BaseResultEntity<List<SeckillTimeBean>>> getSeckillTime(@Field("msId") int msId, @Field("page") int page, @Field("size") int size);

    @FormUrlEncoded
    @POST(UrlConstant.SECKILL_GOODS_BY_ID)
    Call<BaseResultEntity<List<SecKillBean>>> getSeckillById(@Field("msId") int msId, @Field("page") int page, @Field("size") int size);

}
