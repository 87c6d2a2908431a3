/*
 * Reads up to nine Android motion and environment sensors through one listener and, when smoothing
 * is on, keeps a running mean of each sensor's last three readings. The constructor looks up the
 * default sensor for each type. register and unregister attach and detach this object for all of
 * them. onSensorChanged routes each event by sensor type into that type's history fields. Callers
 * poll the getters, most of which return these averages, so values only change between a register
 * call and the next unregister.
 */
package org.landenix.ieda.campass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class MJsensor implements SensorEventListener {

	private Context my_Context;
	private SensorManager my_sensorManager;

	/**
	 * Each public Sensor field is null when the device has no default sensor of that type, and the
	 * activity checks these for null before calling the matching getter.
	 */
	public Sensor accSensor;
	public Sensor orgaccSensor;
	public Sensor rotSensor;
	public Sensor rotvSensor;
	public Sensor tempSensor;
	public Sensor lightSensor;
	public Sensor pressureSensor;
	public Sensor mfSensor;
	public Sensor prxSensor;

	/**
	 * Fixed at construction; when false, no history is shifted and no Avg field is ever written,
	 * so the averaging getters keep returning their initial zeros.
	 */
	private boolean Avgsmooth;

	/**
	 * Per-axis history for each three-axis sensor: D is the newest reading, Dp the one before, Dpp
	 * the one before that, and Avg the mean of however many of them have arrived, up to three.
	 */
	private float[] accD = { 0, 0, 0 };
	private float[] accDp = { 0, 0, 0 };
	private float[] accDpp = { 0, 0, 0 };
	private float[] accAvg = { 0, 0, 0 };
	private float[] orgaccD = { 0, 0, 0 };
	private float[] orgaccDp = { 0, 0, 0 };
	private float[] orgaccDpp = { 0, 0, 0 };
	private float[] orgaccAvg = { 0, 0, 0 };
	private float[] rotD = { 0, 0, 0 };
	private float[] rotDp = { 0, 0, 0 };
	private float[] rotDpp = { 0, 0, 0 };
	private float[] rotAvg = { 0, 0, 0 };
	private float[] rotvD = { 0, 0, 0 };
	private float[] rotvDp = { 0, 0, 0 };
	private float[] rotvDpp = { 0, 0, 0 };
	private float[] rotvAvg = { 0, 0, 0 };
	private float[] mfD = { 0, 0, 0 };
	private float[] mfDp = { 0, 0, 0 };
	private float[] mfDpp = { 0, 0, 0 };
	private float[] mfAvg = { 0, 0, 0 };

	/**
	 * Single-value sensors use the same D, Dp, Dpp and Avg scheme as the arrays, as plain floats.
	 */
	private float tempD = 0;
	private float tempDp = 0;
	private float tempDpp = 0;
	private float tempAvg = 0;

	private float lightD = 0;
	private float lightDp = 0;
	private float lightDpp = 0;
	private float lightAvg = 0;
	private float pressD = 0;
	private float pressDp = 0;
	private float pressDpp = 0;
	private float pressAvg = 0;
	private float prxD = 0;
	private float prxDp = 0;
	private float prxDpp = 0;
	private float prxAvg = 0;

	/**
	 * Events received per sensor type; the count picks a one-, two- or three-reading mean and is
	 * never reset, so history carries over across unregister and register.
	 */
	private int accSensorTime = 0;
	private int orgaccSensorTime = 0;
	private int rotSensorTime = 0;
	private int rotvSensorTime = 0;
	private int mfSensorTime = 0;
	private int tempSensorTime = 0;
	private int lightSensorTime = 0;
	private int pressureSensorTime = 0;
	private int prxSensorTime = 0;

	/**
	 * Only looks sensors up; no events arrive until register is called.
	 */
	public MJsensor(Context c, boolean Avg) {

		Log.i("MJS", "MJ sensor create");
		my_Context = c;

		my_sensorManager = (SensorManager) my_Context
				.getSystemService(Context.SENSOR_SERVICE);
		accSensor = my_sensorManager
				.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
		orgaccSensor = my_sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		rotSensor = my_sensorManager
				.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		rotvSensor = my_sensorManager
				.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

		tempSensor = my_sensorManager
				.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
		lightSensor = my_sensorManager
				.getDefaultSensor(Sensor.TYPE_LIGHT);
		pressureSensor = my_sensorManager
				.getDefaultSensor(Sensor.TYPE_PRESSURE);
		mfSensor = my_sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		prxSensor = my_sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		Avgsmooth = Avg;
	}

	/**
	 * The event's sensor type selects which history is updated; any type not listed is ignored.
	 */
	public void onSensorChanged(SensorEvent e) {
		switch (e.sensor.getType()) {

		case Sensor.TYPE_ACCELEROMETER:
			// Incrementing first makes the first event see 1, which selects the copy-only branch
			// below.
			orgaccSensorTime++;
			if (Avgsmooth) {
				// Shifting oldest first moves Dp into Dpp before D overwrites Dp; the reverse
				// order would lose the reading from two steps back.
				System.arraycopy(orgaccDp, 0, orgaccDpp, 0, orgaccDp.length);
				System.arraycopy(orgaccD, 0, orgaccDp, 0, orgaccD.length);
			}

			// Only the first three values are kept; any further entries a sensor reports are
			// dropped.
			orgaccD[0] = e.values[0];
			orgaccD[1] = e.values[1];
			orgaccD[2] = e.values[2];

			if (Avgsmooth) {
				// The divisor grows with the count so the zero-filled history slots don't drag the
				// mean down. For one axis receiving 3, 6, 9: first 3, then (6+3)/2 = 4.5, then
				// (9+6+3)/3 = 6; a fourth reading 12 gives (12+9+6)/3 = 9.
				if (orgaccSensorTime == 1) {
					orgaccAvg[0] = orgaccD[0];
					orgaccAvg[1] = orgaccD[1];
					orgaccAvg[2] = orgaccD[2];
				}
				if (orgaccSensorTime == 2) {
					orgaccAvg[0] = (orgaccD[0] + orgaccDp[0]) / 2;
					orgaccAvg[1] = (orgaccD[1] + orgaccDp[1]) / 2;
					orgaccAvg[2] = (orgaccD[2] + orgaccDp[2]) / 2;
				}
				if (orgaccSensorTime >= 3) {
					orgaccAvg[0] = (orgaccD[0] + orgaccDp[0] + orgaccDpp[0]) / 3;
					orgaccAvg[1] = (orgaccD[1] + orgaccDp[1] + orgaccDpp[1]) / 3;
					orgaccAvg[2] = (orgaccD[2] + orgaccDp[2] + orgaccDpp[2]) / 3;
				}
			}
			break;

		case Sensor.TYPE_LINEAR_ACCELERATION:
			accSensorTime++;
			if (Avgsmooth) {
				System.arraycopy(accDp, 0, accDpp, 0, accDp.length);
				System.arraycopy(accD, 0, accDp, 0, accD.length);
			}

			accD[0] = e.values[0];
			accD[1] = e.values[1];
			accD[2] = e.values[2];

			if (Avgsmooth) {
				if (accSensorTime == 1) {
					accAvg[0] = accD[0];
					accAvg[1] = accD[1];
					accAvg[2] = accD[2];
				}
				if (accSensorTime == 2) {
					accAvg[0] = (accD[0] + accDp[0]) / 2;
					accAvg[1] = (accD[1] + accDp[1]) / 2;
					accAvg[2] = (accD[2] + accDp[2]) / 2;
				}
				if (accSensorTime >= 3) {
					accAvg[0] = (accD[0] + accDp[0] + accDpp[0]) / 3;
					accAvg[1] = (accD[1] + accDp[1] + accDpp[1]) / 3;
					accAvg[2] = (accD[2] + accDp[2] + accDpp[2]) / 3;
				}
			}
			break;

		// Feeds mfAvg, which the activity pairs with the raw accelerometer average to build a
		// rotation matrix.
		case Sensor.TYPE_MAGNETIC_FIELD:
			mfSensorTime++;
			if (Avgsmooth) {
				System.arraycopy(mfDp, 0, mfDpp, 0, mfDp.length);
				System.arraycopy(mfD, 0, mfDp, 0, mfD.length);
			}

			mfD[0] = e.values[0];
			mfD[1] = e.values[1];
			mfD[2] = e.values[2];

			if (Avgsmooth) {
				if (mfSensorTime == 1) {
					mfAvg[0] = mfD[0];
					mfAvg[1] = mfD[1];
					mfAvg[2] = mfD[2];
				}
				if (mfSensorTime == 2) {
					mfAvg[0] = (mfD[0] + mfDp[0]) / 2;
					mfAvg[1] = (mfD[1] + mfDp[1]) / 2;
					mfAvg[2] = (mfD[2] + mfDp[2]) / 2;
				}
				if (mfSensorTime >= 3) {
					mfAvg[0] = (mfD[0] + mfDp[0] + mfDpp[0]) / 3;
					mfAvg[1] = (mfD[1] + mfDp[1] + mfDpp[1]) / 3;
					mfAvg[2] = (mfD[2] + mfDp[2] + mfDpp[2]) / 3;
				}
			}
			break;

		case Sensor.TYPE_GYROSCOPE:
			rotSensorTime++;
			if (Avgsmooth) {
				System.arraycopy(rotDp, 0, rotDpp, 0, rotDp.length);
				System.arraycopy(rotD, 0, rotDp, 0, rotD.length);
			}

			rotD[0] = e.values[0];
			rotD[1] = e.values[1];
			rotD[2] = e.values[2];

			if (Avgsmooth) {
				if (rotSensorTime == 1) {
					rotAvg[0] = rotD[0];
					rotAvg[1] = rotD[1];
					rotAvg[2] = rotD[2];
				}
				if (rotSensorTime == 2) {
					rotAvg[0] = (rotD[0] + rotDp[0]) / 2;
					rotAvg[1] = (rotD[1] + rotDp[1]) / 2;
					rotAvg[2] = (rotD[2] + rotDp[2]) / 2;
				}
				if (rotSensorTime >= 3) {
					rotAvg[0] = (rotD[0] + rotDp[0] + rotDpp[0]) / 3;
					rotAvg[1] = (rotD[1] + rotDp[1] + rotDpp[1]) / 3;
					rotAvg[2] = (rotD[2] + rotDp[2] + rotDpp[2]) / 3;
				}
			}
			break;
		case Sensor.TYPE_ROTATION_VECTOR:
			rotvSensorTime++;
			if (Avgsmooth) {
				System.arraycopy(rotvDp, 0, rotvDpp, 0, rotvDp.length);
				System.arraycopy(rotvD, 0, rotvDp, 0, rotvD.length);
			}

			rotvD[0] = e.values[0];
			rotvD[1] = e.values[1];
			rotvD[2] = e.values[2];

			if (Avgsmooth) {
				if (rotvSensorTime == 1) {
					rotvAvg[0] = rotvD[0];
					rotvAvg[1] = rotvD[1];
					rotvAvg[2] = rotvD[2];
				}
				if (rotvSensorTime == 2) {
					rotvAvg[0] = (rotvD[0] + rotvDp[0]) / 2;
					rotvAvg[1] = (rotvD[1] + rotvDp[1]) / 2;
					rotvAvg[2] = (rotvD[2] + rotvDp[2]) / 2;
				}
				if (rotvSensorTime >= 3) {
					rotvAvg[0] = (rotvD[0] + rotvDp[0] + rotvDpp[0]) / 3;
					rotvAvg[1] = (rotvD[1] + rotvDp[1] + rotvDpp[1]) / 3;
					rotvAvg[2] = (rotvD[2] + rotvDp[2] + rotvDpp[2]) / 3;
				}
			}
			break;
		// One-value sensors read only values[0] and otherwise run the same shift, store and
		// average steps.
		case Sensor.TYPE_AMBIENT_TEMPERATURE:
			tempSensorTime++;
			if (Avgsmooth) {
				tempDpp = tempDp;
				tempDp = tempD;
			}
			tempD = e.values[0];
			if (Avgsmooth) {
				if (tempSensorTime == 1)
					tempAvg = tempD;
				if (tempSensorTime == 2)
					tempAvg = (tempD + tempDp) / 2;
				if (tempSensorTime >= 3)
					tempAvg = (tempD + tempDp + tempDpp) / 3;
			}
			break;
		case Sensor.TYPE_LIGHT:
			lightSensorTime++;
			if (Avgsmooth) {
				lightDpp = lightDp;
				lightDp = lightD;
			}
			lightD = e.values[0];
			if (Avgsmooth) {
				if (lightSensorTime == 1)
					lightAvg = lightD;
				if (lightSensorTime == 2)
					lightAvg = (lightD + lightDp) / 2;
				if (lightSensorTime >= 3)
					lightAvg = (lightD + lightDp + lightDpp) / 3;
			}
			break;

		case Sensor.TYPE_PRESSURE:
			pressureSensorTime++;
			if (Avgsmooth) {
				pressDpp = pressDp;
				pressDp = pressD;
			}
			pressD = e.values[0];
			if (Avgsmooth) {
				if (pressureSensorTime == 1)
					pressAvg = pressD;
				if (pressureSensorTime == 2)
					pressAvg = (pressD + pressDp) / 2;
				if (pressureSensorTime >= 3)
					pressAvg = (pressD + pressDp + pressDpp) / 3;
			}
			break;
		case Sensor.TYPE_PROXIMITY:
			prxSensorTime++;
			if (Avgsmooth) {
				prxDpp = prxDp;
				prxDp = prxD;
			}
			prxD = e.values[0];
			if (Avgsmooth) {
				if (prxSensorTime == 1)
					prxAvg = prxD;
				if (prxSensorTime == 2)
					prxAvg = (prxD + prxDp) / 2;
				if (prxSensorTime >= 3)
					prxAvg = (prxD + prxDp + prxDpp) / 3;
			}
			break;

		}
	}

	/**
	 * Attaches this listener to every sensor at the fastest rate the platform offers.
	 */
	public void register() {
		my_sensorManager.registerListener(this, accSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		my_sensorManager.registerListener(this, orgaccSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		my_sensorManager.registerListener(this, rotSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		my_sensorManager.registerListener(this, rotvSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		my_sensorManager.registerListener(this, mfSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		my_sensorManager.registerListener(this, tempSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		my_sensorManager.registerListener(this, lightSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		my_sensorManager.registerListener(this, pressureSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		my_sensorManager.registerListener(this, prxSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * Detaches from each sensor, but histories and counters stay, so after re-registering the next
	 * reading is averaged with the old ones.
	 */
	public void unregister() {
		my_sensorManager.unregisterListener(this, accSensor);
		my_sensorManager.unregisterListener(this, orgaccSensor);
		my_sensorManager.unregisterListener(this, rotSensor);
		my_sensorManager.unregisterListener(this, rotvSensor);
		my_sensorManager.unregisterListener(this, mfSensor);
		my_sensorManager.unregisterListener(this, tempSensor);
		my_sensorManager.unregisterListener(this, lightSensor);
		my_sensorManager.unregisterListener(this, pressureSensor);
		my_sensorManager.unregisterListener(this, prxSensor);
	}

	/**
	 * Returns the stored array itself, so the caller sees later updates in place, and a write by
	 * the caller changes the stored average.
	 */
	public float[] getAcc() {
		return accAvg;
	}

	public float[] getorgAcc() {
		return orgaccAvg;
	}

	public float[] getRot() {
		return rotAvg;
	}

	public float[] getRotV() {
		return rotvAvg;
	}

	public float[] getMF() {
		return mfAvg;
	}

	public float getTemp() {
		return tempAvg;
	}

	public float getLight() {
		return lightAvg;
	}

	public float getPress() {
		return pressAvg;
	}

	public float getPrx() {
		return prxD;
	}

	/**
	 * Accuracy changes are ignored, and readings keep being averaged as they arrive.
	 */
	public void onAccuracyChanged(Sensor s, int accuracy) {
	}

}
