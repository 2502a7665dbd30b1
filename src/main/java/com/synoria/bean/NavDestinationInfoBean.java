/*
 * Plain holder for a navigation destination's name, address and type, each kept once in the UI
 * language and once in the local language. Every field starts as null and the accessors store and
 * return values unchanged. Callers must handle null for any part that was never set.
 */
package com.synoria.bean;

public class NavDestinationInfoBean {

    private String sUILanAddress;
    private String sLocalLanName;
    private String sLocalLanAddress;
    private String sLocalLanType;

    public String getsUILanAddress() {
        return sUILanAddress;
    }

    public void setsUILanAddress(String sUILanAddress) {
        this.sUILanAddress = sUILanAddress;
    }

    /**
     * This is an ordinary private field like the four above, even though it sits among the
     * methods. Its accessors are the last pair in the class.
     */
    private String sUILanName;


    public String getsLocalLanName() {
        return sLocalLanName;
    }

    public void setsLocalLanName(String sLocalLanName) {
        this.sLocalLanName = sLocalLanName;
    }

    public String getsLocalLanAddress() {
        return sLocalLanAddress;
    }

    public void setsLocalLanAddress(String sLocalLanAddress) {
        this.sLocalLanAddress = sLocalLanAddress;
    }

    public String getsLocalLanType() {
        return sLocalLanType;
    }

    public void setsLocalLanType(String sLocalLanType) {
        this.sLocalLanType = sLocalLanType;
    }

    public String getsUILanName() {

        return sUILanName;
    }

    public void setsUILanName(String sUILanName) {
        this.sUILanName = sUILanName;
    }
}
