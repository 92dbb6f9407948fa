/*
 * A process-wide singleton, made by the first getInstance call and shared by the screens.
 * sendApiRequest or ContentLoader sets the landing response. The page and storm lookups search
 * that response again on each call, so they follow the latest feed and return null or 0 before one
 * has loaded. A screen calls setContext when it comes to the front so that dialogs show there.
 * Images go through Volley into DiskCache, and location calls pass through to a
 * CustomLocationManager.
 */
package com.belnotra.androidhurricanesapp.presenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.belnotra.androidhurricanesapp.BuildConfig;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.diskcache.DiskCache;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.model.response.Notification;
import com.belnotra.androidhurricanesapp.model.response.PageResponse;
import com.belnotra.androidhurricanesapp.model.response.PageTabResponse;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.model.response.StormTabs;
import com.belnotra.androidhurricanesapp.presenter.listeners.LandingResponseListener;
import com.belnotra.androidhurricanesapp.presenter.location.CustomLocationManager;
import com.belnotra.androidhurricanesapp.presenter.tasks.MetVideoAsyncTask;
import com.belnotra.androidhurricanesapp.utils.SharedPrefUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's data and state between screens: the landing response and the requests that
 * fetch it, the page and storm lookups the screens draw from, the background and refresh state,
 * image downloads with their disk cache, and location updates.
 */
public class Presenter {
    /**
     * SharedPrefUtils keys for the storm page visit count and for whether the rate dialog has been
     * shown, where 0 means not yet.
     */
    private static final String STORM_PAGE_VISITS = "StormPageVisits";
    private static final String APP_RATE_ASKED = "AppRateAsked";

    private static Presenter sInstance;

    /**
     * Starts as the context passed to the first getInstance call and changes with setContext; the
     * disk cache, request queue and location manager use the application context instead.
     */
    private Context mContext;
    private LandingResponse mLandingResponse;
    /**
     * The one landing request in flight, or null; a new request cancels it first.
     */
    private MetVideoAsyncTask mCurrentTask;
    private ProgressDialog mProgressDialog;
    private final ImageLoader mImageLoader;
    private final DiskCache mDiskCache;
    private final CustomLocationManager mLocationManager;
    private List<String> mLoopImages;
    private boolean isAppMinimized;
    private long mAppMinimizedAt;
    /**
     * 300000 ms, which is five minutes; screens read and change it, and nothing in this class uses
     * it.
     */
    private long mLandingRequestMinTimeInterval = 300000L;
    private boolean isZoomInActivityVisible;
    private boolean isLocationDialogToBeShown = true;

    private Presenter(Context context) {
        // The application context lasts as long as the process, so the long-lived helpers below do
        // not keep a screen in memory.
        Context appContext = context.getApplicationContext();
        mContext = context;
        mDiskCache = new DiskCache(appContext);
        // getBitmap always returns null and putBitmap keeps nothing, so ImageLoader gets no memory
        // hits and DiskCache is the only cache kept.
        mImageLoader = new ImageLoader(Volley.newRequestQueue(appContext), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return null;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
            }
        });
        mLocationManager = new CustomLocationManager(appContext);
    }

    public static synchronized Presenter getInstance(Context context) {
        if (sInstance == null) {
            // The context passed to the first call sets up the helpers; later calls ignore their
            // argument.
            sInstance = new Presenter(context);
        }
        return sInstance;
    }

    /** The context that progress and rate dialogs show in: the screen in front. */
    public void setContext(Context context) {
        mContext = context;
    }

    /** Parses the landing feed; returns null when it is missing or malformed. */
    public static LandingResponse parseLandingResponse(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Unknown keys in the feed are skipped instead of failing the parse; any other error
            // prints its stack trace and returns null.
            return new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(json, LandingResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cancels the running request and fetches the landing feed from uri, or from the settings'
     * landing URL when uri is null. The listener receives the new response, or the previous one
     * when the fetch or the parse failed.
     */
    public void sendApiRequest(LandingResponseListener listener, boolean showProgress, String uri, Context context) {
        // Cancelling first also dismisses any open progress dialog, so at most one request and one
        // dialog are active at a time.
        cancelCurrentRunningTask();
        if (showProgress) {
            // The dialog shows in the context passed to this call, not in mContext.
            mProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading));
        }
        mCurrentTask = new MetVideoAsyncTask(response -> {
            // A null or unparsable response leaves mLandingResponse as it was, so the listener
            // gets the previous feed, or null if none has loaded yet.
            LandingResponse landingResponse = parseLandingResponse(response);
            if (landingResponse != null) {
                mLandingResponse = landingResponse;
            }
            // The dialog closes before the listener runs, whether the fetch worked or not.
            hideProgress();
            listener.onLandingResponse(mLandingResponse);
        });
        mCurrentTask.execute(uri != null ? uri : HurricanesConfiguration.getInstance().getLandingUrl());
    }

    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void cancelCurrentRunningTask() {
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
            mCurrentTask = null;
        }
        // Also hides a progress dialog when no task is running.
        hideProgress();
    }

    public boolean isNetworkAvailable() {
        return Network.isNetworkAvailable(mContext);
    }

    public LandingResponse getLandingResponse() {
        return mLandingResponse;
    }

    public void setLandingResponse(LandingResponse landingResponse) {
        mLandingResponse = landingResponse;
    }

    public List<Notification> getInAppNotification() {
        // Null both before any feed has loaded and when the feed has no notifications.
        return mLandingResponse == null ? null : mLandingResponse.getNotifications();
    }

    // Pages

    private PageResponse getPage(String name) {
        if (mLandingResponse != null && mLandingResponse.getPages() != null) {
            for (PageResponse page : mLandingResponse.getPages()) {
                // Names match ignoring case, so "tropics" finds "Tropics"; the first match wins,
                // and a page with no name is skipped.
                if (page.getName() != null && page.getName().equalsIgnoreCase(name)) {
                    return page;
                }
            }
        }
        return null;
    }

    public PageResponse getTropicsResponse() {
        return getPage("Tropics");
    }

    public int getPageTabCount(String name) {
        PageResponse page = getPage(name);
        return page == null || page.getPageTabs() == null ? 0 : page.getPageTabs().size();
    }

    public String getPageHeaderName(String name) {
        PageResponse page = getPage(name);
        return page == null ? null : page.getHeader();
    }

    public String getPageSubHeaderName(String name) {
        PageResponse page = getPage(name);
        return page == null ? null : page.getSubHeader();
    }

    public PageTabResponse getPageTabResponse(String name, int index) {
        // A missing page has a count of 0, so every index returns null here before getPage runs a
        // second time; e.g. index 2 of a two-tab page gives null.
        if (index < 0 || index >= getPageTabCount(name)) {
            return null;
        }
        return getPage(name).getPageTabs().get(index);
    }

    public String getPageTabText(String name, int index) {
        PageTabResponse tab = getPageTabResponse(name, index);
        return tab == null ? null : tab.getTabName();
    }

    public List<String> getPageTabsText(String name) {
        List<String> texts = new ArrayList<>();
        // One entry per tab, in order; an unknown page or one with no tabs gives an empty list,
        // never null.
        for (int index = 0; index < getPageTabCount(name); index++) {
            texts.add(getPageTabText(name, index));
        }
        return texts;
    }

    // Storms

    private StormResponse getStorm(String stormId) {
        // A null id finds nothing; ids match ignoring case and the first match wins.
        if (mLandingResponse != null && mLandingResponse.getStormResponse() != null && stormId != null) {
            for (StormResponse storm : mLandingResponse.getStormResponse()) {
                if (stormId.equalsIgnoreCase(storm.getId())) {
                    return storm;
                }
            }
        }
        return null;
    }

    public boolean isStormIdValid(String stormId) {
        return getStorm(stormId) != null;
    }

    public int getStormsTabCount(String stormId) {
        StormResponse storm = getStorm(stormId);
        return storm == null || storm.getStormTabs() == null ? 0 : storm.getStormTabs().size();
    }

    public String getStormsTabHeaderName(String stormId) {
        StormResponse storm = getStorm(stormId);
        return storm == null ? null : storm.getHeader();
    }

    public String getStormsTabSubHeaderName(String stormId) {
        StormResponse storm = getStorm(stormId);
        return storm == null ? null : storm.getSubHeader();
    }

    public StormTabs getStormTabResponse(String stormId, int index) {
        // As with page tabs, an unknown storm or an index out of range returns null, e.g. -1, or 3
        // for a storm with three tabs.
        if (index < 0 || index >= getStormsTabCount(stormId)) {
            return null;
        }
        return getStorm(stormId).getStormTabs().get(index);
    }

    public String getStormsTabText(String stormId, int index) {
        StormTabs tab = getStormTabResponse(stormId, index);
        return tab == null ? null : tab.getStormTabName();
    }

    public List<String> getStormsTabsText(String stormId) {
        List<String> texts = new ArrayList<>();
        for (int index = 0; index < getStormsTabCount(stormId); index++) {
            texts.add(getStormsTabText(stormId, index));
        }
        return texts;
    }

    // App state

    public boolean isAppMinimized() {
        return isAppMinimized;
    }

    public void setAppMinimized(boolean appMinimized) {
        isAppMinimized = appMinimized;
    }

    public long getAppMinimizedAt() {
        return mAppMinimizedAt;
    }

    public void setAppMinimizedAt(long appMinimizedAt) {
        mAppMinimizedAt = appMinimizedAt;
    }

    public long getLandingRequestMinTimeInterval() {
        return mLandingRequestMinTimeInterval;
    }

    public void setLandingRequestMinTimeInterval(long interval) {
        mLandingRequestMinTimeInterval = interval;
    }

    public boolean isZoomInActivityVisible() {
        return isZoomInActivityVisible;
    }

    public void setZoomInActivityVisible(boolean visible) {
        isZoomInActivityVisible = visible;
    }

    public boolean isLocationDialogToBeShown() {
        return isLocationDialogToBeShown;
    }

    public void setLocationDialogToBeShown(boolean toBeShown) {
        isLocationDialogToBeShown = toBeShown;
    }

    /**
     * Counts the storm page visits and, when the count reaches the settings' app-rate count, asks
     * once whether to rate the app; "Rate" opens the app's store page.
     */
    public void checkIfAppRateDialogToBeShown() {
        // The dialog is built on mContext, so this needs a screen in front that setContext has
        // registered.
        SharedPrefUtils preferences = new SharedPrefUtils(mContext);
        // Each call counts one visit; e.g. with a stored count of 4 and an app-rate count of 5,
        // this call stores 5 and goes on to the dialog.
        int visits = preferences.getInt(STORM_PAGE_VISITS) + 1;
        preferences.putInt(STORM_PAGE_VISITS, visits);
        // The count is stored before this check, so visits keep counting after the dialog has been
        // shown.
        if (visits < HurricanesConfiguration.getInstance().getAppRateCount() || preferences.getInt(APP_RATE_ASKED) != 0) {
            return;
        }
        // The flag is set before the dialog shows, so the question comes only once, even if the
        // user leaves without choosing.
        preferences.putInt(APP_RATE_ASKED, 1);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.app_rate_title)
                .setMessage(R.string.app_rate_message)
                .setPositiveButton(R.string.app_rate_rate, (dialog, which) -> mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID))))
                .setNegativeButton(R.string.app_rate_not_now, null)
                .show();
    }

    // Images

    /**
     * Downloads each URL through Volley at the given size. A downloaded bitmap is stored in the
     * disk cache under its URL before the listener receives it.
     */
    public void downloadImageBitmapThroughVolley(String[] urls, ImageLoader.ImageListener listener, int width, int height) {
        // Each URL gets its own request and its own wrapping listener, so the caller's listener
        // hears about every URL separately; an empty array makes no requests.
        for (String url : urls) {
            mImageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // ImageLoader first calls onResponse right away, with isImmediate true and no
                    // bitmap while the download runs, and again once the bitmap arrives; this
                    // check keeps the first call out of the disk cache.
                    if (response.getBitmap() != null) {
                        // Stored under the URL itself, so getBitmapFromCache(url) finds it later.
                        mDiskCache.put(url, response.getBitmap());
                    }
                    listener.onResponse(response, isImmediate);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onErrorResponse(error);
                }
            }, width, height);
        }
    }

    public DiskCache.CacheData getBitmapFromCache(String key) {
        // Null for a null key or one with nothing cached; otherwise the bitmap, with isValid false
        // once its file is 15 minutes old.
        return mDiskCache.get(key);
    }

    public List<String> getLoopImages() {
        return mLoopImages;
    }

    public void setLoopImages(List<String> loopImages) {
        mLoopImages = loopImages;
    }

    // Location

    public void setLocationUpdateListener(CustomLocationManager.LocationUpdateListener listener) {
        // Passes straight through to the CustomLocationManager made in the constructor, as enable
        // and disable below do.
        mLocationManager.setLocationUpdateListener(listener);
    }

    public void enableLocationManager() {
        mLocationManager.enable();
    }

    public void disableLocationManager() {
        mLocationManager.disable();
    }
}
