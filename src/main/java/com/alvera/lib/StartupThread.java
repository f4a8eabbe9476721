/*
 * Constructing it starts a worker thread that waits about 600 ms in two sleeps, copies
 * MainViewT.currentState into the view's savedState, then sets ready. An interrupt in the second
 * sleep skips the copy, but ready is still set.
 */
package com.alvera.lib;

public final class StartupThread implements Runnable {
    final MainViewT view;
    /**
     * Volatile, so another thread polling it sees the update, and savedState once it is set.
     */
    public volatile boolean ready;
    Thread worker;

    StartupThread(MainViewT mainView) {
        this.view = mainView;
        this.ready = false;
        this.worker = new Thread(this);
        this.worker.start();
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(300L);
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        }
        try {
            Thread.sleep(300L);
            this.view.savedState = MainViewT.currentState;
        } catch (InterruptedException iE2) {
            iE2.printStackTrace();
        }
        this.ready = true;
    }
}
