/*
 * Rebuilds a circle path on each size change and clips the canvas to it before ImageView draws.
 * The image is cut to the largest circle centred in the view.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Image view that shows its drawable, whatever kind it is, clipped to a circle. */
public class RoundedImageView extends ImageView {

    private final Path mClip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClip.reset();
        // A 200×100 view gets a circle centred at (100, 50) with radius 50, so the left and right
        // ends are cut away.
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before onDraw and is not clipped. Only what ImageView draws is
        // cut to the circle.
        canvas.clipPath(mClip);
        super.onDraw(canvas);
    }
}
