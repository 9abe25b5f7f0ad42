/*
 * Turns device sensor readings into azimuth, elevation and roll for one listener. start reads the
 * smoothing preference, works out magnetic declination for the observer's position, picks either
 * accelerometer-plus-magnetometer mode or gyroscope fusion through OrientationProvider, and
 * registers for sensor events; stop unregisters them. In the first mode, accelerometer events
 * smooth both stored vectors and rebuild rotationMatrix, while magnetometer events only store
 * their vector. Events that are not dropped reach notifyOrientation, which throttles to one call
 * per 20 ms, remaps axes for the display rotation and reports angles in radians.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.opengl2.Quaternion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class OrientationTracker implements SensorEventListener {
	public interface OrientationListener {
		void onOrientationChanged(float azimuth, float elevation, float roll, Quaternion fusionVectors);
	}

	private Context context;
	private OrientationListener listener;
	private final float[] outputAngles = new float[3];
	private final float[] magneticField = new float[3];
	private float[] rawBuffer = new float[3];
	private final float[] accelerometer = new float[3];
	private final float[] orientationAngles = new float[3];
	private final float[] smoothedAngles = new float[3];
	private final float[] rotationMatrix = new float[9];
	/**
	 * Offset added to every component before blending in smoothVectors and removed afterwards; a
	 * value of 1 together with magSmoothing 1 means no smoothing.
	 */
	private float accelSmoothing;
	/**
	 * Weight of the previous value against the new reading in smoothVectors; 50 keeps roughly
	 * 50/51 of the old value.
	 */
	private float magSmoothing;
	private boolean ready = true;
	/**
	 * True when orientation comes from OrientationProvider; accelerometer and magnetometer vectors
	 * are then ignored.
	 */
	private boolean useFusion = false;
	private SensorManager sensorManager = null;
	private OrientationProvider fusion;
	/**
	 * Display rotation code given to start: 1 and 3 get the sideways axis remap, and 1 and 2 get π
	 * added to roll.
	 */
	private int displayRotation;
	/**
	 * Magnetic declination in radians, added to every reported azimuth.
	 */
	private float declination;
	/**
	 * Time of the last notification in ms, used by the 20 ms throttle.
	 */
	private long lastUpdate = 0;
	private final float[] baseRotation = new float[9];
	private final float[] tempVector = new float[3];
	private float[] tempMatrix = new float[9];
	private final float[] accelVector = new float[3];
	private final float[] magVector = new float[3];
	/**
	 * 4x4 matrix filled by OrientationProvider; only its upper-left 3x3 part is used.
	 */
	private final float[] fusionState = new float[16];
	private final Quaternion fusionRotation = new Quaternion();
	private final Quaternion tiltCorrection = new Quaternion();
	/**
	 * Length of the last magnetometer reading; reset to 0 in start and stop.
	 */
	private float fieldStrength = 0;
	/**
	 * Set once sensors are registered and cleared in stop.
	 */
	private boolean registered = false;
	private final boolean smoothingEnabled;

	public OrientationTracker(boolean smoothingEnabled) {
		this.smoothingEnabled = smoothingEnabled;
	}

	/**
	 * Blends the latest raw readings into accelVector and magVector, then rebuilds rotationMatrix.
	 * When getRotationMatrix returns false (for example in free fall), rotationMatrix and
	 * orientationAngles keep their previous values, so notifyOrientation reuses the last good
	 * matrix.
	 */
	private void updateOrientation() {
		smoothVectors(accelVector, accelerometer, accelSmoothing, magSmoothing);
		smoothVectors(magVector, magneticField, accelSmoothing, magSmoothing);
		if (SensorManager.getRotationMatrix(rotationMatrix, null, accelVector, magVector))
			SensorManager.getOrientation(rotationMatrix, orientationAngles);
		System.arraycopy(orientationAngles, 0, smoothedAngles, 0, 3);
		System.arraycopy(smoothedAngles, 0, outputAngles, 0, 3);
	}

	/**
	 * Writes the same defaults the readers fall back to (smoothing level "2", fusion off); the
	 * caller must commit or apply the editor.
	 */
	public static void resetPreferences(SharedPreferences.Editor editor) {
		editor.putString("preferenceSmoothSensor", "2");
		editor.putBoolean("preferenceUseSensorFusion", false);
	}

	/**
	 * Euclidean length of the first three values; for example, (3, 4, 0) gives 5.
	 */
	private float magnitudeOf(SensorEvent event) {
		float[] values = event.values;
		return (float) Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
	}

	/**
	 * Builds a row-major matrix from azimuth, elevation and roll in radians: a rotation about X by
	 * elevation, about Y by roll and about Z by azimuth, combined as Z·(X·Y).
	 */
	private float[] eulerToMatrix(float[] angles) {
		float[] x = new float[9], y = new float[9], z = new float[9];
		float sinEl = (float) Math.sin(angles[1]);
		float cosEl = (float) Math.cos(angles[1]);
		float sinRoll = (float) Math.sin(angles[2]);
		float cosRoll = (float) Math.cos(angles[2]);
		float sinAz = (float) Math.sin(angles[0]);
		float cosAz = (float) Math.cos(angles[0]);
		x[0] = 1.0f;
		x[1] = 0.0f;
		x[2] = 0.0f;
		x[3] = 0.0f;
		x[4] = cosEl;
		x[5] = sinEl;
		x[6] = 0.0f;
		x[7] = -sinEl;
		x[8] = cosEl;
		y[0] = cosRoll;
		y[1] = 0.0f;
		y[2] = sinRoll;
		y[3] = 0.0f;
		y[4] = 1.0f;
		y[5] = 0.0f;
		y[6] = -sinRoll;
		y[7] = 0.0f;
		y[8] = cosRoll;
		z[0] = cosAz;
		z[1] = sinAz;
		z[2] = 0.0f;
		z[3] = -sinAz;
		z[4] = cosAz;
		z[5] = 0.0f;
		z[6] = 0.0f;
		z[7] = 0.0f;
		z[8] = 1.0f;
		return multiplyMatrices(z, multiplyMatrices(x, y));
	}

	/**
	 * Moves target toward source as a weighted root-mean-square, with weight magFactor for the old
	 * value and 1 for the new. Both are first shifted by accelFactor so that squaring keeps the
	 * sign for readings above -accelFactor, and source is shifted back afterwards. With level 2
	 * (200, 50), target 0 and source 10: sqrt((50·200² + 210²)/51) ≈ 200.20, so target becomes
	 * about 0.20.
	 */
	private void smoothVectors(float[] target, float[] source, float accelFactor, float magFactor) {
		// Factors of 1 and 1 mean smoothing is off, so the reading is copied unchanged.
		if (accelFactor == 1.0f && magFactor == 1.0f) {
			target[0] = source[0];
			target[1] = source[1];
			target[2] = source[2];
			return;
		}
		target[0] += accelFactor;
		target[1] += accelFactor;
		target[2] += accelFactor;
		source[0] += accelFactor;
		source[1] += accelFactor;
		source[2] += accelFactor;
		target[0] = (float) Math.sqrt((magFactor * (target[0] * target[0]) + source[0] * source[0]) / (1.0f + magFactor));
		target[1] = (float) Math.sqrt((magFactor * (target[1] * target[1]) + source[1] * source[1]) / (1.0f + magFactor));
		target[2] = (float) Math.sqrt((magFactor * (target[2] * target[2]) + source[2] * source[2]) / (1.0f + magFactor));
		target[0] -= accelFactor;
		target[1] -= accelFactor;
		target[2] -= accelFactor;
		source[0] -= accelFactor;
		source[1] -= accelFactor;
		source[2] -= accelFactor;
	}

	/**
	 * Returns true when at least one of gyroscope, accelerometer or magnetometer exists. With
	 * none, it shows a message dialog unless the user chose not to see it again, and returns false
	 * in both cases without waiting for the dialog.
	 */
	public static boolean checkSensorsAvailable(Context context) {
		context.getPackageManager();
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		boolean hasGyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
		boolean hasAccel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
		boolean hasMag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
		if (!hasGyro && !hasAccel && !hasMag) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.getBoolean("preferenceDontShowSensorDialog", false))
				return false;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder
					.setMessage(R.string.MessageNoSensors)
					.setCancelable(true)
					.setPositiveButton(context.getString(R.string.DontShowThisAgain), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// commit writes the flag synchronously, so the next call returns false
							// without showing the dialog.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("preferenceDontShowSensorDialog", true);
							editor.commit();
							dialog.cancel();
						}
					}).setNegativeButton(
							context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
			AlertDialog dlg = builder.create();
			dlg.show();
			new NightLayout(context, null).attachToDialog(dlg);
			return false;
		}
		return true;
	}

	/**
	 * Registers this listener at delay 0, the fastest rate. Without fusion it listens to
	 * accelerometer and magnetometer; with fusion it creates and starts a new OrientationProvider
	 * and listens only to the gyroscope, whose events just trigger notifyOrientation. Needs
	 * context and sensorManager, which start sets first.
	 */
	private void registerSensors() {
		if (!useFusion) {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 0);
		} else {
			fusion = new OrientationProvider((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
			fusion.start();
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 0);
		}
	}

	/**
	 * Row-major 3x3 product a·b, returned in a new array; neither input is changed.
	 */
	private float[] multiplyMatrices(float[] a, float[] b) {
		return new float[]{
				a[0] * b[0] + a[1] * b[3] + a[2] * b[6],
				a[0] * b[1] + a[1] * b[4] + a[2] * b[7],
				a[0] * b[2] + a[1] * b[5] + a[2] * b[8],
				a[3] * b[0] + a[4] * b[3] + a[5] * b[6],
				a[3] * b[1] + a[4] * b[4] + a[5] * b[7],
				a[3] * b[2] + a[4] * b[5] + a[5] * b[8],
				a[6] * b[0] + a[7] * b[3] + a[8] * b[6],
				a[6] * b[1] + a[7] * b[4] + a[8] * b[7],
				a[6] * b[2] + a[7] * b[5] + a[8] * b[8]
		};
	}

	/**
	 * Reads in the same order writePreferences writes: a UTF string, then a boolean. Changing one
	 * order without the other breaks saved data. version and major are not used.
	 */
	public static void readPreferences(ObjectInputStream stream, SharedPreferences.Editor editor, int version, int major) throws IOException {
		editor.putString("preferenceSmoothSensor", stream.readUTF());
		editor.putBoolean("preferenceUseSensorFusion", stream.readBoolean());
	}

	public static void writePreferences(ObjectOutputStream stream, SharedPreferences prefs) throws IOException {
		stream.writeUTF(prefs.getString("preferenceSmoothSensor", "2"));
		stream.writeBoolean(prefs.getBoolean("preferenceUseSensorFusion", false));
	}

	/**
	 * Sets both smoothing factors from the preference level: 0 turns smoothing off, and 1 to 3
	 * raise offset and weight. Any other number leaves the previous factors, and a non-numeric
	 * string makes Integer.parseInt throw NumberFormatException. With smoothing disabled in the
	 * constructor, the preference is not read.
	 */
	private void updateSmoothing() {
		if (!smoothingEnabled) {
			accelSmoothing = 1.0f;
			magSmoothing = 1.0f;
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int level = Integer.parseInt(prefs.getString("preferenceSmoothSensor", "2"));
		switch (level) {
			case 0:
				accelSmoothing = 1.0f;
				magSmoothing = 1.0f;
				break;
			case 1:
				accelSmoothing = 100.0f;
				magSmoothing = 25.0f;
				break;
			case 2:
				accelSmoothing = 200.0f;
				magSmoothing = 50.0f;
				break;
			case 3:
				accelSmoothing = 300.0f;
				magSmoothing = 100.0f;
				break;
		}
	}

	/**
	 * Turns fusion on only when ActivateSensorFusionDialog is true (its default), smoothing is
	 * enabled, fusion is not yet stored as on, and a gyroscope exists. It then stores fusion on
	 * and smoothing level "0", registers in fusion mode and returns true. Otherwise it returns
	 * false and start registers the sensors itself. The factors from updateSmoothing were set
	 * before this call.
	 */
	private boolean tryEnableFusion() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean showDialog = prefs.getBoolean("ActivateSensorFusionDialog", true);
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		boolean hasGyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
		if (showDialog && smoothingEnabled && !prefs.getBoolean("preferenceUseSensorFusion", false)) {
			context.getPackageManager();
			if (hasGyro) {
				try {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("preferenceUseSensorFusion", true);
					editor.putString("preferenceSmoothSensor", "0");
					editor.commit();
					useFusion = true;
					registerSensors();
					registered = true;
					return true;
				} catch (Exception ex) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Reports at most once per 20 ms; lastUpdate advances even when no listener is set.
	 */
	private void notifyOrientation() {
		if (System.currentTimeMillis() - lastUpdate < 20)
			return;
		lastUpdate = System.currentTimeMillis();
		if (listener == null)
			return;
		float[] rotation = new float[9];
		float[] remapped = new float[9];
		// Without fusion, the shared rotationMatrix is used directly rather than copied.
		if (useFusion) {
			fusion.getRotationMatrix(fusionState);
			// the fusion matrix is 4x4; keep its upper-left 3x3 part
			float[] mat = fusionState;
			rotation[0] = mat[0];
			rotation[1] = mat[1];
			rotation[2] = mat[2];
			rotation[3] = mat[4];
			rotation[4] = mat[5];
			rotation[5] = mat[6];
			rotation[6] = mat[8];
			rotation[7] = mat[9];
			rotation[8] = mat[10];
		} else
			rotation = rotationMatrix;
		// Rotations 1 and 3 count as sideways and are remapped with -Z and X; all others use X and
		// Z.
		if (displayRotation == 3 || displayRotation == 1)
			SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_X, remapped);
		else
			SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
		float[] angles = new float[3];
		SensorManager.getOrientation(remapped, angles);
		if (displayRotation == 1 || displayRotation == 2)
			angles[2] += 3.1415927f;
		// getOrientation gives azimuth in -π..π, and a negative value wraps up: -π/2 becomes 3π/2
		// ≈ 4.712. Declination is added after wrapping, so the result can end just outside 0..2π.
		if (angles[0] < 0.0f)
			angles[0] += 6.2831855f;
		else if (angles[0] > 6.2831855f)
			angles[0] -= 6.2831855f;
		angles[0] += declination;
		// Fusion also passes a quaternion; for sideways rotations it is combined with a fixed
		// correction from Euler angles (0, 90, 0) held in the reused tiltCorrection. Without
		// fusion the quaternion is null, so listeners must accept null.
		if (useFusion) {
			fusion.getQuaternion(fusionRotation);
			if (displayRotation == 3 || displayRotation == 1) {
				tiltCorrection.setEulerAngles(0.0f, 90.0f, 0.0f);
				tiltCorrection.multiply(fusionRotation);
				listener.onOrientationChanged(angles[0], angles[1], angles[2], tiltCorrection);
				return;
			}
			listener.onOrientationChanged(angles[0], angles[1], angles[2], fusionRotation);
			return;
		}
		listener.onOrientationChanged(angles[0], angles[1], angles[2], null);
	}

	/**
	 * Must run before sensor events arrive. It stores context, listener and display rotation,
	 * resets the throttle and field strength, loads smoothing factors and computes declination.
	 * Then either tryEnableFusion registers the sensors, or fusion is chosen from the stored
	 * preference when smoothing is enabled and a gyroscope exists, and the sensors are registered
	 * in that mode.
	 */
	public void start(Context context, DatePosition observer, OrientationListener listener, int rotation) {
		this.context = context;
		this.listener = listener;
		displayRotation = rotation;
		fieldStrength = 0;
		lastUpdate = System.currentTimeMillis();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		updateSmoothing();
		// Field model at the observer's latitude and longitude, at 100 m altitude and the current
		// time.
		GeomagneticField field = new GeomagneticField(observer.getGeoLatitude(), observer.getGeoLongitude(), 100.0f, System.currentTimeMillis());
		// Converts degrees to radians (π/180), so a declination of 3° becomes about 0.0524.
		declination = (float) (field.getDeclination() * 0.017453292519943295);
		field.getFieldStrength();
		orientationAngles[0] = -999.0f;
		outputAngles[0] = 0.0f;
		outputAngles[1] = 0.0f;
		outputAngles[2] = 0.0f;
		baseRotation[0] = 1.0f;
		baseRotation[1] = 0.0f;
		baseRotation[2] = 0.0f;
		baseRotation[3] = 0.0f;
		baseRotation[4] = 0.0f;
		baseRotation[5] = 1.0f;
		baseRotation[6] = 0.0f;
		baseRotation[7] = -1.0f;
		baseRotation[8] = 0.0f;
		if (!tryEnableFusion()) {
			useFusion = smoothingEnabled && prefs.getBoolean("preferenceUseSensorFusion", false) && ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
			registerSensors();
			registered = true;
		}
	}

	/** True between start and stop while the sensors are registered. */
	public boolean isActive() {
		return registered;
	}

	/**
	 * Unregisters this listener from every sensor and stops the provider; both are null-checked,
	 * so stop can run before start.
	 */
	public void stop() {
		registered = false;
		fieldStrength = 0;
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
		if (fusion != null)
			fusion.stop();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Accelerometer events recompute orientation; magnetometer events only store their vector and
	 * length, which the next accelerometer event uses. In fusion mode both return early, so only
	 * other sensor types such as the gyroscope reach notifyOrientation.
	 */
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				if (useFusion)
					return;
				System.arraycopy(event.values, 0, accelerometer, 0, 3);
				updateOrientation();
				break;

			case Sensor.TYPE_MAGNETIC_FIELD:
				fieldStrength = magnitudeOf(event);
				if (useFusion)
					return;
				System.arraycopy(event.values, 0, magneticField, 0, 3);
				break;
		}
		notifyOrientation();
	}
}
