/*
 * Turns accelerometer readings into face-down, face-up and shake events for a listener. onCreate
 * keeps the listener only if an accelerometer exists, startDetection registers one lazily built
 * sensor listener, and stopDetection unregisters it. Each reading low-pass filters gravity,
 * reports it scaled by 100, and updates two orientation timers and a shake counter.
 */
package com.ss.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GeoSensorEventDetector {
	
	/**
	 * Limits on the largest per-axis non-gravity acceleration in m/s^2; a lower value is more
	 * sensitive.
	 */
	public static final float SHAKE_SENSITIVITY_HIGH = 4.0f;
	public static final float SHAKE_SENSITIVITY_NORMAL = 7.0f;
	public static final float SHAKE_SENSITIVITY_LOW = 11.0f;
	
	public interface GeoSensorEventListener {
		
		abstract void onGeoSensorChanged(int x, int y, int z);
		abstract void onGeoSensorEvent(int event);
		
	}
	
	public static final int EVENT_SCREEN_DOWN = 1;
	public static final int EVENT_SCREEN_UP = 2;
	public static final int EVENT_SHAKE = 3;
	
	/**
	 * 0 means the position was just entered; Long.MAX_VALUE - timeThreshold marks an event already
	 * fired, so adding timeThreshold cannot overflow and never exceeds now.
	 */
	private long timeDown, timeUp, timeThreshold = 200;
	private int directionThreshold = 80;
	private long shakeTimeOut = 300, shakeBegin, ignoreShakeUntil, ignoreDirectionUntil;
    private int shakeCount, shakeCountThreshold = 3;
    private float shakeThreshold = SHAKE_SENSITIVITY_NORMAL;
    
    private SensorManager sensorManager;
    private Sensor aSensor;
    private GeoSensorEventListener callback;
    private SensorEventListener sensorEventListener;
    
    /**
     * Every supported event only needs an accelerometer; unknown codes return false.
     */
    public static boolean isDetectable(Context context, int event) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		switch (event) {
		case EVENT_SCREEN_DOWN:
		case EVENT_SCREEN_UP:
		case EVENT_SHAKE:
			return sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0;
		}
		return false;
	}
	
	public void onCreate(Context context, GeoSensorEventListener callback) {
		// Both timers start in the fired state, so no orientation event occurs until the device
		// leaves and re-enters a position.
		timeDown = timeUp = Long.MAX_VALUE - timeThreshold;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);        
        if (sensorManager != null && aSensor != null) {
        	this.callback = callback;
        }
	}
	
	public void setShakeSensitivity(float sensitivity) {
		shakeThreshold = sensitivity;
	}
	
	public void startDetection() {
		startDetection(0);
	}
	
	/**
	 * waitFor delays only orientation events; shake detection is not held back by it.
	 */
	public void startDetection(long waitFor) {
		stopDetection();
		shakeBegin = 0;
		ignoreDirectionUntil = System.currentTimeMillis() + waitFor;
        if (sensorManager != null && aSensor != null) {
        	if (sensorEventListener == null) sensorEventListener = new SensorEventListener() {
        		// gravity starts at zero, so filtered values converge over several readings: a
        		// steady 9.8 reads 1.96, then about 3.53.
        		private float[] accel, gravity = new float[3];

    	@Override
    	public void onAccuracyChanged(Sensor sensor, int accuracy) {
    	}

    	@Override
    	public void onSensorChanged(SensorEvent event) {
    		// low-pass filter separating gravity from the raw acceleration
    		float alpha = 0.8f;
    		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
                gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
                gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
                accel = event.values;
    		}

        	if (accel != null) {
            	int azimuth = (int) (gravity[0] * 100);
            	int pitch = (int) (gravity[1] * 100);
            	int roll = (int) (gravity[2] * 100);
            	if (callback != null) callback.onGeoSensorChanged(azimuth, pitch, roll);
            	azimuth = Math.abs(azimuth);
            	pitch = Math.abs(pitch);
            	long now = System.currentTimeMillis(); 
		        // Face down means roll below -900, a filtered z under -9 m/s^2 with x and y under
		        // 0.8 in magnitude; it must last past timeThreshold before the event fires once.
		        if (azimuth < directionThreshold && pitch < directionThreshold && roll < -900) {
		            if(timeDown == 0L)
		                timeDown = now;
		            else
		            if(timeDown + timeThreshold < now) {
                        if(callback != null && now > ignoreDirectionUntil) callback.onGeoSensorEvent(EVENT_SCREEN_DOWN);
		                timeDown = Long.MAX_VALUE - timeThreshold;
		            }
		            timeUp = 0L;
		        } else
		        if (azimuth < directionThreshold && pitch < directionThreshold && roll > 900) {
		            if(timeUp == 0L)
		                timeUp = now;
		            else
		            if(timeUp + timeThreshold < now) {
                        if(callback != null && now > ignoreDirectionUntil) callback.onGeoSensorEvent(EVENT_SCREEN_UP);
		                timeUp = Long.MAX_VALUE - timeThreshold;
		            }
		            timeDown = 0L;
		        } else {
		            timeDown = timeUp = 0L;
		        }
		    
		        if (now > ignoreShakeUntil) {
		        	// Force is the largest absolute gap between raw and filtered value on any
		        	// axis.
		        	float force = Math.max(Math.max(
		        			Math.abs(accel[0] - gravity[0]), Math.abs(accel[1] - gravity[1])), Math.abs(accel[2] - gravity[2]));
		            if (force > shakeThreshold) {
		                if(shakeCount == 0) {
		                	shakeCount = 1;
		                    shakeBegin = now;
		                } else
		                if(shakeBegin + shakeTimeOut > now) {
		                    if(++shakeCount >= shakeCountThreshold) {
		                        if(callback != null) callback.onGeoSensorEvent(EVENT_SHAKE);
		                        ignoreShakeUntil = now + 1000;
		                        shakeCount = 0;
		                        shakeBegin = 0L;
		                    }
		                } else {
		                	shakeCount = 0;
		                	shakeBegin = 0L;
		                }
		            }
		        }
                            	
            }
    	}
    	
        	};
        	sensorManager.registerListener(sensorEventListener, aSensor, SensorManager.SENSOR_DELAY_UI);
        }
	}
	
	public void stopDetection() {
		if (sensorManager != null && aSensor != null) {
			try {
				sensorManager.unregisterListener(sensorEventListener);
			} catch (Exception e) {
			}
		}
	}
	
}
