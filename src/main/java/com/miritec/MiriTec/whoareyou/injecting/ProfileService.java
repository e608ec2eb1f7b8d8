/*
 * Wraps the account API calls for the signed-in user: photo upload, profile edit, sign-out,
 * profile refresh and push device registration. Each call builds a request body, sends it through
 * MiriTecApi with a Retrofit callback, stores results in preferences through Utils, and then
 * reports to whichever listener was set through the setters, skipping it when none is set. The
 * overloads that take an Activity show the inherited progress dialog and dismiss it in both
 * callback branches. Refreshes and the Activity photo upload share the refreshing flag and the
 * refreshSession counter, so refreshUser does nothing while either one is in flight.
 */
package com.miritec.MiriTec.whoareyou.injecting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.Session;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.miritec.AccountBody;
import com.miritec.MiriTec.api.miritec.LogOutBody;
import com.miritec.MiriTec.api.miritec.MiriTecApi;
import com.miritec.MiriTec.api.miritec.RegisterDeviceBody;
import com.miritec.MiriTec.listener.ProfileChangedListener;
import com.miritec.MiriTec.model.ProfilePhoto;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.model.post.UserInfo;
import com.miritec.MiriTec.util.Utils;
import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileService extends AbstaractProgressService {

    private static final Logger logger = LoggerFactory.getLogger(ProfileService.class);

    private final Context context;
    private final MiriTecApi miriTecApi;
    /**
     * True while a refresh or an Activity photo upload is running; refreshUser returns at once
     * while it is set.
     */
    private volatile boolean refreshing;
    /**
     * Bumped by each refresh and photo upload. A refresh, done or failed, clears the flag only if
     * no newer session has started since.
     */
    private volatile int refreshSession = 0;
    private ProfileChangedListener profileChangedListener;
    private PhotoUpdatedListener photoUpdatedListener;
    private RequestListener requestListener;

    public ProfileService(Context context, MiriTecApi miriTecApi) {
        this.context = context;
        this.miriTecApi = miriTecApi;
    }

    /**
     * Marks the upload as a session so refreshUser holds off, shows an uploading dialog, and
     * forwards the outcome to photoUpdatedListener.
     */
    public void uploadProfilePhoto(Activity lActivity, User user, Bitmap profilePhoto) {
        logger.debug("upload profile photo");

        refreshing = true;
        // Bumping the counter means an older refresh that returns later finds a different session
        // number and leaves refreshing set until this upload ends.
        refreshSession++;

        startProgress(lActivity, R.string.uploading);

        uploadProfilePhoto(user, profilePhoto, new PhotoUpdatedListener() {
            @Override
            public void onPhotoUpdated(String profilePhotoUrl) {
                // The flag is cleared before the dialog goes away and the listener is told, in
                // both branches, so the listener can start a refresh straight away.
                refreshing = false;
                finishProgress();
                if (photoUpdatedListener != null) {
                    photoUpdatedListener.onPhotoUpdated(profilePhotoUrl);
                }
            }

            @Override
            public void onPhotoUpdatedFailure(RetrofitError error) {
                refreshing = false;
                finishProgress();
                if (photoUpdatedListener != null) {
                    photoUpdatedListener.onPhotoUpdatedFailure(error);
                }
            }
        });
    }

    /**
     * Sends the bitmap inside an AccountBody for the given user. On success the large photo URL is
     * stored in preferences before the listener hears of it. This overload shows no dialog and
     * leaves the refresh flag alone. The listener must be non-null, because both branches call it
     * directly.
     */
    public void uploadProfilePhoto(User user, Bitmap profilePhoto, final PhotoUpdatedListener listener) {
        UserInfo ui = new UserInfo();
        ui.setProfilePhoto(profilePhoto);
        AccountBody accountBody = new AccountBody();
        accountBody.setUser(ui);
        miriTecApi.uploadPhoto(user.getUserId(), user.getAuthToken(), accountBody, new Callback<ProfilePhoto>() {
            @Override
            public void success(ProfilePhoto profilePhoto, Response response) {
                Utils.storeProfilePhotoUrl(context, profilePhoto.getLargeUrl());
                listener.onPhotoUpdated(profilePhoto.getLargeUrl());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                listener.onPhotoUpdatedFailure(retrofitError);
            }
        });
    }

    /**
     * Sends only the edited fields, then copies the same values into the user object and saves it
     * to preferences, but only on success. Nothing local changes on failure.
     */
    public void updateProfile(Activity lActivity, final User user, final String firstName, final String lastName, final String email, final String phone, final String company) {
        startProgress(lActivity);

        Map<String, String> fields = new HashMap<String, String>();
        final String userType;
        // Example: a landlord yields keys such as landlord[email] plus the path segment landlords;
        // any other user yields user[email] and users. The company is sent only for landlords, but
        // it is stored as the business name on success for either kind of user.
        if (user.isLandlord()) {
            fields.put("landlord[business_name]", company);
            fields.put("landlord[email]", email);
            fields.put("landlord[first_name]", firstName);
            fields.put("landlord[last_name]", lastName);
            fields.put("landlord[phone]", phone);
            userType = "landlords";
        } else {
            fields.put("user[email]", email);
            fields.put("user[first_name]", firstName);
            fields.put("user[last_name]", lastName);
            fields.put("user[phone]", phone);
            userType = "users";
        }

        miriTecApi.editAccount(userType, user.getUserId(), user.getAuthenticationToken(), fields, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                user.setFirstName(firstName);
                user.setLastName(lastName);
                user.setEmail(email);
                user.setPhone(phone);
                user.setBusinessName(company);
                Utils.storeUserInUserPreferences(context, user);
                finishProgress();
                if (requestListener != null) {
                    requestListener.done();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                finishProgress();
                if (requestListener != null) {
                    requestListener.error(retrofitError);
                }
            }
        });
    }

    /**
     * Resets the unread count to zero and moves the UI to the default screen before the network
     * call. It then clears local state without waiting for the server's answer. The dialog is
     * dismissed whichever way the call ends.
     */
    public void signOut(Activity lActivity) {
        startProgress(lActivity);

        if (profileChangedListener != null) {
            profileChangedListener.refreshUnreadThreadCount(0);
            profileChangedListener.openDefaultScreen();
        }

        LogOutBody body = new LogOutBody();
        // The device token is the GCM ID from the push manager, the same value that
        // checkAPIDUpload registers.
        body.setDeviceToken(UAirship.shared().getPushManager().getGcmId());

        // The auth token is read here, when the request is built, which is before the stored user
        // is replaced with null below.
        miriTecApi.signOut(Utils.getAuthToken(context), body, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                finishProgress();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                finishProgress();
            }
        });
        Utils.storeUserInUserPreferences(context, null);
        // Clears the stored device marker that checkAPIDUpload compares against.
        Utils.setAPIDUploaded(null, context);

        // Any active Facebook SDK session is also closed and its cached token cleared.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Fetches the account to update the unread thread count. The listener first gets the cached
     * count, then the server's count, which is also cached. A call made while a refresh or an
     * Activity photo upload is running does nothing.
     */
    public void refreshUser() {
        logger.debug("refreshing 1");
        if (!refreshing) { // only refresh user if we are not already refreshing
            refreshing = true;
            // Example: a refresh takes session 3, and an upload then bumps the counter to 4. When
            // the refresh returns, 3 no longer matches 4, so refreshing stays true until the
            // upload clears it.
            int myRefreshSession = ++refreshSession;

            if (myRefreshSession == refreshSession) {
                final String authToken = Utils.getAuthToken(context);
                if (profileChangedListener != null) {
                    // set unread thread count to cached count while we retrieve it from the server via api call
                    profileChangedListener.refreshUnreadThreadCount(Utils.getUnreadThreadCount(context));
                }
                if (authToken != null) {
                    miriTecApi.getAccount(authToken, new Callback<User>() {
                        @Override
                        public void success(User user, Response response) {
                            if (profileChangedListener != null) {
                                int unreadThreadCount;
                                // A null account body counts as zero unread threads.
                                if (user == null) {
                                    unreadThreadCount = 0;
                                } else {
                                    unreadThreadCount = user.getRenterUnreadThreadsCount();
                                }
                                profileChangedListener.refreshUnreadThreadCount(unreadThreadCount);
                                // The count is cached only when a listener is set; without one
                                // nothing is stored.
                                Utils.storeUnreadThreadCount(context, unreadThreadCount);
                            }
                            // The flag is cleared here even when no listener is set, unless an
                            // upload started since.
                            if (myRefreshSession == refreshSession) {
                                refreshing = false; // allow profileService to start another refresh
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // On failure the listener is not told, so it keeps the cached count it
                            // was given before the request.
                            retrofitError.printStackTrace();
                            if (myRefreshSession == refreshSession) {
                                refreshing = false; // allow profileService to start another refresh
                                logger.error("Error refreshing user profile.", retrofitError);
                            }
                        }
                    });
                } else {
                    logger.debug("authToken is null");
                    // With no token no request is made, so the flag is cleared here and the next
                    // call can try again.
                    refreshing = false;
                }
            }
        }
    }

    public void openMessages() {
    }

    /**
     * Registers this device's GCM ID for push once for each ID and user pair. It needs an ID, an
     * auth token and a positive user ID; otherwise it does nothing.
     */
    public void checkAPIDUpload() {
        final String authToken = Utils.getAuthToken(context);
        long userId = Utils.getUserId(context);
        String apid = UAirship.shared().getPushManager().getGcmId();
        logger.debug("APID " + apid);
        if (apid != null && authToken != null && userId > 0) {
            String lastApid = Utils.getAPIDUploaded(context);
            // The marker joins ID and user, for example an ID abc and user 42 give "abc 42".
            // Changing either part makes it differ from the stored marker, which triggers a new
            // registration.
            final String token = apid + " " + userId;
            if (!lastApid.equals(token)) {
                logger.debug("registering for push");
                RegisterDeviceBody body = new RegisterDeviceBody();
                body.setDeviceToken(apid);
                miriTecApi.registerDevice(authToken, body, new Callback<JSONObject>() {
                    @Override
                    public void success(JSONObject obj, Response response) {
                        logger.debug("register success");
                        // The marker is saved only after the server accepts the registration, so a
                        // failed attempt is retried on the next call.
                        Utils.setAPIDUploaded(token, context);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        retrofitError.printStackTrace();
                        logger.error("ERROR", retrofitError);
                    }
                });
            }
        }
    }

    /**
     * All three listeners are optional; every callback checks for null before using one.
     */
    public void setProfileChangedListener(ProfileChangedListener profileChangedListener) {
        this.profileChangedListener = profileChangedListener;
    }

    public void setPhotoUpdatedListener(PhotoUpdatedListener photoUpdatedListener) {
        this.photoUpdatedListener = photoUpdatedListener;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }
}
