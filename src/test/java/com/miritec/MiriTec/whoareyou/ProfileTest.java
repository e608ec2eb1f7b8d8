/*
 * Robolectric tests drive the signed-in PROFILE tab of MainActivity and the edit-profile, photo,
 * change-password, notification-settings and sign-out flows its rows lead to, checking both the
 * views and what the HTTP server holds afterwards. Each test starts from signedInOnProfile and
 * then acts through the static helpers imported from SignUpTest: click, type, waitFor and idle,
 * which also run the main looper so posted work completes before the next assertion. AppHost
 * supplies the activity just started and counts the requests the app made. server() queries the
 * same server as another client would, so a test can confirm that a change was stored and not only
 * shown. backTo replays pause and resume on the main activity, and the tests rely on that resume
 * to redraw the profile from the stored user.
 */
package com.miritec.MiriTec.whoareyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.miritec.MiriTec.AppHost;
import com.miritec.MiriTec.AppTest;
import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.otherstuff.SettingsActivity;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.whoareyou.fragment.ChangePasswordActivity;
import com.miritec.MiriTec.whoareyou.fragment.EditProfileActivity;
import com.miritec.MiriTec.whoareyou.fragment.NotificationsActivity;
import com.miritec.MiriTec.widget.CustomFontTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static com.miritec.MiriTec.whoareyou.SignUpTest.cameraOption;
import static com.miritec.MiriTec.whoareyou.SignUpTest.click;
import static com.miritec.MiriTec.whoareyou.SignUpTest.crop;
import static com.miritec.MiriTec.whoareyou.SignUpTest.idle;
import static com.miritec.MiriTec.whoareyou.SignUpTest.mainOn;
import static com.miritec.MiriTec.whoareyou.SignUpTest.red;
import static com.miritec.MiriTec.whoareyou.SignUpTest.tabs;
import static com.miritec.MiriTec.whoareyou.SignUpTest.type;
import static com.miritec.MiriTec.whoareyou.SignUpTest.vibrated;
import static com.miritec.MiriTec.whoareyou.SignUpTest.waitFor;
import static com.miritec.MiriTec.whoareyou.SignUpTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in user's PROFILE tab and the screens its rows open. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SignUpTest.RealMediaStore.class)
public class ProfileTest extends AppTest {

    /**
     * Signs in while on HOME and only then switches to PROFILE, so the tab is built for a
     * signed-in user; signed out, the same tab shows the sign-up pager instead, as the last test
     * checks. The final idle lets the tab's posted layout and loading work run before callers
     * inspect it.
     */
    static MainActivity signedInOnProfile() {
        MainActivity main = mainOn(MainActivity.HOME);
        signIn(main);
        tabs(main).setCurrentTab(MainActivity.PROFILE);
        idle();
        return main;
    }

    /**
     * Casts to TextView, so the id must name a TextView or subclass in the activity's current
     * layout; otherwise the call fails with a ClassCastException or NullPointerException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user leaves a screen opened over the main one and comes back to it. */
    static void backTo(MainActivity main) {
        // Pause comes before resume so the activity goes through a real resume transition; idle
        // then runs whatever that resume posted to the main looper.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
    }

    /** "status body" of a request to the stand-in server, as another client would make it. */
    static String server(String method, String path, String json) throws IOException {
        // The base URL comes from the miritec.baseUrl system property; if it is unset the string
        // starts with "null", and new URL throws a MalformedURLException, which is an IOException.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("miritec.baseUrl") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        // Only requests given a body switch on output; GET calls pass null and send headers alone.
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection's getInputStream throws for status codes of 400 and above, so those
        // bodies are read from the error stream, which can be null when the server sent none.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The "\A" delimiter matches only at the start of input, so next() returns the whole body
        // as one token, giving results such as "200 {...}" that callers test with matches,
        // contains or startsWith.
        return c.getResponseCode() + " " + (in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /**
     * Returns null while the image view holds no drawable or a non-bitmap one, such as a
     * placeholder, so callers poll until a real bitmap arrives.
     */
    static Bitmap avatar(Activity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.profile_image)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Checks the stored user's fields on the profile, that three rows each start their own screen,
     * and that editing the stored user then resuming changes the landlord and verification lines.
     */
    @Test
    public void profileShowsTheStoredUserAndItsRowsLeadOn() {
        MainActivity main = signedInOnProfile();
        // The avatar is delivered after a delay, so the test polls until a bitmap 320 pixels wide
        // is shown; waitFor advances the clock on each poll.
        waitFor("the avatar", () -> avatar(main) != null && avatar(main).getWidth() == 320);
        assertTrue(main.findViewById(R.id.photo_container).getBackground() instanceof BitmapDrawable);
        assertEquals("Testy McTester", text(main, R.id.profile_name));
        assertEquals(Environment.TEST_EMAIL, text(main, R.id.profile_email));
        assertEquals("(555) 010 - 0123", text(main, R.id.profile_phone));
        assertEquals(View.VISIBLE, main.findViewById(R.id.verification).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.profile_company_name).getVisibility());

        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // screen started by the click just before it.
        click(main, R.id.edit_profile);
        assertEquals(EditProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.notifications);
        assertEquals(NotificationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Changes the user only in shared preferences, with no server request, then relies on
        // backTo to make the tab re-read it.
        User user = Utils.getUserFromSharedPreferences(main);
        user.setIsLandlord(true);
        user.setBusinessName("McTester Rentals");
        user.setIsVerified(false);
        Utils.storeUserInUserPreferences(main, user);
        backTo(main);
        assertEquals("McTester Rentals", text(main, R.id.profile_company_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.profile_company_name).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.verification).getVisibility());
        // An empty business name makes the company line fall back to the "individual" string
        // instead of showing a blank.
        user.setBusinessName("");
        Utils.storeUserInUserPreferences(main, user);
        backTo(main);
        assertEquals(main.getString(R.string.individual), text(main, R.id.profile_company_name));
    }

    /**
     * Saving happens on back: an incomplete form is refused on the spot, and a complete one is
     * sent, confirmed by a toast, stored on the server and shown on the profile.
     */
    @Test
    public void editedProfileIsSavedOnBackAndShownOnTheProfile() throws Exception {
        MainActivity main = signedInOnProfile();
        click(main, R.id.edit_profile);
        EditProfileActivity edit = AppHost.next(main);
        type(edit, R.id.first_name, "Tess");
        // Clearing the last name makes back refuse to save: the field's hint turns red, the screen
        // stays open and no PUT for user 42 is sent.
        type(edit, R.id.last_name, "");
        edit.onBackPressed();
        assertEquals(red(), ((EditText) edit.findViewById(R.id.last_name)).getCurrentHintTextColor());
        assertFalse(edit.isFinishing() || AppHost.calls("PUT /users/42.json") > 0);

        type(edit, R.id.last_name, "Tester");
        type(edit, R.id.email, "tess@mail.example");
        edit.onBackPressed();
        // Finishing marks the end of the save request; the toast and the server check below depend
        // on it having completed.
        waitFor("saved", edit::isFinishing);
        assertEquals(edit.getString(R.string.edit_profile_success), ShadowToast.getTextOfLatestToast());
        // The regex requires first name, last name and email to appear adjacent and in that order
        // in the server's JSON, after a 200 status.
        assertTrue(server("GET", "/users/info.json?auth_token=" + Utils.getAuthToken(main), null)
                .matches("200 .*\"first_name\":\"Tess\",\"last_name\":\"Tester\",\"email\":\"tess@mail.example\".*"));
        backTo(main);
        assertEquals("Tess Tester", text(main, R.id.profile_name));
        assertEquals("tess@mail.example", text(main, R.id.profile_email));
    }

    /**
     * Takes a photo through the edit screen's camera option, crops it, waits for the upload, then
     * checks that the profile's avatar turns green.
     */
    @Test
    public void photoTakenWithTheCameraIsCroppedUploadedAndShownOnTheProfile() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE in the shadow package manager so the
        // capture intent resolves to a camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainActivity main = signedInOnProfile();
        click(main, R.id.edit_profile);
        EditProfileActivity edit = AppHost.next(main);

        click(edit, R.id.imv_camera);
        cameraOption(edit, R.id.camera_option_take);
        IntentForResult capture = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Writes a green 400x300 JPEG to the URI the app passed as EXTRA_OUTPUT, as a camera
        // would; the result below carries no data because the photo is already at that URI.
        write(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.GREEN);
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // peek leaves the crop request queued so crop() can open it and later hand its result
        // back.
        assertEquals(3, shadowOf(edit).peekNextStartedActivityForResult().intent.getIntExtra("EXTRA_IMAGE_SOURCE", -1));
        crop(edit);
        waitFor("the upload", () -> Utils.getPhotoUrl(edit).contains("/photos/user-42-"));

        edit.onBackPressed();
        waitFor("saved", edit::isFinishing);
        backTo(main);
        // The centre pixel's green channel is compared with 200 instead of 255 because the photo
        // went through JPEG compression and scaling.
        waitFor("the new avatar", () -> avatar(main) != null && Color.green(avatar(main).getPixel(avatar(main).getWidth() / 2, avatar(main).getHeight() / 2)) > 200);
    }

    /**
     * Submits from the confirm field's Done key three times: a new password that is too short, a
     * wrong current password, then the right one.
     */
    @Test
    public void wrongCurrentPasswordIsToldAndTheRightOneChangesIt() throws Exception {
        MainActivity main = signedInOnProfile();
        click(main, R.id.edit_profile);
        EditProfileActivity edit = AppHost.next(main);
        click(edit, R.id.btn_change_password);
        ChangePasswordActivity change = AppHost.next(edit);
        EditText current = (EditText) change.findViewById(R.id.current_password);
        EditText confirm = (EditText) change.findViewById(R.id.confirm_password);

        current.setText(Environment.TEST_PASSWORD);
        // "n3w" is refused before any request: the length toast appears, the new-password hint
        // turns red and the device vibrates.
        type(change, R.id.new_password, "n3w");
        confirm.setText("n3w");
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(change.getString(R.string.password_reset_password_length), ShadowToast.getTextOfLatestToast());
        assertEquals(red(), ((EditText) change.findViewById(R.id.new_password)).getCurrentHintTextColor());
        assertTrue(vibrated());

        // A wrong current password is refused after the round trip, detected through the
        // vibration; the current field's text turns red while the typed new password is kept for
        // the retry.
        current.setText("wrong-password");
        type(change, R.id.new_password, "n3w-secret");
        confirm.setText("n3w-secret");
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the refusal", SignUpTest::vibrated);
        assertEquals(change.getString(R.string.password_reset_error), ShadowToast.getTextOfLatestToast());
        assertEquals(red(), current.getCurrentTextColor());
        assertEquals("n3w-secret", confirm.getText().toString());

        // Only the current password is corrected; the new and confirm fields still hold
        // "n3w-secret" from the refused attempt, and signing in on the server with it must give
        // 200.
        current.setText(Environment.TEST_PASSWORD);
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the change", change::isFinishing);
        assertTrue(server("POST", "/users/sign_in.json",
                "{\"user_login\":{\"email\":\"" + Environment.TEST_EMAIL + "\",\"password\":\"n3w-secret\"}}").startsWith("200 "));
    }

    /**
     * Loads three notification rows, saves a single toggle, then turns all settings off and back
     * on, each time reading the stored preferences from the server.
     */
    @Test
    public void notificationSettingsLoadAndEachChangeIsSaved() throws Exception {
        MainActivity main = signedInOnProfile();
        click(main, R.id.notifications);
        NotificationsActivity settings = AppHost.next(main);
        ListView list = (ListView) settings.findViewById(R.id.notification_list);
        waitFor("the settings", () -> list.getChildCount() == 3);
        assertEquals("Notify me about", text(settings, R.id.notification_title));
        assertTrue(list.getChildAt(1).findViewById(R.id.message_email).isSelected());
        assertFalse(list.getChildAt(1).findViewById(R.id.message_push).isSelected());

        // Row 0's email toggle is looked up again inside the wait because the list can rebind its
        // rows after the save.
        View email = list.getChildAt(0).findViewById(R.id.message_email);
        email.performClick();
        waitFor("saved", () -> !list.getChildAt(0).findViewById(R.id.message_email).isSelected());
        String token = Utils.getAuthToken(main);
        assertTrue(server("GET", "/users/communication_preferences.json?auth_token=" + token, null)
                .contains("\"email\":{\"notify\":false,\"param\":\"new_message_email\"}"));

        // Found by its disable_all label, so it must be looked up while that label is showing; the
        // label flips to enable_all once everything is off.
        CustomFontTextView all = allToggle(settings);
        all.performClick();
        waitFor("all off", () -> all.getText().toString().equals(settings.getString(R.string.enable_all)));
        // With all settings off the stored JSON must contain no "true" at all, and with them on no
        // "false".
        assertFalse(server("GET", "/users/communication_preferences.json?auth_token=" + token, null).contains("true"));
        all.performClick();
        waitFor("all on", () -> all.getText().toString().equals(settings.getString(R.string.disable_all)));
        assertFalse(server("GET", "/users/communication_preferences.json?auth_token=" + token, null).contains("false"));
    }

    /**
     * Searches the whole window, not only the list, for the CustomFontTextView whose text equals
     * the disable_all string.
     */
    static CustomFontTextView allToggle(Activity settings) {
        return AppHost.find(settings.getWindow().getDecorView(), CustomFontTextView.class,
                v -> v.getText().toString().equals(settings.getString(R.string.disable_all)));
    }

    /**
     * An expired token keeps the settings from loading; tapping the all toggle must then send no
     * PUT for the preferences.
     */
    @Test
    public void allTappedWhileTheSettingsAreNotLoadedChangesNothing() {
        MainActivity main = signedInOnProfile();
        User user = Utils.getUserFromSharedPreferences(main);
        user.setAuthToken("expired-token");
        Utils.storeUserInUserPreferences(main, user);
        click(main, R.id.notifications);
        NotificationsActivity settings = AppHost.next(main);
        allToggle(settings).performClick();
        idle();
        assertEquals(0, AppHost.calls("PUT /users/communication_preferences.json"));
    }

    @Test
    public void signOutOnceConfirmedEndsTheTokenAndReturnsHome() throws Exception {
        MainActivity main = signedInOnProfile();
        String token = Utils.getAuthToken(main);
        click(main, R.id.log_out);
        // The negative button cancels the dialog, so the stored user must remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Utils.hasUser(main));

        click(main, R.id.log_out);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is labelled with the log-out title string; tapping it signs out on
        // the server, clears the user and returns to HOME.
        assertEquals(main.getString(R.string.profile_log_out_title), confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("signed out on the server", () -> AppHost.calls("DELETE /users/sign_out.json") > 0);
        assertFalse(Utils.hasUser(main));
        assertEquals(MainActivity.HOME, tabs(main).getCurrentTab());
        // The server must now reject the old token with 401, proving the sign-out ended it there
        // and not only on the device.
        assertTrue(server("GET", "/users/info.json?auth_token=" + token, null).startsWith("401 "));
        tabs(main).setCurrentTab(MainActivity.PROFILE);
        idle();
        assertNotNull(main.findViewById(R.id.sign_up_pager));
    }
}
