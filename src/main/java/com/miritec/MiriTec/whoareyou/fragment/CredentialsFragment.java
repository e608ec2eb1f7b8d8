/*
 * Collects an email and two password entries for email sign-up and checks them when the sign-up
 * button is tapped or Done is pressed in the confirmation field. Valid input goes to
 * EmailSignUpActivity.createAccount. Invalid input colours and clears the bad fields, moves focus
 * and then vibrates, shakes and plays a sound. Each onResume makes all three fields non-focusable,
 * and within this class nothing but a caller passing true to setFieldsFocusable turns focus back
 * on.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.util.ValidationUtils;
import com.miritec.MiriTec.whoareyou.EmailSignUpActivity;

public class CredentialsFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private TextView mEmailTextView;
    private TextView mPasswordTextView;
    private TextView mPassword2TextView;

    private Button mSignUpButton;
    private Button mBackButton;

    private ViewGroup mDialogParent;


    /**
     * Puts the email in the arguments Bundle under "EXTRA_EMAIL", and leaves it out when null. The
     * Bundle is set even when empty, so the getArguments() call in onCreateView always gets a
     * non-null Bundle.
     */
    public static CredentialsFragment newInstance(String email) {
        CredentialsFragment fragment = new CredentialsFragment();

        Bundle args = new Bundle();
        if (email != null) {
            args.putString("EXTRA_EMAIL", email);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_credentials, container, false);
        mEmailTextView = (TextView) v.findViewById(R.id.credentials_email_text);
        mPasswordTextView = (TextView) v.findViewById(R.id.credentials_password_text);
        mPassword2TextView = (TextView) v.findViewById(R.id.credentials_password2_text);

        mDialogParent = (ViewGroup) v.findViewById(R.id.credentials_dialog);
        mSignUpButton = (Button) v.findViewById(R.id.credentials_sign_up_button);
        mBackButton = (Button) v.findViewById(R.id.btn_back);

        // Only the confirmation field listens for editor actions, so Done there submits the form
        // just as the sign-up button does.
        mPassword2TextView.setOnEditorActionListener(this);

        mBackButton.setOnClickListener(this);
        mSignUpButton.setOnClickListener(this);

        // getString returns null when newInstance was given no email, and TextUtils.isEmpty treats
        // that and "" alike, so the field keeps whatever text its layout gives it.
        String email = this.getArguments().getString("EXTRA_EMAIL");
        if (!TextUtils.isEmpty(email)) {
            mEmailTextView.setText(email);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume locks the fields out of focus with zero delay.
        setFieldsFocusable(false, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.credentials_sign_up_button:
                signUp();
                break;
            default:
                break;
        }
    }

    /**
     * Returning true for IME_ACTION_DONE consumes the action so no default Done handling follows
     * it. Any other action returns false and is left to the system.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {

            signUp();

            handled = true;
        }

        return handled;
    }

    /**
     * The change is posted to the password view's queue and runs after delay milliseconds, even
     * when the delay is 0. Focusable and focusable-in-touch-mode are set together, so keyboard
     * focus and touch focus both follow isEnabled.
     */
    public void setFieldsFocusable(final boolean isEnabled, long delay) {

        mPasswordTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEmailTextView.setFocusable(isEnabled);
                mEmailTextView.setFocusableInTouchMode(isEnabled);
                mPasswordTextView.setFocusable(isEnabled);
                mPasswordTextView.setFocusableInTouchMode(isEnabled);
                mPassword2TextView.setFocusable(isEnabled);
                mPassword2TextView.setFocusableInTouchMode(isEnabled);
            }
        }, delay);
    }

    /**
     * Hands the in-layout back button to the host's back handling, but only when the host is an
     * EmailSignUpActivity. Under any other activity the tap does nothing.
     */
    private void onBackPressed() {
        Activity activity = getActivity();
        if(activity instanceof EmailSignUpActivity){
            EmailSignUpActivity emailSignUpActivity = (EmailSignUpActivity) activity;
            emailSignUpActivity.onBackPressed();
        }
    }

    private void signUp() {

        // All three checks run before branching so the error path can mark each field on its own.
        boolean isEmailValid = ValidationUtils.isEmailAddressValid(mEmailTextView.getText());
        boolean isPasswordValid = ValidationUtils.isPasswordValid(mPasswordTextView.getText());
        boolean isPassword2Valid = isPassword2Valid();

        if (isEmailValid && isPasswordValid && isPassword2Valid) {

            Activity activity = getActivity();

            // Puts the colours back to black, since an earlier failed attempt may have turned them
            // red.
            mPasswordTextView.setTextColor(getResources().getColor(R.color.black));
            mPassword2TextView.setTextColor(getResources().getColor(R.color.black));
            mEmailTextView.setTextColor(getResources().getColor(R.color.black));

            if (activity != null && activity instanceof EmailSignUpActivity) {
                EmailSignUpActivity emailSignUpActivity = (EmailSignUpActivity) activity;
                emailSignUpActivity.createAccount(mEmailTextView.getText().toString(), mPasswordTextView.getText().toString());
            }

        } else {
            ValidationUtils.turnTextViewHintRed(mEmailTextView.getContext(), mEmailTextView, mPasswordTextView, mPassword2TextView);

            // Begin Identify error //
            if (!isPassword2Valid) {
                // The checks run in order: confirmation, then password, then email. Each failing
                // check calls requestFocus, so the last one to fail keeps focus. For example, a
                // bad email with mismatched passwords ends with focus on the email field.
                mPassword2TextView.setText("");
                mPassword2TextView.requestFocus();
            } else {
                mPassword2TextView.setTextColor(getResources().getColor(R.color.black));
            }

            if (!isPasswordValid) {
                mPasswordTextView.setTextColor(getResources().getColor(R.color.red));
                // A bad password also clears the confirmation, so the user has to type both again.
                mPassword2TextView.setText("");
                mPasswordTextView.requestFocus();
            } else {
                mPasswordTextView.setTextColor(getResources().getColor(R.color.black));
                // error is that passwords does not match :
                if (!isPassword2Valid) {
                    // This is reached only when the password itself is valid, so the toast reports
                    // a mismatch and not a bad password.
                    Toast.makeText(mEmailTextView.getContext(), getString(R.string.credentials_error), Toast.LENGTH_SHORT).show();
                }
            }

            if (!isEmailValid) {
                mEmailTextView.setTextColor(getResources().getColor(R.color.red));
                mEmailTextView.requestFocus();
            } else {
                mEmailTextView.setTextColor(getResources().getColor(R.color.black));
            }
            // end Identify error //

            doGenericError();
        }
    }

    /**
     * Runs on every failed attempt: a 400 ms vibration, a shake of the dialog container and the
     * error sound.
     */
    private void doGenericError() {
        // vibrate and shake
        ValidationUtils.vibrateDevice(mEmailTextView.getContext(), 400L);
        ValidationUtils.shakeViewsForError(mEmailTextView.getContext(), mDialogParent);
        Utils.playSound(mEmailTextView.getContext(),R.raw.error);
    }

    /**
     * Compares the two fields as exact strings, so two empty fields count as a match and catching
     * emptiness falls to isPasswordValid.
     */
    private boolean isPassword2Valid() {

        return mPassword2TextView.getText().toString().equals(mPasswordTextView.getText().toString());
    }

}
