/*
 * Checks the landing screen against the files that AppTestSupport serves from stubs/feed. Most
 * tests start it as the launcher does, through the splash. Tests replace single paths with
 * serve(), often with a copy of landing.json that has one string changed, and use its request
 * counts to tell whether the screen fetched again. The helpers read texts, reach storm rows by
 * adapter position, and start a refresh by calling SwipeRefreshLayout's private listener.
 */
package com.belnotra.androidhurricanesapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnotra.androidhurricanesapp.AppTestSupport;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest extends AppTestSupport {
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that has not been laid out, so this
     * helper only works for rows that are on screen.
     */
    static View stormRow(Activity landing, int position) {
        RecyclerView storms = landing.findViewById(R.id.stormRecyclerView);
        return storms.findViewHolderForAdapterPosition(position).itemView;
    }

    static String stormHeader(Activity landing, int position) {
        return ((TextView) stormRow(landing, position).findViewById(R.id.storm_header)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Calls the listener that the layout itself calls on a pull, without any touch gesture.
     */
    private static void pullToRefresh(Activity landing) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(landing.findViewById(R.id.swipeContainer))).onRefresh();
    }

    @Test
    public void splashLeadsToTheLandingScreenWithTheStationsStormFirstAndTheLiveStream() {
        HurricanesLandingActivity landing = launchLanding(null).get();

        // The stub station's storm comes first, and the live-stream row shows that storm's
        // coverage title.
        assertEquals("Hurricane Ernesto", stormHeader(landing, 0));
        assertEquals("Tropical Storm Francine", stormHeader(landing, 1));
        assertEquals("Hurricane Ernesto coverage", text(landing, R.id.watchLiveTextView));
    }

    @Test
    public void aSplashLeftBeforeItsFetchEndsStartsNoLandingScreen() {
        // Back is pressed right after setup, before the splash's feed request returns. One second
        // of looper runs must then start nothing.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void aRefreshWithoutStormsHidesTheStormListAndItsCount() throws Exception {
        // Turns the opening of the storms array into an empty array followed by an "old" array, so
        // the same entries stay valid JSON under a different key.
        serve("/no-storms.json", feedFile("landing.json").replace("\"storms\": [", "\"storms\": [], \"old\": ["));
        ActivityController<HurricanesLandingActivity> landing = launchLanding(null);
        assertEquals(View.VISIBLE, visibility(landing.get(), R.id.weather_storm_list_layout));
        // A new intent with a "uri" extra makes the screen load that feed; the storm list must
        // hide once it arrives.
        landing.newIntent(new Intent().putExtra("uri", FEED + "/no-storms.json"));
        waitUntil(() -> visibility(landing.get(), R.id.weather_storm_list_layout) == View.GONE);
    }

    @Test
    public void stormListKeepsServerOrderInEachGroupAndATapOpensTheStormPage() {
        // The station is WJXT. B and D list WJXT in priority and come first, in server order; A
        // and C follow, in server order.
        serve("/landing.json", "{\"stationCallLetters\": \"WJXT\", \"storms\": ["
                + "{\"id\": \"a\", \"header\": \"A\", \"priority\": [\"WPLG\"]},"
                + "{\"id\": \"b\", \"header\": \"B\", \"priority\": [\"WJXT\"]},"
                + "{\"id\": \"c\", \"header\": \"C\"},"
                + "{\"id\": \"d\", \"header\": \"D\", \"priority\": [\"WPLG\", \"WJXT\"]}]}");
        HurricanesLandingActivity landing = launchLanding(null).get();

        assertEquals(Arrays.asList("B", "D", "A", "C"), Arrays.asList(stormHeader(landing, 0),
                stormHeader(landing, 1), stormHeader(landing, 2), stormHeader(landing, 3)));
        assertEquals(landing.getString(R.string.currently), text(landing, R.id.storm_count_text));

        // Row 1 is D, so the storm page opens with StormId "d".
        stormRow(landing, 1).performClick();
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(HurricanesPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("d", intent.getStringExtra("StormId"));
        assertEquals("Storms", intent.getStringExtra("PageName"));
    }

    @Test
    public void tropicsImageTabOpensTheMagnifierWithItsLoopsAndTheTextTabShowsItsText() {
        HurricanesLandingActivity landing = launchLanding(null).get();
        View imageTab = landing.findViewById(R.id.layout_tab_1);
        assertEquals("Outlook", ((TextView) imageTab.findViewById(R.id.tab_title)).getText().toString());

        ImageView image = imageTab.findViewById(R.id.hurricane_tab_map);
        image.performClick();
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(MagnifierActivity.class.getName(), intent.getComponent().getClassName());
        // The magnifier gets the image URL as BitmapKey, and the presenter keeps the tab's two
        // loop images in order.
        assertEquals(FEED + "/images/outlook.png", intent.getStringExtra("BitmapKey"));
        assertEquals(Arrays.asList(FEED + "/images/outlook-loop-1.png", FEED + "/images/outlook-loop-2.png"),
                Presenter.getInstance(landing).getLoopImages());

        WebView text = landing.findViewById(R.id.layout_tab_2).findViewById(R.id.hurricane_tab_web_view);
        // The text tab's WebView is filled through loadDataWithBaseURL, whose last data must hold
        // the stub text.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Two systems are being watched"));
    }

    @Test
    public void liveStreamBarShowsTheFeedsThumbnailWhileTheStreamIsActive() throws Exception {
        HurricanesLandingActivity landing = launchLanding(null).get();
        assertEquals(View.VISIBLE, visibility(landing, R.id.landing_stream_bar_layout));
        ImageView thumbnail = landing.findViewById(R.id.videoThumbImageView);
        // The thumbnail is loaded off the main thread, so the test waits for the drawable to be
        // set.
        waitUntil(() -> thumbnail.getDrawable() != null);
    }

    @Test
    public void liveStreamBarHidesWhileTheStreamIsInactive() throws Exception {
        // Changing the "True" value to "false" marks the stream as inactive, and the whole bar
        // must be GONE.
        serve("/landing.json", feedFile("landing.json").replace("\"True\"", "\"false\""));
        HurricanesLandingActivity landing = launchLanding(null).get();
        assertEquals(View.GONE, visibility(landing, R.id.landing_stream_bar_layout));
    }

    @Test
    public void pullToRefreshFetchesTheFeedAgainButStopsAtOnceWithoutANetwork() throws Exception {
        serve("/landing.json", feedFile("landing.json"));
        HurricanesLandingActivity landing = launchLanding(null).get();
        pullToRefresh(landing);
        // The launch made the first request, so a count of 2 means the pull fetched the feed
        // again.
        waitUntil(() -> requests.get("/landing.json") == 2);

        ConnectivityManager connectivity = (ConnectivityManager) landing.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh must stop its spinner at once; setRefreshing(true)
        // first makes that stop visible. A second of looper runs must bring no third request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = landing.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        pullToRefresh(landing);
        assertFalse(swipe.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(2, (int) requests.get("/landing.json"));
    }

    @Test
    public void comingBackAfterTheIntervalFetchesAgainAndSoonerDoesNot() throws Exception {
        serve("/landing.json", feedFile("landing.json"));
        ActivityController<HurricanesLandingActivity> landing = launchLanding(null);

        // Stopping and resuming straight away, well within the interval, must not fetch again: the
        // count stays at 1.
        landing.pause().stop();
        landing.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, (int) requests.get("/landing.json"));

        // The app reads the wall clock, which Robolectric does not fake: 2 s is the interval after
        // the screen stopped.
        landing.pause().stop();
        // 2100 ms clears the interval with 100 ms to spare.
        Thread.sleep(2100);
        landing.restart().start().resume();
        waitUntil(() -> requests.get("/landing.json") == 2);
    }

    @Test
    public void newIntentWithAUriRedrawsTheTropicsImageTabFromIt() throws Exception {
        // A copy of the landing feed with a new title and image for the Outlook tab.
        serve("/other-landing.json", feedFile("landing.json").replace("\"Outlook\"", "\"Outlook, 5 PM\"")
                .replace("/images/outlook.png", "/images/ernesto-cone.png"));
        ActivityController<HurricanesLandingActivity> landing = launchLanding(null);
        landing.newIntent(new Intent().putExtra("uri", FEED + "/other-landing.json"));
        View imageTab = landing.get().findViewById(R.id.layout_tab_1);
        // The tab title changes only once the new feed has been fetched and drawn. The magnifier
        // must then open the new image.
        waitUntil(() -> "Outlook, 5 PM".equals(((TextView) imageTab.findViewById(R.id.tab_title)).getText().toString()));

        imageTab.findViewById(R.id.hurricane_tab_map).performClick();
        Intent intent = shadowOf(landing.get()).getNextStartedActivity();
        assertEquals(FEED + "/images/ernesto-cone.png", intent.getStringExtra("BitmapKey"));
    }

    @Test
    public void contentCardsAreListedAsSoonAsTheirFetchReturns() {
        HurricanesLandingActivity landing = launchLanding(null).get();
        // The stub card feed holds two cards, and the list must show both as soon as they are
        // fetched.
        waitUntil(() -> landing.contentCardArrayList.size() == 2);

        RecyclerView cards = landing.findViewById(R.id.in_app_message_list);
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(2, cards.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyCardListHidesTheList() {
        // An empty card array. The looper is run for 60 seconds of simulated time so that delayed
        // work has run before the check.
        serve("/content-cards.json", "[]");
        HurricanesLandingActivity landing = launchLanding(null).get();
        waitUntil(() -> requests.containsKey("/content-cards.json"));
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertEquals(View.GONE, visibility(landing, R.id.in_app_message_list));
    }

    @Test
    public void theLandingScreenStartedFromTheSplashAsksForTheLocationOncePerAppStart() {
        HurricanesLandingActivity landing = launchLanding(null).get();
        // The screen started from the splash asks for fine and then coarse location.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(landing).getLastRequestedPermission().requestedPermissions));

        // A second landing screen in the same app start, built without the splash, must ask for
        // nothing.
        HurricanesLandingActivity again = Robolectric.buildActivity(HurricanesLandingActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    private static Intent widgetLaunch(String stormId) {
        // The extras that a widget tap sends: the navigation source and the storm to open.
        return new Intent().putExtra("source-of-navigation", "from-widget-app").putExtra("stormId", stormId);
    }

    @Test
    public void widgetLaunchOpensTheNamedStormOnce() {
        ActivityController<HurricanesLandingActivity> landing = launchLanding(widgetLaunch("al052026"));
        // The named storm's page opens on the Storms page, the same target as a tap in the storm
        // list.
        Intent intent = nextStartedActivity(landing.get());
        assertEquals(HurricanesPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("al052026", intent.getStringExtra("StormId"));
        assertEquals("Storms", intent.getStringExtra("PageName"));

        // Going through stop, restart and resume must not open the storm page a second time.
        landing.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Only the start's location request is left: the storm page is not opened again.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(landing.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void widgetLaunchForAStormThatIsGoneOpensTheSoftLanding() {
        // No storm with this id is in the feed, so the screen opens SoftLandingActivity in mode 1,
        // its storm-not-found mode.
        HurricanesLandingActivity landing = launchLanding(widgetLaunch("al992026")).get();
        Intent intent = nextStartedActivity(landing);
        assertEquals(SoftLandingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("SoftLandingMode", 0));
    }

    @Test
    public void bottomBarSwitchesToTheTropicsPageAndBack() {
        HurricanesLandingActivity landing = launchLanding(null).get();
        // The tropics button must show the tab host and hide the home list. Its tab titles are
        // read in order through tabTexts.
        landing.findViewById(R.id.tropics_tab_button).performClick();
        TabHost tabs = landing.findViewById(android.R.id.tabhost);
        assertTrue(tabs.isShown());
        assertFalse(landing.findViewById(R.id.swipeContainer).isShown());
        assertEquals(Arrays.asList("Outlook", "Discussion", "Satellite"), tabTexts(tabs));

        // The home button must bring the list back and hide the tab host again.
        landing.findViewById(R.id.home_tab_button).performClick();
        assertTrue(landing.findViewById(R.id.swipeContainer).isShown());
        assertFalse(tabs.isShown());
    }
}
