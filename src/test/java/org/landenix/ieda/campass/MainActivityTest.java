/*
 * Starts MainActivity under Robolectric and checks the first screen, the heading readout and arrow
 * after compass readings, and the sensor registration across the activity lifecycle. The sensor
 * tests use CampassRun's addSensor and send, which push readings through the shadow sensor manager
 * and then advance the main looper.
 */
package org.landenix.ieda.campass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Process;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensTheScreenWithReadoutCompassAndBanner() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		TextView readout = activity.findViewById(R.id.editText);
		assertEquals("\nAzimuth : 0.0", readout.getText().toString());
		for (int id : new int[] { R.id.IV1, R.id.IV2 })
			assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap());
		// The AdView here is a FrameLayout whose loadAd does nothing, so the banner stays empty.
		assertEquals(0, ((AdView) activity.findViewById(R.id.adView)).getChildCount());
	}

	private static ActivityController<MainActivity> startWithCompassSensors() {
		// The sensors must exist before setup, or the activity has nothing to register for.
		CampassRun.addSensor(Sensor.TYPE_ACCELEROMETER);
		CampassRun.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void showsTheHeadingAndTurnsTheArrowAgainstIt() {
		MainActivity activity = startWithCompassSensors().get();
		TextView readout = activity.findViewById(R.id.editText);

		// Flat, with magnetic north along +x: the device faces west.
		CampassRun.send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		// Gravity along +z means the device lies flat, and the field's horizontal part along +x
		// puts the heading at 270 degrees.
		CampassRun.send(Sensor.TYPE_MAGNETIC_FIELD, 20, 0, -40);
		assertEquals(270, Float.parseFloat(readout.getText().toString().split(": ")[1]), 0.01);
		// The arrow's rotation animation ends at the negated heading, so it turns against the
		// device.
		assertEquals(-270, (float) ReflectionHelpers.getField(
				((ImageView) activity.findViewById(R.id.IV2)).getAnimation(), "mToDegrees"), 0.01);

		// A field along gravity gives no orientation: the readout keeps its last value.
		String before = readout.getText().toString();
		// Three sends mean that an average over the newest three readings, as MJsensorTest checks,
		// holds only this field.
		for (int i = 0; i < 3; i++)
			CampassRun.send(Sensor.TYPE_MAGNETIC_FIELD, 0, 0, -40);
		assertEquals(before, readout.getText().toString());
	}

	@Test
	public void sensorsFollowTheScreen() {
		ActivityController<MainActivity> app = startWithCompassSensors();
		ShadowSensorManager sensors = shadowOf(CampassRun.sensorManager());
		// A single listener is expected to serve both sensors.
		SensorEventListener listener = sensors.getListeners().get(0);
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD })
			assertTrue(sensors.hasListener(listener, CampassRun.sensorManager().getDefaultSensor(type)));

		app.pause();
		assertEquals(0, sensors.getListeners().size());
		// Resume registers the same listener object again instead of a new one.
		app.resume();
		assertSame(listener, sensors.getListeners().get(0));

		app.pause().destroy();
		// Destroying the activity also kills its process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
