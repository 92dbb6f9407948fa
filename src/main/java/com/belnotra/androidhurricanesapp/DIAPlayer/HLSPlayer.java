/*
 * Wraps an ExoPlayer bound to a StyledPlayerView to play either an HLS stream or a progressive
 * file. setStreamUrl builds the track selector, player and two track-selection helpers, picks the
 * media source from the URL, prepares and starts playback, and registers one listener. That
 * listener does several jobs: it classifies the playlist as live or VOD, shows or hides the
 * progress bar, warns about a missing network, posts ScreenMode events on EventBus, and
 * re-prepares a live stream that fell behind its window. play, pause, seekTo and
 * getMappedTrackedInfo use the player or selector without null checks, so setStreamUrl must run
 * first. release drops the player, after which the other getters fall back to false or 0.
 */
package com.belnotra.androidhurricanesapp.DIAPlayer;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.GoogleEventTracker;
import com.belnotra.androidhurricanesapp.model.ScreenMode;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.utils.AudioFocusHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class HLSPlayer implements VideoRendererEventListener {

    /**
     * Tag used by the listener's verbose log lines.
     */
    private static final String LOG_TAG = "GDDSPlayer";
    private static final String USER_AGENT = "SampleMediaHLSStreaplayer" + " (" + "Linux;Android "
            + Build.VERSION.RELEASE + ") " + "SampleMediaHLSStreaplayer/1.0";
    /**
     * Tracker and label are sent with every logEvent call in setStreamUrl, once per call, as
     * either a play or a resume event.
     */
    private final GoogleEventTracker googleEventTracker;
    private final String daiEventLabel;
    /**
     * Only stored and read back through setCanSeek and getCanSeek; nothing in this class consults
     * it before seeking.
     */
    private boolean mCanSeek;
    private GDDSPlayerCallback gddsPlayerCallback;
    private GDDSPlayerEvents gddsPlayerEvents;
    /**
     * Set true by play() and false by release() and at the end of setStreamUrl; while true,
     * setStreamUrl resumes the existing player instead of building a new one.
     */
    private Boolean mIsStreamRequested;
    /**
     * Null until setStreamUrl runs and again after release(); isAdPlaying, isPlaying and the
     * position getters guard against that, play, pause and seekTo do not.
     */
    private ExoPlayer player;
    /**
     * Written only by the timeline listener, so it stays false until a manifest with a live
     * playlist type arrives.
     */
    private boolean isLive;
    private final StyledPlayerView playerView;
    private final Context mContext;
    private HLSPlayerTrackSelectionHelper videoTrackSelectionHelper;
    private HLSPlayerTrackSelectionHelper daiPlayerTrackSelectionHelper;
    /**
     * One Period instance reused by getPeriod in getCurrentPositionPeriod, so no object is
     * allocated per position query.
     */
    private final Timeline.Period mPeriod = new Timeline.Period();
    /**
     * Created in setStreamUrl and shared with both track-selection helpers; getMappedTrackedInfo
     * needs it to exist.
     */
    private DefaultTrackSelector trackSelector;
    private final ProgressBar progressbar;
    private SubtitleView subtitleView;
    private AudioFocusHelper audioFocusHelper;  // Audio focus helper

    /**
     * Only stores views and collaborators; the player itself is created later by setStreamUrl.
     */
    HLSPlayer(Context context, StyledPlayerView playerView, GoogleEventTracker googleEventTracker, String eventLabel,
              ProgressBar progressBar, SubtitleView subtitleView) {

        mContext = context;
        this.playerView = playerView;
        mIsStreamRequested = false;
        mCanSeek = true;
        this.googleEventTracker = googleEventTracker;
        this.daiEventLabel = eventLabel;
        this.progressbar = progressBar;
        this.subtitleView = subtitleView;
        this.audioFocusHelper = new AudioFocusHelper();  // Audio focus helper
        networkCheck = true;
    }

    public boolean isAdPlaying() {
        if (player != null) {
            return player.isPlayingAd();
        }
        return false;
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * Play current stream
     */
    public void play() {
        // Marks the stream as requested so a later setStreamUrl call resumes instead of
        // rebuilding.
        player.setPlayWhenReady(true);
        mIsStreamRequested = true;
    }

    public HLSPlayerTrackSelectionHelper getVideoTrackSelectionHelper() {
        return videoTrackSelectionHelper;
    }

    public HLSPlayerTrackSelectionHelper getDaiPlayerTrackSelectionHelper() {
        return daiPlayerTrackSelectionHelper;
    }

    /**
     * Returns null until the selector has mapped tracks for the current media.
     */
    public MappingTrackSelector.MappedTrackInfo getMappedTrackedInfo() {
        return trackSelector.getCurrentMappedTrackInfo();
    }

    /**
     * Walks the whole cause chain, so a BehindLiveWindowException wrapped at any depth still
     * counts.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // getSourceException is only valid for source errors, so other types must be rejected
        // before it is called.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Pause stream
     */
    public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * Seek to video position
     */
    void seekTo(long windowPosition) {
        // Keeps the current window and only moves the position inside it.
        seekTo(player.getCurrentWindowIndex(), windowPosition);
    }

    /**
     * Seek to window and position
     */
    void seekTo(int windowIndex, long windowPosition) {
        player.seekTo(windowIndex, windowPosition);
    }

    /**
     * Release current stream
     */
    public void release() {
        // Clearing the player and the request flag lets the next setStreamUrl build a fresh
        // player; calling release twice is harmless.
        if (player != null) {
            player.release();
            player = null;
            mIsStreamRequested = false;
            daiPlayerTrackSelectionHelper = null;
        }
    }

    /**
     * Lets the no-network toast show only once per buffering spell; READY sets it back to true.
     */
    boolean networkCheck = true;
    /**
     * Fetched on each buffering state rather than in the constructor.
     */
    private Presenter presenter;

    void setStreamUrl(String streamUrl) {
        Log.e("streamUrl", streamUrl);
        // Resume path: reuses the existing player and skips all setup below.
        if (mIsStreamRequested) {
            // Stream already requested: resume playback
            player.setPlayWhenReady(true);
            googleEventTracker.logEvent("DAI Livestream Event", "playerResumePlay", daiEventLabel, 0L);

            return;
        } else {
            googleEventTracker.logEvent("DAI Livestream Event", "playerPlay", daiEventLabel, 0L);
        }
        // The same adaptive factory feeds the selector and both helpers, so they agree on what
        // counts as adaptive.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(mContext, videoTrackSelectionFactory);
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter.Builder(mContext).build();
        // The bandwidth meter gives the adaptive selection its throughput estimates.
        player = new ExoPlayer.Builder(mContext).setBandwidthMeter(defaultBandwidthMeter).setTrackSelector(trackSelector).build();
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        // Init track selection helpers.
        videoTrackSelectionHelper = new HLSPlayerTrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
        // Both helpers wrap the same selector and factory.
        daiPlayerTrackSelectionHelper = new HLSPlayerTrackSelectionHelper(trackSelector, videoTrackSelectionFactory);

        playerView.setUseController(true);
        playerView.requestFocus();
        playerView.setPlayer(player);
        playerView.setRepeatToggleModes(Player.REPEAT_MODE_OFF);
        // One HTTP data source factory serves both the progressive and the HLS source.
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(streamUrl));

        BaseMediaSource mediaSource;
        // A substring test anywhere in the URL: a path ending in clip.m4v takes the progressive
        // branch, and every other URL is treated as an HLS playlist.
        if (streamUrl.contains("m4v")) {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        } else {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
        // Source must be set before prepare; setPlayWhenReady(true) then starts playback as soon
        // as enough is buffered.
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(true);

        player.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

                // The cast assumes an HLS manifest; when none is available yet, the else branch
                // just hides the controller.
                HlsManifest manifest = (HlsManifest) player.getCurrentManifest();
                if (manifest != null) {
                    int type = manifest.mediaPlaylist.playlistType;
                    List<HlsMultivariantPlaylist.Rendition> subtitlesMediaPlaylist = manifest.multivariantPlaylist.subtitles;
                    // An empty subtitle rendition list posts CC_NOT_PRESENT, and this repeats on
                    // every timeline change.
                    if (subtitlesMediaPlaylist.size() == 0) {
                        EventBus.getDefault().post(ScreenMode.CC_NOT_PRESENT);
                    }
                    // UNKNOWN and EVENT playlists are treated as live and hide the controller.
                    // VOD clears isLive and keeps the controller usable.
                    switch (type) {
                        // The playlist type decides isLive; UNKNOWN and EVENT share the same
                        // handling.
                        case HlsMediaPlaylist.PLAYLIST_TYPE_UNKNOWN:
                            /*
                             * Consider as a live stream
                             * No seekable or duration in timeline api but exoplayerview api has
                             */
                            isLive = true;
                            /*
                             * Keep hiding controller
                             */
                            playerView.hideController();
                            // Re-hides the controller whenever it becomes visible, so the user
                            // cannot bring up seek controls on a live stream.
                            playerView.setControllerVisibilityListener(new StyledPlayerView.ControllerVisibilityListener() {
                                @Override
                                public void onVisibilityChanged(int visibility) {
                                    if (visibility == View.VISIBLE) {
                                        playerView.hideController();
                                    }
                                }
                            });
                            break;
                        case HlsMediaPlaylist.PLAYLIST_TYPE_VOD:
                            isLive = false;
                            break;
                        case HlsMediaPlaylist.PLAYLIST_TYPE_EVENT:
                            isLive = true;
                            /*
                             * Keep hiding controller
                             */
                            playerView.hideController();
                            playerView.setControllerVisibilityListener(new StyledPlayerView.ControllerVisibilityListener() {
                                @Override
                                public void onVisibilityChanged(int visibility) {
                                    if (visibility == View.VISIBLE) {
                                        playerView.hideController();
                                    }
                                }
                            });
                            break;
                    }
                } else {

                    playerView.hideController();
                }
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                Log.v(LOG_TAG, "Listener-onTracksChanged...");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Log.v(LOG_TAG, "Listener-onLoadingChanged...isLoading:" + isLoading);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Log.v(LOG_TAG, "Listener-onPlayerStateChanged..." + playbackState);
                // READY hides the spinner and controller and re-arms the network warning.
                if (playbackState == Player.STATE_READY) {
                    progressbar.setVisibility(View.INVISIBLE);
                    playerView.hideController();
                    networkCheck = true;
                }
                if (playbackState == Player.STATE_BUFFERING) {
                    presenter = Presenter.getInstance(mContext);
                    // Example: two buffering spells with no network and no READY between them show
                    // the toast only once, because networkCheck stays false until READY.
                    if (networkCheck && !presenter.isNetworkAvailable()) {
                        Toast.makeText(mContext, R.string.alert_message_network_not_available, Toast.LENGTH_LONG).show();
                        networkCheck = false;
                    }

                    progressbar.setVisibility(View.VISIBLE);
                }
                // End of media asks the screen hosting the player to close through EventBus.
                if (playbackState == Player.STATE_ENDED) {
                    EventBus.getDefault().post(ScreenMode.PLAYKIT_FRAGMENT_CLOSE);
                }
                // Runs on every playback state change, not only when playback starts.
                audioFocusHelper.requestAudioFocus(mContext);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v(LOG_TAG, "Listener-onRepeatModeChanged...");
            }

            // A live stream that fell behind its window is prepared again at the live edge. Any
            // other error leaves the player stopped, so a lasting failure is not retried forever.
            @Override
            public void onPlayerError(PlaybackException e) {
                Log.v(LOG_TAG, "Listener-onPlayerError...");
                // stop, seekToDefaultPosition, prepare, play: for a live stream the default
                // position is the live edge, so playback restarts there.
                if (e instanceof ExoPlaybackException && isBehindLiveWindow((ExoPlaybackException) e)) {
                    player.stop();
                    player.seekToDefaultPosition();
                    player.prepare();
                    player.setPlayWhenReady(true);
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v(LOG_TAG, "Listener-onPlaybackParametersChanged...");
            }
        });

        // Reset after setup, so only a later play() call turns on the resume path.
        mIsStreamRequested = false;
    }

    public void enableControls(boolean isEnable) {
        if (isEnable) {
            playerView.showController();
        } else {
            playerView.hideController();
        }
    }

    public void setCanSeek(boolean canSeek) {
        mCanSeek = canSeek;
    }

    public boolean getCanSeek() {
        return mCanSeek;
    }

    public boolean isPlaying() {
        // Reflects playWhenReady, so it is true while buffering and false after pause() even if a
        // frame is showing.
        return player != null && player.getPlayWhenReady();
    }

    public boolean isStreamRequested() {
        return mIsStreamRequested;
    }

    /**
     * VideoRendererEventListener callbacks are implemented empty; this class is not registered as
     * a video listener in the code shown here.
     */
    @Override
    public void onVideoEnabled(DecoderCounters decoderCounters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters decoderCounters) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    /**
     * Receives seek requests and user text.
     */
    public interface GDDSPlayerCallback {
        void onSeek(int windowIndex, long windowPosition);

        void onUserTextReceived(final String user_text);
    }

    /**
     * Notified when stream metadata arrives.
     */
    public interface GDDSPlayerEvents {

        void onMetaDataReceived();
    }

    void setGDDSPlayerCallback(GDDSPlayerCallback callback) {
        gddsPlayerCallback = callback;
    }

    public void setGDDSPlayerEvent(GDDSPlayerEvents gddsPlayerEvent) {
        gddsPlayerEvents = gddsPlayerEvent;
    }

    /**
     * Converts the window position to a period position. Example: position 5000 ms with
     * getPositionInWindowMs of 2000 gives 3000. An empty timeline returns the raw position.
     */
    long getCurrentPositionPeriod() {
        if (player != null) {
            long position = player.getCurrentPosition();
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                position -=
                        timeline
                                .getPeriod(player.getCurrentPeriodIndex(), mPeriod)
                                .getPositionInWindowMs();
            }
            return position;
        }
        return 0l;
    }

    public long getDuration() {
        if (player != null) {
            // ExoPlayer reports C.TIME_UNSET when the duration is unknown, for example before
            // preparation or on some live streams.
            return player.getDuration();
        }
        return 0l;
    }

    public int getPlayerState() {
        if (player != null) {
            return player.getPlaybackState();
        }
        // 0 means no player; it differs from Player.STATE_IDLE, which is 1.
        return 0;
    }
}
