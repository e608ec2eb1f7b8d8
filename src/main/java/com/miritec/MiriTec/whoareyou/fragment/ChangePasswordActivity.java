/*
 * Lets the signed-in user change the password using three fields: current, new and confirmation.
 * The Save action and the Done key on the confirmation field both run doChangePassword. It
 * validates locally and, if all checks pass, sends the request through the application's
 * SignUpService with the user read from shared preferences. The service answers through
 * ChangePasswordListener, registered in onCreate: success leaves the screen like Back, a 403 marks
 * the current password as wrong, and any other failure clears all fields. Every failure, local or
 * remote, ends with a short vibration, and the keyboard is hidden on resume, pause and back.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.util.ValidationUtils;
import com.miritec.MiriTec.whoareyou.injecting.ChangePasswordListener;
import com.miritec.MiriTec.whoareyou.injecting.SignUpService;
import com.miritec.MiriTec.widget.CustomFontTextView;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordListener {

    /**
     * Taken from the application configuration when the activity object is constructed; onCreate
     * registers this activity as its listener.
     */
    private final SignUpService signUpService = MiriTecApplication.getConfiguration().getSignUpService();

    private EditText mEtxCurrent;
    private EditText mEtxNew;
    private EditText mEtxConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");

        setContentView(R.layout.fragment_settings_change_password);

        // Registered before any request can be sent, so the outcome of changePassword reaches
        // doneChangingPassword or errorChangingPassword.
        signUpService.setChangePasswordListener(this);

        mEtxCurrent = (EditText) findViewById(R.id.current_password);
        mEtxNew = (EditText) findViewById(R.id.new_password);
        mEtxConfirm = (EditText) findViewById(R.id.confirm_password);
        // Only the last field submits on the Done action.
        mEtxConfirm.setOnEditorActionListener(mEditorListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();

        hideKeyboard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.change_password, menu);

        MenuItem saveItem = menu.findItem(R.id.change_password_save);
        // The cast relies on the menu resource declaring a CustomFontTextView as this item's
        // action view.
        CustomFontTextView saveItemView = (CustomFontTextView) saveItem.getActionView();
        saveItemView.setTextColor(getResources().getColor(android.R.color.white));
        saveItemView.setTypeface(getString(R.string.font_whitney_regular));
        saveItemView.setText(R.string.save);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.convo_call_padding);
        saveItemView.setPadding(0, 0, paddingRight, 0);
        // A custom action view handles its own clicks, so saving is wired here rather than in
        // onOptionsItemSelected.
        saveItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                doChangePassword();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeActionContentDescription("");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {

                onBackPressed();
            }
            break;
        }
        // Returns true for every item, including unknown ones, so none falls through to the
        // superclass.
        return true;
    }

    @Override
    public void doneChangingPassword() {

        // Goes through onBackPressed so the keyboard is hidden before the screen closes.
        onBackPressed();
    }

    @Override
    public void errorChangingPassword(RetrofitError error) {

        // Only a 403 response is treated as a wrong current password. Errors with no response,
        // such as network failures, take the else branch and clear every field.
        if (error.getResponse() != null && error.getResponse().getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {

            authFailure();

            Toast.makeText(ChangePasswordActivity.this, R.string.password_reset_error, Toast.LENGTH_SHORT).show();

        } else {

            Toast.makeText(ChangePasswordActivity.this, R.string.error_try_again, Toast.LENGTH_SHORT).show();

            clearAllFields();
        }

        doGenericError();
    }

    private void hideKeyboard() {

        final InputMethodManager mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hiding is posted to run 100 ms later, and each field's window token is read when it
        // runs.
        mEtxCurrent.postDelayed(new Runnable() {

            @Override
            public void run() {

                mInputManager.hideSoftInputFromWindow(mEtxCurrent.getWindowToken(), 0);
                mInputManager.hideSoftInputFromWindow(mEtxNew.getWindowToken(), 0);
                mInputManager.hideSoftInputFromWindow(mEtxConfirm.getWindowToken(), 0);
            }
        }, 100);
    }

    private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            boolean ret = false;

            // Any other editor action returns false and is left to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                doChangePassword();

                ret = true;
            }

            return ret;
        }
    };

    @Override
    public void onBackPressed() {

        // Hides the keyboard before the superclass closes the activity.
        doCancel();

        super.onBackPressed();
    }

    private void doChangePassword() {

        String currentPassword = mEtxCurrent.getText().toString();
        String newPassword = mEtxNew.getText().toString();
        String confirmPassword = mEtxConfirm.getText().toString();

        boolean isValidCurrent = ValidationUtils.isPasswordValid(currentPassword);
        boolean isValidNew = ValidationUtils.isPasswordValid(newPassword);
        // The confirmation counts as valid when it exactly equals the new password. It is not
        // checked against the password rules itself; together with isValidNew, the new password
        // has to be valid as well.
        boolean isValidConfirm = newPassword != null && newPassword.equals(confirmPassword);

        if (isValidCurrent && isValidNew && isValidConfirm) {

            User user = Utils.getUserFromSharedPreferences(ChangePasswordActivity.this);

            signUpService.changePassword(ChangePasswordActivity.this, user, currentPassword, newPassword, confirmPassword);

        } else {

            // All three hints turn red whatever failed.
            ValidationUtils.turnTextViewHintRed(this, mEtxCurrent, mEtxNew, mEtxConfirm);

            // The checks run in this order so that focus ends on the earliest bad field: current
            // wins over new, and new wins over confirm. For example, a bad current password plus a
            // mismatch clears the confirmation, focuses the current field and shows
            // password_reset_error.
            if (!isValidConfirm) {

                mEtxConfirm.setText("");
                mEtxConfirm.requestFocus();
            }

            // An invalid new password also clears the confirmation, even when the two matched.
            if (!isValidNew) {

                mEtxNew.setTextColor(getResources().getColor(R.color.red));
                mEtxConfirm.setText("");
                mEtxNew.requestFocus();

            } else {

                mEtxNew.setTextColor(getResources().getColor(R.color.black));
            }

            if (!isValidCurrent) {

                mEtxCurrent.setTextColor(getResources().getColor(R.color.red));
                mEtxCurrent.requestFocus();

            } else {

                mEtxCurrent.setTextColor(getResources().getColor(R.color.black));
            }

            // Only one toast is shown, chosen by the first failure in the order current, new,
            // match.
            if (!isValidCurrent) {

                Toast.makeText(ChangePasswordActivity.this, R.string.password_reset_error, Toast.LENGTH_SHORT).show();

            } else if (!isValidNew) {

                Toast.makeText(ChangePasswordActivity.this, R.string.password_reset_password_length, Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(ChangePasswordActivity.this, R.string.password_reset_no_match, Toast.LENGTH_SHORT).show();
            }

            doGenericError();
        }
    }

    /**
     * Marks the field like a locally invalid current password, but keeps what was typed.
     */
    private void authFailure() {

        mEtxCurrent.setTextColor(getResources().getColor(R.color.red));

        ValidationUtils.turnTextViewHintRed(this, mEtxCurrent, mEtxNew, mEtxConfirm);

        mEtxCurrent.requestFocus();
    }

    private void clearAllFields() {

        mEtxCurrent.setText("");
        mEtxNew.setText("");
        mEtxConfirm.setText("");
    }

    private void doGenericError() {

        // A vibration of 400 ms.
        ValidationUtils.vibrateDevice(ChangePasswordActivity.this, 400L);
    }

    private void doCancel() {

        hideKeyboard();
    }
}
