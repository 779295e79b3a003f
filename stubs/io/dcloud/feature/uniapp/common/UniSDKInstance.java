// Stand-in for the uni-app runtime's page instance, which the host hands to each module.
package io.dcloud.feature.uniapp.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The page a module runs in: its context, and a way onto the main thread.
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Runs at once on the main thread, else posts to it. */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
