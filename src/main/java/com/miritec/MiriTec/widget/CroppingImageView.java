/*
 * Shows an image that the user can pan with one finger and pinch to zoom, and keeps it covering a
 * crop window, a centred square, then cuts that window out as a bitmap. onMeasure records the view
 * size, sets the window side to 80% of the shorter view side and, on first layout, fits and
 * centres the drawable. The touch listener feeds every event to the scale detector, applies pans
 * itself and sends short taps to the stored click listener. Each scale or pan ends with
 * checkXYTranslationsValid, which shifts the matrix back over the window. getBitmapForRect reads
 * that same matrix to map a view-space rectangle into bitmap pixels.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.miritec.MiriTec.util.Utils;

public class CroppingImageView extends ImageView {

    /** Default scale factor */
    private float mScaleFactor = 1.0f;
    /** Original width before applying any scales */
    private float mOriginalWidth;
    /** Original height before applying any scales */
    private float mOriginalHeight;

    /**
     * Gesture state: ACTION_DOWN sets pan, onScaleBegin sets zoom, and ACTION_UP or
     * ACTION_POINTER_UP resets to none. Moves only translate the image while the state is pan, so
     * once a pinch starts, panning stops until the next first-finger down.
     */
    private int mTouchMode = STATE_NONE;
    /** Current matrix of image */
    private Matrix mImageMatrix;

    /** Initial touch when a first tap down happens */
    private PointF mFirstTouch;
    /** Last touch point */
    private PointF mLastTouch;

    /** Width of the drawing view */
    private int mViewWidth;
    /** Height of the drawing view */
    private int mViewHeight;

    /**
     * Scratch buffer for Matrix.getValues, reused by checkXYTranslationsValid and getBitmapForRect
     * to read the current scale and translation.
     */
    private final float[] mMatrixValues;

    private final ScaleGestureDetector mScaleDetector;

    /**
     * Kept because the touch listener returns true for every event, so the view's own onTouchEvent
     * and its click handling never run; performUserTap calls this copy instead.
     */
    private OnClickListener mOnClickListener;

    private static final int STATE_NONE = 0;
    private static final int STATE_PAN = 1;
    private static final int STATE_ZOOM = 2;

    /**
     * Limits on mScaleFactor, which is the matrix's whole scale: 1 means one view pixel per
     * intrinsic drawable pixel. onScale applies these limits, but onMeasure's initial fit does
     * not.
     */
    private static final float MAX_SCALE_FACTOR = 4.0f;
    private static final float MIN_SCALE_FACTOR = 1.0f;

    /**
     * Max movement in pixels that still counts as a tap
     */
    private static final int CLICK_THRESHOLD = 3;

    /**
     * Min bitmap size used for setting the crop size
     */
    private static float mMinBitmapSize;

    public CroppingImageView(Context context) {
        this(context, null);
    }

    public CroppingImageView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CroppingImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener(){
           @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps run in this order: the maximum zoom, then each side must stay at least
                // the crop window, then the floor of 1. A later clamp overrides an earlier one, so
                // the window-cover rule wins over MAX_SCALE_FACTOR. matrixScaleFactor is the step
                // applied to the matrix, and each clamp recomputes it from prevFactor.
                float matrixScaleFactor = detector.getScaleFactor();
                // prevFactor keeps the scale from before this step, so each clamp can turn its
                // target scale into the step still to apply. At 3.5 with a detector factor of 1.2,
                // the scale becomes 4.2, is clamped to 4, and the matrix is scaled by 4 / 3.5,
                // about 1.143.
                float prevFactor = mScaleFactor;
                mScaleFactor *= matrixScaleFactor;
                if (mScaleFactor > MAX_SCALE_FACTOR) {
                    mScaleFactor = MAX_SCALE_FACTOR;
                    matrixScaleFactor = MAX_SCALE_FACTOR / prevFactor;
                }
                if (mScaleFactor * mOriginalWidth < mMinBitmapSize) {
                    mScaleFactor = mMinBitmapSize / mOriginalWidth;
                    matrixScaleFactor = mScaleFactor / prevFactor;
                }
                if (mScaleFactor * mOriginalHeight < mMinBitmapSize) {
                    mScaleFactor = mMinBitmapSize / mOriginalHeight;
                    matrixScaleFactor = mScaleFactor / prevFactor;
                }
                if (mScaleFactor < MIN_SCALE_FACTOR) {
                    mScaleFactor = MIN_SCALE_FACTOR;
                    matrixScaleFactor = MIN_SCALE_FACTOR / prevFactor;
                }
                // While the scaled image is no larger than the view on either axis, it zooms about
                // the view centre, where the crop window sits; otherwise it zooms about the
                // fingers' focus point.
                if (mOriginalWidth * mScaleFactor <= mViewWidth ||
                    mOriginalHeight * mScaleFactor <= mViewHeight) {
                    mImageMatrix.postScale(matrixScaleFactor, matrixScaleFactor, mViewWidth/2, mViewHeight/2);
                }
                else {
                    mImageMatrix.postScale(matrixScaleFactor, matrixScaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                // Scaling about any point can move an image edge inside the crop window, so the
                // translation is clamped after every step.
                checkXYTranslationsValid();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Switching to zoom makes ACTION_MOVE skip panning for the rest of the gesture.
                mTouchMode = STATE_ZOOM;
                return true;
            }
        });


        mImageMatrix = new Matrix();
        mMatrixValues = new float[9];
        setImageMatrix(mImageMatrix);
        setScaleType(ScaleType.MATRIX);
        setClickable(true);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The detector sees every event first, so onScaleBegin can set zoom mode before
                // this same event's ACTION_MOVE is handled below.
                mScaleDetector.onTouchEvent(motionEvent);
                PointF curr = new PointF(motionEvent.getX(), motionEvent.getY());

                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        // Both points start at the down position. mLastTouch moves with each
                        // ACTION_MOVE so pans are incremental, while mFirstTouch stays put for the
                        // tap test on release.
                        mLastTouch = curr;
                        mFirstTouch = curr;
                        mTouchMode = STATE_PAN;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (mTouchMode == STATE_PAN) {
                            float originalDx = curr.x - mLastTouch.x;
                            // Per-axis deltas are zeroed when the scaled image is no larger than
                            // the crop window on that axis. For example, a 640-pixel window and a
                            // 600-pixel-wide scaled image allow only vertical drags.
                            float dx = checkDragTranslationBounds(originalDx, mOriginalWidth * mScaleFactor);
                            float originalDy = curr.y - mLastTouch.y;
                            float dy = checkDragTranslationBounds(originalDy, mOriginalHeight * mScaleFactor);
                            mImageMatrix.postTranslate(dx, dy);
                            // The drag is applied in full and then pulled back, so dragging past a
                            // limit stops with the image edge on the crop window's edge.
                            checkXYTranslationsValid();
                            mLastTouch = curr;
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        mTouchMode = STATE_NONE;

                        // A release counts as a tap when it ends under CLICK_THRESHOLD pixels from
                        // the down point on both axes, for example 2 px across and 1 px down,
                        // whatever path the finger took in between.
                        float dx = Math.abs(curr.x - mFirstTouch.x);
                        float dy = Math.abs(curr.y - mFirstTouch.y);
                        if (dx < CLICK_THRESHOLD && dy < CLICK_THRESHOLD) {
                            performUserTap();
                        }
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP: {
                        mTouchMode = STATE_NONE;
                        break;
                    }
                }

                // Re-applied after every event, whatever the action, so the ImageView draws the
                // matrix as changed above.
                setImageMatrix(mImageMatrix);
                invalidate();

                return true;
            }

        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        mOnClickListener = listener;
    }

    private void performUserTap() {
        if (null != mOnClickListener) {
            mOnClickListener.onClick(this);
        }
    }

    /**
     * Reads the matrix's current translation and posts the correction from checkTranslationValid
     * for each axis, using mOriginalWidth or mOriginalHeight times mScaleFactor as the scaled
     * size. When both corrections are zero the matrix is left unchanged.
     */
    private void checkXYTranslationsValid() {
        mImageMatrix.getValues(mMatrixValues);
        float translateX = mMatrixValues[Matrix.MTRANS_X];
        float transX = checkTranslationValid(translateX, mViewWidth, mOriginalWidth * mScaleFactor);

        float translateY = mMatrixValues[Matrix.MTRANS_Y];
        float transY = checkTranslationValid(translateY, mViewHeight, mOriginalHeight * mScaleFactor);

        if (transX != 0 || transY != 0) {
            mImageMatrix.postTranslate(transX, transY);
        }
    }

    /**
     * Returns the shift that moves an image edge back over the crop window, which is centred in
     * the view with side mMinBitmapSize; zero means this axis is covered. With a 1000-pixel view
     * and an 800-pixel window, the window spans 100 to 900. A translation of 150 gives -50, and a
     * translation of -400 with 1200 content ends at 800 and gives +100. The leading-edge test runs
     * first, and when it applies the trailing edge is not checked.
     */
    private float checkTranslationValid(float originalTranslation, float viewSize, float contentSize) {
        float minTranslate = (viewSize - mMinBitmapSize) / 2.0f;
        float maxTranslate = (viewSize + mMinBitmapSize) / 2.0f;
        float translation = 0;

        if (originalTranslation > minTranslate) {
            translation = minTranslate - originalTranslation ;
        } else if (originalTranslation + contentSize < maxTranslate) {
            translation = maxTranslate - (originalTranslation + contentSize);
        }

        return translation;
    }

    /**
     * Checks image translation bounds on X and Y axis
     * @param translation original translation
     * @param scaledSize current width and height of the image
     * @return new translation values, 0 if not allowed by min crop window size
     */
    private float checkDragTranslationBounds(float translation, float scaledSize) {
        if (scaledSize <= mMinBitmapSize) return 0;
        return translation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Each pass records the spec sizes, not the measured dimensions, and derives the window
        // side as 80% of the shorter side. mMinBitmapSize is static, so all instances share the
        // value from whichever one was measured last.
        mViewWidth = newWidth;
        mViewHeight = newHeight;
        mMinBitmapSize = Math.min(mViewWidth, mViewHeight) * 0.8f;

        // A scale other than 1 means the image was already fitted or zoomed, so later passes only
        // re-clamp the translation to the new window and do not fit the image again.
        if (mScaleFactor != 1.0f) {
            checkXYTranslationsValid();
            setImageMatrix(mImageMatrix);
            return;
        }

        Drawable d =getDrawable();
        // With no drawable, or one with a zero intrinsic side, nothing is fitted, and
        // mOriginalWidth and mOriginalHeight keep their previous values.
        if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0) {
            return;
        }
        int bmWidth = d.getIntrinsicWidth();
        int bmHeight = d.getIntrinsicHeight();
        float widthRatio = (float) mViewWidth / (float) bmWidth;
        float heightRatio = (float) mViewHeight / (float) bmHeight;
        // Starts from the fit-inside scale, then raises it so each side covers the crop window.
        // Example: a 1000 by 800 view gives a 640 window. A 2000 by 500 image fits at 0.5, but its
        // 250 height is below 640, so the scale becomes 1.28, giving 2560 by 640.
        mScaleFactor = Math.min(widthRatio, heightRatio);
        // Each side must be at least mMinBitmapSize
        if (mScaleFactor * bmHeight < mMinBitmapSize) {
            mScaleFactor = mMinBitmapSize / bmHeight;
        }
        if (mScaleFactor * bmWidth < mMinBitmapSize) {
            mScaleFactor = mMinBitmapSize / bmWidth;
        }
        mImageMatrix.setScale(mScaleFactor, mScaleFactor);
        // Centres the scaled image. In the example, dx is (1000 - 2560) / 2 = -780 and dy is (800
        // - 640) / 2 = 80, which lines the image's top and bottom up with the window's.
        float dx = (mViewWidth - (mScaleFactor * bmWidth));
        dx /= 2.0f;
        float dy = (mViewHeight - (mScaleFactor * bmHeight));
        dy /= 2.0f;
        mImageMatrix.postTranslate(dx, dy);
        // onScale and the translation checks multiply these intrinsic sizes by mScaleFactor.
        mOriginalWidth = bmWidth;
        mOriginalHeight = bmHeight;
        setImageMatrix(mImageMatrix);

        // In the example the image already covers the window's 180-to-820 and 80-to-720 spans, so
        // no shift is posted.
        checkXYTranslationsValid();
    }

    /**
     * Returns the part of the drawable under cropBounds, given in view coordinates, scaled to a
     * square. Returns null when there is no drawable or it has a zero intrinsic side. The mapping
     * reads only scale and translation from the matrix, the only operations this class applies to
     * it.
     */
    public Bitmap getBitmapForRect(RectF cropBounds) {
        Bitmap resultBitmap = null;

        boolean recycle = false;
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0) {
            return resultBitmap;
        }
        Bitmap bitmap;
        if (d instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        } else {
            recycle = true;
            bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }

        mImageMatrix.getValues(mMatrixValues);
        // map the crop rect from view coordinates to bitmap coordinates
        float adjustX = -mMatrixValues[Matrix.MTRANS_X];
        float adjustY = -mMatrixValues[Matrix.MTRANS_Y];
        float scaleX = mMatrixValues[Matrix.MSCALE_X];
        float scaleY = mMatrixValues[Matrix.MSCALE_Y];
        adjustX += cropBounds.left;
        adjustY += cropBounds.top;
        float sizeX = cropBounds.width();
        float sizeY = cropBounds.height();
        // Undoes translate-then-scale: bitmap x = (left - transX) / scaleX. With transX -780 and
        // scale 1.28, a crop left of 180 maps to 750, and a 640 width maps to 500 bitmap pixels.
        adjustX /= scaleX;
        adjustY /= scaleY;
        sizeX /= scaleX;
        sizeY /= scaleY;

        int x = Math.round(adjustX);
        int y = Math.round(adjustY);
        int w = Math.round(sizeX);
        int h = Math.round(sizeY);

        // The rounded rectangle must lie inside the bitmap, or Bitmap.createBitmap throws
        // IllegalArgumentException.
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x, y, w, h);

        // The temporary raster is freed unless createBitmap returned that same object.
        if (recycle && croppedBitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        int _300DP = 300;
        // The output is forced square, with side Utils.getPixelsFromDp(context, 300) rounded, and
        // is scaled without filtering, so a crop that is not square is stretched.
        float _300Pixel = Utils.getPixelsFromDp(this.getContext(), _300DP);
        Bitmap croppedScaledBitmap = Bitmap.createScaledBitmap(croppedBitmap,
                Math.round(_300Pixel), Math.round(_300Pixel), false);

        // Either result can be the bitmap it was made from; the drawable's own bitmap and the
        // returned one are kept.
        if(null != croppedBitmap && croppedBitmap != croppedScaledBitmap && (recycle || croppedBitmap != bitmap)
                && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }

        resultBitmap = croppedScaledBitmap;

        return resultBitmap;
    }
}
