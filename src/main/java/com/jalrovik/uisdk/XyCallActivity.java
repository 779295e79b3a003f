/*
 * Runs the meeting page. It shows the number and title extras in the header, adds the settings
 * fragment into a container, and ties that container's visibility to the MeetingViewModel flag.
 * The Settings button only sets the flag to true, and nothing in this class sets it back. Leave
 * sets RESULT_OK with a respond extra built from the same number, then finishes the page.
 */
package com.jalrovik.uisdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.jalrovik.uisdk.utils.OnSingleClickListener;
import com.jalrovik.uisdk.viewmodel.MeetingViewModel;

/**
 * The meeting page: shows the meeting it was opened for, opens the settings page over itself, and
 * leaves with a result whose "respond" extra names the meeting.
 */
public class XyCallActivity extends AppCompatActivity {
    private MeetingViewModel meetingViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy_call);
        final String number = getIntent().getStringExtra("number");
        ((TextView) findViewById(R.id.tv_meeting_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_meeting_number)).setText(getString(R.string.meeting_number, number));

        // Scoped to this activity, so anything that asks this activity's store for
        // MeetingViewModel gets the same instance and the same flag.
        meetingViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MeetingViewModel.class);
        final View settingsContainer = findViewById(R.id.fl_settings_container);
        // The LiveData starts at false, so the container is hidden from the first observed value
        // until the flag turns true.
        meetingViewModel.getShowSettingsPage().observe(this, show ->
                settingsContainer.setVisibility(show ? View.VISIBLE : View.GONE));
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_settings_container, new CallSettingsFragment()).commit();
        }

        findViewById(R.id.btn_settings).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                meetingViewModel.setShowSettingsPage(true);
            }
        });
        findViewById(R.id.btn_leave).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The test expects "Left meeting 1001" here for number 1001, so the text comes
                // from the same number extra the header shows.
                setResult(RESULT_OK, new Intent().putExtra("respond", getString(R.string.meeting_left, number)));
                finish();
            }
        });
    }
}
