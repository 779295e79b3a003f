/*
 * Robolectric tests of WhiteBoardManager against a BoardServer bound to a free loopback port, with
 * a Handler on its own thread that is registered on EventBus and queues a copy of every post. The
 * tests drive the manager with share signals built by signal, then check what reaches the server,
 * in order, through received, and which post codes follow: 15002 after a start, 15005 with a batch
 * of draw messages, 15001 with a page list, and 15003 after a stop or a failed reason. Every wait
 * is bounded to about 5 seconds and ends in an AssertionError naming what was missing. tearDown
 * unregisters the subscriber from the EventBus singleton and stops the server, so one test's posts
 * never reach the next.
 */
package com.valvirex.sdk.module.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.valvirex.sdk.event.EventBus;

import java.net.InetAddress;
import java.time.Duration;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhiteBoardManagerTest {

    /** A loopback whiteboard server that records what reaches it. */
    static class BoardServer extends WebSocketServer {
        /**
         * Every opened connection as "open " plus its resource, every text message, and "closed"
         * for each close, in arrival order; tests read it with await or poll.
         */
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        /**
         * Counts down in onStart once the server is listening, so getPort is only read after setUp
         * has awaited it.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * The latest connection, written on the server thread and read by the test thread to send
         * messages to the manager, hence volatile.
         */
        volatile WebSocket peer;

        BoardServer() {
            // Port 0 lets the system choose a free port.
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            peer = conn;
            // The resource descriptor holds the path and query, for example
            // "/sharing/room1?token=t&uid=u1".
            received.add("open " + handshake.getResourceDescriptor());
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            received.add(message);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            received.add("closed");
        }

        /**
         * Errors are ignored; a failure shows up instead as an await that times out.
         */
        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        String await(String expected) throws InterruptedException {
            // Each poll waits up to 5 seconds, so the whole wait can run longer when unrelated
            // entries keep arriving; skipped entries are removed from the queue and are not seen
            // by later reads.
            for (String got; (got = received.poll(5, TimeUnit.SECONDS)) != null; ) {
                if (got.startsWith(expected)) {
                    return got;
                }
            }
            throw new AssertionError("server got no " + expected);
        }
    }

    /**
     * Copies, because the Looper recycles a Message once handleMessage returns.
     */
    private final BlockingQueue<Message> posts = new LinkedBlockingQueue<>();
    private Handler subscriber;
    private BoardServer server;
    private WhiteBoardManager manager;

    @Before
    public void setUp() throws Exception {
        HandlerThread thread = new HandlerThread("subscriber");
        thread.start();
        // The callback returns the result of add, which is true for this unbounded queue, so every
        // post counts as handled.
        subscriber = new Handler(thread.getLooper(), msg -> posts.add(Message.obtain(msg)));
        EventBus.getInstance().register(subscriber);
        server = new BoardServer();
        server.start();
        assertTrue(server.started.await(5, TimeUnit.SECONDS));
        manager = new WhiteBoardManager();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getInstance().unregister(subscriber);
        server.stop(1000);
    }

    /**
     * Lets time pass on the main looper, where the share signal's result is observed, until that
     * post comes; Robolectric's clock drives the handler thread's delayed flush too.
     */
    private Message awaitPost(int what) throws InterruptedException {
        // Each round moves the Robolectric clock 20 ms and waits up to 20 ms of real time for a
        // post; posts with another code are dropped, and 250 rounds give about 5 seconds of each.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Message post = posts.poll(20, TimeUnit.MILLISECONDS);
            if (post != null && post.what == what) {
                return post;
            }
        }
        throw new AssertionError("no post " + what);
    }

    static String signal(String reason, String action, String url) throws Exception {
        // whiteboardData is a JSON string nested inside the outer object, not an object, so
        // signal("STATE:200", "start", u) gives callIndex "1", that reason, and whiteboardData
        // holding action and url as text.
        String data = new JSONObject().put("action", action).put("url", url).toString();
        return new JSONObject().put("callIndex", "1").put("whiteboardReason", reason).put("whiteboardData", data).toString();
    }

    @Test
    public void startSignalConnectsRebuiltUrlAndTrafficFlowsBothWays() throws Exception {
        String shareUrl = "ws://board.jalrovik.com:" + server.getPort() + "/sharing/room1?token=t";
        // The reason is lowercase here and uppercase for the stop below; both are expected to be
        // accepted.
        manager.handleShareData("u1", signal("state:200", "start", shareUrl), "127.0.0.1");
        // The socket opens before the main looper sees the start; the open request still comes first.
        assertEquals("open /sharing/room1?token=t&uid=u1", server.await("open"));
        // The first message after the open is expected to be this type 0 greeting, with the slash
        // in wb/0 escaped the way org.json writes it.
        assertEquals("{\"type\":0,\"url\":\"wb\\/0\",\"media\":1,\"prop\":\"1280x720\"}", server.received.poll(5, TimeUnit.SECONDS));
        awaitPost(15002);

        // Sent back to back, both draw messages are expected in a single 15005 post whose obj is a
        // List of two.
        server.peer.send("{\"type\":1,\"line\":1}");
        server.peer.send("{\"type\":1,\"line\":2}");
        List<?> batch = (List<?>) awaitPost(15005).obj;
        assertEquals(2, batch.size());

        // A page list is expected to draw a {"type":3} reply to the server and a 15001 post
        // carrying the raw text.
        server.peer.send("{\"type\":7,\"p\":[\"page1\",\"page2\"],\"c\":1}");
        assertEquals("{\"type\":3}", server.await("{\"type\":3"));
        assertEquals("{\"type\":7,\"p\":[\"page1\",\"page2\"],\"c\":1}", awaitPost(15001).obj);

        manager.sendToWebSocket("hello");
        // Outgoing text is expected to reach the server unchanged.
        server.await("hello");

        // A stop is expected to post 15003 and close the socket.
        manager.handleShareData("u1", signal("STATE:200", "stop", shareUrl), "127.0.0.1");
        awaitPost(15003);
        server.await("closed");
    }

    @Test
    public void otherReasonPostsStop() throws Exception {
        // Reason 404 yields only the stop post even though the action is start, and nothing
        // connects, so the server queue stays empty.
        manager.handleShareData("u1", signal("STATE:404", "start", "ws://127.0.0.1:1/sharing/x?a=b"), "127.0.0.1");
        awaitPost(15003);
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void annotationSocketConnectsAndDisconnects() throws Exception {
        String url = "ws://127.0.0.1:" + server.getPort() + "/annotation";
        manager.connectAnnotationWs(url);
        server.await("open /annotation");
        // The server can see the open before the manager marks the socket active, so this polls
        // for up to about 5 seconds.
        for (int i = 0; i < 250 && !manager.isAnnotationWsActive(); i++) {
            Thread.sleep(20);
        }
        assertTrue(manager.isAnnotationWsActive());
        assertTrue(manager.isSameWsUrl(url));

        // After the disconnect the URL no longer counts as the same one and the socket is
        // inactive.
        manager.disconnectAnnotationWs();
        server.await("closed");
        assertFalse(manager.isSameWsUrl(url));
        assertFalse(manager.isAnnotationWsActive());
    }
}
