package com.taltetro.mobilepos;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.taltetro.db.DbLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Application base that catches crashes: an exception no thread handles is written to the
 * operation log (DbLog) and shown on CrashInfoActivity, which reads the text from the "info"
 * extra. The crashed process then ends; CrashInfoActivity runs in a new task.
 */
public class ApplicationWithErrorLog extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            StringWriter stackTrace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stackTrace));
            String info = stackTrace.toString();
            // The log is only written once DbLog is open, which the subclass does in onCreate.
            DbLog.writeLog("程序崩溃", "", info);

            Intent intent = new Intent(getApplicationContext(), CrashInfoActivity.class);
            intent.putExtra("info", info);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Process.killProcess(Process.myPid());
        });
    }
}
