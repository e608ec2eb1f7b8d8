/*
 * Heart icon with a label that shows and toggles a Listing's like. The click listener set in init
 * shows a sign-up dialog when no user is stored; otherwise it asks the location search service to
 * like or dislike the listing, passing this button and mActivityContext, and plays a two-stage
 * scale animation when liking. setListing and updateButton sync the selected state and label from
 * the listing's favorited flag and count. Font and text size from the attributes are re-applied on
 * every update.
 */
package com.miritec.MiriTec.widget;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.whoareyou.SignInActivity;
import com.miritec.MiriTec.explore.adapter.FeedAdapter;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.util.Utils;

import uk.me.lewisdeane.ldialogs.CustomDialog;

/**
 * Heart icon with text
 */
public class LikeButton extends LinearLayout {
	
	/**
	 * Duration of each of the two heart animation stages.
	 */
	private static final long HEART_ANIM_DURATION = 150;
	
	/**
	 * When set, confirming the sign-up dialog delegates to it instead of opening SignInActivity.
	 */
	private FeedAdapter.OnLikeNotSignUpClickListener mOnLikeNotSignUpClickListener;

	/**
	 * Passed to the like service; null until setActivityContext is called.
	 */
	private Context mActivityContext;
	private ImageView mHeartImageView;
	private CustomFontTextView textView;
	private boolean isWhite;
	private Listing listing;
	private String fontName;
	/**
	 * -1 means no size attribute was given, leaving the text view's own size.
	 */
	private int textSize;
	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utils.hasUser(getContext())) {
				String uhOhText = getResources().getString(R.string.sign_up_title);
				String likeDialog = getResources().getString(R.string.like_dialog);
				String signUpText = getResources().getString(R.string.sign_up_button_title);
				String negativeText = getResources().getString(R.string.cancel);
				CustomDialog.Builder builder = new CustomDialog.Builder(getContext(), uhOhText, signUpText);
				builder.negativeText(negativeText);
				builder.positiveColor(getResources().getColor(R.color.blue));
				builder.content(likeDialog);
				CustomDialog dialog = builder.build();
				dialog.setClickListener(new CustomDialog.ClickListener() {
					@Override
					public void onConfirmClick() {
						if(mOnLikeNotSignUpClickListener != null) {
							mOnLikeNotSignUpClickListener.onLikeClick();
						}else {
							getContext().startActivity(new Intent(getContext(), SignInActivity.class));
						}
					}
					
					@Override
					public void onCancelClick() {
						
					}
				});
				dialog.show();
			}else {
				// With no listing set, a signed-in click does nothing.
				if(listing != null) {
					if (!listing.isFavorited()) {
						MiriTecApplication.getConfiguration().getLocationSearchService().like(LikeButton.this, listing, mActivityContext);
						// The animation runs only when liking, not when disliking.
						runLikeAnimation();
					} else {
						MiriTecApplication.getConfiguration().getLocationSearchService().dislike(LikeButton.this, listing, mActivityContext);
					}
				}
			}	
		}
	};

	public LikeButton(Context context) {
		// Both shorter constructors chain to the three-argument one, so init runs once per
		// construction.
		this(context, null);
	}

	public LikeButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LikeButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}
	
	public void setOnLikeNotSignUpClickListener(FeedAdapter.OnLikeNotSignUpClickListener listener) {
		this.mOnLikeNotSignUpClickListener = listener;
	}
	
	public void setActivityContext(Context mActivityContext) {
		this.mActivityContext = mActivityContext;
	}

	private void init(final Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.like_button, this, true);
		mHeartImageView = (ImageView) findViewById(R.id.icon);
		textView = (CustomFontTextView) findViewById(R.id.row_feed_like_btn_text);
		
		setOnClickListener(mClickListener);

		TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.LikeButton);
		// Index 0 is the white-theme flag, index 1 the text size in sp.
		isWhite = types.getBoolean(0, false);
		textSize = types.getInteger(1, -1);
		
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
		fontName = attributes.getString(0);
		if(!TextUtils.isEmpty(fontName)) {
			textView.setTypeface(fontName);
		}else textView.setTypeface(context.getString(R.string.font_whitney_regular));
		if(textSize != -1) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		
		attributes.recycle();
		types.recycle();
		setWhiteTheme(isWhite);
	}
	
	public void setWhiteTheme(boolean isWhite) {
		this.isWhite = isWhite;
		int res = isWhite ? R.drawable.icn_like_feed_selector_white : R.drawable.icn_like_feed_selector;
		if(isWhite) {
			textView.setTextColor(getResources().getColor(android.R.color.white));
		}
		mHeartImageView.setImageResource(res);
	}
	
	private void runLikeAnimation() {
	    // Pivots at the centre; the integer division happens before conversion to float.
	    final float pivotX = mHeartImageView.getWidth() / 2;
	    final float pivotY = mHeartImageView.getHeight() / 2;

	    float padding = getResources().getDimension(R.dimen.like_button_img_padding) * 2;
	    // Scale that makes the drawable fill the view plus both paddings, e.g. view 48, padding 8
	    // doubled to 16, intrinsic 32 gives (48 + 16) / 32 = 2.0.
	    float enlargedScaleX = (mHeartImageView.getWidth() + padding) / mHeartImageView.getDrawable().getIntrinsicWidth();
	    float enlargedScaleY = (mHeartImageView.getHeight() + padding) / mHeartImageView.getDrawable().getIntrinsicHeight();

	    final float shrunkScale = 0.3f;

	    setupAnimation(enlargedScaleX, enlargedScaleY, pivotX, pivotY);
	    // First stage shrinks from the enlarged scale to 0.3 decelerating; the end action then
	    // grows from 0.3 back to normal size accelerating.
	    animateHeart(shrunkScale, shrunkScale, new DecelerateInterpolator()).withEndAction(new Runnable() {
	        @Override
	        public void run() {
	            setupAnimation(shrunkScale, shrunkScale, pivotX, pivotY);
	            animateHeart(1.0f, 1.0f, new AccelerateInterpolator());
	        }
	    });
	}
	
	private void setupAnimation(float scaleX, float scaleY, float pivotX, float pivotY) {
	    mHeartImageView.setScaleX(scaleX);
	    mHeartImageView.setScaleY(scaleY);
	    mHeartImageView.setPivotX(pivotX);
	    mHeartImageView.setPivotY(pivotY);
	}
	
	private ViewPropertyAnimator animateHeart(float scaleX, float scaleY, TimeInterpolator interpolator) {
	    return mHeartImageView.animate().setDuration(HEART_ANIM_DURATION)
	            .scaleX(scaleX).scaleY(scaleY).setInterpolator(interpolator);
	}
	
	public void setListing(Listing listing) {
		this.listing = listing;
		updateButton();
	}
	
	public void updateButton() {
		if(listing != null) {
			setSelected(listing.isFavorited());
			int likesCount = listing.getFavoritesCount();
			// Zero shows the plain like label, a positive count the plural count, and a negative
			// count the more_like text on the white theme or hides the label otherwise.
			if (likesCount == 0) {
				String likeText = getResources().getString(R.string.like);
				//Show like
				textView.setVisibility(View.VISIBLE);
				textView.setText(likeText);
			}else if(likesCount > 0) {
				// The count serves both to pick the plural form and as its format argument, e.g. 3
				// gives the plural text containing 3.
				String likeText = getResources().getQuantityString(R.plurals.likes, likesCount, likesCount);
				//Show likes
				textView.setVisibility(View.VISIBLE);
				textView.setText(likeText);
			}else {
				if(isWhite) {
					textView.setText(R.string.more_like);
				}else {
					textView.setVisibility(View.GONE);
				}
			}
		}
		// Re-applied after each update so the attribute font and size persist.
		if(!TextUtils.isEmpty(fontName)) textView.setTypeface(fontName);
		if(textSize != -1) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
	}
	
	public void showTryAgainToast() {
		String message = getResources().getString(R.string.error_try_again);
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	public CustomFontTextView getTextView() {
		return textView;
	}
}
