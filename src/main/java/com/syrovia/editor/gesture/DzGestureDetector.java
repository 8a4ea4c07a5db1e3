/*
 * Turns raw touch events into one gesture per touch sequence (tap, double tap, long press,
 * one-finger drag with fling, or two-finger zoom) and reports it through overridable callbacks.
 * onTouchEvent routes each event by pointer count and the current MotionStage. One-finger events
 * go to an Android GestureDetector, whose GestureListener moves the stage and fires callbacks,
 * while two-finger spans are measured here. An UP or CANCEL, a listener callback or an app
 * notifier message closes the gesture through handleEvent, endStage and resetGesture, which set
 * the stage back to None.
 */
package com.syrovia.editor.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.syrovia.common.DzApplication;
import com.syrovia.common.Logger2;
import com.syrovia.view.MessageHandlers;

/**
 * 手势识别器，屏蔽部分冗余的手势事件，识别以下操作：
 * <ul>
 * <li>单击事件</li>
 * <li>拖动事件</li>
 * <li>双击事件</li>
 * <li>缩放事件</li>
 * <li>长按事件</li>
 * </ul>
 */
public abstract class DzGestureDetector {

    public static final Logger2 LOG = Logger2.forName("DzGestureDetector");

    /**
     * Only None moves to Single, on a one-finger DOWN. Single moves to Scroll on the first
     * onScroll. Two fingers from None, Single or Scroll lead to Zoom, or to Other when the span is
     * under 4 px. Three or more fingers lead to Other, and resetGesture returns every stage to
     * None.
     */
    protected enum MotionStage
    {
        None        ,   // 未开始，或者已经终止或重置
        Single      ,   // 单指按下，未发生onScroll
        Scroll      ,   // 单指拖动，onScroll，onFling
        Zoom        ,   // 双指缩放，onZoom
        Other       ,   // 多指，或双指间距过小
    }

    /**
     * Receives the reset CANCEL and DOWN in None, every one-finger event in Single or Scroll, and
     * the CANCEL events that endStage forwards.
     */
    protected final GestureDetector gestureDetector;

    protected MotionStage stage = MotionStage.None;

    // 当前处于按下状态的最深级别，取值[0, 2]。
    // 0：未发生按下显示（onShowPress）和长按（onLongPress）；
    // 1：发生按下显示但未发生长按；
    // 2：发生长按；
    protected int pressLevel = 0;

    /**
     * Registered with the app notifier on the DOWN that opens a gesture and unregistered in
     * resetGesture, so it is registered only while a gesture is open.
     */
    protected Handler longPressHandler = null;

    /** 单指拖动事件缓存数据 **/
    protected float scrollDistanceX = 0.0f;
    /**
     * These hold the deltas of the latest onScroll only, not a running total, and are handed to
     * onScrollEnd.
     */
    protected float scrollDistanceY = 0.0f;

    /** 双指缩放事件缓存数据 **/
    protected float initialSpan = 0.0f;
    /**
     * Current span divided by initialSpan: fingers 200 px apart at the start and 300 px apart now
     * give 1.5.
     */
    protected float zoomRate = 1.0f;

    /** 首个事件的副本，动作设为MotionEvent.ACTION_CANCEL，用于结束手势 **/
    protected MotionEvent pendingEvent ;

    /**
     * The listener implements both GestureDetector listener interfaces, so the GestureDetector
     * constructor also takes it as the double-tap listener.
     */
    public DzGestureDetector(Context context, boolean enableLongPress) {
        gestureDetector = new GestureDetector(context, new GestureListener()) ;
        this.setLongPressEnabled(enableLongPress) ;
    }

    /**
     * Always returns true. The CANCEL copy is taken from the first event seen after a reset, which
     * need not be a DOWN.
     */
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = true ;
        if(pendingEvent == null) {
            pendingEvent = MotionEvent.obtainNoHistory(e);
            pendingEvent.setAction(MotionEvent.ACTION_CANCEL);
        }
        switch (e.getPointerCount()) {
            case 1:
                // After the first tap's UP the stage is still Single, because handleEvent ignores
                // it. A second DOWN therefore reaches GestureDetector without the reset CANCEL and
                // can become a double tap. Zoom and Other drop one-finger events.
                switch (stage) {
                    case None:
                        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            gestureDetector.onTouchEvent(pendingEvent);     // 先传递cancel事件重置GestureDetector，再传递down事件
                            stage = MotionStage.Single;
                            pressLevel = 0;
                            gestureDetector.onTouchEvent(e);

                            onDown2(e);

                            // The handler passes pendingEvent to handleEvent, and its CANCEL
                            // action lets handleEvent end even a Single gesture, where an UP would
                            // be ignored.
                            if (longPressHandler == null) {
                                DzApplication.appNotifier.register(longPressHandler = MessageHandlers.create(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                    if (pendingEvent != null) {
                                        // 3：结束当前手势；2：应用不可见时结束当前手势
                                        switch (msg.what) {
                                            case 3:
                                                handleEvent(pendingEvent);
                                                break;
                                            case 2:
                                                if (DzApplication.getVisibility() != DzApplication.Visibility.Visible) {
                                                    handleEvent(pendingEvent);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    return true;
                                    }
                                }));
                            }
                        }
                        break;
                    case Single:
                    case Scroll:
                        gestureDetector.onTouchEvent(e) ;
                        break;
                    default:
                        break;
                }
                break;

            // Both the starting span and every later span are compared with 2.0 * 2.0 = 4 px. Zoom
            // is entered only with initialSpan of at least 4, so zoomRate never divides by a
            // near-zero span.
            case 2:
                if (stage == MotionStage.Zoom) {
                    float x = e.getX(0)- e.getX(1);
                    float y = e.getY(0)- e.getY(1);
                    double distance = Math.sqrt(x * x + y * y);
                    // 双指间距过小时结束缩放
                    if(distance < 2.0 * 2.0)
                    {
                        // endStage resets the stage to None, and setting it to Other afterwards
                        // makes the remaining fingers be ignored until the final UP or CANCEL.
                        endStage(e);
                        stage = MotionStage.Other;
                    }
                    else
                    {
                        zoomRate = (float) (distance / initialSpan);
                        onZoom(e, initialSpan, zoomRate);
                    }
                } else if (stage != MotionStage.Other) {
                    // Ends a drag with onScrollEnd and a reset. For Single the stage change below
                    // is enough, because the listener callbacks act only in Single or Scroll.
                    endStage(e);

                    float x = e.getX(0)- e.getX(1);
                    float y = e.getY(0)- e.getY(1);
                    initialSpan = (float) Math.sqrt(x * x + y * y);
                    zoomRate = 1.0f;
                    if(initialSpan < 2.0f * 2.0f)
                    {
                        stage = MotionStage.Other;
                    }
                    else
                    {
                        stage = MotionStage.Zoom;
                        onZoomBegin(e);
                    }
                }
                break;
            default:
                if (stage != MotionStage.Other) {
                    endStage(e);
                    stage = MotionStage.Other;
                }
                break;
        }

        // Only the last finger's ACTION_UP, or ACTION_CANCEL, ends the gesture here. In None or
        // Single an ACTION_UP is ignored, so GestureDetector can still confirm a single or double
        // tap.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleEvent(e);
                break;
            default:
                break;
        }

        return handled ;
    }

    /**
     * onFinished fires once per gesture, because resetGesture calls it only while pendingEvent is
     * non-null, so the second reset after endStage's own reset adds nothing.
     */
    protected void handleEvent(MotionEvent e) {
        if (e == null) {
            return;
        }
        switch (stage) {
            case None:
            case Single:
                if (e.getActionMasked() != MotionEvent.ACTION_CANCEL) {
                    return;
                }
                break;
            default:
                break;
        }
        endStage(e);
        resetGesture(e);
    }

    /**
     * Scroll reports its latest deltas and Zoom its final rate before resetting. Single only
     * forwards a CANCEL to GestureDetector, and None and Other need nothing.
     */
    protected void endStage(MotionEvent e) {
        switch (stage) {
            case Scroll:
                onScrollEnd(e, scrollDistanceX, scrollDistanceY);
                // After a scroll ends, a CANCEL event also reaches GestureDetector so it drops its
                // own state. This happens before resetGesture, which may recycle the event.
                if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    gestureDetector.onTouchEvent(e);
                }
                resetGesture(e);
                break;
            case Single:
                if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    gestureDetector.onTouchEvent(e);
                }
                break;
            case Zoom:
                onZoomEnd(e, initialSpan, zoomRate);
                resetGesture(e);
            default:
                break;
        }
    }

    /**
     * When e is pendingEvent itself, as with a notifier message, it is recycled here once
     * onFinished returns.
     */
    protected void resetGesture(MotionEvent e) {
        stage = MotionStage.None;

        if (longPressHandler != null) {
            DzApplication.appNotifier.unregister(longPressHandler);
            longPressHandler = null;
        }
        if (pendingEvent != null) {
            onFinished(e);
            pendingEvent.recycle();
            pendingEvent = null;
        }
    }

    /**
     * 设置是否允许长按事件。
     *
     * @param enabled 是否允许
     */
    public void setLongPressEnabled(boolean enabled) {
        gestureDetector.setIsLongpressEnabled(enabled) ;
    }

    // to override
    public void onScrollBegin(MotionEvent e) {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onScrollBegin: " + e);
        }
    }

    public void onScrollEnd(MotionEvent e, float distanceX, float distanceY) {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onScrollEnd e: " + e + ", distanceX: " + distanceX + ", distanceY: " + distanceY);
        }
    }

    public void onFinished(MotionEvent e) {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onFinished: " + e);
        }
    }
    public void onZoomBegin(MotionEvent e) {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onZoomBegin: " + e);
        }
    }
    public void onZoomEnd(MotionEvent e, float initialSpan, float zoomRate) {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onZoomEnd e: " + e + ", distance1: " + initialSpan + ", zoomRate: " + zoomRate);
        }
    }
    // to override
    public void onZoom(MotionEvent e, float initialSpan, float zoomRate) {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onZoom e: " + e + ", distance1: " + initialSpan + ", zoomRate: " + zoomRate);
        }
    }
    // to override
    public void onSingleTap(MotionEvent e, boolean isShowPressFired) {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onSingleTap: " + e + ", showPressed: " + isShowPressFired);
        }
    }

    // to override
    public void onDoubleTap2(MotionEvent e) {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onDoubleTap: " + e);
        }
    }

    public void onDown2(MotionEvent e)
    {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onDown: " + e);
        }
    }

    public void onShowPress2(MotionEvent e)
    {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onShowPress: " + e);
        }
    }

    public void onFling2(MotionEvent e2, float velocityX, float velocityY)
    {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onFling e: " + e2 + ", velocityX: " + velocityX + ", velocityY: " + velocityY);
        }
    }

    public void onLongPress2(MotionEvent e)
    {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onLongPress: " + e);
        }
    }

    public void onScroll2(MotionEvent e2, float distanceX, float distanceY)
    {
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("onScroll e: " + e2 + ", distanceX: " + distanceX + ", distanceY: " + distanceY);
        }
    }

    /**
     * Each callback acts only in Single or Scroll, so anything GestureDetector still reports after
     * a zoom, a long press or a reset is dropped.
     */
    protected class GestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        public void onShowPress(MotionEvent e) {
            if (stage == MotionStage.Single) {
                pressLevel = 1;
                onShowPress2(e);
            }
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        /**
         * The first onScroll in Single switches to Scroll, so every drag starts with onScrollBegin
         * before its first onScroll2.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean isScrollBegin = false;
            if (stage == MotionStage.Single) {
                stage = MotionStage.Scroll;
                isScrollBegin = true;
            }

            if (stage == MotionStage.Scroll) {
                scrollDistanceX = distanceX;
                scrollDistanceY = distanceY;
                if (isScrollBegin) {
                    onScrollBegin(e2);
                }
                onScroll2(e2, distanceX, distanceY);
            }
            return true;
        }

        /**
         * Ends the gesture at once, so the finger's later UP finds the stage None and handleEvent
         * ignores it.
         */
        public void onLongPress(MotionEvent e) {
            if (stage == MotionStage.Single) {
                pressLevel = 2;
                onLongPress2(e);
                resetGesture(e);
            }
        }

        /**
         * A fling closes the drag with onScrollEnd, then onFling2, then a reset. A fling without a
         * preceding scroll is ignored.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (stage == MotionStage.Scroll) {
                onScrollEnd(e2, scrollDistanceX, scrollDistanceY);
                onFling2(e2, velocityX, velocityY);
                resetGesture(e2);
            }
            return true;
        }

        /**
         * Fires on the second DOWN of a double tap. The reset makes the second tap's UP a no-op.
         */
        public boolean onDoubleTap(MotionEvent e)
        {
            if(stage == MotionStage.Single)
            {
                onDoubleTap2(e);
                resetGesture(e);
            }
            return true;
        }

        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return true;
        }

        /**
         * Fires only after the double-tap window passes with no second DOWN. pressLevel >= 1 tells
         * whether onShowPress fired first.
         */
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if(stage == MotionStage.Single)
            {
                onSingleTap(e, pressLevel >= 1);
                resetGesture(e);
            }
            return true;
        }
    }
}
