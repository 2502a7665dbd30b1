package com.synoria.utils;

import android.text.TextUtils;

import com.synoria.CTopWnd;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.SendSnapshotBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.albetor.sdk.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpServicesImp {
    /**
     * 15 * 1000 = 15000, passed to every HttpUtils instance created in this class, which reads it
     * as milliseconds.
     */
    private int timeout = 15 * 1000;

    /**
     * HttpRequestCallBack and HttpRequestCallBack2 have the same methods but are separate types,
     * so a callback written for one cannot be passed where the other is expected.
     */
    public interface HttpRequestCallBack {

        void onSuccess(String result, boolean isSuccess);

        void onFailure(HttpException error, String msg);
    }

    public interface HttpRequestCallBack2 {

        void onSuccess(String result, boolean isSuccess);

        void onFailure(HttpException error, String msg);
    }

    // add poi as favorite
    public void likeOfflinePoi(String poiName, int lat, int lng, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        // Latitude and longitude are ints and go out as plain integer text; no scaling happens
        // here.
        params.addBodyParameter("poiLat", lat + "");
        params.addBodyParameter("poiLng", lng + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/likePOI.action", params, httpRequestCallBack, "offlinepoiinfor/likePOI.action");
    }

    // dislike offline poi
    public void dislikeOfflinePoi(String poiName, int lat, int lng, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", lat + "");
        params.addBodyParameter("poiLng", lng + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/dislikePOI.action", params, httpRequestCallBack, "offlinepoiinfor/dislikePOI.action");
    }

    // get poi general info
    public void getOfflinePoiGeneInfor(String poiName, int lat, int lng, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", lat + "");
        params.addBodyParameter("poiLng", lng + "");
        // This request carries no user field, only the name and position.
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/getPOIGenInfor.action", params, httpRequestCallBack, "offlinepoiinfor/getPOIGenInfor.action");
    }

    // i have been here(checkin)
    public void checkInOnlinePoi(long userId, long poiId, int poiResourceType, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", poiId + "");
        params.addBodyParameter("poiResourceType", poiResourceType + "");
        // The online check-in sends a bare userId rather than the user JSON used by like and
        // dislike.
        params.addBodyParameter("userId", userId + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "poiinfor/checkInPOI.action", params, httpRequestCallBack, "poiinfor/checkInPOI.action");
    }

    // i have been here(checkin),offline poi
    public void checkInOfflinePoi(long userId, String poiName, int lat, int lng, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", lat + "");
        params.addBodyParameter("poiLng", lng + "");
        params.addBodyParameter("userId", userId + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/checkInPOI.action", params, httpRequestCallBack, "offlinepoiinfor/checkInPOI.action");
    }

    // my offline pois
    public void getMyOfflinePois(long userId, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/getMyPOIs.action", params, httpRequestCallBack, "offlinepoiinfor/getMyPOIs.action");
    }

    /** add one snapshot */
    public void addSnapshot(SendSnapshotBean snapshotBean, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("x", snapshotBean.getX() + "");
        params.addBodyParameter("y", snapshotBean.getY() + "");
        params.addBodyParameter("type", snapshotBean.getType() + "");
        // Summary and content are left out when null or empty; the product methods skip only null,
        // so an empty string is still sent there.
        if (!TextUtils.isEmpty(snapshotBean.getSummary()))
            params.addBodyParameter("summary", snapshotBean.getSummary());
        if (!TextUtils.isEmpty(snapshotBean.getContent()))
            params.addBodyParameter("content", snapshotBean.getContent());
        // Photos are sent whenever the list is non-null, even when it is empty; the product
        // methods send them only for a non-empty list.
        if (null != snapshotBean.getPhoto()) {
            String photos = ToJsonUtils.getPhotoJson(snapshotBean.getPhoto()).toString();
            photos = CTopWnd.RevertJSONPhotoSequence(photos);
            params.addBodyParameter("photos", photos);
        }
        // The user JSON is built from the snapshot's own user id, not from the no-argument form
        // used by the other calls.
        params.addBodyParameter("user", ToJsonUtils.getUserJson(snapshotBean.getUserId()).toString());
        params.addBodyParameter("createTime", snapshotBean.getStrTime());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "waze/addSnapshort.action", params, httpRequestCallBack, "waze/addSnapshort.action");
    }

    // add poi product
    public void addOnlinePoiProduct(long poiId, int poiResourceType, int orderNum, String productName, String productKeyWords, String productDes,
            List<PhotoInfo> photos, String htmlUrl, String category, String strDetail, String strBrandName, String strPevice, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", poiId + "");
        params.addBodyParameter("poiResourceType", poiResourceType + "");
        params.addBodyParameter("orderNum", orderNum + "");
        if (photos != null && (photos.size() != 0)) {
            // Photo JSON goes through CTopWnd.RevertJSONPhotoSequence before sending; all four
            // product methods and addSnapshot do this the same way.
            String strPhotos = ToJsonUtils.getPhotoJson(photos).toString();
            strPhotos = CTopWnd.RevertJSONPhotoSequence(strPhotos);
            params.addBodyParameter("photos", strPhotos);
        }
        // Each optional field is omitted only when null; an empty string is sent as an empty
        // value.
        if (productName != null)
            params.addBodyParameter("name", productName);
        if (strDetail != null)
            params.addBodyParameter("productDetails", strDetail);
        if (productKeyWords != null)
            params.addBodyParameter("keyWords", productKeyWords);
        if (productDes != null)
            params.addBodyParameter("description", productDes);
        if (htmlUrl != null)
            params.addBodyParameter("url", htmlUrl);
        if(strBrandName!=null)
            params.addBodyParameter("brand", strBrandName);
        if(strPevice!=null)
            params.addBodyParameter("productTye", strPevice); // the server key is spelled productTye

        // A null or empty category is replaced by "0-0" before sending.
        if (TextUtils.isEmpty(category)) {
            category = "0-0";
        }
        params.addBodyParameter("category", category);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        // Online products take the currency from the current settings, so the same call can send
        // different values after the user changes it.
        int currency = SettingUtil.getInstance().getCurrency();
        params.addBodyParameter("currency", currency + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "poiproduct/addProduct.action", params, httpRequestCallBack, "poiproduct/addProduct.action");
    }

    // add offline poi product
    public void addOfflinePoiProduct(String poiName, int poiLat, int poiLng, int orderNum, String productName, String productKeyWords, String productDes,
            List<PhotoInfo> photos, String htmlUrl, String category, String strDetail, String strBrandName, String strPevice, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", poiLat + "");
        params.addBodyParameter("poiLng", poiLng + "");
        params.addBodyParameter("orderNum", orderNum + "");
        if (photos != null && (photos.size() != 0)) {
            String strPhotos = ToJsonUtils.getPhotoJson(photos).toString();
            strPhotos = CTopWnd.RevertJSONPhotoSequence(strPhotos);
            params.addBodyParameter("photos", strPhotos);
        }
        if (productName != null)
            params.addBodyParameter("name", productName);
        if (strDetail != null)
            params.addBodyParameter("productDetails", strDetail);
        if (productKeyWords != null)
            params.addBodyParameter("keyWords", productKeyWords);
        if (productDes != null)
            params.addBodyParameter("description", productDes);
        if (htmlUrl != null)
            params.addBodyParameter("url", htmlUrl);
        if(strBrandName!=null)
            params.addBodyParameter("brand", strBrandName);
        if(strPevice!=null)
            params.addBodyParameter("productTye", strPevice); // the server key is spelled productTye
        if (TextUtils.isEmpty(category)) {
            category = "0-0";
        }
        params.addBodyParameter("category", category);
        // offline poi product always uses currency 1
        params.addBodyParameter("currency", 1 + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiproduct/addProduct.action", params, httpRequestCallBack, "offlinepoiproduct/addProduct.action");
    }

    public void updateOfflinePoiProduct(String poiName, int poiLat, int poiLng, long productId, String productName, String productKeyWords, String productDes,
                            List<PhotoInfo> photos, String htmlUrl, String category, String strDetail, String strBrandName, String strPevice, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", poiLat + "");
        params.addBodyParameter("poiLng", poiLng + "");
        params.addBodyParameter("productId", productId + "");

        if (photos != null && (photos.size() != 0)) {
            String strPhotos = ToJsonUtils.getPhotoJson(photos).toString();
            strPhotos = CTopWnd.RevertJSONPhotoSequence(strPhotos);
            params.addBodyParameter("photos", strPhotos);
        }
        if (productName != null)
            params.addBodyParameter("name", productName);
        if (strDetail != null)
            params.addBodyParameter("productDetails", strDetail);
        if (productKeyWords != null)
            params.addBodyParameter("keyWords", productKeyWords);
        if (productDes != null)
            params.addBodyParameter("description", productDes);
        if (htmlUrl != null)
            params.addBodyParameter("url", htmlUrl);
        if(strBrandName!=null)
            params.addBodyParameter("brand", strBrandName);
        if(strPevice!=null)
            params.addBodyParameter("productTye", strPevice); // the server key is spelled productTye
        // Category is passed through as given here, with no "0-0" substitution.
        params.addBodyParameter("category", category);

        // offline poi product always uses currency 1
        params.addBodyParameter("currency", 1 + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiproduct/updateProduct.action", params, httpRequestCallBack, "offlinepoiproduct/updateProduct.action");
    }

    public void updateOnlinePoiProduct(long poiId, int poiResourceType, long productId, String productName, String productKeyWords, String productDes,
            List<PhotoInfo> photos, String htmlUrl, String category, String strDetail, String strBrandName, String strPevice, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", poiId + "");
        params.addBodyParameter("poiResourceType", poiResourceType + "");
        params.addBodyParameter("productId", productId + "");

        if (photos != null && (photos.size() != 0)) {
            String strPhotos = ToJsonUtils.getPhotoJson(photos).toString();
            strPhotos = CTopWnd.RevertJSONPhotoSequence(strPhotos);
            params.addBodyParameter("photos", strPhotos);
        }
        if (productName != null)
            params.addBodyParameter("name", productName);
        if (strDetail != null)
            params.addBodyParameter("productDetails", strDetail);
        if (productKeyWords != null)
            params.addBodyParameter("keyWords", productKeyWords);
        if (productDes != null)
            params.addBodyParameter("description", productDes);
        if (htmlUrl != null)
            params.addBodyParameter("url", htmlUrl);
        if(strBrandName!=null)
            params.addBodyParameter("brand", strBrandName);
        if(strPevice!=null)
            params.addBodyParameter("productTye", strPevice); // the server key is spelled productTye
        // Category is passed through as given here, with no "0-0" substitution.
        params.addBodyParameter("category", category);

        int currency = SettingUtil.getInstance().getCurrency();
        params.addBodyParameter("currency", currency + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "poiproduct/updateProduct.action", params, httpRequestCallBack, "poiproduct/updateProduct.action");
    }

    // delete online poi product
    public void deleteOnlinePoiProduct(long poiId, int poiResourceType, long productId, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", poiId + "");
        params.addBodyParameter("poiResourceType", poiResourceType + "");
        params.addBodyParameter("productId", productId + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "poiproduct/deleteProduct.action", params, httpRequestCallBack, "poiproduct/deleteProduct.action");
    }

    // delete offline poi product
    public void deleteOfflinePoiProduct(String poiName, int lat, int lng, long productId, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", lat + "");
        params.addBodyParameter("poiLng", lng + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        params.addBodyParameter("productId", productId + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiproduct/deleteProduct.action", params, httpRequestCallBack, "offlinepoiproduct/deleteProduct.action");
    }

    public void getOnlinePoiProducts(long poiId, int poiResourceType, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", poiId + "");
        params.addBodyParameter("poiResourceType", poiResourceType + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "poiproduct/getProduct.action", params, httpRequestCallBack, "poiproduct/getProduct.action");
    }

    // get offline poi products
    public void getOfflinePoiProducts(String poiName, int lat, int lng, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", lat + "");
        params.addBodyParameter("poiLng", lng + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiproduct/getProduct.action", params, httpRequestCallBack, "offlinepoiproduct/getProduct.action");
    }

    // upload a single file
    public void uploadFile(File file, HttpRequestCallBack httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        // Goes to the same upload endpoint as uploadFiles, but through HttpUtils with the 15 s
        // timeout and one file per request.
        params.addBodyParameter("file", file, "multipart/form-data");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADFILEURL + "Upload/uploadFiles.do", params, httpRequestCallBack, "uploadFiles");
    }

        /**
         * multipart post of the given files, run on a background thread;
         * the result is reported through the callback
         */
    public void uploadFiles(final Map<String, File> files,final HttpRequestCallBack httpRequestCallBack) {
        final String newLine = "\r\n";
        final String prefix = "--";
        final String boundary = "Boundary-b1ed-4060-99b9-fca7ff59c113";

            // The upload runs on a new worker thread, so both callbacks fire off the calling
            // thread; callers that touch views must post back to the UI thread themselves. The
            // method returns before any bytes are sent.
            new Thread(new Runnable() {
                public void run() {
                    HttpURLConnection connection = null;
                    DataOutputStream outputStream = null;
                    BufferedReader reader = null;
                    // The start time doubles as a tag that ties together all debug log lines of
                    // one upload; "use time" is end minus start, for example 1500 ms.
                    long tag = System.currentTimeMillis();
                    Tools.addDebuglog(("tag=" + tag + ",uploadFile start time" + DateUtils.longToStr(tag, DateUtils.ZH_TIME_FORMAT_ONE)), "appUploadFile.txt");

                    try {
                        URL url = new URL(VersionDef.UPLOADFILEURL + "Upload/uploadFiles.do");
                        connection = (HttpURLConnection) HttpInstrumentation.openConnection( url );
                        connection.setDoOutput( true );
                        // These limits (60 s connect, 120 s read) apply only to this multipart
                        // path; uploadFile uses the shared 15 s timeout.
                        connection.setConnectTimeout(60000);
                        connection.setReadTimeout(2*60*1000);
                        connection.setRequestMethod("POST");
                        connection.setUseCaches( false );
                        connection.setInstanceFollowRedirects( true );
                        // Request properties and setDoOutput must be set before connect();
                        // HttpURLConnection throws IllegalStateException if they are changed after
                        // it. The boundary here must be the same string that is written between
                        // parts below.
                        connection.setRequestProperty("Content-Type",	"multipart/form-data;boundary="
                                + boundary);
                        connection.connect();
                        outputStream = new DataOutputStream(connection.getOutputStream());
                        if (files != null) {
                            for (Map.Entry<String, File> fileEntry : files.entrySet()) {
                                Tools.addDebuglog(("tag=" + tag + ",uploadFileName=" + fileEntry.getValue().getName()), "appUploadFile.txt");
                                // Each part opens with "--" plus the boundary. The map key becomes
                                // the part's filename and every part uses the field name "file",
                                // so the server tells files apart by key only.
                                outputStream.writeBytes(prefix + boundary + newLine);
                                outputStream.writeBytes("Content-Type: application/octet-stream" + newLine);
                                outputStream.writeBytes("Content-Disposition: form-data; filename=\"" + fileEntry.getKey() + "\"; name=" + "\"file\"" + newLine + newLine);

                                // Files are streamed in 1024-byte chunks, so large files are never
                                // held in memory whole. A missing or unreadable file throws here,
                                // the catch reports onFailure, and no later entries are sent.
                                FileInputStream in = new FileInputStream(fileEntry.getValue());
                                int bytes = 0;
                                byte[] bufferOut = new byte[1024];
                                while ((bytes = in.read(bufferOut)) != -1) {
                                    outputStream.write(bufferOut, 0, bytes);
                                }
                                in.close();
                                outputStream.writeBytes(newLine);
                            }
                        }
                        // The closing delimiter is the boundary with "--" on both sides. With a
                        // null or empty map only this delimiter is sent.
                        outputStream.writeBytes(newLine + prefix + boundary + prefix + newLine);
                        // size() counts bytes written so far, headers and delimiters included, and
                        // stops at Integer.MAX_VALUE.
                        Tools.addDebuglog(("tag=" + tag+",uploadFile size="+outputStream.size()), "appUploadFile.txt");
                        outputStream.flush();
                        outputStream.close();
                        int codeStats = connection.getResponseCode();
                        // Only exactly 200 counts as success; any other status, even another 2xx,
                        // goes to onFailure with the numeric code as text, for example "201". The
                        // return still runs the finally block.
                        if (codeStats != 200) {
                            HttpException httpException = new HttpException();
                            if (null != httpRequestCallBack) {
                                httpRequestCallBack.onFailure(httpException, codeStats + "");
                            }
                            return;
                        } else {
                            long time = System.currentTimeMillis();
                            Tools.addDebuglog(("tag=" + tag+",uploadFile end time=" + DateUtils.longToStr(time, DateUtils.ZH_TIME_FORMAT_ONE)+" use time="+(time-tag)), "appUploadFile.txt");
                            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            StringBuffer buffer = new StringBuffer();
                            String line = "";
                            // readLine drops line breaks, so a multi-line response body reaches
                            // onSuccess as one joined string.
                            while ((line = reader.readLine()) != null){
                                buffer.append(line);
                            }
                            if (null != httpRequestCallBack) {
                                // isSuccess is called with the tag "uploadFiles", the same tag
                                // uploadFile passes to sendRequest, so both paths judge the
                                // response the same way.
                                httpRequestCallBack.onSuccess(buffer.toString(), isSuccess(buffer.toString(), "uploadFiles"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only the stack trace is copied into the HttpException; the original
                        // exception's type is lost, and e.getMessage() can be null.
                        HttpException httpException = new HttpException();
                        httpException.setStackTrace(e.getStackTrace());
                        if(null!=httpRequestCallBack){
                            httpRequestCallBack.onFailure(httpException, e.getMessage());
                        }
                    }finally {
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            if (reader != null) {
                                reader.close();
                            }
                                if (connection != null) {
                                    connection.disconnect();
                                }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();
   }

    // hotels around a position
    public void getHotelGenInforByPosition(double lat, double lng, float radius, final int maxhotels, String dates,
                                    String language, String currency, String adults, String childAges, final String sort
            , boolean reverse,final HttpRequestCallBack httpRequestCallBack) {
        // This URL is a fixed string, not built from VersionDef like the other calls.
        String getHotelGenInforUrl = "http://203.0.113.16:8086/TravelAction/outer/hotel/getHotelGenInfor.do";
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        // Doubles are turned into text with Double.toString, so very small or very large values
        // come out in exponent form, for example 0.0001 becomes "1.0E-4".
        params.addBodyParameter("lat", lat + "");
        params.addBodyParameter("lng", lng + "");
        // A float radius of 2.5f is sent as "2.5".
        params.addBodyParameter("radius",  radius + "");
        params.addBodyParameter("maxhotels",  maxhotels + "");
        params.addBodyParameter("dates", dates);
        params.addBodyParameter("language", language);
        params.addBodyParameter("currency", currency);
        params.addBodyParameter("adults", adults);
        // childages is omitted when null; the other string fields are always added as given.
        if(null != childAges){
            params.addBodyParameter("childages", childAges);
        }
        params.addBodyParameter("sort", sort);
        // reverse only picks the direction: true sends "desc", false sends "asc"; the sort key
        // itself goes out unchanged.
        if(reverse){
            params.addBodyParameter("order", "desc");
        }else{
            params.addBodyParameter("order", "asc");
        }
        // Both flags are fixed, so every query asks for available hotels only and never for all
        // room types.
        params.addBodyParameter("allroomtypes", "false");
        params.addBodyParameter("availonly", "true");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, getHotelGenInforUrl, params, httpRequestCallBack, "getHotelGenInforByPosition");
    }
}
