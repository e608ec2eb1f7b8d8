/*
 * Shows a sign-out confirmation with Sign out and Cancel buttons. Sign out calls the profile
 * service and then removes the fragment; Cancel and back only remove it. isShowed is true from
 * onResume until onStop, and ProfileFragment reads it to gate its own clicks and back handling.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;

public class SignOutFragment extends Fragment implements View.OnClickListener {

    public static final String FRAGMEN_TAG = SignOutFragment.class.getName();

    private boolean isShowed;
    private Button mBtnCancel;
    private Button mBtnSignOut;
    private FragmentActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here; doCancel uses it, so removal relies on onCreate having run.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_out, container, false);

        mBtnSignOut = (Button) view.findViewById(R.id.btn_sign_out);
        mBtnSignOut.setOnClickListener(this);

        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);

        return view;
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
        switch (v.getId()) {
            case R.id.btn_cancel:
                doCancel();
                break;
            case R.id.btn_sign_out:
                doSignOut();
                break;
        }
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void onBackPressed() {
        doCancel();
    }

    private void doCancel() {
        mActivity.getSupportFragmentManager()
                .beginTransaction().remove(this).commit();
    }

    private void doSignOut() {
        // Sign-out is requested first, then the fragment removes itself with the same transaction
        // as Cancel.
        MiriTecApplication.getConfiguration().getProfileService().signOut(getActivity());

        doCancel();
    }

}
