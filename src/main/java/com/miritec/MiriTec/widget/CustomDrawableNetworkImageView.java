/*
 * Sends loaded bitmaps and the default image of this Volley NetworkImageView through the
 * subclass's getDrawableFromBitmap, so the subclass decides how they are drawn.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public abstract class CustomDrawableNetworkImageView extends NetworkImageView {

    private Drawable mDefaultDrawable;

    CustomDrawableNetworkImageView(Context context) {
        this(context, null);
    }

    CustomDrawableNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    CustomDrawableNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap clears the image instead of being passed to the subclass.
        if (bm != null) {
            setImageDrawable(getDrawableFromBitmap(bm));
        } else {
            setImageDrawable(null);
        }
    }

    /**
     * An id of 0 clears the default. Any other id except -1 is decoded and wrapped here, and the
     * cached drawable is shown at once. The superclass always receives -1, so a later
     * setImageResource(-1) is answered by the override below with the cached drawable. Passing -1
     * reshows the current default without decoding.
     */
    @Override
    public void setDefaultImageResId(int defaultImage) {
        if (defaultImage == 0) {
            mDefaultDrawable = null;
            super.setDefaultImageResId(0);
            return;
        }

        if (defaultImage != -1) {
            mDefaultDrawable = getDrawableFromBitmap(BitmapFactory.decodeResource(
                    getResources(), defaultImage));
        }
        super.setDefaultImageResId(-1);
        setImageDrawable(mDefaultDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        // -1 is the marker given to the superclass and is mapped back to the cached default
        // drawable; any other id loads normally.
        if (resId == -1) {
            setImageDrawable(mDefaultDrawable);
        } else {
            super.setImageResource(resId);
        }
    }

    /**
     * Turns a loaded or default bitmap into the drawable that is shown.
     */
    protected abstract Drawable getDrawableFromBitmap(Bitmap bitmap);
}
