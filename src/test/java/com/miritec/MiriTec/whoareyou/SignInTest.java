/*
 * Robolectric tests sign in from the PROFILE tab's "log in to your account" link and cover the
 * same screen's forgotten-password pages and Facebook button. The helpers imported from SignUpTest
 * do the acting. vibrated() doubles as the app's error signal and resets its count each time it is
 * read, so a test clears it before waiting for a fresh refusal. AppHost.calls tells whether a
 * check happened on the device or needed a request. A successful sign-in finishes SignInActivity,
 * and returnResult hands its result to MainActivity, which then switches to HOME.
 */
package com.miritec.MiriTec.whoareyou;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.miritec.MiriTec.AppHost;
import com.miritec.MiriTec.AppTest;
import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static com.miritec.MiriTec.whoareyou.SignUpTest.click;
import static com.miritec.MiriTec.whoareyou.SignUpTest.facebookProfileFails;
import static com.miritec.MiriTec.whoareyou.SignUpTest.logIn;
import static com.miritec.MiriTec.whoareyou.SignUpTest.mainOn;
import static com.miritec.MiriTec.whoareyou.SignUpTest.opened;
import static com.miritec.MiriTec.whoareyou.SignUpTest.returnResult;
import static com.miritec.MiriTec.whoareyou.SignUpTest.tabs;
import static com.miritec.MiriTec.whoareyou.SignUpTest.type;
import static com.miritec.MiriTec.whoareyou.SignUpTest.vibrated;
import static com.miritec.MiriTec.whoareyou.SignUpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in from the PROFILE tab's "log in to your account": e-mail, forgotten password, Facebook. */
public class SignInTest extends AppTest {

    /**
     * opened() peeks at the intent started for a result, asserts it targets SignInActivity and
     * starts it, leaving the request queued for a later returnResult.
     */
    static SignInActivity signInFromProfileTab(MainActivity main) {
        click(main, R.id.log_in_to_your_account);
        return opened(main, SignInActivity.class);
    }

    @Test
    public void signInAfterAMalformedEmailAndAWrongPassword() {
        MainActivity main = mainOn(MainActivity.PROFILE);
        SignInActivity signIn = signInFromProfileTab(main);
        // A malformed e-mail is refused on the device: the phone vibrates and no sign-in POST is
        // made.
        logIn(signIn, "test.user@mail", Environment.TEST_PASSWORD);
        assertTrue(vibrated());
        assertEquals(0, AppHost.calls("POST /users/sign_in.json"));

        // A wrong password does reach the server, but no user is stored and the screen stays open
        // for another try.
        logIn(signIn, Environment.TEST_EMAIL, "not-my-password");
        waitFor("the refusal", SignUpTest::vibrated);
        assertTrue(AppHost.calls("POST /users/sign_in.json") > 0);
        assertFalse(Utils.hasUser(signIn) || signIn.isFinishing());

        logIn(signIn, Environment.TEST_EMAIL, Environment.TEST_PASSWORD);
        waitFor("signed in", signIn::isFinishing);
        // Only after the result is delivered does the main screen switch to HOME and show the
        // signed-in profile.
        returnResult(main, signIn);
        assertEquals(MainActivity.HOME, tabs(main).getCurrentTab());
        tabs(main).setCurrentTab(MainActivity.PROFILE);
        SignUpTest.idle();
        assertEquals("Testy McTester", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void signInScreenTurnedWithTheDeviceStillShowsARefusal() {
        // setup then recreate replays a device rotation; the refusal must still reach the new
        // instance, seen as a vibration.
        ActivityController<SignInActivity> screen = Robolectric.buildActivity(SignInActivity.class).setup().recreate();
        logIn(screen.get(), Environment.TEST_EMAIL, "not-my-password");
        waitFor("the refusal", SignUpTest::vibrated);
    }

    @Test
    public void forgottenPasswordIsResetAndTheEmailShownInBold() {
        SignInActivity signIn = signInFromProfileTab(mainOn(MainActivity.PROFILE));
        ViewPager pager = (ViewPager) signIn.findViewById(R.id.sign_in_pager);
        // The question button moves the sign-in pager from page 0 to the forgotten-password page
        // 1.
        click(signIn, R.id.log_in_question_button);
        assertEquals(1, pager.getCurrentItem());

        type(signIn, R.id.forgot_password_email_text, "test.user@");
        click(signIn, R.id.forgot_password_reset_button);
        assertEquals(signIn.getString(R.string.forgot_password_invalid_email), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.calls("POST /users/password.json"));

        // Clears the vibration left by the invalid e-mail, so the wait below sees only the refusal
        // of the unknown address.
        vibrated();
        type(signIn, R.id.forgot_password_email_text, "nobody@mail.example");
        click(signIn, R.id.forgot_password_reset_button);
        waitFor("the unknown e-mail refused", SignUpTest::vibrated);
        assertEquals(1, pager.getCurrentItem());

        type(signIn, R.id.forgot_password_email_text, Environment.TEST_EMAIL);
        click(signIn, R.id.forgot_password_reset_button);
        // A known address moves the pager to page 2, whose body text carries bold spans.
        waitFor("the reset", () -> pager.getCurrentItem() == 2);
        Spanned body = (Spanned) ((TextView) signIn.findViewById(R.id.reset_complete_body_text)).getText();
        // Takes the first StyleSpan and checks it is bold and covers exactly the e-mail the test
        // submitted.
        StyleSpan bold = body.getSpans(0, body.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(Environment.TEST_EMAIL, body.subSequence(body.getSpanStart(bold), body.getSpanEnd(bold)).toString());
        click(signIn, R.id.reset_complete_button);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void facebookLogInLeavesForTheSdkAndItsAnswerReachesTheSession() {
        SignInActivity signIn = signInFromProfileTab(mainOn(MainActivity.PROFILE));
        click(signIn, R.id.log_in_facebook_button);
        // The Facebook button starts the SDK's LoginActivity; a cancelled result leaves the active
        // session in CLOSED_LOGIN_FAILED.
        IntentForResult login = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals("com.facebook.LoginActivity", login.intent.getComponent().getClassName());
        shadowOf(signIn).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());

        // A failing profile request after login neither finishes the screen nor sends a sign-in
        // POST.
        facebookProfileFails(signIn, R.id.log_in_facebook_button);
        assertFalse(signIn.isFinishing());
        assertEquals(0, AppHost.calls("POST /users/sign_in.json"));
    }
}
