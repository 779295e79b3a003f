/*
 * Shows the overall send and receive grades that NetworkTestingFragment stored as "sendQuality"
 * and "recvQuality" intent extras, each as an icon and a labelled text. Grades 1 to 5 pick the
 * drawable and the network_quality string at index grade minus one. Other values, including the
 * default 0 when an extra is absent, leave the layout as inflated. The detail button stacks
 * NetworkTestingDetailFragment on top of this fragment.
 */
package com.jalrovik.sdk.sample.nettest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrovik.sdk.sample.R;

public class NetworkTestingResultFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private ImageView imgRecv;
    private ImageView imgSend;
    private TextView txtRecv;
    private TextView txtSend;

    //0:TX_VERY_GOOD;
    //1:TX_GOOD;
    //2:TX_COMMON;
    //3:TX_POOR;
    //4:TX_VERY_POOR;
    private static final int[] TX_RES_IDS = new int[]{R.drawable.net_test_send_nice,
            R.drawable.net_test_send_good, R.drawable.net_test_send_commonly,
            R.drawable.net_test_send_poor, R.drawable.net_test_send_veak};

    //0:RX_VERY_GOOD;
    //1:RX_GOOD;
    //2:RX_COMMON;
    //3:RX_POOR;
    //4:RX_VERY_POOR;
    private  static final int[] RX_RES_IDS = new int[]{R.drawable.net_test_recv_nice,
            R.drawable.net_test_recv_good, R.drawable.net_test_recv_commonly,
            R.drawable.net_test_recv_poor, R.drawable.net_test_recv_veak};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_network_testing_result, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.btnDetail).setOnClickListener(this);

        imgRecv = rootView.findViewById(R.id.imgRecv);
        imgSend = rootView.findViewById(R.id.imgSend);

        txtRecv = rootView.findViewById(R.id.txtRecv);
        txtSend = rootView.findViewById(R.id.txtSend);
    }

    @Override
    public void onClick(View v) {
        // Add with addToBackStack keeps this fragment underneath, so back pops the detail and
        // shows these grades again.
        switch (v.getId()) {
            case R.id.btnDetail:
                Fragment fragment  = new NetworkTestingDetailFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment).addToBackStack("network_testing").commit();
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Results exist on this page, so the host's retry control is shown.
        NetworkTestingActivity activity = (NetworkTestingActivity) getActivity();
        activity.showRetryMenu();


        int sendQuality = getActivity().getIntent().getIntExtra("sendQuality", 0);
        int recvQuality = getActivity().getIntent().getIntExtra("recvQuality", 0);
        // The bounds check guards both arrays: recvQuality 3 gives index 2, the "commonly" receive
        // icon and the third quality string.
        if(recvQuality>=1 && recvQuality<=RX_RES_IDS.length) {
            imgRecv.setImageResource(RX_RES_IDS[recvQuality-1]);//0~4 : 1~5
            txtRecv.setText(getString(R.string.network_testing_receiving) + "："+getResources().getStringArray(R.array.network_quality)[recvQuality-1]);
        }
        // Same 1-to-5 rule for the send grade.
        if(sendQuality>=1 && sendQuality<=TX_RES_IDS.length) {
            imgSend.setImageResource(TX_RES_IDS[sendQuality-1]);//0~4 : 1~5
            txtSend.setText(getString(R.string.network_testing_transmitting) + "："+getResources().getStringArray(R.array.network_quality)[sendQuality-1]);
        }
    }

}
