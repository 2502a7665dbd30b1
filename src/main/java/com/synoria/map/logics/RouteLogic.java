/*
 * Keeps one shared instance that holds the latest object passed to add and pushes it to registered
 * listeners. It also converts public-transport roadbook beans into RoadbookInfoBean entries.
 * Listeners hear of an object only through add, and remove clears it without telling them. The
 * list converter and the single converter map fields the same way.
 */
package com.synoria.map.logics;

import com.synoria.bean.RoadbookInfoBean;
import com.synoria.jnibean.PublicRoadbookBean;

import java.util.ArrayList;
import java.util.List;

public class RouteLogic {

    /**
     * Private, so callers share the instance returned by getInstance.
     */
    private RouteLogic() {
    }

    /**
     * Listeners are kept in registration order, and a listener added twice is called twice per
     * change.
     */
    public void addListener(DataChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DataChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyChange() {
        for (DataChangeListener listener : listeners) {
            // Every listener gets the same object, which add has just set.
            listener.onChange(mObject);
        }
    }

    private List<DataChangeListener> listeners = new ArrayList<>();
    private Object mObject;
    private static RouteLogic instance;

    /**
     * Creates the instance lazily, and the second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static RouteLogic getInstance() {
        if (instance == null) {
            synchronized (RouteLogic.class) {
                if (instance == null) {
                    instance = new RouteLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the held object before notifying, so listeners see the new value.
     */
    public void add(Object bean) {
        this.mObject = bean;
        notifyChange();
    }

    /**
     * Clears the held object whatever is passed, without notifying listeners.
     */
    public void remove(Object bean) {
        mObject = null;
    }


    /**
     * Returns null, not an empty list, for null or empty input. Otherwise it gives one entry per
     * input, in input order.
     */
    public List<RoadbookInfoBean> publicToRoadbookList(List<PublicRoadbookBean> getpublicRoadbooks) {
        if (getpublicRoadbooks == null || getpublicRoadbooks.size() <= 0)
            return null;
        int size = getpublicRoadbooks.size();
        List<RoadbookInfoBean> roadbookInfoBeans = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            PublicRoadbookBean publicRoadbook = getpublicRoadbooks.get(i);
            RoadbookInfoBean roadbookInfoBean = new RoadbookInfoBean();
            roadbookInfoBean.nIndex = publicRoadbook.nIndex;
            roadbookInfoBean.sTurnPic = publicRoadbook.strModePic;

            roadbookInfoBean.nDistance = publicRoadbook.nDistance;

            int nStationNum = 0;
            // mode type 3: public transport with a station list
            if (publicRoadbook.nModeType == 3)
                nStationNum = publicRoadbook.stations.length;

            // With stations A, B, C the current name is A and the next name is C. A single
            // station, or a mode other than 3, falls back to the line name for both.
            if (nStationNum >= 2) {
                roadbookInfoBean.sCurRoadName = publicRoadbook.stations[0].stationName;
                roadbookInfoBean.sNextRoadName = publicRoadbook.stations[nStationNum - 1].stationName;
            } else {
                roadbookInfoBean.sCurRoadName = publicRoadbook.strlinename;
                roadbookInfoBean.sNextRoadName = publicRoadbook.strlinename;
            }
            // Public segments carry no road type or traffic data, so these are fixed at zero and
            // false.
            roadbookInfoBean.nCurRoadType = 0;
            roadbookInfoBean.nNextRoadType = 0;
            roadbookInfoBean.bIsTrafficBook = false;
            roadbookInfoBean.nTrafficFlowLength = 0;
            roadbookInfoBeans.add(roadbookInfoBean);
        }
        return roadbookInfoBeans;
    }

    /**
     * Same mapping as publicToRoadbookList for one bean, and the bean must not be null.
     */
    public RoadbookInfoBean publicToRoadbook(PublicRoadbookBean publicRoadbook) {
        RoadbookInfoBean roadbookInfoBean = new RoadbookInfoBean();
        roadbookInfoBean.nIndex = publicRoadbook.nIndex;
        roadbookInfoBean.sTurnPic = publicRoadbook.strModePic;
        roadbookInfoBean.nDistance = publicRoadbook.nDistance;

        int nStationNum = 0;
        // mode type 3: public transport with a station list
        if (publicRoadbook.nModeType == 3)
            nStationNum = publicRoadbook.stations.length;

        if (nStationNum >= 2) {
            roadbookInfoBean.sCurRoadName = publicRoadbook.stations[0].stationName;
            roadbookInfoBean.sNextRoadName = publicRoadbook.stations[nStationNum - 1].stationName;
        } else {
            roadbookInfoBean.sCurRoadName = publicRoadbook.strlinename;
            roadbookInfoBean.sNextRoadName = publicRoadbook.strlinename;
        }
        roadbookInfoBean.nCurRoadType = 0;
        roadbookInfoBean.nNextRoadType = 0;
        roadbookInfoBean.bIsTrafficBook = false;
        roadbookInfoBean.nTrafficFlowLength = 0;

        return roadbookInfoBean;
    }
}
