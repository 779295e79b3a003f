// Stand-in for the conferencing SDK core, which talks to the vendor's cloud service and runs a native
// network probe. Its answers follow from what the caller hands in; the network test measures for real
// with TCP probes against the server address of the init settings.
package com.valvirex.sdk.otf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valvirex.sdk.model.SitePath;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import vulture.nettool.DiagnoseResult;
import vulture.nettool.NNTJniListener;

public class NemoSDK {
    private static final NemoSDK INSTANCE = new NemoSDK();
    private static final int PROBES = 5;
    private static final int PROBE_BYTES = 1024;
    private static final int PROBE_TIMEOUT_MS = 1000;
    private static final int DEFAULT_PORT = 443;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Settings settings;
    private LoginResponseData login;
    private List<SitePath> sitePaths;
    private NNTJniListener.OnNetworkDiagnoseListener networkTestListener;
    private volatile Thread networkTest;

    public static NemoSDK getInstance() {
        return INSTANCE;
    }

    /** Completes before it returns: fails on an empty app id, else keeps the settings. */
    public void init(Context context, Settings settings, NemoSDKInitCallBack callBack) {
        if (settings == null || TextUtils.isEmpty(settings.getAppId())) {
            this.settings = null;
            callBack.nemoSdkInitFail("-1", "app id is empty");
            return;
        }
        this.settings = settings;
        callBack.nemoSdkInitSuccess();
    }

    /** A failed login leaves an earlier one in place. */
    public void loginExternalAccount(String account, String displayName, ConnectNemoCallback callback) {
        if (settings == null) {
            callback.onFailed("sdk is not initialised");
        } else if (TextUtils.isEmpty(account) || TextUtils.isEmpty(displayName)) {
            callback.onFailed("account and display name are required");
        } else {
            login = new LoginResponseData(account, displayName);
            callback.onSuccess(login, false);
        }
    }

    public void makeCall(String number, String password, MakeCallResponse response) {
        if (login == null) {
            response.onCallFail("-2", "not logged in");
        } else if (TextUtils.isEmpty(number)) {
            response.onCallFail("-3", "meeting number is empty");
        } else {
            response.onCallSuccess();
        }
    }

    /** The server's site paths, answered off the main thread; an error when none are known. */
    public Observable<List<SitePath>> getSitePaths() {
        return Observable.<List<SitePath>>fromCallable(() -> {
            List<SitePath> known = sitePaths;
            if (known == null || known.isEmpty()) {
                throw new IOException("no site paths known");
            }
            return new ArrayList<>(known);
        }).subscribeOn(Schedulers.io());
    }

    /** Stand-in setter: the server's site paths, given by tests and examples. */
    public void setSitePaths(List<SitePath> sitePaths) {
        this.sitePaths = sitePaths;
    }

    public void setNetworkTestListener(NNTJniListener.OnNetworkDiagnoseListener listener) {
        this.networkTestListener = listener;
    }

    /**
     * Probes the settings' server address off the main thread, then calls onResult and onComplete,
     * or onError when there is no address or no probe connects, on the main thread.
     */
    public void startNetworkTest() {
        stopNetworkTest();
        final String address = settings == null ? null : settings.getPrivateCloudAddress();
        final NNTJniListener.OnNetworkDiagnoseListener listener = networkTestListener;
        Thread test = new Thread(() -> {
            final Thread self = Thread.currentThread();
            final DiagnoseResult result = TextUtils.isEmpty(address) ? null : measure(address);
            mainHandler.post(() -> {
                if (networkTest != self || listener == null) {
                    return;
                }
                networkTest = null;
                if (result == null) {
                    listener.onError();
                } else {
                    listener.onResult(result);
                    listener.onComplete();
                }
            });
        }, "network test");
        networkTest = test;
        test.start();
    }

    /** Stops a running test; no callback follows. */
    public void stopNetworkTest() {
        Thread test = networkTest;
        networkTest = null;
        if (test != null) {
            test.interrupt();
        }
    }

    /**
     * A few timed TCP connects to host[:port], each sending a small payload. The connect handshake
     * is one round trip, so both directions get the same figures; TCP delivers in order, so nothing
     * is out of order. Null when no probe connects.
     */
    private static DiagnoseResult measure(String address) {
        int colon = address.lastIndexOf(':');
        String host = colon < 0 ? address : address.substring(0, colon);
        int port = colon < 0 ? DEFAULT_PORT : Integer.parseInt(address.substring(colon + 1));
        byte[] payload = new byte[PROBE_BYTES];
        List<Long> rtts = new ArrayList<>();
        long sendNanos = 0;
        for (int i = 0; i < PROBES && !Thread.currentThread().isInterrupted(); i++) {
            try (Socket socket = new Socket()) {
                long start = System.nanoTime();
                socket.connect(new InetSocketAddress(host, port), PROBE_TIMEOUT_MS);
                rtts.add(System.nanoTime() - start);
                OutputStream out = socket.getOutputStream();
                out.write(payload);
                out.flush();
                sendNanos += System.nanoTime() - start;
            } catch (IOException e) {
                // a lost probe
            }
        }
        if (rtts.isEmpty()) {
            return null;
        }
        long rttSum = 0;
        long jitterSum = 0;
        for (int i = 0; i < rtts.size(); i++) {
            rttSum += rtts.get(i);
            jitterSum += i == 0 ? 0 : Math.abs(rtts.get(i) - rtts.get(i - 1));
        }
        DiagnoseResult.DiagnoseContent.DiagnoseDetail detail = new DiagnoseResult.DiagnoseContent.DiagnoseDetail();
        detail.pktNum = PROBES;
        detail.lostRate = (PROBES - rtts.size()) * 100 / PROBES;
        detail.rtt = (int) (rttSum / rtts.size() / 1_000_000);
        detail.jitter = rtts.size() < 2 ? 0 : (int) (jitterSum / (rtts.size() - 1) / 1_000_000);
        detail.missorder = 0;
        detail.setBandwidth = (int) Math.min(Integer.MAX_VALUE,
                8L * PROBE_BYTES * rtts.size() * 1_000_000_000L / Math.max(1, sendNanos));
        DiagnoseResult result = new DiagnoseResult();
        result.content.sendQuality = quality(detail.rtt, detail.lostRate);
        result.content.recvQuality = result.content.sendQuality;
        result.content.sendResult.add(detail);
        result.content.recvResult.add(detail);
        return result;
    }

    /** 1 (best) to 5: the first level whose rtt (ms) and loss (%) limits both hold. */
    private static int quality(int rtt, int lostRate) {
        int[] rttLimits = {50, 100, 200, 400};
        int[] lossLimits = {0, 2, 5, 10};
        for (int level = 0; level < rttLimits.length; level++) {
            if (rtt < rttLimits[level] && lostRate <= lossLimits[level]) {
                return level + 1;
            }
        }
        return 5;
    }
}
