/*
 * Drives MJsensor directly through onSensorChanged and compares its getters with hand-computed
 * expectations, one reading per sensor type per round. The feed and read helpers both walk TYPES
 * in the same order, so index t ties a sensor's input scale to its output slot. One test checks
 * the running mean over the newest three readings; the other checks that averages stay zero when
 * the constructor's flag is false.
 */
package org.landenix.ieda.campass;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MJsensorTest {

	private static final int[] TYPES = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION,
			Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD,
			Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_PROXIMITY };

	/** What MJsensor gives for each of TYPES, in the same order. */
	private static float[][] read(MJsensor s) {
		return new float[][] { s.getorgAcc(), s.getAcc(), s.getRot(), s.getRotV(), s.getMF(),
				{ s.getTemp() }, { s.getLight() }, { s.getPress() }, { s.getPrx() } };
	}

	/** Gives sensor t of TYPES the reading r (t + 1), 2 r (t + 1), 3 r (t + 1), so no two agree. */
	private static void feed(MJsensor s, float r) {
		for (int t = 0; t < TYPES.length; t++) {
			// Scaling by t + 1 keeps each type's values apart, so a mix-up between sensors changes
			// the result.
			float f = r * (t + 1);
			s.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(TYPES[t]),
					new float[] { f, 2 * f, 3 * f }).build());
		}
	}

	@Test
	public void eachSensorAveragesItsNewestThreeReadingsAndProximityGivesTheNewest() {
		MJsensor s = new MJsensor(RuntimeEnvironment.getApplication(), true);
		float[] readings = { 3, 6, 9, 12 };
		// Running mean of the newest three of readings: 3, (3+6)/2 = 4.5, (3+6+9)/3 = 6, then
		// (6+9+12)/3 = 9, once 3 has dropped out.
		float[] means = { 3, 4.5f, 6, 9 };
		for (int i = 0; i < readings.length; i++) {
			feed(s, readings[i]);
			float[][] got = read(s);
			for (int t = 0; t < TYPES.length; t++) {
				// For example, light (t = 6) after the reading 12 expects 9 × 7 = 63 on its first
				// axis, while proximity (t = 8) expects 12 × 9 = 108.
				float want = (TYPES[t] == Sensor.TYPE_PROXIMITY ? readings[i] : means[i]) * (t + 1);
				for (int a = 0; a < got[t].length; a++)
					assertEquals("type " + TYPES[t] + ", reading " + i + ", axis " + a, want * (a + 1), got[t][a], 1e-3);
			}
		}
	}

	@Test
	public void withAveragingOffTheAveragesStayZero() {
		MJsensor s = new MJsensor(RuntimeEnvironment.getApplication(), false);
		feed(s, 3);
		float[][] got = read(s);
		// Proximity is last in TYPES and is left out of this check.
		for (int t = 0; t < TYPES.length - 1; t++)
			for (float v : got[t])
				assertEquals("type " + TYPES[t], 0, v, 0);
	}
}
