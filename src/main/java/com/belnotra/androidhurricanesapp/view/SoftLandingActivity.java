package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belnotra.androidhurricanesapp.R;

/**
 * Tells the user why the screen they were sent to is not shown, for "SoftLandingMode" 1: the
 * storm that the widget named is gone. Its button opens the landing screen.
 */
public class SoftLandingActivity extends Activity {
    public static final int MODE_STORM_NOT_FOUND = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_landing);
        if (getIntent().getIntExtra("SoftLandingMode", 0) == MODE_STORM_NOT_FOUND) {
            ((TextView) findViewById(R.id.soft_landing_message)).setText(R.string.soft_landing_storm_not_found);
        }
        findViewById(R.id.soft_landing_button).setOnClickListener(v -> {
            startActivity(new Intent(this, HurricanesLandingActivity.class));
            finish();
        });
    }
}
