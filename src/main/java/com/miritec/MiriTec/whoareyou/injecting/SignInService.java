/*
 * Signs a user in with an email and password or with Facebook credentials, and requests a password
 * change for an email address. Both sign-in paths show the progress dialog and share one callback,
 * which saves the returned user to preferences, dismisses the dialog and notifies the listener set
 * through setSignInListener. The reset request shows no dialog and reports to the same listener.
 */
package com.miritec.MiriTec.whoareyou.injecting;

import android.app.Activity;
import android.content.Context;

import com.miritec.MiriTec.api.miritec.AccountBody;
import com.miritec.MiriTec.api.miritec.FacebookLogInBody;
import com.miritec.MiriTec.api.miritec.LogInBody;
import com.miritec.MiriTec.api.miritec.MiriTecApi;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.model.post.UserInfo;
import com.miritec.MiriTec.model.post.UserLogin;
import com.miritec.MiriTec.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignInService extends AbstaractProgressService {
    private static final Logger logger = LoggerFactory.getLogger(SignInService.class);

    private final Context context;
    private final MiriTecApi miriTecApi;
    private SignInListener signInListener;

    public SignInService(Context context, MiriTecApi miriTecApi) {
        this.context = context;
        this.miriTecApi = miriTecApi;
    }

    /**
     * The username is sent as the email field of the login body.
     */
    public void logIn(Activity lActivity, String username, String password) {
        startProgress(lActivity);

        UserInfo ui = new UserInfo();
        ui.setEmail(username);
        ui.setPassword(password);
        LogInBody body = new LogInBody();
        body.setUserLogin(ui);
        miriTecApi.signIn(body, responseCallback);
    }

    /**
     * No dialog is shown and no user is stored here. On success the listener gets back the same
     * email that was passed in. On failure it gets the error through showResetError.
     */
    public void resetPassword(final String email) {
        UserInfo user = new UserInfo();
        user.setEmail(email);
        AccountBody accountBody = new AccountBody();
        accountBody.setUser(user);
        miriTecApi.requestChangePassword(accountBody, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                if (signInListener != null) {
                    signInListener.updateResetFragmentView(email);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (signInListener != null) {
                    signInListener.showResetError(retrofitError);
                }
            }
        });
    }

    /**
     * Facebook sign-in sends the email, access token and Facebook ID together. Its outcome goes
     * through the same callback as password sign-in.
     */
    public void logIn(Activity lActivity, String email, String token, String facebookId) {
        startProgress(lActivity);

        UserLogin ui = new UserLogin();
        ui.setEmail(email);
        ui.setFacebookAccessToken(token);
        ui.setFacebookId(facebookId);
        FacebookLogInBody body = new FacebookLogInBody();
        body.setUserLogin(ui);
        miriTecApi.signInWithFacebook(body, responseCallback);
    }

    /**
     * Shared by both logIn overloads, so only one sign-in should be in flight at a time for the
     * dialog to be dismissed correctly. The user is stored before the dialog is dismissed and the
     * listener is told.
     */
    private Callback<User> responseCallback = new Callback<User>() {
        @Override
        public void success(User user, Response response) {
            Utils.storeUserInUserPreferences(context, user);
            finishProgress();
            if (signInListener != null) {
                signInListener.signInComplete();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            finishProgress();
            if (signInListener != null) {
                signInListener.showSignInError(retrofitError);
            }
        }
    };

    public void setSignInListener(SignInListener signInListener) {
        this.signInListener = signInListener;
    }
}
