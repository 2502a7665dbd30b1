/*
 * Helpers for the e-cab ride flow. They turn dotted colour and type keys into localized strings by
 * looking up Android string resources, and they request a ride estimate over HTTP, copying the
 * reply's "infor" fields into the caller's bean. They also parse a ride-state query reply into a
 * fresh ECabQueryOrderBean and swap a reply for one of four canned state responses. The estimate
 * and state-parsing methods hand back their bean through a callback instead of returning it, with
 * the success flag set and the code set whenever it could be read. The four public JSON strings
 * are read here only by ecabStateTestJson.
 */
package com.synoria.taxi.logic;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.synoria.bean.LatLngPoint;
import com.synoria.map.Utils;
import com.synoria.taxi.bean.ECabQueryOrderBean;
import com.synoria.taxi.bean.EstimateECabRideBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class ECabUtils {
    private static final String TAG = "ECabUtils";

    /**
     * Canned reply used for both the ASSIGNED and APPROACHING states; its own state field is
     * APPROACHING, and code "00" makes getECabOrderBean treat it as a success. Like the other
     * three canned replies, the field is not final.
     */
    public static   String ASSIGNED = "{\"ride\":{\"state\":\"APPROACHING\",\"taxiLat\":48.858594314550686,\"taxiLng\":2.3579380274731165," +
            "\"estimatedTimeOfArrival\":3," +
            "\"carBrand\":\"Mercedes\",\"carColor\":\"Gris\",\"carID\":\"Car 15\",\"carRegistration\":\"Car 15\",\"driverPhone\":\"0600000000\",\"driverId\":\"Driver reference\"},\"code\":\"00\"}";


     public static String IMMINENT = "{\n" +
            "  \"ride\": {\n" +
            "    \"state\": \"IMMINENT\",\n" +
            "    \"taxiLat\": 48.858594314550686,\n" +
            "    \"taxiLng\": 2.3579380274731165,\n" +
            "    \"estimatedTimeOfArrival\": 1,\n" +
            "    \"carBrand\": \"Mercedes\",\n" +
            "    \"carColor\": \"Gris\",\n" +
            "    \"carID\": \"Car 15\",\n" +
            "    \"carRegistration\": \"Car 15\",\n" +
            "    \"driverPhone\": \"0600000000\",\n" +
            "    \"driverId\": \"Driver reference\"\n" +
            "  },\n" +
            "  \"code\": \"00\"\n" +
            "}\n";

     /**
      * Canned ARRIVED reply; it carries an extra taxiTimeWaiting field that getECabOrderBean does
      * not read.
      */
     public static String ARRIVER = "{\n" +
            "  \"ride\": {\n" +
            "    \"state\": \"ARRIVED\",\n" +
            "    \"taxiLat\": 48.858594314550686,\n" +
            "    \"taxiLng\": 2.3579380274731165,\n" +
            "    \"estimatedTimeOfArrival\": 1,\n" +
            "    \"taxiTimeWaiting\": 0,\n" +
            "    \"carBrand\": \"Mercedes\",\n" +
            "    \"carColor\": \"Gris\",\n" +
            "    \"carID\": \"Car 15\",\n" +
            "    \"carRegistration\": \"Car 15\",\n" +
            "    \"driverPhone\": \"0600000000\",\n" +
            "    \"driverId\": \"Driver reference\"\n" +
            "  },\n" +
            "  \"code\": \"00\"\n" +
            "}\n";

    /**
     * Canned ONBOARD reply; the leading newline is harmless because JSONObject skips whitespace
     * before the opening brace.
     */
    public static String ONBOARD = "\n" +
            "{\n" +
            "  \"ride\": {\n" +
            "    \"state\": \"ONBOARD\",\n" +
            "    \"taxiLat\": 48.858594314550686,\n" +
            "    \"taxiLng\": 2.3579380274731165,\n" +
            "    \"estimatedTimeOfArrival\": 1,\n" +
            "    \"carBrand\": \"Mercedes\",\n" +
            "    \"carColor\": \"Gris\",\n" +
            "    \"carID\": \"Car 15\",\n" +
            "    \"carRegistration\": \"Car 15\",\n" +
            "    \"driverPhone\": \"0600000000\",\n" +
            "    \"driverId\": \"Driver reference\"\n" +
            "  },\n" +
            "  \"code\": \"00\"\n" +
            "}\n";
    /**
     * Resolves a key of exactly three dot-separated parts to a localized string by appending the
     * third part to "vehicle_color_", e.g. "a.b.red" becomes the string resource vehicle_color_red
     * in the app's own package. Returns "" for an empty key, a wrong part count or no matching
     * resource. Context must be non-null because resources are fetched before the key is checked.
     */
    public static String getECabCarColor(Context context, String colorKey){
        Resources res = context.getResources();
        if(TextUtils.isEmpty(colorKey))
            return "";
        String[] colorKeys = colorKey.split("\\.");
        // Java's split drops trailing empty strings, so "a.b." yields two parts and also returns
        // "".
        if(colorKeys == null || colorKeys.length != 3)
            return "";

        String semanticColorId = "vehicle_color_" + colorKeys[2];
        int colorId = res.getIdentifier(semanticColorId, "string", context.getPackageName());
        // getIdentifier returns 0 when no resource of that name and type exists.
        if(colorId == 0)
            return "";
        return context.getString(colorId);
    }
    /**
     * Same lookup as getECabCarColor but with the "vehicle_type_" prefix, e.g. "x.y.van" resolves
     * vehicle_type_van; it fails in the same cases and returns "".
     */
    public static String getECabCarBrand(Context context,String carType){
        Resources res = context.getResources();
        if(TextUtils.isEmpty(carType))
            return "";
        String[] carTypeKeys = carType.split("\\.");
        if(carTypeKeys == null || carTypeKeys.length != 3)
            return "";

        String semanticCarTypeId = "vehicle_type_" + carTypeKeys[2];
        int carTypeId = res.getIdentifier(semanticCarTypeId, "string", context.getPackageName());
        if(carTypeId == 0)
            return "";
        return context.getString(carTypeId);
    }
    /**
     * Sends one estimate request for the bean's car type and fills the same bean instance in
     * place, so the caller gets back the object it passed in. The bean must already hold departure
     * and destination points.
     */
    public static void getEstimateRideBeanByType(final EstimateECabRideBean estimateECabRideBean, final EstimateECabRideBean.GetEstimateECabRideBean callBack){
        LatLngPoint depLatLngPoint = estimateECabRideBean.getDepLatLngPoint();
        LatLngPoint desLatLngPoint = estimateECabRideBean.getDesLatLngPoint();
        long userId = SettingUtil.getInstance().getUserId();
        long desiredNumberOfPassengers = System.currentTimeMillis();
        // Coordinates are passed longitude first, then latitude, for both departure and
        // destination.
        HttpServicesImp.getInstance().estimateECabRide(userId, desiredNumberOfPassengers,
                "BOOBUZ",estimateECabRideBean.geteCabCarType(), 9, depLatLngPoint.dlng, depLatLngPoint.dlat,
                desLatLngPoint.dlng, desLatLngPoint.dlat,
                new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean flag) {
                        Debuglog.i("@@##", "estimateECabRide-->" + estimateECabRideBean.geteCabCarType() + "-->onSuccess-->" + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            // getString throws when "code" is absent; the catch below then reports
                            // the bean as unsuccessful.
                            String code = json.getString("code");
                            estimateECabRideBean.setCode(code);

                            // The code is stored on the bean before this check, so callers can
                            // inspect non-"00" codes after a failure.
                            if(code.equals("00")){
                                estimateECabRideBean.setSuccess(true);
                                // If "infor" is missing, optJSONObject yields null and the next
                                // line throws; the broad catch turns that into success=false.
                                JSONObject inforObj = json.optJSONObject("infor");
                                boolean covered = inforObj.optBoolean("covered", false);
                                String date = inforObj.optString("date");
                                // optDouble yields NaN for absent keys and optInt yields 0, so
                                // missing cost or duration fields become NaN or 0 rather than
                                // failing.
                                double costMin = inforObj.optDouble("costMin");
                                double costMax = inforObj.optDouble("costMax");
                                String currency = inforObj.optString("currency");
                                int durationMin = inforObj.optInt("durationMin");
                                int durationMax = inforObj.optInt("durationMax");
                                double meterAmountMin = inforObj.optDouble("meterAmountMin");
                                double meterAmountMax = inforObj.optDouble("meterAmountMax");
                                estimateECabRideBean.setCovered(covered);
                                estimateECabRideBean.setDate(date);
                                estimateECabRideBean.setCostMin(costMin);
                                estimateECabRideBean.setCostMax(costMax);
                                estimateECabRideBean.setCurrency(currency);
                                estimateECabRideBean.setDurationMin(durationMin);
                                estimateECabRideBean.setDurationMax(durationMax);
                                estimateECabRideBean.setMeterAmountMin(meterAmountMin);
                                estimateECabRideBean.setMeterAmountMax(meterAmountMax);

                            }else {
                                estimateECabRideBean.setSuccess(false);
                            }

                            // The callback is optional; the bean is still updated when it is null.
                            if (callBack != null){
                                callBack.getEstimateCallBack(estimateECabRideBean);
                            }
                        } catch (Exception e) {
                            // Any parse failure, including a missing "infor" object, ends here
                            // with success=false and the bean returned through the callback.
                            estimateECabRideBean.setSuccess(false);
                            if (callBack != null){
                                callBack.getEstimateCallBack(estimateECabRideBean);
                            }

                        }
                        // The raw reply is appended to the estimate log after the callback has
                        // run, on both the success and parse-failure paths.
                        Utils.writeLog(result, "EcabEstimate.txt");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failures log the message to the same file and report the bean
                        // with success=false.
                        Utils.writeLog(msg, "EcabEstimate.txt");
                        Debuglog.i("@@##","estimateECabRide-->"+estimateECabRideBean.geteCabCarType()+"-->onFailed-->"+msg);
                        estimateECabRideBean.setSuccess(false);
                        if (callBack != null){
                            callBack.getEstimateCallBack(estimateECabRideBean);
                        }
                    }
                });
    }

    /**
     * 从返回的json数据中解析出该订单当前的状态信息
     * @param result json
     * @param queryStateCallBack
     */
    public static void getECabOrderBean(String result, ECabQueryOrderBean.QueryEcabStateCallBack queryStateCallBack){
        // A new bean is built for each call, so earlier query results are never reused.
        ECabQueryOrderBean queryOrderBean = new ECabQueryOrderBean();
        try {
            JSONObject result1 = new JSONObject(result);
            // optString returns "" when "code" is missing, which fails the "00" check and reports
            // failure.
            String code = result1.optString("code");
            queryOrderBean.setCode(code);
            if(code.equals("00")){
                queryOrderBean.setSuccess(true);
                JSONObject ride = result1.optJSONObject("ride");
                String orderState = ride.optString("state");
                // Missing coordinates become NaN and a missing arrival estimate becomes 0.
                double taxiLat = ride.optDouble("taxiLat");
                double taxiLng = ride.optDouble("taxiLng");
                int estimatedTimeOfArrival = ride.optInt("estimatedTimeOfArrival");
                String carBrand = ride.optString("carBrand");
                String carColor = ride.optString("carColor");
                String carID = ride.optString("carID");
                String carRegistration = ride.optString("carRegistration");
                String driverPhone = ride.optString("driverPhone");
                // optString turns a JSON null into the text "null", so that case is mapped to an
                // empty phone number.
                if(driverPhone.equals("null")){
                    driverPhone = "";
                }
                String driverId = ride.optString("driverId");
                queryOrderBean.setOrderState(orderState);
                queryOrderBean.setTaxiLng(taxiLng);
                queryOrderBean.setTaxiLat(taxiLat);
                queryOrderBean.setEstimatedTimeOfArrival(estimatedTimeOfArrival);
                queryOrderBean.setCarBrand(carBrand);
                queryOrderBean.setCarColor(carColor);
                queryOrderBean.setCarID(carID);
                queryOrderBean.setCarRegistration(carRegistration);
                queryOrderBean.setDriverPhone(driverPhone);
                queryOrderBean.setDriverId(driverId);
                if(queryStateCallBack != null){
                    queryStateCallBack.getQueryStateCallBack(queryOrderBean);
                }
            }else {
                queryOrderBean.setSuccess(false);
                if(queryStateCallBack != null){
                    queryStateCallBack.getQueryStateCallBack(queryOrderBean);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is reported like a non-"00" code, with success=false and no ride
            // fields set.
            queryOrderBean.setSuccess(false);
            if(queryStateCallBack != null){
                queryStateCallBack.getQueryStateCallBack(queryOrderBean);
            }
        }
    }
    public static void showTaxiPosition(double lat, double lng, boolean centerTo){
    }
    /**
     * Returns the input unchanged unless it parses, has a "ride" object and a non-empty state that
     * matches one of five known states, in which case the matching canned reply is returned.
     */
    public static String ecabStateTestJson(String result){
        try {
            JSONObject result1 = new JSONObject(result);
            JSONObject ride = result1.optJSONObject("ride");
            if(ride == null)
                return result;
            String orderState = ride.optString("state");
            if(TextUtils.isEmpty(orderState))
                return result;
            // Replace the response with a canned test response for the matching state
            switch (orderState) {
                // Both states return the ASSIGNED string, whose state is APPROACHING, so an
                // ASSIGNED input comes back as APPROACHING.
                case "ASSIGNED":
                case "APPROACHING":
                    return ASSIGNED;
                case "IMMINENT":
                    return IMMINENT;
                case "ARRIVED":
                    return ARRIVER;
                case "ONBOARD":
                    return ONBOARD;
                // Unknown states such as a cancelled or finished state pass through untouched.
                default:
                    return result;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }

    }
}
