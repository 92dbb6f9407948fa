/*
 * Shows a web page in a WebView with in-app back, forward and refresh buttons, a progress bar and
 * a banner ad. The launching intent picks the page: the configured plan-and-prepare URL when the
 * "planPrepare" extra is true or no intent exists, otherwise the "articleURL" extra under a
 * "Headlines" title. A WebViewClient keeps followed links inside the view, shows the progress bar
 * while a page loads, and after each page enables back and forward according to history. onStart
 * reloads the page on a return that comes later than the presenter's landing-request interval
 * after the stored timestamp; isOnCreated skips the first start. The WebView follows the
 * activity's pause and resume and is blanked and destroyed with it.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

public class PlanAndPrepareActivity extends Activity {
    private WebView mPlanPrepareWebView = null;
    private ImageButton mBrowserBackButton = null;
    private ImageButton mBrowserForwardButton = null;
    /**
     * True only between the end of onCreate and the next onStart, so the first start after
     * creation never reloads.
     */
    private boolean isOnCreated = false;
    private TextView mHeader;
    private HurricanesConfiguration mHurricaneConfig;
    private ProgressBar progressBar;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.plan_prepare_browser_back_button) {
                mPlanPrepareWebView.goBack();

            } else if (viewId == R.id.plan_prepare_browser_forward_button) {
                mPlanPrepareWebView.goForward();
            } else if (viewId == R.id.plan_prepare_browser_refresh_button) {
                mPlanPrepareWebView.reload();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("BelnoTra","LiveMapTabActivity : onCreate() START");
        setContentView(R.layout.plan_n_prepare);
        this.mHurricaneConfig = HurricanesConfiguration.getInstance();
        mHeader = findViewById(R.id.hurricane_headerview_header_text);

        Typeface type = Typeface.createFromAsset(getAssets(),Constants.ROBOTO_REGULAR);
        mHeader.setTypeface(type);
        progressBar = findViewById(R.id.progressBar);
        mPlanPrepareWebView = findViewById(R.id.plan_n_prepare_web_layout);
        HurricaneUtility.setLayerType(mPlanPrepareWebView);

        WebSettings ws = mPlanPrepareWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);

        // The extra defaults to false, so any intent without it takes the article branch.
        if((getIntent() == null) || (getIntent()!=null && getIntent().getBooleanExtra("planPrepare",false))){
            mPlanPrepareWebView.loadUrl(mHurricaneConfig.getmPlanPrepareUrl());
            mHeader.setText(R.string.plan_title);
        }
        else{
            mPlanPrepareWebView.loadUrl(getIntent().getStringExtra("articleURL"));
            mHeader.setText("Headlines");
        }

        mPlanPrepareWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loaded here, so true stops the WebView from loading the link a second time.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // mPlanPrepareWebView is nulled in onDestroy, so a late callback skips the UI
                // updates. The buttons are assigned later in onCreate, but this callback fires
                // only after a load has run.
                if (mPlanPrepareWebView != null) {

                    progressBar.setVisibility(View.INVISIBLE);
                    if (mPlanPrepareWebView.canGoBack()) {
                        mBrowserBackButton.setEnabled(true);
                    } else {
                        mBrowserBackButton.setEnabled(false);
                    }

                    if (mPlanPrepareWebView.canGoForward()) {
                        mBrowserForwardButton.setEnabled(true);
                    } else {
                        mBrowserForwardButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.plan_n_prepare_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both history buttons start disabled until the first onPageFinished reports whether
        // history exists.
        mBrowserBackButton = findViewById(R.id.plan_prepare_browser_back_button);
        mBrowserBackButton.setOnClickListener(mOnClickListener);
        mBrowserBackButton.setEnabled(false);

        mBrowserForwardButton = findViewById(R.id.plan_prepare_browser_forward_button);
        mBrowserForwardButton.setOnClickListener(mOnClickListener);
        mBrowserForwardButton.setEnabled(false);

        findViewById(R.id.plan_prepare_browser_refresh_button).setOnClickListener(mOnClickListener);

        adParent = findViewById(R.id.adLayout);
        initializeAdViewSettings();

        // Set last in onCreate so the onStart that follows creation sees it and skips the reload.
        isOnCreated = true;
        Log.v("BelnoTra","LiveMapTabActivity : onCreate() END");
    }

    private LinearLayout adParent;
    private AdView adView;

    private void initializeAdViewSettings(){
        LinearLayout.LayoutParams adParentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        adParentParams.weight = 1.0f;
        adParentParams.gravity = Gravity.CENTER_HORIZONTAL;
        adView = new AdView(this);
        adView.setLayoutParams(adParentParams);
        adView.setAdUnitId(mHurricaneConfig.getmAdTag());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(listener);
        adParent.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Static, so it holds the latest ad result across instances of this activity.
     */
    public static boolean failedToReceiveAd;

    private AdListener listener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            if(adParent!=null){
                // On failure the utility bar is pinned to the parent's bottom to take the space
                // left by the hidden ad. The cast assumes its parent is a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.utility_bar).getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                findViewById(R.id.utility_bar).setLayoutParams(params);

                adParent.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }
            failedToReceiveAd = true;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if(adParent!=null){
                adParent.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }
            failedToReceiveAd = false;
        }
    };


    @Override
    public void onStart(){
        super.onStart();

        if(HurricanesConfiguration.getInstance().getGaTracker() != null){
            HurricanesConfiguration.getInstance().getGaTracker().logScreen("Plan & Prepare");
        }
        Log.v("BelnoTra","Analytics sendView = Plan & Prepare");

        Presenter presenter = Presenter.getInstance(this);

        // Example: the user leaves at time T, which stores T with a 2000 ms interval, and returns
        // at T+3000. Then 3000 > 2000 and the page reloads. After a plain onStart the interval is
        // 300000 ms, so more than five minutes must pass.
        long lastMinimizedTime = System.currentTimeMillis() - presenter.getAppMinimizedAt();

        if (!isOnCreated && mPlanPrepareWebView != null && lastMinimizedTime > presenter.getLandingRequestMinTimeInterval()) {
            mPlanPrepareWebView.reload();
        }
        // Cleared on every start, so only the first start after onCreate is skipped.
        isOnCreated = false;

        presenter.setAppMinimized(false);
        presenter.setAppMinimizedAt(System.currentTimeMillis());
        // Restores the foreground interval; onUserLeaveHint lowers it to 2000 ms for the next
        // return.
        presenter.setLandingRequestMinTimeInterval(300000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity's resume to the WebView, which onPause paused.
        mPlanPrepareWebView.onResume();
    }



    @Override
    public void onUserLeaveHint(){
        super.onUserLeaveHint();

        Presenter presenter = Presenter.getInstance(this);
        presenter.setAppMinimized(true);
        presenter.setAppMinimizedAt(System.currentTimeMillis());
        presenter.setLandingRequestMinTimeInterval(2000L);
    }


    @Override
    public void onStop(){
        super.onStop();

        Presenter presenter = Presenter.getInstance(this);

        presenter.isAppMinimized();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Loading a blank page first stops the current page before the view is destroyed. Nulling
        // the field makes later client callbacks skip their UI work.
        mPlanPrepareWebView.loadUrl("about:blank");
        mPlanPrepareWebView.destroy();

        mPlanPrepareWebView = null;
        adView.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_refresh_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks
        int id = item.getItemId();

        if (id == R.id.home) {
            finish();
            return true;
        }
        if(id ==  R.id.refresh){
            // Reloads only while the WebView exists; the click is consumed either way.
            if(mPlanPrepareWebView != null)
            mPlanPrepareWebView.reload();
            return true;
        }
        if(id == R.id.settings){ 
            Intent intent = new Intent(getApplicationContext(), AlertSettingsActivity.class); 
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the WebView pause its own processing while the activity is not in the foreground.
        mPlanPrepareWebView.onPause();
    }
}
