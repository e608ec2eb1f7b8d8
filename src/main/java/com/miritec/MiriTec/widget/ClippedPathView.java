/*
 * Draws a translucent dark overlay with a transparent circle punched out of its centre.
 * getClipRect gives the square that bounds the circle, sized to 80% of the view's shorter side.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.miritec.MiriTec.R;

public class ClippedPathView extends View {

    private final int mAlphaBlackColor = getResources().getColor(R.color.black_alpha_33);
    private Paint mPaint;

    public ClippedPathView(Context context) {
        this(context, null);
    }

    public ClippedPathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClippedPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A software layer gives the view its own bitmap, so the CLEAR paint erases just the
        // overlay this view has drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(mAlphaBlackColor);

        // The paint is built once on the first draw and reused after that.
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(Color.TRANSPARENT);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        RectF clipRect = getClipRect();
        canvas.drawCircle(
                clipRect.centerX(),
                clipRect.centerY(),
                clipRect.width() / 2f,
                mPaint);
    }

    public RectF getClipRect() {
        float width = getWidth();
        float height = getHeight();
        // For a 1000x600 view the side is 480, giving left 260, top 60, right 740 and bottom 540.
        float circleRadius = Math.min(width, height) * 0.8f;

        float left = (width - circleRadius) / 2f;
        float top = (height - circleRadius) / 2f;
        float right = left + circleRadius;
        float bot = top + circleRadius;

        return new RectF(left, top, right, bot);
    }

}
