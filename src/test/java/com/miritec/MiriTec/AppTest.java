package com.miritec.MiriTec;

import android.app.Activity;

import com.miritec.MiriTec.api.APIClient;
import com.miritec.MiriTec.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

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
        // As in a new process: the app's shared Volley client is made again, with this test's application.
        Field client = APIClient.class.getDeclaredField("sSharedClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    @After
    public void endSurfaces() {
        AppHost.Compositor.destroyIf(surface -> true);
    }

    /** Signs the seeded user in through the app's own sign-in service, as the sign-in screen does. */
    protected static void signIn(Activity activity) {
        MiriTecApplication.getConfiguration().getSignInService()
                .logIn(activity, Environment.TEST_EMAIL, Environment.TEST_PASSWORD);
        AppHost.waitUntil("sign-in", () -> Utils.hasUser(activity));
    }
}
