/*
 * Watches the accelerometer and calls a listener when the reading changes sharply between samples.
 * The constructor registers the detector for game-rate updates. Each event at least 50 ms after
 * the previous one is compared with the stored last reading, and the size of the change divided by
 * the elapsed time is checked against a threshold. Samples that arrive closer together are dropped
 * and leave the stored reading as it was.
 */
package app.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ShakeDetector implements SensorEventListener {
	public Context context;
	public SensorManager sensorManager;
	public Sensor accelerometer;

	public OnShakeListener listener;
	/**
	 * Time of the last processed sample, not of the last detected shake.
	 */
	public long lastShakeTime;
	/**
	 * These start at 0, so the first delta equals the raw reading; the large gap since time 0
	 * keeps that first value tiny.
	 */
	public float lastX, lastY, lastZ;

	public ShakeDetector(Context context) {
		this.context = context;
		registerSensor();
	}

	public void registerSensor() {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// With no sensor service or no accelerometer nothing is registered and no events ever
		// arrive.
		if (sensorManager != null)
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long curTime = System.currentTimeMillis();
		long diffTime = (curTime - lastShakeTime);
		// Dropping samples under 50 ms apart also keeps diffTime positive for the division below.
		if (diffTime < 50) {
			return;
		}
		lastShakeTime = curTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		lastX = x;
		lastY = y;
		lastZ = z;

		// The magnitude of change in m/s², divided by milliseconds and scaled by 10000. For
		// example, a change of 25 over 50 ms gives 25 / 50 * 10000 = 5000, which just triggers.
		double acceleration = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
				/ diffTime * 10000;
		if(acceleration >= 5000) {
			// listener is never set in this class; it must be assigned before a strong change
			// arrives, or this throws NullPointerException.
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public interface OnShakeListener {
		void onShake();
	}

}
