package com.syrovia.common;

/**
 * 一次性信号：signal 置位并唤醒等待者，waitSignal 等到置位后清除。<br>
 * 先于 waitSignal 发出的 signal 不会丢失。
 */
public class SignalLock {
    protected boolean signalled = false;

    public synchronized void signal() {
        signalled = true;
        notifyAll();
    }

    /**
     * An interrupt does not end the wait; the thread's interrupt flag is set again on return.
     */
    public synchronized void waitSignal() {
        boolean interrupted = false;
        while (!signalled) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        signalled = false;
        if (interrupted) Thread.currentThread().interrupt();
    }
}
