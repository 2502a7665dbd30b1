/*
 * Holds the base addresses and the request paths that the @POST annotations in AccountInterface
 * use. RetrofitManager takes BaseUrl as its base, and Retrofit resolves each path against it.
 */
package com.synoria.shopplatform.httptool;

/**
 * Interface fields are implicitly public static final, so these are compile-time constants, which
 * is what lets them appear as annotation values.
 */
public interface UrlConstant {
    public final static String PublicBaseUrl = "https://mall.shop.example:9443/";
    public final static String InsideBaseUrl = "http://192.168.16.112:9080/mall-web/";
    /**
     * Chooses which of the two bases requests go to; both end in a slash, as Retrofit requires of
     * a base URL.
     */
    public final static String BaseUrl = PublicBaseUrl;

    /**
     * Unlike the other paths, this one starts with a slash, which Retrofit resolves from the host
     * root. Any path in the base, such as the one in InsideBaseUrl, is dropped, while with
     * PublicBaseUrl the result is the same.
     */
    public final static String API_LOGIN = "/customer/login";  //登录
    //  首页
    public final static String HOME_DATA = "home/data"; // 首页数据

    //  分类
    public final static String CATEGORY_DATA = "category/getByPid"; // 分类数据
    /**
     * Same pid query as CATEGORY_DATA but under shopCategory; AccountInterface sends it with the
     * shop header.
     */
    public final static String SHOP_CATEGORY_DATA = "shopCategory/getByPid"; // 分类数据

    //  发现
    public final static String DISCOVER_DATA = "discover/loadField"; // 发现专题
    public final static String DISCOVER_DETAILS_DATA = "discover/loadFieldDetails"; // 发现详情

    //  商品
    public final static String GOODS_DATA = "goods/getById"; // 商品详情
    public final static String GOODS_DATA_BY_POIID = "goods/getByPoiId"; // 商品列表
    public final static String SEARCH_GOODS_BY_KEY = "goods/getByKeyword"; // 搜索商品
    public final static String DYNAMIC_SEARCH = "goods/dynamicSearch"; // 动态搜索功能

    //  菜单栏
    public final static String MENUBAR_DATA = "menubar/getMenubarGoodsById"; // 菜单列表
    //  评价
    public final static String APPRAISE_DATA = "appraise/getByGoodsId";
    public final static String APPRAISE_ID_AND_TAG_DATA = "appraise/getByGoodsIdAndTag";
    public final static String APPRAISE_GOODS_ID_TAG_DATA = "appraise/getByGoodsSkuIdAndTag";
    public final static String APPRAISE_ID_DATA = "appraise/getByGoodsSkuId";
    //公用
    public final static String ADD_SHOPCART = "shopCart/addShopCart"; // 加入购物车
    /**
     * Path of the login overload that sends phone and password, while API_LOGIN's login sends
     * phone and code.
     */
    public final static String SMART_LOGIN = "u/login";  //登录
    public final static String SMART_LIST = "poi/getListByXY"; //智能列表

    public final static String SECKILL_GOODS_BY_TIME = "goods/ms/getByStartTime"; // 时间获取秒杀商品
    public final static String SECKILL_GOODS_BY_ID = "goods/ms/getById"; // 获取秒杀商品
    public final static String SECKILL_GOODS_TIMES_BY_ID = "goods/ms/getByMsId"; // 获取秒杀时间

    public final static String MTYPE_BY_USERID = "home/getMtypeByUserId"; // 获取用户商城编码
    public final static String MTYPE_BY_POIID = "home/getMtypeByPoiId"; // 获取商店编码

    /**
     * An absolute address, unlike the paths around it; if it were given to Retrofit as a path, it
     * would replace the base entirely.
     */
    public final static String SMART_WEB_URL = "https://commerce.shop.example/#/";

    //我的
    public final static String ORDER_BY_STATUS = "order/getOrderList";
    public final static String ADD_ADDRESS = "order/insertAddress";
    public final static String GET_ADDRESS = "order/findAddress";
    public final static String GET_SHOPCART = "shopCart/getShopCart";
    public final static String DELECT_SHOPCART = "shopCart/delShopCart";
    public final static String UPDATE_SHOPCART = "shopCart/updateShopCart";
    public final static String ORDER_SUBMIT = "order/save";

    public final static String GET_COUPON_LIST = "couponNew/getCouponList";  //优惠券
    public final static String RECEIVE_COUPON = "couponNew/receiveCoupon";  //领取优惠券
    public final static String GET_ALL_RECEIVED_COUPON = "couponNew/getReceiveCouponListByUserId";  //获取所有已领取的优惠券
    public final static String GET_GOODSLIST_BY_COUPON = "couponNew/getGoodsByCouponId";  //通过优惠券获取可用商品
}
