/*
 * The tests here are independent of one another. One reads Timber's private list of planted trees
 * by reflection. One runs the full launch and sign-in, then follows the app's stored record of the
 * uploaded push id through a sign-out and a second sign-in, checking the requests the StubServer
 * logged. The last builds the app's notification factory directly and inspects the Notification it
 * makes for a push message.
 */
package com.miritec.MiriTec;

import android.app.Activity;
import android.app.Notification;
import android.os.Bundle;

import com.miritec.MiriTec.gcm.CustomNotificationFactory;
import com.miritec.MiriTec.util.Utils;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application's start-up, the device's push registration and pushes shown as notifications. */
public class PushTest extends AppTest {

    @Test
    public void applicationStartUp() throws Exception {
        // FOREST is read by reflection, and trees are matched by class name, so the test needs no
        // access to the nested tree class.
        Field forest = Timber.class.getDeclaredField("FOREST");
        forest.setAccessible(true);
        boolean planted = false;
        for (Object tree : (List<?>) forest.get(null)) {
            // The |= over every tree means it is enough for any one planted tree to match,
            // whatever order the trees are in.
            planted |= tree.getClass().getName().equals(MiriTecApplication.class.getName() + "$CrashReportingTree");
        }
        assertTrue("the crash-report tree is planted", planted);
    }

    @Test
    public void deviceRegisteredOncePerPushIdAndUser() {
        Activity splash = AppHost.launch();
        signIn(splash);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The controller is kept so the same main activity can be paused and resumed later in the
        // test.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        String apid = UAirship.shared().getPushManager().getGcmId();
        // The stored value pairs the push id and the user id, joined by a space; for example, id
        // "abc" and user 7 give "abc 7".
        String registered = apid + " " + Utils.getUserId(splash);
        // The upload goes through the server on the app's own threads, so the test polls while
        // idling the main looper instead of checking once.
        AppHost.waitUntil("registration", () -> Utils.getAPIDUploaded(splash).equals(registered));

        // Back on the main screen with the same push id and user: not again.
        main.pause().resume();
        // Signed out and in again: registered anew.
        MiriTecApplication.getConfiguration().getProfileService().signOut(main.get());
        // Sign-out clears the record of the upload, so the next resume no longer sees this push id
        // and user as registered.
        assertEquals("", Utils.getAPIDUploaded(splash));
        signIn(main.get());
        // This resume, with a user signed in again, is what triggers the second registration.
        main.pause().resume();
        AppHost.waitUntil("registration", () -> Utils.getAPIDUploaded(splash).equals(registered));

        // The StubServer logs each call as its request line followed by the body; the body here
        // starts with a space so it can be appended directly to the request line.
        String body = " {\"device_token\":\"" + apid + "\"}";
        // Exactly 2 register calls are expected, one per sign-in. The pause and resume with an
        // unchanged push id and user added none.
        assertEquals(2, StubServer.CALLS.stream().filter(("POST /users/register_device.json" + body)::equals).count());
        // Sign-out sends a DELETE carrying the same device token; the test waits for it, since it
        // may reach the server after the local record is cleared.
        AppHost.waitUntil("signed out on the server", () -> StubServer.CALLS.contains("DELETE /users/sign_out.json" + body));
    }

    @Test
    public void pushShownAsNotification() {
        // The factory is built directly with the test's application, so no push has to be
        // delivered.
        NotificationFactory factory = new CustomNotificationFactory(RuntimeEnvironment.getApplication());
        Bundle first = new Bundle();
        first.putString(CustomNotificationFactory.MESSAGE, "Ann answered about 12 Palm Ave");
        Bundle second = new Bundle();
        second.putString(CustomNotificationFactory.MESSAGE, "Bob answered about 3 Elm St");
        PushMessage push = new PushMessage(second);
        // Two different messages get the same id, so each push replaces the notification shown
        // before it.
        assertEquals("a new push replaces the last", factory.getNextId(new PushMessage(first)), factory.getNextId(push));

        Notification n = factory.createNotification(push, factory.getNextId(push));
        assertEquals("MiriTec", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob answered about 3 Elm St", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tests the auto-cancel bit, so tapping the notification dismisses it.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(R.drawable.ic_stat_notify, n.getSmallIcon().getResId());
    }
}
