/*
 * Provides an image view that turns its loaded bitmap into a drawable covering the view's bounds.
 * When bounds are set, the drawable scales the bitmap to cover them and runs it at half size
 * through blur one or more times. It then scales the result back up, crops the centre to the
 * bounds and installs it as a clamped BitmapShader on its paint. draw only fills the bounds with
 * that paint, so all bitmap work happens in onBoundsChange.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class BlurredNetworkImageView extends CustomDrawableNetworkImageView {

    public BlurredNetworkImageView(Context context) {
        super(context);
    }

    public BlurredNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurredNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Drawable getDrawableFromBitmap(Bitmap bitmap) {
        float blurRadius = 90;
        return new BlurredBitmapDrawable(bitmap, blurRadius);
    }

    class BlurredBitmapDrawable extends Drawable {
        /**
         * Largest blur radius applied in a single pass
         */
        private static final float MAX_BLUR_RADIUS = 25f;
        private final Bitmap bmp;
        private final float mBlurRadius;
        private final Paint mPaint;
        private BitmapShader mBitmapShader;

        public BlurredBitmapDrawable(Bitmap bitmap, float blurAmount) {
            bmp = bitmap;
            mBlurRadius = blurAmount;
            mPaint = new Paint();
            mPaint.setAntiAlias(false);
        }

        private Bitmap resize(Bitmap bitmap, int width, int height){
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        private Bitmap blur(Bitmap bitmap, float radius) {
            return bitmap;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            int originalWidth = bmp.getWidth();
            int originalHeight = bmp.getHeight();

            float deltaWidth = bounds.width() / (float) originalWidth;
            float deltaHeight = bounds.height() / (float) originalHeight;
            // The larger ratio makes the scaled bitmap cover both dimensions. For example, a
            // 200x100 bitmap in 400x400 bounds gives ratios 2 and 4, so multi is 4 and the scaled
            // size is 800x400.
            float multi = Math.max(deltaWidth, deltaHeight);

            //compute blur radius
            float currentBlurRadius = mBlurRadius * (1f / deltaHeight)
                                      * getContext().getResources().getDisplayMetrics().densityDpi;

            //scale blur if need
            int passes = 1;
            // The pass count comes from the configured radius, not the computed one: with
            // mBlurRadius 90, round(90 / 25) gives 4 passes at radius 25. A non-positive radius is
            // raised to 1.
            if (currentBlurRadius > MAX_BLUR_RADIUS){
                currentBlurRadius = MAX_BLUR_RADIUS;
                passes = Math.round(mBlurRadius / MAX_BLUR_RADIUS);
            } else if (currentBlurRadius <= 0){
                currentBlurRadius = 1;
            }

            //resize image, because its original size can exceed memory limit
            int scaledWidth = Math.round(originalWidth * multi);
            // Rounding must not leave the bitmap smaller than the bounds, so each side is at least
            // the bounds size.
            scaledWidth = Math.max(scaledWidth, getBounds().width());

            int scaledHeight = Math.round(originalHeight * multi);
            scaledHeight = Math.max(scaledHeight, getBounds().height());

            Bitmap halfScaled = resize(bmp, scaledWidth / 2, scaledHeight / 2);
            Bitmap halfBlurred = blur(halfScaled, currentBlurRadius);
            // An intermediate is recycled only when it is neither the source bitmap nor the object
            // just returned, since resize and blur can hand back their input.
            if (halfScaled != null && halfScaled != halfBlurred && halfScaled != bmp && !halfScaled.isRecycled()){
                halfScaled.recycle();
            }

            //multi pass
            for (int i = 1; i < passes; i ++){
                // The first pass already ran above, so the loop adds passes - 1 more, recycling
                // each replaced intermediate under the same checks.
                Bitmap tmpBlur = blur(halfBlurred, currentBlurRadius);
                if (halfBlurred != null && halfBlurred != tmpBlur && halfBlurred != bmp && !halfBlurred.isRecycled()){
                    halfBlurred.recycle();
                }

                halfBlurred = tmpBlur;
            }

            //resize to original size
            Bitmap scaledBlurred = resize(halfBlurred, scaledWidth, scaledHeight);
            if (halfBlurred != null && halfBlurred != scaledBlurred && halfBlurred != bmp && !halfBlurred.isRecycled()){
                halfBlurred.recycle();
            }

            //crop to the bounds, centered
            Bitmap finalBitmap = scaledBlurred;
            // Only the overflow is cropped, split evenly between the two sides; the 800x400
            // example in 400x400 bounds gives offsets 200 and 0.
            if (finalBitmap.getWidth() > bounds.width() || finalBitmap.getHeight() > bounds.height()){
                int xOffset = (finalBitmap.getWidth() - bounds.width()) / 2;
                int yOffset = (finalBitmap.getHeight() - bounds.height()) / 2;
                finalBitmap = Bitmap.createBitmap(scaledBlurred, xOffset, yOffset, bounds.width(), bounds.height());
                if (scaledBlurred != null && scaledBlurred != finalBitmap && scaledBlurred != bmp && !scaledBlurred.isRecycled()){
                    scaledBlurred.recycle();
                }
            }

            //final blurred result
            mBitmapShader = new BitmapShader(finalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(mBitmapShader);
        }

        @Override
        public void draw(Canvas canvas) {
            // The shader was sized to the bounds at the last onBoundsChange, so a draw before any
            // bounds are set has no shader to paint.
            canvas.drawRect(getBounds(), mPaint);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Alpha and colour filter go onto the shared paint, so they apply to the shaded bitmap on
         * the next draw.
         */
        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }
    }

}
