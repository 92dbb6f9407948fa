package com.belnotra.androidhurricanesapp.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.presenter.tasks.MetVideoAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The landing screen: HomeFragment and, behind a bottom bar of two buttons, TropicsFragment for
 * the "Tropics" page. It fetches the live-stream feed and the in-app content cards for
 * HomeFragment. Launch extras: "uri" and "refresh" for HomeFragment, and "autoplay" to play the
 * live stream once its feed is in.
 */
public class HurricanesLandingActivity extends FragmentActivity {
    public List<BrazeContentCard> contentCardArrayList = new ArrayList<>();

    private HomeFragment mHomeFragment;
    private TropicsFragment mTropicsFragment;
    private View mBottomNavigation;
    private boolean mAutoplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        mBottomNavigation = findViewById(R.id.bottom_navigation);

        mHomeFragment = HomeFragment.newInstance();
        mHomeFragment.getArguments().putString("uri", getIntent().getStringExtra("uri"));
        mHomeFragment.getArguments().putBoolean("refresh", getIntent().getBooleanExtra("refresh", false));
        getSupportFragmentManager().beginTransaction().add(R.id.landing_container, mHomeFragment).commitNow();

        findViewById(R.id.home_tab_button).setOnClickListener(v -> showFragment(mHomeFragment, mTropicsFragment));
        findViewById(R.id.tropics_tab_button).setOnClickListener(v -> {
            if (mTropicsFragment == null) {
                mTropicsFragment = TropicsFragment.newInstance();
                mTropicsFragment.getArguments().putString("PageName", "Tropics");
                getSupportFragmentManager().beginTransaction().add(R.id.landing_container, mTropicsFragment).commitNow();
            }
            showFragment(mTropicsFragment, mHomeFragment);
        });

        // The splash sets the flag on each app start, so the permission is asked once per start.
        if (Constants.locationAccessFlag) {
            Constants.locationAccessFlag = false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }

        mAutoplay = getIntent().getBooleanExtra("autoplay", false);
        fetchLiveStream();
    }

    private void showFragment(Fragment shown, Fragment hidden) {
        if (hidden != null) {
            getSupportFragmentManager().beginTransaction().hide(hidden).show(shown).commitNow();
        }
    }

    /**
     * Fetches the live-stream feed and keeps it in the settings, then has HomeFragment redraw from
     * it and from the presenter's landing response, now that the fragment has started.
     */
    private void fetchLiveStream() {
        new MetVideoAsyncTask(response -> {
            if (response != null) {
                HurricanesConfiguration.getInstance().setLiveStreamResponse(response);
            }
            mHomeFragment.onWeatherUpdate();
            if (mAutoplay) {
                mAutoplay = false;
                mHomeFragment.autoplayLiveStream();
            }
        }).execute(HurricanesConfiguration.getInstance().getLiveStreamUrl());
    }

    /**
     * Fetches the in-app content cards into contentCardArrayList and has HomeFragment list them; a
     * failed fetch keeps the old.
     */
    public void fetchContentCards() {
        new MetVideoAsyncTask(response -> {
            if (response != null) {
                contentCardArrayList.clear();
                contentCardArrayList.addAll(BrazeContentCard.parse(response));
                mHomeFragment.checkAndParseInAppMessage(mHomeFragment.getView());
            }
        }).execute(HurricanesConfiguration.getInstance().getContentCardsUrl());
    }

    public void toggleBottomNavigationVisibility(boolean visible) {
        mBottomNavigation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void initialiseHLSPlayer(String url, boolean autoloadVideo, boolean isHLS, String mediaURL, String title) {
        mHomeFragment.initialiseHLSPlayer(url, autoloadVideo, isHLS, mediaURL, title);
    }

    public void setVideoToFullScreen(int width) {
        mHomeFragment.setVideoToFullScreen(width);
    }

    @Override
    public void onBackPressed() {
        mHomeFragment.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getStringExtra("uri") != null) {
            mHomeFragment.refresh(intent.getStringExtra("uri"));
        }
        if (intent.getBooleanExtra("autoplay", false)) {
            mAutoplay = true;
            fetchLiveStream();
        }
    }
}
