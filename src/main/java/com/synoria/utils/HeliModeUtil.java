/*
 * Forwards gravity sensor readings to one registered listener. When the sensor service or the
 * gravity sensor is missing, the constructor marks it absent, and registering or unregistering
 * then does nothing beyond clearing the listener. Each reading is copied into one reused
 * three-element array, which is passed to the listener.
 */
package com.synoria.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class HeliModeUtil implements SensorEventListener {
	private SensorManager mSensorManager;
	private Sensor sensor;
	private float[] sensorDates=new float[3];
	private boolean hasSensor = true;
	private HeliSensorListener listener;
	private Context mContext;
	public  HeliModeUtil(Context context){
		this.mContext=context;
		mSensorManager =(SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if(mSensorManager==null){
			hasSensor=false;
			return;
		}
		sensor=mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		if(sensor==null){
			hasSensor=false;
			return;
		}
		
	}
	public void registerSenesor(HeliSensorListener listener){
		if(hasSensor){
			this.listener=listener;
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}
	public void unregisterSensor(){
		listener=null;
		if(hasSensor){
			mSensorManager.unregisterListener(this);
		}
	}
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_GRAVITY){
			sensorDates[0]=event.values[0];
			sensorDates[1]=event.values[1];
			sensorDates[2]=event.values[2];
			
		}
		// Reads the field once, so the null check and the call use the same listener even if
		// unregisterSensor clears it in between.
		HeliSensorListener listener=this.listener;
		if(listener!=null){
			listener.onMapSensorChanged(sensorDates);
		}
	}
	public interface HeliSensorListener{
		public void onMapSensorChanged(float[] values);
	}
}
