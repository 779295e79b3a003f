/*
 * Turns whiteboard share signalling into a websocket session and relays what arrives on it through
 * the EventBus. handleShareData parses the share JSON on an io thread and closes the socket unless
 * the reason is STATE:200. On a start action it marks the open request pending and connects to a
 * rebuilt URL, after which the main-thread subscriber posts 15002 for start and 15003 otherwise.
 * Socket work is dispatched through a ThreadedHandler to WhiteBoardHandler, which drives wsClient,
 * sends an open or ping once the socket opens and posts incoming text, batching type 1 messages.
 */
package com.valvirex.sdk.module.whiteboard;

import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.ThreadedHandler;

import com.valvirex.sdk.event.EventBus;
import com.valvirex.sdk.model.BaseMessage;
import com.valvirex.sdk.model.PageListMessage;
import com.valvirex.sdk.model.ResourceShareStartData;
import com.valvirex.sdk.model.WhiteBoardOpMessage;
import com.valvirex.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteBoardManager {

    /**
     * Set when a start action arrives and cleared once the open message or a ping is sent, so the
     * first socket open after a start carries the open request.
     */
    private boolean pendingOpenWhiteBoard = false;
    /**
     * Type 1 messages waiting for a batch flush; only added to and replaced inside
     * WhiteBoardHandler.
     */
    private ArrayList<String> queuedMessages;
    private WebSocketClient wsClient;

    /**
     * Created with WhiteBoardHandler as its callback, so every numbered message sent to it is
     * dispatched there.
     */
    private ThreadedHandler handler;

    private ResourceShareStartData shareData;

    /**
     * Last URL given to connectAnnotationWs, compared by isSameWsUrl and cleared by
     * disconnectAnnotationWs.
     */
    private String wsUrl;

    public WhiteBoardManager() {
        // wsClient is built with the same handler whose messages WhiteBoardHandler turns into
        // calls on wsClient's handle methods.
        handler = ThreadedHandler.create("white board handler thread", Process.THREAD_PRIORITY_BACKGROUND, new WhiteBoardHandler());
        wsClient = new WebSocketClient(handler);
        queuedMessages = new ArrayList<String>();

    }

    public void handleShareData(String userCallId, final String whiteboardData, final String whiteBoardUrl) {

        // An exception in map or flatMap, and the error returned for a bad reason, end in the
        // error consumer, which only logs; a null or empty map is dropped by the filter and posts
        // no event.
        Observable.just(whiteboardData)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(String s) throws Exception {
                        return JsonUtil.toObject(s, new TypeToken<Map<String, String>>() {}.getType());
                    }
                })
                .filter(new Predicate<Map<String, String>>() {
                    @Override
                    public boolean test(Map<String, String> stringStringMap) throws Exception {
                        return stringStringMap != null && !stringStringMap.isEmpty();
                    }
                })
                .flatMap(new Function<Map<String, String>, ObservableSource<ResourceShareStartData>>() {
                    @Override
                    public ObservableSource<ResourceShareStartData> apply(Map<String, String> resourceSharedStartMap) throws Exception {
                        // whiteboardData is itself a JSON string, parsed into shareData, which is
                        // overwritten on every call.
                        final String callIndex = resourceSharedStartMap.get("callIndex");
                        final String dataStr = resourceSharedStartMap.get("whiteboardData");
                        final String reason = resourceSharedStartMap.get("whiteboardReason");
                        L.i("WhiteBoard-- [callIndex]: " + callIndex + "[whiteboardData]: " + dataStr + "[reason]: " + reason);
                        shareData = JsonUtil.toObject(dataStr, ResourceShareStartData.class);

                        // The compare ignores case, so state:200 also passes; any other reason,
                        // including a missing one, closes the socket, posts 15003 and errors the
                        // stream so the main-thread consumer never runs.
                        if(!"STATE:200".equalsIgnoreCase(reason)){
                            wsClient.close();

                            Message httpMsg = Message.obtain();
                            httpMsg.what = 15003;
                            EventBus.getInstance().post(httpMsg);
                            return Observable.error(new Exception());
                        }

                        if ("start".equals(shareData.getAction())) {
                            // Asked for before connecting, so the open request goes out whether
                            // the socket opens later or is open already.
                            requestOpenWhiteBoard();
                            connectWhiteBoardUrl(userCallId, shareData, whiteBoardUrl);
                        } else if ("stop".equals(shareData.getAction())) {
                            // The data is still emitted after a stop, so the consumer below posts
                            // 15003 and closes again.
                            wsClient.close();
                        }
                        return Observable.just(shareData);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResourceShareStartData>() {
                    @Override
                    public void accept(ResourceShareStartData resourceShareStartData) throws Exception {
                        // Only a start action posts 15002; stop, an empty action or any other
                        // value posts 15003 and closes the socket.
                        if (resourceShareStartData != null && !TextUtils.isEmpty(resourceShareStartData.getAction())
                                && "start".equals(resourceShareStartData.getAction())) {

                            Message httpMsg = Message.obtain();
                            httpMsg.what = 15002;
                            EventBus.getInstance().post(httpMsg);
                        } else {
                            Message httpMsg = Message.obtain();
                            httpMsg.what = 15003;
                            EventBus.getInstance().post(httpMsg);

                            wsClient.close();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        L.i("WhiteBoard get Error: " + throwable.getMessage());
                    }
                });
    }


    public boolean isAnnotationWsActive() {
        L.i("ShareModule", "isAnnotationWsActive:" + wsClient.isActive());
        return wsClient.isActive();
    }

    public boolean isSameWsUrl(String url) {
        L.i("ShareModule", "isSameWsUrl, param url:" + url + ", wsUrl:" + wsUrl);
        return TextUtils.equals(url, wsUrl);
    }

    /**
     * An active socket already on the same URL is reconnected in place; otherwise the URL is
     * stored and a fresh connect begins, where URI.create throws IllegalArgumentException for a
     * malformed URL.
     */
    public void connectAnnotationWs(String url) {
        L.i("ShareModule", "connectAnnotationWs: " + url + " ,isAnnotationWsActive: " + isAnnotationWsActive());
        if (isAnnotationWsActive() && isSameWsUrl(url)) {
            wsClient.reconnect(null);
        } else {
            wsUrl = url;
            wsClient.connect(URI.create(url));
        }
    }

    public void disconnectAnnotationWs() {
        L.i("ShareModule", "disconnectAnnotationWs");
        // Clearing wsUrl means a later connectAnnotationWs with the old URL takes the
        // fresh-connect branch.
        wsUrl = "";
        if (wsClient.isActive()) {
            wsClient.close();
        }
    }

    private void connectWhiteBoardUrl(String uid, ResourceShareStartData resourceSharedStartData, String whiteBoardUrl) {
        if (resourceSharedStartData.getUrl() != null && !resourceSharedStartData.getUrl().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(resourceSharedStartData.getUrl());
            // uid is joined with & and no ?, so it extends whatever query the share URL already
            // carries.
            sb.append("&uid=");
            sb.append(uid);
            String url = sb.toString();

            // swap the host of the share url for the configured white board host, keeping the port if only the share url has one
            if (url.contains("://") && url.contains("/sharing/") && !TextUtils.isEmpty(whiteBoardUrl)) {
                L.i("origin white board url: " + url);
                L.i("server config whiteBoardUrl: " + whiteBoardUrl);
                String ipAddress = url.substring(url.indexOf("://") + 3, url.indexOf("/sharing/"));
                if (ipAddress.contains(":") && !whiteBoardUrl.contains(":") && ipAddress.split(":").length > 1) {
                    ipAddress = whiteBoardUrl + ":" + ipAddress.split(":")[1];
                } else {
                    ipAddress = whiteBoardUrl;
                }

                url = url.replace(url.substring(url.indexOf("://") + 3, url.indexOf("/sharing/")), ipAddress);
                L.i("rebuild white board url : " + url);
            }

            try {
                URI uri = new URI(url);
                // When connect returns false, the open request, or a ping if none is pending, is
                // sent here at once; when it returns true both are left to onWsOpened.
                if (!wsClient.connect(uri)) {
                    if (pendingOpenWhiteBoard) {
                        pendingOpenWhiteBoard = false;
                        openWhiteBoard();
                    } else {
                        sendPingMessage();
                    }
                }
            } catch (URISyntaxException e) {
                // A malformed URL is only logged, and the pending flag stays set.
                L.w("fail to construct uri for " + sb.toString());
            }
        }
    }

    /**
     * Posting as message 101 makes the send run through the handler, in order with the other
     * socket work queued there.
     */
    public void sendToWebSocket(String textToSend) {
        Message message = Message.obtain();
        message.what = 101;
        message.obj = textToSend;
        if (handler != null) {
            handler.sendMessage(message);
        } else {
            L.i("ShareModule", "destroy has been called, handler is null");
        }
    }

    private void requestOpenWhiteBoard() {
        pendingOpenWhiteBoard = true;
    }

    private void openWhiteBoard() {
        L.i("ShareModule", "openWhiteBoard() called");
        WhiteBoardOpMessage openMsg = new WhiteBoardOpMessage("wb/0", 1, "1280x720");
        JSONObject message = new JSONObject();
        try {
            message.put("type", openMsg.getType());
            // JSONObject.NULL is used because org.json's put with a null value removes the key, so
            // the message still carries an explicit url of null.
            if (openMsg.getUrl() == null) {
                message.put("url", JSONObject.NULL);
            } else {
                message.put("url", openMsg.getUrl());
            }
            if (openMsg.getUrl() != null) {
                message.put("media", openMsg.getMedia());
                message.put("prop", openMsg.getProp());
            }
            wsClient.send(message.toString());
        } catch (JSONException e) {
            wsClient.send(null);
        }
    }

    private void sendPingMessage() {
        BaseMessage baseMessage = new BaseMessage(6);
        wsClient.send(JsonUtil.toJson(baseMessage));
    }


    /**
     * Cases 1 to 5 forward socket lifecycle steps to wsClient, 101 sends outgoing text, 6 handles
     * incoming text and 102 flushes the batch.
     */
    public class WhiteBoardHandler implements Handler.Callback {

        public WhiteBoardHandler() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    connectWs();
                    break;
                case 2:
                    disconnectWs();
                    break;
                case 3:
                    retryWs(msg);
                    break;
                case 4:
                    closeWs();
                    break;
                case 5:
                    onWsOpened();
                    break;
                case 101:
                    forwardWsMessage(msg);
                    break;
                case 6:
                    handleTextArrival(msg);
                    break;
                case 102:
                    flushQueuedMessages();
                    break;
                default:
                    break;
            }

            return false;
        }

        private void connectWs() {
            wsClient.handleConnect();
        }

        private void disconnectWs() {
            wsClient.handleDisconnect();
        }

        private void retryWs(Message msg) {
            wsClient.handleRetryConnect();
        }

        private void closeWs() {
            wsClient.handleClose();
        }

        /**
         * wsClient.handleOpen runs before anything is sent, and the flag is cleared whichever
         * message goes out, so a later reopen only pings.
         */
        private void onWsOpened() {
            wsClient.handleOpen();

            if (pendingOpenWhiteBoard) {
                L.i("ShareModule", "open white board");
                sendOpenWhiteBoardMessage();
            } else {
                sendPingMessage();
            }
            pendingOpenWhiteBoard = false;
        }

        private void forwardWsMessage(Message msg) {
            wsClient.send((String) msg.obj);
        }

        /**
         * Type 1 messages are only batched and never posted singly; every other parsed type
         * reaches the 15001 post, and a parse failure is logged with no event.
         */
        private void handleTextArrival(Message msg) {
            L.i("WhiteBoard handle text arrival-->: " + msg.obj.toString());
            String text = (String) msg.obj;
            try {
                BaseMessage baseMessage = JsonUtil.toObject(text, BaseMessage.class);
                if (baseMessage == null) return;

                if (1 == baseMessage.getType()) {
                    queueWhiteBoardMessage(text);
                    return;
                }

                // For type 0 or 7, a non-empty p with c inside it, such as c 2 with three pages
                // but not c 3, requests all lines; a type 0 with a url and a valid page therefore
                // sends two requests.
                int type = baseMessage.getType();
                if (type == 0 || type == 7) {
                    if (type == 0) {
                        WhiteBoardOpMessage whiteBoardOpMessage = JsonUtil.toObject(text, WhiteBoardOpMessage.class);
                        if (whiteBoardOpMessage.getUrl() != null) {
                            requestAllLines();
                        }
                    }
                    // type 0 goes on to the page list check as well
                    PageListMessage pageListMessage = JsonUtil.toObject(text, PageListMessage.class);
                    if (pageListMessage.getP() != null && !pageListMessage.getP().isEmpty()) {
                        if (pageListMessage.getC() >= 0 && pageListMessage.getC() < pageListMessage.getP().size()) {
                            requestAllLines();
                        }
                    }
                }


                Message message = Message.obtain();
                message.what = 15001;
                message.obj = text;
                EventBus.getInstance().post(message);
            } catch (Exception e) {
                L.i("handle whiteboard data on Exception");
            }
        }

        // draw messages are batched: flushed 200 ms after the last one, or at once above 512
        private void queueWhiteBoardMessage(String msg) {
            // Cancelling the pending flush first keeps at most one 102 queued, so each new message
            // restarts the delay.
            handler.removeMessages(102);
            queuedMessages.add(msg);
            // The 513th queued message flushes at once, and no timer is left pending.
            if (queuedMessages.size() > 512) {
                flushQueuedMessages();
            } else {
                handler.sendEmptyMessageDelayed(102, 200);
            }
        }

        private void flushQueuedMessages() {
            Message message = Message.obtain();
            message.what = 15005;
            // The list is handed over and replaced rather than cleared, so later messages never
            // change a list already posted.
            message.obj = queuedMessages;
            EventBus.getInstance().post(message);
            queuedMessages = new ArrayList<>();
        }

        /**
         * Builds the same open message as openWhiteBoard, sent here from the socket-open path.
         */
        private void sendOpenWhiteBoardMessage() {
            L.i("ShareModule", "openWhiteBoard() called");
            WhiteBoardOpMessage openMsg = new WhiteBoardOpMessage("wb/0", 1, "1280x720");
            JSONObject message = new JSONObject();
            try {
                message.put("type", openMsg.getType());
                if (openMsg.getUrl() == null) {
                    message.put("url", JSONObject.NULL);
                } else {
                    message.put("url", openMsg.getUrl());
                }
                if (openMsg.getUrl() != null) {
                    message.put("media", openMsg.getMedia());
                    message.put("prop", openMsg.getProp());
                }
                wsClient.send(message.toString());
            } catch (JSONException e) {
                wsClient.send(null);
            }
        }

        private void sendPingMessage() {
            BaseMessage baseMessage = new BaseMessage(6);
            wsClient.send(JsonUtil.toJson(baseMessage));
        }

        private void requestAllLines() {
            L.i("ShareModule", "getAllLines() called");
            BaseMessage baseMessage = new BaseMessage(3);
            L.i("whiteboard wang get All line: " + JsonUtil.toJson(baseMessage));
            wsClient.send(JsonUtil.toJson(baseMessage));
        }
    }
}
