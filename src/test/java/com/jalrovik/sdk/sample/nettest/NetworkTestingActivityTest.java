/*
 * Tests the network test screens under Robolectric, both against a real loopback socket and by
 * feeding results and failures straight into the testing fragment. The public helpers point the
 * SDK at an address, wait on the main looper for a given page, and read view text; SampleExample
 * uses them too. The tests that feed data build the screen with its own test stopped before any
 * answer arrives. They then call onResult, onException or onError directly and check the pages,
 * texts, icons and started intents that follow.
 */
package com.jalrovik.sdk.sample.nettest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrovik.sdk.sample.R;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.NemoSDKInitCallBack;
import com.valvirex.sdk.otf.Settings;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vulture.nettool.DiagnoseException;
import vulture.nettool.DiagnoseResult;
import vulture.nettool.DiagnoseResult.DiagnoseContent.DiagnoseDetail;

@RunWith(RobolectricTestRunner.class)
public class NetworkTestingActivityTest {

    /**
     * Re-initializes the NemoSDK singleton with a private cloud address. That address then applies
     * to every screen built later, until it is set again.
     */
    public static void pointNetworkTestAt(String address) {
        Settings settings = new Settings("sample");
        settings.setPrivateCloudAddress(address);
        // A failed init throws AssertionError, so the calling test fails at this point.
        NemoSDK.getInstance().init(null, settings, new NemoSDKInitCallBack() {
            @Override
            public void nemoSdkInitSuccess() {
            }

            @Override
            public void nemoSdkInitFail(String code, String msg) {
                throw new AssertionError(msg);
            }
        });
    }

    /** Idles the main looper until the container holds that page, or the activity finished. */
    public static Fragment await(NetworkTestingActivity activity, Class<?> page) throws InterruptedException {
        // Up to 250 tries 20 ms apart, about 5 s in all, because the answer comes from real socket
        // work outside the looper and may take a while.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // A finishing activity also ends the wait and returns whatever is shown, which may not
            // be the page that was asked for.
            if (page.isInstance(shown) || activity.isFinishing()) {
                return shown;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    public static String text(NetworkTestingActivity activity, int id) {
        // Casts to TextView, so the id has to name a TextView or a subclass of it.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void testMeasuresShowsResultDetailAndRetries() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            pointNetworkTestAt("127.0.0.1:" + server.getLocalPort());
            NetworkTestingActivity activity = Robolectric.buildActivity(NetworkTestingActivity.class).setup().get();

            // Kept so the retry below can be checked to show a new result fragment rather than the
            // same one.
            Fragment firstResult = await(activity, NetworkTestingResultFragment.class);
            // Against a local socket that answers at once, both directions are expected to rate
            // "Very good".
            assertEquals("Sending：Very good", text(activity, R.id.txtSend));
            assertEquals("Receiving：Very good", text(activity, R.id.txtRecv));

            activity.findViewById(R.id.btnDetail).performClick();
            await(activity, NetworkTestingDetailFragment.class);
            assertEquals("0%", text(activity, R.id.txPacketlost));
            // Loss is shown in percent and out-of-order packets in per mille.
            assertEquals("0‰", text(activity, R.id.rxOutorder));
            assertTrue(text(activity, R.id.txDelay).endsWith("ms"));

            activity.findViewById(R.id.tv_title_right).performClick();
            Fragment secondResult = await(activity, NetworkTestingResultFragment.class);
            // assertNotSame proves the retry replaced the result page instead of leaving the old
            // one in place.
            assertNotSame(firstResult, secondResult);
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void leavingDuringTheTestAndComingBackRunsItAgain() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            pointNetworkTestAt("127.0.0.1:" + server.getLocalPort());
            ActivityController<NetworkTestingActivity> controller = Robolectric.buildActivity(NetworkTestingActivity.class).create().start();
            // Stopping before the first result and coming back has to start the test again;
            // otherwise await times out.
            NetworkTestingActivity activity = controller.stop().restart().resume().get();
            await(activity, NetworkTestingResultFragment.class);
        }
    }

    @Test
    public void testWithServerDownOpensUnavailablePage() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, so the test uses a port with nothing listening
        // on it.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            closedPort = server.getLocalPort();
        }
        pointNetworkTestAt("127.0.0.1:" + closedPort);
        NetworkTestingActivity activity = Robolectric.buildActivity(NetworkTestingActivity.class).setup().get();
        await(activity, NetworkUnavailableFragment.class);
        // A failed test finishes the screen and opens NetworkUnavailableActivity.
        assertTrue(activity.isFinishing());
        assertEquals(NetworkUnavailableActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The screen with its own test stopped before any answer is let through (start() does not idle
     * the main looper), so that the test's callbacks come from here alone.
     */
    private static NetworkTestingFragment testingPage(Intent intent) {
        ActivityController<NetworkTestingActivity> controller = Robolectric.buildActivity(NetworkTestingActivity.class, intent).create().start();
        // Stops the test that create started, so the results fed below are the only ones the page
        // receives.
        NemoSDK.getInstance().stopNetworkTest();
        // The remaining lifecycle steps then bring the screen up to visible, as setup would.
        NetworkTestingActivity activity = controller.postCreate(null).resume().visible().get();
        return (NetworkTestingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Fills a DiagnoseDetail through its public fields. missorder against pktNum gives the
     * out-of-order per-mille figure checked below.
     */
    private static DiagnoseDetail detail(int bandwidth, int lostRate, int jitter, int rtt, int missorder, int pktNum) {
        DiagnoseDetail detail = new DiagnoseDetail();
        detail.setBandwidth = bandwidth;
        detail.lostRate = lostRate;
        detail.jitter = jitter;
        detail.rtt = rtt;
        detail.missorder = missorder;
        detail.pktNum = pktNum;
        return detail;
    }

    @Test
    public void resultAndDetailPagesShowTheGivenQualitiesAndFigures() throws Exception {
        NetworkTestingFragment page = testingPage(new Intent());
        NetworkTestingActivity activity = (NetworkTestingActivity) page.getActivity();
        DiagnoseResult result = new DiagnoseResult();
        // Send quality 2 is expected to read "Good" with the good send icon, and receive quality 5
        // to read "Very poor" with the weak receive icon.
        result.content.sendQuality = 2;
        result.content.recvQuality = 5;
        result.content.sendResult.add(detail(2500, 3, 7, 40, 3, 600));
        result.content.recvResult.add(detail(128000, 10, 20, 300, 5, 0));
        page.onResult(result);
        await(activity, NetworkTestingResultFragment.class);

        assertEquals("Sending：Good", text(activity, R.id.txtSend));
        assertEquals("Receiving：Very poor", text(activity, R.id.txtRecv));
        assertEquals(R.drawable.net_test_send_good,
                shadowOf(((ImageView) activity.findViewById(R.id.imgSend)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.net_test_recv_veak,
                shadowOf(((ImageView) activity.findViewById(R.id.imgRecv)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.btnDetail).performClick();
        await(activity, NetworkTestingDetailFragment.class);
        // A setBandwidth of 2500 shows as 2K, so the half thousand is not rounded up. lostRate 3
        // shows as 3%, and 3 out-of-order packets out of 600 show as 3 × 1000 / 600 = 5‰.
        assertEquals("2K 3% 7ms 40ms 5‰", text(activity, R.id.txBandwidth) + " " + text(activity, R.id.txPacketlost)
                + " " + text(activity, R.id.txJitter) + " " + text(activity, R.id.txDelay) + " " + text(activity, R.id.txOutorder));
        // 128000 shows as 128K. With pktNum 0 the out-of-order figure is expected as 100‰, not as
        // a division by zero.
        assertEquals("128K 10% 20ms 300ms 100‰", text(activity, R.id.rxBandwidth) + " " + text(activity, R.id.rxPacketlost)
                + " " + text(activity, R.id.rxJitter) + " " + text(activity, R.id.rxDelay) + " " + text(activity, R.id.rxOutorder));

        page.onResult(result); // a late result for the replaced test page is dropped
    }

    @Test
    public void failuresOtherThanCode2OpenUnavailablePageWithCallerState() {
        Intent fromCall = new Intent().putExtra("fromInCall", true);
        NetworkTestingFragment page = testingPage(fromCall);
        NetworkTestingActivity activity = (NetworkTestingActivity) page.getActivity();
        // Set before the failure so the test can check that the orientation is passed on to the
        // unavailable screen.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Code 2 does not count as the network being unavailable: nothing starts and the screen
        // stays open.
        page.onException(new DiagnoseException("2"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other code, here 5, finishes the screen and starts NetworkUnavailableActivity
        // carrying the fromInCall flag and the current orientation.
        page.onException(new DiagnoseException("5"));
        Intent unavailable = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetworkUnavailableActivity.class.getName(), unavailable.getComponent().getClassName());
        assertTrue(unavailable.getBooleanExtra("fromInCall", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, unavailable.getIntExtra("screenOrientation", -1));
        assertTrue(activity.isFinishing());

        // A fresh screen without extras checks that onError takes the same path to the unavailable
        // screen.
        page = testingPage(new Intent());
        page.onError();
        assertEquals(NetworkUnavailableActivity.class.getName(),
                shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
