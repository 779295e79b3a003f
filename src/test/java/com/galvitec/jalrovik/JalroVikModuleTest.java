/*
 * Tests the plug-in module under Robolectric, with a FragmentActivity as the host page. Each test
 * calls module methods, collects the JSON replies its callback receives, and checks the newest one
 * after the main looper has run. The meeting test follows the whole path: granted permissions, the
 * started XyCallActivity, its settings page and dialog, and the result handed back to
 * onActivityResult. The failure test covers refused permissions, an empty meeting number, and a
 * host page that is not a FragmentActivity.
 */
package com.galvitec.jalrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import com.jalrovik.uisdk.dialog.VideoConfigDialog;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JalroVikModuleTest {
    /**
     * Every reply any callback received, in arrival order; last reads the newest one.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    /**
     * Casts each reply to fastjson's JSONObject, so a reply of any other type fails the test with
     * a ClassCastException.
     */
    private final UniJSCallback callback = data -> answers.add((JSONObject) data);
    private FragmentActivity page;
    private JalroVikModule module;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        module = new JalroVikModule();
        // The module is given its host page through this instance, and a later test swaps it to
        // change the host.
        module.mUniSDKInstance = new UniSDKInstance(page);
    }

    private String last(String key) {
        // Runs queued main-thread work first, because a reply may arrive through a post. If
        // nothing has replied yet, answers.get throws an IndexOutOfBoundsException.
        shadowOf(Looper.getMainLooper()).idle();
        return answers.get(answers.size() - 1).getString(key);
    }

    @Test
    public void testFunctionsAnswerSuccess() {
        // testSyncFunc returns its reply directly, while testAsyncFunc replies through the
        // callback.
        assertEquals("success", module.testSyncFunc().getString("code"));
        module.testAsyncFunc(new JSONObject(), callback);
        assertEquals("success", last("code"));
    }

    @Test
    public void initMeetingLogsInAndFailsOnEmptyNumber() {
        // A non-empty number is expected to succeed and an empty one to reply "fail".
        module.initMeeting("Ann", "1001", callback);
        assertEquals("success", last("code"));
        module.initMeeting("Ann", "", callback);
        assertEquals("fail", last("code"));
    }

    @Test
    public void meetingOpensForResultShowsSettingsAndReturnsRespond() {
        // Both permissions are granted up front, so gotoMeetingPage can open the page without
        // asking.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        module.initMeeting("Ann", "1001", callback);
        // The arguments are number, password, title, member names and creator. Each one comes back
        // as the intent extra of that name, as the joined check below shows.
        module.gotoMeetingPage("1001", "pw", "Weekly", "Ann,Bob", "Ann", callback);
        assertEquals("success", last("code"));

        // getNextStartedActivityForResult removes the recorded start, so it can be read only once.
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(JalroVikModule.REQUEST_CODE, opened.requestCode);
        Intent intent = opened.intent;
        assertEquals(XyCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001 pw Weekly Ann,Bob Ann", intent.getStringExtra("number") + " " + intent.getStringExtra("meetingPassword")
                + " " + intent.getStringExtra("title") + " " + intent.getStringExtra("membersName") + " " + intent.getStringExtra("createBy"));

        // The meeting page is built from the exact intent the module sent, as the system would
        // start it.
        XyCallActivity meeting = Robolectric.buildActivity(XyCallActivity.class, intent).setup().get();
        assertEquals("Weekly", ((TextView) meeting.findViewById(R.id.tv_meeting_title)).getText().toString());
        View settings = meeting.findViewById(R.id.fl_settings_container);
        // Hidden until Settings is tapped, because the view model flag starts false.
        assertEquals(View.GONE, settings.getVisibility());
        meeting.findViewById(R.id.btn_settings).performClick();
        assertEquals(View.VISIBLE, settings.getVisibility());

        meeting.findViewById(R.id.csl_video_config).performClick();
        // Showing a dialog commits its fragment asynchronously, so the looper is idled before the
        // dialog is looked up under its tag in the settings fragment's child manager.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settingsPage = meeting.getSupportFragmentManager().findFragmentById(R.id.fl_settings_container);
        assertTrue(settingsPage.getChildFragmentManager().findFragmentByTag("videoConfigDialog") instanceof VideoConfigDialog);

        // The test expects iv_back to hide the container again.
        meeting.findViewById(R.id.iv_back).performClick();
        assertEquals(View.GONE, settings.getVisibility());

        meeting.findViewById(R.id.btn_leave).performClick();
        assertTrue(meeting.isFinishing());
        Intent result = shadowOf(meeting).getResultIntent();
        assertEquals("Left meeting 1001", result.getStringExtra("respond"));
        // Hands back the page's recorded result code and intent as the system would deliver them.
        // The module is then expected to log the respond text under its JalroVikModule tag.
        module.onActivityResult(JalroVikModule.REQUEST_CODE, shadowOf(meeting).getResultCode(), result);
        // get(0) expects this to be the first line logged under that tag in this test.
        assertTrue(ShadowLog.getLogsForTag("JalroVikModule").get(0).msg.endsWith("Left meeting 1001"));
    }

    @Test
    public void meetingFailsOnRefusalCallFailureAndNonFragmentPage() {
        module.initMeeting("Ann", "1001", callback);
        module.gotoMeetingPage("1001", "pw", "Weekly", "Ann", "Ann", callback);
        // Without granted permissions the module asks for them. The test answers the recorded
        // request as the system would, with one denial for each of the two permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("fail", last("code"));
        // The leading space is part of the expected toast text.
        assertEquals(" 请打开摄像机和麦克风权限", ShadowToast.getTextOfLatestToast());

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // With permissions now granted, only the empty number causes the failure, and the -3
        // message appears both in the reply and in a toast.
        module.gotoMeetingPage("", "pw", "Weekly", "Ann", "Ann", callback);
        assertEquals("fail", last("code"));
        assertEquals("-3 meeting number is empty", last("msg"));
        assertEquals("-3 meeting number is empty", ShadowToast.getTextOfLatestToast());

        // A plain Activity as host, rather than a FragmentActivity, makes the module reply "error"
        // instead of opening the page.
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        module.gotoMeetingPage("1001", "pw", "Weekly", "Ann", "Ann", callback);
        assertEquals("error", last("code"));
    }
}
