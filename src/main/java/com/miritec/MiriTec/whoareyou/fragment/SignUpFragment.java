/*
 * A sign-up landing screen: a ViewPager carousel with a circle page indicator, above the same
 * Facebook, email and log-in routes. Selecting a page drives that slide's animation and resets the
 * other slide's. Page 1 scales the new-message view up and then, through
 * mNewMessageScaleUpListener, back down. Page 2 replays the sync frame animation from its first
 * frame, and page 0 resets both. The Facebook flow opens or reuses the active session, fetches
 * /me, and posts the results through mHandler to start EmailSignUpActivity with extras. A
 * RESULT_OK from sign-up or log-in sends MainActivity to explore or calls SignUpActivity's
 * onItemClick.
 */
package com.miritec.MiriTec.whoareyou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.whoareyou.EmailSignUpActivity;
import com.miritec.MiriTec.whoareyou.SignInActivity;
import com.miritec.MiriTec.whoareyou.SignUpActivity;
import com.miritec.MiriTec.whoareyou.adapter.CarouselPagerAdapter;
import com.miritec.MiriTec.widget.ButtonAccessibilityLinearLayout;
import com.miritec.MiriTec.widget.CustomFontButton;
import com.miritec.MiriTec.widget.CustomFontTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends Fragment
                            implements View.OnClickListener,
						               ViewPager.OnPageChangeListener {
	private ViewPager mSignUpPager;
	private CirclePageIndicator mTitleIndicator;
	private ButtonAccessibilityLinearLayout mFacebookButton;
	private CustomFontButton mEmailButton;
	private CustomFontTextView mLogInView;
	private CarouselPagerAdapter mCarouselAdapter;
	private static final int REQUEST_CODE_SIGN_UP_EMAIL = 1;
	private static final int REQUEST_CODE_LOG_IN = 2;
	/**
	 * Bound to the looper of the thread that runs onCreateView; used to bring Graph results back
	 * before launching an activity.
	 */
	private Handler mHandler;
	
	// Animation
	private View mSyncImageView;
	/**
	 * Animated views are fetched from the adapter only when pages 1 and 2 are selected; until then
	 * they are null and the reset methods skip them.
	 */
	private View mNewMessageView;
	private AnimationDrawable mSyncAnim;
	private Animation mNewMessageScaleUpAnim;
	private Animation mScaleDownAnim;
    /**
     * Chains the two scale animations: when the scale-up ends, the same view receives
     * mScaleDownAnim. It reads mNewMessageView at that moment, so it animates whichever view page
     * 1 last assigned.
     */
    private Animation.AnimationListener mNewMessageScaleUpListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
            startAnimation(mNewMessageView, mScaleDownAnim);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	mHandler = new Handler();
        View root = inflater.inflate(R.layout.fragment_sign_up, container, false);
        mSignUpPager = (ViewPager)root.findViewById(R.id.sign_up_pager);
        mCarouselAdapter = new CarouselPagerAdapter(root.getContext());
        mSignUpPager.setAdapter(mCarouselAdapter);
        // The carousel starts on slide 0.
        mSignUpPager.setCurrentItem(0);
        mTitleIndicator = (CirclePageIndicator)root.findViewById(R.id.indicator);
        mTitleIndicator.setViewPager(mSignUpPager);
        // setViewPager makes the indicator the pager's page-change listener, so page events are
        // registered on the indicator, which passes them on to this fragment.
        mTitleIndicator.setOnPageChangeListener(this);
        mFacebookButton = (ButtonAccessibilityLinearLayout)root.findViewById(R.id.sign_up_fb_button);
        mFacebookButton.setOnClickListener(this);
        mEmailButton = (CustomFontButton)root.findViewById(R.id.sign_up_email_button);
        mEmailButton.setOnClickListener(this);
        mLogInView = (CustomFontTextView)root.findViewById(R.id.log_in_to_your_account);
        mLogInView.setOnClickListener(this);
        
        Activity activity = getActivity();
        // Both animations are loaded once per view creation; only the scale-up carries a listener,
        // which starts the scale-down.
        mNewMessageScaleUpAnim = AnimationUtils.loadAnimation(activity, R.anim.sign_up_scale_up);
        mNewMessageScaleUpAnim.setAnimationListener(mNewMessageScaleUpListener);

        mScaleDownAnim = AnimationUtils.loadAnimation(activity, R.anim.sign_up_scale_down);
        
        return root;
    }
	
	public static SignUpFragment newInstance() {
		return new SignUpFragment();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && 
			(requestCode == REQUEST_CODE_SIGN_UP_EMAIL ||
			 requestCode == REQUEST_CODE_LOG_IN)) {
			// Unlike the contact screen, there is no MoreActivity branch; any other host activity
			// does nothing on success.
			Activity a = getActivity();
			if (a != null && a instanceof MainActivity) {
				MainActivity m = (MainActivity)a;
				m.navigateToExplore();
			} else if (a != null && a instanceof SignUpActivity) {
				SignUpActivity s = (SignUpActivity)a;
				s.onItemClick(null, null, 0, 0);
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

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int pos) {
		// Each page resets the other slide. For example, swiping from 1 to 2 starts the sync
		// frames and hides the message view; returning to 0 clears both. Positions above 2 do
		// nothing.
		switch(pos) {
		case 0:
			resetMessageAnimatedViews();
			resetSyncAnimatedViews();
			break;
		case 1:
			// Display new message animation
			mNewMessageView = mCarouselAdapter.getNewMessageView();
			if (mNewMessageView != null) {
				startAnimation(mNewMessageView, mNewMessageScaleUpAnim);
			}
            resetSyncAnimatedViews();
			
			break;
		case 2:
            // Start sync frame animation
            mSyncImageView = mCarouselAdapter.getSyngDevicesView();
            if (mSyncImageView != null) {
	            // Resetting the background each time and reading it back as an AnimationDrawable
	            // relies on anim_sync being a frame-animation drawable.
	            mSyncImageView.setBackgroundResource(R.drawable.anim_sync);
	            mSyncAnim = (AnimationDrawable) mSyncImageView.getBackground();
	            mSyncAnim.stop(); //to start from first frame
	            mSyncAnim.selectDrawable(0);
	            mSyncAnim.start();
            }
            resetMessageAnimatedViews();

			break;
		}
	}
	
	/**
	 * Stops the frames and rewinds to frame 0; both fields are set only after page 2 has been
	 * selected once.
	 */
	private void resetSyncAnimatedViews() {
		// Clean up sync animation before scrolling to next slide
		if (mSyncImageView != null && mSyncAnim != null) {
			mSyncAnim.stop();
			mSyncAnim.selectDrawable(0);
		}
	}
	
	/**
	 * Hiding the view keeps its end state from showing on the next visit; startAnimation makes it
	 * visible again.
	 */
	private void resetMessageAnimatedViews() {
		// Clean up message animation before scrolling to next slide
		if (mNewMessageView != null) {
			mNewMessageView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The view is made VISIBLE first because the reset leaves it INVISIBLE; a null view is
	 * ignored.
	 */
	private void startAnimation(View view, Animation animation) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}
	
	private void logIn() {
		Activity activity = getActivity();
		if (activity != null) {
			Intent i = new Intent(activity, SignInActivity.class);
			// Started from the fragment so that REQUEST_CODE_LOG_IN returns to this fragment's
			// onActivityResult.
			startActivityForResult(i, REQUEST_CODE_LOG_IN);
		}
	}
	
	private void signUpByEmail() {
		signUpByEmail(null, null, null, null, null,null);
	}
	
	/**
	 * Null values produce no extra at all; the plain email button passes all nulls and so sends a
	 * bare intent.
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
			// A new session shows the login UI and asks for public_profile and email; an already
			// open session skips straight to fetching the profile.
			if (session == null || !session.isOpened()) {
				List<String> permissions = new ArrayList<String>(2);
				permissions.add("public_profile");
				permissions.add("email");
				Session.openActiveSession(activity, true,permissions,  signUpCallback);
			} else {
				onSignUpSessionStateChanged(session, session.getState(), null);
			}
		}
	}
	
    private final Session.StatusCallback signUpCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSignUpSessionStateChanged(session, state, exception);
		}
    };

    /**
     * Errors are logged and end the flow, opened sessions fetch the profile, and closed sessions
     * clear the stored user; intermediate states are ignored.
     */
    private void onSignUpSessionStateChanged(Session session, SessionState state, Exception exception) {
		if (exception != null) {
			Log.e(SignUpFragment.class.getSimpleName(),"Error logging into Facebook", exception);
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
    	// Asks for the id, names, email and a 300×300 picture in one Graph call.
    	params.putString("fields", "id,first_name,last_name,email,picture.width(300).height(300)");
    	Request request = new Request(Session.getActiveSession(), 
				      "/me", params, HttpMethod.GET, new Request.Callback() {
		    public void onCompleted(Response response) {
		    	Session session = Session.getActiveSession();
		        // The response is used only if it succeeded and its request's session is still the
		        // active one, compared by identity; otherwise it is silently dropped.
		        if (response.getRequest().getSession() == session && response.getError() == null) {
			    	GraphObject obj = response.getGraphObject();
			    	final String firstName = (String)obj.getProperty("first_name");
			    	final String lastName = (String)obj.getProperty("last_name");
			    	final String email = (String)obj.getProperty("email");
			    	// The picture URL sits under picture.data.url; any missing level leaves
			    	// picture null without stopping sign-up.
			    	JSONObject pictureObj = (JSONObject)obj.getProperty("picture");
			    	JSONObject data = null;
			    	if (pictureObj != null) {
			    		try {
							data = pictureObj.getJSONObject("data");
						} catch (JSONException e) {
							Log.e(SignUpFragment.class.getSimpleName(),"Error parsing Facebook response for picture.", e);
						}
			    	}
			    	String p = null;
					if (data != null) {
						p = data.optString("url", null);
					}
					final String picture = p;
					final String token = session.getAccessToken();
					final String id =(String)obj.getProperty("id");
					// The values are posted to mHandler so EmailSignUpActivity starts from the
					// handler's thread and not from within the Graph callback.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
                            signUpByEmail(firstName, lastName, email, id, picture, token);						
						}
					});
		        }
		    }
    	});
    	// Non-blocking; the profile arrives in onCompleted.
    	request.executeAsync();
    }
}
