/*
 * Measures every child with the parent's specs, then runs one pass, arrange, both to measure
 * (height only) and to lay out (placing children). Both phases therefore break rows at the same
 * children. Items and rows are separated by 6 dp.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, wrapping to a new row when one does not fit. */
public class FlowLayout extends ViewGroup {

    private final int mSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp in pixels, for example 12 px at density 2. The cast truncates any fraction.
        mSpacing = (int) (6 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width always comes whole from the spec, while the height is the rows plus padding,
        // resolved against the spec.
        int height = arrange(width, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width, so rows match the measure pass when that width equals the
        // measured one.
        arrange(r - l, true);
    }

    /** Places the children in rows within the given width; returns the height of the rows. */
    private int arrange(int width, boolean layout) {
        int maxX = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A child wraps only when it is not first in its row. A child wider than the row gets
            // its own row instead of leaving an empty one above it. With maxX 300, x 200 and w
            // 120, the right edge 320 is past 300, so the child starts a new row.
            if (x > getPaddingLeft() && x + w > maxX) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // Height from the top padding to the bottom of the last row. With no visible children this
        // is 0.
        return y + rowHeight - getPaddingTop();
    }
}
