/*
 * Holds the state of the current call in one process-wide instance, created lazily by getInstance
 * and returned to its starting values by reSetDefault between calls. The add and clear methods of
 * the WebRTC info list are synchronized; the other fields are read and written without locking.
 */
package com.synoria.chat.logic;

import com.synoria.im.baseutil.VoipUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallInfo {
    private boolean isIceConnectioned;
    private String roomNumber;
    private boolean isReceivedCallerResponse = false;
   /**
    * Created once and only cleared, never replaced, so the list that getWebrtcInfoList returns
    * stays the same object across resets.
    */
   private List<Map<String,String>> webrtcInfoMap = new ArrayList<>();
    private CallInfo() {
    }

    public boolean isReceivedCallerResponse() {
        return isReceivedCallerResponse;
    }



    public boolean isIceConnectioned() {
        return isIceConnectioned;
    }

    public void setIceConnectioned(boolean iceConnectioned) {
        isIceConnectioned = iceConnectioned;
    }

    public void setReceivedCallerResponse(boolean receivedCallerResponse) {
        isReceivedCallerResponse = receivedCallerResponse;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }
    public void reSetDefault(){
        isIceConnectioned = false;
        // The room number resets to an empty string, not to null.
        roomNumber = "";
        isReceivedCallerResponse = false;
        clearWebrtcInfoMap();
    }
    /**
     * 添加接收webrtc信息
     * @param map
     */
    public synchronized void addWebrtcInfo(Map<String,String> map){
        if(webrtcInfoMap !=null){
            webrtcInfoMap.add(map);
        }
    }

    public List<Map<String, String>> getWebrtcInfoList() {
        // Returns the live list, not a copy; reading it does not take the lock that add and clear
        // use.
        return webrtcInfoMap;
    }

    public synchronized void clearWebrtcInfoMap(){
        if(webrtcInfoMap !=null) {
            webrtcInfoMap.clear();
        }
    }

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile CallInfo instance;

    public static CallInfo getInstance(){
        if(instance == null){
            // Locks on VoipUtil's class object, so creation is serialized with any other code
            // synchronizing on that class.
            synchronized (VoipUtil.class) {
                if(instance == null){
                    instance = new CallInfo();
                }
            }
        }
        return instance;
    }
}
