/*
 * Runs a hierarchical state machine whose state is one int split into four byte-wide levels, the
 * highest byte being the outermost, with subclasses reacting through stateEvent. changeState exits
 * old levels from innermost outward down to the level both states share, stores the new state,
 * then enters new levels from outermost inward, queuing any change requested meanwhile. treatEvent
 * hands an event to the innermost active level and bubbles it outward until a level handles it.
 * postEvent and the tick methods route events through a lazily created Handler, whose thread then
 * runs treatEvent for them.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

/**
 * Mini 状态机<br>
 * <br>
 * 状态为 int 型，按字节划分层级：高字节为上层状态，低字节为下层状态<br>
 * 位于同一层级的状态互斥，最多只能存在一个<br>
 */
public abstract class StateMachine {
    public static final Logger2 Log = Logger2.forName("MiniFsm");
    protected static boolean DEBUG = false;

    /** 无状态 */
    public static final int STATE_NONE = 0x00000000;

    /** 进入状态 */
    public static final int EVENT_ENTRY            = 0x7F0000F1;
    /** 离开状态 */
    public static final int EVENT_EXIT             = 0x7F0000F2;
    /** 延时消息 */
    public static final int EVENT_TICK             = 0x7F0000F3;
    public static final int EVENT_TICK0            = EVENT_TICK + 0;
    public static final int EVENT_TICK1            = EVENT_TICK + 1;
    public static final int EVENT_TICK2            = EVENT_TICK + 2;
    public static final int EVENT_TICK3            = EVENT_TICK + 3;

    /** 事件处理结果 */
    public static final int RESULT_NOTTREATED = 0;
    public static final int RESULT_TREATED    = 1;
    public static final int RESULT_PENDING    = 2;
    public static final int RESULT_SUCCESS    = 3;
    public static final int RESULT_FAILED     = 4;

    /**
     * Example: 0x01020000 has its lowest non-zero byte in bits 16-23, giving 0xFFFF0000, so the
     * mask keeps that level and its parents; STATE_NONE gives 0.
     */
    protected static int getStateMask(int state) {
        /* 根据状态 state 返回状态掩码，
         *   掩码覆盖 state 所在层级及其所有上层
         */
        int ret;
        if ((state & 0x000000FF) != 0)
            ret = 0xFFFFFFFF;
        else if ((state & 0x0000FF00) != 0)
            ret = 0xFFFFFF00;
        else if ((state & 0x00FF0000) != 0)
            ret = 0xFFFF0000;
        else if ((state & 0xFF000000) != 0)
            ret = 0xFF000000;
        else
            ret = 0x00000000;
        return ret;
    }

    protected static int getTickEvent(int tick) {
        // Indexes 0..9 become EVENT_TICK0 + index; any other value, including the EVENT_TICKn
        // constants themselves, is returned unchanged, so both forms name the same tick message.
        if (tick >= 0 && tick < 10) {
            tick += EVENT_TICK0;
        }
        return tick;
    }

    /** 状态机处理消息回调<br>
     * @param state：消息传递到状态<br>
     * @param what：消息事件类型<br>
     * @param wParam：消息参数，通常为基础类型数据<br>
     * @param lParam：消息参数，通常为引用类型数据<br>
     * @return 返回<br>
     * 返回非0值表示消息已处理，不再传递<br>
     */
    public abstract int stateEvent(int state, int what, int wParam, Object lParam);

    /** 名称 */
    public final String mName;
    /** 当前状态 */
    protected int mState = STATE_NONE;
    /** 状态标志 */
    public int mFlag = 0;

    /**
     * Null until createHandler runs on the first postEvent or startTick; the tick queries and
     * postRunnable treat null as nothing pending.
     */
    protected Handler mThisHandler;

    public StateMachine(String name) {
        mName = name;
    }

    protected void onStateChange(int state, int newState) {
        if (DEBUG) {
            if (Log.isVerboseEnabled()) {
                Log.verboseFormat(null, "%s.onStateChange(0x%08X, 0x%08X)", mName, state, newState);
            }
        }
    }

    /**
     * 0 when idle, 1 while changeState is sending exits and entries, 2 when another change was
     * requested during that run; the fields below hold that request, and a later request
     * overwrites an earlier one.
     */
    protected byte mAsyncStateChange = 0;
    protected int mAsyncState, mAsyncwParam;
    protected Object mAsynclParam;
    public void changeState(int state) {
        changeState(state, 0, null);
    }

    public void changeState(int state, int wParam) {
        changeState(state, wParam, null);
    }

    public void changeState(int state, Object lParam) {
        changeState(state, 0, lParam);
    }

    public void changeState(int state, int wParam, Object lParam) {
        int oldState = mState;
        // Re-entering the current state is a no-op, so no exit or entry events fire.
        if (state == oldState)
            return;

        if (mAsyncStateChange != 0) {
            // 状态切换过程中再次请求切换，先保存，待本次切换完成后再处理
            mAsyncStateChange = 2;
            mAsyncState  = state;
            mAsyncwParam = wParam;
            mAsynclParam = lParam;
            return;
        }

        int oldStateMask = getStateMask(oldState);
        int newStateMask = getStateMask(state);
        // 查找新旧状态共同的上层状态掩码
        int commonMask;
        // Starts from the full mask and drops the lowest byte each pass until both states agree
        // under it. Example: 0x01020000 to 0x01030000 differs under 0xFFFFFFFF, 0xFFFFFF00 and
        // 0xFFFF0000 but matches under 0xFF000000, so only the second level is exited and entered;
        // with no shared top byte the loop ends at 0.
        for (commonMask = -1; commonMask != 0 && (mState & commonMask) != (commonMask & state); commonMask <<= 8) {
        }
        mAsyncStateChange = 1; // 锁定状态更新，确保可依次完成状态改变
        try {

        // 由下层到上层依次退出旧状态
        for (; oldStateMask != commonMask; oldStateMask <<= 8) {
            if (DEBUG) {
                if (Log.isVerboseEnabled()) {
                    Log.verboseFormat(null, "%s.stateEvent(0x%08X, %s, %d, ...)",
                            mName, mState & oldStateMask, "EVENT_EXIT", wParam);
                }
            }
            // Each pass sends EVENT_EXIT for the old state cut to that level, innermost first,
            // until the shared mask is reached; from STATE_NONE both masks are 0 and nothing is
            // exited.
            stateEvent(mState & oldStateMask, EVENT_EXIT, wParam, lParam);
        }
        onStateChange(mState, state);
        // Stored only after every exit, so exit handlers still see the old state and entry
        // handlers see the new one.
        mState = state;

        // 由上层到下层依次进入新状态
        int newmask = 0xFF000000 | (commonMask >>> 8);
        // Masks are negative ints, so the sign bit is cleared before comparing widths; when the
        // new state is the shared ancestor or STATE_NONE the start mask is already wider and no
        // entry fires, e.g. 0x01020000 to 0x01000000 compares 0x7FFF0000 with 0x7F000000.
        if ((newmask & 0x7FFFFFFF) <= (newStateMask & 0x7FFFFFFF)) {
            while (true) {
                if (DEBUG) {
                    if (Log.isVerboseEnabled()) {
                        Log.verboseFormat(null, "%s.stateEvent(0x%08X, %s, %d, ...)",
                                mName, state & newmask, "EVENT_ENTRY", wParam);
                    }
                }
                stateEvent(state & newmask, EVENT_ENTRY, wParam, lParam); // 触发进入事件
                if (newmask == newStateMask)
                    break;
                newmask |= newmask >>> 8;
            }
        }
        } catch (RuntimeException e) {
            // Clears the lock so later calls are not queued forever; a request queued during the
            // failed change is not replayed, and mState already holds the new state if an entry
            // handler threw.
            mAsyncStateChange = 0;
            throw e;
        }
        // A change requested from inside an exit or entry handler runs only now, after this
        // transition has finished, so transitions never interleave.
        if (mAsyncStateChange == 2) {
            mAsyncStateChange = 0;
            lParam = mAsynclParam;
            mAsynclParam = null;
            changeState(mAsyncState, mAsyncwParam, lParam);
        }
        else {
            mAsyncStateChange = 0;
        }
    }

    public boolean isStateActive(int state) {
        // Compares at the given state's own level, so an outer state counts as active while any of
        // its inner states is current.
        return state == (mState & getStateMask(state));
    }
    public int getActiveState() {
        return mState;
    }

    public boolean isTickStarted(int tick) {
        if (mThisHandler == null)
            return false;
        int what = getTickEvent(tick);
        return mThisHandler.hasMessages(what);
    }
    public boolean isTickStarted0() {
        return isTickStarted(EVENT_TICK0);
    }
    public boolean isTickStarted1() {
        return isTickStarted(EVENT_TICK1);
    }
    public boolean isTickStarted2() {
        return isTickStarted(EVENT_TICK2);
    }
    public boolean isTickStarted3() {
        return isTickStarted(EVENT_TICK3);
    }

    public boolean postEvent(int what) {
        return postEvent(what, 0, null);
    }

    public boolean postEvent(int what, int wParam) {
        return postEvent(what, wParam, null);
    }

    public boolean postEvent(int what, Object lParam) {
        return postEvent(what, 0, lParam);
    }

    public boolean postEvent(int what, int wParam, Object lParam) {
        createHandler();
        Message msg = mThisHandler.obtainMessage(what, wParam, 0, lParam);
        if (msg == null)
            return false;
        msg.sendToTarget();
        return true;
    }

    /** 立即处理事件，在当前线程处理该事件，不会通过 {@link #postEvent} 由 {@link #mThisHandler} 传递，确保事件即时处理<br>
     *
     * @see #treatEvent(int, int, Object)
     */
    public int treatEvent(int what) {
        return treatEvent(what, 0, null);
    }

    public int treatEvent(int what, int wParam) {
        return treatEvent(what, wParam, null);
    }

    public int treatEvent(int what, Object lParam) {
        return treatEvent(what, 0, lParam);
    }

    /** 立即处理事件，在当前线程处理该事件，不会通过 {@link #postEvent} 由 {@link #mThisHandler} 传递，确保事件即时处理<br>
     * <br>
     * 消息事件从最下层状态开始，逐级向上层状态传递<br>
     *
     * @param what：消息事件类型<br>
     * @param wParam：消息参数，通常为基础类型数据<br>
     * @param lParam：消息参数，通常为引用类型数据<br>
     *
     * @return 返回<br>
     * 返回非0值表示消息已处理<br>
     */
    public int treatEvent(int what, int wParam, Object lParam) {
        // Example: with mState 0x01020300 the handler is called for 0x01020300, then 0x01020000,
        // then 0x01000000, stopping at the first non-zero result; with STATE_NONE nothing is
        // called and 0 is returned.
        int ret = 0;
        int newStateMask = getStateMask(mState), oldstate = mState;
        while ((mState & newStateMask) != 0) {
            try {
                if (DEBUG) {
                    if (Log.isVerboseEnabled()) {
                        Log.verboseFormat(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...)",
                                mName, mState & newStateMask, what, wParam);
                    }
                }
                ret = stateEvent(mState & newStateMask, what, wParam, lParam);  // 传递事件回调
            }
            catch(Exception e) {
                // A throwing handler is logged and counts as not handling the event, so it still
                // bubbles to the outer level.
                Log.errorFormat(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...) failed for exception [%s]!",
                        mName, mState & newStateMask, what, wParam, e.getMessage());
            }
            if (ret != 0)
                break; // 已处理，提前中断事件传递
            // Once a handler has changed state, the remaining outer levels belong to the old
            // state, so propagation stops and the event counts as treated.
            if (oldstate != mState)
                return RESULT_TREATED; // 已改变状态

            newStateMask <<= 8;
        }
        return ret;
    }

    public synchronized void createHandler() {
        if (mThisHandler == null) {
            // Handler(Callback) binds to the calling thread's Looper, so the first caller of
            // postEvent or startTick fixes which thread runs posted events and ticks, and that
            // thread needs a Looper.
            mThisHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Unpacks the message back into what, wParam (arg1) and lParam (obj);
                    // returning true marks it consumed.
                    treatEvent(msg.what, msg.arg1, msg.obj);
                    return true;
                }
            });
        }
    }

    public synchronized boolean postRunnable(Runnable runnable) {
        // Unlike postEvent this does not create the handler, so it returns false until an event
        // has been posted or a tick started.
        if (mThisHandler == null)
            return false;
        return mThisHandler.post(runnable);
    }

    public synchronized boolean postRunnableDelayed(Runnable runnable, long delay) {
        if (mThisHandler == null)
            return false;
        return mThisHandler.postDelayed(runnable, delay);
    }

    public void startTick(int tick, long delay) {
        // Removing the pending message for this tick first means restarting replaces the old delay
        // rather than queuing a second tick.
        stopTick(tick);
        createHandler();
        int what = getTickEvent(tick);
        // When the delay elapses the message reaches treatEvent with wParam 0 and lParam null.
        mThisHandler.sendEmptyMessageDelayed(what, delay);
    }
    public void startTick0(long delay) {
        startTick(EVENT_TICK0, delay);
    }

    public void startTick1(long delay) {
        startTick(EVENT_TICK1, delay);
    }

    public void startTick2(long delay) {
        startTick(EVENT_TICK2, delay);
    }

    public void startTick3(long delay) {
        startTick(EVENT_TICK3, delay);
    }

    public void stopTick(int tick) {
        if (mThisHandler == null)
            return;
        int what = getTickEvent(tick);
        mThisHandler.removeMessages(what);
    }
    public void stopTick0() {
        stopTick(EVENT_TICK0);
    }

    public void stopTick1() {
        stopTick(EVENT_TICK1);
    }

    public void stopTick2() {
        stopTick(EVENT_TICK2);
    }

    public void stopTick3() {
        stopTick(EVENT_TICK3);
    }
}
