/*
 * Hosts a three-page, non-swipeable sign-in pager and routes the sign-in service's callbacks to
 * it. Success finishes with RESULT_OK, a sent reset moves to the reset-complete page, and errors
 * go to the adapter to show on the matching page. The activity is the service's listener only
 * while resumed. It hands activity results to the active Facebook session so that a Facebook login
 * started here can finish.
 */
package com.miritec.MiriTec.whoareyou;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.whoareyou.adapter.LogInAdapter;
import com.miritec.MiriTec.whoareyou.injecting.SignInListener;
import com.miritec.MiriTec.widget.SwipeEnabledPager;

import retrofit.RetrofitError;

/**
 * Pages of LogInAdapter: sign-in (0), forgot password (1), reset complete (2). Returns RESULT_OK
 * once signed in.
 */
public class SignInActivity extends BaseActivity implements SignInListener {

    private SwipeEnabledPager mPager;
    private LogInAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        hideActionBar();
        mAdapter = new LogInAdapter(getSupportFragmentManager(), false);
        mPager = (SwipeEnabledPager) findViewById(R.id.sign_in_pager);
        // Swiping is off, so pages change only through forgotPassword, resetComplete and
        // updateResetFragmentView.
        mPager.setSwipeEnabled(false);
        mPager.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MiriTecApplication.getConfiguration().getSignInService().setSignInListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiriTecApplication.getConfiguration().getSignInService().setSignInListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        if (session != null) {
            // The Facebook session learns the outcome of its login screen only through this
            // forwarding.
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // From the forgot-password or reset-complete page, back returns to sign-in instead of
        // finishing.
        if (mPager.getCurrentItem() != 0) {
            resetComplete();
        } else {
            super.onBackPressed();
        }
    }

    public void forgotPassword() {
        mPager.setCurrentItem(1);
    }

    public void resetComplete() {
        mPager.setCurrentItem(0);
    }

    @Override
    public void signInComplete() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void updateResetFragmentView(String email) {
        // The adapter gets the email first, then the pager moves to the reset-complete page.
        mAdapter.updateResetFragmentView(email);
        mPager.setCurrentItem(2);
    }

    @Override
    public void showSignInError(RetrofitError retrofitError) {
        mAdapter.showSignInError(retrofitError);
    }

    @Override
    public void showResetError(Exception retrofitError) {
        // Reset errors go to the forgot-password page, while sign-in errors above go to the
        // sign-in page.
        mAdapter.showForgotError(retrofitError);
    }
}
