/*
 * Robolectric tests for the storm page screen, its tabs, and the magnifier and soft-landing
 * screens, run with ShadowContentTabActivity in place. openPage loads the feed, then launches
 * HurricanesPageActivity with "PageName" and "StormId" extras and makes it visible. selectTab
 * switches tabs as a user would and returns the fragment view placed in map_container, and
 * assertMap checks that view's map. The tests cover headers, tab labels, map layers and captions,
 * cached images, refresh and menu actions, the rate prompt, and tab label sizing on a tablet.
 */
package com.belnotra.androidhurricanesapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belnotra.androidhurricanesapp.AppTestSupport;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.ShadowContentTabActivity;
import com.belnotra.androidhurricanesapp.common.WSIMapFragment;
import com.belnotra.androidhurricanesapp.model.ContentLoader;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.wsi.android.map.WSIMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowContentTabActivity.class)
public class PageScreensTest extends AppTestSupport {
    /** The page screen as the storm list or the host opens it, after the splash loaded the feed. */
    private ActivityController<HurricanesPageActivity> openPage(String pageName, String stormId) {
        // The feed must be loaded before launch so the page can find the requested storm.
        // visible() attaches the window so list rows get laid out and getChildAt returns them.
        ContentLoader.getStormsResponse(app());
        Intent intent = new Intent(app(), HurricanesPageActivity.class)
                .putExtra("PageName", pageName).putExtra("StormId", stormId);
        return Robolectric.buildActivity(HurricanesPageActivity.class, intent).setup().visible();
    }

    /** Selects a tab as the user does, and returns what it shows in map_container. */
    static View selectTab(Activity activity, int index) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Idling runs the fragment transaction started by the tab change, so findFragmentById sees
        // the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.map_container);
        return shown.getView();
    }

    /**
     * Checks the map layer, the caption text and whether the tropical overlay is on.
     */
    static void assertMap(View shown, String layer, String caption, boolean tropical) {
        WSIMapView map = shown.findViewById(R.id.wsi_map_view);
        assertEquals(layer, map.getLayer());
        assertEquals(caption, ((TextView) shown.findViewById(R.id.map_caption)).getText().toString());
        assertEquals(tropical, map.isTropicalOverlay());
    }

    @Test
    public void stormPageShowsTheStormsTabsWithItsMapCachedAndItsSurgeImage() {
        Activity page = openPage("Storms", "al052026").get();
        assertEquals("Hurricane Ernesto", LandingScreenTest.text(page, R.id.hurricane_headerview_header_text));
        assertEquals("Category 2, max winds 105 mph", LandingScreenTest.text(page, R.id.hurricane_headeview_subheader_text));
        assertEquals(Arrays.asList("Forecast Cone", "Discussion", "Track Map"),
                tabTexts(page.findViewById(android.R.id.tabhost)));

        // The magnifier button on the first row becomes visible once the cone image has loaded. By
        // then the presenter's cache holds that bitmap under its URL, and the click passes the
        // same URL as "BitmapKey".
        View row = ((ListView) selectTab(page, 0)).getChildAt(0);
        waitUntil(() -> row.findViewById(R.id.hurricane_tab_magnifier_button).getVisibility() == View.VISIBLE);
        assertNotNull(Presenter.getInstance(page).getBitmapFromCache(FEED + "/images/ernesto-cone.png").mBitmap);
        assertEquals(View.VISIBLE, row.findViewById(R.id.hurricane_storm_surge).getVisibility());

        row.findViewById(R.id.hurricane_tab_magnifier_button).performClick();
        Intent magnifier = shadowOf(page).getNextStartedActivity();
        assertEquals(FEED + "/images/ernesto-cone.png", magnifier.getStringExtra("BitmapKey"));
    }

    @Test
    public void stormTextTabShowsUtcTimesInLocalTime() {
        // The default time zone is JVM-wide, so it is restored in finally to keep other tests
        // unaffected.
        TimeZone defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Activity page = openPage("Storms", "al052026").get();
            View row = ((ListView) selectTab(page, 1)).getChildAt(0);
            String html = shadowOf((WebView) row.findViewById(R.id.hurricane_tab_web_view)).getLastLoadDataWithBaseURL().data;
            // The pattern accepts either hour and either EST or EDT, so the check holds in
            // standard and daylight time. (?s) lets .* span line breaks in the HTML.
            assertTrue(html, html.matches("(?s).*At (10|11):00 AM E[SD]T the center.*next advisory is at (4|5):00 PM E[SD]T.*"));
        } finally {
            TimeZone.setDefault(defaultZone);
        }
    }

    @Test
    public void unknownStormOrAStormWithoutTabsClosesTheScreen() {
        // A storm id absent from the feed closes the page. So does a storm whose entry has only an
        // id and header, with no tabs.
        assertTrue(openPage("Storms", "al992026").get().isFinishing());
        serve("/landing.json", "{\"storms\": [{\"id\": \"al012026\", \"header\": \"Alberto\"}]}");
        assertTrue(openPage("Storms", "al012026").get().isFinishing());
    }

    @Test
    public void watchesPageShowsItsMapWithTheNextNodesCaptionAndTheTropicalOverlayOnTheFirstTab() {
        // Pages other than storms take no storm id; null is passed.
        Activity page = openPage("WatchesWarnings", null).get();
        assertEquals("Watches & Warnings", LandingScreenTest.text(page, R.id.hurricane_headerview_header_text));
        assertEquals(Arrays.asList("Warnings Map", "Details"), tabTexts(page.findViewById(android.R.id.tabhost)));
        // The first tab's map has the tropical overlay on, with the caption shown in the test.
        assertMap(selectTab(page, 0), "watches-warnings", "Coastal watches and warnings", true);
    }

    @Test
    public void tropicsPageShowsAMapTabAfterTheFirstWithoutTheOverlay() {
        Activity page = openPage("Tropics", null).get();
        assertEquals(Arrays.asList("Outlook", "Discussion", "Satellite"), tabTexts(page.findViewById(android.R.id.tabhost)));
        assertMap(selectTab(page, 2), "satellite", "Atlantic satellite", false);
    }

    @Test
    public void backRefreshAndMenuItemsDoTheirJobs() throws Exception {
        // Serving the file again lets the request counter track it. openPage's load makes 1, the
        // refresh button 2, the refresh menu item 3.
        serve("/landing.json", feedFile("landing.json"));
        Activity page = openPage("Storms", "al052026").get();

        page.findViewById(R.id.hurricane_watch_refresh_button).performClick();
        waitUntil(() -> requests.get("/landing.json") == 2);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        waitUntil(() -> requests.get("/landing.json") == 3);

        // The settings item starts AlertSettingsActivity, and the home item finishes the page.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertEquals(AlertSettingsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.onOptionsItemSelected(new RoboMenuItem(R.id.home));
        assertTrue(page.isFinishing());

        Activity other = openPage("Tropics", null).get();
        other.findViewById(R.id.hurricane_watch_back_button).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void appRatePromptAppearsOnceAtTheSettingsCountOfStormPageVisits() {
        // The first two storm page visits show no dialog; the third shows the rate prompt.
        openPage("Storms", "al052026");
        openPage("Storms", "al052026");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Activity third = openPage("Storms", "al052026").get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());

        // Its positive button opens the store details page through a market URI.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.justhurricanes.app.jax",
                shadowOf(third).getNextStartedActivity().getData().toString());
        // A fourth visit creates no new dialog, so the latest recorded one is still the same
        // instance.
        openPage("Storms", "al052026");
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void magnifierShowsTheImageAndPlaysTheLoopImagesWhileVisible() {
        // Two loop images are registered on the shared presenter before the magnifier opens. The
        // presenter reports the zoom screen visible from setup until pause and stop.
        ContentLoader.getStormsResponse(app());
        Presenter presenter = Presenter.getInstance(app());
        presenter.setLoopImages(Arrays.asList(FEED + "/images/outlook-loop-1.png", FEED + "/images/outlook-loop-2.png"));
        ActivityController<MagnifierActivity> magnifier = Robolectric.buildActivity(MagnifierActivity.class,
                new Intent().putExtra("BitmapKey", FEED + "/images/outlook.png")).setup();
        assertTrue(presenter.isZoomInActivityVisible());
        ImageView image = magnifier.get().findViewById(R.id.magnifier_image);
        waitUntil(() -> image.getDrawable() != null);

        magnifier.pause().stop();
        assertFalse(presenter.isZoomInActivityVisible());
    }

    @Test
    public void softLandingTellsTheStormIsGoneAndItsButtonOpensTheLandingScreen() {
        // Mode 1 shows the storm-not-found message, and the button starts the landing screen.
        Activity softLanding = Robolectric.buildActivity(SoftLandingActivity.class,
                new Intent().putExtra("SoftLandingMode", 1)).setup().get();
        assertEquals(softLanding.getString(R.string.soft_landing_storm_not_found),
                LandingScreenTest.text(softLanding, R.id.soft_landing_message));
        softLanding.findViewById(R.id.soft_landing_button).performClick();
        assertEquals(HurricanesLandingActivity.class.getName(),
                shadowOf(softLanding).getNextStartedActivity().getComponent().getClassName());
    }

    /** The label of the tab that the tab host was given last. */
    private static TextView lastTabText(TabHost tabHost) {
        // Walks the tab host's direct children from last to first and returns the first
        // tab_view_text found inside one. It counts down with no lower bound, so at least one
        // child must hold a label.
        for (int i = tabHost.getChildCount() - 1; ; i--) {
            TextView text = tabHost.getChildAt(i).findViewById(R.id.tab_view_text);
            if (text != null) {
                return text;
            }
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-xhdpi")
    public void onATabletTheTropicsTabLabelsShrinkInPixelsAndKeepTheirPaddingOnRefresh() throws Exception {
        // A tablet configuration at xhdpi. The Outlook label is repeated 40 times to make it long,
        // and the label's size in pixels must equal TropicsFragment's private mTextSize, read by
        // reflection, within 0.01.
        serve("/landing.json", feedFile("landing.json").replace("\"Outlook\"", "\"" + "Atlantic outlook ".repeat(40) + "\""));
        HurricanesLandingActivity landing = launchLanding(null).get();
        landing.findViewById(R.id.tropics_tab_button).performClick();
        TabHost tabs = landing.findViewById(android.R.id.tabhost);
        TextView label = lastTabText(tabs);
        Field textSize = TropicsFragment.class.getDeclaredField("mTextSize");
        textSize.setAccessible(true);
        assertEquals(textSize.getFloat(landing.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof TropicsFragment).findFirst().get()), label.getTextSize(), 0.01);

        // Refresh rebuilds the tabs. The wait ends once a new TextView replaces the old label, and
        // the new one must keep the same top padding.
        landing.findViewById(R.id.hurricane_watch_refresh_button).performClick();
        waitUntil(() -> lastTabText(tabs) != label);
        assertEquals(label.getPaddingTop(), lastTabText(tabs).getPaddingTop());
    }

    @Test
    public void tropicsFragmentOnTheLandingScreenShowsItsTabs() {
        // On the landing screen the tropics button shows the same tabs: tab 2 a satellite map
        // without overlay, tab 1 a list.
        HurricanesLandingActivity landing = launchLanding(null).get();
        landing.findViewById(R.id.tropics_tab_button).performClick();
        assertEquals("Tropics Watch", LandingScreenTest.text(landing, R.id.hurricane_headerview_header_text));
        assertMap(selectTab(landing, 2), "satellite", "Atlantic satellite", false);
        assertTrue(selectTab(landing, 1) instanceof ListView);
    }
}
