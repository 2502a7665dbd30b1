/*
 * Builds the JSON request bodies the app sends for points of interest, products, photos, comments,
 * likes, check-ins, experiences and sharing, and parses a few server replies back into beans. Most
 * builders create an org.json object, put fields into it, nest the caller's identity from
 * getUserJson and the photo list from getPhotoJson, and return null if the library throws
 * JSONException. A POI is named either by poiId plus poiResourceType (the online form) or by
 * poiName, poiLat and poiLng (the offline form), and many methods come in both forms.
 * parseProductInfo and parseMapBoobuz work in the other direction: the first returns sorted,
 * price-converted products, and the second decodes nearby users on a worker thread and hands them
 * to a Callback on the main thread in batches of at most 30.
 */
package com.synoria.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.beans.SharePoiBean;
import com.common.jnibean.MPoint;
import com.common.utils.CommonConstant;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.SPhotoTextBean;
import com.synoria.map.bean.SendSnapshotBean;
import com.synoria.taxi.bean.BoobuzPos;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.ProductInfoBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; the class keeps no state of its own, and the settings singleton, car
 * position and device id are read again on each call.
 */
public class ToJsonUtils {

    /**
     * Builds the add-photos body for the current user's own POI: poiId is filled with the
     * logged-in user id from settings rather than a POI id passed in, and poiResourceType is fixed
     * at 3. Photos go through getPhotoJson, so a null list yields an empty array. Returns null if
     * any put throws.
     */
    public static JSONObject getAddPOIPhotosJson(List<PhotoInfo> imageBeanList) {
        JSONObject addPoiPhotosJson = new JSONObject();

        try {
            addPoiPhotosJson.put("poiId", SettingUtil.getInstance().getUserId());
            addPoiPhotosJson.put("poiResourceType", 3);
            addPoiPhotosJson.put("photos", getPhotoJson(imageBeanList));
            addPoiPhotosJson.put("user", getUserJson());
        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }

        return addPoiPhotosJson;
    }

    /**
     * Builds the add-product body for an online POI and returns it as text. A null product or null
     * photo list returns "{}" instead of null, so null comes back only when the JSON library
     * throws. brand and productType are always sent empty, and currency is always 1.
     */
    public static String getAddProJson(long poiId, int poiType, ProductInfoBean productInfoBean, List<PhotoInfo> photoInfos) {
        JSONObject addProJson = new JSONObject();

        try {

            if (productInfoBean == null || photoInfos == null) {
                return addProJson.toString();
            }
            addProJson.put("poiId", poiId);
            addProJson.put("poiResourceType", poiType);
            addProJson.put("user", getUserJson());
            addProJson.put("name", productInfoBean.getProductName());
            addProJson.put("keyWords", productInfoBean.getKeyWords());
            addProJson.put("description", productInfoBean.getDescription());
            addProJson.put("orderNum", productInfoBean.getOrderNum());
            addProJson.put("photos", getPhotoJson(photoInfos));
            addProJson.put("url", productInfoBean.getUrl());
            // Category is normalised so that null and "" both become "0-0". For example, a bean
            // with category "" sends "category":"0-0", while "3-12" is sent unchanged.
            if (productInfoBean.getCategory() != null) {
                if (productInfoBean.getCategory().equals("")) {
                    addProJson.put("category", "0-0");
                } else {
                    addProJson.put("category", productInfoBean.getCategory());
                }
            } else {
                addProJson.put("category", "0-0");
            }

            addProJson.put("brand", "");
            addProJson.put("productType", "");
            addProJson.put("productDetails", getProductDetailsJson(productInfoBean.getProductDetails()));
            addProJson.put("currency", 1);

        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return addProJson.toString();
    }

    /**
     * Offline twin of getAddProJson. The POI is named by poiName, poiLat and poiLng instead of an
     * id, orderNum is forced to 1 rather than taken from the bean, and the object itself is
     * returned. A null product or null photo list returns an empty object.
     */
    public static JSONObject getAddOfflinePoiProductJson(String poiName, int lat, int lng,
                                                         ProductInfoBean productInfoBean, List<PhotoInfo> photoInfos) {
        JSONObject addProJson = new JSONObject();

        try {

            if (productInfoBean == null || photoInfos == null) {
                return addProJson;
            }

            addProJson.put("poiName", poiName);
            addProJson.put("poiLat", lat);
            addProJson.put("poiLng", lng);
            addProJson.put("user", getUserJson());
            addProJson.put("name", productInfoBean.getProductName());
            addProJson.put("keyWords", productInfoBean.getKeyWords());
            addProJson.put("description", productInfoBean.getDescription());
            addProJson.put("orderNum", 1);
            addProJson.put("photos", getPhotoJson(photoInfos));
            addProJson.put("url", productInfoBean.getUrl());
            if (productInfoBean.getCategory() != null) {
                if (productInfoBean.getCategory().equals("")) {
                    addProJson.put("category", "0-0");
                } else {
                    addProJson.put("category", productInfoBean.getCategory());
                }
            } else {
                addProJson.put("category", "0-0");
            }

            addProJson.put("brand", "");
            addProJson.put("productType", "");
            addProJson.put("productDetails", getProductDetailsJson(productInfoBean.getProductDetails()));
            addProJson.put("currency", 1);

        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return addProJson;
    }

    /**
     * Builds the update body for an online product. There is no null check as in the add builders,
     * so a null product or photo list raises a NullPointerException, which the JSONException catch
     * does not handle. The product's id goes out as productId to select which product is updated.
     */
    public static String getUpdateProductJson(long poiId, int poiType, ProductInfoBean productInfoBean, List<PhotoInfo> photoInfos) {

        JSONObject updateProJson = new JSONObject();

        try {
            updateProJson.put("poiId", poiId);
            updateProJson.put("poiResourceType", poiType);
            updateProJson.put("user", getUserJson());
            updateProJson.put("name", productInfoBean.getProductName());
            updateProJson.put("keyWords", productInfoBean.getKeyWords());
            updateProJson.put("description", productInfoBean.getDescription());
            // The product's existing photos are appended to the caller's list before serialising.
            // The caller's list is therefore changed in place, and the body lists the new photos
            // first and then the old ones: 2 new and 3 old photos give an array of 5. getPhotos
            // must not return null.
            photoInfos.addAll(productInfoBean.getPhotos());
            updateProJson.put("photos", getPhotoJson(photoInfos));
            updateProJson.put("url", productInfoBean.getUrl());
            // Category is sent as stored, without the "0-0" default used when adding. A null
            // category makes org.json drop the key, because putting null removes a mapping.
            updateProJson.put("category", productInfoBean.getCategory());
            updateProJson.put("productDetails", getProductDetailsJson(productInfoBean.getProductDetails()));
            updateProJson.put("currency", 1);
            updateProJson.put("productId", productInfoBean.getId());
            updateProJson.put("brand", "");
            updateProJson.put("productType", "");

        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return updateProJson.toString();
    }

    /**
     * Offline twin of the four-argument getUpdateProductJson; it finds the POI by name and
     * coordinates. It also appends the bean's photos into photoInfos in place, so the caller's
     * list grows.
     */
    public static String getUpdateOfflinePoiProductJson(String poiName, int poiLat, int poiLng,
                                                        ProductInfoBean productInfoBean, List<PhotoInfo> photoInfos) {

        JSONObject updateProJson = new JSONObject();

        try {
            updateProJson.put("poiName", poiName);
            updateProJson.put("poiLat", poiLat);
            updateProJson.put("poiLng", poiLng);
            updateProJson.put("user", getUserJson());
            updateProJson.put("name", productInfoBean.getProductName());
            updateProJson.put("keyWords", productInfoBean.getKeyWords());
            updateProJson.put("description", productInfoBean.getDescription());
            photoInfos.addAll(productInfoBean.getPhotos());
            updateProJson.put("photos", getPhotoJson(photoInfos));
            updateProJson.put("url", productInfoBean.getUrl());
            updateProJson.put("category", productInfoBean.getCategory());
            updateProJson.put("productDetails", getProductDetailsJson(productInfoBean.getProductDetails()));
            updateProJson.put("currency", 1);
            updateProJson.put("productId", productInfoBean.getId());
            updateProJson.put("brand", "");
            updateProJson.put("productType", "");

        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return updateProJson.toString();
    }

    /**
     * Builds the body to delete one product of an offline POI, identified by productId together
     * with the POI's name and coordinates.
     */
    public static JSONObject getDeleteOfflinePOIProductJson(long productId, String poiName, int poiLat, int poiLng) {
        JSONObject delProJson = new JSONObject();

        try {
            delProJson.put("poiName", poiName);
            delProJson.put("poiLat", poiLat);
            delProJson.put("poiLng", poiLng);
            delProJson.put("user", getUserJson());
            delProJson.put("productId", productId);

        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }

        return delProJson;
    }


    /**
     * Three-argument update that sends only the photos already on the bean. When that list is
     * empty, the "photos" key is left out entirely. Category is always sent as "", and brand and
     * productType are not sent. getPhotos must be non-null.
     */
    public static String getUpdateProductJson(long poiId, int poiType, ProductInfoBean productInfoBean) {
        JSONObject updateProJson = new JSONObject();

        try {
            updateProJson.put("poiId", poiId);
            updateProJson.put("poiResourceType", poiType);
            updateProJson.put("user", getUserJson());
            updateProJson.put("name", productInfoBean.getProductName());
            updateProJson.put("keyWords", productInfoBean.getKeyWords());
            updateProJson.put("description", productInfoBean.getDescription());
            if (productInfoBean.getPhotos().size() != 0) {
                updateProJson.put("photos", getPhotoJson(productInfoBean.getPhotos()));
            }
            updateProJson.put("url", productInfoBean.getUrl());
            updateProJson.put("category", "");
            updateProJson.put("productDetails", getProductDetailsJson(productInfoBean.getProductDetails()));
            updateProJson.put("currency", 1);
            updateProJson.put("productId", productInfoBean.getId());

        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return updateProJson.toString();
    }

    /**
     * Parses a reply holding a "products" array into beans. Returns null when the text is not a
     * JSON object, has no "products" array, or the array is empty. A null sJson throws from
     * contains, before the try is reached. Non-empty results are sorted by orderNum ascending, and
     * their detail prices are converted to the currency held in settings.
     */
    public static List<ProductInfoBean> parseProductInfo(String sJson) {
        // Replace an oversized number before parsing
        if(sJson.contains("9999999999"))
            sJson = sJson.replace("9999999999", "9");
        JSONObject jRequest;
        JSONArray jArrayInfos = null;
        String sJsonInfos = null;
        try {
            jRequest = new JSONObject(sJson);
            jArrayInfos = jRequest.getJSONArray("products");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        if (null!=jArrayInfos && jArrayInfos.length() > 0) {
            sJsonInfos = jArrayInfos.toString();
        } else {
            return null;
        }
        Gson gson = new Gson();
        List<ProductInfoBean> product = gson.fromJson(sJsonInfos, new TypeToken<List<ProductInfoBean>>() {
        }.getType());
        // Sorting is skipped for a single product. With orderNum values 3, 1, 2 the list comes out
        // as 1, 2, 3.
        if (product != null && product.size() > 1) {
            Collections.sort(product, new Comparator<ProductInfoBean>() {
                @Override
                    public int compare(ProductInfoBean lhs, ProductInfoBean rhs) {
                    return lhs.getOrderNum() - rhs.getOrderNum();
                }
            });
        }

        if (product != null && product.size() > 0) {
            for (int i = 0; i < product.size(); i++) {
				// The product's own currency has to be read before setCurrency overwrites it,
				// because each detail price below is converted from that original currency.
				// Swapping these lines would pass the settings currency as the source instead.
				int currency = product.get(i).getCurrency();
				product.get(i).setCurrency(SettingUtil.getInstance().getCurrency());
				List<ProductDetail> productDetails = product.get(i).getProductDetails();
				if (productDetails != null && productDetails.size() > 0) {
					for (int j = 0; j < productDetails.size(); j++) {	
						// Tools.getPriceByUnit receives the raw price and the product's original
						// currency, and its result replaces the price in place on the same
						// ProductDetail object.
						float price = Tools.getPriceByUnit(productDetails.get(j).getPrice(), currency);
						product.get(i).getProductDetails().get(j).setPrice(price);
					}
				}
            }
        }

        return product;
    }

    /**
     * Builds the update body for an online POI's description: summary, content and the full photo
     * list, plus the caller's identity.
     */
    public static JSONObject getUpdatePOIInforJson(long poiId, int poiResourceType, List<PhotoInfo> photoList, String summary, String content) {
        JSONObject jSession = new JSONObject();

        try {
            jSession.put("poiId", poiId);
            jSession.put("poiResourceType", poiResourceType);
            jSession.put("summary", summary);
            jSession.put("content", content);
            jSession.put("photos", getPhotoJson(photoList));
            jSession.put("user", getUserJson());
        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }

        return jSession;
    }

    /**
     * Serialises photos into an array of objects with photoId, url and thumUrl, adding videoUrl
     * only when it is non-empty; entries keep the list's order. A null list gives an empty array.
     * Returns null if a put throws, and a caller that puts that null into its own object loses its
     * "photos" key, because org.json removes a mapping set to null.
     */
    public static JSONArray getPhotoJson(List<PhotoInfo> list) {
        JSONArray jPhotos = new JSONArray();
        try {

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    PhotoInfo imageBean = list.get(i);
                    JSONObject jPhoto = new JSONObject();
                    jPhoto.put("photoId", imageBean.getPhotoId());
                    jPhoto.put("url", imageBean.getUrl());
                    jPhoto.put("thumUrl", imageBean.getThumUrl());
                    if (!TextUtils.isEmpty(imageBean.getVideoUrl())){
                        jPhoto.put("videoUrl", imageBean.getVideoUrl());
                    }
                    jPhotos.put(jPhoto);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jPhotos;
    }

    /**
     * Serialises product details into objects with size_desc, price, discount and count. Null or
     * empty input gives an empty array. On a JSONException the entries already added are kept and
     * the partial array is returned rather than null: one good entry followed by one with a NaN
     * price gives an array of one.
     */
    public static JSONArray getProductDetailsJson(List<ProductDetail> productDetails) {

        JSONArray jProductDetails = new JSONArray();

        if (productDetails == null || productDetails.size() == 0) {
            return jProductDetails;
        }

        try {

            for (int i = 0; i < productDetails.size(); i++) {
                JSONObject jProductDetail = new JSONObject();
                jProductDetail.put("size_desc", productDetails.get(i).getSize_desc());
                jProductDetail.put("price", productDetails.get(i).getPrice());
                jProductDetail.put("discount", productDetails.get(i).getDiscount());
                jProductDetail.put("count", productDetails.get(i).getCount());
                jProductDetails.put(jProductDetail);
            }
        } catch (JSONException e1) {

            e1.printStackTrace();
        }
        return jProductDetails;
    }

    /**
     * Builds the caller's identity object: the user id from settings, the device id from
     * Tools.getIemi, and the car position converted from Mercator to latitude and longitude. If a
     * put throws, for instance because a coordinate is NaN, an empty object is returned instead of
     * null, so the "user" field still holds an object.
     */
    public static JSONObject getUserJson() {
        try {
            JSONObject jUser = new JSONObject();
            jUser.put("userId", SettingUtil.getInstance().getUserId());
            jUser.put("device", Tools.getIemi());
                // CTopWnd.GetCarPosition supplies the position, MathLib.Mercat2LatLon converts it,
                // and the resulting doubles are narrowed to float before being stored.
                LatLngPoint latLng = MathLib.Mercat2LatLon(CTopWnd.GetCarPosition());
                float lat = (float) latLng.dlat;
                float lng = (float) latLng.dlng;
                jUser.put("lat", lat);
                jUser.put("lng", lng);
            return jUser;
        } catch (JSONException e) {

            e.printStackTrace();
            return new JSONObject();
        }

    }

    /**
     * Same as getUserJson() but with the user id supplied by the caller. This form returns null on
     * failure instead of an empty object, and a caller that puts that null under "user" ends up
     * with no "user" key at all.
     */
    public static JSONObject getUserJson(long userId) {
        try {
            JSONObject jUser = new JSONObject();
            jUser.put("userId", userId);
            jUser.put("device", Tools.getIemi());
            LatLngPoint latLng = MathLib.Mercat2LatLon(CTopWnd.GetCarPosition());
            float lat = (float) latLng.dlat;
            float lng = (float) latLng.dlng;
            jUser.put("lat", lat);
            jUser.put("lng", lng);
            return jUser;
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests the first page of an online POI's photos with a fixed page size of 10.
     * getOnlinePOIPhotosJson takes page and count from the caller instead.
     */
    public static JSONObject getPOIPhotosJson(long poiID, int poiType) {
        JSONObject jSession = new JSONObject();

        try {
            jSession.put("poiId", poiID);
            jSession.put("poiResourceType", poiType);
            jSession.put("page", 1);
            jSession.put("count", 10);
        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return jSession;
    }

    /**
     * Builds the body to delete photos from a POI's information entry. The id is sent under
     * "inforId" rather than "poiId", and each photo becomes an object holding only its photoId.
     * photoList must be non-null; an empty list sends an empty photoIds array.
     */
    public static JSONObject getDeletePOIInforPhotosJson(List<PhotoInfo> photoList, long poiID, int poiType) {
        JSONObject jSession = new JSONObject();
        try {
            jSession.put("inforId", poiID);
            jSession.put("poiResourceType", poiType);
            JSONArray jArray = new JSONArray();
            for (int i = 0; i < photoList.size(); i++) {
                JSONObject jSession1 = new JSONObject();
                jSession1.put("photoId", photoList.get(i).getPhotoId());
                jArray.put(jSession1);
            }
            jSession.put("photoIds", jArray);
            jSession.put("user", getUserJson());
        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return jSession;
    }

    /**
     * Online photo delete. It has the same shape as getDeletePOIInforPhotosJson but is keyed by
     * "poiId".
     */
    public static JSONObject getDeleteOnlinePOIPhotosJSon(List<PhotoInfo> photoIds, long poiID, int poiType) {
        JSONObject jSession = new JSONObject();
        try {
            jSession.put("poiId", poiID);
            jSession.put("poiResourceType", poiType);
            JSONArray jArray = new JSONArray();
            for (int i = 0; i < photoIds.size(); i++) {
                JSONObject jSession1 = new JSONObject();
                jSession1.put("photoId", photoIds.get(i).getPhotoId());
                jArray.put(jSession1);
            }
            jSession.put("photoIds", jArray);
            jSession.put("user", getUserJson());
        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return jSession;
    }

    /**
     * Offline photo delete, keyed by the POI's name and coordinates. photoIds must be non-null.
     */
    public static JSONObject getDeleteOfflinePOIPhotosJSon(List<PhotoInfo> photoIds, String poiName, int lat, int lng) {
        JSONObject jSession = new JSONObject();
        try {
            jSession.put("poiName", poiName);
            jSession.put("poiLat", lat);
            jSession.put("poiLng", lng);
            JSONArray jArray = new JSONArray();
            for (int i = 0; i < photoIds.size(); i++) {
                JSONObject jSession1 = new JSONObject();
                jSession1.put("photoId", photoIds.get(i).getPhotoId());
                jArray.put(jSession1);
            }
            jSession.put("photoIds", jArray);
            jSession.put("user", getUserJson());
        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return jSession;
    }
    /**
     * Builds the add-photos body for an online POI, leaving out photos when photoInfos is null.
     * When JsonFroUser is true, the identity comes from getUserJson. Otherwise usJson is stored as
     * a plain string, not parsed, so the user value arrives as quoted text.
     * getUpdateOnlinePOIInforJson parses the same argument into an object instead.
     */
    public static JSONObject getAddOnlinePOIPhotosJson(List<PhotoInfo> photoInfos, long poiID, int poiType, boolean JsonFroUser, String usJson) {

        JSONObject jSession = new JSONObject();

        try {
            jSession.put("poiId", poiID);
            jSession.put("poiResourceType", poiType);
            if (photoInfos != null) {
                jSession.put("photos", getPhotoJson(photoInfos));
            }

            if (JsonFroUser) {
                jSession.put("user", getUserJson());
            } else {
                jSession.put("user", usJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jSession;
    }

    /**
     * Offline add-photos body. Photos are left out when the list is null, and the identity always
     * comes from getUserJson.
     */
    public static JSONObject getAddOfflinePOIPhotosJson(List<PhotoInfo> photoInfos, String poiName, int poiLat, int poiLng) {

        JSONObject jSession = new JSONObject();

        try {

            jSession.put("poiName", poiName);
            jSession.put("poiLat", poiLat);
            jSession.put("poiLng", poiLng);

            if (photoInfos != null) {
                jSession.put("photos", getPhotoJson(photoInfos));
            }
            jSession.put("user", getUserJson());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jSession;
    }

    /**
     * Builds a check-in body that names the POI by id and resource type when isOnline is true, or
     * by name and coordinates when it is false; the other set of arguments is ignored. userId
     * comes from the caller, and no device or position is attached.
     */
    public static JSONObject getCheckInJson(String poiName, int poiLat, int poiLng,
                                            long userId, long poiId, int poiResourceType, boolean isOnline) {

        JSONObject jSession = new JSONObject();

        try {

            if (isOnline) {
                jSession.put("poiId", poiId);
                jSession.put("poiResourceType", poiResourceType);
            } else {
                jSession.put("poiName", poiName);
                jSession.put("poiLat", poiLat);
                jSession.put("poiLng", poiLng);
            }

            jSession.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jSession;
    }


    /**
     * Builds the description update for an online POI. photos is left out when photoInfos is null,
     * but an empty list still sends an empty array.
     */
    public static JSONObject getUpdateOnlinePOIInforJson(List<PhotoInfo> photoInfos,
                                                         long poiID, int poiType, String content, String summary,
                                                         boolean JsonFroUser, String usJson) {
        JSONObject jSession = new JSONObject();
        try {
            jSession.put("poiId", poiID);
            jSession.put("poiResourceType", poiType);
            jSession.put("content", content);
            jSession.put("summary", summary);
            if (photoInfos != null) {
                jSession.put("photos", getPhotoJson(photoInfos));
            }

            if (JsonFroUser) {
                jSession.put("user", getUserJson());
            } else {
                // usJson is parsed into a nested object here. Text that is not a JSON object
                // throws JSONException, and the whole method then returns null.
                jSession.put("user", new JSONObject(usJson));
            }

        } catch (JSONException e1) {

            e1.printStackTrace();
            return null;
        }
        return jSession;
    }

    /**
     * Offline description update. Unlike the online version, photos is left out for both a null
     * list and an empty one.
     */
    public static JSONObject getUpdateOfflinePoiInfo(List<PhotoInfo> list, String poiName, int poiLat, int poiLng,
                                                     String content, String summary) {

        JSONObject jSession = new JSONObject();
        try {
            jSession.put("poiName", poiName);
            jSession.put("poiLat", poiLat);
            jSession.put("poiLng", poiLng);
            jSession.put("content", content);
            jSession.put("summary", summary);

            if (list != null && list.size() != 0) {
                jSession.put("photos", getPhotoJson(list));
            }
            jSession.put("user", getUserJson());
        } catch (JSONException e1) {

            e1.printStackTrace();
            return null;
        }
        return jSession;
    }

    /**
     * Builds the contact-details update for an online POI and returns it as text. telephone,
     * website and email are each sent only when non-empty, so a blank argument leaves its key out
     * of the body.
     */
    public static String getUpdateOnlinePOIGenInforJson(long poiID, int poiType,
                                                        String tel, String url, String email) {
        JSONObject jSession = new JSONObject();
        try {
            jSession.put("poiId", poiID);
            jSession.put("poiResourceType", poiType);

            if (!TextUtils.isEmpty(tel)) {
                jSession.put("telephone", tel);
            }
            if (!TextUtils.isEmpty(url)) {
                jSession.put("website", url);
            }
            if (!TextUtils.isEmpty(email)) {
                jSession.put("email", email);
            }
            jSession.put("user", getUserJson());
            return jSession.toString();
        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }

    }

    /**
     * Offline form of getUpdateOnlinePOIGenInforJson; it names the POI by name and coordinates.
     */
    public static String getUpdateOfflinePOIGenInforJson(String poiName, int poiLat, int poiLng,
                                                         String tel, String url, String email) {
        JSONObject jSession = new JSONObject();
        try {
            jSession.put("poiName", poiName);
            jSession.put("poiLat", poiLat);
            jSession.put("poiLng", poiLng);

            if (!TextUtils.isEmpty(tel)) {
                jSession.put("telephone", tel);
            }
            if (!TextUtils.isEmpty(url)) {
                jSession.put("website", url);
            }
            if (!TextUtils.isEmpty(email)) {
                jSession.put("email", email);
            }
            jSession.put("user", getUserJson());
            return jSession.toString();
        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
    }


    /**
     * Request for an online POI's full information and general details. It carries only the id and
     * resource type, with no identity.
     */
    public static JSONObject getOnlinePOIFullInforAndGeneJson(long poiID, int poiType) {

        JSONObject jSession = new JSONObject();
        try {
            jSession.put("poiId", poiID);
            jSession.put("poiResourceType", poiType);
            return jSession;
        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }

    }

    /**
     * Offline counterpart of getOnlinePOIFullInforAndGeneJson; returns null if a put throws.
     */
    public static JSONObject getOfflinePoiFullInfoAndGeneJson(String poiName, int poiLat, int poiLng) {

        JSONObject jSession = new JSONObject();
        try {
            jSession.put("poiName", poiName);
            jSession.put("poiLat", poiLat);
            jSession.put("poiLng", poiLng);
            return jSession;
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Paged photo request for an online POI, with page and count chosen by the caller.
     */
    public static JSONObject getOnlinePOIPhotosJson(long poiId, int poiType, int page, int count) {
        JSONObject jSession = new JSONObject();
        try {
            jSession.put("poiId", poiId);
            jSession.put("poiResourceType", poiType);
            jSession.put("page", page);
            jSession.put("count", count);

        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return jSession;
    }

    /**
     * Paged photo request for an offline POI; returns null on failure.
     */
    public static JSONObject getOfflinePoiPhotosJosn(String poiName, int poiLat, int poiLng, int page, int count) {
        try {
            JSONObject jSession = new JSONObject();
            jSession.put("poiName", poiName);
            jSession.put("poiLat", poiLat);
            jSession.put("poiLng", poiLng);
            jSession.put("page", page);
            jSession.put("count", count);
            return jSession;
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a reply to a comment. The bean's parentId is sent as commentId, the nick name comes
     * from settings, and photos come from the bean's uploadImageBeans.
     */
    public static JSONObject sendReply2JsonString(SPhotoTextBean bean) {

        JSONObject jSession = new JSONObject();
        try {
            jSession.put("commentId", bean.parentId);
            jSession.put("nickName", SettingUtil.getInstance().getUserNick());
            jSession.put("photos", getPhotoJson(bean.uploadImageBeans));
            jSession.put("content", bean.sContent);
            jSession.put("user", getUserJson());

        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return jSession;
    }

    /**
     * Builds a new comment body. Online posts name the target by objId, taken from bean.nPoiId.
     * Offline posts use the static name and coordinates from detailInfoBean, and if that bean is
     * null no location fields are sent at all. All remaining fields come from the bean in either
     * case.
     */
    public static JSONObject phototTextBean2JsonString(SPhotoTextBean bean, boolean bOnLiine, POIDetailInfoBean detailInfoBean) {

        JSONObject jSession = new JSONObject();
        long poiId = bean.nPoiId;
        try {
            if (bOnLiine) {
                jSession.put("objId", poiId);
            } else {
                if (detailInfoBean != null) {
                    jSession.put("poiName", detailInfoBean.m_sStaticName);
                    jSession.put("poiLat", detailInfoBean.m_nStaticLat);
                    jSession.put("poiLng", detailInfoBean.m_nStaticLng);
                }
            }
            jSession.put("parentId", bean.parentId);
            jSession.put("rank", bean.nRank);
            jSession.put("title", bean.sTitle);
            jSession.put("objType", bean.m_nType);
            jSession.put("content", bean.sContent);
            jSession.put("photos", getPhotoJson(bean.uploadImageBeans));
            jSession.put("user", getUserJson());
        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return jSession;
    }

    /**
     * Wraps all photos into one attachment object at x 0, y 0 and returns an array holding just
     * that object, so three photos give [{"x":0,"y":0,"photos":[3 items]}]. Null or empty input
     * gives an empty array.
     */
    public static JSONArray photoInfo2AttachJson(List<PhotoInfo> photoList) {
        JSONArray jPoINameSnapshots = new JSONArray();


        try {

            if (null == photoList || photoList.size() == 0) {
                return jPoINameSnapshots;
            }
            JSONObject jPoINameSnapshot = new JSONObject();
            jPoINameSnapshot.put("x", 0);
            jPoINameSnapshot.put("y", 0);
            JSONArray jArray = new JSONArray();


            for (int i = 0; i < photoList.size(); i++) {
                PhotoInfo photobean = photoList.get(i);
                JSONObject js = new JSONObject();
                js.put("photoId", photobean.getPhotoId());
                js.put("thumUrl", photobean.getThumUrl());
                js.put("url", photobean.getUrl());
                if (!TextUtils.isEmpty(photobean.getVideoUrl())){
                    js.put("videoUrl", photobean.getVideoUrl());
                }

                jArray.put(js);
            }

            jPoINameSnapshot.put("photos", jArray);
            // The wrapper is added to the outer array only after every photo has been added. An
            // exception partway through therefore returns an empty array rather than a partial
            // attachment.
            jPoINameSnapshots.put(jPoINameSnapshot);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return jPoINameSnapshots;
    }

    /**
     * Builds the request that loads a POI's comments page by page. Online uses poiId. Offline uses
     * detailInfoBean's name and coordinates and sends no location if that bean is null.
     * poiResourceType, page, sort and count are sent in both cases.
     */
    public static JSONObject getFlushRecJson(long poiId, int page, int count, int sort, int type, boolean bOnLiine, POIDetailInfoBean detailInfoBean) {
        JSONObject jSession = new JSONObject();

        try {
            if (bOnLiine) {
                jSession.put("poiId", poiId);
            } else {
                if (detailInfoBean != null) {
                    jSession.put("poiName", detailInfoBean.m_sStaticName);
                    jSession.put("poiLat", detailInfoBean.m_nStaticLat);
                    jSession.put("poiLng", detailInfoBean.m_nStaticLng);
                }
            }
            jSession.put("poiResourceType", type);
            jSession.put("page", page);
            jSession.put("sort", sort);//排序
            jSession.put("count", count);
            jSession.put("user", getUserJson());

        } catch (JSONException e) {

            e.printStackTrace();
			return null;
        }

        return jSession;
    }


    /**
     * Builds the request for the replies under one comment, paged by page and count.
     */
    public static JSONObject getFlushReplyJson(long commentId, int page, int count) {
        JSONObject jSession = new JSONObject();
        try {
            jSession.put("commentId", commentId);
            jSession.put("page", page);
            jSession.put("count", count);
            jSession.put("user", getUserJson());
        } catch (JSONException e) {

            e.printStackTrace();

            return null;
        }
        return jSession;
    }

    /**
     * Builds an ownership claim for an offline POI, including licence details. Any exception, not
     * only JSONException, returns null, and nothing is printed.
     */
    public static JSONObject getAmOfflinePOIOwnerJson(String poiName, int poiLat, int poiLng, String poiName1,
                                                      String licenseNum, String licensePostcode) {
        JSONObject json = new JSONObject();
        try {
            json.put("poiName", poiName);
            json.put("poiName1", poiName1);
            json.put("poiLat", poiLat);
            json.put("poiLng", poiLng);
            json.put("licenseNum", licenseNum);
            json.put("licensePostcode", licensePostcode);
            json.put("user", getUserJson());
            return json;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Like request for a POI given by id and resource type; returns null if anything throws.
     */
    public static JSONObject getLikeJson(long poiID, int type) {

        JSONObject jSession = new JSONObject();
        try {
            jSession.put("poiId", poiID);
            jSession.put("poiResourceType", type);
            jSession.put("user", getUserJson());
            return jSession;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like request for a single comment, given by commentId.
     */
    public static JSONObject getRecLikeJson(long commentId) {

        JSONObject jSession = new JSONObject();
        try {
            jSession.put("commentId", commentId);
            jSession.put("user", getUserJson());
            return jSession;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts any list to a Gson JsonArray by serialising it with Gson and parsing the text back.
     * The list must serialise to a JSON array: a null list serialises to "null", and
     * getAsJsonArray then throws.
     */
    public static JsonArray getStringListJsonArray(List list) {
        String result = new Gson().toJson(list);
        return new JsonParser().parse(result).getAsJsonArray();
    }

    /**
     * Builds a like request for an offline POI from detailInfoBean's static name and coordinates.
     * detailInfoBean must be non-null, because the NullPointerException is not caught here.
     */
    public static JSONObject getOffLinePoiLikeJson(Context context, InfoBarItem item, POIDetailInfoBean detailInfoBean) {
        JSONObject json = new JSONObject();
        try {
            json.put("poiName", detailInfoBean.m_sStaticName);
            json.put("poiLat", detailInfoBean.m_nStaticLat);
            json.put("poiLng", detailInfoBean.m_nStaticLng);
            json.put("user", getUserJson());

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a query for footprints around the point fx, fy, passing range, count and optionType
     * through unchanged.
     */
    public static JSONObject getFootprintAroundJson(float fx, float fy, int range, int count, int optionType) {

        JSONObject jSession = new JSONObject();
        try {
            jSession.put("x", fx);
            jSession.put("y", fy);
            jSession.put("range", range);
            jSession.put("count", count);
            jSession.put("optionType", optionType);

        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
        return jSession;
    }

    /**
     * Builds a snapshot upload. summary and content are sent only when non-empty, and photos only
     * when the list is non-null. The identity comes from getUserJson(long) with the bean's user
     * id; if that returns null, putting it removes the key and the body has no "user" field.
     */
    public static JSONObject getSendSnapshotJson(SendSnapshotBean bean) {
        JSONObject jSession = new JSONObject();
        try {
            jSession.put("x", bean.getX());
            jSession.put("y", bean.getY());
            jSession.put("type", bean.getType());
            if (!TextUtils.isEmpty(bean.getSummary())) {
                jSession.put("summary", bean.getSummary());
            }
            if (!TextUtils.isEmpty(bean.getContent())) {
                jSession.put("content", bean.getContent());
            }
            if (bean.getPhoto() != null) {
                JSONArray photoJsons = getPhotoJson(bean.getPhoto());
                jSession.put("photos", photoJsons);
            }

            JSONObject user = getUserJson(bean.getUserId());
            jSession.put("user", user);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jSession;
    }

    /**
     * Decodes the "userList" array of jsonObj on a new background thread. It drops the current
     * user, converts each remaining user into a map icon bean, and delivers the icons to callback
     * on the main thread in batches of at most 30, posting one batch every 200 ms. A missing
     * "userList" or any other exception stops the thread, and batches not yet posted are never
     * delivered.
     */
    public static void parseMapBoobuz(long currentTime, final JSONObject jsonObj, final Callback callback) {
        new Thread() {
            public void run() {
                try {
                    String boobuzJsonArr_str = jsonObj.get("userList").toString();
                    Gson gson = new Gson();
                    List<BoobuzPos> receiceBoobuz = gson.fromJson(boobuzJsonArr_str, new TypeToken<List<BoobuzPos>>() {
                    }.getType());
                    int boobuzCount = receiceBoobuz.size();
                    List<BoobuzPos> boobuzList = new ArrayList<BoobuzPos>();
                    for (int i = 0; i < boobuzCount; i++) {
                        BoobuzPos boobuzPos = receiceBoobuz.get(i);
                        // Entries with the logged-in user's id are removed, so the counts and
                        // batches below cover only other users.
                        if (boobuzPos.getId() != SettingUtil.getInstance().getUserId()) {
                            boobuzList.add(boobuzPos);
                        }
                    }

                    boobuzCount = boobuzList.size();
                    final int num = 30;//每次去传入的数目
                    // The outer array has boobuzCount / 30 + 1 slots. With 65 users it has 3: two
                    // full batches of 30 and a last batch of 65 % 30 = 5. With 60 users it also
                    // has 3, but the loop fills only the first two, which is why the last slot is
                    // set to an empty array after the loop.
                    MrBoobuzIconBean[][] boobuzs = new MrBoobuzIconBean[boobuzCount / num + 1][];
                    MrBoobuzIconBean[] boobuzIconBean = new MrBoobuzIconBean[boobuzCount];

                    for (int i = 0; i < boobuzCount; i++) {
                        // A new batch is allocated at each multiple of 30. The batch whose index
                        // equals boobuzCount / 30 is the final partial one and gets boobuzCount %
                        // 30 slots; every other batch gets 30.
                        if (i % num == 0) {
                            if (i / num == boobuzCount / num) {
                                boobuzs[i / num] = new MrBoobuzIconBean[boobuzCount % num];
                            } else {
                                boobuzs[i / num] = new MrBoobuzIconBean[num];
                            }
                        }
                        BoobuzPos boobuzPos = boobuzList.get(i);
                        MrBoobuzIconBean bean = new MrBoobuzIconBean();
                        // Coordinates are converted from latitude and longitude into Mercator x
                        // and y, the reverse of the conversion in getUserJson.
                        MPoint mPoint = MathLib.LatLon2Mercat(boobuzPos.getLat(), boobuzPos.getLng());
                        bean.x = mPoint.x;
                        bean.y = mPoint.y;
                        bean.z = (float) boobuzPos.getAlt();
                        bean.fHeading = boobuzPos.getFheading();
                        bean.bIsMe = boobuzPos.getId() == SettingUtil.getInstance().getUserId();
                        bean.bMale = boobuzPos.getGender() == 1;
                        // If the avatar or category is not a plain integer, the exception is
                        // swallowed and the fields keep their defaults. A bad avatar also skips
                        // the category parse, because it follows it in the same try.
                        try {
                            bean.nAvatarType = Integer.parseInt(boobuzPos.getAvatar());
                            bean.nProfileType = Integer.parseInt(boobuzPos.getCategory());
                        } catch (Exception e) {

                        }
                        bean.nHatType = boobuzPos.getMile();
                        bean.lBoobuzId = boobuzPos.getId();
                        bean.bIsMyFollower = boobuzPos.isMyFollower();
                        bean.sImageUrl = "";
                        bean.sNickName = "";
                        bean.updateTime = boobuzPos.getUpdateTime();
                        boobuzIconBean[i] = bean;

                        // i / 30 picks the batch and i % 30 picks the slot, so user 47 lands in
                        // batch 1, slot 17.
                        boobuzs[i / num][i % num] = bean;
                    }
                    // When the count is an exact multiple of 30, including zero, the last slot
                    // would otherwise stay null. Filling it with an empty array means every
                    // callback receives a non-null array. With zero users, the single slot becomes
                    // empty and one empty batch is delivered.
                    if (boobuzCount % num == 0) {
                        boobuzs[boobuzCount / num] = new MrBoobuzIconBean[0];
                    }
                    // CTopWnd.ReduceBoobuzIconBeforeAdd is posted to the application's handler
                    // before any batch is posted.
                    CommonApplication.zorroHandler.post(new Runnable() {
                        public void run() {
                            CTopWnd.ReduceBoobuzIconBeforeAdd();
                        }

                    });

                    // Looper.prepare gives this worker thread a looper and runs once per new
                    // thread. The handler is bound to the main looper, so each callback runs on
                    // the main thread.
                    Looper.prepare();
                    Handler handler = new Handler(Looper.getMainLooper());

                    for (int i = 0; i < boobuzs.length; i++) {
                        // A copy of i, so that each posted Runnable captures its own batch index
                        // instead of the changing loop variable.
                        final int j = i;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.callBack(boobuzs[j]);
                            }
                        });// 回到UI线程中

                        // A 200 ms pause after each post spreads the batches out; with 3 batches
                        // the posts happen at about 0, 200 and 400 ms.
                        sleep(200);// 线程等待
                    }


                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Like photoInfo2AttachJson, this wraps the photos as one attachment at 0, 0, but builds the
     * list with getPhotoJson. Null or empty input gives an empty array. If getPhotoJson returns
     * null, the object is added without a "photos" key.
     */
    public static JSONArray getExpAttachmentsJson(List<PhotoInfo> photoInfos) {
        JSONArray jArray = new JSONArray();
        try {
            JSONObject jObject = new JSONObject();
            if (photoInfos != null && photoInfos.size() > 0) {
                jObject.put("x", 0);
                jObject.put("y", 0);
                jObject.put("photos", ToJsonUtils.getPhotoJson(photoInfos));
                jArray.put(jObject);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray;
    }

    /**
     * Turns user ids into [{"id":...}, ...]. A null list throws inside the try, the exception is
     * caught, and the result is an empty array.
     */
    public static JSONArray getUserJsonArray(List<Long> userIds) {
        JSONArray jArray = new JSONArray();
        try {
            for (int i = 0; i < userIds.size(); i++) {
                JSONObject jObject = new JSONObject();
                jObject.put("id", userIds.get(i));
                jArray.put(jObject);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return jArray;
    }

    /**
     * Builds a world snapshot query for the rectangle between (fxMin, fyMin) and (fxMax, fyMax),
     * together with the caller's identity. On an exception, the object built so far is returned
     * rather than null.
     */
    public static JSONObject getWorldSnapshotJson(float fxMin, float fyMin, float fxMax, float fyMax) {
        JSONObject jObject = new JSONObject();

        try {
            jObject.put("user", getUserJson());
            jObject.put("fxmin", fxMin);
            jObject.put("fymin", fyMin);
            jObject.put("fxmax", fxMax);
            jObject.put("fymax", fyMax);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return jObject;
    }

    /**
     * Like request for one experience. The object is returned even if a put fails.
     */
    public static JSONObject getLikeExperienceJson(long experienceId) {
        JSONObject jObject = new JSONObject();

        try {
            jObject.put("user", getUserJson());
            jObject.put("experienceId", experienceId);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return jObject;
    }

    /**
     * Requests a page of experiences for the given roster of users, whose ids are wrapped by
     * getUserJsonArray.
     */
    public static JSONObject getExperienceListJson(List<Long> userIds, int page, int count) {
        JSONObject jObject = new JSONObject();

        try {
            jObject.put("rosterIds", getUserJsonArray(userIds));
            jObject.put("page", page);
            jObject.put("count", count);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return jObject;
    }

    /**
     * Same as getExperienceListJson, with an added since value.
     */
    public static JSONObject getFlushExperienceJson(List<Long> userIds, int page, int count, long since) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("rosterIds", getUserJsonArray(userIds));
            jObject.put("page", page);
            jObject.put("count", count);
            jObject.put("since", since);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return jObject;
    }

    /**
     * Same as getExperienceListJson, with an added from value.
     */
    public static JSONObject getLoadMoreExperienceJson(List<Long> userIds, int page, int count, long from) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("rosterIds", getUserJsonArray(userIds));
            jObject.put("page", page);
            jObject.put("count", count);
            jObject.put("from", from);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return jObject;
    }

    /**
     * Produces the same [{"id":...}] array as getUserJsonArray but returns it as text; null input
     * gives "[]".
     */
    public static String getFlushIdString(List<Long> userIds) {
        JSONArray jArray = new JSONArray();
        try {
            for (int i = 0; i < userIds.size(); i++) {
                JSONObject jObject = new JSONObject();
                jObject.put("id", userIds.get(i));
                jArray.put(jObject);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return jArray.toString();
    }

    /**
     * Reads the integer "code" from a reply. Returns 0 when the text is not a JSON object, has no
     * "code", or the value is not an int, so a real code of 0 looks the same as a failure.
     */
    public static int getResultCode(String result) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(result);
            return jObject.getInt("code");
        } catch (Exception e) {

            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Builds the share message for a map item, choosing the layout from m_OrigPoitype. Online
     * photo-text POIs become a snapshot message; otherwise the branches produce trip, user, travel
     * book, position or plain POI messages, each tagged with a "type". The 175 branch writes only
     * "address" and no "type". Exceptions are swallowed, and whatever was written so far is
     * returned as text.
     */
    public static String getShareMsgJson(InfoBarItem item) {
        JSONObject jObject = new JSONObject();
        int m_OrigPoitype = item.m_OrigPoitype;
        boolean isOnlinePhotoTextPoi = CommonConstant.IsOnlinePhotoTextPOI(m_OrigPoitype);
        try {
            if (isOnlinePhotoTextPoi) {
                jObject.put("type", "msg_type_snap");
                jObject.put("photoString", item.photoString);
                jObject.put("snapshotId", item.snapShotId);
                jObject.put("m_poiType", item.m_OrigPoitype);
                jObject.put("m_strSimpleName", item.m_strSimpleName);
                jObject.put("m_fx", item.m_fx);
                jObject.put("m_fy", item.m_fy);
                jObject.put("address", item.poiAddress);
                jObject.put("nickName", item.nickName);
            } else {
                if (m_OrigPoitype == 901) {//base trip view
                    jObject.put("type", "msg_type_trip");
                    jObject.put("m_fx", item.m_fx);
                    jObject.put("m_fy", item.m_fy);
                    jObject.put("m_poiType", m_OrigPoitype);
                    jObject.put("tripId", item.m_lTripId);
                    jObject.put("tripName", "");
                    jObject.put("tripContent", "");
                    // When online info was loaded, the online relative path is sent; otherwise the
                    // local zip path is sent. Both go under m_sOnlineRelativePath, and
                    // m_OnlineRequest records which of the two was used.
                    if (item.isLoadOnLineInfo) {
                        jObject.put("m_sOnlineRelativePath", item.m_sOnlineRelativePath);
                        jObject.put("photoId", item.m_nSmallPicId);
                    } else {
                        jObject.put("m_sOnlineRelativePath", item.m_sZipFullPath);
                        jObject.put("photoId", item.m_nSmallPicId);
                    }
                    jObject.put("m_OnlineRequest", item.isLoadOnLineInfo);
                    jObject.put("poiSequence", "");
                } else if (m_OrigPoitype == 171) {
                    jObject.put("type", "msg_type_boobuz");
                    jObject.put("userId", item.m_lBoobuzUserId);
                    jObject.put("nickName", item.nickName);
                    jObject.put("userAvatar", item.userAvatar);
                    jObject.put("address", item.poiAddress);
                } else if (m_OrigPoitype == 175) {
                    jObject.put("address", item.poiAddress);
                } else if (m_OrigPoitype == 902) {//other trip view
                    jObject.put("type", "msg_type_travelbook");
                    jObject.put("m_fx", item.m_fx);
                    jObject.put("m_fy", item.m_fy);
                    jObject.put("m_poiType", m_OrigPoitype);
                    // travelBookId is always sent as 1, and the name is taken from
                    // m_strSimpleName.
                    jObject.put("travelBookId", 1);
                    jObject.put("travelBookName", item.m_strSimpleName);
                    jObject.put("travelBookContent", "");
                    if (item.isLoadOnLineInfo) {
                        jObject.put("m_sOnlineRelativePath", item.m_sOnlineRelativePath);
                        jObject.put("photoId", item.m_nSmallPicId);
                    } else {
                        jObject.put("m_sOnlineRelativePath", item.m_sZipFullPath);
                        jObject.put("photoId", item.m_nSmallPicId);
                    }
                    jObject.put("m_OnlineRequest", item.isLoadOnLineInfo);
                    jObject.put("travelBookPoiIds", item.travelBookPoiIds);
                    jObject.put("travelBookSubIds", item.travelBookSubIds);
                } else if (m_OrigPoitype == 802 || m_OrigPoitype == 801) {//current or parking position
                    jObject.put("type", "msg_type_position");
                    jObject.put("m_strSimpleName", item.m_strSimpleName);
                    jObject.put("address", item.poiAddress);
                    jObject.put("m_poiType", 802);
                    jObject.put("m_fx", item.m_fx);
                    jObject.put("m_fy", item.m_fy);
                } else {//normal poi
                    jObject.put("type", "msg_type_poi");
                    jObject.put("m_nStaticLat", item.m_nStaticLat);
                    jObject.put("m_nStaticLng", item.m_nStaticLng);
                    jObject.put("m_sStaticName", item.m_sStaticName);
                    jObject.put("m_poiType", m_OrigPoitype);
                    jObject.put("m_poiRecomType", item.m_poiRecommendedType);
                    jObject.put("m_poiSponsorType", item.m_poiSponsorType);
                    jObject.put("m_strSimpleName", item.m_strSimpleName);
                    jObject.put("m_fx", item.m_fx);
                    jObject.put("m_fy", item.m_fy);
                    if (item.isLoadOnLineInfo) {
                        jObject.put("m_sOnlineRelativePath", item.m_sOnlineRelativePath);
                        jObject.put("photoId", item.m_nSmallPicId);
                    } else {
                        jObject.put("m_sOnlineRelativePath", item.m_sZipFullPath);
                        jObject.put("photoId", item.m_nSmallPicId);
                    }
                    jObject.put("address", item.poiAddress);
                }
            }
        } catch (Exception e) {
        }
        return jObject.toString();
    }

    /**
     * Builds a share message for a contact. Type 0 becomes a user message, and type 7 becomes a
     * group message whose roomJid is taken from the contact's city field. Any other type returns
     * "{}".
     */
    public static String getShareBoobuzJson(ContactBean item) {
        JSONObject jObject = new JSONObject();
        try {
            if (item.getType() == 0) {
                jObject.put("type", "msg_type_boobuz");
                jObject.put("userId", item.getUserId());
                jObject.put("nickName", item.getNickName());
                jObject.put("userAvatar", item.getAvatarUrl());
            } else if (item.getType() == 7) {
                jObject.put("type", "msg_type_group");
                jObject.put("roomId", item.getUserId());
                jObject.put("roomName", item.getNickName());
                jObject.put("roomJid", item.getCity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject.toString();
    }

    /**
     * Same idea for BaseContactBean: ctype 1 is a user, and ctype 2 is a group that also carries
     * ctype and the image from getImage. Any other ctype returns "{}".
     */
    public static String getShareBoobuzJson(BaseContactBean item) {
        JSONObject jObject = new JSONObject();
        try {
            if (item.ctype == 1) {
                jObject.put("type", "msg_type_boobuz");
                jObject.put("userId", item.rid);
                jObject.put("nickName", item.name);
                jObject.put("userAvatar", item.image);
            } else if (item.ctype == 2) {
                jObject.put("type", "msg_type_group");
                jObject.put("roomId", item.rid);
                jObject.put("roomName", item.name);
                jObject.put("ctype", item.ctype);
                jObject.put("roomImg", item.getImage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject.toString();
    }

    /**
     * Each map in userList becomes one object with userId and momentType as strings; for example,
     * {7: 2} gives {"userId":"7","momentType":"2"}. A map with several keys keeps only the last
     * key iterated, an empty map gives {}, and a null type becomes the string "null".
     */
    public static JSONArray getMonmentUserInfo(List<Map<Long, Integer>> userList) {
        JSONArray jArray = new JSONArray();
        try {
            for (int i = 0; i < userList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                Map<Long, Integer> everyUser = userList.get(i);
                Set<Long> keys = everyUser.keySet();
                for (Long userId : keys) {
                    Integer type = everyUser.get(userId);
                    jsonObject.put("userId", userId + "");
                    jsonObject.put("momentType", type + "");
                }
                jArray.put(jsonObject);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return jArray;
    }

    /**
     * Receives one batch of map user icons from parseMapBoobuz. It is called on the main thread
     * once per batch, and a batch may be an empty array.
     */
    public interface Callback {
        public void callBack(MrBoobuzIconBean[] bean);

    }

    /**
     * Creates a SharePoiBean, lets its getShareBean method fill it from the given text, and
     * returns it.
     */
    public static SharePoiBean parseShareJson(String jsonShare) {
        SharePoiBean bean = new SharePoiBean();
        bean.getShareBean(jsonShare);
        return bean;
    }

}
