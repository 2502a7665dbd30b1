package com.synoria.db;

/**
 * One opening period of a place: the weekday and the opening and closing minutes of the day.
 */
public class HorairesBean implements java.io.Serializable {

    private int week;
    private int openTime;
    private int closeTime;

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getOpenTime() {
        return openTime;
    }

    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }
}
