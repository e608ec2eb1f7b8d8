/*
 * Custom view that draws a grey track, a yellow selected segment and two round thumbs, with values
 * mapped to x positions inset by one thumb radius on each side. On touch-down the nearer thumb is
 * chosen, each move sets it with the minimum gap applied, and release reports the values. The
 * setters snap to the step grid and clamp to min and max, while the minimum gap is applied only
 * during touch. Listener calls come only from touch.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.miritec.MiriTec.R;

/**
 * Slider with two thumbs selecting a range of whole values between min and max, in steps of
 * increment, the thumbs kept at least minRange apart.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        /** Called when a thumb is released. */
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue);

        /** Called while a thumb moves, if notify-while-dragging is on. */
        void onRangeSeekBarDragged(RangeSeekBar bar, int minValue, int maxValue);
    }

    /**
     * toX and toValue divide by mMax - mMin and snap divides by mIncrement, so sensible values
     * need max above min and a positive increment.
     */
    private final int mMin;
    private final int mMax;
    private final int mIncrement;
    private final int mMinRange;
    private final float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start at the full range, min and max.
     */
    private int mSelectedMin;
    private int mSelectedMax;
    /**
     * Chosen on each touch-down and kept for the rest of the gesture.
     */
    private boolean mDraggingMin;
    private boolean mNotifyWhileDragging;
    private OnRangeSeekBarChangeListener mListener;

    public RangeSeekBar(int min, int max, int increment, int minRange, Context context) {
        super(context);
        mMin = min;
        mMax = max;
        mIncrement = increment;
        mMinRange = minRange;
        mSelectedMin = min;
        mSelectedMax = max;
        // The thumb radius is 12 dp. The view's height is three radii and the track's stroke is a
        // third of a radius.
        mRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setNotifyWhileDragging(boolean notify) {
        mNotifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    public int getSelectedMinValue() {
        return mSelectedMin;
    }

    public int getSelectedMaxValue() {
        return mSelectedMax;
    }

    public void setSelectedMinValue(int value) {
        mSelectedMin = snap(value);
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        mSelectedMax = snap(value);
        invalidate();
    }

    /** Rounds to the nearest step and keeps the value within min and max. */
    private int snap(int value) {
        // Snaps relative to min. With min 0 and increment 5, 12 gives 2.4 steps, rounded to 2, so
        // 10. 13 gives 2.6 steps, rounded to 3, so 15. With max 100, 103 snaps to 105 and is
        // clamped to 100.
        int snapped = mMin + Math.round((value - mMin) / (float) mIncrement) * mIncrement;
        return Math.max(mMin, Math.min(mMax, snapped));
    }

    private float toX(int value) {
        // With width 400, radius 24, min 0 and max 100, value 50 maps to 24 + 352 × 50 / 100 =
        // 200, the centre.
        return mRadius + (getWidth() - 2 * mRadius) * (value - mMin) / (mMax - mMin);
    }

    private int toValue(float x) {
        // Inverse of toX followed by snap, so a finger left or right of the track gives min or
        // max.
        return snap(mMin + Math.round((x - mRadius) / (getWidth() - 2 * mRadius) * (mMax - mMin)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full width offered and a fixed height of three thumb radii.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (3 * mRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float minX = toX(mSelectedMin);
        float maxX = toX(mSelectedMax);
        mPaint.setStrokeWidth(mRadius / 3);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(mRadius, y, getWidth() - mRadius, y, mPaint);
        mPaint.setColor(getResources().getColor(R.color.yellow));
        canvas.drawLine(minX, y, maxX, y, mPaint);
        canvas.drawCircle(minX, y, mRadius, mPaint);
        canvas.drawCircle(maxX, y, mRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger; the scroll view around must not take over.
                mDraggingMin = Math.abs(x - toX(mSelectedMin)) < Math.abs(x - toX(mSelectedMax));
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (mDraggingMin) {
                    // Keeps the gap: with the max at 60 and minRange 10, a finger at 70 leaves the
                    // min at 50. The cap is not snapped to the step grid.
                    mSelectedMin = Math.min(toValue(x), mSelectedMax - mMinRange);
                } else {
                    mSelectedMax = Math.max(toValue(x), mSelectedMin + mMinRange);
                }
                invalidate();
                if (mNotifyWhileDragging && mListener != null) {
                    // With notifying on, this fires for the touch-down as well as for every move.
                    mListener.onRangeSeekBarDragged(this, mSelectedMin, mSelectedMax);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    // Fires on cancel too, for example when a parent takes the gesture, so the
                    // last values are always reported.
                    mListener.onRangeSeekBarValuesChanged(this, mSelectedMin, mSelectedMax);
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view after
        // the down.
        return true;
    }
}
