package com.ixnedex.folo.wheelPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of texts that loops: after the last item comes the first again. The item in the
 * middle row is the selected one. A drag turns the wheel, a fling turns it further, and when the
 * finger lifts the wheel snaps to the nearest item and reports its index to the LoopListener. A tap
 * above or below the middle turns the tapped item to the middle.
 *
 * The snap runs on the MessageHandler: each 2000 message moves the wheel part of the way to its
 * target, and 3000 reports the item once it is there.
 */
public class LoopView extends View {

    static final int MSG_INVALIDATE = 1000;
    static final int MSG_SMOOTH_SCROLL = 2000;
    static final int MSG_ITEM_SELECTED = 3000;

    private static final int VISIBLE_ITEMS = 5;
    /** Row height as a multiple of the text size. */
    private static final float LINE_SPACING = 2f;
    /** Share of the remaining distance covered by each snap step, one step every 10 ms. */
    private static final float SNAP_FRACTION = 0.25f;
    private static final int SNAP_STEP_DELAY = 10;
    /** Extra turn after a fling, in seconds of the fling velocity. */
    private static final float FLING_SECONDS = 0.25f;

    private static final int SELECTED_TEXT_COLOR = Color.BLACK;
    private static final int TEXT_COLOR = Color.GRAY;
    private static final int DIVIDER_COLOR = Color.LTGRAY;

    private final MessageHandler handler = new MessageHandler(this);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private List<String> items = new ArrayList<>();
    private LoopListener listener;
    private float itemHeight;

    /** Index of the item in the middle when scrollOffset is 0. */
    private int initPosition;
    /** How far the wheel has turned from initPosition, in pixels; positive moves to later items. */
    private float scrollOffset;
    private float snapTarget;
    private float lastTouchY;
    private float downY;
    private boolean moved;
    private VelocityTracker velocityTracker;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(DIVIDER_COLOR);
        dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setTextSize(16);
    }

    /**
     * Size in sp.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        itemHeight = textPaint.getTextSize() * LINE_SPACING;
        requestLayout();
        invalidate();
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the texts. The selected index is kept when the new list still has it, and is the
     * last item otherwise. An empty list shows nothing.
     */
    public void setArrayList(List<String> list) {
        int selected = getSelectedItem();
        items = list;
        stopScroll();
        initPosition = clampPosition(selected);
        requestLayout();
        invalidate();
    }

    /**
     * Puts the item at position in the middle, without reporting it. A position outside the list
     * is taken as its nearest end.
     */
    public void setInitPosition(int position) {
        stopScroll();
        initPosition = clampPosition(position);
        invalidate();
    }

    public int getSelectedItem() {
        return wrap(initPosition + Math.round(scrollOffset / itemHeight));
    }

    /**
     * One step of the snap (message 2000).
     */
    static void smoothScroll(LoopView loopView) {
        loopView.snapStep();
    }

    /**
     * Reports the selected index to the listener (message 3000).
     */
    void itemSelected() {
        if (listener != null) {
            listener.onItemSelect(getSelectedItem());
        }
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, items.size() - 1));
    }

    private int wrap(int index) {
        if (items.isEmpty()) {
            return 0;
        }
        return ((index % items.size()) + items.size()) % items.size();
    }

    private void stopScroll() {
        handler.removeMessages(MSG_SMOOTH_SCROLL);
        scrollOffset = 0;
    }

    /**
     * Starts the snap to the item boundary nearest to target (in pixels of turn).
     */
    private void snapTo(float target) {
        snapTarget = Math.round(target / itemHeight) * itemHeight;
        handler.removeMessages(MSG_SMOOTH_SCROLL);
        handler.sendEmptyMessage(MSG_SMOOTH_SCROLL);
    }

    private void snapStep() {
        float remaining = snapTarget - scrollOffset;
        if (Math.abs(remaining) <= 1) {
            // Folds the turn into initPosition, so scrollOffset stays small.
            initPosition = wrap(initPosition + Math.round(snapTarget / itemHeight));
            scrollOffset = 0;
            invalidate();
            handler.sendEmptyMessage(MSG_ITEM_SELECTED);
            return;
        }
        float step = remaining * SNAP_FRACTION;
        if (Math.abs(step) < 1) {
            step = Math.signum(remaining);
        }
        scrollOffset += step;
        handler.sendEmptyMessage(MSG_INVALIDATE);
        handler.sendEmptyMessageDelayed(MSG_SMOOTH_SCROLL, SNAP_STEP_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeMessages(MSG_SMOOTH_SCROLL);
                lastTouchY = event.getY();
                downY = event.getY();
                moved = false;
                // Keeps an enclosing view from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += lastTouchY - event.getY();
                lastTouchY = event.getY();
                if (Math.abs(event.getY() - downY) > itemHeight / 4) {
                    moved = true;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    snapTo(scrollOffset + event.getY() - getHeight() / 2f);
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    snapTo(scrollOffset - velocityTracker.getYVelocity() * FLING_SECONDS);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxTextWidth = textPaint.measureText("00");
        for (String item : items) {
            maxTextWidth = Math.max(maxTextWidth, textPaint.measureText(item));
        }
        int width = (int) Math.ceil(maxTextWidth + itemHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
        if (items.isEmpty()) {
            return;
        }
        float turn = scrollOffset / itemHeight;
        int middleStep = Math.round(turn);
        float fraction = turn - middleStep;
        // Puts the text's vertical middle on the row's middle.
        float baselineShift = -(textPaint.descent() + textPaint.ascent()) / 2;
        int half = VISIBLE_ITEMS / 2;
        for (int row = -half - 1; row <= half + 1; row++) {
            float y = centerY + (row - fraction) * itemHeight;
            float distance = Math.abs(y - centerY) / (itemHeight * (half + 1));
            if (distance >= 1) {
                continue;
            }
            textPaint.setColor(row == 0 ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            // Rows fade towards the top and bottom edges.
            textPaint.setAlpha((int) (255 * (1 - distance)));
            canvas.drawText(items.get(wrap(initPosition + middleStep + row)), centerX, y + baselineShift, textPaint);
        }
    }
}
