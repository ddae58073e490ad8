/*
 * Wraps the orientation sensor as a shared instance that keeps the last x, y, z reading for
 * callers to poll as strings. Callers get it from getInstance, then call start to register the
 * listener and stop to unregister it. Both calls do nothing when the device has no orientation
 * sensor. Readings are thinned to at most one per cycle. A separate event timestamp moves only
 * when a reading crosses a per-axis threshold and the event cycle has passed.
 */
package com.melmezo.travel.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// SensorManager SENSOR_ORIENTATION

public class SensorOrientation {


	public static final String INTEFACE_NAME = "Orientation";
	public static final String EVENT_ONORIENTATIONCHANGED = "onOrientationChanged";
	private static SensorOrientation sensorOrientation = null;
	private final SensorManager mSensorManager;
	private final Sensor mSensor;

	private int mRate = SensorManager.SENSOR_DELAY_NORMAL;
	private int mCycle = 100;
	private int mEventCycle = 100;
	private float mAccuracyX = 0.0f;
	private float mAccuracyY = 0.0f;
	private float mAccuracyZ = 0.0f;
	private long lastUpdate = -1;
	private long lastEvent = -1;

	/**
	 * -999 marks that no reading has arrived yet. The getters return the string "null" while it
	 * holds.
	 */
	private float x = -999;
	private float y = -999;
	private float z = -999;
	private final Context mContext;

	private SensorEventListener mSensorListener;

	
	public SensorOrientation(Context context){
		mContext = context;
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		mSensorListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
					long curTime = System.currentTimeMillis();
					// Readings within mCycle ms (default 100) of the last kept one are dropped. A
					// value of -1 means no reading has been kept yet.
					if(lastUpdate == -1 || (curTime - lastUpdate) > mCycle){
						lastUpdate = curTime;
						float temp_x = x;
						float temp_y = y;
						float temp_z = z;
						x = event.values[0];
						y = event.values[1];
						z = event.values[2];						
						// The first reading always passes, since the previous values are -1
						// sentinels or -999. Example: with a threshold of 0, x moving from 10 to
						// 10.5 passes the X test. A negative threshold disables that axis.
						if((lastEvent == -1 || (curTime - lastEvent) > mEventCycle) && 
								((mAccuracyX>=0 && Math.abs(x - temp_x) > mAccuracyX )||
										(mAccuracyY>=0 && Math.abs(y - temp_y) > mAccuracyY )||
										(mAccuracyZ>=0 && Math.abs(z - temp_z) > mAccuracyZ ))){
							lastEvent = curTime;
						}												
					}							
				}
			}

			@Override
			public void onAccuracyChanged(Sensor arg0, int arg1) {
			}

		};		
		
	}
	
	
	/**
	 * The context from the first call is kept. Later calls return the same instance whatever
	 * context they pass.
	 */
	public static SensorOrientation getInstance(Context context) {
		if (sensorOrientation == null) {
			sensorOrientation = new SensorOrientation(context);
		}
		return sensorOrientation;
	}
	

	public String getLastKnownX() {
		return x == -999 ? "null" : String.valueOf(x);
	}
	
	public String getLastKnownY() {
		return y == -999 ? "null" : String.valueOf(y);
	}
	
	public String getLastKnownZ() {
		return z == -999 ? "null" : String.valueOf(z);
	}


	/**
	 * 设置 orientationChanged 事件的时间问隔，单位毫秒
	 * 
	 * @param time
	 *            毫秒
	 */
	public void setEventCycle(int time) {
		mEventCycle = time;
	}

	/**
	 * 获取 orientationChanged 事件的时间问隔，单位毫秒
	 * 
	 * @return 毫秒
	 */
	public int getEventCycle() {
		return mEventCycle;
	}
	
	
	/**
	 * 设置方向传感器的更新时间间隔，单位毫秒
	 * @param time 毫秒
	 */
	public void setCycle(int time) {
		mCycle = time;
	}
	
	/**
	 * 获取方向传感器的更新时间间隔，单位毫秒
	 * @return 毫秒
	 */
	public int getCycle() {
		return mCycle;
	}
	
	/**
	 * 设置事件回调的方向变化阈值
	 */
	public void setAccuracy(float x,float y,float z){
		this.mAccuracyX = x;
		this.mAccuracyY = y;
		this.mAccuracyZ = z;
	}
	
	/**
	 * 获取事件回调的方向变化阈值(X轴)
	 */
	public float getAccuracyX() {
		return mAccuracyX;
	}
	/**
	 * 获取事件回调的方向变化阈值(Y轴) 
	 */
	public float getAccuracyY() {
		return mAccuracyY;
	}
	/**
	 * 获取事件回调的方向变化阈值(Z轴)
	 */
	public float getAccuracyZ() {
		return mAccuracyZ;
	}

	/**
	 * mSensor is null when getDefaultSensor finds no orientation sensor.
	 */
	public boolean isReady() {
		return !(mSensor == null);
	}

	public void start() {
		if (isReady()) {
			// Delivery runs at SENSOR_DELAY_NORMAL. The mCycle throttling happens inside the
			// listener.
			mSensorManager.registerListener(mSensorListener, mSensor, mRate);
		}		
	}

	public void stop() {
		if (isReady()) {
			mSensorManager.unregisterListener(mSensorListener);
		}
	}

}
