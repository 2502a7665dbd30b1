/*
 * Wraps the sport feature's server calls. Most are HTTP POSTs under ChatHttpImp.baseUrl: uploading
 * the user's step count, reading friends' or one user's steps and likes, liking or unliking a
 * day's steps, and setting or reading a home-page image URL. Each sends the stored auth token and
 * reports through RecallCallBack when there is no payload or DataCallBack when a string comes
 * back. A call counts as a success only on HTTP 200 plus ChatHttpImp.isSuccess on the body.
 * Anything else, including a transport error, gives onFailed when a callback was passed. One query
 * instead sends a blocking IQ over the shared XMPP connection. Two helpers compute local midnight
 * and the 30 daily timestamps ending at a given time.
 */
package com.synoria.lvtusport;

import android.util.Log;

import com.common.utils.CommonSynoriaHttpUtils;
import com.synoria.chat.utils.XmppTools;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LvtuSportLogic {

    /**
     * Wait in milliseconds (60 s) for the IQ reply in getLikedListForMe; nextResult returns null
     * once it elapses.
     */
    private static final long timeout = 60000;
    private String TAG = LvtuSportLogic.class.getSimpleName();



    /**
     * Outcome of a server write that returns no data: onSuccess means HTTP 200 and a body accepted
     * by ChatHttpImp.isSuccess, and onFailed covers any other status, a rejected body or a
     * transport error.
     */
    public interface RecallCallBack {
        void onSuccess();

        void onFailed();
    }

    /**
     * Outcome of a server read; the string handed to onSuccess is whatever the individual method
     * extracts from the response, and for the list queries it is null when the list is empty.
     */
    public interface DataCallBack {
        void onSuccess(String result);

        void onFailed();
    }

    /**
     * add steps to server
     */
    public static void updateMySteps(int mySteps, final RecallCallBack callBack) {
        // The step total goes as decimal text under "num". PedometerService calls this after each
        // update with its running daily count, so the server receives a day total rather than an
        // increment.
        Map<String, String> params = new HashMap<>();
        params.put("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
        params.put("num", "" + mySteps);
        CommonSynoriaHttpUtils.executePost(ChatHttpImp.baseUrl + "motion/updateUserStepNum", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                Debuglog.i("websocket", "updateUserStepNum" + stringResponse.body());
                // Both checks must pass: a 200 response whose body ChatHttpImp.isSuccess rejects
                // is still reported as a failure.
                if (stringResponse.code() == 200 && ChatHttpImp.isSuccess(stringResponse.body())) {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A transport failure maps to onFailed after logging; nothing here retries the
                // request.
                super.onError(response);
                Debuglog.i("websocket", "error" + response.message());
                if (callBack != null) {
                    callBack.onFailed();
                }
            }
        });
    }

    /**
     * Picks the opposite of the current state: isLiked true sends motion/delmotionLike, false
     * sends motion/motionLike, so callers pass the state before the tap. userId becomes the rid
     * parameter and motionId is passed as the date argument of both like methods.
     */
    public static void clickZanButton(boolean isLiked, long motionId, long userId, RecallCallBack callBack) {
        if (isLiked) {
            cancelZanToFriendByCreateDate(userId, motionId, callBack);
        } else {
            doZanToFriendByCreateDate(userId, motionId, callBack);
        }
    }

    public static void getLikedListForMe(final LvtuSportLogic.DataCallBack callBack) {
        try {
            // When XMPP is disconnected this returns without touching the callback, so the caller
            // gets neither onSuccess nor onFailed.
            if (!XmppTools.isConnected()) {
                return;
            }
            // The child element is a history query with action getLikeList and no further
            // parameters; the request carries the sender's own address set below.
            IQ iq = new IQ() {
                @Override
                public String getChildElementXML() {
                    StringBuffer bf = new StringBuffer();
                    bf.append("<history");
                    bf.append(" xmlns=\"com.synoria.history\" action=\"getLikeList\">");
                    bf.append("</history>");
                    Log.i("getLikedListForMe", bf.toString());
                    return bf.toString();
                }
            };
            iq.setFrom(SynoriaApplication.xmppConnection.getUser());
            iq.setType(IQ.Type.GET);
            // The collector is filtered on this IQ's packet ID and created before sending, so the
            // reply cannot arrive before something is listening for it.
            PacketFilter filter = new PacketIDFilter(iq.getPacketID());
            PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
            Debuglog.i("getLikedListForMe", "request =" + iq.toXML());
            SynoriaApplication.xmppConnection.sendPacket(iq);
            // Blocks the calling thread for up to timeout (60 s); a null result means no reply
            // arrived in time.
            IQ result = (IQ) collector.nextResult(timeout);
            Debuglog.i("getLikedListForMe", "IQ =" + (result != null ? result.toXML() : null));
            // Releases the collector from the connection once the single expected reply has been
            // taken.
            collector.cancel();
            if (result != null) {
                // An error reply shows the network toast but calls neither callback method, and a
                // reply whose type is not RESULT ends with no callback at all.
                if (result.getError() != null) {
                    Tools.showToast(R.string.sAlertNetError);
                } else if (result.getType() != null) {
                    if (result.getType() == IQ.Type.RESULT) {
                        // The payload comes from the "jsonStr" packet property, not from the XML
                        // child element.
                        callBack.onSuccess((String) result.getProperty("jsonStr"));
                    }
                }
            } else {
                Tools.showToast(R.string.sAlertNetError);
                if (callBack != null) {
                    callBack.onFailed();
                }
            }
        } catch (Exception e) {
            // Any exception on the way, including from sending over the connection, is reported as
            // onFailed.
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailed();
            }
        }
    }


    /**
     * get friends' steps for a certain date
     */
    public static void getFriendsStepsByCreateDate(long createDate, final DataCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
        // createDate is sent as its decimal text; the endpoint interprets the value.
        params.put("createDate", "" + createDate);
        CommonSynoriaHttpUtils.executePost(ChatHttpImp.baseUrl + "motion/getFriendStepNum", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                Debuglog.i("websocket", "getFriendStepNum" + stringResponse.body());
                if (stringResponse.code() == 200 && ChatHttpImp.isSuccess(stringResponse.body())) {
                    if (callBack != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(stringResponse.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A non-empty "obj" array is forwarded as its JSON text, while a missing
                        // or empty array gives onSuccess(null), so callers must read null as "no
                        // entries" rather than as a failure.
                        JSONArray motionCountList = jsonObject.optJSONArray("obj");
                        if (motionCountList != null && motionCountList.length() != 0) {
                            callBack.onSuccess(motionCountList.toString());
                        } else {
                            callBack.onSuccess(null);
                        }

                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "error" + response.message());
                if (callBack != null) {
                    callBack.onFailed();
                }
            }
        });
    }

    /**
     * like a certain friend's steps of a given date
     */
    public static void doZanToFriendByCreateDate(long userId, long date, final RecallCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
        params.put("rid", "" + userId);
        params.put("createDate", "" + date);
        // rid names the friend being liked and createDate the day whose steps are liked; the
        // success check is the same as in updateMySteps.
        CommonSynoriaHttpUtils.executePost(ChatHttpImp.baseUrl + "motion/motionLike", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                Debuglog.i("websocket", "doZanToFriendByCreateDate" + stringResponse.body());
                if (stringResponse.code() == 200 && ChatHttpImp.isSuccess(stringResponse.body())) {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "error" + response.message());
                if (callBack != null) {
                    callBack.onFailed();
                }
            }
        });
    }


    /**
     * cancel the like of a certain friend's steps of a given date
     */
    public static void cancelZanToFriendByCreateDate(long userId, long date, final RecallCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
        params.put("rid", "" + userId);
        params.put("createDate", "" + date);
        // Same parameters as doZanToFriendByCreateDate, posted to motion/delmotionLike to remove
        // the like.
        CommonSynoriaHttpUtils.executePost(ChatHttpImp.baseUrl + "motion/delmotionLike", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                Debuglog.i("websocket", "cancelZanToFriendByCreateDate" + stringResponse.body());
                if (stringResponse.code() == 200 && ChatHttpImp.isSuccess(stringResponse.body())) {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "error" + response.message());
                if (callBack != null) {
                    callBack.onFailed();
                }
            }
        });
    }


    /**
     * get the like list of a certain user for a given date
     */
    public static void getLikedListByCreateDate(long userId, long date, final DataCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
        // This endpoint takes the user under "userid", whereas the like and image-URL calls use
        // "rid".
        params.put("userid", "" + userId);
        params.put("createDate", "" + date);
        CommonSynoriaHttpUtils.executePost(ChatHttpImp.baseUrl + "motion/getLikeList", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                Debuglog.i("websocket", "getLikeList" + stringResponse.body());
                if (stringResponse.code() == 200 && ChatHttpImp.isSuccess(stringResponse.body())) {
                    if (callBack != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(stringResponse.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Same handling as getFriendsStepsByCreateDate: a non-empty "obj" array
                        // becomes JSON text, anything else onSuccess(null).
                        JSONArray motionCountList = jsonObject.optJSONArray("obj");
                        if (motionCountList != null && motionCountList.length() != 0) {
                            callBack.onSuccess(motionCountList.toString());
                        } else {
                            callBack.onSuccess(null);
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "error" + response.message());
                if (callBack != null) {
                    callBack.onFailed();
                }
            }
        });
    }

    public static void setUserHomePageImage(long userId, String url, final RecallCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
        params.put("userid", "" + userId);
        // The url is posted as given, together with userid, as that user's home-page image.
        params.put("url", url);
        CommonSynoriaHttpUtils.executePost(ChatHttpImp.baseUrl + "motion/setUserUrl", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                Debuglog.i("websocket", "setUserHomePageImage" + stringResponse.body());
                if (stringResponse.code() == 200 && ChatHttpImp.isSuccess(stringResponse.body())) {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Unlike the other methods, this error path writes no log line before onFailed.
                super.onError(response);
                if (callBack != null) {
                    callBack.onFailed();
                }
            }
        });
    }

    public static void getUserHomePageImageUrl(long rid, final DataCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
        params.put("rid", "" + rid);
        CommonSynoriaHttpUtils.executePost(ChatHttpImp.baseUrl + "motion/getUserUrl", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                Debuglog.i("websocket", "getUserUrl" + stringResponse.body());
                if (stringResponse.code() == 200 && ChatHttpImp.isSuccess(stringResponse.body())) {
                    if (callBack != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse.body());
                            // "obj" must be a JSON object: when it is present, its user_uri goes
                            // to onSuccess, and optString gives a non-null string even if the key
                            // is absent. A missing "obj" or unparsable body becomes onFailed.
                            JSONObject jsonObject1 = jsonObject.optJSONObject("obj");
                            if (jsonObject1 != null) {
                                String user_uri = jsonObject1.optString("user_uri");
                                callBack.onSuccess(user_uri);
                            } else {
                                if (callBack != null) {
                                    callBack.onFailed();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onFailed();
                            }
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "error" + response.message());
                if (callBack != null) {
                    callBack.onFailed();
                }
            }
        });
    }

    /**
     * get a user steps at a specific day
     *
     * @param userId   the userId which you want to get steps
     * @param date     the date to query
     * @param callBack
     */
    public static void getUserDaysSteps(long userId, int date, final DataCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
        params.put("userid", "" + userId);
        // The day is sent as an int under "date", unlike the long createDate values of the other
        // queries.
        params.put("date", "" + date);
        CommonSynoriaHttpUtils.executePost(ChatHttpImp.baseUrl + "motion/getUserStepNum", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                Debuglog.i("websocket", "getUserDaysSteps" + stringResponse.body());
                if (stringResponse.code() == 200 && ChatHttpImp.isSuccess(stringResponse.body())) {
                    if (callBack != null) {

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(stringResponse.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // optString converts whatever "obj" holds, number, object or array, into
                        // its string form, so the callback always receives text.
                        String userDaysSteps = jsonObject.optString("obj");
                        callBack.onSuccess(userDaysSteps);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "error" + response.message());
                if (callBack != null) {
                    callBack.onFailed();
                }
            }
        });
    }

    /**
     * Returns local 00:00 of the current day in the default time zone, daylight saving included.
     */
    public static long getTodayZeroTime() {
        // Starts from the current instant in the default zone and zeroes the time fields, so the
        // result is the epoch milliseconds of that local midnight.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Builds 30 timestamps: todayTime plus 29 earlier ones, each exactly 86,400,000 ms apart, then
     * reverses them so the oldest comes first. For todayTime = T the list is [T − 29·86400000, …,
     * T − 86400000, T]. Because each step is a fixed-length day, entries before a daylight-saving
     * change sit an hour off local midnight.
     */
    public static List<Long> getThirtyDayDateBeforeToday(long todayTime) {
        List<Long> thirtyDays = new ArrayList<Long>();
        thirtyDays.add(todayTime);
        for (int i = 0; i < 29; i++) {
            // The compound subtraction both lowers todayTime and yields the new value, so each add
            // stores the next earlier day; 24·3600·1000 = 86,400,000 still fits in an int.
            thirtyDays.add(todayTime -= 24 * 3600 * 1000 * 1);
        }
        Collections.reverse(thirtyDays);
        return thirtyDays;
    }


}
