/*
 * Shows a translucent, title-less full-screen dialog with four share buttons: text, email,
 * Facebook and Twitter. Each button passes its RESULT_ constant to the hosting activity's
 * onUserSelectValue and then dismisses the dialog. The host is cast to MoreActivity, so a button
 * press in any other activity throws ClassCastException. onCreate reads the message, email_message
 * and url arguments into fields.
 */
package com.miritec.MiriTec.explore.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.moreinfo.MoreActivity;

public class ShareOptionDialogFragment extends DialogFragment {
    private ImageButton mEmail;
    private ImageButton mFacebook;
    private ImageButton mText;
    private ImageButton mTwitter;

    private String mMessage;
    private String mEmailMessage;
    private String mUrl;

    /**
     * These four values are the codes handed to MoreActivity.onUserSelectValue, one per share
     * button.
     */
    public static final int RESULT_TEXT = 1;
    public static final int RESULT_EMAIL = 2;
    public static final int RESULT_FACEBOOK = 3;
    public static final int RESULT_TWITTER = 4;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here. newInstance sets an empty Bundle, so these three
        // lookups return null unless the caller adds the keys.
        mMessage = getArguments().getString("message");
        mEmailMessage = getArguments().getString("email_message");
        mUrl = getArguments().getString("url");
        // Theme_Translucent_NoTitleBar lets the screen behind show through the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_share_option, container, false);
        mText = (ImageButton) v.findViewById(R.id.share_text);
        mEmail = (ImageButton) v.findViewById(R.id.share_email);
        mFacebook = (ImageButton) v.findViewById(R.id.share_facebook);
        mTwitter = (ImageButton) v.findViewById(R.id.share_twitter);

        // Every listener reports to the host before calling dismiss(), while getActivity() is
        // still attached.
        mText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((MoreActivity) getActivity()).onUserSelectValue(RESULT_TEXT);
                dismiss();
            }
        });
        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((MoreActivity) getActivity()).onUserSelectValue(RESULT_EMAIL);
                dismiss();
            }
        });
        mFacebook.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((MoreActivity) getActivity()).onUserSelectValue(RESULT_FACEBOOK);
                dismiss();
            }
        });
        mTwitter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((MoreActivity) getActivity()).onUserSelectValue(RESULT_TWITTER);
                dismiss();
            }
        });
        return v;
    }

    /**
     * Attaches an empty argument Bundle so getArguments() in onCreate is non-null. None of the
     * three string keys is present unless a caller adds them.
     */
    public static ShareOptionDialogFragment newInstance() {
        final ShareOptionDialogFragment f = new ShareOptionDialogFragment();
        final Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }
}
