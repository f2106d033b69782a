/*
 * Posts runnables to the main thread's queue; they run there later, whichever thread calls exec.
 */
package com.vellerel.print.service.util;

import android.os.Handler;
import android.os.Looper;

public class ExecuteOnMain {

    static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void exec(Runnable runnable){
        mainHandler.post(runnable);
    }
}
