/*
 * Shows the confirmation after a password reset: a body text naming the user's email in bold, an
 * OK button that hands control back to SignInActivity.resetComplete, and a footer whose email
 * addresses become tappable links. updateEmail writes to the body view, so it must be called after
 * onCreateView has run.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.whoareyou.SignInActivity;

public class ResetCompleteFragment extends Fragment {
    private Button mResetCompleteOkButton;
    private TextView mResetCompleteBodyText;
    private TextView mResetCompleteFooterText;

    public static ResetCompleteFragment newInstance() {
        ResetCompleteFragment fragment = new ResetCompleteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_complete, container, false);
        mResetCompleteBodyText = (TextView)view.findViewById(R.id.reset_complete_body_text);
        mResetCompleteOkButton = (Button)view.findViewById(R.id.reset_complete_button);
        mResetCompleteOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // When the host is not SignInActivity, OK does nothing.
                if ((activity != null) && (activity instanceof SignInActivity)) {
                    SignInActivity signInActivity = (SignInActivity)activity;
                    signInActivity.resetComplete();
                }
            }
        });
        mResetCompleteFooterText = (TextView)view.findViewById(R.id.reset_complete_footer);
        // Turns email addresses in the footer text into mailto links.
        Linkify.addLinks(mResetCompleteFooterText, Linkify.EMAIL_ADDRESSES);
        return view;
    }

    /**
     * Shows the reset-complete body text with the given email address in bold.
     * @param email - This email address will be boldfaced in the string
     */
    public void updateEmail(String email) {
        String emailText = getString(R.string.reset_complete_body, email);
        SpannableString text = new SpannableString(emailText);
        int index = emailText.indexOf(email);
        text.setSpan(new StyleSpan(Typeface.BOLD), index, index + email.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mResetCompleteBodyText.setText(text);
    }
}
