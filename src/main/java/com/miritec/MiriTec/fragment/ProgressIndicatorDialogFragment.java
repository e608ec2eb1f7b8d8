package com.miritec.MiriTec.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.MiriTec.R;

/**
 * A {@link DialogFragment} subclass that can be used to display custom progress indicator while
 * transitioning to the next screen. This fragment employs {@link AnimationDrawable} in its logic.
 */
public class ProgressIndicatorDialogFragment extends DialogFragment {
    //--------------------------------------------------------------------------8

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // make this dialog full screen
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_progress_indicator, container, false);

        // animate this progress indicator view
        View loader = v.findViewById(R.id.progress_indicator);
        // The indicator's background in the layout must be an AnimationDrawable, or this cast
        // throws.
        AnimationDrawable d = (AnimationDrawable) loader.getBackground();
        // The animation restarts each time the view is recreated.
        d.start();

        return v;
    }

    public static ProgressIndicatorDialogFragment newInstance() {
        final ProgressIndicatorDialogFragment f = new ProgressIndicatorDialogFragment();

        // An empty Bundle still makes getArguments() non-null for this fragment.
        Bundle b = new Bundle();
        f.setArguments(b);

        return f;
    }

    //--------------------------------------------------------------------------8
}
