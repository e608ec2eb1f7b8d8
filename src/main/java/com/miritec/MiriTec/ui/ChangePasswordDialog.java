/*
 * Shows a full-screen dialog that collects the current and a new password, checks them locally,
 * and passes valid input to the sign-up service, which answers later through the
 * ChangePasswordListener callbacks. The dialog registers itself as that listener while building
 * its view, so doneChangingPassword closes it and errorChangingPassword handles a rejected
 * request. The Change button and the keyboard Done action both lead to changePassword, and the
 * checkbox switches both fields between masked and visible text. Failed validation and server
 * errors both end with a short vibration.
 */
package com.miritec.MiriTec.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.util.ValidationUtils;
import com.miritec.MiriTec.whoareyou.injecting.ChangePasswordListener;
import com.miritec.MiriTec.whoareyou.injecting.SignUpService;
import com.miritec.MiriTec.widget.CustomFontButton;
import com.miritec.MiriTec.widget.CustomFontEditText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class ChangePasswordDialog extends DialogFragment
    implements View.OnClickListener, ChangePasswordListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Used only in errorChangingPassword, to log errors that are not a 403 response.
     */
    private static final Logger logger = LoggerFactory.getLogger(ChangePasswordDialog.class);

    private CustomFontButton cancelBtn;
    private CustomFontButton changeBtn;
    private CustomFontEditText newPassword, oldPassword;
    private CheckBox showPassword;
    
    /**
     * Looked up once in the constructor, so it is ready before onCreateView registers this dialog
     * as its listener.
     */
    private final SignUpService signUpService;

    /**
     * DialogFragment needs a public no-argument constructor so the framework can recreate it,
     * which is why the service comes from the application configuration and is not passed in.
     */
    public ChangePasswordDialog()
    {
        super();
        signUpService = MiriTecApplication.getConfiguration().getSignUpService();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.HelpTips);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // getDialog() can return null, for example when the fragment is not shown as a dialog, so
        // the window is sized only when a dialog exists.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT in both directions makes the dialog window fill the screen.
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.change_password_dialog, container, false);

        Utils.getUserFromSharedPreferences(getActivity());

        cancelBtn = (CustomFontButton) root.findViewById(R.id.btn_back);
        cancelBtn.setOnClickListener(this);
        
        changeBtn = (CustomFontButton) root.findViewById(R.id.btn_change);
        changeBtn.setOnClickListener(this);
        
        oldPassword = (CustomFontEditText) root.findViewById(R.id.change_password_current_text);
        newPassword = (CustomFontEditText) root.findViewById(R.id.change_password_new_text);
        
        showPassword = (CheckBox) root.findViewById(R.id.checkBox);
        showPassword.setOnCheckedChangeListener(this);
        
        // When the user presses "Done" on the keyboard
        newPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only IME_ACTION_DONE submits and returns true to consume the action; other
                // actions return false so the default editor handling still runs.
                boolean didPerformAction = false;

                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    changePassword();
                    didPerformAction = true;
                }

                return didPerformAction;
            }
        });

        // Without this registration, the service's success and error callbacks would not reach
        // this dialog, so it would neither close nor report failures.
        signUpService.setChangePasswordListener(this);
        
        // A fully transparent background leaves only the inflated layout visible, not the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        
        return root;
    }

    /**
     * Checks both fields with ValidationUtils.isPasswordValid. On success it reads the stored user
     * and calls the service, whose result arrives later through doneChangingPassword or
     * errorChangingPassword. On failure it stays in this method and shows feedback.
     */
    private void changePassword()
    {
        boolean oldPasswordValid = ValidationUtils.isPasswordValid(oldPassword.getText());
        boolean newPasswordIsValid = ValidationUtils.isPasswordValid(newPassword.getText());
        boolean match = newPassword.getText().toString().equals(newPassword.getText().toString());

        // Validation failed
        if (!oldPasswordValid || !newPasswordIsValid || !match)
        {
            ValidationUtils.turnTextViewHintRed(newPassword.getContext(), oldPassword, newPassword, newPassword);
            // Focus goes to the current-password field if it is invalid; otherwise it goes to the
            // new-password field.
            if (!oldPasswordValid)
            {
                oldPassword.requestFocus();
            }
            else
            {
                newPassword.requestFocus();

            }
            // Only one toast is shown, chosen by priority: an invalid current password first, then
            // an invalid new password, then a mismatch. For example, a valid current password with
            // an invalid new one shows only the length message.
            if (!oldPasswordValid)
            {
                Toast.makeText(newPassword.getContext(), R.string.password_reset_error, Toast.LENGTH_SHORT).show();
            }
            else if (!newPasswordIsValid)
            {
                Toast.makeText(newPassword.getContext(), R.string.password_reset_password_length, Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                Toast.makeText(newPassword.getContext(), R.string.password_reset_no_match, Toast.LENGTH_SHORT).show();
                // Only the mismatch case clears the fields before the vibration.
                clearNewFields();
            }
            doGenericError();
        }
        else
        {
            // The user is read from shared preferences at the moment of sending, so the request
            // uses whatever user is stored then.
            User user = Utils.getUserFromSharedPreferences(newPassword.getContext());

            signUpService.changePassword(getActivity(),
                    user, 
                    oldPassword.getText().toString(),
                    newPassword.getText().toString(),
                    newPassword.getText().toString());
        }
    }

    /**
     * Empties both the new-password and current-password fields.
     */
    private void clearNewFields()
    {
        newPassword.setText("");
        oldPassword.setText("");
    }
    
    /**
     * A 400 ms vibration serves as the shared feedback for every failure path in this class.
     */
    public void doGenericError()
    {
        ValidationUtils.vibrateDevice(newPassword.getContext(), 400L);
    }

    /**
     * Handles a rejected current password by clearing both fields, marking their hints red, and
     * moving focus to the current-password field.
     */
    public void authFailure()
    {
        clearNewFields();
        ValidationUtils.turnTextViewHintRed(newPassword.getContext(), oldPassword, newPassword, newPassword);
        oldPassword.requestFocus();
    }

    @Override
    public void doneChangingPassword()
    {
        // On success the dialog simply closes.
        dismiss();
    }
    
    @Override
    public void errorChangingPassword(RetrofitError retrofitError)
    {
        // Network errors carry no response
        if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 403)
        {
            // A 403 response is treated as a wrong current password.
            authFailure();
            Toast.makeText(getActivity(), R.string.password_reset_error, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Every other error, including a network failure with no response, shows the error's
            // text and is logged.
            Toast.makeText(getActivity(), retrofitError.toString(), Toast.LENGTH_SHORT).show();
            logger.error("Error creating account.", retrofitError);
        }

        // Vibration runs for both kinds of server error.
        doGenericError();
    }

    
    @Override
    public void onClick(View view)
    {
        // Dispatches by view ID: Back closes the dialog, Change submits, and any other ID is
        // ignored.
        switch (view.getId())
        {
            case R.id.btn_back:
                dismiss();
                break;
            case R.id.btn_change:
                changePassword();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            // Both fields always share the same mode: visible-password text when checked and
            // masked text when unchecked.
            newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else
        {
            newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
