/*
 * A sign-up screen that offers three routes: Facebook, email and logging in to an existing
 * account. The Facebook route opens or reuses the active session with the public_profile and email
 * permissions. It then fetches /me asynchronously and posts the profile values through mHandler to
 * start EmailSignUpActivity, with whatever fields came back as extras. The email and log-in routes
 * start activities for a result. On RESULT_OK, the next step depends on the host activity:
 * MainActivity goes to explore, SignUpActivity gets onItemClick, and MoreActivity has this
 * fragment removed. isShowed is true only between onResume and onPause, and allowBackPressed
 * reports it.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.moreinfo.MoreActivity;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.whoareyou.EmailSignUpActivity;
import com.miritec.MiriTec.whoareyou.SignInActivity;
import com.miritec.MiriTec.whoareyou.SignUpActivity;
import com.miritec.MiriTec.widget.CustomFontButton;
import com.miritec.MiriTec.widget.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpContactFragment extends Fragment
                                   implements View.OnClickListener {
    /**
     * Public tag string equal to this class's fully qualified name.
     */
    public static final String FRAGMENT_CONTENT_TAG = SignUpContactFragment.class.getName();
    /**
     * Both request codes get the same handling in onActivityResult; they only separate these
     * results from any other request.
     */
    private static final int REQUEST_CODE_SIGN_UP_EMAIL = 1;
    private static final int REQUEST_CODE_LOG_IN = 2;
    private CustomFontButton mEmailButton;
    private LinearLayout mFacebookButton;
    private CustomFontTextView mLogInView;
    private boolean isShowed;
    /**
     * Created in onCreateView, so it is bound to the looper of the thread that builds the view;
     * the Graph callback posts its results through it.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_sign_up_contact, container, false);
        mHandler = new Handler();
        mFacebookButton = (LinearLayout)root.findViewById(R.id.sign_up_fb_button);
        mFacebookButton.setOnClickListener(this);
        mEmailButton = (CustomFontButton)root.findViewById(R.id.sign_up_email_button);
        mEmailButton.setOnClickListener(this);
        mLogInView = (CustomFontTextView)root.findViewById(R.id.log_in_to_your_account);
        mLogInView.setOnClickListener(this);
        
        // hide actionbar
        Activity activity = getActivity();
        if (activity != null) {
        	ActionBar actionBar = activity.getActionBar();
        	if (actionBar != null) {
    			actionBar.hide();
        	}
        }

    	String logInViewText = getString(R.string.sign_up_footer_text);
    	// Wrapping the footer string in a Spannable lets a gray_19 foreground colour be applied to
    	// part of it before it is set on mLogInView.
    	Spannable wordtoSpan = new SpannableString(logInViewText);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_19)),  
        		logInViewText.indexOf("or"), 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLogInView.setText(wordtoSpan);
        
        return root;
    }
	
	public static SignUpContactFragment newInstance() {
		return new SignUpContactFragment();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume: MoreActivity content is disabled exactly while this fragment is
		// resumed, so removing either call would leave it stuck in one state.
		isShowed = false;
		Activity activity = getActivity();
		if (activity instanceof MoreActivity) {
			((MoreActivity)activity).setContentEnabled(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isShowed = true;
		Activity activity = getActivity();
		if (activity instanceof MoreActivity) {
			((MoreActivity)activity).setContentEnabled(false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes are ignored, so backing out of sign-in or
		// email sign-up leaves this screen as it is.
		if (resultCode == Activity.RESULT_OK && 
			(requestCode == REQUEST_CODE_SIGN_UP_EMAIL ||
			 requestCode == REQUEST_CODE_LOG_IN)) {
			Activity a = getActivity();
			if (a != null && a instanceof MainActivity) {
				MainActivity m = (MainActivity)a;
				m.navigateToExplore();
			} else if (a != null && a instanceof SignUpActivity) {
				SignUpActivity s = (SignUpActivity)a;
				// The SignUpActivity handler is called with null views and position and id of 0.
				s.onItemClick(null, null, 0, 0);
			} else if (a != null && a instanceof MoreActivity) {
				// Inside MoreActivity this fragment is an overlay, so a successful result simply
				// removes it.
				closeFragment();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.sign_up_fb_button:
			signUpByFacebook();
			break;
		case R.id.sign_up_email_button:
			signUpByEmail();
			break;
		case R.id.log_in_to_your_account:
			logIn();
			break;
		}
	}
	
	/**
	 * Back is allowed only while resumed; after onPause this returns false.
	 */
	public boolean allowBackPressed() {
		return isShowed;
	}
	
	public void closeFragment() {
    	FragmentActivity activity = getActivity();
    	// Removal is skipped when there is no activity or the fragment is detached; commit only
    	// schedules the transaction on the activity's fragment manager.
    	if (activity != null && !isDetached()) {
	    	activity.getSupportFragmentManager()
	    			.beginTransaction()
	    			.remove(this)
	    			.commit();
    	}
	}
	
	private void logIn() {
		Activity activity = getActivity();
		if (activity != null) {
			Intent i = new Intent(activity, SignInActivity.class);
			// Started from the fragment rather than the activity so the result comes back to this
			// fragment's onActivityResult.
			startActivityForResult(i, REQUEST_CODE_LOG_IN);
		}
	}
	
	private void signUpByEmail() {
		// All-null arguments mean no extras at all, so EmailSignUpActivity starts with empty
		// fields.
		signUpByEmail(null, null, null, null, null, null);
	}
	
	/**
	 * Each extra is added only when non-null, so a Facebook profile without an email yields an
	 * intent with no EXTRA_EMAIL key rather than a null value.
	 */
	private void signUpByEmail(String firstName, String lastName, String email,
							   String fbId, String picture, String token) {
		Activity activity = getActivity();
		if (activity != null) {
			Intent i = new Intent(activity, EmailSignUpActivity.class);
			if (firstName != null) i.putExtra("EXTRA_FIRST_NAME", firstName);
			if (lastName != null) i.putExtra("EXTRA_LAST_NAME", lastName);
			if (email != null) i.putExtra("EXTRA_EMAIL", email);
			if (fbId != null) i.putExtra("EXTRA_FACEBOOK_ID", fbId);
			if (picture != null) i.putExtra("EXTRA_FACEBOOK_PICTURE", picture);
			if (token != null) i.putExtra("EXTRA_FACEBOOK_TOKEN", token);
			startActivityForResult(i, REQUEST_CODE_SIGN_UP_EMAIL);
		}
	}
	
	private void signUpByFacebook() {
		Activity activity = getActivity();
		if (activity != null) {
			Session session = Session.getActiveSession();
			// A missing or unopened session opens a new active session with login UI allowed; an
			// already open one goes straight to the state handler, so no second login prompt
			// appears.
			if (session == null || !session.isOpened()) {
				List<String> permissions = new ArrayList<String>(2);
				permissions.add("public_profile");
				permissions.add("email");
				Session.openActiveSession(activity, true, permissions,  signUpCallback);
			} else {
				onSignUpSessionStateChanged(session, session.getState(), null);
			}
		}
	}
	
    /**
     * The status callback may fire several times as the session changes state; each call goes
     * through the same handler.
     */
    private final Session.StatusCallback signUpCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSignUpSessionStateChanged(session, state, exception);
		}
    };

    /**
     * An exception is logged and ends the flow, an open state fetches the profile, and a closed
     * state clears the stored user. Other states, such as opening, do nothing.
     */
    private void onSignUpSessionStateChanged(Session session, SessionState state, Exception exception) {
		if (exception != null) {
			Log.e(SignUpContactFragment.class.getSimpleName(),"Error logging into Facebook", exception);
			return;
		} else if (state.isOpened()) {
			fetchUserInfoForSignUp();
		} else if (state.isClosed()) {
			// Clear local user
			Utils.storeUserInUserPreferences(mEmailButton.getContext(), null);
		}
	}
    
    private void fetchUserInfoForSignUp() {
    	Bundle params = new Bundle();
    	// The picture is requested at 300×300 alongside the id, names and email.
    	params.putString("fields", "id,first_name,last_name,email,picture.width(300).height(300)");
    	Request request = new Request(Session.getActiveSession(), 
				      "/me", params, HttpMethod.GET, new Request.Callback() {
		    public void onCompleted(Response response) {
		    	Session session = Session.getActiveSession();
		        // Drops the response if it failed or if the active session has been replaced since
		        // the request was built. The session check is an identity comparison.
		        if (response.getRequest().getSession() == session && response.getError() == null) {
			    	GraphObject obj = response.getGraphObject();
			    	final String firstName = (String)obj.getProperty("first_name");
			    	final String lastName = (String)obj.getProperty("last_name");
			    	final String email = (String)obj.getProperty("email");
			    	// The picture field nests its URL under "data"; a missing or malformed "data"
			    	// leaves picture null, and sign-up still goes ahead.
			    	JSONObject pictureObj = (JSONObject)obj.getProperty("picture");
			    	JSONObject data = null;
			    	if (pictureObj != null) {
			    		try {
							data = pictureObj.getJSONObject("data");
						} catch (JSONException e) {
							Log.e(SignUpContactFragment.class.getSimpleName(),"Error parsing Facebook response for picture.", e);
						}
			    	}
			    	String p = null;
					if (data != null) {
						// The null fallback makes a missing url come through as null, not an empty
						// string, so no picture extra is added.
						p = data.optString("url", null);
					}
					final String picture = p;
					// The token comes from the current active session, which the identity check
					// above has shown is the one the request was made with.
					final String token = session.getAccessToken();
					final String id =(String)obj.getProperty("id");
					// The activity launch is handed to mHandler so it runs on the thread that
					// created the handler in onCreateView.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
                            signUpByEmail(firstName, lastName, email, id, picture, token);						
						}
					});
		        }
		    }
    	});
    	// Returns at once; the profile arrives later in onCompleted.
    	request.executeAsync();
    }
}
