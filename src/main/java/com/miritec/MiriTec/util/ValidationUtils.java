/*
 * Static checks for form fields that return false on null input instead of throwing, plus feedback
 * helpers that redden hints, vibrate or shake views. The checks and the feedback don't call each
 * other, so a caller combines a failed check with whichever feedback it wants.
 */
package com.miritec.MiriTec.util;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.miritec.MiriTec.R;

/**
 * Form checks for the account screens, and the feedback they give on an error.
 */
public class ValidationUtils {

    /**
     * Inclusive lower bound: five characters fail and six pass. No upper bound or character rules
     * apply.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean isEmailAddressValid(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPasswordValid(CharSequence password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    public static boolean isFirstNameValid(CharSequence firstName) {
        // The trimmed length ignores leading and trailing whitespace, so a name of only spaces
        // fails.
        return firstName != null && TextUtils.getTrimmedLength(firstName) > 0;
    }

    public static boolean isLastNameValid(CharSequence lastName) {
        return lastName != null && TextUtils.getTrimmedLength(lastName) > 0;
    }

    /**
     * Only the digits count, so formatted text such as "(234) 567 - 8901", "1 (234) 567 - 8901" or
     * "234-567-8901" passes: ten digits, or eleven starting with 1.
     */
    public static boolean isPhoneNumberValid(CharSequence phone) {
        // Null becomes an empty string, which fails both length tests below instead of throwing.
        String digits = phone == null ? "" : Utils.sanitizePhoneNumber(phone.toString());
        // "12345678901" passes with eleven digits and a leading 1. "22345678901" fails, and so do
        // nine or twelve digits.
        return digits.length() == 10 || (digits.length() == 11 && digits.charAt(0) == '1');
    }

    public static void turnTextViewHintRed(Context context, TextView... views) {
        int red = context.getResources().getColor(R.color.red);
        for (TextView view : views) {
            view.setHintTextColor(red);
        }
    }

    /**
     * Vibrating needs the VIBRATE permission in the manifest.
     */
    public static void vibrateDevice(Context context, long milliseconds) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    /**
     * Shakes the views sideways a few times.
     */
    public static void shakeViewsForError(Context context, View... views) {
        // The target offset is 10 dp to the right. CycleInterpolator(4) turns the 400 ms run into
        // four sine cycles, so the view swings up to 10 dp right and left of its place four times
        // and ends where it started.
        Animation shake = new TranslateAnimation(0, Utils.getPixelsFromDp(context, 10), 0, 0);
        shake.setInterpolator(new CycleInterpolator(4));
        shake.setDuration(400);
        for (View view : views) {
            // One Animation instance is shared by every view, so they all shake in step.
            view.startAnimation(shake);
        }
    }
}
