/*
 * Runs a two-page, non-swipeable pager whose fragments call back into the activity. The first page
 * passes name, phone and photo to captureUserNameAndNumber, which stores them and moves to the
 * credentials page. That page calls createAccount, which sends the stored values, the email and
 * password, and the Facebook extras to the shared sign-up service. The service answers through
 * done or error, and the activity is registered as its listener only between onResume and onPause.
 * Back on the credentials page returns to the first page instead of leaving.
 */
package com.miritec.MiriTec.whoareyou;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.whoareyou.adapter.EmailSignUpAdapter;
import com.miritec.MiriTec.whoareyou.fragment.CredentialsFragment;
import com.miritec.MiriTec.whoareyou.injecting.RequestListener;
import com.miritec.MiriTec.widget.SwipeEnabledPager;

import retrofit.RetrofitError;

/**
 * Two steps: name, phone and photo, then email and password. The extras come from a Facebook
 * sign-up and may be missing. Returns RESULT_OK once the account is created.
 */
public class EmailSignUpActivity extends BaseActivity implements RequestListener, ViewPager.OnPageChangeListener {

    /**
     * Keys of optional extras, which read as null when absent. First name, last name, email and
     * picture prefill the pages through the adapter. The Facebook id, picture and token go to
     * createAccount.
     */
    public static final String EXTRA_FIRST_NAME = "EXTRA_FIRST_NAME";
    public static final String EXTRA_LAST_NAME = "EXTRA_LAST_NAME";
    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_FACEBOOK_ID = "EXTRA_FACEBOOK_ID";
    public static final String EXTRA_FACEBOOK_PICTURE = "EXTRA_FACEBOOK_PICTURE";
    public static final String EXTRA_FACEBOOK_TOKEN = "EXTRA_FACEBOOK_TOKEN";

    private SwipeEnabledPager mPager;
    private EmailSignUpAdapter mAdapter;

    /**
     * Filled only by captureUserNameAndNumber. createAccount sends whatever they hold, which is
     * null if that call never happened.
     */
    private String mFirstName;
    private String mLastName;
    private String mPhone;
    private Bitmap mProfileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_sign_up);
        hideActionBar();
        mAdapter = new EmailSignUpAdapter(getSupportFragmentManager(),
                getIntent().getStringExtra(EXTRA_FIRST_NAME), getIntent().getStringExtra(EXTRA_LAST_NAME),
                getIntent().getStringExtra(EXTRA_EMAIL), getIntent().getStringExtra(EXTRA_FACEBOOK_PICTURE));
        mPager = (SwipeEnabledPager) findViewById(R.id.email_sign_up_pager);
        // With swiping off, pages change only through captureUserNameAndNumber and back. The first
        // page's data is therefore captured before the credentials page appears.
        mPager.setSwipeEnabled(false);
        mPager.setAdapter(mAdapter);
        // Each page change runs onPageSelected, which is where the credentials fields get their
        // focus back.
        mPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared again in onPause, so the service's answers reach this activity only while it is
        // resumed.
        MiriTecApplication.getConfiguration().getSignUpService().setRequestListener(this);
    }

    /**
     * CredentialsFragment makes its fields unfocusable on every resume, so they are given back
     * after it resumed when its page shows.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Replays the selection for the current page, so a credentials page that is current when
        // the activity returns or is recreated gets focusable fields again. On the first page the
        // call does nothing.
        onPageSelected(mPager.getCurrentItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiriTecApplication.getConfiguration().getSignUpService().setRequestListener(null);
    }

    @Override
    public void onBackPressed() {
        // Back from the credentials page goes to the first page, which keeps the captured values.
        // Only the first page lets back leave.
        if (mPager.getCurrentItem() == EmailSignUpAdapter.CREDENTIALS_FRAGMENT) {
            mPager.setCurrentItem(EmailSignUpAdapter.NAME_AND_NUMBER_FRAGMENT);
        } else {
            super.onBackPressed();
        }
    }

    public void captureUserNameAndNumber(String firstName, String lastName, String phone, Bitmap profileImage) {
        mFirstName = firstName;
        mLastName = lastName;
        mPhone = phone;
        mProfileImage = profileImage;
        // Moving here triggers onPageSelected, which makes the credentials fields focusable.
        mPager.setCurrentItem(EmailSignUpAdapter.CREDENTIALS_FRAGMENT);
    }

    public void createAccount(String email, String password) {
        // Relies on the fields set by captureUserNameAndNumber, so it must follow that call. The
        // Facebook values are read fresh from the intent each time.
        MiriTecApplication.getConfiguration().getSignUpService().createAccount(this, mFirstName, mLastName,
                mPhone, email, password, getIntent().getStringExtra(EXTRA_FACEBOOK_ID),
                getIntent().getStringExtra(EXTRA_FACEBOOK_PICTURE), getIntent().getStringExtra(EXTRA_FACEBOOK_TOKEN),
                mProfileImage);
    }

    @Override
    public void done() {
        // RESULT_OK tells the starting screen that the account now exists.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void error(RetrofitError retrofitError) {
        // Only a toast: the pager stays on the credentials page, so the user can submit again.
        Toast.makeText(this, R.string.error_try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageSelected(int position) {
        // Only the credentials page needs its fields made focusable. Other positions are ignored.
        if (position == EmailSignUpAdapter.CREDENTIALS_FRAGMENT) {
            ((CredentialsFragment) mAdapter.getItem(position)).setFieldsFocusable(true, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
