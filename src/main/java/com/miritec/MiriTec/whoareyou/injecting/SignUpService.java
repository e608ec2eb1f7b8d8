/*
 * Creates accounts and changes passwords, each behind the inherited progress dialog. Account
 * creation sends the form and any Facebook details and saves the returned user. If a photo was
 * given, it then uploads it through the shared ProfileService before reporting. Account outcomes
 * go to the RequestListener through notifyDone and notifyError, which also dismiss the dialog.
 * Password changes report to a separate ChangePasswordListener.
 */
package com.miritec.MiriTec.whoareyou.injecting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.miritec.MiriTec.api.miritec.AccountBody;
import com.miritec.MiriTec.api.miritec.EditAccountBody;
import com.miritec.MiriTec.api.miritec.MiriTecApi;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.model.post.UserInfo;
import com.miritec.MiriTec.util.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpService extends AbstaractProgressService {

    private final Context context;
    private final MiriTecApi miriTecApi;
    private final ProfileService profileService;
    private RequestListener requestListener;
    private ChangePasswordListener changePasswordListener;

    public SignUpService(Context context, MiriTecApi miriTecApi, ProfileService profileService) {
        this.context = context;
        this.miriTecApi = miriTecApi;
        this.profileService = profileService;
    }

    /**
     * The Facebook fields are passed through as given, so a plain email sign-up can leave them
     * null.
     */
    public void createAccount(Activity lActivity, String firstName, String lastName, String phoneNumber, String email, String password, String facebookId, String facebookProfilePhoto, String facebookToken, final Bitmap profilePhoto) {
        startProgress(lActivity);

        UserInfo u = new UserInfo();
        u.setFirstName(firstName);
        u.setLastName(lastName);
        u.setPhone(phoneNumber);
        u.setEmail(email);
        u.setPassword(password);
        u.setFbId(facebookId);
        u.setFbProfilePhotoUrl(facebookProfilePhoto);
        u.setFbToken(facebookToken);
        AccountBody body = new AccountBody();
        body.setUser(u);
        miriTecApi.createAccount(body, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                Utils.storeUserInUserPreferences(context, user);
                // With a photo, the dialog stays up across both requests and is dismissed only
                // when the upload ends. If the account is created but the upload fails, the
                // listener gets an error even though the new user is already stored.
                if (profilePhoto != null) {
                    // The overload without an Activity is used, so ProfileService shows no second
                    // dialog and leaves its refresh flag alone. The user returned by the server
                    // supplies the ID and token for the upload.
                    profileService.uploadProfilePhoto(user, profilePhoto, new PhotoUpdatedListener() {
                        @Override
                        public void onPhotoUpdated(String profilePhotoUrl) {
                            notifyDone();
                        }

                        @Override
                        public void onPhotoUpdatedFailure(RetrofitError error) {
                            notifyError(error);
                        }
                    });
                } else {
                    notifyDone();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                notifyError(retrofitError);
            }
        });
    }

    /**
     * Every account creation outcome ends here or in notifyError. Both dismiss the dialog before
     * telling the listener.
     */
    private void notifyDone() {
        finishProgress();
        if (requestListener != null) {
            requestListener.done();
        }
    }

    private void notifyError(RetrofitError error) {
        finishProgress();
        if (requestListener != null) {
            requestListener.error(error);
        }
    }

    /**
     * Sends the current password, the new password and its confirmation with the user's auth
     * token. Nothing here compares password with verifyPassword, and nothing stored locally
     * changes on success.
     */
    public void changePassword(Activity lActivity, User user, String currentPassword, String password, String verifyPassword) {
        startProgress(lActivity);

        UserInfo u = new UserInfo();
        u.setCurrentPassword(currentPassword);
        u.setPassword(password);
        u.setConfirmPassword(verifyPassword);
        EditAccountBody body = new EditAccountBody();
        body.setUser(u);
        body.setAuthToken(user.getAuthToken());
        miriTecApi.editAccount(user.getUserId(), body, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                finishProgress();
                if (changePasswordListener != null) {
                    changePasswordListener.doneChangingPassword();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                finishProgress();
                if (changePasswordListener != null) {
                    changePasswordListener.errorChangingPassword(retrofitError);
                }
            }
        });
    }


    /**
     * Both listeners are optional and are checked for null before each call.
     */
    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setChangePasswordListener(ChangePasswordListener changePasswordListener) {
        this.changePasswordListener = changePasswordListener;
    }
}
