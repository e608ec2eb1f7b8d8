/*
 * Robolectric tests cover signing up: the signed-out PROFILE carousel, the sign-up gate over a
 * listing, e-mail sign-up with a cropped photo, the crop gestures and Facebook prefill. The same
 * class holds the static helpers ProfileTest and SignInTest import. idle and waitFor run the main
 * looper, waitFor also advancing the clock 50 ms per poll. click asserts a view took the click.
 * opened starts an activity requested for a result and returnResult answers that request. write
 * and galleryPhoto put JPEGs in the media store, read back through the RealMediaStore shadow, and
 * pinch builds two-finger gestures. facebookProfileFails changes global Facebook SDK settings and
 * restores them in a finally block.
 */
package com.miritec.MiriTec.whoareyou;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.Settings;
import com.miritec.MiriTec.AppHost;
import com.miritec.MiriTec.AppTest;
import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.messages.ChatActivity;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.moreinfo.MoreActivity;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.CroppingImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up: the landing on the PROFILE tab, the gate over a listing, the e-mail sign-up with a photo, Facebook's prefill. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SignUpTest.RealMediaStore.class)
public class SignUpTest extends AppTest {

    /** Reads a photo from the media store as Android does (Robolectric's own answer is a blank 100x100 bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaStore {
        /**
         * Decodes whatever the content resolver serves for the URI; the stream is closed by
         * try-with-resources, and BitmapFactory returns null when the bytes are not an image.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Runs every task already due on the main looper without moving the clock, so delayed work
     * stays queued; waitFor is the helper that advances time.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As AppHost.waitUntil, with the clock running too (Picasso delivers its results after a delay). */
    static void waitFor(String what, BooleanSupplier condition) {
        // Each poll advances the main looper by 50 ms before testing the condition, so delayed
        // deliveries come due while AppHost.waitUntil keeps polling.
        AppHost.waitUntil(what, () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    static TabHost tabs(Activity main) {
        return AppHost.tabs(main.getWindow().getDecorView(), 4);
    }

    /** The main screen with a tab tapped. */
    static MainActivity mainOn(int tab) {
        // Each call starts a new MainActivity, so a test's screens never share an instance.
        MainActivity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tabs(main).setCurrentTab(tab);
        idle();
        return main;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // a tap on a view that does nothing; idle then runs what the click posted.
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    /** The activity {@code from} started for a result, checked to be of that type and opened. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Peeks rather than takes, so the request stays queued for returnResult, which removes it
        // with getNextStartedActivityForResult; opened must therefore come before returnResult for
        // the same request.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppHost.start(intent);
    }

    /** Hands the result of the activity {@code from} started back to it, as Android does once {@code done} finished. */
    static void returnResult(Activity from, Activity done) {
        // Removes the pending request and replays it with done's result code and result intent, as
        // Android would after done finished.
        IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /** The class of the next activity {@code from} started for a result. */
    static String started(Activity from) {
        // Removes the request it reads, so consecutive calls report consecutive starts.
        return shadowOf(from).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    /** Whether the device vibrated (the app's feedback on an error) since the last look. */
    static boolean vibrated() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Any vibration length above zero counts; the static reset means each call only reports
        // vibrations since the previous one, so reading the value consumes it.
        boolean vibrated = shadowOf(vibrator).getMilliseconds() > 0;
        ShadowVibrator.reset();
        return vibrated;
    }

    static int red() {
        return RuntimeEnvironment.getApplication().getResources().getColor(R.color.red);
    }

    /** A photo in the phone's gallery (Robolectric's media store). */
    static Uri galleryPhoto() throws Exception {
        // Inserts an empty media-store row and fills its content with a blue photo, giving a URI
        // the app can open as a gallery pick.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        write(uri, Color.BLUE);
        return uri;
    }

    static void write(Uri uri, int color) throws Exception {
        // The 400x300 photo is wider than it is tall; JPEG at quality 90 changes colours slightly,
        // which is why callers test a channel above 200 rather than an exact value.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Picks "take" or "choose" in the camera option dialog that {@code host} shows. */
    static void cameraOption(Activity host, int option) {
        // The dialog is found by its fragment tag, so the host must be a support FragmentActivity
        // that currently shows it; its view holds the take and choose options.
        DialogFragment dialog = (DialogFragment) ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager()
                .findFragmentByTag("CameraOptionDialogFragment");
        assertTrue(dialog.getView().findViewById(option).performClick());
        idle();
    }

    /** The crop screen {@code host} opened: the photo shows, Save crops it and hands it back. */
    static void crop(Activity host) {
        // The crop screen loads its photo after a delay, so the test waits for a drawable before
        // pressing Save, then sends the OK result back to the host.
        CropActivity crop = opened(host, CropActivity.class);
        CroppingImageView image = (CroppingImageView) crop.findViewById(R.id.crop_image);
        waitFor("the photo to crop", () -> image.getDrawable() != null);
        assertTrue(shadowOf(crop).clickMenuItem(R.id.save));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        returnResult(host, crop);
    }

    /** Taps the Facebook button with a session open while Facebook cannot be reached, so the profile request fails. */
    static void facebookProfileFails(Activity host, int button) {
        // The executor becomes synchronous so SDK requests run inside the click; the domain
        // "invalid" makes them fail. Opening a session first makes the button request the profile
        // instead of starting LoginActivity.
        Executor executor = Settings.getExecutor();
        Settings.setExecutor(Runnable::run);
        Settings.setFacebookDomain("invalid");
        Session.openActiveSessionWithAccessToken(host, AccessToken.createFromExistingAccessToken("fb-token", null, null, null, null), null);
        try {
            click(host, button);
        } finally {
            Session.getActiveSession().closeAndClearTokenInformation();
            Settings.setFacebookDomain("facebook.com");
            Settings.setExecutor(executor);
        }
    }

    /** The crop screen opened on a photo, shown and laid out. */
    static CroppingImageView cropScreen(Uri photo) {
        // Starts CropActivity directly with EXTRA_IMAGE_URI, without a host, and waits for the
        // photo before returning its view for gestures.
        CropActivity crop = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("EXTRA_IMAGE_URI", photo));
        CroppingImageView image = (CroppingImageView) crop.findViewById(R.id.crop_image);
        waitFor("the photo to crop", () -> image.getDrawable() != null);
        return image;
    }

    /** Two fingers on the view's diagonal, their span going from {@code from} to {@code to} px in steps of 10. */
    static void pinch(View view, int from, int to) {
        // Sends down, a second pointer down at index 1, moves, pointer up and up. The loop stops
        // only when span equals to, so to minus from must be a multiple of 10: 260 to 330 takes 7
        // moves, 440 to 200 takes 24.
        view.dispatchTouchEvent(fingers(view, MotionEvent.ACTION_DOWN, 1, from));
        // The pointer index is shifted into the action's index bits, marking the second finger as
        // pointer 1.
        view.dispatchTouchEvent(fingers(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, from));
        for (int span = from; span != to; span += from < to ? 10 : -10) {
            view.dispatchTouchEvent(fingers(view, MotionEvent.ACTION_MOVE, 2, span));
        }
        view.dispatchTouchEvent(fingers(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, to));
        view.dispatchTouchEvent(fingers(view, MotionEvent.ACTION_UP, 1, to));
    }

    private static MotionEvent fingers(View view, int action, int count, int span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit on opposite sides of the centre along the diagonal, each moved
            // span/(2√2) in x and y, so their distance is span: for 260 each offset is about 91.9
            // and √2·183.8 ≈ 260.
            float offset = (i == 0 ? -span : span) / (2 * (float) Math.sqrt(2));
            coords[i].x = view.getWidth() / 2f + offset;
            coords[i].y = view.getHeight() / 2f + offset;
        }
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now; all remaining fields use neutral values and the event
        // is marked as coming from a touchscreen.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Types the e-mail and password on the sign-in screen and logs in. */
    static void logIn(SignInActivity signIn, String email, String password) {
        // Sets the two fields directly and taps log in; what follows depends on the screen's own
        // checks and the server's answer.
        type(signIn, R.id.log_in_email_text, email);
        type(signIn, R.id.log_in_password_text, password);
        click(signIn, R.id.log_in_log_in_button);
    }

    /**
     * The signed-out PROFILE tab shows a three-page carousel whose later pages animate, and its
     * three buttons each start their own screen for a result.
     */
    @Test
    public void profileTabSignedOutShowsTheCarouselAndItsThreeActions() {
        MainActivity main = mainOn(MainActivity.PROFILE);
        ViewPager pager = (ViewPager) main.findViewById(R.id.sign_up_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertTrue(main.findViewById(R.id.sign_up_new_message).getAnimation() instanceof ScaleAnimation);
        pager.setCurrentItem(2);
        assertTrue(((AnimationDrawable) main.findViewById(R.id.sign_up_devices).getBackground()).isRunning());

        click(main, R.id.sign_up_fb_button);
        assertEquals("com.facebook.LoginActivity", started(main));
        click(main, R.id.log_in_to_your_account);
        assertEquals(SignInActivity.class.getName(), started(main));
        click(main, R.id.sign_up_email_button);
        assertEquals(EmailSignUpActivity.class.getName(), started(main));
        // With a session open but the profile request failing, the Facebook button starts nothing,
        // so no activity request is queued.
        facebookProfileFails(main, R.id.sign_up_fb_button);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void carouselTurnedOnItsLastPageStaysThere() {
        // Moving to the last page then recreating the activity must keep the pager on page 2.
        ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class).setup();
        ((ViewPager) screen.get().findViewById(R.id.sign_up_pager)).setCurrentItem(2);
        screen.recreate();
        idle();
        assertEquals(2, ((ViewPager) screen.get().findViewById(R.id.sign_up_pager)).getCurrentItem());
    }

    @Test
    public void contactingALandlordSignedOutAsksToSignUpFirst() {
        MainActivity main = mainOn(MainActivity.HOME);
        // Waits for the feed to show a row's more button, then taps the first one found.
        waitFor("the feed", () -> AppHost.find(main.getWindow().getDecorView(), View.class,
                v -> v.getId() == R.id.row_feed_more_btn) != null);
        AppHost.find(main.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.row_feed_more_btn).performClick();
        MoreActivity listing = AppHost.next(main);
        // The conversation button's text is filled in once the listing loads; tapping earlier
        // could hit an empty screen.
        waitFor("the listing", () -> ((TextView) listing.findViewById(R.id.more_conversation_button)).length() > 0);
        click(listing, R.id.more_conversation_button);
        // Signed out, the tap swaps the conversation button for the sign-up gate, whose footer has
        // a coloured span in its first two characters.
        assertTrue(listing.isShowingSignUpContact());
        assertEquals(View.GONE, listing.findViewById(R.id.more_conversation_button).getVisibility());
        Spanned footer = (Spanned) ((TextView) listing.findViewById(R.id.log_in_to_your_account)).getText();
        assertEquals(1, footer.getSpans(0, 2, ForegroundColorSpan.class).length);

        click(listing, R.id.sign_up_fb_button);
        assertEquals("com.facebook.LoginActivity", started(listing));
        facebookProfileFails(listing, R.id.sign_up_fb_button);
        assertTrue(listing.isShowingSignUpContact());
        click(listing, R.id.log_in_to_your_account);
        // Signing in from the gate and returning the result must close the gate, after which the
        // conversation button opens ChatActivity.
        SignInActivity signIn = opened(listing, SignInActivity.class);
        logIn(signIn, Environment.TEST_EMAIL, Environment.TEST_PASSWORD);
        waitFor("signed in", signIn::isFinishing);
        returnResult(listing, signIn);
        assertFalse(listing.isShowingSignUpContact());
        click(listing, R.id.more_conversation_button);
        assertEquals(ChatActivity.class.getName(), shadowOf(listing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailSignUpCreatesTheAccountWithItsPhotoAndReturnsToTheFeed() throws Exception {
        // The gallery photo is created before anything starts, so the pick can return its URI at
        // once.
        Uri gallery = galleryPhoto();
        MainActivity main = mainOn(MainActivity.PROFILE);
        click(main, R.id.sign_up_email_button);
        EmailSignUpActivity signUp = opened(main, EmailSignUpActivity.class);
        ViewPager pager = (ViewPager) signUp.findViewById(R.id.email_sign_up_pager);

        // A missing last name keeps the pager on page 0 and turns that field's hint red.
        type(signUp, R.id.name_and_number_first_name_text, "Ana");
        type(signUp, R.id.name_and_number_number_text, "2135550188");
        click(signUp, R.id.name_and_number_next_button);
        assertEquals(red(), ((EditText) signUp.findViewById(R.id.name_and_number_last_name_text)).getCurrentHintTextColor());
        assertEquals(0, pager.getCurrentItem());

        type(signUp, R.id.name_and_number_last_name_text, "Lima");
        // Choosing from the gallery sends ACTION_PICK; the result's data URI points at the blue
        // photo, which then goes through the crop screen.
        click(signUp, R.id.name_and_number_photo_button);
        cameraOption(signUp, R.id.camera_option_choose);
        IntentForResult pick = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(signUp).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gallery));
        crop(signUp);
        ImageView photoButton = (ImageView) signUp.findViewById(R.id.name_and_number_photo_button);
        // Forces a layout pass so the check covers the photo after relayout, not only as first
        // set.
        photoButton.requestLayout();
        idle();
        Bitmap chosen = ((BitmapDrawable) photoButton.getDrawable()).getBitmap();
        assertTrue("the photo stays on its button", Color.blue(chosen.getPixel(chosen.getWidth() / 2, chosen.getHeight() / 2)) > 200);
        click(signUp, R.id.name_and_number_next_button);
        assertEquals(1, pager.getCurrentItem());

        EditText email = (EditText) signUp.findViewById(R.id.credentials_email_text);
        assertTrue(email.isFocusableInTouchMode());
        email.setText("ana.lima@mail.example");
        type(signUp, R.id.credentials_password_text, "s3cret-pw");
        type(signUp, R.id.credentials_password2_text, "s3cret-pw");
        click(signUp, R.id.credentials_sign_up_button);
        waitFor("the account", signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());

        // The stored user and the photo fetched from the server's display URL must both match what
        // was entered; the phone is compared after sanitizePhoneNumber strips its formatting.
        User user = Utils.getUserFromSharedPreferences(main);
        assertEquals("Ana Lima ana.lima@mail.example", user.getFirstName() + " " + user.getLastName() + " " + user.getEmail());
        assertEquals("2135550188", Utils.sanitizePhoneNumber(user.getPhone()));
        Bitmap photo = BitmapFactory.decodeStream(new URL(user.getProfilePhotoDisplay()).openStream());
        assertTrue(Color.blue(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)) > 200);
        returnResult(main, signUp);
        assertEquals(MainActivity.HOME, tabs(main).getCurrentTab());
    }

    @Test
    public void cropAfterAPinchIsTakenInsideThePhotoAndLeavesItShown() throws Exception {
        // A photo wider than the screen: pinched, dragged left as far as it goes, saved.
        CroppingImageView image = cropScreen(galleryPhoto());
        // Spreads the fingers from 260 to 330 px, then drags from x 160 to x 10 so the photo hits
        // its left limit before Save.
        pinch(image, 260, 330);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 200, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 200, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
        Activity crop = (Activity) image.getContext();
        assertTrue(shadowOf(crop).clickMenuItem(R.id.save));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // A small square photo zoomed out until it just fills the window: the whole photo is the crop.
        Uri square = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(square)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = cropScreen(square);
        pinch(image, 440, 200);
        // Keeps the shown bitmap to check that saving the crop does not recycle the bitmap still
        // on screen.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertTrue(shadowOf((Activity) image.getContext()).clickMenuItem(R.id.save));
        assertFalse(shown.isRecycled());
    }

    @Test
    public void facebookSignUpPrefillsTheFormAndSendsTheFacebookAccount() {
        String picture = System.getProperty("miritec.baseUrl") + "/photos/fb-1000077.png";
        // Starts sign-up with the extras Facebook's login would supply; only the phone and
        // passwords are typed, everything else must come from the extras.
        EmailSignUpActivity signUp = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), EmailSignUpActivity.class)
                .putExtra("EXTRA_FIRST_NAME", "Rui").putExtra("EXTRA_LAST_NAME", "Sousa").putExtra("EXTRA_EMAIL", "rui@mail.example")
                .putExtra("EXTRA_FACEBOOK_ID", "1000077").putExtra("EXTRA_FACEBOOK_PICTURE", picture)
                .putExtra("EXTRA_FACEBOOK_TOKEN", "fb-token"));
        assertEquals("Sousa", ((TextView) signUp.findViewById(R.id.name_and_number_last_name_text)).getText().toString());
        type(signUp, R.id.name_and_number_number_text, "2135550199");
        click(signUp, R.id.name_and_number_next_button);
        assertEquals("rui@mail.example", ((TextView) signUp.findViewById(R.id.credentials_email_text)).getText().toString());
        type(signUp, R.id.credentials_password_text, "s3cret-pw");
        type(signUp, R.id.credentials_password2_text, "s3cret-pw");
        click(signUp, R.id.credentials_sign_up_button);
        waitFor("the account", signUp::isFinishing);
        // The stored photo URL must be the Facebook picture passed in, and the server's log must
        // show a POST to /users.json carrying the Facebook id and token.
        assertEquals(picture, Utils.getPhotoUrl(signUp));
        assertTrue(StubServer.CALLS.stream().anyMatch(c -> c.startsWith("POST /users.json")
                && c.contains("\"facebook_id\":\"1000077\"") && c.contains("\"facebook_access_token\":\"fb-token\"")));
    }
}
