package com.miritec.MiriTec;

import android.app.Activity;
import android.os.Looper;

import com.miritec.MiriTec.api.APIClient;
import com.miritec.MiriTec.api.VolleyImageLoader;
import com.miritec.MiriTec.gps.CurrentLocationManager;
import com.miritec.MiriTec.splash.SplashActivity;
import com.miritec.MiriTec.util.Utils;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs the app against the stand-in server: it is started before the app's first class loads (the
 * backend's address is read once) and given a fresh store before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void freshServer() throws Exception {
        AppHost.startServer();
        // As in a new process: the shared instances of the app and its libraries are made again, with this test's
        // application, and the splash shows again.
        reset(APIClient.class, "sSharedClient", null);
        reset(VolleyImageLoader.class, "sDefaultImageLoader", null);
        reset(CurrentLocationManager.class, "currentLocationManager", null);
        reset(SplashActivity.class, "shown", false);
        MainActivity.sSelectedIndex = MainActivity.DEFAULT_INDEX;
    }

    private static Object reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    @After
    public void endSurfaces() throws Exception {
        AppHost.Compositor.destroyIf(surface -> true);
        // Picasso's images still loading are dropped with this test's application, as when a process ends.
        Picasso picasso = (Picasso) reset(Picasso.class, "singleton", null);
        if (picasso != null) {
            picasso.shutdown();
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (IllegalArgumentException e) {
                // Its network receiver went already, with the application of the test that registered it.
            }
        }
    }

    /** The program's start: the splash, signed in there if asked, then the main screen it opens. */
    protected static MainActivity mainScreen(boolean signedIn) {
        Activity splash = AppHost.launch();
        if (signedIn) {
            signIn(splash);
        }
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return AppHost.next(splash);
    }

    /** Signs the seeded user in through the app's own sign-in service, as the sign-in screen does. */
    protected static void signIn(Activity activity) {
        MiriTecApplication.getConfiguration().getSignInService()
                .logIn(activity, Environment.TEST_EMAIL, Environment.TEST_PASSWORD);
        AppHost.waitUntil("sign-in", () -> Utils.hasUser(activity));
    }
}
