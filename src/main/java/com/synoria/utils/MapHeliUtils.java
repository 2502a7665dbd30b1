/*
 * Turns sensor tilt values into a heading and a zoom level for flying over the map, and moves a
 * point by speed and elapsed time along the map angle. Both rotation methods share sensorAngle,
 * each flight step adds its signed distance to totalDistance, and the map_view_height array loaded
 * in the constructor supplies a height per zoom step.
 */
package com.synoria.utils;

import android.content.Context;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.login.R;

public class MapHeliUtils {
	/**
	 * 飞行驾驶的时候 保存飞机角度
	 */
	private  float sensorAngle = 0;
	private int goAheadOrBack = 1;
	private float totalDistance =0;
	private Context mContext;
	private String[] mapViewHeight;
	/**
	 * 空中是否处于自动飞行状态
	 */
	public static boolean isAutoPilot;
	public MapHeliUtils(Context context) {
		mapViewHeight = context.getResources().getStringArray(R.array.map_view_height);
	}

	public  int getGoAheadOrBack() {
		return goAheadOrBack;
	}

	public void setGoAheadOrBack(int goAheadOrBack) {
		this.goAheadOrBack = goAheadOrBack;
	}

	public float getTotalDistance() {
		return totalDistance;
	}

	public  void setTotalDistance(float totalDistance) {
		this.totalDistance = totalDistance;
	}

	/**
	 * Steps the shared heading up 0.01 while values[0] is in 1.5..9 and down 0.01 while it is
	 * strictly between -9 and -1.5; any other reading leaves it as is.
	 */
	public  float rotationInPortraitMode(float[] values) {
		// values[0] 此值得范围 1.5--9
		if (values[0] >= 1.5 && values[0] <= 9) {
			sensorAngle += 0.01f;
			return sensorAngle;

		} else if (values[0] > -9 && values[0] < -1.5) {
			sensorAngle -= 0.01f;
			return sensorAngle;
		}
		return sensorAngle;
	}

	public  float rotationInHorizontalMode(float[] values) {
		// values[1] 此值得范围 1.5--9
		if (values[1] >= 1.5 && values[1] <= 9) {
			sensorAngle += 0.01f;
			return sensorAngle;
		} else if (values[1] > -9 && values[1] < -1.5) {
			sensorAngle -= 0.01f;
			return sensorAngle;
		}
		return sensorAngle;
	}

	public  MPoint getFlightPosition(MPoint target,double lastTime,float speed){
		double currentTime = System.currentTimeMillis();
		// Signed distance: speed 20 over 1500 ms elapsed gives 30, or -30 when goAheadOrBack is
		// -1.
		float aheadOrBackDistance = (float) (getGoAheadOrBack() * speed * (currentTime - lastTime) / 1000.0);
		double angle = CTopWnd.GetAngle();
		// The CTopWnd angle goes to cos and sin as radians, giving the y and x offsets that are
		// combined with the target's coordinates.
		float moveY = Tools.operFloat(Tools.operFloat(aheadOrBackDistance, (float)Math.cos(angle), 3),  target.y, 1);
		float moveX = Tools.operFloat(Tools.operFloat(aheadOrBackDistance, (float)Math.sin(angle), 3), target.x, 1);
		totalDistance += aheadOrBackDistance;
		// The passed point is changed in place and the same object is returned.
		target.y = moveY;
		target.x=moveX;
		return target;
	}

	/**
	 * A values[1] reading in 4..9 adds 0.05 while the level is below 18; one in -9..-1 subtracts
	 * 0.05 while level minus 0.5 is positive, else returns the level unchanged; a forward tilt at
	 * level 18 or more and any other reading return 0.
	 */
	public  float zoomLevelInPortraitMode(float[] values) {
		if (values[1] >= 4 && values[1] <= 9) {
			if (CTopWnd.GetLevel() < 18) {
				return CTopWnd.GetLevel() + 0.05f;
			}
		} else if (values[1] >= -9 && values[1] <= -1) {
			if ((CTopWnd.GetLevel() - 0.5) > 0) {
				return CTopWnd.GetLevel() - 0.05f;
			}
			return CTopWnd.GetLevel();

		}
		return 0;
	}


	/**
	 * Rounds the level to one decimal and looks up the matching map_view_height entry.
	 */
	public  int mapViewHeightValue(float level){
		// Level 3.46 rounds to 3.5 and gives index 34; an index below 0 clamps to the first entry
		// and any past the end uses the last one.
		int index = (int) (((Math.round(level*10))/(float)10) * 10) - 1;
		int mapLevel;
		if(index < mapViewHeight.length){
			if(index <= 0){
				index = 0;
			}
			mapLevel = Integer.valueOf(mapViewHeight[index]);
		}else{
			mapLevel = Integer.valueOf(mapViewHeight[mapViewHeight.length-1]);
		}
		return  mapLevel;
	}

	public  float zoomLevelInHorizontalMode(float[] values) {
		if (values[0] >= 4 && values[0] <= 9) {
			if (CTopWnd.GetLevel() < 18) {
				return CTopWnd.GetLevel() + 0.02f;
			}
		} else if (values[0] >= -9 && values[0] <= -1) {
			if ((CTopWnd.GetLevel() - 0.5) > 0) {
				return CTopWnd.GetLevel() - 0.02f;
			}

			return CTopWnd.GetLevel();

		}
		return 0;
	}
}
