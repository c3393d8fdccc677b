/*
 * Lays out radio buttons in rows that wrap. onMeasure measures every child and asks flow how tall
 * the rows are for the given width. onLayout runs the same flow pass again, this time placing each
 * child. Because both calls share one pass, the measured height always matches where the children
 * end up.
 */
package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A RadioGroup that lays its buttons out left to right and starts a new row when the next
 * button does not fit the width.
 */
public class FlowRadioGroup extends RadioGroup {

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit there is nothing to wrap against, so the plain RadioGroup measure is
        // used.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width always takes the full spec size; the height is fitted to the spec, so AT_MOST
        // can cap the rows.
        setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the measured child sizes from the last onMeasure, so it must follow a measure pass.
        flow(r - l, true);
    }

    /** Places the children in rows within width; returns the height the rows take. */
    private int flow(int width, boolean doLayout) {
        int left = getPaddingLeft();
        int right = width - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A row breaks only if it already holds a child. With left 0 and right 100, widths 60
            // and 50 put the second child on a new row. A single 120-wide child stays at the row
            // start instead of leaving an empty row.
            if (x > left && x + w > right) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            if (doLayout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // With no visible children this is just the top and bottom padding.
        return y + rowHeight + getPaddingBottom();
    }
}
