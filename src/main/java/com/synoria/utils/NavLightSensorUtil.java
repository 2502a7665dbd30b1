/*
 * Wraps the device light sensor: registerLightSensor starts delivery of readings to one listener
 * and unRegisterLightSensor stops it and drops the listener. When the sensor service or a light
 * sensor is missing, hasSensor stays false and neither call touches the sensor manager.
 */
package com.synoria.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class NavLightSensorUtil implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor sensor;
    private LightSensorListener mLightListener;
    private Context mContext;
    private boolean hasSensor = true;
    private float lightSensorValue;
    /**
     * TYPE_LIGHT
     */
    public NavLightSensorUtil(Context context){
        mContext = context;
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            hasSensor = false;
            return;
        }
        sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor == null) {
            hasSensor = false;
            return;
        }
    }

    public void registerLightSensor(LightSensorListener listener){
        if(hasSensor) {
            mLightListener = listener;
            // unRegisterLightSensor clears sensor, so it is looked up again on a later register.
            if (sensor == null) {
                sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            }
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);;
        }
    }
    public void unRegisterLightSensor(){
        mLightListener = null;
        if(hasSensor){
            mSensorManager.unregisterListener(this);
        }
        sensor = null;
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the illuminance; it is cached and passed to the listener set in
        // registerLightSensor.
        lightSensorValue = event.values[0];
        mLightListener.onLightSenesor(lightSensorValue);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    public interface LightSensorListener {
        void onLightSenesor(float lightValue);
    }
}
