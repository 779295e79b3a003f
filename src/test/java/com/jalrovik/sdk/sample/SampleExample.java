/*
 * Drives the SDK sample's screens under Robolectric and prints what each one shows. It runs the
 * network test against a local listening socket, with its result and detail pages and a retry. It
 * then runs the same test after that socket has closed, which moves to the unavailable screen.
 * Last comes the site path dialog, with its rows before and after taps. It uses the helpers of
 * NetworkTestingActivityTest and SitePathDialogTest, so any change to those helpers changes this
 * output.
 */
package com.jalrovik.sdk.sample;

import static com.jalrovik.sdk.sample.nettest.NetworkTestingActivityTest.await;
import static com.jalrovik.sdk.sample.nettest.NetworkTestingActivityTest.pointNetworkTestAt;
import static com.jalrovik.sdk.sample.nettest.NetworkTestingActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.sdk.sample.nettest.NetworkTestingActivity;
import com.jalrovik.sdk.sample.nettest.NetworkTestingDetailFragment;
import com.jalrovik.sdk.sample.nettest.NetworkTestingResultFragment;
import com.jalrovik.sdk.sample.nettest.NetworkUnavailableActivity;
import com.jalrovik.sdk.sample.nettest.NetworkUnavailableFragment;
import com.jalrovik.sdk.sample.sitepath.SitePathDialogTest;
import com.valvirex.sdk.model.SitePath;
import com.valvirex.sdk.otf.NemoSDK;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the SDK sample's screens as the system and their callers would, and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleExample {

    private static void printResult(NetworkTestingActivity activity) {
        System.out.println("  " + text(activity, R.id.txtSend) + " | " + text(activity, R.id.txtRecv));
    }

    @Test
    public void run() throws Exception {
        // Port 0 asks the system for a free port. The backlog of 50 on the loopback address lets
        // the test's connections queue even though nothing ever accepts them.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Network test against 127.0.0.1:" + server.getLocalPort());
            // Has to come before the activity is built, because the test starts as soon as the
            // screen is set up.
            pointNetworkTestAt("127.0.0.1:" + server.getLocalPort());
            NetworkTestingActivity activity = Robolectric.buildActivity(NetworkTestingActivity.class).setup().get();
            System.out.println("  title: " + text(activity, R.id.tv_centet_title));
            // Idles the main looper until the result page is in the container.
            await(activity, NetworkTestingResultFragment.class);
            System.out.println("Result page:");
            printResult(activity);

            activity.findViewById(R.id.btnDetail).performClick();
            await(activity, NetworkTestingDetailFragment.class);
            System.out.println("Detail page (send | receive):");
            // Each row pairs the send and receive views of one figure, in the same order as the
            // labels below.
            int[][] rows = {{R.id.txBandwidth, R.id.rxBandwidth}, {R.id.txPacketlost, R.id.rxPacketlost},
                    {R.id.txJitter, R.id.rxJitter}, {R.id.txDelay, R.id.rxDelay}, {R.id.txOutorder, R.id.rxOutorder}};
            String[] labels = {"bandwidth", "loss", "jitter", "delay", "out of order"};
            for (int i = 0; i < rows.length; i++) {
                System.out.println("  " + labels[i] + ": " + text(activity, rows[i][0]) + " | " + text(activity, rows[i][1]));
            }

            System.out.println("Tap " + text(activity, R.id.tv_title_right) + ":");
            // The right-hand title action runs the test again, and await waits until a result page
            // is shown again.
            activity.findViewById(R.id.tv_title_right).performClick();
            await(activity, NetworkTestingResultFragment.class);
            printResult(activity);
        }

        // The try block has closed the socket, and the SDK still points at its port, so this run
        // finds nothing listening.
        System.out.println("Network test with that port closed:");
        NetworkTestingActivity failed = Robolectric.buildActivity(NetworkTestingActivity.class).setup().get();
        await(failed, NetworkUnavailableFragment.class);
        // The failed test page finishes and starts NetworkUnavailableActivity, and that intent is
        // replayed here to build the next screen.
        Intent next = shadowOf(failed).getNextStartedActivity();
        System.out.println("  test page finishing: " + failed.isFinishing() + ", opened " + next.getComponent().getShortClassName());
        NetworkUnavailableActivity unavailable = Robolectric.buildActivity(NetworkUnavailableActivity.class, next).setup().get();
        System.out.println("  " + ((TextView) unavailable.findViewById(R.id.tv_centet_title)).getText() + ": "
                + ((TextView) unavailable.getSupportFragmentManager().getFragments().get(0).getView()).getText());

        System.out.println("Site path dialog:");
        // Beijing is type 0 and network 1, which SitePath reads as public and outer. Office is
        // type 1 and network 2, which it reads as private and inner.
        NemoSDK.getInstance().setSitePaths(Arrays.asList(new SitePath("sp-bj", 0, "Beijing", 1),
                new SitePath("sp-office", 1, "Office", 2)));
        // The callback prints the chosen item's id and text each time a tap reaches it.
        RecyclerView list = SitePathDialogTest.show(item -> System.out.println("  callback: " + item.getSitePathId()
                + " \"" + item.getDescText() + "\""), 3);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            System.out.println("  " + SitePathDialogTest.row(list, i));
        }
        System.out.println("Tap the second row:");
        SitePathDialogTest.tap(list, 1);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            System.out.println("  " + SitePathDialogTest.row(list, i));
        }
        System.out.println("Tap it again (no callback follows):");
        // Tapping the checked row again prints nothing, because a row that is already chosen gives
        // no callback.
        SitePathDialogTest.tap(list, 1);
    }
}
