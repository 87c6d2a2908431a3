package org.landenix.ieda.campass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensTheScreenWithReadoutCompassAndBanner() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		TextView readout = activity.findViewById(R.id.editText);
		assertEquals("\nAzimuth : 0.0", readout.getText().toString());
		for (int id : new int[] { R.id.IV1, R.id.IV2 })
			assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap());
		assertEquals(0, ((AdView) activity.findViewById(R.id.adView)).getChildCount());
	}
}
