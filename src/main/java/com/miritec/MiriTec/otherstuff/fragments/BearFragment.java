/*
 * Shows an overlay screen that can dismiss itself and open web searches. Taps on the outer
 * container remove the fragment, and taps on any of four text views open a Twitter search for that
 * view's text. The inner data container also gets this listener but has no case, so taps on it are
 * consumed without dismissing. A flag records whether the fragment is between onResume and onStop.
 */
package com.miritec.MiriTec.otherstuff.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritec.MiriTec.R;

public class BearFragment extends Fragment implements View.OnClickListener {

    /**
     * The tag is the fully qualified class name.
     */
    public static final String FRAGMENT_TAG = BearFragment.class.getName();

    /**
     * Set in onResume and cleared only in onStop, so it stays true while the fragment is paused
     * but not yet stopped.
     */
    private boolean isShowed;

    private View mContainer;

    private View mDataContainer;

    private TextView mJonathanTwitter;

    private TextView mTimTwitter;

    private TextView mTylerTwitter;

    private TextView mChrisTwitter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_bear, container, false);
        mContainer = v.findViewById(R.id.container);
        mDataContainer = v.findViewById(R.id.data_container);
        mJonathanTwitter = (TextView) v.findViewById(R.id.jonathan_twitter);
        mTimTwitter = (TextView) v.findViewById(R.id.tim_twitter);
        mTylerTwitter = (TextView) v.findViewById(R.id.tyler_twitter);
        mChrisTwitter = (TextView) v.findViewById(R.id.chris_twitter);
        mContainer.setOnClickListener(this);
        // Making the inner panel clickable keeps taps inside it from reaching the outer container,
        // which would dismiss the fragment.
        mDataContainer.setOnClickListener(this);
        mJonathanTwitter.setOnClickListener(this);
        mTimTwitter.setOnClickListener(this);
        mTylerTwitter.setOnClickListener(this);
        mChrisTwitter.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isShowed = false;
    }

    @Override
    public void onClick(View v) {
        // Ids are matched one by one; the data container's id has no case and does nothing.
        switch (v.getId()) {
            case R.id.container:
                doCancel();
                break;
            case R.id.jonathan_twitter:
                // The view's displayed text becomes the search query.
                doTwitterClick(mJonathanTwitter.getText().toString());
                break;
            case R.id.tim_twitter:
                doTwitterClick(mTimTwitter.getText().toString());
                break;
            case R.id.tyler_twitter:
                doTwitterClick(mTylerTwitter.getText().toString());
                break;
            case R.id.chris_twitter:
                doTwitterClick(mChrisTwitter.getText().toString());
                break;
        }
    }

    /**
     * Back behaves the same as tapping outside the content: the fragment removes itself.
     */
    public void onBackPressed() {
        doCancel();
    }

    public boolean isShowed() {
        return isShowed;
    }

    private void doCancel() {
        // commit() schedules the removal, so the fragment is gone only after the manager runs
        // pending transactions.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    private void doTwitterClick(String value) {
        // The text is appended directly as the q parameter of the search URL.
        String twitterUrl = "https://twitter.com/search?q=" + value;
        Uri uri = Uri.parse(twitterUrl);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        // ACTION_VIEW on an https URI is handled by whatever app resolves web links, usually a
        // browser.
        startActivity(browserIntent);
    }

}
