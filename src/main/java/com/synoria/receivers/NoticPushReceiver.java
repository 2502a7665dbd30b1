/*
 * Turns a tapped push notification into navigation. For the com.synoria.noti.push action it
 * unwraps the realIntent extra, marks the stored notification read by its time, and dispatches on
 * pushType. Boobuz types go to jump2BoobuzPage, moment types go to jumpToMomentPoi, replies and
 * likes on comments go to replyAndLikeComm, and the two sharing types go to jump2TripSharing. The
 * boobuz and moment paths each build a selected InfoBarItem plus a list deduplicated from stored
 * notifications. They hand both to jumpToMap when the app is running and to startApp otherwise,
 * and show a toast instead while ActivityUtils.isExitNavActivity() is true.
 */
package com.synoria.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.Synoria;
import com.synoria.map.MapActivity;
import com.synoria.map.SplashActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.NotificationLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.tripsharing.PublishOrderDetailActivity;
import com.synoria.tripsharing.PublishSharingDetailActivity;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticPushReceiver extends BroadcastReceiver {
    /**
     * Class name compared with the top of the activity stack in jumpToMap. When this page is on
     * top, the map request is routed through SplashActivity instead of starting MapActivity
     * directly.
     */
    private final String welcomActivity = "com.synoria.map.WelcomePageActivity";
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Any other action is ignored. The broadcast itself only carries the wrapped realIntent,
        // and every payload field below is read from that inner intent.
        if ("com.synoria.noti.push".equals(intent.getAction())) {
            Intent realInent = intent.getParcelableExtra("realIntent");
            long time = realInent.getLongExtra("time", 0);
            // The notification is marked read before any dispatch, so this also happens for types
            // that open nothing, such as 01022 and 01032. A missing time extra passes 0.
            NotificationOperDb.getInstance().unreadToReaded(time);
            // Defaults to -1 when absent, which jump2BoobuzPage answers with a toast instead of
            // opening a page.
            long fromId = realInent.getLongExtra("fromId", -1);
            String pushType = realInent.getStringExtra("pushType");
            if ("match boobuz".equals(pushType)) {
                // A running app opens the match screen directly. Otherwise the screen is wrapped
                // as realIntent in a launcher start of Synoria with isStartApp, so the app starts
                // first and then forwards to it.
                if (Tools.isAppRunning(context)) {
                    Intent i1 = new Intent();
                    i1.setClass(context, BoobuzMatchActivity.class);
                    i1.putExtra("userId", fromId);
                    i1.putExtra("nickName", realInent.getStringExtra("nickName"));
                    i1.putExtra("imgUrl", realInent.getStringExtra("imgUrl"));
                    i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i1);
                } else {
                    Intent boobuzMatch = new Intent();
                    boobuzMatch.setClass(context, BoobuzMatchActivity.class);
                    boobuzMatch.putExtra("userId", fromId);
                    boobuzMatch.putExtra("nickName", realInent.getStringExtra("nickName"));
                    boobuzMatch.putExtra("imgUrl", realInent.getStringExtra("imgUrl"));
                    boobuzMatch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent intent1 = new Intent("android.intent.action.MAIN");
                    intent1.addCategory("android.intent.category.LAUNCHER");
                    intent1.setClass(context, Synoria.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("realIntent", boobuzMatch);
                    intent1.putExtra("isStartApp", true);
                    context.startActivity(intent1);
                }
            } else if ("like boobuz".equals(pushType)) {
                jump2BoobuzPage(context, fromId);
            } else if ("like snapshot".equals(pushType)) {
                // The int picks the moment kind handed to the map: 2 for the snapshot types and
                // famous boobuz, 8 for the experience types. The flag is true only for the two
                // published types, which also deletes the matching stored publish notification.
                jumpToMomentPoi(context, realInent, 2, false);
            } else if ("01022".equals(pushType)) {
                // no action for this type
            } else if ("like experience".equals(pushType)) {
                jumpToMomentPoi(context, realInent, 8, false);
            } else if ("comment boobuz".equals(pushType)) {
                // Unlike like boobuz, this opens the current user's own page, taken from
                // SettingUtil, not the sender's fromId.
                jump2BoobuzPage(context, SettingUtil.getInstance().getUserId());
            } else if ("comment snapshot".equals(pushType)) {
                jumpToMomentPoi(context, realInent, 2, false);
            } else if ("01032".equals(pushType)) {
                // no action for this type
            } else if ("comment experience".equals(pushType)) {
                jumpToMomentPoi(context, realInent, 8, false);
            } else if ("experience published".equals(pushType)) {
                jumpToMomentPoi(context, realInent, 8, true);
            } else if ("boobuz update".equals(pushType)) {
                jump2BoobuzPage(context, fromId);
            } else if ("snapshot published".equals(pushType)) {
                jumpToMomentPoi(context, realInent, 2, true);
            } else if ("famous boobuz".equals(pushType)) {
                jumpToMomentPoi(context, realInent, 2, false);
            } else if ("reply comment".equals(pushType)) {
                // Both comment types read their target from a jsonResult extra rather than from x,
                // y and momentId extras.
                replyAndLikeComm(context, realInent);
            } else if ("like comment".equals(pushType)) {
                replyAndLikeComm(context, realInent);
            } else if ("famous snapshot".equals(pushType)) {
                // famous snapshot opens the sender's boobuz page, while famous boobuz above opens
                // a type 2 moment.
                jump2BoobuzPage(context, fromId);
            } else if ("read boobuz".equals(pushType)) {
                jump2BoobuzPage(context, fromId);
            } else if ("sharing_sold".equals(pushType)) {
                // Activities other than Synoria are cleared before the JSON is read. An empty json
                // extra or a parse failure, such as a missing sharingId, therefore leaves that
                // cleared stack and opens no detail page. The screen chosen depends on the msgType
                // field inside the JSON, not on pushType.
                ActivityUtils.clearAllExcepterSynoria();
                String str = realInent.getStringExtra("json");
                if (!TextUtils.isEmpty(str))
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        int sharingId = jsonObject.getInt("sharingId");
                        jump2TripSharing(context, jsonObject.getString("msgType"), sharingId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            } else if ("sharing_seller_confirmed".equals(pushType)) {
                // Same steps as sharing_sold; jump2TripSharing routes by the msgType inside the
                // JSON.
                ActivityUtils.clearAllExcepterSynoria();
                String str = realInent.getStringExtra("json");
                if (!TextUtils.isEmpty(str))
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        int sharingId = jsonObject.getInt("sharingId");
                        jump2TripSharing(context, jsonObject.getString("msgType"), sharingId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Redirects a reply or like on a comment to the object the comment belongs to. For objType 2
     * and 8 it builds a fresh intent with the x, y and momentId keys that jumpToMomentPoi reads
     * from a push intent; objType 3 opens the boobuz page of objId. Any other objType does
     * nothing, including 0, which optInt returns when the field is missing. Example:
     * {"objType":8,"objId":42,"x":1.5,"y":2.5} opens moment 42 as type 8 at (1.5, 2.5).
     */
    private void replyAndLikeComm(Context context, Intent realIntent) {
        String json = realIntent.getStringExtra("jsonResult");
        try {
            JSONObject jsonObject = new JSONObject(json);
            int objType = jsonObject.optInt("objType");
            long objId = jsonObject.optLong("objId");
            switch (objType) {
                case 2:
                    Intent intent = new Intent();
                    intent.putExtra("x", jsonObject.optDouble("x", 0));
                    intent.putExtra("y", jsonObject.optDouble("y", 0));
                    intent.putExtra("summary", jsonObject.optString("summary"));
                    // No time extra is set here. That is harmless because the false flag below
                    // stops jumpToMomentPoi from running its delete.
                    intent.putExtra("momentId", objId);
                    jumpToMomentPoi(context, intent, 2, false);
                    break;
                case 8:
                    Intent intent1 = new Intent();
                    intent1.putExtra("x", jsonObject.optDouble("x", 0));
                    intent1.putExtra("y", jsonObject.optDouble("y", 0));
                    intent1.putExtra("momentId", objId);
                    jumpToMomentPoi(context, intent1, 8, false);
                    break;
                case 3:
                    jump2BoobuzPage(context, objId);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the map on a boobuz user, with the lookups posted to CommonApplication.zorroHandler.
     * The list starts with the selected user, followed by one item per distinct msgTypeId among
     * stored notifi_boobuz notifications, keeping the first in database order. Example: stored
     * msgTypeIds 7, 9, 7 give a list for userId, then 7, then 9.
     */
    private void jump2BoobuzPage(final Context context, final long userId) {
        // -1 is fromId's default when the push carried no sender, so no lookup is attempted.
        if (userId == -1) {
            Tools.showToast(R.string.sFriendLogin);
            return;
        }
        //in the nav can not jump to the boobuz page
        if (!ActivityUtils.isExitNavActivity()) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    SearchResultItem searchResultItem = CTopWnd.GetBoobuzInfoByUserId(userId);
                    InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, userId, "");
                    infoBarItem.isBoobuz = true;
                    List<NotificationBean> notifications = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_boobuz");
                    List<NotificationBean> topBoobuzz = new ArrayList<>();
                    Set<Long> msgTypeIdSet = new HashSet<>();
                    for (NotificationBean iter : notifications) {
                        // Set.add returns false for an id already seen, so only the first
                        // notification per msgTypeId is kept.
                        if (msgTypeIdSet.add(iter.getMsgTypeId())) {
                            topBoobuzz.add(iter);
                        }
                    }
                    List<InfoBarItem> infoBarList = new LinkedList<>();
                    infoBarList.add(infoBarItem);
                    for(NotificationBean iter : topBoobuzz) {
                        SearchResultItem searchResultFilterItem = CTopWnd.GetBoobuzInfoByUserId(iter.getMsgTypeId());
                        InfoBarItem infoBarFilterItem = PoiLogic.getInstance().searchResult2Inforbar(searchResultFilterItem, iter.getMsgTypeId(), "");
                        // Only the entries built from notifications get this label; the selected
                        // item, which is also the list's first entry, keeps its own remark.
                        infoBarFilterItem.typeNameRemark = context.getString(R.string.sBoobuzNotification);
                        infoBarFilterItem.isBoobuz = true;
                        infoBarList.add(infoBarFilterItem);
                    }
                    // In a running app it navigates within the app; otherwise startApp launches
                    // the app with the same payload wrapped as realIntent.
                    if (Tools.isAppRunning(context)) {
                        jumpToMap(context, infoBarItem, infoBarList);
                    } else {
                        startApp(context, infoBarItem, infoBarList);
                    }
                }
            });
        } else {
            Toast.makeText(context, R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a trip-sharing detail screen for sharing_sold or sharing_seller_confirmed; any other
     * msgType opens nothing. The id travels as a string built with "" + typeId, so 15 becomes
     * "15", and pushType "push" is set in both branches.
     */
    private void jump2TripSharing(Context context, String msgType, int typeId) {
        Debuglog.i("jump2TripSharingjump2TripSharing", msgType);
        if (msgType.equals("sharing_sold")) {
            Intent intent = new Intent(context, PublishSharingDetailActivity.class);
            intent.putExtra("sharingId", "" + typeId);
            intent.putExtra("pushType", "push");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (msgType.equals("sharing_seller_confirmed")) {
            Intent intent = new Intent(context, PublishOrderDetailActivity.class);
            intent.putExtra("sharingId", "" + typeId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pushType", "push");
            context.startActivity(intent);
        }
    }
    /**
     * Opens the map on a snapshot or experience moment. doInBackground fills the selected
     * InfoBarItem from the x, y and momentId extras and maps momentId to a local poi id through
     * CTopWnd. It builds the list from stored notifi_moment notifications, deduplicated by
     * msgTypeId and each converted with moment2InfoBarItem. Unlike jump2BoobuzPage, it does not
     * add the selected item to the list itself.
     */
    @SuppressLint("StaticFieldLeak")
    private void jumpToMomentPoi(final Context context, final Intent realIntent, final int momentType, final boolean isDeleteNotification) {
        if (!ActivityUtils.isExitNavActivity()) {
                new AsyncTask<String, Void, List<NotificationBean>>() {

                    @Override
                    protected List<NotificationBean> doInBackground(String... key) {
                        List<InfoBarItem> infoBarList = new ArrayList<>();
                        InfoBarItem infoBarItem = new InfoBarItem();
                        infoBarItem.momentType = momentType;
                        infoBarItem.m_fx = realIntent.getDoubleExtra("x", 0);
                        infoBarItem.m_fy = realIntent.getDoubleExtra("y", 0);
                        // A missing momentId gives 0. Non-release builds flag that with a toast
                        // below; release builds continue without one.
                        long momentId = realIntent.getLongExtra("momentId", 0);
                        infoBarItem.experienceId = momentId;
                        infoBarItem.m_nPoiId = CTopWnd.GetPoiIdByOnLineId(momentId);
                        infoBarItem.m_lOnlinePoiId = momentId;
                        if (!VersionDef.RELEASE_VERSION && momentId == 0) {
                            Tools.showToast("onlineId==0,poiId=" + infoBarItem.m_nPoiId);
                        }
                        infoBarItem.experienceInfo = null;
                        infoBarItem.isClickNotification = true;
                        infoBarItem.m_OrigPoitype = 903;
                        infoBarItem.m_nSmallPicId = 0;
                        infoBarItem.m_nPackageId = 0;
                        infoBarItem.typeNameRemark = context.getString(R.string.sMomentsNotification);
                        // Read before the deletion below, so the list built here still holds the
                        // publish notification being deleted, if it was stored.
                        List<NotificationBean> topMoments = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                        if (isDeleteNotification) {
                            // The stored notification is matched by momentId and time, each 0 when
                            // its extra is absent.
                            NotificationOperDb.getInstance().deletePublishMomentNotification(realIntent.getLongExtra("momentId", 0), realIntent.getLongExtra("time", 0));
                        }
                        // With a null or empty notification list the task ends without opening
                        // anything, even though the selected item was built.
                        if (topMoments != null && topMoments.size() > 0) {
                            List<NotificationBean> topMomentsFilter = new ArrayList<>();
                            Set<Long> msgTypeIdSet = new HashSet<>();
                            for (NotificationBean iter : topMoments) {
                                if (msgTypeIdSet.add(iter.getMsgTypeId())) {
                                    topMomentsFilter.add(iter);
                                }
                            }
                            for (NotificationBean bean : topMomentsFilter) {
                                InfoBarItem infoBar = NotificationLogic.getInstance().moment2InfoBarItem(bean.getMsgBody(), momentType);
                                infoBarList.add(infoBar);
                            }
                            if (Tools.isAppRunning(context)) {
                                jumpToMap(context, infoBarItem, infoBarList);
                            } else {
                                startApp(context, infoBarItem, infoBarList);
                            }
                        }
                        return topMoments;
                    }
                }.execute("hkjshk");
        } else {
            Toast.makeText(context, R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears every activity except Synoria first. If the welcome page is on top, the search_result
     * request is wrapped as realIntent in a SplashActivity start with isSetJumpClass false.
     * Otherwise earlier map stacks are cleared, highlight and flags are reset, and MapActivity
     * starts with the same extras.
     */
    private void jumpToMap(Context context, InfoBarItem infoBarItem, List<InfoBarItem> infoBarList) {
        ActivityUtils.clearAllExcepterSynoria();
        if (Tools.isInStackTop(context, welcomActivity)) {
            Intent intent2 = new Intent();
            intent2.putExtra("isShowFullPoi", true);
            intent2.setAction("search_result");
            intent2.putExtra("InfoBarItem", infoBarItem);
            // The cast holds for both callers, which pass an ArrayList or a LinkedList.
            intent2.putExtra("InfoBarList", (Serializable) infoBarList);
            intent2.putExtra("mode", 1);
            intent2.putExtra("poiHighLight", 1);
            Intent intent = new Intent();
            intent.setClass(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("realIntent", intent2);
            intent.putExtra("isSetJumpClass", false);
            context.startActivity(intent);
        } else {
            if (ActivityUtils.isExist2Map()) {
                ActivityUtils.clearMap2Map();
            }
            // Clears the previous highlight and map flags so only the new result is marked.
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
            Intent intent = new Intent(context, MapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isShowFullPoi", true);
            intent.setAction("search_result");
            intent.putExtra("InfoBarItem", infoBarItem);
            intent.putExtra("InfoBarList", (Serializable) infoBarList);
            intent.putExtra("mode", 1);
            intent.putExtra("poiHighLight", 1);
            context.startActivity(intent);
        }
    }

    /**
     * Same payload as the SplashActivity branch of jumpToMap, but delivered through a launcher
     * start of Synoria with isStartApp, for when the app is not running.
     */
    private void startApp(Context context, InfoBarItem infoBarItem, List<InfoBarItem> infoBarList) {
        Intent intent2 = new Intent();
        intent2.putExtra("isShowFullPoi", true);
        intent2.setAction("search_result");
        intent2.putExtra("InfoBarItem", infoBarItem);
        intent2.putExtra("InfoBarList", (Serializable) infoBarList);
        intent2.putExtra("mode", 1);
        intent2.putExtra("poiHighLight", 1);
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setClass(context, Synoria.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("realIntent", intent2);
        // Uses the same launcher start with isStartApp as the match boobuz branch of onReceive.
        intent.putExtra("isStartApp", true);
        intent.putExtra("isSetJumpClass", false);
        context.startActivity(intent);
    }
}
