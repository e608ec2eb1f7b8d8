/*
 * Lays out an image view with a centred, indeterminate spinner over it, and loads images from URLs
 * through Picasso. Only the boolean constructor called with true makes a zoomable PhotoView. The
 * XML constructors leave gestureEnabled false and get a plain centre-cropped ImageView. loadUrl
 * can show the spinner, and Picasso's callback hides it on both success and error.
 */
package com.miritec.MiriTec.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.miritec.MiriTec.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Displays an {@link ImageView} with a progress spinner over it.
 * Pinch to zoom functionality provided using {@link PhotoView} if needed.
 * Images are loaded using {@link Picasso}
 */
public class ProgressImage extends RelativeLayout {

    private boolean gestureEnabled;
    private ImageView imageView;

    private ProgressBar spinner;

    public ProgressImage(Context context) {
        this(context, null);
    }

    public ProgressImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressImage(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    public ProgressImage(Context context, boolean gestureEnabled) {
        super(context, null);
        // Must be set before init, because init reads it to choose the view type.
        this.gestureEnabled = gestureEnabled;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrSet) {

        if (gestureEnabled) {
            imageView = new PhotoView(context);
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        addView(imageView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);

        // Inflated without a parent, so the layout's own size params are not applied; the params
        // set below replace them.
        spinner = (ProgressBar) inflate(context, R.layout.progress_bar, null);
        spinner.setIndeterminate(true);
        spinner.setIndeterminateDrawable(getResources().getDrawable(R.drawable.spinner_white));

        // Called after the drawable is replaced, so the tint lands on the spinner_white drawable.
        setSpinnerColor(context.getResources().getColor(R.color.white));

        addView(spinner);
        // Hidden until loadUrl asks for it.
        spinner.setVisibility(GONE);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout's TRUE value, which turns the centring rule on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        spinner.setLayoutParams(params);
    }

    /**
     * @param url - image url to load
     */
    public void loadUrl(String url) {
        loadUrl(url, true);
    }

    /**
     * @param url         - image url to load
     * @param showSpinner - set if spinner is shown by default
     */
    public void loadUrl(String url, boolean showSpinner) {
        if (showSpinner) {
            spinner.setVisibility(VISIBLE);
        }
        // Black shows while the image loads. Either callback hides the spinner, so a failed load
        // does not leave it spinning.
        Picasso.with(getContext()).load(url).placeholder(R.color.black).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                spinner.setVisibility(GONE);
            }

            @Override
            public void onError() {
                spinner.setVisibility(GONE);
            }
        });

    }

    public void setSpinnerColor(int spinnerColor) {
        spinner.getIndeterminateDrawable().setColorFilter(spinnerColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener onTapListener) {
        // Only a PhotoView accepts this listener. For a plain ImageView the cast would fail, so
        // the listener is ignored.
        if (gestureEnabled) {
            ((PhotoView)imageView).setOnPhotoTapListener(onTapListener);
        }
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
