/*
 * Hosts the network test screen: it colours the status bar white, titles the toolbar, and adds a
 * NetworkTestingFragment to fragment_container. The right-hand toolbar text is a retry control
 * that puts a fresh NetworkTestingFragment in place of whatever the container holds. The fragments
 * call showRetryMenu and hideRetryMenu to show it once results exist and hide it while a test
 * runs. The back image defers to onBackPressed, so a detail fragment on the back stack is popped
 * before the activity itself closes.
 */
package com.jalrovik.sdk.sample.nettest;

import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalrovik.sdk.sample.R;

public class NetworkTestingActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView imageBackClose;
    private TextView  tvCenterTitle;

    private TextView  txtRetry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 23 the light status bar flag draws dark icons, so they stay visible on the
        // white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else{
            //LOLLIPOP            21
            //LOLLIPOP_MR1        22
            //M                   23
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The translucent flag is cleared and system bar backgrounds are enabled so that the
            // colour set on the next line is drawn.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));

        }

        setContentView(R.layout.activity_network_testing);

        imageBackClose = findViewById(R.id.image_back_close);
        tvCenterTitle = findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.network_testing));

        txtRetry = findViewById(R.id.tv_title_right);
        txtRetry.setText(getString(R.string.network_testing_retry));
        imageBackClose.setOnClickListener(v -> {
            if(getSupportFragmentManager().getFragments()!=null){
                L.i("NetworkTestingActivity", "onOptionsItemSelected , fragment.size : "+ getSupportFragmentManager().getFragments().size());
            }
            onBackPressed();
        });

        txtRetry.setOnClickListener(v -> {
            // Replace removes the current test, result or detail fragment, so a retry always
            // restarts the diagnosis from zero progress.
            Fragment fragment = new NetworkTestingFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment).commit();
        });
        Fragment fragment = new NetworkTestingFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called from the result and detail fragments' onResume.
     */
    public void showRetryMenu() {
        txtRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Called from NetworkTestingFragment.onStart, so retry is hidden while a test runs.
     */
    public void hideRetryMenu() {
        txtRetry.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
