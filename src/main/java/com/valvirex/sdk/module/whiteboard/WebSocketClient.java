/*
 * Drives one whiteboard socket from a single Handler. The public calls only set state and send
 * message codes; the handle* methods, run on that Handler's thread, build, close and retry the
 * socket. Each connect step closes the previous socket first. A socket's callbacks report only
 * while it is still the current one, so events from a replaced socket are ignored. The closed flag
 * separates a deliberate close from a drop: only drops are retried, every 2 s, until close is
 * called.
 */
package com.valvirex.sdk.module.whiteboard;

import android.log.L;
import android.os.Handler;

import org.java_websocket.handshake.ServerHandshake;

import java.net.InetAddress;
import java.net.URI;

/**
 * The whiteboard websocket. Socket events come back to the given handler as messages 1 connect,
 * 2 disconnected, 3 retry, 4 close, 5 opened and 6 text arrived (text as obj); the handle* methods
 * do the work on the handler's thread.
 */
public class WebSocketClient {
    private static final long RETRY_DELAY_MS = 2000;

    private final Handler handler;
    private volatile URI uri;
    private volatile org.java_websocket.client.WebSocketClient socket;
    /**
     * Starts true, so nothing connects until connect or reconnect clears it.
     */
    private volatile boolean closed = true;

    public WebSocketClient(Handler handler) {
        this.handler = handler;
    }

    /** True when it starts a connection; false when a socket to that URI is open already. */
    public boolean connect(URI uri) {
        // Only an open socket to an equal URI counts. A socket that is still connecting is not
        // active, so repeating the call starts over.
        if (isActive() && uri.equals(this.uri)) {
            return false;
        }
        this.uri = uri;
        closed = false;
        // The real work happens later on the handler thread. By then close may have set closed
        // again, and handleConnect checks for that.
        handler.sendEmptyMessage(1);
        return true;
    }

    /** Connects the same URI again; the socket resolves the URI's host itself. */
    public void reconnect(InetAddress address) {
        // Before any connect the URI is null, so the call does nothing. The address argument is
        // not read.
        if (uri != null) {
            closed = false;
            handler.sendEmptyMessage(1);
        }
    }

    public void close() {
        closed = true;
        handler.sendEmptyMessage(4);
    }

    public boolean isActive() {
        // Reads the field once into a local, because the handler thread can swap the volatile
        // field between the null check and isOpen.
        org.java_websocket.client.WebSocketClient current = socket;
        return current != null && current.isOpen();
    }

    public void send(String text) {
        org.java_websocket.client.WebSocketClient current = socket;
        if (current != null && current.isOpen()) {
            current.send(text);
        } else {
            // Text sent while the socket is connecting or after a drop is logged and lost, not
            // queued.
            L.w("whiteboard socket closed, dropped: " + text);
        }
    }

    void handleConnect() {
        // Closes any earlier socket first so that at most one is live. The old socket's onClose
        // then sees that socket has changed and stays silent.
        closeSocket();
        // A close made after connect was requested wins here, and so does one made while a retry
        // was waiting.
        if (closed || uri == null) {
            return;
        }
        // Assigned before connect() so that the callbacks' socket == this checks hold for this
        // socket from its first event.
        socket = new org.java_websocket.client.WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // The callbacks run on the socket library's own threads. They only post to the
                // handler, so all state changes stay on the handler thread.
                if (socket == this) {
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onMessage(String message) {
                if (socket == this) {
                    handler.obtainMessage(6, message).sendToTarget();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (socket == this) {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onError(Exception e) {
                // Errors are only logged; no retry starts from here.
                L.w("whiteboard socket error: " + e);
            }
        };
        socket.connect();
    }

    /** A socket that went away while not closed on purpose is retried. */
    void handleDisconnect() {
        L.i("whiteboard socket disconnected: " + uri);
        // After close() has set closed, a drop is expected and is not retried. Otherwise code 3
        // schedules a retry.
        if (!closed) {
            handler.sendEmptyMessage(3);
        }
    }

    void handleRetryConnect() {
        // Waits 2000 ms and then runs the connect step again. That step rechecks closed, so a
        // close made in the meantime stops the retry.
        handler.sendEmptyMessageDelayed(1, RETRY_DELAY_MS);
    }

    void handleClose() {
        closeSocket();
    }

    void handleOpen() {
        L.i("whiteboard socket opened: " + uri);
    }

    private void closeSocket() {
        org.java_websocket.client.WebSocketClient old = socket;
        // Cleared before close() so that the old socket's onClose fails the socket == this check
        // and reports no disconnect.
        socket = null;
        if (old != null) {
            old.close();
        }
    }
}
