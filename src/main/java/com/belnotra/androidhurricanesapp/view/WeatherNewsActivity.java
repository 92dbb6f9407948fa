/*
 * Shows a weather news web page inside an embedded WebView, with back, forward and refresh
 * controls and a banner ad beneath it. onCreate sets up the header, the WebView settings and
 * client, and the buttons, then builds and loads the ad. The WebViewClient keeps navigation inside
 * the app, shows the progress bar while a page loads, and enables the history buttons after each
 * page finishes. onUserLeaveHint and onStart share timing state in the Presenter, so a return
 * after the app was left can reload the page. The ad listener hides the ad container and pins the
 * utility bar to the bottom when no ad arrives.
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
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

public class WeatherNewsActivity extends Activity {
    private WebView mWeatherNewsWebView = null;
    private ImageButton mBrowserBackButton = null;
    private ImageButton mBrowserForwardButton = null;
    private HurricanesConfiguration mHurricaneConfig ;
    private TextView mHeader;
    private ProgressBar progressBar;
    /**
     * True only from the end of onCreate until the first onStart, so that first onStart does not
     * reload the page that was just requested.
     */
    private boolean isOnCreated = false;

    private AdView adView;
    private LinearLayout adParent;
    /**
     * Static, so the last ad outcome is shared by every instance of this activity; the listener
     * writes it on each load result.
     */
    public static boolean failedToReceiveAd;

    /**
     * OnClickListener for handling the all touch event on the screen elements.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // One listener serves the three browser buttons, told apart by view id; any other id
            // does nothing.
            switch (v.getId())
            {
                case R.id.weather_news_browser_back_button:
                    mWeatherNewsWebView.goBack();
                    break;

                case R.id.weather_news_browser_forward_button:
                    mWeatherNewsWebView.goForward();
                    break;

                case R.id.weather_news_browser_refresh_button:
                    mWeatherNewsWebView.reload();
                    break;
            }
        }
    };


    private AdListener listener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            if (adParent != null) {
                // The cast requires the utility bar's parent to be a RelativeLayout; aligning it
                // to the parent bottom lets it take the space the hidden ad leaves.
                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) findViewById(
                        R.id.utility_bar).getLayoutParams());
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
            if (adParent != null) {
                // Both views are set visible so that a GONE left by an earlier failed load is
                // undone.
                adParent.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }
            failedToReceiveAd = false;

        }
    };



    /**
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.v("BelnoTra", "LiveMapTabActivity : onCreate() START");
        // Must come before every findViewById below, which look up views in this layout.
        setContentView(R.layout.weather_news);

            mHurricaneConfig = HurricanesConfiguration.getInstance();

            mHeader = findViewById(R.id.hurricane_headerview_header_text);
            Typeface tf = Typeface.createFromAsset(getAssets() , Constants.ROBOTO_REGULAR);
            mHeader.setTypeface(tf);
            mHeader.setText(R.string.weather_title);


        progressBar = findViewById(R.id.progressBar2);

        mWeatherNewsWebView = findViewById(R.id.weather_news_web_layout);

            HurricaneUtility.setLayerType(mWeatherNewsWebView);
            WebSettings webSettings = mWeatherNewsWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            mWeatherNewsWebView.loadUrl(mHurricaneConfig.getmWeatherNewsUrl());

            mWeatherNewsWebView.setWebViewClient(new WebViewClient()
            {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Followed links open inside this WebView instead of being handed to another app.
                // The load is done here, so true stops the WebView from loading the link again.
                view.loadUrl(url);
                return true;
            }

            /*
            * (non-Javadoc)
            * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
            */
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // onDestroy nulls this field, so a page callback that arrives after that does
                // nothing.
                if (mWeatherNewsWebView != null)
                {
                    progressBar.setVisibility(View.INVISIBLE);

                    // The history buttons start disabled in onCreate and are synced here after
                    // each finished page.
                    if (mWeatherNewsWebView.canGoBack())
                    {
                        mBrowserBackButton.setEnabled(true);
                    }
                    else
                    {
                        mBrowserBackButton.setEnabled(false);
                    }
                    if (mWeatherNewsWebView.canGoForward())
                    {
                        mBrowserForwardButton.setEnabled(true);
                    }
                    else
                    {
                        mBrowserForwardButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Stays visible until onPageFinished sets it INVISIBLE, which keeps its layout
                // space.
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.weather_news_back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // These fields are used by onPageFinished; page callbacks run on the main thread after
        // onCreate returns, so the buttons are assigned by then.
        mBrowserBackButton = findViewById(R.id.weather_news_browser_back_button);
        mBrowserBackButton.setOnClickListener(mOnClickListener);
        mBrowserBackButton.setEnabled(false);

        mBrowserForwardButton = findViewById(R.id.weather_news_browser_forward_button);
        mBrowserForwardButton.setOnClickListener(mOnClickListener);
        mBrowserForwardButton.setEnabled(false);


        findViewById(R.id.weather_news_browser_refresh_button).setOnClickListener(mOnClickListener);


        // Must be set before initializeAdViewSettings, which adds the ad view to this container.
        adParent = findViewById(R.id.adLayout);

        initializeAdViewSettings();
        isOnCreated = true;
        Log.v("BelnoTra", "LiveMapTabActivity : onCreate() END");
    }

    private void initializeAdViewSettings() {

        // Wrap width and fill height, with weight 1 and centered horizontally inside the ad
        // LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER_HORIZONTAL;

        adView = new AdView(this);

        adView.setLayoutParams(params);

        adView.setAdUnitId(mHurricaneConfig.getmAdTag());

        adView.setAdSize(AdSize.SMART_BANNER);

        // Attached before loadAd so both the loaded and the failed outcome reach the listener.
        adView.setAdListener(listener);

        adParent.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // The screen is logged only when a tracker exists; the log line below is written either
        // way.
        if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
            HurricanesConfiguration.getInstance().getGaTracker().logScreen("Weather News");
        }
        Log.v("BelnoTra", "Analytics sendView = Weather News");
        Presenter presenter = Presenter.getInstance(this);
        long currTime = System.currentTimeMillis();
        // Milliseconds since the last recorded leave or start. Example: leaving the app sets the
        // threshold to 2000 ms, and a return 5000 ms later gives 5000 > 2000, so the page reloads.
        // After opening settings there is no leave hint, so the threshold stays 300000 ms from the
        // previous onStart, and a return one minute later does not reload.
        long lastPausedTime = currTime - presenter.getAppMinimizedAt();
        if( !isOnCreated && mWeatherNewsWebView!=null && lastPausedTime > presenter.getLandingRequestMinTimeInterval())  {
            mWeatherNewsWebView.reload();
        }
        // Cleared so every later restart can be considered for a reload.
        isOnCreated = false;
        presenter.setAppMinimized(false);
        // Resets the reference time, so if the next stop has no leave hint the gap is measured
        // from this start.
        presenter.setAppMinimizedAt(System.currentTimeMillis());
        // 300 seconds in milliseconds, the default threshold until the user leaves the app again.
        presenter.setLandingRequestMinTimeInterval(300l * 1000l);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity's resume on to the WebView; onPause does the matching pause.
        mWeatherNewsWebView.onResume();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        Presenter presenter = Presenter.getInstance(this);
        presenter.setAppMinimized(true);
        presenter.setAppMinimizedAt(System.currentTimeMillis());
        // A short 2 second threshold, so almost any return after leaving the app triggers a reload
        // in onStart.
        presenter.setLandingRequestMinTimeInterval(2 * 1000l);
    }

    @Override
    public void onStop() {
        super.onStop();
        Presenter presenter = Presenter.getInstance(this);
        presenter.isAppMinimized();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The field is nulled after destroy so the null checks in onPageFinished and the refresh
        // menu item skip the destroyed view.
        mWeatherNewsWebView.loadUrl("about:blank");
        mWeatherNewsWebView.destroy();
        mWeatherNewsWebView = null;
        // Releases the ad view created in initializeAdViewSettings.
        adView.destroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home_refresh_settings, menu);
        // Returning true makes the inflated menu shown.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        // Home closes this screen, the same as the header back button.
        if (id == R.id.home)
        {
            finish();
            return true;
        }
        if (id == R.id.refresh)
        {
            if(mWeatherNewsWebView != null)
            {
                mWeatherNewsWebView.reload();
            }
            return true;
        }
        if (id == R.id.settings)
        {
            // This activity stays on the back stack, so returning here goes through onStart and
            // its reload check.
            startActivity(new Intent(getApplicationContext(), AlertSettingsActivity.class));
            return true;
        }

        // Items not handled above are passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mWeatherNewsWebView.onPause();
    }

}
