/*
 * Serializable description of one map package entry: name, city list, size in KB, id, download
 * flags for the package and its tour package, size strings, a WordCity and an online flag. Public
 * fields and get/set pairs reach the same values, so either route works.
 */
package com.synoria.bean;

import com.common.beans.WordCity;

import java.io.Serializable;

/**
 * Serializing also writes wordCity, so a non-null one must be serializable.
 */
public class MapPackageInfoBean implements Serializable{
    /**
     * Name and city list start null, not "", so check them before use.
     */
    public String m_packageName = null;//名字
    public String m_cityList = null;//城市列表
    /**
     * Size is an int count of KB, while tourSize and navSize are free strings with no unit fixed
     * here.
     */
    public int m_nFileSizeInKB = 0;//大小
    public int m_nPackageId = 0;//id

    /**
     * isDownloaded and isTourDownloaded are each both a public field and a method of the same
     * name, which Java allows; setDownloaded and setTourDownloaded write the fields.
     */
    public boolean isDownloaded = false;//下载没有
    public boolean isTourDownloaded = false;//旅游包下载没有
    public String tourSize;//旅游包大小
    public String navSize;//包括离线包旅游包总和大小；
    private WordCity wordCity;
    /**
     * Private, so only setOnline and isOnline() reach it; it starts false.
     */
    private boolean isOnline;//在线游览国家旅游包
    public  boolean isOnline() {
        return isOnline;
    }

    public  void setOnline(boolean online) {
        isOnline = online;
    }

    public String getM_cityList() {
        return m_cityList;
    }

    public void setM_cityList(String m_cityList) {
        this.m_cityList = m_cityList;
    }

    public String getM_packageName() {
        return m_packageName;
    }

    public void setM_packageName(String m_packageName) {
        this.m_packageName = m_packageName;
    }

    public int getM_nFileSizeInKB() {
        return m_nFileSizeInKB;
    }

    public void setM_nFileSizeInKB(int m_nFileSizeInKB) {
        this.m_nFileSizeInKB = m_nFileSizeInKB;
    }

    public int getM_nPackageId() {
        return m_nPackageId;
    }

    public void setM_nPackageId(int m_nPackageId) {
        this.m_nPackageId = m_nPackageId;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public boolean isTourDownloaded() {
        return isTourDownloaded;
    }

    public void setTourDownloaded(boolean tourDownloaded) {
        isTourDownloaded = tourDownloaded;
    }

    public String getTourSize() {
        return tourSize;
    }

    public void setTourSize(String tourSize) {
        this.tourSize = tourSize;
    }

    public String getNavSize() {
        return navSize;
    }

    public void setNavSize(String navSize) {
        this.navSize = navSize;
    }

    public WordCity getWordCity() {
        return wordCity;
    }

    public void setWordCity(WordCity wordCity) {
        this.wordCity = wordCity;
    }



}
