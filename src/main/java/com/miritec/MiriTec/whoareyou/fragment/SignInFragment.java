/*
 * Signs the user in either with email and password or through Facebook. The email path validates
 * both fields and calls the sign-in service; invalid input gives vibration, a shake of the dialog
 * and an error sound instead. The Facebook path reuses an open active session or opens one asking
 * for public_profile and email, and every state change goes through logInCallback to
 * onLogInSessionStateChanged. Once the session is open it requests the user's /me fields, then
 * posts the email, access token and id through mHandler to the sign-in service. The newInstance
 * flag starts the Facebook flow as soon as the fragment is created.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.util.ValidationUtils;
import com.miritec.MiriTec.whoareyou.SignInActivity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class SignInFragment extends Fragment implements View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger(SignInFragment.class);
    private LinearLayout mFacebookButton;
    private EditText mPasswordText;
    private EditText mUserNameText;
    private Button mLogInButton;
    private Button mCancelButton;
    private ImageView mQuestionButton;
    private ImageView mClearButton;
    private ViewGroup mDialog;
    /**
     * Created in onCreate; used to post Graph results back to the thread that created it.
     */
    private Handler mHandler;

    /**
     * One callback instance is passed to openActiveSession, so every Facebook state change is
     * funnelled into the same handler.
     */
    private final Session.StatusCallback logInCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onLogInSessionStateChanged(state, exception);
        }
    };

    /**
     * Create a new instance of this fragment.
     * @param requestFbLogIn - Set to 'true' to auto-launch facebook log in
     * @return New instance of this fragment
     */
    public static SignInFragment newInstance(boolean requestFbLogIn) {
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        // Read back in onCreate, where it defaults to false.
        args.putBoolean("EXTRA_IMMEDIATE_FB_LOGIN", requestFbLogIn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();

        // getArguments must be non-null, so the fragment has to be built with newInstance. The
        // activity is attached by onCreate, so doFacebookLogin can proceed.
        if (getArguments().getBoolean("EXTRA_IMMEDIATE_FB_LOGIN", false)) {
            doFacebookLogin();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        // Get references to all of our views
        mUserNameText = (EditText) view.findViewById(R.id.log_in_email_text);
        mPasswordText = (EditText) view.findViewById(R.id.log_in_password_text);
        // The keyboard's Done action on the password field runs the same login as the button; only
        // DONE is reported as handled, so other actions keep their default behaviour.
        mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean actionHandled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                    actionHandled = true;
                }
                return actionHandled;
            }
        });

        mFacebookButton = (LinearLayout) view.findViewById(R.id.log_in_facebook_button);
        mFacebookButton.setOnClickListener(this);
        mLogInButton = (Button) view.findViewById(R.id.log_in_log_in_button);
        mLogInButton.setOnClickListener(this);
        mCancelButton = (Button) view.findViewById(R.id.log_in_cancel_button);
        mCancelButton.setOnClickListener(this);
        mQuestionButton = (ImageView)view.findViewById(R.id.log_in_question_button);
        mQuestionButton.setOnClickListener(this);
        mClearButton = (ImageView)view.findViewById(R.id.log_in_clear_button);
        mClearButton.setOnClickListener(this);
        mDialog = (ViewGroup) view.findViewById(R.id.log_in_dialog);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.log_in_facebook_button:
                doFacebookLogin();
                break;

            case R.id.log_in_cancel_button:
                doCancel();
                break;

            case R.id.log_in_question_button:
                doForgotPassword();
                break;

            case R.id.log_in_clear_button:
                doClearEmail();
                break;

            case R.id.log_in_log_in_button:
                doLogin();
                break;
        }
    }

    private void doClearEmail() {
        mUserNameText.setText("");
    }

    private void doLogin() {
        // Both fields must pass; if either fails, no sign-in call is made and the error feedback
        // runs.
        if (ValidationUtils.isEmailAddressValid(mUserNameText.getText().toString())
            && ValidationUtils.isPasswordValid(mPasswordText.getText())) {

            MiriTecApplication.getConfiguration().getSignInService()
                    .logIn(getActivity(), mUserNameText.getText().toString(),
                            mPasswordText.getText().toString());
        } else {
            doGenericError();
        }
    }

    private void onFacebookSignInComplete(String email, String token, String id) {
        MiriTecApplication.getConfiguration().getSignInService()
            .logIn(getActivity(), email, token, id);
    }

    private void doForgotPassword() {
        Activity activity = getActivity();
        if ((activity != null) && (activity instanceof SignInActivity)) {
            SignInActivity signInActivity = (SignInActivity)activity;
            signInActivity.forgotPassword();
        }
    }

    /**
     * Accepts null: the error is logged only when present, and the generic feedback always runs.
     */
    public void showError(RetrofitError e) {
        if (e != null) {
            logger.error("Error trying to sign in.", e);
        }
        doGenericError();
    }

    private void doFacebookLogin() {
        Activity activity = getActivity();
        if (activity != null) {
            Session session = Session.getActiveSession();
            // An already-open session skips the login UI and goes straight to the user-info fetch.
            if (session != null && session.isOpened()) {
                onLogInSessionStateChanged(session.getState(), null);
            } else {
                List<String> permissions = new ArrayList<String>(2);
                permissions.add("public_profile");
                permissions.add("email");
                // Passing true allows the Facebook login UI to appear; the outcome arrives later
                // through logInCallback.
                Session.openActiveSession(activity, true, permissions, logInCallback);
            }
        }
    }

    /**
     * An exception is only logged, an open session starts the user-info fetch, a closed one clears
     * the stored user, and any other state is ignored.
     */
    private void onLogInSessionStateChanged(SessionState state, Exception exception) {
        Context context = getActivity();
        if (exception != null) {
            Log.e(SignUpFragment.class.getSimpleName(), "Error logging into Facebook", exception);
        } else if (state.isOpened()) {
            fetchUserInfoForLogIn();
        } else if (state.isClosed()) {
            // Clear the stored user once the session is closed.
            if (context != null) {
                Utils.storeUserInUserPreferences(context, null);
            }
        }
    }

    private void fetchUserInfoForLogIn() {
        Bundle params = new Bundle();
        params.putString("fields", "id,first_name,last_name,email,picture.width(300).height(300)");
        Request request = new Request(Session.getActiveSession(), "/me", params,
            HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Session session = Session.getActiveSession();
                // Failed responses, and those belonging to a session that has since been replaced,
                // are dropped.
                if (session != null && response.getRequest().getSession() == session && response.getError() == null) {
                    GraphObject obj = response.getGraphObject();
                    final String email = (String) obj.getProperty("email");
                    final String token = session.getAccessToken();
                    final String id = (String) obj.getProperty("id");

                    // Runs the sign-in on the handler's thread rather than in the Graph callback;
                    // nothing is sent when onCreate has not set the handler.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onFacebookSignInComplete(email, token, id);
                            }
                        });
                    }
                }
            }
        });
        request.executeAsync();
    }

    private void doGenericError() {
        // Feedback for invalid input or failed sign-in: two vibrate calls, a shake of the dialog
        // group and the error sound.
        ValidationUtils.vibrateDevice(mLogInButton.getContext(), 400);
        ValidationUtils.vibrateDevice(mCancelButton.getContext(), 400);
        ValidationUtils.shakeViewsForError(mLogInButton.getContext(), mDialog);
        Utils.playSound(mLogInButton.getContext(), R.raw.error);
    }

    /**
     * What cancel does is decided by the host activity's back handling.
     */
    private void doCancel() {
        // Delegate to the activity's back press handler
        getActivity().onBackPressed();
    }
}
