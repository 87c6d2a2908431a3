package org.landenix.ieda.campass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app as a user does: MainActivity inside Robolectric, with the device's sensors played
 * from the readings file named by the system property "readings" (default stubs/readings.txt).
 * Each line there is "TYPE V0 [V1 V2]", TYPE being Android's Sensor type number; # starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class CampassRun {

	@Test
	public void run() throws IOException {
		List<String[]> readings = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("readings", "stubs/readings.txt")))) {
			if (!line.isBlank() && !line.trim().startsWith("#"))
				readings.add(line.trim().split("\\s+"));
		}
		for (String[] reading : readings)
			addSensor(Integer.parseInt(reading[0]));

		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		TextView readout = app.get().findViewById(R.id.editText);
		System.out.println(readout.getText().toString().trim());
		for (String[] reading : readings) {
			float[] values = new float[reading.length - 1];
			for (int i = 1; i < reading.length; i++)
				values[i - 1] = Float.parseFloat(reading[i]);
			send(Integer.parseInt(reading[0]), values);
			System.out.println(String.join(" ", reading) + "  ->  " + readout.getText().toString().trim());
		}
		app.pause().destroy();
	}

	static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Gives the device a sensor of this type, unless it has one already. */
	static void addSensor(int type) {
		if (sensorManager().getDefaultSensor(type) == null)
			shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(type));
	}

	/** Hands one reading of the device's sensor of this type to the listeners, then lets 100 ms pass. */
	static void send(int type, float... values) {
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensorManager().getDefaultSensor(type)).setValues(values).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
