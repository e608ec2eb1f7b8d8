/*
 * Shows the splash screen once per process and then hands over to the main activity. On the first
 * creation a static flag is set, the title bar is removed and the main activity is opened 1500 ms
 * after the splash view is set, with a flip transition. Any later creation opens the main activity
 * at once. Start and stop are reported to Environment.
 */
package com.miritec.MiriTec.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;

import io.fabric.sdk.android.Fabric;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashActivity extends Activity {

  private static final Logger logger = LoggerFactory.getLogger(SplashActivity.class);

  /**
   * Static, so it survives re-creation of this activity for the life of the process; nothing here
   * sets it back to false.
   */
  private static boolean shown;

  private boolean fireTransition;

  private final Handler handler = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    if (!shown) {
      shown = true;
      // Window features have to be requested before the content is set, so this runs ahead of
      // super.onCreate and setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      fireTransition = true;
    } else {
      startMainActivity();
    }
    super.onCreate(savedInstanceState);
    // Crash reporting is started only when this string resource reads exactly "true".
    if ("true".equals(getString(R.string.crashlytics_is_enable))) {
      Fabric.with(this, new Crashlytics());
    }
    setContentView(new SplashView(this));
    if (fireTransition) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          startMainActivity();
        }
      }, 1500L);
    }
  }

  private void startMainActivity() {
    final Intent mainIntent = new Intent(this, MainActivity.class);
    startActivity(mainIntent);
    // The flip animations replace the default activity transition and must be set right after
    // startActivity to take effect.
    overridePendingTransition(R.anim.flip_left_in, R.anim.flip_left_out);
    finish();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Finishing on pause keeps the splash out of the back stack, so returning never lands here
    // again; the pending opening of the main activity goes with it.
    handler.removeCallbacksAndMessages(null);
    if (!isFinishing()) {
      finish();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    Environment.onStartActivity(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    Environment.onStopActivity(this);
  }

}
