/*
 * Turns a recognized speech phrase into an app action. dealVoice first maps the text to an integer
 * command code, then switches on that code to call one private handler. The handlers change the
 * music stream volume, send broadcast intents, speak replies through TTsUtils, start map or call
 * activities, or flip the saved road-condition setting. Two static fields are shared with callers:
 * contactList must be filled in before the message and call commands can find anyone, and
 * detailInfoBarItem is written just before navigation starts.
 */
package com.synoria.baiduspeech;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.im.baseutil.BaseChatMsgBeanUtil;
import com.synoria.im.baseutil.VoipUtil;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.TTsUtils;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SettingUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DealVoiceLogic {

    /**
     * Command codes run from 1 to 22; dealVoice reserves 0 for text that matched no phrase.
     */
    static final int ADD_VOLUME = 1;
    static final int REDUCE_VOLUME = 2;
    static final int EXIT_NAVIGATION = 3;
    static final int SILENT = 4;
    static final int ZOOM_IN_MAP = 5;
    static final int ZOOM_OUT_MAP = 6;
    static final int GO_HOME = 7;
    static final int GO_COMPANY = 8;
    static final int SHOW_TRAFFIC_ON = 9;
    static final int SHOW_TRAFFIC_OFF = 10;
    static final int HOW_LONG_TIME = 11;
    static final int HOW_LONG_DISTANCE = 12;
    static final int WHAT_THE_TIME = 13;
    static final int NOW_LOCATION = 14;
    static final int SEND_MSG = 15;
    static final int VOICE_CALL = 16;
    static final int VIDEO_CALL = 17;
    static final int NAVI_GO_HOME = 18;
    static final int NAVI_GO_COMPANY = 19;
    static final int TB_ACCIDENT = 20;
    static final int TB_ROAD_WORK = 21;
    static final int TB_ROADCLOSE = 22;

    /**
     * Set from outside this class; while it is null, the message and call commands match no one
     * and do nothing.
     */
    public static List<BaseContactBean> contactList;
    /**
     * Overwritten by naviToHomeOrCompany on every home or company navigation command; it keeps the
     * last destination until the next one.
     */
    public static InfoBarItem detailInfoBarItem;


    /**
     * Returns true whenever the text matched a command, even if the handler then did nothing, such
     * as when no home is set or no contact matches. text must not be null, since the first check
     * calls text.equals.
     */
    public static boolean dealVoice(String text, Context context){
        boolean deal = false;
        int code = 0;
        // The first 13 phrases must match the whole text exactly. The rest only need to appear
        // somewhere in it. The first branch that matches wins, so a text holding both the
        // send-message phrase and the video phrase goes to SEND_MSG.
        if (text.equals("增大音量")){
            code = ADD_VOLUME;
        }else if (text.equals("降低音量")){
            code = REDUCE_VOLUME;
        }else if (text.equals("退出导航")){
            code = EXIT_NAVIGATION;
        }else if (text.equals("静音")){
            code = SILENT;
        }else if (text.equals("放大地图")){
            code = ZOOM_IN_MAP;
        }else if (text.equals("缩小地图")){
            code = ZOOM_OUT_MAP;
        }else if (text.equals("回家")){
            code = GO_HOME;
        }else if (text.equals("去公司")){
            code = GO_COMPANY;
        }else if (text.equals("打开路况")){
            code = SHOW_TRAFFIC_ON;
        }else if (text.equals("关闭路况")){
            code = SHOW_TRAFFIC_OFF;
        }else if (text.equals("还有多久到")){
            code = HOW_LONG_TIME;
        }else if (text.equals("还有多远")){
            code = HOW_LONG_DISTANCE;
        }else if (text.equals("几点了？")){
            code = WHAT_THE_TIME;
        }else if (text.equals("当前位置")){
            code = NOW_LOCATION;
        }else if (text.contains("发消息给")){
            code = SEND_MSG;
        }else if (text.contains("童话")){
            code = VOICE_CALL;
        }else if (text.contains("视频")){
            code = VIDEO_CALL;
        }else if (text.contains("导航回家")){
            code = NAVI_GO_HOME;
        }else if (text.contains("导航去公司")){
            code = NAVI_GO_COMPANY;
        }else if (text.contains("上报事故")){
            code = TB_ACCIDENT;
        }else if (text.contains("上报施工")){
            code = TB_ROAD_WORK;
        }else if (text.contains("上报封路")){
            code = TB_ROADCLOSE;
        }
        if (code != 0){
            deal = true;
        }

        switch (code){
            case ADD_VOLUME:
                addVolume(context);
                break;
        case REDUCE_VOLUME:
            reduceVolume(context);
            break;
        case EXIT_NAVIGATION:
            exitNavigtion();
            break;
        case SILENT:
            setSilent(context);
            break;
        case ZOOM_IN_MAP:
            zoomInMap();
            break;
        case ZOOM_OUT_MAP:
            zoomOutMap();
            break;
        case GO_HOME:
            goHome(context);
            break;
        case GO_COMPANY:
            goCompany(context);
            break;
        case SHOW_TRAFFIC_ON:
            showTrafficOn(context);
            break;
        case SHOW_TRAFFIC_OFF:
            showTrafficOff(context);
            break;
        case HOW_LONG_TIME:
            tellHowLongTime();
            break;
        case HOW_LONG_DISTANCE:
            tellHowLongDistance();
            break;
        case WHAT_THE_TIME:
            whatTheTime();
            break;
        case NOW_LOCATION:
            nowLocation();
            break;
        case SEND_MSG:
            // Strips commas, periods and the trigger phrase so only the contact name and message
            // body reach sendMsg.
            text = text.replace(",", "").replace(".", "").replace("发消息给", "");
            sendMsg(text);
            break;
        case VOICE_CALL:
            startVoiceCall(context, text);
            break;
        case VIDEO_CALL:
            startVideoCall(context, text);
            break;
        case NAVI_GO_HOME:
            naviGoHome(context);
            break;
        case NAVI_GO_COMPANY:
            naviGoCompany(context);
            break;
        case TB_ACCIDENT:
            uploadAccident();
            break;
        case TB_ROADCLOSE:
            uploadRoadclose();
            break;
        case TB_ROAD_WORK:
            uploadRoadwork();
            break;
        }

        return deal;
    }

    private static void addVolume(Context context){
        // ADJUST_RAISE moves the music stream up one step, and FLAG_SHOW_UI shows the system
        // volume panel.
        AudioManager audioManager =   (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    private static void reduceVolume(Context context){
        AudioManager audioManager =   (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    private static void setSilent(Context context){
        AudioManager audioManager =   (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to index 0 instead of muting it, so a later ADD_VOLUME raises it
        // from zero.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
    }

    private static void exitNavigtion(){
        // Only sends an app-wide broadcast with this action string; the receiver does the rest.
        Intent intent = new Intent();
        intent.setAction("voice_exit_navi");
        SynoriaApplication.getInstance().sendBroadcast(intent);
    }


    private static void zoomInMap(){
        Intent intent = new Intent();
        intent.setAction("zoom_in_map");
        SynoriaApplication.getInstance().sendBroadcast(intent);
    }

    private static void zoomOutMap(){
        Intent intent = new Intent();
        intent.setAction("zoom_out_map");
        SynoriaApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Reads the user's saved home; if there is none, it speaks a notice and opens no map.
     */
    private static void goHome(Context context){
        CommUseAddrBean addrBean = OnlineRecordLogic.getHomeByUser();
        if (addrBean == null){
            TTsUtils.getInstance().speak("还没有设置家的位置",3);
        }else {
            goHomeOrCompany(context, addrBean);
        }
    }

    /**
     * Differs from goHome in the next step only: it starts navigation directly instead of opening
     * the map with a search result.
     */
    private static void naviGoHome(Context context){
        CommUseAddrBean addrBean = OnlineRecordLogic.getHomeByUser();
        if (addrBean == null){
            TTsUtils.getInstance().speak("还没有设置家的位置",3);
        }else {
            naviToHomeOrCompany(context, addrBean);
        }
    }

    private static void goCompany(Context context){
        CommUseAddrBean addrBean = OnlineRecordLogic.getCompanyByUser();
        if (addrBean == null){
            TTsUtils.getInstance().speak("还没有设置公司的位置",3);
        }else {
            goHomeOrCompany(context, addrBean);
        }
    }

    private static void naviGoCompany(Context context){
        CommUseAddrBean addrBean = OnlineRecordLogic.getCompanyByUser();
        if (addrBean == null){
            TTsUtils.getInstance().speak("还没有设置公司的位置",3);
        }else {
            naviToHomeOrCompany(context, addrBean);
        }
    }

    private static void showTrafficOn(Context context){
        switchLukuang(context, true);
    }

    private static void showTrafficOff(Context context){
        switchLukuang(context, false);
    }

    private static void tellHowLongTime(){
        // Like the other broadcast handlers, this only sends an action string for a receiver to
        // answer.
        Intent intent = new Intent();
        intent.setAction("how_long_time");
        SynoriaApplication.getInstance().sendBroadcast(intent);
    }

    private static void tellHowLongDistance(){
        Intent intent = new Intent();
        intent.setAction("how_long_distance");
        SynoriaApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * HOUR_OF_DAY gives 0–23, and the hour is spoken in that 24-hour form after a morning or
     * afternoon word. For example, 14:05 speaks the afternoon word, then 14, then 5, with no zero
     * padding.
     */
    private static void whatTheTime(){
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String time = "上午";
        if (hour >= 12){
            time = "下午";
        }
        TTsUtils.getInstance().speak("现在时间"+time + hour + "点" + minute + "分" , 3);
    }

    private static void nowLocation(){
        // Takes the car's map coordinates and turns them into the name of the nearest search
        // center, which is then spoken.
        MPoint point = CTopWnd.GetCarPosition();
        TTsUtils.getInstance().speak("当前位置" + CTopWnd.GetSearchCenterAndCity(point.x, point.y).searchcentername, 3);
    }

    /**
     * Each contact whose name appears in the text is removed from it, and the rest is sent to that
     * contact. So if two names match, both get messages, and the second gets text with both names
     * removed.
     */
    private static void sendMsg(String name){
        if (contactList != null){
            for (BaseContactBean contactBean: contactList){
                if (name.contains(contactBean.getName())){
                    name = name.replace(contactBean.getName(), "");
                    // The final 0 is passed through to sendMsgText unchanged.
                    BaseChatMsgBeanUtil.getInstance().sendMsgText(contactBean.rid, contactBean.ctype, name, 0);
                }
            }
        }
    }

    /**
     * Calls only the first contact whose name appears in the text, because of the break. Voice
     * playback is stopped before the call starts.
     */
    private static void startVoiceCall(Context context, String text){
        if (contactList != null){
            for (BaseContactBean contactBean: contactList){
                if (text.contains(contactBean.getName())) {
                    SynoriaApplication.getInstance().stopVoice();
                    try {
                        VoipUtil.getInstance().startCall(context, contactBean.rid, "msg_type_voice_call");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Works the same way as startVoiceCall, except for the message type passed to startCall.
     */
    private static void startVideoCall(Context context, String text){
        if (contactList != null){
            for (BaseContactBean contactBean: contactList){
                if (text.contains(contactBean.getName())) {
                    SynoriaApplication.getInstance().stopVoice();
                    try {
                        VoipUtil.getInstance().startCall(context, contactBean.rid, "msg_type_video_call");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }


    /**
     * Acts only when SynoriaApplication.currState is 0; in any other state the request is
     * silently dropped.
     */
    private static void goHomeOrCompany(Context context, CommUseAddrBean addrBean) {
        // The address is turned into an InfoBarItem before the state check, even though it is only
        // used when currState is 0.
        InfoBarItem info = PoiLogic.getInstance().commUserAdd2Info(addrBean);
        if (SynoriaApplication.currState == 0) {
            // Clears any existing map before the new search is pushed, and removes highlights and
            // flags so old markers don't stay.
            if (ActivityUtils.isExist2Map())
                ActivityUtils.clearMap2Map();
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
            List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
            infoBarList.add(info);
            Intent it = new Intent(context, MapActivity.class);
            it.setAction("search_result");
            it.putExtra("InfoBarItem", info);
            // The list holds just this one item. ArrayList is Serializable, so the cast lets it go
            // into the intent extras.
            it.putExtra("InfoBarList", (Serializable) infoBarList);
            // isCalPath and isAutoNavi ask MapActivity to compute a route and begin navigating as
            // soon as it opens.
            it.putExtra("isCalPath", true);
            it.putExtra("isAutoNavi", true);
            it.putExtra("mode", 1);
            context.startActivity(it);
        }
    }

    private static void naviToHomeOrCompany(Context context, CommUseAddrBean addrBean){
        // The field is assigned before startNavi runs, so anything that reads it during that call
        // sees this destination.
        detailInfoBarItem = PoiLogic.getInstance().commUserAdd2Info(addrBean);
        MapActivity.startNavi(context);
    }

    private static void switchLukuang(Context context, boolean open){
        // Returns early when the setting is already in the requested state, which avoids a
        // needless map refresh.
        if (open){
            if (SettingUtil.getInstance().getRoadShowState()){
                return;
            }
        }else {
            if (!SettingUtil.getInstance().getRoadShowState()){
                return;
            }
        }
        // After the early returns this branch always stores the value of open. For example,
        // open=true with the setting off saves true.
        if (SettingUtil.getInstance().getRoadShowState()) {
            SettingUtil.getInstance().saveRoadShowState(false);
        } else {
            SettingUtil.getInstance().saveRoadShowState(true);
        }
        // Redraws the map so the changed road-condition setting shows at once.
        MapLogic.refreshMap();
    }

    private static void uploadAccident(){
        // The three report commands only broadcast their action string; nothing about the report
        // is attached to the intent.
        Intent intent = new Intent();
        intent.setAction("upload_accident");
        SynoriaApplication.getInstance().sendBroadcast(intent);
    }

    private static void uploadRoadwork(){
        Intent intent = new Intent();
        intent.setAction("upload_roadwork");
        SynoriaApplication.getInstance().sendBroadcast(intent);
    }

    private static void uploadRoadclose(){
        Intent intent = new Intent();
        intent.setAction("upload_roadclose");
        SynoriaApplication.getInstance().sendBroadcast(intent);
    }
}
