/*
 * Android bound service that hosts the print binder: onCreate starts one HandlerThread, each bind
 * returns a new PrintServiceImpl built on that thread's Looper, and onDestroy quits the thread.
 */
package com.vellerel.print.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;

import com.vellerel.print.service.util.LogUtil;

public class PrintService extends Service {
    HandlerThread handlerThread = null;

    @Override
    public void onCreate() {
        LogUtil.d("onCreate");

        super.onCreate();

        handlerThread = new HandlerThread("PrintService HandlerThread");
        handlerThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d("onBind:" + Binder.getCallingPid());

        // Each bind gets a new binder, and all of them share the single looper from handlerThread.
        return new PrintServiceImpl(this, handlerThread.getLooper());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.d("onUnbind:" + Binder.getCallingPid());

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtil.d("onDestroy");
        boolean result = handlerThread.quit();
        LogUtil.d("handlerThread quit:" + result);
        super.onDestroy();
    }
}
