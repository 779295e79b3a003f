/*
 * A demonstration that drives one WhiteBoardManager through a share start, incoming draw and page
 * messages, an outgoing text, a share stop, and an annotation socket's connect and disconnect,
 * against the BoardServer and signal helper borrowed from WhiteBoardManagerTest. Each step prints
 * a heading, makes one call and then calls pass, so the output groups by step. EventBus posts are
 * printed from their own subscriber thread, so they can interleave with the server lines. Nothing
 * is asserted: the run fails only if a call throws.
 */
package com.valvirex.sdk.module.whiteboard;

import static com.valvirex.sdk.module.whiteboard.WhiteBoardManagerTest.signal;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.valvirex.sdk.event.EventBus;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs WhiteBoardManager against a small websocket server on loopback and prints what the server
 * receives and what EventBus posts.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteBoardExample {

    /** Lets a little time pass, printing what reached the server meanwhile. */
    private static void pass(WhiteBoardManagerTest.BoardServer server) throws InterruptedException {
        // 25 rounds of real 20 ms sleeps plus 20 ms of Robolectric clock each, about half a second
        // of both, so delayed main-looper work due within that time also runs.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Drains without blocking; anything that reaches the server after the last round is
            // printed under the next step's heading.
            for (String got; (got = server.received.poll()) != null; ) {
                System.out.println("  server got: " + got);
            }
        }
    }

    @Test
    public void run() throws Exception {
        WhiteBoardManagerTest.BoardServer server = new WhiteBoardManagerTest.BoardServer();
        server.start();
        server.started.await(5, TimeUnit.SECONDS);
        HandlerThread thread = new HandlerThread("subscriber");
        thread.start();
        EventBus.getInstance().register(new Handler(thread.getLooper(), msg -> {
            System.out.println("  EventBus post " + msg.what + (msg.obj == null ? "" : ": " + msg.obj));
            return true;
        }));
        WhiteBoardManager manager = new WhiteBoardManager();

        String shareUrl = "ws://board.jalrovik.com:" + server.getPort() + "/sharing/room1?token=t";
        System.out.println("Start signal for " + shareUrl + ", whiteboard host 127.0.0.1:");
        manager.handleShareData("u1", signal("STATE:200", "start", shareUrl), "127.0.0.1");
        pass(server);

        System.out.println("Server sends two draw messages and a page list:");
        server.peer.send("{\"type\":1,\"line\":1}");
        server.peer.send("{\"type\":1,\"line\":2}");
        // WhiteBoardManagerTest expects the manager to reply to this page list with {"type":3} and
        // to post the text unchanged.
        server.peer.send("{\"type\":7,\"p\":[\"page1\",\"page2\"],\"c\":1}");
        pass(server);

        System.out.println("sendToWebSocket(\"hello\"):");
        manager.sendToWebSocket("hello");
        pass(server);

        System.out.println("Stop signal:");
        manager.handleShareData("u1", signal("STATE:200", "stop", shareUrl), "127.0.0.1");
        pass(server);

        String annotationUrl = "ws://127.0.0.1:" + server.getPort() + "/annotation";
        System.out.println("connectAnnotationWs(" + annotationUrl + "):");
        manager.connectAnnotationWs(annotationUrl);
        pass(server);
        // Printed again after the disconnect so both states can be compared.
        System.out.println("  active " + manager.isAnnotationWsActive() + ", same url " + manager.isSameWsUrl(annotationUrl));
        System.out.println("disconnectAnnotationWs():");
        manager.disconnectAnnotationWs();
        pass(server);
        System.out.println("  active " + manager.isAnnotationWsActive() + ", same url " + manager.isSameWsUrl(annotationUrl));
        // Waits up to 1000 ms for the server to close its connections and stop.
        server.stop(1000);
    }
}
