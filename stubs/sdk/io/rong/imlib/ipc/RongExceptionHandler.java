// Stand-in for RongCloud IMLib 2.x io.rong.imlib.ipc.RongExceptionHandler: prints an uncaught
// exception and leaves the process alone.
package io.rong.imlib.ipc;

import android.content.Context;
import android.util.Log;

public class RongExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context mContext;

    public RongExceptionHandler(Context context) {
        mContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("RongExceptionHandler", "uncaught exception in " + thread.getName() + " (" + mContext.getPackageName() + ")", ex);
        ex.printStackTrace();
    }
}
