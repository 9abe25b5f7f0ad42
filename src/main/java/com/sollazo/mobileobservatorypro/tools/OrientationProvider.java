/*
 * Listens for rotation-vector events between start and stop, and on each event rewrites a 4x4
 * rotation matrix and a quaternion under one lock. getRotationMatrix and getQuaternion copy them
 * out under the same lock, so a reader never sees an array half written by an event. Until the
 * first event both hold the identity.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.sollazo.mobileobservatorypro.opengl2.Quaternion;

/**
 * Device orientation from sensor fusion: the rotation vector sensor, which the system computes
 * from gyroscope, accelerometer and magnetometer together. Before the first reading it reports
 * the identity rotation.
 */
public class OrientationProvider implements SensorEventListener {

	private final SensorManager sensorManager;
	/**
	 * 16 entries so that getRotationMatrixFromVector fills a 4x4 matrix; the constructor sets it
	 * to identity.
	 */
	private final float[] rotationMatrix = new float[16];
	/** w, x, y, z as SensorManager.getQuaternionFromVector gives them. */
	private final float[] quaternion = new float[]{1f, 0f, 0f, 0f};
	/**
	 * Guards both arrays between the thread delivering sensor events and the threads reading them.
	 */
	private final Object lock = new Object();

	public OrientationProvider(SensorManager sensorManager) {
		this.sensorManager = sensorManager;
		android.opengl.Matrix.setIdentityM(rotationMatrix, 0);
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		// Without a rotation-vector sensor nothing is registered and the identity values stay.
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		// Unregisters this listener from every sensor it was registered for.
		sensorManager.unregisterListener(this);
	}

	/** Copies the latest 4x4 rotation matrix (row-major, as SensorManager gives it) into matrix. */
	public void getRotationMatrix(float[] matrix) {
		synchronized (lock) {
			// matrix needs at least 16 entries, otherwise arraycopy throws
			// IndexOutOfBoundsException.
			System.arraycopy(rotationMatrix, 0, matrix, 0, 16);
		}
	}

	/** Sets q to the latest rotation. */
	public void getQuaternion(Quaternion q) {
		synchronized (lock) {
			// The stored order is w, x, y, z, and here w is passed last, after x, y and z.
			q.setEulerAngles(0f, 0f, 0f).multiply(new Quaternion(quaternion[1], quaternion[2], quaternion[3], quaternion[0]));
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events from other sensor types are ignored.
		if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR)
			return;
		synchronized (lock) {
			SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
			SensorManager.getQuaternionFromVector(quaternion, event.values);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
