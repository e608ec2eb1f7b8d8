/*
 * NATIVE graphics mode makes views draw real pixels, so the screenshots show what the screen
 * renders. The first test follows the splash's timer by advancing the main looper's clock in two
 * steps. The second pauses the splash right after setup and then lets the same delay pass.
 */
package com.miritec.MiriTec;

import android.app.Activity;
import android.widget.ListView;

import com.miritec.MiriTec.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, as Android would run it: the launcher activity the manifest names, the splash for 1500 ms,
 * then the main screen with the feed filled from the stand-in server. Screenshots go to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void splashLeadsToTheMainScreenWithListings() throws Exception {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashActivity);
        // 700 ms is part way through the splash's 1500 ms, so the screenshot catches the splash
        // itself.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        AppHost.screenshot(splash, "splash");

        // The other 800 ms make up the full 1500, at which point the splash starts the main
        // screen.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        MainActivity main = AppHost.next(splash);
        assertNotNull("the splash opens the main screen", main);

        assertNotNull("the four tabs: home, messages, rent, profile", AppHost.tabs(main.getWindow().getDecorView(), 4));
        AppHost.waitUntil("the feed", () -> feed(main) != null);
        AppHost.screenshot(main, "main");
    }

    @Test
    public void splashLeftEarlyOpensNothingLater() {
        // The splash is paused right after setup, standing for a user who leaves before its delay
        // is up.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull("the app is not brought back", shadowOf(splash).getNextStartedActivity());
    }

    /**
     * A list matches only once its adapter holds more items than its headers and footers together,
     * that is, at least one data row.
     */
    static ListView feed(Activity main) {
        return AppHost.find(main.getWindow().getDecorView(), ListView.class,
                list -> list.getId() == android.R.id.list && list.getAdapter() != null
                        && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }
}
