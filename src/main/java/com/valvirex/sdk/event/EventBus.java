/*
 * Fans each posted message out to every registered handler, sending each one its own obtained copy
 * so each handler can recycle its copy after handling it.
 */
package com.valvirex.sdk.event;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted message to every registered Handler, as a copy of its own.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    /**
     * Copy-on-write, so a register or unregister during a post does not disturb the loop, which
     * walks a snapshot.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Handler handler) {
        handlers.add(handler);
    }

    public void unregister(Handler handler) {
        handlers.remove(handler);
    }

    public void post(Message message) {
        for (Handler handler : handlers) {
            // The original message is never sent, so the caller still owns it. With no handlers
            // registered, nothing is sent.
            Message copy = Message.obtain(message);
            copy.setTarget(handler);
            copy.sendToTarget();
        }
    }
}
