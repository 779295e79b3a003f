/*
 * Inflates the static network-unavailable layout; a null root means the layout root's own
 * parameters are not resolved against the container.
 */
package com.jalrovik.sdk.sample.nettest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalrovik.sdk.sample.R;

public class NetworkUnavailableFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_unavailable, null);
    }

}
