/*
 * Shows a compass. Every 100 ms it derives the device azimuth from the averaged raw accelerometer
 * and magnetic-field readings, writes it as text and turns the arrow image to match. Sensors are
 * registered in onResume and unregistered in onPause. The polling loop, started once in onCreate,
 * keeps rescheduling itself through pauses, showing the last averages.
 */
package org.landenix.ieda.campass;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {
	private MJsensor my_MJsensor;
	Handler mHandler = new Handler();
	private Paint paint1 = new Paint();
	private FrameLayout myFrameLayout;
	private ImageView myIV1, myIV2;
	private Bitmap circleB, arrowB;
	private TextView mytxv1;
	private String az;
	/**
	 * Angle the arrow was last left at, used as the start of the next animation.
	 */
	private float mCurrentDegree = 0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		myFrameLayout = findViewById(R.id.FL1);

		// true enables the three-reading averaging that the getters read below depend on.
		my_MJsensor = new MJsensor(this, true);

		myIV1 = findViewById(R.id.IV1);
		myIV2 = findViewById(R.id.IV2);

		paint1.setColor(Color.CYAN);
		paint1.setTextSize(48);
		circleB = loadBitmap(R.drawable.circle);
		arrowB = loadBitmap(R.drawable.arrow);

		myIV1.setImageBitmap(circleB);
		myIV2.setImageBitmap(arrowB);

		mytxv1 = findViewById(R.id.editText);
		az = getString(R.string.Azimuth);
		mytxv1.setText("\n" + az + " : 0.0");

		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// The runnable reposts itself, so posting it again would run two loops.
		mHandler.post(DataUpdateing);
	}

	@Override
	protected void onResume() {
		super.onResume();
		my_MJsensor.register();
	}

	@Override
	protected void onPause() {
		super.onPause();
		my_MJsensor.unregister();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private Runnable DataUpdateing = new Runnable() {
		public void run() {
			float AZ;

			float InR[] = new float[9];
			float I[] = new float[9];

			float rot[] = null;
			float acc[] = null;
			float orgacc[] = null;
			float rotv[] = null;
			float mf[] = null;

			float dataRot[] = new float[3];

			// orgacc is the raw accelerometer average, which includes gravity, and acc the
			// linear-acceleration average; getRotationMatrix needs the gravity.
			if (my_MJsensor.rotSensor != null)
				rot = my_MJsensor.getRot();
			if (my_MJsensor.orgaccSensor != null)
				orgacc = my_MJsensor.getorgAcc();
			if (my_MJsensor.accSensor != null)
				acc = my_MJsensor.getAcc();
			if (my_MJsensor.rotvSensor != null)
				rotv = my_MJsensor.getRotV();
			if (my_MJsensor.mfSensor != null)
				mf = my_MJsensor.getMF();

				// If getRotationMatrix returns false, the display is not updated, but the loop is
				// still rescheduled below.
				if ((orgacc != null) && (mf != null)) {
					if (SensorManager.getRotationMatrix(InR,
							I, orgacc, mf)) {

						SensorManager.getOrientation(InR, dataRot);

						// Azimuth comes in radians from -π to π; in degrees, negatives get 360
						// added, e.g. -90 becomes 270.
						AZ = (float) Math.toDegrees(dataRot[0]);

						if (AZ < 0) {
							AZ = 360+AZ;
						}

						// Text shows AZ: 0 north, 90 east, 180 south, 270 west.
						mytxv1.setText("\n" + az + ": " + AZ);

						
						// The arrow turns opposite to the heading, and zero duration makes it jump
						// straight there.
						float toDegree = -AZ;
						RotateAnimation ra = new RotateAnimation(
								mCurrentDegree, toDegree,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);

						ra.setDuration(0);
						// keep the final rotation after the animation ends
						ra.setFillAfter(true);

						// Start the animation
						myIV2.startAnimation(ra);
						mCurrentDegree = toDegree;
					}
				}
			mHandler.postDelayed(DataUpdateing, 100);
		}
	};

	private Bitmap loadBitmap(int resourceId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decodes at 32-bit ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeResource(getResources(),
				resourceId, opt);
	}
}
