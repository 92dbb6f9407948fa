/*
 * Shows one tabbed hurricane page, picked by the "PageName" argument: Tropics, WatchesWarnings, or
 * the storm named by "StormId", and rebuilds its header and tabs from data the shared Presenter
 * already holds. Tab tags are the tab indexes as strings. The tab-change listener reads the first
 * node of the chosen tab and replaces the content in R.id.map_container with either a
 * HurricanesPageTabFragment (String node type) or a WSIMapFragment (map node). Presenter state
 * such as the minimized time, the request interval and the zoom-in flag decides in onStart whether
 * a new landing request is sent. onLandingResponse rebuilds the UI when data arrives. A banner ad
 * is created and loaded once per onCreateView.
 */
package com.belnotra.androidhurricanesapp.view;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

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
import com.belnotra.androidhurricanesapp.model.response.StormTabs;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.LandingResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class shows the UI for the tropics display
 * and has the functionality for showing watch warnings
 * and Storms information.
 */
public class TropicsFragment extends Fragment implements LandingResponseListener{

    /* Root view of the fragment layout */
    View view;
    /**
     * Shared configuration singleton; it supplies the ad unit id and the analytics tracker.
     */
    private HurricanesConfiguration mHurricaneConfig;
    /** Header view **/
    private TextView mHeader = null;
    private TextView mSubHeader = null;

    /* Page name passed in the fragment arguments */
    private String mName = null;

    /**
     * Used only when mName is "Storms", both to look up storm tabs and to pass the storm to the
     * page tab fragment.
     */
    private String mCurrentStormId = "";

    /** Instance of Presenter */
    private Presenter mPresenter = null;

    /** Tab host instance which is used by tropics with watch warnings and also storm info */
    private TabHost mTabHost = null;

    /**
     * Set to true once the user taps refresh or onStart sends a request, and then passed as
     * "IsRefresh" to each HurricanesPageTabFragment created later.
     */
    private boolean isRefresh = false;
    /**
     * onStart and onResume use this together so the screen view is logged once per visit and not
     * twice. onStart logs and clears it, the onResume that follows skips logging and sets it
     * again, and a later resume without a stop logs once more.
     */
    private boolean isSendScreen = true;

    /* Flag to indicate if onCreateView() is called */
    private boolean isOnCreated = false;
    /**
     * Tab text size in pixels and the number of pixels it was shrunk by, both set by
     * calculateTextSize. While mTextSize stays 0, createTabView leaves the layout's own text size
     * as it is.
     */
    private float mTextSize = 0,mOffset=0;

    /**
     * Created in initializeAdViewSettings and shown or hidden by the listener, together with its
     * container adParent.
     */
    private AdManagerAdView adView;
    private LinearLayout adParent;

    /** Whether the last ad request failed **/
    public static boolean failedToReceiveAd;

    /* Factory method to create the instance */
    public static TropicsFragment newInstance() {
        // The bundle is empty here, so the caller has to put "StormId" and "PageName" into
        // getArguments() before onCreateView reads them.
        Bundle arguments = new Bundle();
        TropicsFragment tropicsFragment = new TropicsFragment();
        tropicsFragment.setArguments(arguments);
        return tropicsFragment;
    }

    /**
     * Shows or hides both the ad container and the ad view, depending on whether the request
     * succeeded. It also records the result in the static failedToReceiveAd, which is shared by
     * every instance of this class.
     */
    private AdListener listener = new AdListener() {

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            // adParent is only assigned in onCreateView, so this check skips the view changes if
            // the callback arrives before then.
            if(adParent != null) {
                adParent.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }
            failedToReceiveAd = true;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if(adParent != null) {
                adParent.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }
            failedToReceiveAd = false;
        }
    };

    /**
     * Click listener for the back and refresh buttons
     */
    private View.OnClickListener mOnClickListener = v -> {

        // The back button closes the whole hosting activity, not just this fragment.
        if(v.getId() == R.id.hurricane_watch_back_button){
            requireActivity().finish();
        }
        else if(v.getId() == R.id.hurricane_watch_refresh_button){
            /* Initiate service call in presenter */
            mPresenter.sendApiRequest(TropicsFragment.this, true, null,getActivity());
            // The flag is set after the request has been sent, so page tab fragments built from
            // this point on are told the data was refreshed.
            isRefresh = true;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {

        // Tablets may turn between portrait and reverse portrait with the sensor, and phones stay
        // in plain portrait.
        if(HurricaneUtility.isTablet(requireContext())){
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else{
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mHurricaneConfig = HurricanesConfiguration.getInstance();

        Log.v("BelnoTra", "HurricanesWatch : onCreate() START");
        view = inflater.inflate(R.layout.hurricane_watch_layout, container, false);
        mHeader = view.findViewById(R.id.hurricane_headerview_header_text);
        mSubHeader = view.findViewById(R.id.hurricane_headeview_subheader_text);

        /* Calling set hasOptionsMenu() fragment API to add Action bar */
        setHasOptionsMenu(true);

        /* Getting reference of Tab host and setting up */
        mTabHost = view.findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added, because this TabHost is found by id and not
        // hosted in a TabActivity.
        mTabHost.setup();

        /* Getting instance of Presenter */
        mPresenter = Presenter.getInstance(requireContext());
        // The presenter is a shared instance, so it is given this fragment's context again here
        // and in every onStart.
        mPresenter.setContext(requireContext());

        Bundle extras = getArguments();
        // Both values come from the caller's arguments. If there is no bundle or no key, they end
        // up null, and mName is later compared with equalsIgnoreCase.
        mCurrentStormId =  extras.getString("StormId");
        mName =  extras.getString("PageName");

        Log.v("BelnoTra", "HurricanesWatch : mName = " + mName + " , mCurrentStormId = " + mCurrentStormId);

        /* Attaching the ClickListener to back and refresh button */
        view.findViewById(R.id.hurricane_watch_back_button).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.hurricane_watch_refresh_button).setOnClickListener(mOnClickListener);

        // Builds the tabs from the presenter's data as it is now. A new request is sent only when
        // the user taps refresh or onStart decides to.
        updateUserInterface();
        adParent = view.findViewById(R.id.adLayout);

        initializeAdViewSettings();

        /* Toggle isOnCreated flag to indicate that onCreateView() is executed. */
        isOnCreated = true;

        Log.v("BelnoTra", "HurricanesWatch : onCreate() END");

        return view;
    }

    private void initializeAdViewSettings() {
        try {
            // weight 1 and centre gravity keep the ad centred across the width of the container.
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
            mLayoutParams.weight = 1;
            mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            adView = new AdManagerAdView(requireContext());
            adView.setLayoutParams(mLayoutParams);
            // The container spans the screen and is not laid out yet, so the screen width is used.
            AdSize mAdSize = HurricaneUtility.getCustomAdSize(HurricaneUtility.convertPixelsToDp(getResources().getDisplayMetrics().widthPixels, requireContext()));
            // Tablets always get the fixed leaderboard size. Phones get a custom size worked out
            // from the screen width in dp.
            if(HurricaneUtility.isTablet(requireContext())){
                adView.setAdSizes(AdSize.LEADERBOARD);
            }
            else{
                adView.setAdSizes(mAdSize);
            }
            // The ad unit id is read from the shared configuration that was loaded in
            // onCreateView.
            adView.setAdUnitId(mHurricaneConfig.getmAdTag());
            adView.setAdListener(listener);
            // The ad view is added before loading starts, but it becomes visible only through the
            // listener's onAdLoaded.
            adParent.addView(adView);
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            AdManagerAdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
        }
        catch (Exception e) {
            // Any failure while setting up the ad is only logged, and the page still works without
            // an ad.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mPresenter.setContext(requireContext());

        // Screen analytics are skipped while the full-screen zoom-in map is showing, so that
        // returning from it does not count as a new visit.
        if (isSendScreen) {
            /* Validating if it is fullscreen map activity or not, if not then post screen name to analytics */
            if(!mPresenter.isZoomInActivityVisible()){
                helperLogAnalytics();
                isSendScreen = false;
            }
        }

        /** Time elapsed since the app was last minimized, in millis. */
        long time = System.currentTimeMillis() - mPresenter.getAppMinimizedAt();

        /** Making landing API request when not freshly created, the zoom-in view is not visible
         * and the request interval time is expired */
        if( !isOnCreated  && !mPresenter.isZoomInActivityVisible() && (time > mPresenter.getLandingRequestMinTimeInterval())){
            // A refresh is sent only when the view was not just created, the zoom-in view is
            // hidden, and more time has passed than the interval. For example, with the app
            // minimized at 10:00:00 and brought back at 10:06:00, the elapsed 360000 ms is more
            // than 300000, so the landing request goes out.
            mPresenter.sendApiRequest(TropicsFragment.this,true,null,requireActivity());
            isRefresh = true;
        }

        /** Restoring values to default state for the next time when
         * app come back from multitasking screen
         */
        isOnCreated = false;
        // The minimized time is reset to now. Because of this, the next onStart measures from this
        // start, unless something records a new minimize time before then.
        mPresenter.setAppMinimized(false);
        // The interval goes back to 300000 ms, which is five minutes, every time the fragment
        // starts.
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());

        /** Resetting value for interval refresh check on each onStart() */
        mPresenter.setLandingRequestMinTimeInterval(300000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The zoom-in check is repeated here because onResume can run without onStart, for example
        // after a dialog or a partial cover.
        if (isSendScreen) {
            /* Validating if it is fullscreen map activity or not, if not then post screen name to analytics */
            if(!mPresenter.isZoomInActivityVisible()){
                helperLogAnalytics();
            }
        }
        // The flag is set again after every resume, so the next onStart or onResume without a stop
        // between them can log.
        isSendScreen = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // A running request is cancelled only when the presenter says the app was minimized, not
        // on every stop, such as going to another screen of the app.
        if(mPresenter.isAppMinimized()){
            /** Cancelling Task on App minimization */
            mPresenter.cancelCurrentRunningTask();
        }
    }

    /**
     * Refreshes the UI when landing data is received
     */
    @Override
    public void onLandingResponse(LandingResponse landingResponse) {
        // The new data is not read from the argument. The UI rebuild reads it through the
        // presenter instead.
        updateUserInterface();
    }


    /**
     * Builds the header and the tabs from the loaded data
     */
    private void updateUserInterface(){
        Log.v("BelnoTra", "HurricanesWatch : updateUserInterface() START");

        int mCurrentTab;

        if(mTabHost != null){

            // The tab index is read before clearAllTabs drops the tabs, and selected again once
            // the tabs are added back below.
            mCurrentTab = mTabHost.getCurrentTab();
            // clearAllTabs resets the tab host so that the first tab added becomes the current
            // one.
            mTabHost.clearAllTabs();

            /** When the fragment is created for watch tab with tropics or watch warning */
            if (mName.equalsIgnoreCase("Tropics") || mName.equalsIgnoreCase("WatchesWarnings")) {

                /** If no watch warnings information is present then close this activity */
                if (mPresenter.getPageTabCount(mName) <= 0){
                    // With no tabs for this page, the hosting activity is closed and no empty
                    // screen is shown.
                    requireActivity().finish();
                    return;
                }

                /**
                 * For Tropics the header comes from string resources,
                 * otherwise from the presenter
                 */
                if (mName.equalsIgnoreCase("Tropics")) {
                    mHeader.setText(getString(R.string.tropics_watch));
                } else {
                    mHeader.setText(mPresenter.getPageHeaderName(mName));
                }

                /** Setting Sub Header name if it has any */
                String mSubHeaderName = mPresenter.getPageSubHeaderName(mName);
                if (mSubHeaderName != null){
                    mSubHeader.setText(mSubHeaderName);
                }
                else{
                    // With no sub-header, the header takes the whole height of its parent.
                    mHeader.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                // The tab texts are measured before any tab view is inflated, so every tab uses
                // the same text size.
                List<String> tabTextList = mPresenter.getPageTabsText(mName);
                calculateTextSize(tabTextList);

                // The listener is set before the tabs are added, so it is already in place when
                // the tab host selects the first added tab.
                mTabHost.setOnTabChangedListener(tabId -> {
                    // Tab tags are created from their indexes with Integer.toString, so parsing
                    // them gives the tab index back.
                    int currentTab = Integer.parseInt(tabId);
                    List<PageNodeResponse> nodeResponses = mPresenter.getPageTabResponse(mName,currentTab).getPageTabNodes();
                    if (nodeResponses != null && !nodeResponses.isEmpty()) {
                        for (PageNodeResponse node : nodeResponses) {
                            Object obj = node.getNodeType();
                            if (obj instanceof String) {
                                // Only the first node of the tab is checked, because of the break
                                // below. A String node type picks the text page fragment, and
                                // anything else is treated as a map description.
                                initConfigForHurricanePageTabFragment(currentTab);
                            }
                            else {
                                String nodeText = "";
                                try {
                                    // The map caption is taken from the second node. If the tab
                                    // has only one node, the exception is logged and the caption
                                    // stays "".
                                    nodeText = nodeResponses.get(1).getNodeText();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                initConfigForMapFragment(obj, nodeText);
                            }
                            break;
                        }
                    }
                });

                // The tab count is read from the presenter again on each pass and for each tab
                // view, so the loop follows the presenter's current data.
                for (int tabIndex = 0; tabIndex < mPresenter.getPageTabCount(mName); tabIndex++) {
                    String tabName = mPresenter.getPageTabText(mName, tabIndex);
                    if (mTabHost.getTabWidget() != null) {
                        mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
                    }
                    // The indicator view carries the label and the position-based background. The
                    // content is an empty view, because the real content goes into
                    // R.id.map_container instead.
                    TabHost.TabSpec tabSpec = mTabHost.newTabSpec(Integer.toString(tabIndex)).setIndicator(createTabView(tabName, tabIndex, mPresenter.getPageTabCount(mName))).setContent(new EmptyTabFactory());
                    if (tabSpec != null) {
                        mTabHost.addTab(tabSpec);
                    }
                }
            }

            /** When the activity is created for particular storm center */
            else if (mName.equalsIgnoreCase("Storms")) {

                /** If no information about storm is present then close this activity */
                if (!mPresenter.isStormIdValid(mCurrentStormId) || mPresenter.getStormsTabCount(mCurrentStormId) <= 0) {
                    // The tabs are built only if the storm id is known and has at least one tab.
                    // Otherwise the activity is closed.
                    requireActivity().finish();
                    return;
                }
                mHeader.setText(mPresenter.getStormsTabHeaderName(mCurrentStormId));
                mSubHeader.setText(mPresenter.getStormsTabSubHeaderName(mCurrentStormId));
                // This image view is created and given the separator drawable, but it is never
                // added to the layout.
                ImageView dividersImageView = new ImageView(getContext());
                dividersImageView.setImageResource(R.drawable.tab_separator);

                List<String> tabTextList = mPresenter.getStormsTabsText(mCurrentStormId);
                calculateTextSize(tabTextList);

                mTabHost.setOnTabChangedListener(tabId -> {
                    int currentTab = Integer.parseInt(tabId);
                    StormTabs tab = mPresenter.getStormTabResponse(mCurrentStormId, currentTab);
                    if (tab != null && tab.getstormNodes() != null) {
                        List<StormNodes> nodeResponses = tab.getstormNodes();
                        if (nodeResponses != null && !nodeResponses.isEmpty()) {
                            for (StormNodes node : nodeResponses) {
                                Object obj = node.getStormNodeType();
                                if (obj instanceof String) {
                                    initConfigForHurricanePageTabFragment(currentTab);
                                }
                                else {
                                    String nodeText = "";
                                    try {
                                        nodeText = nodeResponses.get(1).getStormNodeText();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    initConfigForMapFragment(obj, nodeText);
                                }
                                break;
                            }
                        }
                    }
                });

                for (int tabIndex = 0; tabIndex < mPresenter.getStormsTabCount(mCurrentStormId); tabIndex++) {
                    String tabName = mPresenter.getStormsTabText(mCurrentStormId, tabIndex);
                    if (mTabHost.getTabWidget() != null) {
                        mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
                    }
                    TabHost.TabSpec tabSpec = mTabHost.newTabSpec(Integer.toString(tabIndex)).setIndicator(createTabView(tabName, tabIndex, mPresenter.getStormsTabCount(mCurrentStormId))).setContent(new EmptyTabFactory());
                    if (tabSpec != null) {
                        mTabHost.addTab(tabSpec);
                    }
                }
                // Only the storm page asks the presenter whether to show the rate-the-app dialog.
                mPresenter.checkIfAppRateDialogToBeShown();
            }
            // The tab index read before clearing is selected again. On a page with the same tabs,
            // a refresh keeps the user on the same tab.
            mTabHost.setCurrentTab(mCurrentTab);
        }

        Log.v("BelnoTra", "HurricanesWatch : updateUserInterface() END");
    }

    /**
     * This method is used to the view for each of the tab
     * @param tabName: name to be displayed in tab
     * @param currentLocation: current index
     * @param size: number of tabs
     * @return the view for tab
     */
    private View createTabView(String tabName, int currentLocation, int size){
        // Inflated without a parent, so the tab host sets the layout of the indicator.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.tab_view, null);
        View divider = tabView.findViewById(R.id.tab_divider);
        // The first tab gets the left rounded background, and the last gets the right one and no
        // divider. A single tab (size 1) takes the left branch, because index 0 is checked first.
        if(currentLocation==0){
            tabView.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.tab_selector_left));
        }
        else if(currentLocation==(size-1)){
            tabView.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.tab_selector_right));
            divider.setVisibility(View.GONE);
        }
        else{
            tabView.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.tab_selector));
        }
        TextView tabText = tabView.findViewById(R.id.tab_view_text);
        tabText.setText(tabName);
        // When calculateTextSize shrank the font, half the pixels taken off are added to the top
        // padding so the text stays near the vertical centre. For example, 30 px shrunk to 24 px
        // gives an offset of 6 and 3 extra pixels of top padding.
        if(mTextSize > 0) {
            tabText.setTextSize(COMPLEX_UNIT_PX, mTextSize);
            tabText.setPadding(0, (int) (tabText.getPaddingTop() + (mOffset / 2)), 0, 0);
        }
        return tabView;
    }

    /**
     * Private factory class used by the tab host
     */

    private class EmptyTabFactory implements TabHost.TabContentFactory {

        @Override
        public View createTabContent(String tag) {
            // Each tab gets a new empty view, because tab content is never shown through the tab
            // host itself.
            return new View(getContext());
        }

    }

    /**
     * Method to initialize {@link WSIMapFragment}
     */
    private void initConfigForMapFragment(Object obj, String nodeText) {
        MapNode mapNode = null;
        try {
            // The node type object is expected to be a HashMap whose "map" entry is itself a Map.
            // Any other shape throws, gets logged, and leaves mapNode null.
            HashMap<String,Object> map = (HashMap) obj;
            JSONObject itemObject = new JSONObject((Map) map.get("map"));
            ObjectMapper mapper = new ObjectMapper();
            mapper.getDeserializationConfig();
            // Unknown JSON properties are ignored, so extra fields in the map data do not stop
            // MapNode from being built.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            // The map is turned into JSON text and then read into MapNode, which gives a typed,
            // Serializable object to put in the fragment arguments.
            mapNode = mapper.readValue(itemObject.toString(), MapNode.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If parsing failed, nothing is shown, and the container keeps whatever fragment it had
        // before.
        if (mapNode != null) {
            WSIMapFragment fragment = WSIMapFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("nodeText", nodeText);
            bundle.putString("mapType", "watch-tropicsWatch");
            bundle.putSerializable("TROPICAL_OBJ", mapNode);
            boolean istropical = false;
            // The map is marked as tropical only when it is shown for the first tab (index 0).
            if(mTabHost.getCurrentTab() == 0){
                istropical = true;
            }
            bundle.putBoolean("isTropical", istropical);
            fragment.setArguments(bundle);
            // Same container and helper as the page tab fragment, so switching tabs always swaps
            // the content.
            addFragment(fragment, R.id.map_container, "WSIMapFragment");
        }
    }

    /**
     * This method is used to init config for HurricanesPageTabFragment
     */
    public void initConfigForHurricanePageTabFragment(int tabIndex) {
        // Gets the index, storm id, page name, refresh flag and tab label from this bundle.
        HurricanesPageTabFragment fragment = HurricanesPageTabFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("TabIndex", tabIndex);
        bundle.putString("StormId", mCurrentStormId);
        bundle.putString("PageName",mName);
        bundle.putBoolean("IsRefresh",isRefresh);
        // The tab label is looked up the same way the tab was built: from storm tabs for "Storms",
        // and from page tabs otherwise.
        bundle.putString("TabText", mName.equalsIgnoreCase("Storms")
                ? mPresenter.getStormsTabText(mCurrentStormId, tabIndex) : mPresenter.getPageTabText(mName,tabIndex));
        fragment.setArguments(bundle);
        addFragment(fragment, R.id.map_container, "HurricanesPageTabFragment");
    }

    private void helperLogAnalytics() {

        // Page names other than the three known ones leave screenName null, so nothing is logged.
        String screenName = null;

        if(mName.equalsIgnoreCase("Tropics")){
            screenName = "Tropics Now";
        } else if (mName.equalsIgnoreCase("WatchesWarnings")){
            screenName = "Watches & Warnings";
        } else if (mName.equalsIgnoreCase("Storms")){
            screenName = "Storm Center";
        }

        // The screen name is logged only if the configuration holds a tracker. The debug log line
        // is written either way.
        if(screenName != null) {
            if (HurricanesConfiguration.getInstance().getGaTracker() != null){
                HurricanesConfiguration.getInstance().getGaTracker().logScreen(screenName);
            }
            Log.v("BelnoTra", "Analytics sendView = " + screenName);
        }
    }

    /**
     * Called when options menu is first popped up(for action bar)
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // Adds the refresh/settings menu. setHasOptionsMenu(true) in onCreateView is what makes
        // this callback run.
        menuInflater.inflate(R.menu.menu_home_refresh_settings, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /*
    * This function is used to set text in tab view with dynamic textsize depending on content size and space available
    * */
    private void calculateTextSize(List<String> texts) {
        // Text is shrunk only on tablets. On phones mTextSize is left as it is, so unless an
        // earlier tablet pass set it, tabs keep their default text size.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet){
            if(texts!=null && !texts.isEmpty()) {
                // Finds the longest label by character count. On a tie the earlier label is kept,
                // and only this label is measured.
                String longStr = texts.get(0);
                //identify longest string
                for (String string : texts) {
                    if (longStr.length() < string.length())
                        longStr = string;
                }
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.tab_view, null);
                TextView textView = view.findViewById(R.id.tab_view_text);
                mTextSize = textView.getTextSize();
                mOffset = 0;
                // The size is never shrunk below a third of the layout's text size. For example,
                // 30 px can go down to 10 px at most.
                float minTextSize = mTextSize / 3;
                DisplayMetrics metrics = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The longest label must fit in one third of the screen width. If
                // TextUtils.ellipsize returns a shortened string, the label does not fit.
                String ellipsizedString = (String) TextUtils.ellipsize(longStr, textView.getPaint(), (metrics.widthPixels/3), TextUtils.TruncateAt.END);
                // Each pass lowers the size by 1 px and raises the offset by 1 until the label
                // fits unshortened. Starting from 30 px with the label fitting at 24 px, it ends
                // with mTextSize 24 and mOffset 6.
                while(!ellipsizedString.equalsIgnoreCase(longStr)){
                    mTextSize--;
                    mOffset++;
                    // When the next size would not be above the minimum, the loop stops and keeps
                    // the size it just lowered to, even if the label still does not fit.
                    if(mTextSize>minTextSize) {
                        textView.setTextSize(COMPLEX_UNIT_PX, mTextSize);
                        ellipsizedString = (String) TextUtils.ellipsize(longStr, textView.getPaint(), (metrics.widthPixels / 3), TextUtils.TruncateAt.END);
                        continue;
                    }else{
                        break;
                    }
                }
            }
        }
    }

    /**
     * Initialise the fragment to display in fragment container
     */
    private void addFragment(android.app.Fragment fragment, int containerId, String fragmentTag) {
        // Uses the activity's platform (android.app) fragment manager, because the content
        // fragments here are android.app.Fragment and not the support fragments this class
        // extends.
        FragmentManager fragmentManager = requireActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        fragmentTransaction.addToBackStack(fragmentTag);
        // Each swap goes on the back stack under its tag. commitAllowingStateLoss lets the swap
        // run even after the activity has saved its state, and in that case it can be lost on
        // restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

}
