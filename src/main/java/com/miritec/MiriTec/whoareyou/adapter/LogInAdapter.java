/*
 * Drives a three-page login pager and lets the hosting screen push results into its pages: a reset
 * email into the last page, and errors into the sign-in or forgot-password page. getItem creates
 * fragments on demand and passes the isFbLogin flag only to the sign-in page. instantiateItem then
 * overwrites the cached references with whatever fragment the manager actually attached.
 */
package com.miritec.MiriTec.whoareyou.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.miritec.MiriTec.whoareyou.fragment.ForgotPasswordFragment;
import com.miritec.MiriTec.whoareyou.fragment.ResetCompleteFragment;
import com.miritec.MiriTec.whoareyou.fragment.SignInFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Pages are sign-in (0), forgot password (1) and reset complete (2). Each fragment is cached when
 * its page is instantiated, whether made by getItem or restored by the fragment manager, so the
 * methods below can reach it.
 */
public class LogInAdapter extends FragmentPagerAdapter {

    private static final Logger logger = LoggerFactory.getLogger(LogInAdapter.class);

    /**
     * Read only once, when the sign-in fragment is first created in getItem.
     */
    private final boolean mIsFbLogin;

    private SignInFragment mSignInFragment;

    private ForgotPasswordFragment mForgotPasswordFragment;

    private ResetCompleteFragment mResetCompleteFragment;

    public LogInAdapter(FragmentManager fm, boolean isFbLogin) {

        super(fm);

        mIsFbLogin = isFbLogin;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions outside 0 to 2 return null.
        Fragment ret = null;

        switch (position) {

            case 0:

                if (mSignInFragment == null) {

                    mSignInFragment = SignInFragment.newInstance(mIsFbLogin);
                }

                ret = mSignInFragment;
                break;

            case 1:

                if (mForgotPasswordFragment == null) {

                    mForgotPasswordFragment = new ForgotPasswordFragment();
                }

                ret = mForgotPasswordFragment;
                break;

            case 2:

                if (mResetCompleteFragment == null) {

                    mResetCompleteFragment = ResetCompleteFragment.newInstance();
                }

                ret = mResetCompleteFragment;
                break;
        }

        return ret;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // FragmentPagerAdapter can reattach an existing fragment found in the fragment manager
        // without calling getItem, for example after state restore. Taking the reference from this
        // result keeps the fields pointing at the attached instance rather than at one created
        // earlier.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        // The casts assume the same page order as getItem: 0 sign-in, 1 forgot password, 2 reset
        // complete.
        switch (position) {

            case 0:
                mSignInFragment = (SignInFragment) fragment;
                break;

            case 1:
                mForgotPasswordFragment = (ForgotPasswordFragment) fragment;
                break;

            case 2:
                mResetCompleteFragment = (ResetCompleteFragment) fragment;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {

        return 3;
    }

    /**
     * Does nothing if page 2 has never been instantiated.
     */
    public void updateResetFragmentView(String email) {

        if (mResetCompleteFragment != null) {

            mResetCompleteFragment.updateEmail(email);
        }
    }

    public void showSignInError(RetrofitError error) {

        // "e1" is logged on every call and "e2" only when the sign-in page exists, so the log
        // shows whether the error reached the page.
        logger.error("e1");

        if (mSignInFragment != null) {

            logger.error("e2");

            mSignInFragment.showError(error);
        }
    }

    /**
     * The error argument is not read; any failure shows the same generic error on the
     * forgot-password page.
     */
    public void showForgotError(Exception error) {

        if (mForgotPasswordFragment != null) {

            mForgotPasswordFragment.doGenericError();
        }
    }
}
