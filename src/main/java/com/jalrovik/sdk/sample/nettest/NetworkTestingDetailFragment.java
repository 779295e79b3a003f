/*
 * Shows per-direction link statistics from the first entry of the "sendResult" and "recvResult"
 * parcelable lists. NetworkTestingFragment.onResult stores those lists on the activity's intent.
 * They are read in onResume, so the figures are filled each time the fragment becomes visible, and
 * the host's retry control is shown at that point. If a list is missing or empty, that direction's
 * row keeps its layout text.
 */
package com.jalrovik.sdk.sample.nettest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrovik.sdk.sample.R;

import java.util.ArrayList;
import java.util.Locale;

import vulture.nettool.DiagnoseResult;

public class NetworkTestingDetailFragment extends Fragment {

    private View rootView;

    private TextView rxBandwidth;
    private TextView rxPacketlost;
    private TextView rxJitter;
    private TextView rxDelay;
    private TextView rxOutorder;

    private TextView txBandwidth;
    private TextView txPacketlost;
    private TextView txJitter;
    private TextView txDelay;
    private TextView txOutorder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the inflated view is not attached here; the fragment manager adds it
        // to the container.
        rootView = inflater.inflate(R.layout.fragment_network_testing_detail, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        rxBandwidth = rootView.findViewById(R.id.rxBandwidth);
        rxPacketlost = rootView.findViewById(R.id.rxPacketlost);
        rxJitter = rootView.findViewById(R.id.rxJitter);
        rxDelay = rootView.findViewById(R.id.rxDelay);
        rxOutorder = rootView.findViewById(R.id.rxOutorder);

        txBandwidth = rootView.findViewById(R.id.txBandwidth);
        txPacketlost = rootView.findViewById(R.id.txPacketlost);
        txJitter = rootView.findViewById(R.id.txJitter);
        txDelay = rootView.findViewById(R.id.txDelay);
        txOutorder = rootView.findViewById(R.id.txOutorder);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
         // The cast requires NetworkTestingActivity as host; any other activity throws
         // ClassCastException.
         NetworkTestingActivity activity = (NetworkTestingActivity) getActivity();
        activity.showRetryMenu();

        ArrayList<DiagnoseResult.DiagnoseContent.DiagnoseDetail> sendResult = getActivity().getIntent().getParcelableArrayListExtra("sendResult");
        ArrayList<DiagnoseResult.DiagnoseContent.DiagnoseDetail> recvResult = getActivity().getIntent().getParcelableArrayListExtra("recvResult");
        if(sendResult!=null &&sendResult.size()>0){
            DiagnoseResult.DiagnoseContent.DiagnoseDetail txDetail = sendResult.get(0);
            // Integer division truncates bandwidth to thousands, e.g. 2500 gives "2K"; lostRate is
            // printed as a percentage, with %% giving the literal sign.
            txBandwidth.setText(String.format(Locale.US, "%dK", txDetail.setBandwidth/1000));
            txPacketlost.setText(String.format(Locale.US, "%d%%", txDetail.lostRate));
            txJitter.setText(String.format(Locale.US, "%dms", txDetail.jitter));
            txDelay.setText(String.format(Locale.US, "%dms", txDetail.rtt));
            // With no packets counted, 100‰ is shown instead of dividing by zero.
            if(txDetail.pktNum==0){
                txOutorder.setText("100‰");
            }else {
                // Out-of-order packets as a per-mille share, truncated: 7 of 2000 packets gives
                // 7000 / 2000 = 3, shown as "3‰".
                long txMissOrder = txDetail.missorder * 1000 / txDetail.pktNum;
                txOutorder.setText(String.format(Locale.US, "%d‰", txMissOrder));
            }
        }

        if(recvResult !=null &&recvResult.size()>0){
            DiagnoseResult.DiagnoseContent.DiagnoseDetail rxDetail = recvResult.get(0);
            rxBandwidth.setText(String.format(Locale.US, "%dK", rxDetail.setBandwidth/1000));
            rxPacketlost.setText(String.format(Locale.US, "%d%%", rxDetail.lostRate));
            rxJitter.setText(String.format(Locale.US, "%dms", rxDetail.jitter));
            rxDelay.setText(String.format(Locale.US, "%dms", rxDetail.rtt));
            // Same zero-packet guard and per-mille rule as the send row.
            if(rxDetail.pktNum==0){
                rxOutorder.setText("100‰");
            }else {
                long rxMissOrder = rxDetail.missorder * 1000 / rxDetail.pktNum;
                rxOutorder.setText(String.format(Locale.US, "%d‰", rxMissOrder));
            }
        }
    }

}
