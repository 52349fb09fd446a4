package com.galdarix.ubic.haigeek.hardTestTool.utis;

import android.os.Handler;
import android.os.Looper;

import com.galdarix.ubic.haigeek.hardTestTool.command.IuSDKEventListener;

/**
 * run() prepares a Looper on the new thread and then notifies the locker. getHandler returns the
 * Handler given to the constructor.
 */
class MyRunnable implements Runnable {
    private Handler mHandler;
    private IuSDKEventListener mEventListener;
    private Object mLocker;

    public MyRunnable(Handler mHandler, IuSDKEventListener mEventListener, Object mLocker) {
        this.mHandler = mHandler;
        this.mEventListener = mEventListener;
        this.mLocker = mLocker;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (mLocker) {
            mLocker.notify();
        }
    }
}
