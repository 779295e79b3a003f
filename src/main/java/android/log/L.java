/*
 * Forwards the SDK's log lines to android.util.Log at info or warning level, under the fixed SDK
 * tag unless the caller gives a tag.
 */
package android.log;

import android.util.Log;

/**
 * The SDK's short logging calls, onto android.util.Log.
 */
public class L {
    private static final String TAG = "SDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
