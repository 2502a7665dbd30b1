/*
 * Wraps each shop endpoint in a static method that checks connectivity, builds a map of string
 * form parameters, and posts it through executePost. Results come back through OdooCallback. When
 * the device is offline, onFailure runs at once with "no network" and no request is sent.
 * Otherwise OkGo delivers the response to a StringCallback. On status 200 the body is parsed with
 * Gson into a BaseResultEntity of the endpoint's own type and handed to onSuccess with the
 * server's isSuccess flag. Any other status, or an OkGo error, goes to onFailure with the raw
 * body. The methods share no state beyond Constant.type, which every request sends as a header.
 */
package com.synoria.shopplatform.httptool;

import com.common.utils.tools.CommonTools;
import com.common.utils.tools.Tools;
import com.synoria.map.bean.CommentBean;
import com.synoria.shopplatform.bean.CategoryRsp;
import com.synoria.shopplatform.bean.GoodsRsp;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.bean.SearchResultBean;
import com.synoria.shopplatform.bean.SecKillBean;
import com.synoria.shopplatform.bean.ShoppingHomeBean;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.utils.Constant;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OdooHtppImp {

    /**
     * Receives every outcome of the requests below. onFailure gets an HttpException and the
     * message text, which is the response body or "no network". onSuccess gets the parsed result
     * and the server's own success flag. A server-side failure still arrives through onSuccess,
     * with false as the second argument.
     */
    public interface OdooCallback {
        void onFailure(Exception e, String msg);

        void onSuccess(Object obj, boolean isSuccess);

    }

    /**
     * Every request below goes through here. The parameter map is passed to CommonTools.setSdkPwd
     * before the request is built, and the mtype header is always set from Constant.type. execute
     * hands the callback to OkGo, so results arrive later rather than on return from this method.
     */
    public static void executePost(String url, Map<String, String> params, Callback callback) {
        CommonTools.setSdkPwd(params);
        PostRequest request = OkGo.<String>post(url);
        request.headers("mtype", Constant.type);
        // homeData and getReceiveCouponList pass null. A null map skips params() and posts with no
        // form fields.
        if (params == null) {
            request.execute(callback);
        } else {
            request.params(params).execute(callback);
        }
    }

    /**
     * Posts the login name, password and userId, with userId sent as decimal text (e.g. 42 becomes
     * "42"). The result type is BaseResultEntity<Object>, so obj holds whatever Gson builds for
     * untyped JSON: maps, lists, strings, doubles or booleans.
     */
    public static void loginOdoo(String account, String password, long userId, final OdooCallback callback) {
        // The connectivity check comes first, so the offline failure runs synchronously on the
        // caller's thread before any parameters are built.
        if (Tools.isNetworkConnected()) {

            Map<String, String> params = new HashMap<>();
            params.put("login", account);
            params.put("password", password);
            params.put("userId", userId + "");
            executePost(ODooUrlConstant.ODOO_LOGIN, params,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // Both conditions must hold before the body is parsed. Any other status, e.g.
                    // 201, is reported through onFailure with the body as the message rather than
                    // parsed.
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        Gson gson = new Gson();
                        BaseResultEntity<Object> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<Object>>() {
                        }.getType());
                        if (callback != null) {
                            // onSuccess fires even when the server reports failure. Callers must
                            // read the isSuccess argument, not only which callback method ran.
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    // super.onError runs first so OkGo's default error handling still happens. The
                    // body, whatever it holds, then becomes both the exception text and the
                    // message.
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });

        } else {
            if (callback != null) {
                // The same text is used for the exception and for msg, so callers can match on
                // either.
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }

    /**
     * Takes no arguments and posts no form fields. obj is parsed as a single ShoppingHomeBean.
     */
    public static void homeData(final OdooCallback callback) {

        if (Tools.isNetworkConnected()) {

            executePost(ODooUrlConstant.ODOO_GET_HOME_DATA, null,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        Gson gson = new Gson();
                        BaseResultEntity<ShoppingHomeBean> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<ShoppingHomeBean>>() {
                        }.getType());
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });

        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }

    /**
     * msId, page and size are sent as decimal strings; e.g. msId 3, page 2 and size 10 post
     * msId=3, page=2, size=10. obj is parsed as a list of SecKillBean.
     */
    public static void getSeckillById(int msId,int page,int size,final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {
            Map<String, String> params = new HashMap<>();
            params.put("msId",msId+"");
            params.put("page", page+"");
            params.put("size", size+"");
            executePost(ODooUrlConstant.ODOO_GET_SKIKE_PRODUCT,params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        Gson gson = new Gson();
                        BaseResultEntity<List<SecKillBean>> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<List<SecKillBean>>>() {
                        }.getType());
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });

        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }


    }

    /**
     * pid is the only parameter, sent as text. obj is parsed as a list of CategoryRsp.
     */
    public static void getCategoryData(int pid,final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {

            Map<String, String> params = new HashMap<>();
            params.put("pid", pid+"");
            executePost(ODooUrlConstant.ODOO_GET_CATEGORY_DATA, params,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        Gson gson = new Gson();
                        BaseResultEntity<List<CategoryRsp>> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<List<CategoryRsp>>>() {
                        }.getType());
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });


        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }

    /**
     * keyword is placed in the map exactly as given, and page as decimal text. obj is parsed as
     * one SearchResultBean rather than a list.
     */
    public static void searchGoods(String keyword, int page, final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {
            Map<String, String> params = new HashMap<>();
            params.put("keyword", keyword);
            params.put("page", page+"");
            executePost(ODooUrlConstant.ODOO_SEARCH_GOODS_BY_KEY, params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        Gson gson = new Gson();
                        BaseResultEntity<SearchResultBean> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<SearchResultBean>>() {
                        }.getType());
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });


        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }

    /**
     * The only method that reads the body twice. org.json inspects the raw obj member, and Gson
     * builds the typed GoodsRsp result; the two results are combined before the callback runs.
     */
    public static void getGoodsDetailById(final int id, final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {

            Map<String, String> params = new HashMap<>();
            params.put("id", id+"");
            executePost(ODooUrlConstant.ODOO_GOODS_DETAIL_BY_ID, params,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        // joobj starts as null so the reference is assigned even when the JSON
                        // constructor throws. Any parse error is only printed.
                        JSONObject joobj= null;
                        try {
                            joobj = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // optJSONObject gives null when obj is absent or is not an object, e.g. a
                        // string, array or JSON null. That null feeds the check below.
                        JSONObject jsonObject =joobj.optJSONObject("obj");
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        BaseResultEntity<GoodsRsp> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<GoodsRsp>>() {
                        }.getType());
                        // a missing or empty "obj" means there is no goods detail
                        if(jsonObject==null||jsonObject.toString().equals("{}")||jsonObject.names()==null){
                            // Without this, Gson would build a GoodsRsp from an empty object with
                            // every field at its default, which looks like real data. Setting obj
                            // to null lets callers test getObj() instead.
                            dataResult.setObj(null);
                        }
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });


        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }

    /**
     * Unlike every other method here, this one skips Gson entirely and passes the raw body string
     * with true. The caller parses it and must check any success flag inside the body itself.
     */
    public static void getProductDetailInfo(int pid, final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {

            Map<String, String> params = new HashMap<>();
            params.put("pid", pid+"");
            executePost(ODooUrlConstant.ODOO_GET_PRODUCT_DETAIL_INFO, params,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        if (callback != null) {
                            // true is fixed here: any status-200 body counts as success, whatever
                            // the server put in it.
                            callback.onSuccess(json, true);
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }

                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });


        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }
    /**
     * The cartId argument is sent under the goodsSkuId key, and number as decimal text. The
     * reply's obj is parsed as a CommentBean.
     */
    public static void addToShopCart(String cartId,int number, final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {

            Map<String, String> params = new HashMap<>();
            params.put("goodsSkuId", cartId);
            params.put("number", number+"");

            executePost(ODooUrlConstant.ODOO_ADD_TO_SHOPCART, params,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        Gson gson = new Gson();
                        BaseResultEntity<CommentBean> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<CommentBean>>() {
                        }.getType());
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });


        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }

    /**
     * Sends the same goodsSkuId and number pair as addToShopCart, but to the buy-now endpoint. The
     * reply's obj is also parsed as a CommentBean.
     */
    public static void buyNow(String goodsSkuId,int number, final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {

            Map<String, String> params = new HashMap<>();
            params.put("goodsSkuId", goodsSkuId);
            params.put("number", number+"");

            executePost(ODooUrlConstant.ODOO_BUY_NOW, params,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        Gson gson = new Gson();
                        BaseResultEntity<CommentBean> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<CommentBean>>() {
                        }.getType());
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });


        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }

    /**
     * The goodsId argument is sent under the plain id key. obj is typed as an org.json JSONObject
     * and left as Gson produced it, without the re-parse done in getGoodsListByCoupon and
     * dynamicSearch.
     */
    public static void receiveCoupon(int goodsId, final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {

            Map<String, String> params = new HashMap<>();
            params.put("id", goodsId+"");

            executePost(ODooUrlConstant.ODOO_RECEIVE_COUPON, params,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        Gson gson = new Gson();
                        BaseResultEntity<JSONObject> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<JSONObject>>() {
                        }.getType());
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });


        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }

    /**
     * Posts no form fields, so the request carries only the mtype header and whatever
     * executePost's setup adds. obj is parsed as a list of GoodsRsp.CouponBean.
     */
    public static void getReceiveCouponList(final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {

            executePost(ODooUrlConstant.ODOO_GET_ALL_RECEIVED_COUPON, null,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        Gson gson = new Gson();
                        BaseResultEntity<List<GoodsRsp.CouponBean>> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<List<GoodsRsp.CouponBean>>>() {
                        }.getType());
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });


        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }

    /**
     * couponId, page and rows are sent as form fields, with page and rows as decimal text. The obj
     * member is returned as an org.json JSONObject for the caller to read.
     */
    public static void getGoodsListByCoupon(String couponId,int page,int rows,final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {
            Map<String, String> params = new HashMap<>();
            // The key is spelled coponId exactly as here. Renaming it changes the field the server
            // receives.
            params.put("coponId", couponId);
            params.put("page", page+"");
            params.put("rows", rows+"");
            executePost(ODooUrlConstant.ODOO_GET_GOODSLIST_BY_COUPON, params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        Gson gson = new Gson();
                        BaseResultEntity<JSONObject> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<JSONObject>>() {
                        }.getType());
                        try {
                            // Replaces obj with the body's obj member as parsed by org.json, so
                            // callers get a JSONObject holding the payload. If obj is missing or
                            // not an object, optJSONObject sets it to null. If the body fails to
                            // parse here, the exception is printed and the Gson value stays.
                            dataResult.setObj(new JSONObject(json).optJSONObject("obj"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });


        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }
    /**
     * The rows argument is sent under the size key; e.g. id 5, page 1 and rows 20 post id=5,
     * page=1, size=20. obj is parsed as a list of MenubarGoodsRsp.
     */
    public static void menubarDataById(int id,int page,int rows, final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {
            Map<String, String> params = new HashMap<>();
            params.put("id", id+"");
            params.put("page", page+"");
            params.put("size", rows+"");
            executePost(ODooUrlConstant.ODOO_MENUBAR_DATA_BY_ID, params,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        Gson gson = new Gson();
                        BaseResultEntity<List<MenubarGoodsRsp>> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<List<MenubarGoodsRsp>>>() {
                        }.getType());
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });


        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }

    /**
     * All four ints are sent as decimal text, with rows under the size key as in menubarDataById.
     * The reply uses the same list-of-MenubarGoodsRsp result type.
     */
    public static void menubarDataByType(int type,int pid,int page,int rows,final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {
            Map<String, String> params = new HashMap<>();
            params.put("type", type+"");
            params.put("page", page+"");
            params.put("size", rows+"");
            params.put("pid", pid+"");
            executePost(ODooUrlConstant.ODOO_MENUBAR_DATA_BY_TYPE, params,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();
                        Gson gson = new Gson();
                        BaseResultEntity<List<MenubarGoodsRsp>> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<List<MenubarGoodsRsp>>>() {
                        }.getType());
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });


        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }

    /**
     * content is sent under the keyword key, the same key searchGoods uses, but to the dynamic
     * search endpoint. No page parameter is sent.
     */
    public static void dynamicSearch( String content,final OdooCallback callback) {
        if (Tools.isNetworkConnected()) {
            Map<String,String> params=new HashMap<>();
            params.put("keyword",content);
            executePost(ODooUrlConstant.ODOO_DYNAMIC_SEARCH, params,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {

                    if (response.isSuccessful() && response.code() == 200) {
                        String json = response.body();

                        Gson gson = new Gson();
                        BaseResultEntity<JSONObject> dataResult = gson.fromJson(json, new TypeToken<BaseResultEntity<JSONObject>>() {
                        }.getType());
                        try {
                            // As in getGoodsListByCoupon, obj is replaced with the org.json parse
                            // of the body's obj member. It becomes null when that member is absent
                            // or not an object, and keeps the Gson value if the body fails to
                            // parse.
                            dataResult.setObj(new JSONObject(json).optJSONObject("obj"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onSuccess(dataResult, dataResult.isSuccess());
                        }

                    } else {
                        if (callback != null) {
                            callback.onFailure(new HttpException(response.body()), response.body());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailure(new HttpException(response.body()), response.body());
                    }
                }
            });


        } else {
            if (callback != null) {
                callback.onFailure(new HttpException("no network"), "no network");
            }
        }
    }
}
