package com.miritec.MiriTec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/** Shows loaded and default bitmaps as they are. */
public class PlainNetworkImageView extends CustomDrawableNetworkImageView {

    public PlainNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps a bitmap set directly: Volley clears a view with no URL and no default on each layout. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            super.setImageBitmap(bm);
        }
    }

    @Override
    protected Drawable getDrawableFromBitmap(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }
}
