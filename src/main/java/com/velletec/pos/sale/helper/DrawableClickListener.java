/*
 * Touch listeners that test the up event of a touch against the left or right compound drawable of
 * a TextView, and call onDrawableClick only on a hit. Subclasses pick the side through the two
 * nested classes.
 */
package com.velletec.pos.sale.helper;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch listeners that report a tap on a TextView's (or EditText's) left or right compound
 * drawable through onDrawableClick(); other touches go on to the view as usual.
 */
public abstract class DrawableClickListener implements View.OnTouchListener {
    private static final int LEFT = 0;
    private static final int RIGHT = 2;

    private final TextView view;
    private final int position;

    protected DrawableClickListener(TextView view, int position) {
        this.view = view;
        this.position = position;
    }

    public abstract boolean onDrawableClick();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // getCompoundDrawables orders the drawables left, top, right, bottom, hence LEFT 0 and
        // RIGHT 2; with no drawable on that side, nothing counts as a hit.
        Drawable drawable = view.getCompoundDrawables()[position];
        if (drawable == null) {
            return false;
        }
        int x = (int) event.getX();
        int width = drawable.getBounds().width();
        // Example: a view 300 wide with right padding 10 and a drawable 40 wide takes taps at x
        // 250 or more as hits on the right drawable.
        boolean hit = position == LEFT
                ? x <= view.getPaddingLeft() + width
                : x >= view.getWidth() - view.getPaddingRight() - width;
        // The event is consumed only on a hit whose handler returns true.
        return hit && onDrawableClick();
    }

    public abstract static class LeftDrawableClickListener extends DrawableClickListener {
        public LeftDrawableClickListener(TextView view) {
            super(view, LEFT);
        }
    }

    public abstract static class RightDrawableClickListener extends DrawableClickListener {
        public RightDrawableClickListener(TextView view) {
            super(view, RIGHT);
        }
    }
}
