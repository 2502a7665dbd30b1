/*
 * Holds the endpoint addresses that the shop's HTTP helper posts to. Each endpoint constant is the
 * shared BaseUrl plus a fixed path, so changing BaseUrl moves every endpoint at once.
 */
package com.synoria.shopplatform.httptool;

public interface ODooUrlConstant {
    String BaseUrl = "http://backend.shopserver.example:8011/";
    String InsideBaseUrl = "http://192.168.16.71:8069/";
    /**
     * Alias of BaseUrl, so it resolves to the same host and port as every endpoint below.
     */
    String PublicBaseUrl = BaseUrl;

    /**
     * Interface fields are implicitly public static final, and concatenating with the constant
     * BaseUrl makes each endpoint a compile-time constant. Callers get the value inlined, so they
     * must be recompiled after BaseUrl changes.
     */
    String ODOO_LOGIN = BaseUrl + "api/boobuz/login";

    String ODOO_GET_HOME_DATA = BaseUrl + "api/homeData";

    String ODOO_GET_SKIKE_PRODUCT = BaseUrl + "api/productByPromotionId";

    String ODOO_GET_CATEGORY_DATA = BaseUrl + "api/category/getByPid";

    String ODOO_SEARCH_GOODS_BY_KEY = BaseUrl + "api/goods/getByKeyword";

    String ODOO_GOODS_DETAIL_BY_ID = BaseUrl + "api/goods/getById";
    String ODOO_GET_PRODUCT_DETAIL_INFO = BaseUrl + "api/goods/productDetailInfo";

    String ODOO_ADD_TO_SHOPCART = BaseUrl + "api/shopCart/addToShopCart";

    String ODOO_BUY_NOW = BaseUrl + "api/shopCart/buyNow";

    String ODOO_RECEIVE_COUPON = BaseUrl + "api/receiveCoupon";

    String ODOO_GET_ALL_RECEIVED_COUPON = BaseUrl + "api/getReceiveCouponListByUserId";
    String ODOO_GET_GOODSLIST_BY_COUPON = BaseUrl + "api/getGoodsByCouponId";
    String ODOO_MENUBAR_DATA_BY_ID = BaseUrl + "api/getMenubarGoodsById";
    String ODOO_DYNAMIC_SEARCH = BaseUrl + "api/goods/dynamicSearch";

    String ODOO_MENUBAR_DATA_BY_TYPE = BaseUrl + "api/getMenubarGoodsByType";
    String ODOO_WX_SUBMIT_ORDER = BaseUrl + "api/wechatpay/submitOrder";
    String ODOO_WX_PAY_RESULT = BaseUrl + "api/wechatpay/result";

}
