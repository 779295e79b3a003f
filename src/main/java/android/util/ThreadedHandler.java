/*
 * Builds a Handler whose messages run on a newly started background HandlerThread. The constructor
 * is private, so create is the only way to get one.
 */
package android.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A Handler on a thread of its own.
 */
public class ThreadedHandler extends Handler {

    private ThreadedHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    /** Starts a HandlerThread of that name and priority and gives a Handler on it. */
    public static ThreadedHandler create(String name, int priority, Handler.Callback callback) {
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        // getLooper waits until the started thread has prepared its looper, which is why the
        // thread has to be started before this call.
        return new ThreadedHandler(thread.getLooper(), callback);
    }
}
