/*
 * Shows a listing's photos full screen in a swipeable pager, sliding the selected photo in from
 * its caller's position on first open and animating it back before closing. onCreate reads the
 * position, the listing and the caller's geometry from the intent extras, then builds the pager.
 * On a fresh start it measures the page in a one-shot pre-draw listener and runs the enter
 * animation. Back presses and photo taps both go through runExitAnimation, which returns the page
 * in view as the result. When buttons are enabled, the listing's like state round-trips through
 * Utils preferences: it is cleared in onCreate, written in onPause, and read back and applied in
 * onResume.
 */
package com.miritec.MiriTec.explore.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.explore.adapter.GalleryPhotoPagerAdapter;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.moreinfo.MoreActivity;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.LikeButton;
import com.miritec.MiriTec.widget.ProgressImage;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryActivity extends Activity implements PhotoViewAttacher.OnPhotoTapListener {
	

	/**
	 * Intent extra keys shared by newIntent and onCreate, so both sides must use the same strings.
	 */
	private static final String EXTRA_LISTING = "extra_listing";
	private static final String EXTRA_CURRENT_POSITION = "extra_current_position";
	private static final String BUTTONS_ENABLED = "buttonsEnabled";
	private ViewPager mViewPager;
	private int currentPosition;
	/**
	 * Declared volatile, so a listing stored through setListing is visible to any thread that
	 * reads it afterwards.
	 */
	private volatile Listing listing;
	private boolean buttonsEnabled;
    /**
     * Offsets and scale ratios between the caller's thumbnail and the full-screen page, filled in
     * by the pre-draw listener in onCreate.
     */
    private int mLeftDelta;
    private int mTopDelta;
    private float mWidthScale;
    private float mHeightScale;
    /**
     * Milliseconds shared by every enter and exit animator.
     */
    private static final long ANIM_DURATION = 300;
	private ProgressDialog mProgressDialog;

    /**
     * Builds the launch intent with the position, the listing and the buttons flag; onCreate also
     * reads thumbnail geometry keys that this method does not add.
     */
    public static Intent newIntent(Context context, int currentPosition, Listing listing, boolean buttonsEnabled) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
        intent.putExtra(EXTRA_LISTING, listing);
        intent.putExtra(BUTTONS_ENABLED, buttonsEnabled);
		return intent;
	}

    private ColorDrawable mBackground;
    private AccelerateInterpolator mAccelerator;
    private DecelerateInterpolator mDecelerator;
    /**
     * Thumbnail top and height from the caller, kept so runExitAnimation can compute where the
     * photo returns to.
     */
    private int mInitialTop;
    private int mInitialHeight;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		mViewPager = (ViewPager)findViewById(R.id.image_slider);
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
		currentPosition = extras.getInt(EXTRA_CURRENT_POSITION);
		listing = extras.getParcelable(EXTRA_LISTING);
		// Defaults to true, so an intent without the flag shows the buttons.
		buttonsEnabled = extras.getBoolean(BUTTONS_ENABLED, true);
        final LikeButton mLikeButton = (LikeButton) findViewById(R.id.likes_button);
        mLikeButton.setActivityContext(this);
        mLikeButton.setListing(listing);
        mLikeButton.setWhiteTheme(true);
        String className = GalleryActivity.class.getSimpleName();
        // Keys are the simple class name plus a suffix, e.g. "GalleryActivity.top"; an absent key
        // reads as 0.
        final int top = extras.getInt(className + ".top");
        final int left = extras.getInt(className + ".left");
        final int initialWidth = extras.getInt(className + ".width");
        final int initialHeight = extras.getInt(className + ".height");
        mInitialHeight = initialHeight;
        mInitialTop = top;

        mAccelerator = new AccelerateInterpolator();
        mDecelerator = new DecelerateInterpolator();

        mBackground = new ColorDrawable(Color.BLACK);
        final View root = findViewById(R.id.picture_viewing_root);

		GalleryPhotoPagerAdapter pagerAdapter = new GalleryPhotoPagerAdapter(this);
		pagerAdapter.setGestureEnabled(true);
        pagerAdapter.setOnTapListener(this);
		pagerAdapter.setPhotos(listing);
		mViewPager.setAdapter(pagerAdapter);
		// Set after the adapter, so the pager opens on the photo the caller selected rather than
		// on page 0.
		mViewPager.setCurrentItem(currentPosition);
        // Only on a fresh start; after recreation from saved state the enter animation is not
        // replayed.
        if (savedInstanceState == null) {
            final ViewTreeObserver observer = mViewPager.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removed first so the measurement and the enter animation run once, on the
                    // first frame that has laid-out pages.
                    mViewPager.getViewTreeObserver().removeOnPreDrawListener(this);

                    // PhotoPagerAdapter tags each page with its position, so this finds the page
                    // shown at currentPosition.
                    ProgressImage progressImage = (ProgressImage) mViewPager.findViewWithTag(currentPosition);
                    ImageView viewToZoom = progressImage.getImageView();
                    int[] screenLocation = new int[2];
                    viewToZoom.getLocationOnScreen(screenLocation);
                    // Calculate the scale factor
                    mLeftDelta = left - screenLocation[0];
                    // Offset between the caller's top and the top of the image centred in the
                    // root: top 400, root 1920 and image 1080 give 400 - 420 = -20.
                    mTopDelta = top - (root.getHeight() - viewToZoom.getHeight()) / 2;
                    mWidthScale = (float) viewToZoom.getWidth() / initialWidth;
                    // Always the larger height over the smaller, so the ratio is at least 1:
                    // heights 300 and 900 give 3.0 whichever is the thumbnail.
                    if (initialHeight >= viewToZoom.getHeight()) {
                        mHeightScale = (float) initialHeight / viewToZoom.getHeight();
                    } else {
                        mHeightScale = (float) viewToZoom.getHeight() / initialHeight;
                    }
                    runEnterAnimation();
                    // Returning true lets this first frame draw instead of cancelling it.
                    return true;
                }
            });
        }
        View buttonContainer = findViewById(R.id.buttons_container);
		if (buttonsEnabled) {
			View mMoreHolder = findViewById(R.id.more_holder);
			mMoreHolder.setOnClickListener(mMoreClickListener);
			// Writes the -1 markers before the first onResume, so that call leaves the listing
			// untouched.
			clearLikeSharedPreferences();
		} else {
			buttonContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the listing's current like state under its id; onResume applies it only if the
		// stored id still matches this listing.
		if (buttonsEnabled) {
			Utils.setViewedPhotoId(this, listing.getId());
			Utils.setIsViewedPhotoLiked(this, listing.isFavorited());
			Utils.setViewedPhotoLikesCount(this, listing.getFavoritesCount());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Runs on every resume, including the first one after onCreate and when buttons are
        // disabled and nothing was cleared.
        long id = Utils.getViewedPhotoId(this);
        int likesCount = Utils.getViewedPhotoLikesCount(this);
        boolean isFavorite = Utils.isViewedPhotoLiked(this);
		refreshListing(id, isFavorite, likesCount);
	}

    @Override
    public void onBackPressed() {
        // Super is not called; the exit animation finishes the activity itself when it ends.
        runExitAnimation();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the window transition, so only the custom exit animation is
        // seen.
        overridePendingTransition(0, 0);
    }

	/**
	 * Replaces the listing that the More click and the pause and resume sync read.
	 */
	public void setListing(Listing listing) {
		this.listing = listing;
	}
	
	private final View.OnClickListener mMoreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listing != null) {
				// Passes the page currently in view, which may differ from the starting position
				// after swipes.
				MoreActivity.startActivity(v.getContext(), listing, mViewPager.getCurrentItem());
			}
		}
	};

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Gestures are enabled on the adapter, so taps arrive here and close the gallery the same
        // way Back does.
        runExitAnimation();
    }

    private void refreshListing(long id, boolean isFavorite, int likesCount) {
		// -1 is the marker written by clearLikeSharedPreferences, meaning nothing was recorded, so
		// the listing is left unchanged; so is it when another listing's state was recorded.
		if (id != -1 && likesCount != -1) {
			if (listing != null && listing.getId() == id) {
				listing.setFavorited(isFavorite);
				listing.setFavoritesCount(likesCount);
			}
		}
	}
	
	/**
	 * Resets the three stored values to the markers that refreshListing treats as nothing
	 * recorded.
	 */
	private void clearLikeSharedPreferences() {
		Utils.setViewedPhotoId(this, -1);
		Utils.setIsViewedPhotoLiked(this, false);
		Utils.setViewedPhotoLikesCount(this, -1);
	}




    private void runEnterAnimation() {
        // Pivot at the top-left corner; scale starts and ends at 1, so only translationY changes,
        // sliding from mTopDelta to 0.
        mViewPager.setPivotX(0);
        mViewPager.setPivotY(0);
        mViewPager.setScaleX(1);
        mViewPager.setScaleY(1);
        mViewPager.setTranslationX(0);
        mViewPager.setTranslationY(mTopDelta);

        // Animate scale and translation to go from thumbnail to fullscreen size
        mViewPager.animate().setDuration(ANIM_DURATION).
                scaleX(1).scaleY(1).
                translationX(0).translationY(0).
                setInterpolator(mDecelerator);
        // Fades the black background drawable from transparent to opaque over the same duration.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.start();
    }

    /**
     * The exit animation moves the picture back to its original top
     * and then animates the background to fully transparent.
     */
    private void runExitAnimation() {
        int currentItem = mViewPager.getCurrentItem();
        ProgressImage imageView = (ProgressImage) mViewPager.findViewWithTag(currentItem);
        // With no page view, or below API 16 where withStartAction and withEndAction are
        // unavailable, the activity finishes at once and sets no result.
        if (imageView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Fallback values taken from the drawable's intrinsic height, replaced by the display
            // rect when the image is a PhotoView.
            float top = imageView.getImageView().getDrawable().getIntrinsicHeight();
            float pictureHeight = imageView.getImageView().getDrawable().getIntrinsicHeight();
            imageView.getImageView().setAdjustViewBounds(true);
            if (imageView.getImageView() instanceof PhotoView) {
                ((PhotoView) imageView.getImageView()).setScale(1, false);
                top = ((PhotoView) imageView.getImageView()).getDisplayRect().top;
                pictureHeight = ((PhotoView) imageView.getImageView()).getDisplayRect().height();
            }
            int[] screenLocation = new int[2];
            imageView.getImageView().getLocationOnScreen(screenLocation);

            float scale = mInitialHeight / pictureHeight;
            // Vertical move that puts the photo's top back at the caller's top, e.g. rect top 420
            // and initial top 400 give -20.
            float translation = -top + mInitialTop;
            // Animates the page container, not the inner image, and the background fade starts
            // together with it.
            imageView.animate().setDuration(ANIM_DURATION)
                    .scaleX(1).scaleY(1)
                    .withStartAction(new Runnable() {
                        @Override
                        public void run() {
                            // A single value makes the background fade from its current alpha to
                            // 0.
                            ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0);
                            bgAnim.setDuration(ANIM_DURATION);
                            bgAnim.start();
                        }
                    }).
                    translationX(0).
                    translationY(translation).
                    setInterpolator(mAccelerator).withEndAction(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // Returns the page in view under this key; only this animated path sets a
                    // result.
                    intent.putExtra("current_viewpager_position", mViewPager.getCurrentItem());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

        } else {
            finish();
        }
    }
	
}
