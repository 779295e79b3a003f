/*
 * Shown when the diagnosis fails: it colours the status bar white, titles the toolbar, closes
 * itself from the back image, and adds NetworkUnavailableFragment to fragment_container.
 */
package com.jalrovik.sdk.sample.nettest;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalrovik.sdk.sample.R;

public class NetworkUnavailableActivity extends AppCompatActivity {
    private ImageView imageBackClose;
    private TextView  tvCenterTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean fromInCall = getIntent().getBooleanExtra("fromInCall", false);
        // The same white status bar rule as NetworkTestingActivity: light icons flag from API 23,
        // system bar backgrounds below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else{
            //LOLLIPOP            21
            //LOLLIPOP_MR1        22
            //M                   23
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_unavailable);



        imageBackClose = findViewById(R.id.image_back_close);
        tvCenterTitle = findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.network_unavailable));
        imageBackClose.setOnClickListener(v -> {
            // Finishes the activity directly, without fragment back stack handling.
            finish();
        });

        Fragment fragment = new NetworkUnavailableFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
