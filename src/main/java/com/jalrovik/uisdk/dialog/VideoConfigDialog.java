/*
 * Shows the video configuration layout as a DialogFragment. The view is inflated without attaching
 * it, because the fragment attaches it itself.
 */
package com.jalrovik.uisdk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.jalrovik.uisdk.R;

/**
 * The video configuration dialog of the settings page.
 */
public class VideoConfigDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_video_config, container, false);
    }
}
