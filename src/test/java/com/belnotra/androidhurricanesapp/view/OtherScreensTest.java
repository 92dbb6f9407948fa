/*
 * Robolectric tests for the app's secondary screens: the live map and storm tracker, the GPS
 * prompt, the notification, the plan-and-prepare and weather news web pages, landing ads, push
 * channel settings and analytics hits. Each test builds an activity, sets up its input first
 * (intent extras, granted permissions, location fixes, or feed responses served through the
 * inherited helpers), and idles the main looper so posted work has run. It then checks views, map
 * state, dialogs, shadow WebView call counters or log output.
 */
package com.belnotra.androidhurricanesapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.LinearLayout;

import com.belnotra.androidhurricanesapp.AppTestSupport;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.ContentLoader;
import com.carnival.sdk.Carnival;
import com.google.android.gms.ads.BaseAdView;
import com.wsi.android.map.WSIMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTestSupport {
    /**
     * Builds a fix from the GPS provider at the given coordinates, stamped with the current
     * wall-clock time.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * The "Map_type" extra picks the map the screen shows ("local-radar" or "storm-tracker" here).
     * setup() runs create, start and resume, and the idle runs work posted during startup before
     * the caller asserts.
     */
    private static Activity radar(String mapType) {
        Activity radar = Robolectric.buildActivity(LocalRadarActivity.class,
                new Intent().putExtra("Map_type", mapType)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return radar;
    }

    /**
     * The shadow of this service lets tests set the last known fix, turn providers on or off and
     * push new fixes.
     */
    private static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void liveMapShowsTheLocalRadarAndFollowsTheDeviceLocation() {
        // Permission and the last known fix are set before the screen is built, because the map is
        // expected to start centered on that fix (latitude 30.2).
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(30.2, -81.4));
        Activity radar = radar("local-radar");
        assertEquals("Live Map", LandingScreenTest.text(radar, R.id.hurricane_headerview_header_text));
        WSIMapView map = radar.findViewById(R.id.wsi_map_view);
        assertEquals("radar", map.getLayer());
        assertEquals(30.2, map.getLatitude(), 1e-9);
        // The local radar opens at zoom 8 and keeps the ad layout hidden.
        assertEquals(8f, map.getZoom(), 1e-6);
        assertEquals(View.GONE, radar.findViewById(R.id.adLayout).getVisibility());

        // A pushed fix reaches the screen only after the looper is idled. Both latitude and
        // longitude must then follow the new fix.
        shadowOf(locationManager()).simulateLocation(location(29.9, -81.3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(29.9, map.getLatitude(), 1e-9);
        assertEquals(-81.3, map.getLongitude(), 1e-9);
    }

    @Test
    public void liveMapStopsFollowingTheDeviceWhileLeftAndFollowsItAgainOnReturn() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The controller is kept so the lifecycle can be stepped by hand below.
        ActivityController<LocalRadarActivity> radar = Robolectric.buildActivity(LocalRadarActivity.class,
                new Intent().putExtra("Map_type", "local-radar")).setup();
        WSIMapView map = radar.get().findViewById(R.id.wsi_map_view);
        // While stopped, a fix at 29.9 must leave the map where it was, so the screen must stop
        // following location on pause or stop.
        radar.pause().stop();
        shadowOf(locationManager()).simulateLocation(location(29.9, -81.3));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(29.9, map.getLatitude(), 1e-9);

        // After restart and resume, the next fix (28.5) must move the map again.
        radar.restart().resume();
        shadowOf(locationManager()).simulateLocation(location(28.5, -81.4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(28.5, map.getLatitude(), 1e-9);
    }

    @Test
    public void stormTrackerShowsTheTropicalMap() {
        // No location permission is granted here; the tracker still shows its header and the
        // tropical tracks layer.
        Activity tracker = radar("storm-tracker");
        assertEquals("Storm Tracker", LandingScreenTest.text(tracker, R.id.hurricane_headerview_header_text));
        assertEquals("tropical-tracks", ((WSIMapView) tracker.findViewById(R.id.wsi_map_view)).getLayer());
    }

    @Test
    public void gpsDialogShowsOnceWithProvidersOffForTheLiveMapWhenLocationIsGranted() {
        // With both providers off, no dialog appears while location permission is missing,
        // whatever the map type. Once permission is granted, the first local-radar launch shows
        // the dialog. A later launch shows none, so the shown state outlives the activity
        // instance.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        radar("storm-tracker");
        radar("local-radar");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        radar("local-radar");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Clears Robolectric's record of the latest dialog so the next assertNull only sees what
        // the following launch creates.
        ShadowAlertDialog.reset();
        radar("local-radar");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notificationShowsTheFirstNotificationWithItsImage() {
        // The feed is loaded first so the screen can read its first notification. The image
        // arrives asynchronously, hence the wait on its drawable.
        ContentLoader.getStormsResponse(app());
        Activity notification = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("Hurricane Ernesto strengthens", LandingScreenTest.text(notification, R.id.notification_header));
        assertEquals("POSTED 5 MIN AGO", LandingScreenTest.text(notification, R.id.notification_time));
        assertEquals("Ernesto is now a Category 2 hurricane.", LandingScreenTest.text(notification, R.id.notification_text));
        ImageView image = notification.findViewById(R.id.notification_image);
        waitUntil(() -> image.getDrawable() != null);
        assertEquals(View.GONE, notification.findViewById(R.id.adLayout).getVisibility());
    }

    @Test
    public void notificationWithoutNotificationsKeepsItsDefaults() {
        // With an empty storm list there is no notification. The header falls back to the string
        // resource and the time stays empty.
        serve("/landing.json", "{\"storms\": []}");
        ContentLoader.getStormsResponse(app());
        Activity notification = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(notification.getString(R.string.notification_title), LandingScreenTest.text(notification, R.id.notification_header));
        assertEquals("", LandingScreenTest.text(notification, R.id.notification_time));
    }

    /**
     * Shared check for the web screens: after idling, the ad layout is gone and the utility bar
     * carries ALIGN_PARENT_BOTTOM. getRule returns 0 when a rule is absent and RelativeLayout.TRUE
     * (-1) when it is set.
     */
    private static void assertUtilityBarPinnedWithoutAd(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adLayout).getVisibility());
        RelativeLayout.LayoutParams bar = (RelativeLayout.LayoutParams) activity.findViewById(R.id.utility_bar).getLayoutParams();
        assertNotEquals(0, bar.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    @Test
    public void planAndPrepareLoadsItsPageFollowsTheHistoryAndReloads() throws Exception {
        // The "planPrepare" extra makes the screen load plan-prepare.html under the "Plan &
        // Prepare" header.
        ActivityController<PlanAndPrepareActivity> plan = Robolectric.buildActivity(PlanAndPrepareActivity.class,
                new Intent().putExtra("planPrepare", true)).setup();
        Activity activity = plan.get();
        WebView web = activity.findViewById(R.id.plan_n_prepare_web_layout);
        ShadowWebView page = shadowOf(web);
        assertEquals(FEED + "/plan-prepare.html", page.getLastLoadedUrl());
        assertEquals("Plan & Prepare", LandingScreenTest.text(activity, R.id.hurricane_headerview_header_text));
        assertUtilityBarPinnedWithoutAd(activity);

        // A link is followed in the same view; Robolectric's WebView keeps no history of its own.
        page.getWebViewClient().shouldOverrideUrlLoading(web, FEED + "/weather-news.html");
        // Pushes the previous page, then the current one, so the current page is last and there is
        // one back entry when onPageFinished runs. That is what enables the back button.
        page.pushEntryToHistory(FEED + "/plan-prepare.html");
        page.pushEntryToHistory(page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        View back = activity.findViewById(R.id.plan_prepare_browser_back_button);
        assertTrue(back.isEnabled());
        back.performClick();
        // The shadow counts each goBack, goForward and reload call. These counters add up over the
        // whole test, so the refresh click leaves reloads at 1.
        assertEquals(1, page.getGoBackInvocations());
        activity.findViewById(R.id.plan_prepare_browser_forward_button).performClick();
        assertEquals(1, page.getGoForwardInvocations());
        activity.findViewById(R.id.plan_prepare_browser_refresh_button).performClick();
        assertEquals(1, page.getReloadInvocations());

        // The test sleeps 2100 ms while the screen is stopped and expects the return to add
        // exactly one reload, taking the count from 1 to 2.
        plan.userLeaving();
        plan.pause().stop();
        Thread.sleep(2100);
        plan.restart().start().resume();
        assertEquals(2, page.getReloadInvocations());
    }

    @Test
    public void planAndPrepareShowsAnArticleUnderHeadlines() {
        // An "articleURL" extra loads that URL instead and titles the screen "Headlines".
        Activity article = Robolectric.buildActivity(PlanAndPrepareActivity.class,
                new Intent().putExtra("articleURL", FEED + "/weather-news.html")).setup().get();
        assertEquals(FEED + "/weather-news.html", shadowOf((WebView) article.findViewById(R.id.plan_n_prepare_web_layout)).getLastLoadedUrl());
        assertEquals("Headlines", LandingScreenTest.text(article, R.id.hurricane_headerview_header_text));
    }

    @Test
    public void weatherNewsLoadsItsPageAndReloads() {
        // No extras are needed; the screen loads weather-news.html on its own.
        Activity news = Robolectric.buildActivity(WeatherNewsActivity.class).setup().get();
        ShadowWebView page = shadowOf((WebView) news.findViewById(R.id.weather_news_web_layout));
        assertEquals(FEED + "/weather-news.html", page.getLastLoadedUrl());
        assertEquals("Weather News", LandingScreenTest.text(news, R.id.hurricane_headerview_header_text));
        news.findViewById(R.id.weather_news_browser_refresh_button).performClick();
        assertEquals(1, page.getReloadInvocations());
        assertUtilityBarPinnedWithoutAd(news);
    }

    @Test
    public void landingAdsShowOnlyOnceLoaded() {
        // setFillForTests sets a static flag that makes ads load. It is cleared in finally so
        // later tests in the same process see no ads.
        BaseAdView.setFillForTests(true);
        try {
            HurricanesLandingActivity landing = launchLanding(null).get();
            shadowOf(Looper.getMainLooper()).idle();
            // Once an ad loads, the sponsor holder, its divider and the padding all become visible
            // together.
            assertEquals(View.VISIBLE, landing.findViewById(R.id.adaptiveAdHolderSponsor).getVisibility());
            assertEquals(View.VISIBLE, landing.findViewById(R.id.ad_divider1).getVisibility());
            assertEquals(View.VISIBLE, landing.findViewById(R.id.padding).getVisibility());
        } finally {
            BaseAdView.setFillForTests(false);
        }
    }

    @Test
    public void splashSavesThePushTokenAndSubscribesTheChannelsThatAlertSettingsSwitch() {
        // Starting the splash stores the push SDK's device token in the "hurricanes" preferences
        // under "PushToken" and subscribes both channels.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(Carnival.getDeviceToken(), app().getSharedPreferences("hurricanes", 0).getString("PushToken", null));
        assertEquals(new HashSet<>(Arrays.asList("Breaking Weather", "Tropical Updates")), Carnival.getSubscribedChannels());

        Activity settings = Robolectric.buildActivity(AlertSettingsActivity.class).setup().get();
        Switch breaking = (Switch) ((LinearLayout) settings.findViewById(R.id.alert_settings_list)).getChildAt(0);
        assertEquals("Breaking Weather", breaking.getText().toString());
        // Turning off the first switch unsubscribes its channel. A later splash launch must not
        // subscribe it again, and a second click subscribes it once more.
        breaking.performClick();
        assertFalse(Carnival.getSubscribedChannels().contains("Breaking Weather"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(Carnival.getSubscribedChannels().contains("Breaking Weather"));
        breaking.performClick();
        assertTrue(Carnival.getSubscribedChannels().contains("Breaking Weather"));
    }

    @Test
    public void screensAndEventsReachTheAnalyticsTracker() {
        // Opens the landing screen and taps the map in its first tab. Each analytics hit is logged
        // under the tag read below as its parameter map.
        HurricanesLandingActivity landing = launchLanding(null).get();
        landing.findViewById(R.id.layout_tab_1).findViewById(R.id.hurricane_tab_map).performClick();
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsStandIn")) {
            hits.add(item.msg);
        }
        // Passing the collected hits as the message shows all of them if the check fails.
        assertTrue(hits.toString(), hits.contains("hit {cd=Landing Page, t=screenview, tid=UA-00000000-1}"));
        assertTrue(hits.toString(), hits.contains("hit {cd=Landing Page, ea=Zoomed, ec=Maps, ev=0, t=event, tid=UA-00000000-1}"));
    }
}
