/*
 * Touch events move totalScrollY on the UI thread, and onDraw maps it to rows. On release, a fling
 * is left to WheelFlingTask (run every 5 ms), a touch held longer than CLICK_TIMEOUT_MS snaps to
 * the nearest row, and a shorter one scrolls to the tapped row, both through WheelScrollTask (run
 * every 10 ms). At most one task runs at a time: each is kept in future, and cancelScroll is
 * called before any new one is scheduled. The executor is shut down on detach and recreated on
 * attach.
 */
package com.syrovia.view.wheelView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.wheel.WheelFlingTask;
import app.wheel.WheelHandler;
import app.wheel.WheelScrollTask;
import wheeladapter.ListWheelAdapter;

/**
 * Picker wheel: rows scroll under a fixed centre band, and the row that settles in the band is
 * the selected one. Dragging moves the rows, a fling runs WheelFlingTask, WheelScrollTask then
 * settles on a row, and the listener hears which row was selected. Scroll positions count from
 * the initial row: totalScrollY 0 shows it in the band, one item height shows the next.
 */
public class WheelView extends View {

    /**
     * CLICK scrolls by the pixel offset the tap worked out, while FLING and DAGGLE snap to the
     * nearest row boundary; DAGGLE is used after a touch held past CLICK_TIMEOUT_MS.
     */
    public enum ACTION {
        CLICK, FLING, DAGGLE
    }

    public enum DividerType {
        FILL, WRAP
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * The measured height is five item heights, and onDraw paints VISIBLE_ROWS / 2 + 1 = 3 rows on
     * each side of the centre, so rows cut off at the edges are drawn too.
     */
    private static final int VISIBLE_ROWS = 5;
    private static final float TEXT_SIZE_SP = 18f;
    private static final float LINE_SPACING = 1.6f;
    private static final int TEXT_COLOR_OUT = 0xFFA8A8A8;
    private static final int TEXT_COLOR_CENTER = 0xFF2A2A2A;
    private static final int DIVIDER_COLOR = 0xFFD5D5D5;
    /**
     * A touch shorter than this is a tap on a row.
     */
    private static final long CLICK_TIMEOUT_MS = 120;

    private final Handler handler = new WheelHandler(this);
    private ScheduledExecutorService executor = newExecutor();
    private ScheduledFuture<?> future;
    private final GestureDetector gestureDetector;
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint();

    private ListWheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean loop;
    private int initPosition;
    /**
     * Volatile, because the scheduled scroll tasks run on the executor's thread while touches and
     * drawing use the UI thread.
     */
    private volatile float totalScrollY;
    private final float itemHeight;
    private float previousY;
    private long touchStartTime;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics());
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(TEXT_COLOR_OUT);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setTextSize(textSize);
        paintCenter.setColor(TEXT_COLOR_CENTER);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintDivider.setColor(DIVIDER_COLOR);
        Paint.FontMetrics metrics = paintCenter.getFontMetrics();
        // This is 1.6 times the centre paint's line height; for example, ascent -17 and descent 5
        // give 22 × 1.6 = 35.2 px.
        itemHeight = LINE_SPACING * (metrics.descent - metrics.ascent);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelScroll();
                // The task starts at once with the vertical velocity. Returning true makes
                // onTouchEvent see flung on this release and skip its own snap.
                future = executor.scheduleWithFixedDelay(new WheelFlingTask(WheelView.this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
                return true;
            }
        });
        // With long press off, a touch held still before it moves can still be reported as a
        // fling.
        gestureDetector.setIsLongpressEnabled(false);
    }

    private static ScheduledExecutorService newExecutor() {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "WheelView");
            // A daemon thread does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        });
    }

    public void setAdapter(ListWheelAdapter adapter) {
        // initPosition and totalScrollY are kept, so the same position number stays in the band
        // over the new items.
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the row at index in the band, without telling the listener.
     */
    public void setCurrentItem(int index) {
        // The running task is cancelled first so that it cannot move the wheel after the reset.
        // index becomes the origin that every later scroll position counts from.
        cancelScroll();
        initPosition = index;
        totalScrollY = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.loop = cyclic;
    }

    public boolean isLoop() {
        return loop;
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * The handler the scroll tasks post their redraw, settle and selected messages to.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    public void cancelScroll() {
        if (future != null) {
            // cancel(true) interrupts a task that is running. Clearing future makes a second call
            // do nothing.
            future.cancel(true);
            future = null;
        }
    }

    /**
     * Scrolls to a row: after a drag or fling to the nearest one; after a tap by the offset the
     * tap set.
     */
    public void smoothScroll(ACTION action) {
        smoothScroll(action, 0);
    }

    private void smoothScroll(ACTION action, int clickOffset) {
        cancelScroll();
        int offset = clickOffset;
        if (action == ACTION.FLING || action == ACTION.DAGGLE) {
            float rest = rowOffset();
            // For example, with itemHeight 40 and totalScrollY 130, rest is 10 and offset is -10,
            // back to 120; with 150, rest is 30 and offset is +10, on to 160. Exactly half a row
            // goes back.
            offset = rest > itemHeight / 2f ? Math.round(itemHeight - rest) : -Math.round(rest);
        }
        future = executor.scheduleWithFixedDelay(new WheelScrollTask(this, offset), 0, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * Tells the listener which row is in the band.
     */
    public void onItemSelected() {
        if (listener != null)
            listener.onItemSelected(getCurrentItem());
    }

    private int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0)
            return 0;
        // For example, initPosition 2, totalScrollY 120 and itemHeight 40 give position 2 + 3 = 5.
        return indexOf(initPosition + Math.round(totalScrollY / itemHeight), count);
    }

    /**
     * The row index for a position, wrapped on a cyclic wheel; -1 past either end of another one.
     */
    private int indexOf(int position, int count) {
        if (loop)
            return ((position % count) + count) % count;
        return position >= 0 && position < count ? position : -1;
    }

    /**
     * How far, from 0 to under one item height, the rows are scrolled past a row boundary.
     */
    private float rowOffset() {
        // floor, not truncation, keeps negative scrolls in range: -10 with itemHeight 40 gives -10
        // + 40 = 30.
        return totalScrollY - (float) Math.floor(totalScrollY / itemHeight) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an exact spec, or a smaller at-most spec, override the five-row height.
        // The width is whatever the parent offers.
        int height = resolveSize(Math.round(itemHeight * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0)
            return;
        float centerX = getWidth() / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The band is one item height centred in the padded content area, and its edges get the
        // divider lines.
        float bandTop = centerY - itemHeight / 2f;
        float bandBottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, bandTop, getWidth(), bandTop, paintDivider);
        canvas.drawLine(0, bandBottom, getWidth(), bandBottom, paintDivider);

        int base = (int) Math.floor(totalScrollY / itemHeight);
        float offset = rowOffset();
        int half = VISIBLE_ROWS / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int index = indexOf(initPosition + base + row, count);
            if (index < 0)
                continue;
            String text = String.valueOf(adapter.getItem(index));
            // base counts whole rows scrolled, and offset shifts every row up. With totalScrollY
            // 130 and itemHeight 40, base is 3 and row 0 (initPosition + 3) is drawn 10 px above
            // the centre.
            float rowCenter = centerY + row * itemHeight - offset;
            // Only a row whose centre lies inside the band is drawn in the darker centre paint.
            Paint paint = Math.abs(rowCenter - centerY) < itemHeight / 2f ? paintCenter : paintOuter;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // ascent is negative, so subtracting the average of ascent and descent centres the
            // glyphs on rowCenter.
            canvas.drawText(text, centerX, rowCenter - (metrics.ascent + metrics.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flung = gestureDetector.onTouchEvent(event);
        int count = getItemsCount();
        float top = -initPosition * itemHeight;
        // These are the scroll positions that put the first and the last row in the band: with
        // initPosition 2, count 5 and itemHeight 40 they are -80 and 80.
        float bottom = (count - 1 - initPosition) * itemHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartTime = System.currentTimeMillis();
                cancelScroll();
                previousY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used, and dy is positive when the finger moves up,
                // scrolling on to later rows.
                float dy = previousY - event.getRawY();
                previousY = event.getRawY();
                totalScrollY += dy;
                // A wheel that does not wrap lets the rows go a quarter row past either end.
                if (!loop && ((totalScrollY < top - itemHeight * 0.25f && dy < 0)
                        || (totalScrollY > bottom + itemHeight * 0.25f && dy > 0))) {
                    // Only a move further past a limit is undone, so moving back toward the rows
                    // always works.
                    totalScrollY -= dy;
                }
                break;
            // Up, cancel and any other action end the gesture here.
            default:
                if (!flung) {
                    if (System.currentTimeMillis() - touchStartTime > CLICK_TIMEOUT_MS) {
                        smoothScroll(ACTION.DAGGLE);
                    } else {
                        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                        float rest = rowOffset();
                        // For example, a tap 60 px below the centre with rest 10 and itemHeight 40
                        // gives round(70 / 40) = 2 rows. The offset is 80 - 10 = 70, so 130
                        // becomes 200, which puts that row exactly in the band.
                        int rows = Math.round((event.getY() - centerY + rest) / itemHeight);
                        smoothScroll(ACTION.CLICK, Math.round(rows * itemHeight - rest));
                    }
                }
                break;
        }
        // A down event has moved nothing, so no redraw is needed.
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            invalidate();
        // Taking every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching shut the executor down, so a view that is attached again needs a new one
        // before it can scroll.
        if (executor.isShutdown())
            executor = newExecutor();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelScroll();
        // Dropping pending messages keeps posts from the cancelled tasks from reaching the view
        // after it is detached.
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        super.onDetachedFromWindow();
    }
}
