/*
 * Keeps one process-wide pair of executors. One is a single-thread pool that runs disk tasks one
 * at a time in the order they were submitted. The other posts tasks to the main looper.
 */
package com.jalrovik.sdk.sample.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared executors: one background thread for disk work, and the main thread.
 */
public class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();

    private final Executor diskIO = Executors.newSingleThreadExecutor();
    private final Executor mainThread = new Executor() {
        // Bound to the main looper, so every posted task runs on the UI thread, whichever thread
        // calls execute.
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
