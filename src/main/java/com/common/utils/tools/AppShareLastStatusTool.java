/*
 * Persists and restores the last map state shared from another app as one comma-separated line in
 * a file named lastMapStatus. saveLastStatus writes seven fields in a fixed order and
 * getLastStatus splits them back by position, so the two methods must change together. Failures on
 * either side are caught and ignored, so callers get no signal that a save or read went wrong.
 */
package com.common.utils.tools;

import com.common.beans.AppSharePositionBean;
import com.common.beans.CommonMPoint;
import com.common.file.FileUtil;

/**
 * 保存后的地图上次状态
 */
public class AppShareLastStatusTool {

    /**
     * 存储分享过来的地图的状态
     * @param appSharePositionBean
     */
    public static void saveLastStatus(AppSharePositionBean appSharePositionBean){
        try {
            StringBuilder sb = new StringBuilder();
            //第三方app的名称
            sb.append(appSharePositionBean.getLastPackageName()).append(",");
            //上次位置
            sb.append(appSharePositionBean.getLastPoint().x).append(",");
            // The point takes two fields, x then y, so the line holds seven fields in all; a comma
            // inside the package name would shift every later field when it is read back.
            sb.append(appSharePositionBean.getLastPoint().y).append(",");
            //上次定位状态
            sb.append(appSharePositionBean.getLastPosStyle()).append(",");
            //上次地图角度
            sb.append(appSharePositionBean.getLastAngle()).append(",");
            //上次地图缩放等级
            sb.append(appSharePositionBean.getLastZoomLevel()).append(",");
            //上次地图模式
            sb.append(appSharePositionBean.getLastMapMode());

            FileUtil.writeString(sb.toString(), "lastMapStatus");//last map status
        }
        catch (Exception e){

        }
    }

    /**
     * 获取之前保存的第三方app的地图上次的状态
     * @return
     */
    public static AppSharePositionBean getLastStatus(){
        AppSharePositionBean appSharePositionBean = new AppSharePositionBean();
        try{
            // All seven fields are read before any setter runs, so a missing file or a line with
            // fewer than seven fields leaves the bean untouched. A parse failure part way through
            // keeps the setters already run; for example, a lastPosStyle of "1.5" makes
            // Integer.valueOf throw after the point and package name are set.
            String readContent = FileUtil.readString("lastMapStatus").toString();
            String[] strs = readContent.split(",");
            String lastPackageName = strs[0];
            String lastPointX = strs[1];
            String lastPointY = strs[2];
            String lastPosStyle = strs[3];
            String lastAngle = strs[4];
            String lastZoomLevel = strs[5];
            String lastMapMode = strs[6];
            appSharePositionBean.setLastPoint(new CommonMPoint(Float.valueOf(lastPointX), Float.valueOf(lastPointY)));
            appSharePositionBean.setLastPackageName(lastPackageName);
            appSharePositionBean.setLastPosStyle(Integer.valueOf(lastPosStyle));
            appSharePositionBean.setLastAngle(Float.valueOf(lastAngle));
            appSharePositionBean.setLastZoomLevel(Float.valueOf(lastZoomLevel));
            appSharePositionBean.setLastMapMode(Integer.valueOf(lastMapMode));
        }
        catch (Exception e){

        }
        return appSharePositionBean;
    }
}
