/*
 * Each test starts the app through AppTest.mainScreen or its own launch, then acts on the main
 * screen's tab bars, buttons and list. Tab switches and dialogs take effect through the main
 * looper, so each step idles it, or advances its clock, before reading fragments or visibilities.
 * The GPS test keeps the ActivityController it builds, so that it can pause and resume the same
 * main activity afterwards. DialogHost is a plain FragmentActivity used only as the host for the
 * app's CustomDialog.
 */
package com.miritec.MiriTec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.miritec.MiriTec.explore.fragment.ExploreFragment;
import com.miritec.MiriTec.fragment.CustomDialog;
import com.miritec.MiriTec.fragment.PaymentFragment;
import com.miritec.MiriTec.messages.fragment.ThreadFragment;
import com.miritec.MiriTec.whoareyou.fragment.ProfileFragment;
import com.miritec.MiriTec.whoareyou.fragment.SignUpFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its four tabs, the two floating buttons, the tab bar on feed scroll and the GPS prompt; and the
 * app's custom dialog, shown from a host activity.
 */
public class MainScreenTest extends AppTest {


    /**
     * Idles the main looper first, so work posted by the last tab switch, such as a fragment
     * transaction, has run before the fragment in the content frame is read.
     */
    private static Fragment screen(MainActivity main) {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fl);
    }

    @Test
    public void tabsOpenTheirScreens() {
        MainActivity main = mainScreen(true);
        View filter = main.findViewById(R.id.filter_fab);
        View location = main.findViewById(R.id.my_location);
        // The explore fragment is kept so that returning to HOME can be checked by identity: the
        // same instance comes back rather than a new one.
        Fragment explore = screen(main);
        assertTrue(explore instanceof ExploreFragment);
        assertEquals(View.VISIBLE, filter.getVisibility());
        // Only "not visible" is required here, so the check holds whether the button starts GONE
        // or INVISIBLE.
        assertNotEquals(View.VISIBLE, location.getVisibility());

        // The explore map shows the my-location button; the feed hides it again.
        TabHost exploreTabs = AppHost.tabs(explore.getView(), 3);
        // AppHost.tabs searches the whole window, and the tab count of 3 is what tells the explore
        // bar apart from the main bar of 4.
        exploreTabs.setCurrentTab(ExploreFragment.LOCATION_FRAGMENT);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, location.getVisibility());
        exploreTabs.setCurrentTab(ExploreFragment.PHOTOS_FRAGMENT);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, location.getVisibility());

        // This is the main tab bar, which AppHost.tabs picks out by its 4 tabs.
        TabHost tabs = AppHost.tabs(main.getWindow().getDecorView(), 4);
        tabs.setCurrentTab(MainActivity.MESSAGE);
        assertTrue(screen(main) instanceof ThreadFragment);
        assertEquals(View.GONE, filter.getVisibility());
        tabs.setCurrentTab(MainActivity.RENT);
        assertTrue(screen(main) instanceof PaymentFragment);
        tabs.setCurrentTab(MainActivity.PROFILE);
        assertTrue(screen(main) instanceof ProfileFragment);
        tabs.setCurrentTab(MainActivity.HOME);
        // assertSame proves that HOME reattaches the explore fragment created at start rather than
        // building a new one.
        assertSame(explore, screen(main));
        assertEquals(View.VISIBLE, filter.getVisibility());

        // Signed out, the profile tab asks to sign up.
        MiriTecApplication.getConfiguration().getProfileService().signOut(main);
        // The current tab is HOME, so selecting PROFILE really changes tabs and rebuilds that
        // screen with the user now signed out.
        tabs.setCurrentTab(MainActivity.PROFILE);
        assertTrue(screen(main) instanceof SignUpFragment);
    }

    /**
     * Runs signed out, since only the feed is needed; it first waits until the feed's adapter has
     * more items than its headers and footers.
     */
    @Test
    public void feedScrollHidesTabBarAndFilterButton() {
        MainActivity main = mainScreen(false);
        AppHost.waitUntil("the feed", () -> StartTest.feed(main) != null);
        ListView feed = StartTest.feed(main);
        // Finds the explore fragment's 3-tab bar; its translationY is what slides it out of view.
        View tabBar = AppHost.tabs(screen(main).getView(), 3);
        View filter = main.findViewById(R.id.filter_fab);

        // Scrolls by twice the height of child 1, so the distance is measured on a row rather than
        // on child 0, which may be a header; with 150-px rows the list moves 300 px.
        feed.scrollListBy(feed.getChildAt(1).getHeight() * 2);
        // Advances the looper clock 400 ms so the bar's slide and the button's change can finish
        // before the asserts.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue("the tab bar slides up", tabBar.getTranslationY() < 0);
        assertEquals(View.GONE, filter.getVisibility());

        // Scrolls back by exactly the same distance, so the list returns to its top.
        feed.scrollListBy(-feed.getChildAt(1).getHeight() * 2);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // The delta of 0 requires the bar to end exactly back in place, not merely near it.
        assertEquals(0f, tabBar.getTranslationY(), 0f);
        assertEquals(View.VISIBLE, filter.getVisibility());
    }

    @Test
    public void gpsOffAsksForLocationSettingsOnce() {
        // GPS is turned off on the shadow LocationManager before launch, so the check made when
        // the main screen comes up sees it off.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity splash = AppHost.launch();
        // 1500 ms is the splash's delay before it starts the main screen.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The activity is built here rather than through AppHost.next, so that the controller
        // stays at hand for the pause and resume cycles at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.check_gps_settings), shadowOf(prompt).getMessage().toString());
        // The positive button must start the system's location settings screen, which is checked
        // through the action of the next started intent.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Back from the settings with GPS still off, and once more later: no second prompt.
        ShadowAlertDialog.reset();
        // Two pause and resume cycles, standing for the return from settings and a later return,
        // both happen with GPS still off. The dialog record was cleared just before, so any new
        // prompt would show up as the latest dialog.
        controller.pause().resume().pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** An activity that shows the app's CustomDialog and hears its buttons. */
    public static class DialogHost extends FragmentActivity implements CustomDialog.OnButtonsClickListener {
        /**
         * Both callbacks are empty: the host only has to implement the listener, and the test
         * checks the dialog itself, not its buttons.
         */
        @Override
        public void onLeftDialogButtonPressed(String tag) {
        }

        @Override
        public void onRightDialogButtonPressed(String tag) {
        }
    }

    @Test
    public void customDialogShowsAndStaysUncancelable() {
        // setup() takes the host through to resumed, so its fragment manager can show a
        // DialogFragment.
        DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
        new CustomDialog.Builder().title("Title").cancelable(false).build().show(host.getSupportFragmentManager(), "dialog");
        // show() commits a fragment transaction, so the looper is idled before the dialog is
        // looked up.
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }
}
