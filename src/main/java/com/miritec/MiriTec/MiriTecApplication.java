/*
 * Sets up process-wide services when the app starts. A static block wraps the default
 * uncaught-exception handler so crashes are logged first. onCreate then configures and enables
 * push notifications, builds the shared configuration returned by getConfiguration, tints the
 * overscroll glow before Lollipop, creates the analytics tracker and plants a Timber tree.
 */
package com.miritec.MiriTec;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.miritec.MiriTec.config.MiriTecConfiguration;
import com.miritec.MiriTec.config.MiriTecConfigurationImpl;
import com.miritec.MiriTec.gcm.CustomNotificationFactory;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class MiriTecApplication extends Application {
  private static final Logger logger = LoggerFactory.getLogger(MiriTecApplication.class);

  static {
    // The previous default handler is captured before it is replaced, so each uncaught exception
    // is logged and then still passed on to it.
    final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

      @Override
      public void uncaughtException(final Thread thread, final Throwable ex) {
        logger.error("FATAL ERROR:", ex);
        handler.uncaughtException(thread, ex);
      }
    });
  }

  private static MiriTecConfigurationImpl configuration;

  private Tracker tracker;

  @Override
  public void onCreate() {
    super.onCreate();

    final AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
    options.developmentAppKey = "YOUR_DEVELOPMENT_APP_KEY";
    options.developmentAppSecret = "YOUR_DEVELOPMENT_APP_SECRET";
    options.productionAppKey = "YOUR_PRODUCTION_APP_KEY";
    options.productionAppSecret = "YOUR_PRODUCTION_APP_SECRET";
    options.gcmSender = "YOUR_GCM_SENDER_ID";
    // inProduction selects the production key pair; the push library's analytics are turned off.
    options.inProduction = true;
    options.analyticsEnabled = false;
    UAirship.takeOff(this, options);

    // Push and user notifications are enabled, and the custom notification factory installed, only
    // once the library reports that it is ready.
    UAirship.shared(new UAirship.OnReadyCallback() {
      @Override
      public void onAirshipReady(final UAirship uAirship) {
        final PushManager pushManager = UAirship.shared().getPushManager();
        pushManager.setUserNotificationsEnabled(true);
        pushManager.setPushEnabled(true);

        CustomNotificationFactory notificationFactory = new CustomNotificationFactory(MiriTecApplication.this);
        pushManager.setNotificationFactory(notificationFactory);
      }
    });

    // Stays null until this line runs; MainActivity reads it in its field initializers through
    // getConfiguration.
    configuration = new MiriTecConfigurationImpl(this);

    changeOverscrollEffectColor();
    createTracker();
    Timber.plant(new CrashReportingTree());
  }

  private void createTracker() {
    tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
  }

  private void changeOverscrollEffectColor() {
    // Only before Lollipop: looks up the platform drawable named overscroll_glow and tints it with
    // the app's yellow using SRC_ATOP.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      Resources r = getResources();
      int id = r.getIdentifier("overscroll_glow", "drawable", "android");
      Drawable overscrollGlow = r.getDrawable(id);
      overscrollGlow.setColorFilter(r.getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
    }
  }

  public static MiriTecConfiguration getConfiguration() {
    return configuration;
  }

  public Tracker getTracker() {
    return tracker;
  }

  /**
   * The i overloads do nothing. e prefixes the message with ERROR: and forwards it to i, and the
   * Throwable overloads forward without the throwable, so each call ends in a no-op.
   */
  private static class CrashReportingTree extends Timber.HollowTree {
    @Override public void i(String message, Object... args) {
    }

    @Override public void i(Throwable t, String message, Object... args) {
      i(message, args);
    }

    @Override public void e(String message, Object... args) {
      i("ERROR: " + message, args);
    }

    @Override public void e(Throwable t, String message, Object... args) {
      e(message, args);
    }
  }
}
