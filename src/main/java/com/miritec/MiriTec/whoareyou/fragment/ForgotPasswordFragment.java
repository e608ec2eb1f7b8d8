/*
 * Shows a forgot-password form that checks the entered email and asks the sign-in service to send
 * a reset. An invalid email gives a toast plus vibration, a shake of the dialog container and an
 * error sound. The clear button empties the field, and cancel passes back navigation to the host
 * activity. No result of the reset call is handled here.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.util.ValidationUtils;

public class ForgotPasswordFragment extends Fragment implements
View.OnClickListener {

    private EditText mEmailText;

    private ImageView mClearButton;

    private ViewGroup mDialog;

    private Button mCancelButton;

    private Button mResetButton;

    /**
     * Default constructor. Sets empty Arguments bundle.
     */
    public ForgotPasswordFragment() {
        // Set arguments
        final Bundle b = new Bundle();
        setArguments(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout
        final View view = inflater.inflate(
                R.layout.fragment_forgot_password, container, false);

        // Get the email text edit
        mEmailText = (EditText) view.findViewById(R.id.forgot_password_email_text);

        // Setup the clear button for the email text view
        mClearButton = (ImageView) view
                .findViewById(R.id.forgot_password_clear_button);
        // Clears only the text; it adds no validation feedback.
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmailText.setText("");
            }
        });

        // Get the dialog container used for error feedback
        mDialog = (ViewGroup) view.findViewById(R.id.forgot_password_dialog);
        mCancelButton = (Button) view
                .findViewById(R.id.log_in_cancel_button);
        mCancelButton.setOnClickListener(this);

        // Setup the reset button
        mResetButton = (Button) view.findViewById(R.id.forgot_password_reset_button);
        mResetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doPasswordReset();
            }
        });

        return view;
    }

    private void doPasswordReset() {
        // Validates the editable text as it is, and calls resetPassword only when it passes,
        // sending the string form of the same text.
        if (ValidationUtils.isEmailAddressValid(mEmailText.getText())) {
            MiriTecApplication.getConfiguration().getSignInService()
                    .resetPassword(mEmailText.getText().toString());
        } else {
            Toast.makeText(mEmailText.getContext(),
                    R.string.forgot_password_invalid_email, Toast.LENGTH_SHORT)
                    .show();
            doGenericError();
        }
    }

    /**
     * Handle the generic error case in the forgot password form.
     */
    public void doGenericError() {
        // All three feedback steps use the dialog container's context, so they need onCreateView
        // to have run first.
        ValidationUtils.vibrateDevice(mDialog.getContext(), 400);
        ValidationUtils.shakeViewsForError(mDialog.getContext(), mDialog);
        Utils.playSound(mDialog.getContext(), R.raw.error);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is routed here; the reset and clear buttons use their own
        // anonymous listeners.
        switch (v.getId()) {
            case R.id.log_in_cancel_button:
                getActivity().onBackPressed();
                break;
        }
    }
}
