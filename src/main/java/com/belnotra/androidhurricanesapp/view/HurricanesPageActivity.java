/*
 * Shows one hurricane page as a row of tabs, using the "PageName" and "StormId" extras: a Tropics
 * or WatchesWarnings page, or a Storms page for one storm. updateUserInterface rebuilds the tabs
 * from data held by the shared Presenter, both at creation and whenever onLandingResponse fires
 * after a request that passed this activity as the listener. Selecting a tab puts either a text
 * tab fragment or a map fragment into one container, chosen by the first node's type. The
 * lifecycle callbacks record when the user left, so onStart can decide whether to re-request data,
 * and a banner ad is loaded below the tabs.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.WSIMapFragment;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.model.response.MapNode;
import com.belnotra.androidhurricanesapp.model.response.PageNodeResponse;
import com.belnotra.androidhurricanesapp.model.response.StormNodes;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.LandingResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HurricanesPageActivity extends TabActivity implements LandingResponseListener {
    private TextView mHeader = null;
    private TextView mSubHeader = null;
    private String mName = null;
    /**
     * Replaced in onCreate by the "StormId" extra, which can be null when the extra is absent; it
     * is used only by the Storms branch and the fragment arguments.
     */
    private String mCurrentStormId = "";
    private Presenter mPresenter = null;
    private TabHost mTabHost = null;
    /**
     * Set to true after any refresh request and passed as "IsRefresh" to every text tab fragment
     * built afterwards; nothing here sets it back to false.
     */
    private boolean isRefresh = false;
    /**
     * Works with onStart and onResume so a screen view is logged once per visit: onStart logs and
     * clears it, the following onResume skips logging and sets it again, so a resume without a
     * preceding onStart logs on its own.
     */
    private boolean isSendScreen = true;
    /**
     * True only between onCreate and the first onStart, so that first onStart does not repeat the
     * data request onCreate already relies on.
     */
    private boolean isOnCreated = false;
    /**
     * Tab text size in pixels and the matching extra top padding, both set by calculateTextSize; a
     * size of 0 makes createTabView keep the layout's default size.
     */
    private float mTextSize = 0;
    private float mOffset = 0;
    private HurricanesPageTabFragment mHurricanesPageTabFragment;
    private LinearLayout adParent;
    /**
     * Static, so the result of the latest ad load is shared by every instance of this activity.
     */
    public static boolean failedToReceiveAd;
    private AdManagerAdView adView;
    private HurricanesConfiguration mHurricaneConfig;

    /**
     * Both header buttons share this listener; refresh sends a forced request with this activity
     * as the response listener.
     */
    private View.OnClickListener mOnClickListener = view -> {
        if (view.getId() == R.id.hurricane_watch_back_button) {
            finish();
        } else if (view.getId() == R.id.hurricane_watch_refresh_button) {
            mPresenter.sendApiRequest(HurricanesPageActivity.this, true, null,this);
            isRefresh = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets may still flip between the two portrait orientations, while phones are locked to
        // one.
        if (HurricaneUtility.isTablet(HurricanesPageActivity.this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        mHurricaneConfig = HurricanesConfiguration.getInstance();
        Log.v("BelnoTra", "HurricanesWatch : onCreate() START");

        setContentView(R.layout.hurricane_watch_layout);

        mHeader = findViewById(R.id.hurricane_headerview_header_text);
        mSubHeader = findViewById(R.id.hurricane_headeview_subheader_text);
        findViewById(R.id.hurricane_watch_back_button).setVisibility(View.VISIBLE);

        mTabHost = getTabHost();

        // The Presenter is shared, so its context is pointed back at this activity here and again
        // in each onStart.
        mPresenter = Presenter.getInstance(this);
        mPresenter.setContext(HurricanesPageActivity.this);

        Intent intent = getIntent();
        mCurrentStormId = intent.getStringExtra("StormId");
        mName = intent.getStringExtra("PageName");
        Log.v("BelnoTra", "HurricanesWatch : mName = " + mName + " , mCurrentStormId = " + mCurrentStormId);
        findViewById(R.id.hurricane_watch_back_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.hurricane_watch_refresh_button).setOnClickListener(mOnClickListener);

        // updateUserInterface calls mName.equalsIgnoreCase, so the "PageName" extra has to be
        // present; it may also finish the activity when the page has no tabs.
        updateUserInterface();
        adParent = findViewById(R.id.adLayout);
        initializeAdViewSettings();
        isOnCreated = true;
        Log.v("BelnoTra", "HurricanesWatch : onCreate() END");
    }

    /**
     * Builds the banner ad in code and adds it to the adLayout container, so adParent must already
     * be found before this runs.
     */
    private void initializeAdViewSettings() {
        // Specify the ad view's layout.
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        // Create a new ad view.
        adView = new AdManagerAdView(this);
        adView.setLayoutParams(lp);
        adView.setAdUnitId(mHurricaneConfig.getmAdTag());

        // Specify the ad view's size.
        // The container spans the screen and is not laid out yet, so the screen width is used.
        AdSize adSize = HurricaneUtility.getCustomAdSize(HurricaneUtility.convertPixelsToDp(getResources().getDisplayMetrics().widthPixels, HurricanesPageActivity.this));
        // Tablets always get the fixed leaderboard size, and the width-based custom size is used
        // only on phones.
        if (HurricaneUtility.isTablet(HurricanesPageActivity.this)) {
            adView.setAdSizes(AdSize.LEADERBOARD);
        }else{
            adView.setAdSizes(adSize);
        }
        // The listener below shows or hides the whole ad container depending on the load result.
        adView.setAdListener(listener);
        adParent.addView(adView);
        AdManagerAdRequest.Builder pubBuilder = new AdManagerAdRequest.Builder();
        // Start loading the ad in the background.
        AdManagerAdRequest  request = pubBuilder.build();
        adView.loadAd(request);
    }

    /**
     * On failure both the container and the ad view are hidden so the space collapses; a later
     * successful load shows them again.
     */
    private AdListener listener= new AdListener(){
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);

                if (null != adParent){
                    adParent.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                }
                failedToReceiveAd = true;

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (null != adParent){
                adParent.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }
            failedToReceiveAd = false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.setContext(HurricanesPageActivity.this);
        if (isSendScreen && !mPresenter.isZoomInActivityVisible()) {
            helperLogAnalytics();
            isSendScreen = false;
        }
        // Elapsed time since the last onStart or onUserLeaveHint. Example: after a leave hint the
        // limit is 2000 ms, so returning 5 s later gives 5000 > 2000 and a refresh is sent;
        // without a leave hint the limit stays 300000 ms, so a return within five minutes does not
        // refresh.
        long timeInterval = System.currentTimeMillis() - mPresenter.getAppMinimizedAt();
        if (!isOnCreated && !mPresenter.isZoomInActivityVisible() && timeInterval > mPresenter.getLandingRequestMinTimeInterval()) {
            mPresenter.sendApiRequest(HurricanesPageActivity.this, true, null, this);
            isRefresh = true;
        }
        // From here the timestamp and the five-minute limit are reset for the next time the
        // activity stops without a leave hint.
        isOnCreated = false;
        mPresenter.setAppMinimized(false);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(300000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSendScreen && !mPresenter.isZoomInActivityVisible()) {
            helperLogAnalytics();
        }
        isSendScreen = true;
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The user is leaving for another app, so the refresh limit drops to two seconds and the
        // next onStart almost always re-requests data.
        mPresenter.setAppMinimized(true);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(2000L);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A running request is cancelled only when the app was left through a leave hint, not when
        // another screen is merely covering this one.
        if (mPresenter.isAppMinimized()) {
            mPresenter.cancelCurrentRunningTask();
        }
    }

    @Override
    public void onLandingResponse(LandingResponse response) {
        updateUserInterface();
    }


    /**
     * Clears and re-adds every tab from the Presenter's current data; a page or storm with no tabs
     * ends the activity instead.
     */
    private void updateUserInterface() {
        Log.v("BelnoTra", "HurricanesWatch : updateUserInterface() START");
        if (null != mTabHost) {
            // The current tab is read before clearAllTabs and selected again once the tabs are
            // added back below.
            int index = mTabHost.getCurrentTab();
            mTabHost.clearAllTabs();

            if (mName.equalsIgnoreCase("Tropics") || mName.equalsIgnoreCase("WatchesWarnings")) {
                if (mPresenter.getPageTabCount(mName) <= 0) {
                    finish();
                    return;
                }
                mHeader.setText(mPresenter.getPageHeaderName(mName));
                if (mPresenter.getPageSubHeaderName(mName) != null) {
                    mSubHeader.setText(mPresenter.getPageSubHeaderName(mName));
                }else{
                    // With no subheader the header takes the full height of its parent instead of
                    // sharing it.
                    mHeader.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                // Must run before the tabs are created, because createTabView reads the size and
                // offset it sets.
                calculateTextSize(mPresenter.getPageTabsText(mName));


                // The listener is set before any tab is added so it is already in place when the
                // tab host selects a tab; tab tags are the tab indexes as strings, which is why
                // the id is parsed back to an int.
                mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String id) {
                        int tabId = Integer.parseInt(id);
                        List<PageNodeResponse> pageNodes = mPresenter.getPageTabResponse(mName, tabId).getPageTabNodes();
                        if (pageNodes != null && !pageNodes.isEmpty()) {
                            // Only the first node decides which fragment is shown.
                            for (PageNodeResponse pageNode : pageNodes) {
                                Object object = pageNode.getNodeType();
                                if (object instanceof String) {
                                    initConfigForHurricanePageTabFragment(tabId);
                                } else {
                                    // The map text comes from the second node; when the list has
                                    // only one node, get(1) throws, the exception is caught and
                                    // the map gets an empty string.
                                    String mapText = "";
                                    try {
                                        mapText = pageNodes.get(1).getNodeText();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    initConfigForMapFragment(object, mapText);
                                }
                                break;
                            }
                        }
                    }
                });


                // The tab count is read from the Presenter on every pass, and the same count is
                // passed to createTabView so it can style the first and last tabs.
                for (int tabIndex = 0; tabIndex < mPresenter.getPageTabCount(mName); tabIndex++) {
                    String tabItem = mPresenter.getPageTabText(mName, tabIndex);
                    if (null != mTabHost.getTabWidget()) {
                        // Dividers come from each tab view's own divider.
                        mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
                    }
                    // Tab content is an empty view, because the real content is the fragment the
                    // change listener puts into map_container.
                    TabHost.TabSpec tabSpecStandard = mTabHost.newTabSpec(Integer.toString(tabIndex)).setIndicator(createTabView(tabItem, tabIndex, mPresenter.getPageTabCount(mName))).setContent(new EmptyTabFactory());
                    if (null != tabSpecStandard) {
                        mTabHost.addTab(tabSpecStandard);
                    }
                }
            } else if (mName.equalsIgnoreCase("Storms")) {
                // A storm id the Presenter does not recognise, or one with no tabs, closes the
                // page.
                if (!mPresenter.isStormIdValid(mCurrentStormId) || mPresenter.getStormsTabCount(mCurrentStormId) <= 0) {
                    finish();
                    return;
                }
                mHeader.setText(mPresenter.getStormsTabHeaderName(mCurrentStormId));
                mSubHeader.setText(mPresenter.getStormsTabSubHeaderName(mCurrentStormId));

                ImageView imgSeparator = new ImageView(HurricanesPageActivity.this);
                imgSeparator.setImageResource(R.drawable.tab_separator);

                calculateTextSize(mPresenter.getStormsTabsText(mCurrentStormId));

                // Same selection rule as the page listener, but reading storm nodes for the
                // current storm id.
                mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String id) {
                        int tabId = Integer.parseInt(id);
                        List<StormNodes> nodes = mPresenter.getStormTabResponse(mCurrentStormId, tabId).getstormNodes();
                        if (nodes != null && !nodes.isEmpty()) {
                            // Only the first node decides which fragment is shown.
                            for (StormNodes node : nodes) {
                                Object object = node.getStormNodeType();
                                if (object instanceof String) {
                                    initConfigForHurricanePageTabFragment(tabId);
                                } else {
                                    String mapText = "";
                                    try {
                                        mapText = nodes.get(1).getStormNodeText();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    initConfigForMapFragment(object, mapText);
                                }
                                break;
                            }
                        }
                    }
                });

                for (int tabIndex = 0; tabIndex < mPresenter.getStormsTabCount(mCurrentStormId); tabIndex++) {
                    String tabItem = mPresenter.getStormsTabText(mCurrentStormId, tabIndex);
                    if (null != mTabHost.getTabWidget()) {
                        mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
                    }
                    TabHost.TabSpec tabSpecStandard = mTabHost.newTabSpec(Integer.toString(tabIndex)).setIndicator(createTabView(tabItem, tabIndex, mPresenter.getStormsTabCount(mCurrentStormId))).setContent(new EmptyTabFactory());
                    if (null != tabSpecStandard) {
                        mTabHost.addTab(tabSpecStandard);
                    }
                }
                // The rating-dialog check happens only on the Storms page, after its tabs are
                // built.
                mPresenter.checkIfAppRateDialogToBeShown();
            }
            // Puts back the selection read before the tabs were cleared, so a refresh keeps the
            // user on the same tab.
            mTabHost.setCurrentTab(index);
        }
        Log.v("BelnoTra", "HurricanesWatch : updateUserInterface() END");
    }

    /**
     * Maps the page name to an analytics screen name; any other page name logs nothing, and the
     * tracker call is skipped when no tracker is configured.
     */
    private void helperLogAnalytics() {
        String category = null;
        if (mName.equalsIgnoreCase("Tropics")) {
            category = "Tropics Now";
        } else if (mName.equalsIgnoreCase("WatchesWarnings")) {
            category = "Watches & Warnings";
        } else if (mName.equalsIgnoreCase("Storms")) {
            category = "Storm Center";
        }

        if (null != category) {
            if (null != HurricanesConfiguration.getInstance().getGaTracker()) {
                // Log the screen name.
                HurricanesConfiguration.getInstance().getGaTracker().logScreen(category);
            }
            Log.v("BelnoTra", "Analytics sendView = " + category);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_refresh_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item behaves like the header refresh button, and home closes the activity.
        int id = item.getItemId();
        if (id == R.id.home) {
            finish();
            return true;
        } else if (id == R.id.refresh) {
            mPresenter.sendApiRequest(HurricanesPageActivity.this, true, null, this);
            isRefresh = true;
            return true;
        } else if (id == R.id.settings) {
            Intent intent = new Intent(getApplicationContext(), AlertSettingsActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first tab gets the left-edge background and the last tab the right-edge background with
     * its divider hidden; a single tab has index 0, so it gets the left background and keeps its
     * divider.
     */
    private View createTabView(String title, int index, int size) {
        View tabViewLayout = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
        View divider = tabViewLayout.findViewById(R.id.tab_divider);
        if (index == 0) {
            tabViewLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.tab_selector_left));
        } else if (index == size - 1) {
            tabViewLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.tab_selector_right));
            divider.setVisibility(View.GONE);
        } else {
            tabViewLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.tab_selector));
        }
        TextView tab = tabViewLayout.findViewById(R.id.tab_view_text);
        tab.setText(title);
        // Shrunk text gets half the shrink as extra top padding; for example, text reduced by 6 px
        // gains 3 px of padding so it stays vertically centred.
        if (mTextSize > 0) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setPadding(0, (int) (tab.getPaddingTop() + mOffset / 2), 0, 0);
        }
        return tabViewLayout;
    }

    // On tablets, shrinks the tab text until the longest tab title fits a third of the screen width.
    private void calculateTextSize(List<String> tabs) {
        // Example: a 30 px default text has a floor of 10 px; each pass removes 1 px and adds 1 to
        // the offset until the longest title fits untruncated, or stops once the size reaches 10
        // px or less. On phones the method changes nothing, so mTextSize keeps its earlier value.
        if (getResources().getBoolean(R.bool.isTablet) && null != tabs && !tabs.isEmpty()) {
            String longestStr = tabs.get(0);
            for (String str : tabs) {
                if (longestStr.length() < str.length()) {
                    longestStr = str;
                }
            }
            TextView sample = LayoutInflater.from(this).inflate(R.layout.tab_view, null).findViewById(R.id.tab_view_text);
            mTextSize = sample.getTextSize();
            mOffset = 0;
            float minTextSize = mTextSize / 3;
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            // A string returned unchanged by ellipsize means it fits the width, so the loop
            // compares it with the original title.
            String ellipsizeStr = (String) TextUtils.ellipsize(longestStr, sample.getPaint(), mDisplayMetrics.widthPixels / 3, TextUtils.TruncateAt.END);
            while (!ellipsizeStr.equalsIgnoreCase(longestStr)) {
                --mTextSize;
                ++mOffset;
                if (mTextSize <= minTextSize) {
                    return;
                }
                sample.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                ellipsizeStr = (String) TextUtils.ellipsize(longestStr, sample.getPaint(), mDisplayMetrics.widthPixels / 3, TextUtils.TruncateAt.END);
            }
        }
    }

    /**
     * Keeps the new fragment in a field so onNewIntent can forward intents to the text fragment
     * shown most recently.
     */
    public void initConfigForHurricanePageTabFragment(int index) {
        mHurricanesPageTabFragment = HurricanesPageTabFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("TabIndex", index);
        bundle.putString("StormId", mCurrentStormId);
        bundle.putString("PageName", mName);
        bundle.putBoolean("IsRefresh", isRefresh);
        // The tab title comes from the storm data on the Storms page and from the page data
        // otherwise, matching how the tabs were built.
        bundle.putString("TabText", mName.equalsIgnoreCase("Storms")
                ? mPresenter.getStormsTabText(mCurrentStormId, index) : mPresenter.getPageTabText(mName, index));
        mHurricanesPageTabFragment.setArguments(bundle);
        addFragment(mHurricanesPageTabFragment, R.id.map_container, "HurricanesPageTabFragment");
    }

    /**
     * Supplies the empty placeholder views used as tab content.
     */
    private class EmptyTabFactory implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String tag) {
            return new View(HurricanesPageActivity.this);
        }
    }

    /**
     * Closes the activity at once, so the fragments that addFragment put on the back stack are
     * never popped one by one.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity is destroyed; initializeAdViewSettings runs in
        // every onCreate, so adView is set here.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mHurricanesPageTabFragment != null) {
            mHurricanesPageTabFragment.onNewIntentFragment(intent);
        }
    }

    /**
     * Replaces whatever fills the container and records the change on the back stack. Committing
     * with possible state loss lets a tab change that happens after the state is saved still go
     * through, for example one triggered by a late response.
     */
    private void addFragment(Fragment fragment, int frameId, String name) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(frameId, fragment);
        fragmentTransaction.addToBackStack(name);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The node type is expected to be a map whose "map" entry holds the map settings; it is turned
     * into JSON and read into a MapNode, ignoring unknown fields. If any of these steps fails, the
     * exception is printed, mapNode stays null and no map fragment is added.
     */
    private void initConfigForMapFragment(Object object, String mapText) {
        MapNode mapNode = null;
        try {
            HashMap<String, Object> data = (HashMap<String, Object>) object;
            JSONObject json = new JSONObject((Map) data.get("map"));
            ObjectMapper mapper = new ObjectMapper();
            mapper.getDeserializationConfig();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            mapNode = mapper.readValue(json.toString(), MapNode.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mapNode != null) {
            WSIMapFragment mWSIMapFragment;
            mWSIMapFragment = WSIMapFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("nodeText", mapText);
            bundle.putString("mapType", "watch-tropicsWatch");
            bundle.putSerializable("TROPICAL_OBJ", mapNode);
            // The map is marked tropical only when the first tab is the one selected.
            bundle.putBoolean("isTropical", mTabHost.getCurrentTab() == 0);
            mWSIMapFragment.setArguments(bundle);
            addFragment(mWSIMapFragment, R.id.map_container, "WSIMapFragment");
        }
    }


}
