/*
 * Holds a snapshot of the map view (centre point, zoom level and angle) and moves it to and from
 * the map through CTopWnd's static calls. saveMapState reads the live values into a new bean, and
 * setMapState later pushes them back. The field defaults act as "not set" markers: null for the
 * point and -1 for level and angle. Restoring skips any field still holding its marker, so a
 * partly filled bean changes only what it carries.
 */
package com.synoria.bean;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;

import java.io.Serializable;

/**
 * 地图的状态
 */

public class MapStateBean implements Serializable{
    /**
     * 地图的中心点
     */
    private MPoint mapCenterPoint = null;
    /**
     * 地图的缩放级别
     */
    private float level = -1;
    /**
     * 地图的角度
     */
    private float angle = -1;

    public MapStateBean(MPoint mapCenterPoint, float level, float angle) {
        this.mapCenterPoint = mapCenterPoint;
        this.level = level;
        this.angle = angle;
    }

    public MapStateBean() {
    }

    public MPoint getMapCenterPoint() {
        return mapCenterPoint;
    }

    public void setMapCenterPoint(MPoint mapCenterPoint) {
        this.mapCenterPoint = mapCenterPoint;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    public String toString() {
        return "MapStateBean{" +
                "mapCenterPoint=" + mapCenterPoint +
                ", level=" + level +
                ", angle=" + angle +
                '}';
    }


    /**
     * Takes the current position, angle and level from CTopWnd in one pass. The result can be
     * kept, for example through Serializable, and handed to setMapState later.
     */
    public static MapStateBean saveMapState(){
        MapStateBean newMapState = new MapStateBean();
        newMapState.setMapCenterPoint(CTopWnd.GetPosition());
        newMapState.setAngle(CTopWnd.GetAngle());
        newMapState.setLevel(CTopWnd.GetLevel());

        return newMapState;
    }

    /**
     * A null bean does nothing. Each field is checked and applied on its own, so one missing value
     * does not block the others.
     */
    public static void setMapState(MapStateBean mapStateBean){
        if(mapStateBean != null){
            if(mapStateBean.getMapCenterPoint() != null){
                //设置地图到上一次的状态
                CTopWnd.SetPosition(mapStateBean.getMapCenterPoint().x,mapStateBean.getMapCenterPoint().y);
            }
            // -1 is the "unset" marker from the field defaults, so a real level or angle of
            // exactly -1 is never applied.
            if(mapStateBean.getLevel() != -1){
                CTopWnd.SetLevel(mapStateBean.getLevel());
            }
            if(mapStateBean.getAngle() != -1){
                CTopWnd.SetAngle(mapStateBean.getAngle());
            }
        }
    }



}
