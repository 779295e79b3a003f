/*
 * Runs the plug-in module inside a simulated host page and prints each step instead of asserting.
 * It prints the callback replies, the started meeting intent and its extras, the meeting page's
 * texts and visibility changes, the dialog's text, the result and the module's log lines, and
 * finally the refused-permission toast. All steps share one page and one module in a single
 * sequence, so later steps see the state left by earlier ones.
 */
package com.galvitec.jalrovik;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.XyCallActivity;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the uni-app runtime under Robolectric: a page activity loads JalroVikModule, script calls its
 * methods, and the meeting page it opens is run and its result handed back. Prints what it sees.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {
    /**
     * The two runtime permissions the meeting call needs. They are granted before the first
     * meeting call and denied before the last one.
     */
    private static final String[] CAMERA_AND_MIC = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private static void idle() {
        // Runs posted main-thread tasks, so that replies and fragment commits made through a post
        // have happened before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    @Test
    public void run() {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JalroVikModule module = new JalroVikModule();
        module.mUniSDKInstance = new UniSDKInstance(page);
        // Prints each reply as it arrives, so the replies interleave with the step headings.
        UniJSCallback print = data -> System.out.println("  callback: " + data);
        shadowOf(page.getApplication()).grantPermissions(CAMERA_AND_MIC);

        System.out.println("testSyncFunc() returns " + module.testSyncFunc());
        System.out.println("testAsyncFunc({}):");
        module.testAsyncFunc(new JSONObject(), print);
        System.out.println("initMeeting(\"Ann\", \"1001\"):");
        module.initMeeting("Ann", "1001", print);
        System.out.println("initMeeting(\"Ann\", \"\"):");
        // The call with an empty number is expected to print a fail reply.
        module.initMeeting("Ann", "", print);

        System.out.println("gotoMeetingPage(\"1001\", \"pw\", \"Weekly sync\", \"Ann,Bob\", \"Ann\"):");
        module.gotoMeetingPage("1001", "pw", "Weekly sync", "Ann,Bob", "Ann", print);
        idle();
        // Taken before the failing empty-number call, so it refers to the first, successful start.
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        System.out.println("  started " + opened.intent.getComponent().getShortClassName() + " for result "
                + opened.requestCode + " with " + opened.intent.getExtras());
        System.out.println("gotoMeetingPage(\"\", ...):");
        module.gotoMeetingPage("", "pw", "Weekly sync", "Ann,Bob", "Ann", print);
        idle();
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());

        System.out.println("Meeting page:");
        // Started from the intent the module sent, so the header shows the title and number passed
        // above.
        XyCallActivity meeting = Robolectric.buildActivity(XyCallActivity.class, opened.intent).setup().get();
        System.out.println("  " + ((TextView) meeting.findViewById(R.id.tv_meeting_title)).getText() + " / "
                + ((TextView) meeting.findViewById(R.id.tv_meeting_number)).getText());
        View settings = meeting.findViewById(R.id.fl_settings_container);
        meeting.findViewById(R.id.btn_settings).performClick();
        System.out.println("  tap Settings: settings page " + shown(settings));
        meeting.findViewById(R.id.csl_video_config).performClick();
        idle();
        Fragment settingsPage = meeting.getSupportFragmentManager().findFragmentById(R.id.fl_settings_container);
        Fragment dialog = settingsPage.getChildFragmentManager().findFragmentByTag("videoConfigDialog");
        // Casts the dialog's root view to TextView, so the dialog layout's root has to be a
        // TextView.
        System.out.println("  tap video row: " + dialog.getClass().getSimpleName() + " shows \""
                + ((TextView) dialog.getView()).getText() + "\"");
        meeting.findViewById(R.id.iv_back).performClick();
        System.out.println("  tap Back: settings page " + shown(settings));
        meeting.findViewById(R.id.btn_leave).performClick();
        Intent result = shadowOf(meeting).getResultIntent();
        System.out.println("  tap Leave: finishing " + meeting.isFinishing() + ", result " + shadowOf(meeting).getResultCode()
                + " respond=\"" + result.getStringExtra("respond") + "\"");
        // Passes back the request code the module used, as the system would when the page returns.
        module.onActivityResult(opened.requestCode, shadowOf(meeting).getResultCode(), result);
        // Prints every line the module logged under its tag during this run, including the one
        // written on receiving the result.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JalroVikModule")) {
            System.out.println("  plug-in log: " + item.msg);
        }

        System.out.println("gotoMeetingPage with camera and microphone refused:");
        // Denies both permissions so the next call has to ask. Robolectric shows no permission
        // dialog, so the request is answered by hand as refused.
        shadowOf(page.getApplication()).denyPermissions(CAMERA_AND_MIC);
        module.gotoMeetingPage("1001", "pw", "Weekly sync", "Ann,Bob", "Ann", print);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Lets the posted reply and toast run before the latest toast is read.
        idle();
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
    }
}
