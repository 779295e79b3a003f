/*
 * Shows the in-call settings page as a fragment that reports closing through a MeetingViewModel
 * shared with its activity. The back button asks the view model to hide the page, and the
 * video-configuration row opens VideoConfigDialog as a child dialog. The root view consumes every
 * touch that reaches it.
 */
package com.jalrovik.uisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jalrovik.uisdk.dialog.VideoConfigDialog;
import com.jalrovik.uisdk.utils.OnSingleClickListener;
import com.jalrovik.uisdk.viewmodel.MeetingViewModel;

public class CallSettingsFragment extends Fragment {
    private MeetingViewModel meetingViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the view model to the activity gives this fragment the same MeetingViewModel
        // instance as the activity's other components, so they see the hide request set here.
        meetingViewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(MeetingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_call_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_back).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                meetingViewModel.setShowSettingsPage(false);
            }
        });

        // Returning true claims every touch that reaches the page's root, so taps on empty areas
        // do not fall through to views drawn beneath it.
        view.setOnTouchListener((view1, motionEvent) -> {
            return true;
        });

        view.findViewById(R.id.csl_video_config).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showVideoConfiguration();
            }
        });
    }

    private void showVideoConfiguration() {
        VideoConfigDialog videoConfigDialog = new VideoConfigDialog();
        videoConfigDialog.setCancelable(true);
        // The child fragment manager ties the dialog to this fragment, and setCancelable(true)
        // lets the back key or an outside touch close it.
        videoConfigDialog.show(getChildFragmentManager(), "videoConfigDialog");
    }
}
