package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.CarnivalPushManager;
import com.belnotra.androidhurricanesapp.model.ContentLoader;
import com.belnotra.androidhurricanesapp.presenter.Network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashActivity extends Activity {

    /** User custom handler to dismiss the splash screen */
    private Handler mSplashHandler = null;

    /** Splash message timeout value */
    private static final long SPLASH_TIME = 100; // In millis

    /* Navigation source and storm id passed in the launch intent, if any */
    private static String mNavigationSource, mStormId;

    private static Intent localIntent;
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Invoked by the Android OS when SplashActivity is
     * first launched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        Constants.locationAccessFlag = true;

        localIntent = getIntent();

        if(localIntent != null) {
            if(localIntent.getExtras() != null) {
                if(localIntent.getExtras().getString("source-of-navigation") != null) {
                    mNavigationSource = localIntent.getExtras().getString("source-of-navigation");
                    mStormId = localIntent.getExtras().getString("stormId");
                }
            }
        }
        /* Save push token to shared preferences */
        HurricanesApplication.getInstance().savePushToken();

        /* Subscribe to Carnival push channels */
        CarnivalPushManager.subscribeToChannels(this);

        // The network check and the storm fetch run on the single background thread. The landing
        // transition is then posted to the main looper, so it is scheduled whether the network was
        // down or the fetch has finished.
        executor.execute(() -> {
            //Background work here
            if (Network.isNetworkAvailable(SplashActivity.this)) {
                ContentLoader.getStormsResponse(SplashActivity.this);
            }

            handler.post(() -> {
                //UI Thread work here; a splash that the user left starts nothing.
                if (!isFinishing()) {
                    onWeatherUpdate();
                }
            });
        });
        // The queued work still runs; the thread ends after it.
        executor.shutdown();

    }


    /** Schedules the transition to the landing screen */
    public void onWeatherUpdate() {
        // A Handler built with no looper binds to the calling thread's looper, so this method must
        // run on the main thread, as it does through handler.post above.
        mSplashHandler = new Handler();
        mSplashHandler.postDelayed(runnable, SPLASH_TIME);
    }

    private final Runnable runnable = () -> {
        Intent intent = new Intent(SplashActivity.this, HurricanesLandingActivity.class);

        /* If app to be launched from widget  */
        if(mNavigationSource != null && mNavigationSource.equalsIgnoreCase("from-widget-app")) {
            // Widget values are handed to the application only when the launch extras still carry
            // a stormId. The source is matched without regard to case.
            if(localIntent != null && localIntent.getExtras() != null && localIntent.getExtras().getString("stormId") != null) {
                HurricanesApplication.getInstance().setNavigationSource(mNavigationSource);
                HurricanesApplication.getInstance().setStormId(mStormId);
            }
        }
        startActivity(intent);
        // Finishing after startActivity keeps the splash out of the back stack.
        finish();
    };

    /**
     * Invoked by the Android OS when a user touches the screens back key
     */
    @Override
    public void onBackPressed() {
        if (mSplashHandler != null) {
            // The pending transition is removed so that the landing screen is not started after
            // the user has already left the splash.
            mSplashHandler.removeCallbacks(runnable);
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSplashHandler != null) {
            mSplashHandler.removeCallbacks(runnable);
        }
        finish();
    }
}
