/*
 * Inflates the icon layout and makes the widget its own click listener, so each tap toggles the
 * verified label. Showing makes the label visible, then plays the flip-in animation on the whole
 * widget. Hiding plays the flip-out animation and hides the label only when that animation ends,
 * through flipOutAnimationListener.
 */
package com.miritec.MiriTec.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.miritec.MiriTec.R;

/**
 * Widget to display the flip icon that shows the verified text label when tapped
 */
public class VerifiedIcon extends LinearLayout implements View.OnClickListener{

    private Animation animationFlipIn;
    private Animation animationFlipOut;

    private View verifiedLabel;



    public VerifiedIcon(Context context) {
        this(context, null);
    }

    public VerifiedIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifiedIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerifiedIcon(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.verified_icon, this, true);

        // Taps anywhere on the widget run onClick below.
        setOnClickListener(this);

        verifiedLabel = findViewById(R.id.verified_label);

        animationFlipIn = AnimationUtils.loadAnimation(context, R.anim.verified_left_in);
        animationFlipOut = AnimationUtils.loadAnimation(context, R.anim.verified_left_out);

    }

    @Override
    public void onClick(View v) {
        if (verifiedLabel.getVisibility() == View.VISIBLE) {
            // The label is hidden only when the animation ends. Hiding it now would remove it
            // before the flip-out could be seen.
            animationFlipOut.setAnimationListener(flipOutAnimationListener);
            startAnimation(animationFlipOut);
        } else {
            // Made visible before the flip-in starts, so the label is part of what animates in.
            verifiedLabel.setVisibility(View.VISIBLE);
            startAnimation(animationFlipIn);
        }
    }

    /**
     * Used only for the flip-out. The flip-in has no listener, since its label is already visible
     * when it starts.
     */
    private Animation.AnimationListener flipOutAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {
            verifiedLabel.setVisibility(View.GONE);
        }
    };

}
