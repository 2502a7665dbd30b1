/*
 * Reports the compass heading from the orientation sensor to one DirectionListener, corrected for
 * screen rotation and limited to one update per 100 ms. The constructor checks for a sensor
 * manager and an orientation sensor; if either is missing, registration stays disabled for the
 * life of the object. Calls to registerSensorListener and unregisterSensorListener should
 * alternate: unregister clears the sensor, so the next register looks it up again. The context
 * must be an Activity, because each event reads the display rotation through it.
 */
package com.synoria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

public class DireSensorUtil implements SensorEventListener{
	private Context context;
	private DirectionListener listener;
	private SensorManager sm;

	/**
	 * Set to false only in the constructor, so a missing sensor is never retried.
	 */
	private boolean hasSensor = true;
	private Sensor sensor; // 传感器类型
	public DireSensorUtil(Context context){
		this.context = context;
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sm == null){
			hasSensor = false;
			return;
		}
		sensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor == null){
			hasSensor = false;
			return;
		}		
	}
	
	public void registerSensorListener(DirectionListener listener){
		if (hasSensor){
			this.listener = listener;
			if (sensor == null){
				sensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			}
			sm.registerListener(this, sensor,SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	public void unregisterSensorListener(){
		this.listener = null;
		if (hasSensor){
			sm.unregisterListener(this, sensor);
		}		
		sensor = null;
	}

	/**
	 * Starts at 0, so the first event always passes the 100 ms check.
	 */
	private long lastTime;    
	@Override
	public void onSensorChanged(SensorEvent event) {
		   /*
		    * 0:纵向，手机头朝上
		    * 1:横向，逆时针转90度
		    * 2:纵向，逆时针转180度
		    * 3:横向，逆时针转270度
		    * */
		Configuration config = context.getResources().getConfiguration();

		int type = event.sensor.getType(); 
		float sensorX = event.values[0];   
		float sensorY = event.values[1];
		if (type == Sensor.TYPE_ORIENTATION) {
			long curTime = System.currentTimeMillis();
			// Events arriving less than 100 ms after the last delivered one are dropped.
			if(curTime-lastTime<100)
				return;

			lastTime=curTime;

			int rotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
			// Adding the screen rotation makes the heading relative to the top of the screen as
			// shown: a raw 300 with ROTATION_90 becomes (300+90)%360 = 30.
			switch (rotation) {
				case Surface.ROTATION_0:
					break;
				case Surface.ROTATION_90:
					sensorX = (sensorX + 90)%360;
					break;
				case Surface.ROTATION_180:
					sensorX = (sensorX + 180)%360;
					break;
				case Surface.ROTATION_270:
					sensorX = (sensorX + 270)%360;
					break;
			}

			sensorX = normalizeDegree(sensorX);
			if (null != listener) {
				// The heading is truncated to whole degrees; sensorY is passed on unchanged.
				listener.onDirection((int)sensorX,sensorY);
			}
		}

	}
	
    /**
     * @param rangle
     * @return 返回规格化的 rangle. 即函数结果将把 rangle 变换到 [0.0, 360.0]范围内
     */
    private float normalizeDegree(float rangle) {
        // Adding 720 keeps the result non-negative for inputs down to -720, and values already in
        // range come out unchanged: 30 gives 750%360 = 30.
        return ((rangle + 720) % 360);
    }
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	public interface DirectionListener {
		public void onDirection(int mDirection,float sensorY);
	}	
}
