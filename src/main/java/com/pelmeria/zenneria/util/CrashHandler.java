/*
 * Installs itself as the default handler for uncaught exceptions and remembers the handler that
 * was there before. On a crash it logs the stack trace, writes it to a file named by the current
 * milliseconds under external storage, then passes the crash on to the earlier handler. init has
 * to run before a crash for any of this to happen.
 */
package com.pelmeria.zenneria.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Default handler for uncaught exceptions: logs the crash, saves the stack trace under
 * /sdcard/posimage/crash (GlobalParam.delLog clears it) and hands on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    /**
     * Handler that was the default when init ran. It is null if init never ran or none was set,
     * and then handling ends once the file is written.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the default handler for every thread in the process.
     */
    public void init(Context context) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String trace = Log.getStackTraceString(ex);
        Log.e(TAG, "crash in " + thread.getName() + "\n" + trace);
        File dir = new File(Environment.getExternalStorageDirectory() + "/posimage/crash");
        // If the directory cannot be made, the FileWriter below throws IOException, and only the
        // log line is left.
        dir.mkdirs();
        // Millisecond names give each crash its own file. try-with-resources closes the writer
        // even when write fails.
        try (FileWriter writer = new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log"))) {
            writer.write(trace);
        } catch (IOException e) {
            Log.e(TAG, "crash log not saved", e);
        }
        // The earlier handler runs last, so its own handling still follows the saved trace.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
