/*
 * Collapsible text block: a LinearLayout inflated from a layout that holds the text, a
 * read-more/read-less toggle and a fade bar. setText raises mRelayout, so the next onMeasure
 * measures the full text, records its height, and clamps to mMaxCollapsedLines while collapsed,
 * recording the collapsed widget height and the gap below the text. Clicks on the text or the
 * toggle flip mCollapsed and run one reused ExpandCollapseAnimation from the current height to the
 * stored collapsed or expanded height. Typefaces come from the shared TypefaceCache and are loaded
 * from assets on a miss.
 */
package com.miritec.MiriTec.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.typeface.TypefaceCache;

public class ExpandableTextView extends LinearLayout implements
		View.OnClickListener {
	
	private static final float DEFAULT_ANIM_ALPHA_START = 0.8f;
	private static final int DEFAULT_ANIM_DURATION = 100;
	/**
	 * Used for mMaxCollapsedLines when the styled attribute at index 0 is absent.
	 */
	private static final int MAX_COLLAPSED_LINES = 9;
	
	private TextView expandableText;
	private TextView readMoreText;
	private View fadeBar;
	private int mMaxCollapsedLines;
	private int mMarginBetweenTxtAndBottom;
	
	/**
	 * Whole widget height while collapsed; 0 means not yet known, in which case onClick falls back
	 * to the current height.
	 */
	private int mCollapsedHeight;
	private int mAnimationDuration;
	private float mAnimAlphaStart;
	/**
	 * Set by setText and cleared by the first onMeasure after it, so the full-text measurement
	 * runs once per text change.
	 */
	private boolean mRelayout;
	private boolean mCollapsed = true;
	private boolean isEnabled = true;

	private Animation.AnimationListener mAnimationListener;
	private ExpandCollapseAnimation animation;
	/**
	 * Height of the text view with unlimited lines; 0 means not yet measured.
	 */
	private int mMeasuredTextHeight;

	public ExpandableTextView(Context context) {
		super(context);
	}
	

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	@Override
	public void onClick(View v) {
		// Does nothing while the toggle is hidden, which setText does when the text fits, or after
		// setClickEnabled(false).
		if (readMoreText.getVisibility() == View.VISIBLE && isEnabled) {
			mCollapsed = !mCollapsed;
			setReadMoreText();
			int height = getHeight();
			int textViewHeight = expandableText.getHeight();

			// start the animation
			if (mCollapsed) {
				if (mCollapsedHeight == 0) {
					mCollapsedHeight = height;
				}
				animation.setStartHeight(height);
				animation.setEndHeight(mCollapsedHeight);
			} else {
				if (mMeasuredTextHeight == 0) {
					mMeasuredTextHeight = textViewHeight;
				}
				animation.setStartHeight(height);
				// Expanded target is the full text height plus the widget's non-text height, e.g.
				// widget 300, text view 250 and full text 600 give 600 + 300 - 250 = 650.
				animation.setEndHeight(mMeasuredTextHeight + height
						- textViewHeight);
			}
			// The same animation instance is reused, so any run in progress is cleared before
			// restarting it.
			clearAnimation();
			startAnimation(animation);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// if expandable view visibility gone, use default heightMeasureSpec
		if (!mRelayout || getVisibility() == View.GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Cleared before the nested super.onMeasure calls so later passes take the plain path
		// above.
		mRelayout = false;

		// measure the full text
		expandableText.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mMeasuredTextHeight = expandableText.getMeasuredHeight();
		// Text within the limit keeps the fade bar as is.
		if (expandableText.getLineCount() <= mMaxCollapsedLines) {
			return;
		}

		// limit the read text
		if (mCollapsed) {
			// Only clamped while collapsed; if new text arrives while expanded, the full text
			// stays shown.
			expandableText.setMaxLines(mMaxCollapsedLines);
		}
		fadeBar.setVisibility(View.VISIBLE);

		// Measures again so the children reflect the clamped line count.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// get the height of the collapsed text view
		if (mCollapsed) {
			// Space below the text inside the widget; the animation subtracts it to turn a widget
			// height into a text max height.
			mMarginBetweenTxtAndBottom = getMeasuredHeight() - expandableText.getMeasuredHeight();
			mCollapsedHeight = getMeasuredHeight();
		}
	}
	
	public void setClickEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
	
	/*
	 * Register listener to receive animation events
	 */
	public void setAnimationListener(Animation.AnimationListener listener) {
		mAnimationListener = listener;
		// The animation is null until init runs, so init applies the stored listener too.
		if (animation != null) {
			animation.setAnimationListener(mAnimationListener);
		}
	}
	
	private void init(AttributeSet attrs) {
		// Children must be inflated and bound before setTypeface and the toggle font, which touch
		// them.
		inflate(getContext(), R.layout.expandable_text, this);
		initViews();
		TypedArray types = getContext().obtainStyledAttributes(attrs,
				R.styleable.ExpandableTextView);
		// Indices 0 to 2 follow the attribute order in the ExpandableTextView styleable.
		mMaxCollapsedLines = types.getInt(0, MAX_COLLAPSED_LINES);
		mAnimationDuration = types.getInt(1, DEFAULT_ANIM_DURATION);
		mAnimAlphaStart = types.getFloat(2, DEFAULT_ANIM_ALPHA_START);
		types.recycle();
		
		// An empty or missing font name falls back to the default font resource.
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
		String fontName = attributes.getString(0);
		attributes.recycle();
		if(!TextUtils.isEmpty(fontName)) setTypeface(fontName);
		else setTypeface(getResources().getString(R.string.font_whitney_regular));
		readMoreText.setTypeface(getFont(getResources().getString(R.string.font_whitney_regular)));
		
		// Created after mAnimationDuration is read, because the animation constructor takes its
		// duration from it.
		animation = new ExpandCollapseAnimation(0, 0);
		if(mAnimationListener != null) {
			animation.setAnimationListener(mAnimationListener);
		}
	}
	
	/**
	 * @param typefaceName The string value from 'CustomFontTextView' attributes
	 */
	public void setTypeface(String typefaceName) {
		Typeface typeface = getFont(typefaceName);
		// A font that fails to load falls back to the default font.
		if(typeface == null) {
			typeface = getFont(getResources().getString(R.string.font_whitney_regular));
		}
		expandableText.setTypeface(typeface);
	}
	
	/**
	 * Returns null for a null name or when loading from assets throws; a successful load is cached
	 * under its name so later calls skip the asset read.
	 */
	private Typeface getFont(String typefaceName) {
		Typeface typeface = null;
		if (typefaceName == null) return null;
		Context c = getContext();
		typeface = TypefaceCache.get(typefaceName);
		if(typeface == null) {
			try {
				typeface = Typeface.createFromAsset(c.getAssets(), typefaceName);
			} catch (Exception e) {
				Log.e(CustomFontTextView.class.getSimpleName(), String.format("Error loading font: %s. Reverting to system default.", typefaceName), e);
				return null;
			}
			TypefaceCache.put(typefaceName, typeface);
		}
		return typeface;
	}
	
	private void initViews() {
		expandableText = (TextView) findViewById(R.id.expandable_text);
		expandableText.setOnClickListener(this);
		
		readMoreText = (TextView) findViewById(R.id.read_more_text);
		fadeBar = findViewById(R.id.fade_bar);
		setReadMoreText();
		readMoreText.setOnClickListener(this);
	}
	
	/**
	 * Label and fade bar follow mCollapsed: read-more with the fade bar while collapsed, read-less
	 * with the bar gone while expanded.
	 */
	private void setReadMoreText() {
		Resources res = getResources();
		readMoreText.setText(mCollapsed ? res
				.getString(R.string.more_read_more) : res
				.getString(R.string.more_read_less));
		fadeBar.setVisibility(mCollapsed ? View.VISIBLE : View.GONE);
	}
	
	private static void applyAlphaAnimation(View view, float alpha) {
		view.setAlpha(alpha);
	}
	
	/**
	 * Animation that either expands or collapses the text view depending on
	 * whether it is expanded or collapsed.
	 */
	class ExpandCollapseAnimation extends Animation {
		private int endHeight;
		private int startHeight;

		public ExpandCollapseAnimation(int startHeight, int endHeight) {
			this.startHeight = startHeight;
			this.endHeight = endHeight;
			// Duration is fixed at construction; changing mAnimationDuration later has no effect
			// on this instance.
			setDuration(mAnimationDuration);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Linear between the two heights, e.g. start 200, end 650 at interpolatedTime 0.5
			// gives 425.
			int newHeight = (int) (startHeight + (endHeight - startHeight)
					* interpolatedTime);
			
			// Lets the text grow or clip in step with the widget.
			expandableText.setMaxHeight(newHeight - mMarginBetweenTxtAndBottom);
			// Alpha rises from mAnimAlphaStart to 1 in both directions, e.g. 0.8 at the start, 0.9
			// halfway.
			applyAlphaAnimation(expandableText, mAnimAlphaStart + (1 - mAnimAlphaStart)
					* interpolatedTime);
			
			// Writes the height straight into the layout params each frame, so the last frame's
			// height stays after the animation ends.
			getLayoutParams().height = newHeight;
			requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			// Tells the framework the animation resizes the view.
			return true;
		}

		public void setStartHeight(int startHeight) {
			this.startHeight = startHeight;
		}

		public void setEndHeight(int endHeight) {
			this.endHeight = endHeight;
		}
	}
	
	public void setText(final String text) {
		mRelayout = true;
		expandableText.setText(text);
		// Empty text hides the whole widget.
		setVisibility(text.length() == 0 ? GONE : VISIBLE);
		
		// Posted so the check runs after layout has given the views real heights.
		expandableText.post(new Runnable() {
			@Override
			public void run() {					
				int height = getHeight();
				int textViewHeight = expandableText.getHeight();
				// Simplifies to mMeasuredTextHeight <= textViewHeight, i.e. the full text already
				// fits the current text view.
				if(mMeasuredTextHeight + height - textViewHeight <= height) {
					// The text fits without collapsing; hide the read-more text
					boolean collapsed = mCollapsed;
					onClick(expandableText);
					// onClick flips mCollapsed only when read more was visible and clicks are
					// enabled; the flag is restored either way.
					mCollapsed = collapsed;
					readMoreText.setVisibility(GONE);
				}else {
					readMoreText.setVisibility(VISIBLE);
				}
			}
		});
	}
	
	public CharSequence getText()
	{
		// Returns an empty string before the child views exist.
		return expandableText == null ? "" : expandableText.getText();
	}
}
