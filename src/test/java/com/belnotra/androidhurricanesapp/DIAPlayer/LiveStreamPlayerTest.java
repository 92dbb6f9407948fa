/*
 * Drives the live-stream player on the landing screen in Robolectric, against the local feed
 * server that AppTestSupport starts before each test. Most tests call play(), which launches the
 * landing screen from the splash, taps the play icon and lets the main looper run. The helpers
 * then reach the player fragment by its tag, its ExoPlayer through the StyledPlayerView, and the
 * private HLSPlayer and ads wrapper by reflection. The player and feed work run off the main
 * thread, so checks on them go through waitUntil. Ad requests are read back from log lines or
 * recorded by proxy managers.
 */
package com.belnotra.androidhurricanesapp.DIAPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;

import com.belnotra.androidhurricanesapp.AppTestSupport;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.ContentLoader;
import com.belnotra.androidhurricanesapp.utils.SharedPrefUtils;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.HomeFragment;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamPlayerTest extends AppTestSupport {
    /**
     * The live playlist on the local feed server. The first test expects the player's media item
     * to carry exactly this URI; later tests load it directly or name it inside other playlists.
     */
    private static final String STREAM = FEED + "/live/playlist.m3u8";

    /**
     * Kept in a field so that a test can still drive the controller after play() has handed back
     * only the activity, as the rotation test does with this.landing.
     */
    private ActivityController<HurricanesLandingActivity> landing;

    /**
     * Idling the main looper after the tap lets the work that the click posted run before callers
     * look for the player fragment.
     */
    private HurricanesLandingActivity play() {
        landing = launchLanding(null);
        landing.get().findViewById(R.id.playIconImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return landing.get();
    }

    /**
     * Returns null once the player has been closed, which the close and back tests assert.
     */
    private static HLSPlayerFragment playerFragment(HurricanesLandingActivity landing) {
        return (HLSPlayerFragment) landing.getSupportFragmentManager().findFragmentByTag(Constants.VIDEO_FRAGMENT);
    }

    /**
     * The player on the view can be null until the fragment has built it, which is why tests wait
     * for a non-null value before using it.
     */
    private static Player player(HurricanesLandingActivity landing) {
        return ((StyledPlayerView) playerFragment(landing).getView().findViewById(R.id.videoView)).getPlayer();
    }

    /**
     * Reads the fragment's private mVideoPlayer field so that tests can reach HLSPlayer's own
     * methods, such as isLive().
     */
    private static HLSPlayer hlsPlayer(HLSPlayerFragment fragment) throws Exception {
        Field player = HLSPlayerFragment.class.getDeclaredField("mVideoPlayer");
        player.setAccessible(true);
        return (HLSPlayer) player.get(fragment);
    }

    private static int visibility(HurricanesLandingActivity landing, int id) {
        return landing.findViewById(id).getVisibility();
    }

    @Test
    public void playOpensThePlayerWhichPlaysTheFallbackStreamAsLiveAfterTheAdError() throws Exception {
        HurricanesLandingActivity landing = play();
        HLSPlayerFragment fragment = playerFragment(landing);
        // The fragment's view must sit directly in met_video_container, the player slot of the
        // landing screen.
        assertEquals(R.id.met_video_container, ((View) fragment.getView().getParent()).getId());

        waitUntil(() -> player(landing) != null);
        assertEquals(STREAM, player(landing).getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player(landing).getPlayWhenReady());
        // isLive() is polled because it only turns true some time after the stream loads. A
        // BooleanSupplier cannot throw checked exceptions, so reflection failures are rethrown as
        // an AssertionError.
        waitUntil(() -> {
            try {
                return hlsPlayer(fragment).isLive();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void closeButtonClosesThePlayerAndBringsTheThumbnailBack() {
        HurricanesLandingActivity landing = play();
        waitUntil(() -> player(landing) != null);
        // Close is tapped only after the player exists, so the close path also tears down a built
        // player.
        playerFragment(landing).getView().findViewById(R.id.closeBtnLive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After close, the fragment must be gone, its container hidden, and the thumbnail and
        // live-stream rows shown again.
        assertNull(playerFragment(landing));
        assertEquals(View.GONE, visibility(landing, R.id.met_video_container));
        assertEquals(View.VISIBLE, visibility(landing, R.id.kalturaLayout));
        assertEquals(View.VISIBLE, visibility(landing, R.id.video_layout));
    }

    @Test
    public void closingThePlayerGivesUpTheLandingScreensAudioFocusAndLetsTheScreenSleep() throws Exception {
        HurricanesLandingActivity landing = play();
        waitUntil(() -> player(landing) != null);
        // The home fragment's private audio-focus listener is taken before the close. The close
        // must abandon focus with this very object (assertSame), not with an equal or new
        // listener.
        Field listener = HomeFragment.class.getDeclaredField("onAudioFocusChangeListener");
        listener.setAccessible(true);
        Object homeListener = listener.get(landing.getSupportFragmentManager().getFragments().get(0));

        playerFragment(landing).getView().findViewById(R.id.closeBtnLive).performClick();
        assertSame(homeListener, shadowOf((AudioManager) landing.getSystemService(Context.AUDIO_SERVICE))
                .getLastAbandonedAudioFocusListener());
        // The flag bit masked out is 0 only when the window has dropped FLAG_KEEP_SCREEN_ON.
        assertEquals(0, landing.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void backKeyClosesThePlayerBeforeItLeavesTheApp() {
        HurricanesLandingActivity landing = play();
        // The first back press must only close the player; the second one finishes the activity.
        landing.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(playerFragment(landing));
        assertFalse(landing.isFinishing());

        landing.onBackPressed();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void fullScreenButtonHidesTheBottomBarAndTheSmallScreenButtonPinsThePlayerAgain() {
        HurricanesLandingActivity landing = play();
        HLSPlayerFragment fragment = playerFragment(landing);
        // Full screen hides the bottom navigation, and the small-screen button must both clear the
        // full-screen state and show the bar again.
        fragment.getView().findViewById(R.id.ivFullScreenPortLive).performClick();
        assertTrue(fragment.isVideoFullScreen());
        assertEquals(View.GONE, visibility(landing, R.id.bottom_navigation));

        fragment.getView().findViewById(R.id.ivSmallScreenLandLive).performClick();
        assertFalse(fragment.isVideoFullScreen());
        assertEquals(View.VISIBLE, visibility(landing, R.id.bottom_navigation));
    }

    @Test
    public void rotationToLandscapeGoesFullScreen() {
        HurricanesLandingActivity landing = play();
        // Copies the current configuration and changes only its orientation, then delivers it
        // through the controller so the activity sees a real configuration change.
        Configuration landscape = new Configuration(landing.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        this.landing.configurationChange(landscape);
        assertTrue(playerFragment(landing).isVideoFullScreen());
        assertEquals(View.GONE, visibility(landing, R.id.bottom_navigation));
    }

    @Test
    public void ccButtonTogglesTheSubtitlesAndTheirDot() {
        HurricanesLandingActivity landing = play();
        View player = playerFragment(landing).getView();
        // Each tap flips both the subtitle view and the dot beside the button between VISIBLE and
        // GONE, so two taps return to GONE.
        player.findViewById(R.id.ccbtnLive).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.exo_subtitles).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.round_btnLive).getVisibility());

        player.findViewById(R.id.ccbtnLive).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.exo_subtitles).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.round_btnLive).getVisibility());
    }

    @Test
    public void playingTheSameStreamAgainRestartsIt() {
        HurricanesLandingActivity landing = play();
        waitUntil(() -> player(landing) != null);
        Player first = player(landing);
        HLSPlayerFragment fragment = playerFragment(landing);

        // Tapping play while the same stream is showing must keep the same fragment but give the
        // view a new Player instance.
        landing.findViewById(R.id.playIconImageView).performClick();
        // The wait needs both conditions, because right after the tap the old player may still be
        // set on the view.
        waitUntil(() -> player(landing) != null && player(landing) != first);
        assertEquals(fragment, playerFragment(landing));
        assertNotSame(first, player(landing));
    }

    @Test
    public void autoplayIntentPlaysTheLiveStreamOnceItsFeedIsIn() {
        // The activity is built directly here, skipping the splash, so the storms feed is
        // requested first. The autoplay extra must then open the player fragment without any tap.
        ContentLoader.getStormsResponse(app());
        HurricanesLandingActivity landing = Robolectric.buildActivity(HurricanesLandingActivity.class,
                new Intent(app(), HurricanesLandingActivity.class).putExtra("autoplay", true)).setup().get();
        waitUntil(() -> playerFragment(landing) != null);
    }

    @Test
    public void withTheCounterOnAPlayAsksForAPreRollOnlyAtCountZeroAndAtMultiplesOfTheFrequency() {
        HurricanesLandingActivity landing = launchLanding(null).get();
        // Clears earlier log lines so that only the ad requests made by these plays are counted.
        ShadowLog.clear();
        HLSPlayerFragment fragment = HLSPlayerFragment.newInstance("", "", STREAM, " ", " ", true, true);
        // commitNow attaches the fragment synchronously, so its first play has happened before the
        // loop restarts it.
        landing.getSupportFragmentManager().beginTransaction().add(R.id.met_video_container, fragment).commitNow();
        // Three restarts after the first play make four plays, which see pre-roll counts 0, 1, 2
        // and 3.
        for (int play = 2; play <= 4; play++) {
            fragment.restartVideo();
        }

        String preRoll = "ads request for " + FEED + "/ads/preroll?iu=/6499/example/hurricanes/android";
        List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ImaStandIn")) {
            if (item.msg.startsWith("ads request")) {
                requests.add(item.msg);
            }
        }
        // Exactly two requests with the same ad-unit URL are expected from those four counts: one
        // at count 0 and one at a multiple of the configured frequency.
        assertEquals(Arrays.asList(preRoll, preRoll), requests);
        // The stored counter ends at 4, so it goes up once for each play, whether or not that play
        // asked for a pre-roll.
        assertEquals(4, new SharedPrefUtils(landing).getInt(Constants.PRE_ROLL_COUNT));
    }

    /** What IMA hands on once a request loads: the pre-roll loader's manager or the DAI loader's. */
    private static AdsManagerLoadedEvent loaded(Object manager) {
        // Each proxy implements only one of the two manager interfaces, so exactly one of these
        // getters returns it and the other returns null.
        return new AdsManagerLoadedEvent() {
            public AdsManager getAdsManager() {
                return manager instanceof AdsManager ? (AdsManager) manager : null;
            }

            public StreamManager getStreamManager() {
                return manager instanceof StreamManager ? (StreamManager) manager : null;
            }
        };
    }

    @Test
    public void bothLoadedManagersAreKeptAndDestroyedInEitherOrder() throws Exception {
        HLSPlayerFragment fragment = playerFragment(play());
        Field wrapperField = HLSPlayerFragment.class.getDeclaredField("hlsAdsWrapper");
        wrapperField.setAccessible(true);
        // The first round loads the AdsManager before the StreamManager, and the second round
        // loads them the other way round.
        for (boolean streamFirst : new boolean[]{false, true}) {
            List<String> calls = new ArrayList<>();
            Object[] managers = new Object[2];
            Class<?>[] types = {AdsManager.class, StreamManager.class};
            for (int i = 0; i < 2; i++) {
                String name = types[i].getSimpleName();
                // Each proxy records "Type.method" for every call. Methods returning long get 0L,
                // because a proxy that returns null for a primitive return type throws a
                // NullPointerException; every other call returns null.
                managers[i] = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{types[i]},
                        (proxy, method, args) -> {
                            calls.add(name + "." + method.getName());
                            return method.getReturnType() == long.class ? 0L : null;
                        });
            }
            // The wrapper is read again each round, after the previous round's restartVideo.
            HLSAdsWrapper wrapper = (HLSAdsWrapper) wrapperField.get(fragment);
            wrapper.onAdsManagerLoaded(loaded(managers[streamFirst ? 1 : 0]));
            wrapper.onAdsManagerLoaded(loaded(managers[streamFirst ? 0 : 1]));
            wrapper.release();
            // containsAll ignores order and extra calls. Both managers must have been initialised
            // and destroyed whichever loaded first, and the message lists the calls if this fails.
            assertTrue(calls.toString(), calls.containsAll(Arrays.asList("AdsManager.init", "AdsManager.destroy",
                    "StreamManager.init", "StreamManager.destroy")));
            fragment.restartVideo();
        }
    }

    @Test
    public void aStreamThatCannotBePlayedIsNotFetchedAgainAndAgain() {
        HurricanesLandingActivity landing = launchLanding(null).get();
        // The body is not a playlist, so the player cannot play it. serve() counts every request
        // made for the path.
        serve("/media/broken.m3u8", "not a playlist");
        // The player is built on its own views, outside the fragment, so only its own loading is
        // under test.
        HLSPlayer player = new HLSPlayer(landing, new StyledPlayerView(landing), HurricanesConfiguration.getInstance().getGaTracker(),
                "label", new ProgressBar(landing), new SubtitleView(landing));
        player.setStreamUrl(FEED + "/media/broken.m3u8");
        waitUntil(() -> requests.containsKey("/media/broken.m3u8"));
        // After the first request, the test waits one more second of wall-clock time while the
        // looper runs, so any retry would have time to happen.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // A single request shows that the failed stream was not fetched again.
        assertEquals(1, (int) requests.get("/media/broken.m3u8"));
        player.release();
    }

    @Test
    public void trackSelectionHelperNamesEachAudioRowAfterItsOwnTrack() throws Exception {
        HurricanesLandingActivity landing = launchLanding(null).get();
        // A master playlist with two audio renditions in group "aud", English and Spanish, and one
        // variant that uses that group.
        serve("/media/multi.m3u8", "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",URI=\"" + STREAM + "\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Spanish\",LANGUAGE=\"es\",URI=\"" + STREAM + "\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,CODECS=\"avc1.4d401f,mp4a.40.2\",AUDIO=\"aud\"\n" + STREAM + "\n");
        HLSPlayer player = new HLSPlayer(landing, new StyledPlayerView(landing), HurricanesConfiguration.getInstance().getGaTracker(),
                "label", new ProgressBar(landing), new SubtitleView(landing));
        player.setStreamUrl(FEED + "/media/multi.m3u8");
        // The mapped track info stays null until the playlist has been loaded and its tracks
        // mapped.
        waitUntil(() -> player.getMappedTrackedInfo() != null);
        MappingTrackSelector.MappedTrackInfo info = player.getMappedTrackedInfo();
        // Finds the index of the first renderer that handles audio; the dialog is opened for that
        // renderer.
        int audioRenderer = 0;
        while (info.getRendererType(audioRenderer) != C.TRACK_TYPE_AUDIO) {
            audioRenderer++;
        }

        player.getDaiPlayerTrackSelectionHelper().showSelectionDialog(landing, "Audio", info, audioRenderer, true);
        Field disableView = HLSPlayerTrackSelectionHelper.class.getDeclaredField("disableView");
        disableView.setAccessible(true);
        // The track rows share a parent with the private disableView, so that parent holds the
        // Disabled row and one row per track.
        ViewGroup rows = (ViewGroup) ((View) disableView.get(player.getDaiPlayerTrackSelectionHelper())).getParent();
        List<String> texts = new ArrayList<>();
        // Only CheckedTextView children are collected, which skips any other views placed among
        // the rows.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof CheckedTextView) {
                texts.add(((CheckedTextView) rows.getChildAt(i)).getText().toString());
            }
        }
        // Each row is named from its own track: language, then an id built from the group and
        // rendition name, then the sample MIME type. Neither audio row repeats the other's label.
        assertEquals(Arrays.asList("Disabled", "en, id:aud:English, audio/mp4a-latm", "es, id:aud:Spanish, audio/mp4a-latm"), texts);
        player.release();
    }
}
