/*
 * Plays an HLS stream through the IMA SDK and handles two ad sources: an optional pre-roll
 * requested through one ads loader that renders into the ad UI container, and a dynamic ad
 * insertion stream requested through a second loader that drives the HLSPlayer through an
 * anonymous VideoStreamPlayer. Both loaders report back to this object, which keeps the resulting
 * AdsManager and StreamManager in fields and switches view visibility and player controls as ad
 * events arrive. The constructor builds the pre-roll loader, requestAndPlayAds issues both
 * requests, and release detaches everything and releases the player. A counter in shared
 * preferences decides whether the pre-roll is requested, and on ad errors a fallback URL is played
 * instead.
 */
package com.belnotra.androidhurricanesapp.DIAPlayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.belnotra.androidhurricanesapp.common.GoogleEventTracker;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.utils.SharedPrefUtils;
import com.belnotra.androidhurricanesapp.view.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HLSAdsWrapper implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener  {
    private String TAG = "HLSAdsWrapper";
    private HLSPlayer mVideoPlayer;
    private final Context mContext;
    private ViewGroup mAdUiContainer;
    private StreamManager mStreamManager;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private ViewGroup videoContainer;
    private VideoListItem videoListItem;
    /**
     * Callbacks the SDK registers through the VideoStreamPlayer adapter; the player's user-text
     * events are forwarded to each one so timed text in the stream reaches the SDK.
     */
    private final List<VideoStreamPlayer.VideoStreamPlayerCallback> mPlayerCallbacks;
    private final GoogleEventTracker googleEventTracker;
    private final String descriptionURL;
    private final String daiEventLabel;
    private static final String PLAYER_TYPE = "GrahamDigitalDAIStreamPlayer";
    /**
     * Content position in milliseconds to resume from; loadUrl converts it to stream time and
     * seeks only when it is above zero.
     */
    private double mBookMarkContentTime;
    /**
     * Seconds the viewer tried to seek to when a snap-back to an unplayed ad break was forced;
     * onAdBreakEnded seeks there and then resets it to zero.
     */
    private double mSnapBackTime;
    private final ProgressBar progressBar;
    ImaSdkSettings settings;
    private final ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoaderDAI;
    private StyledPlayerView mVideoView;
    private String mFallbackUrl;
    /**
     * When true, the pre-roll goes through the frequency counter in buildIMAAdsRequest; when
     * false, each call builds a request from the template.
     */
    private final boolean checkAdCounter;
    private HLSPlayerFragment fragmentCallback;
    private PlayerControlView playerControlView;

    HLSAdsWrapper(Context context, StyledPlayerView streamVideo, HLSPlayer player, ViewGroup containerView,GoogleEventTracker googleEventTracker, String eventLabel, ProgressBar progressBar, String videoDescriptionURL, boolean checkFrequency, HLSPlayerFragment liveStreamFragment, PlayerControlView controlView) {
        mVideoPlayer = player;
        mContext = context;
        mAdUiContainer = containerView;
        mSdkFactory = ImaSdkFactory.getInstance();
        mPlayerCallbacks = new ArrayList<>();
        this.googleEventTracker = googleEventTracker;
        daiEventLabel = eventLabel;
        this.progressBar = progressBar;
        descriptionURL = videoDescriptionURL;
        mVideoView = streamVideo;
        checkAdCounter=checkFrequency;
        fragmentCallback=liveStreamFragment;
        playerControlView=controlView;
        // Runs last because it needs mContext, mAdUiContainer and mSdkFactory to be set already.
        createAdsLoader();
    }

    /**
     * The pre-roll loader gets an SDK-owned player inside mAdUiContainer, so pre-roll ads render
     * there and not in the HLS view. The settings object is kept and reused for the DAI loader in
     * requestAndPlayAds.
     */
    private void createAdsLoader() {
         settings = ImaSdkFactory.getInstance().createImaSdkSettings();
        settings.setPlayerType(PLAYER_TYPE);
        mAdsLoader =
                mSdkFactory.createAdsLoader(mContext, settings, ImaSdkFactory.createAdDisplayContainer(mAdUiContainer, ImaSdkFactory.createSdkOwnedPlayer(mContext, mAdUiContainer)));
    }

    /**
     * Both requests complete asynchronously through onAdsManagerLoaded or onAdError; this method
     * only starts them.
     */
    void requestAndPlayAds(VideoListItem videoItem, double bookmarkContentTime) {
        videoListItem = videoItem;
        mBookMarkContentTime = bookmarkContentTime;
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(this);
        // A skipped pre-roll has no request, so only the stream is asked for.
        AdsRequest adsRequest = buildIMAAdsRequest();
        if (adsRequest != null) {
            mAdsLoader.requestAds(adsRequest);
        }

        //HLS Requests
        StreamDisplayContainer displayContainer = ImaSdkFactory.createStreamDisplayContainer(mVideoView, createVideoStreamPlayer());
        // A new DAI loader is created on each call, with a stream display container over the
        // player view and the adapter from createVideoStreamPlayer, so the SDK controls HLS
        // playback through that adapter.
        mAdsLoaderDAI = mSdkFactory.createAdsLoader(mContext, settings, displayContainer);
        mAdsLoaderDAI.addAdErrorListener(this);
        mAdsLoaderDAI.addAdsLoadedListener(this);
        // Building the stream request also installs the seek and user-text callback on
        // mVideoPlayer.
        mAdsLoaderDAI.requestStream(buildStreamRequest(videoItem));
    }

    /**
     * When frequency checking is on, the stored count is incremented on every call, and a template
     * request is built only if the count before incrementing was zero or a multiple of the
     * frequency. Example with frequency 3: counts 0, 3 and 6 build a request, while 1, 2, 4 and 5
     * return null.
     */
    private AdsRequest buildIMAAdsRequest() {
        HurricanesConfiguration config = HurricanesConfiguration.getInstance();
        String adTagTemplate = config.getAdIMAURL();
        SharedPrefUtils sharedPrefUtils = new SharedPrefUtils(mContext);
        int preRollCount = sharedPrefUtils.getInt(Constants.PRE_ROLL_COUNT);
        if(checkAdCounter) {
            int preRollFrequency = config.getAdFREQUENCYMAXENGAGE();
            if( (preRollCount==0) || (preRollCount % preRollFrequency) == 0 ) {
                sharedPrefUtils.putInt(Constants.PRE_ROLL_COUNT, ++preRollCount);
            } else {
                sharedPrefUtils.putInt(Constants.PRE_ROLL_COUNT, ++preRollCount);
                // An empty template makes getAdsRequest return null, so a skipped call sends no
                // ads request.
                return getAdsRequest("");
            }
        }
        return getAdsRequest(adTagTemplate);
    }


    /**
     * The template is filled by String.format with the configured ad tag; an empty or null
     * template yields null.
     */
    private AdsRequest getAdsRequest(String adTagTemplate) {
        AdsRequest adsRequest=null;
        if (!TextUtils.isEmpty(adTagTemplate)) {
            String adTagUrl = String.format(adTagTemplate, HurricanesConfiguration.getInstance().getmAdTag());
            adsRequest = mSdkFactory.createAdsRequest();
            adsRequest.setAdTagUrl(adTagUrl);
            // Lets the SDK track content progress, reporting not-ready until the player has a
            // positive duration.
            adsRequest.setContentProgressProvider(() -> {
                if (mVideoPlayer == null || mVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mVideoPlayer.getCurrentPositionPeriod(),
                        mVideoPlayer.getDuration());
            });
        }
        return adsRequest;
    }

    /**
     * Returns null when there is no player. Otherwise it first installs the player callback, then
     * builds a live request when the item has an asset key, or a VOD request from the content
     * source and video IDs.
     */
    private StreamRequest buildStreamRequest(VideoListItem item) {
        if(mVideoPlayer == null) return null;
        mVideoPlayer.setGDDSPlayerCallback(new HLSPlayer.GDDSPlayerCallback() {
            @Override
            public void onUserTextReceived(String userText) {
                for (VideoStreamPlayer.VideoStreamPlayerCallback callback : mPlayerCallbacks) {
                    callback.onUserTextReceived(userText);
                }
            }

            @Override
            public void onSeek(int windowIndex, long positionMs) {
                if (mStreamManager != null) {
                    CuePoint previousCuePoint = mStreamManager.getPreviousCuePointForStreamTimeMs(positionMs);
                    // Derived from the bookmark, not the current position, so only breaks that end
                    // after the resume point force a snap-back.
                    double currTimeMs = mStreamManager.getStreamTimeMsForContentTimeMs((long) mBookMarkContentTime);
                    if (previousCuePoint != null
                            && !previousCuePoint.isPlayed()
                            && previousCuePoint.getEndTimeMs() > currTimeMs) {
                        mSnapBackTime = positionMs / 1000.0;
                        double snapBackMs = previousCuePoint.getStartTimeMs();
                        Log.i("IMA", "SnapBack to " + snapBackMs);
                        mVideoPlayer.seekTo(windowIndex, Math.round(snapBackMs));
                        mVideoPlayer.setCanSeek(false);
                        return;
                    }
                }
                // With no stream manager yet, or no qualifying cue point, the seek goes straight
                // through.
                mVideoPlayer.seekTo(windowIndex, positionMs);
            }
        });
        StreamRequest request;
        String adTag=null;
        if (item.getAssetKey() != null) {
            // Live stream request.
            request = mSdkFactory.createLiveStreamRequest(item.getAssetKey(), item.getApiKey());
        } else {
            // VOD request.
            request =
                    mSdkFactory.createVodStreamRequest(item.getContentSourceId(), item.getVideoId(), null);
        }
        adTag = HurricanesConfiguration.getInstance().getmAdTag();
        // description_url is put on every request. The "ui" parameter is added only for a
        // non-empty ad tag, as that tag with "/Android" appended.
        HashMap<String, String> adTagParams = new HashMap<>();
        adTagParams.put("description_url", descriptionURL);
        if(!TextUtils.isEmpty(adTag)) adTagParams.put("ui", adTag+"/Android");

        request.setAdTagParameters(adTagParams);

        return request;
    }

    /**
     * Only the loading, callback, ad-break and progress methods act on the player; the remaining
     * overrides do nothing, and getVolume reports 0.
     */
    private VideoStreamPlayer createVideoStreamPlayer() {
        return new VideoStreamPlayer() {
            @Override
            public void loadUrl(String url, List<HashMap<String, String>> subtitles) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.setStreamUrl(url);
                    // Playback starts only while the ad UI container is hidden, so a running
                    // pre-roll is not played over; the ALL_ADS_COMPLETED handler starts playback
                    // later.
                    if (mAdUiContainer.getVisibility() == View.GONE) {
                        mVideoPlayer.play();
                    }
                }

                if (mBookMarkContentTime > 0.0) {
                    // Content time is mapped to stream time so the seek accounts for ad time
                    // stitched into the stream.
                    double adjustedTime = mStreamManager.getStreamTimeMsForContentTimeMs((long) mBookMarkContentTime);
                    mVideoPlayer.seekTo((long) adjustedTime);
                }
            }

            @Override
            public void addCallback(VideoStreamPlayer.VideoStreamPlayerCallback videoStreamPlayerCallback) {
                mPlayerCallbacks.add(videoStreamPlayerCallback);
            }

            @Override
            public void removeCallback(VideoStreamPlayer.VideoStreamPlayerCallback videoStreamPlayerCallback) {
                mPlayerCallbacks.remove(videoStreamPlayerCallback);
            }

            @Override
            public void onAdBreakStarted() {
                // Seeking and controls stay locked for the length of a stitched break, and
                // onAdBreakEnded unlocks them.
                mVideoPlayer.setCanSeek(false);
                mVideoPlayer.enableControls(false);
                googleEventTracker.logEvent("DAI Livestream Event", "adStart", daiEventLabel, 0L);
            }

            @Override
            public void onAdBreakEnded() {
                mVideoPlayer.setCanSeek(true);
                mVideoPlayer.enableControls(true);


                // Returns to the position saved by an earlier snap-back in onSeek, converting
                // seconds back to milliseconds.
                if (mSnapBackTime > 0) {
                    Log.i("IMA", "HLSAdsWrapper seeking " + mSnapBackTime);
                    mVideoPlayer.seekTo(Math.round(mSnapBackTime * 1000));
                }
                //reset snapback time
                mSnapBackTime = 0;

                googleEventTracker.logEvent("DAI Livestream Event", "adComplete", daiEventLabel, 0L);
            }

            @Override
            public VideoProgressUpdate getContentProgress() {
                // Unlike the pre-roll progress provider, this reports a position even when the
                // duration is not yet positive.
                if (mVideoPlayer == null) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mVideoPlayer.getCurrentPositionPeriod(),
                        mVideoPlayer.getDuration());
            }

            @Override
            public void onAdPeriodStarted() {
                // NO-OP
            }

            @Override
            public void onAdPeriodEnded() {
                // NO-OP
            }

            @Override
            public int getVolume() {
                // NO-OP
                return 0;
            }

            @Override
            public void resume() {
                // NO-OP
            }

            @Override
            public void pause() {
                // NO-OP
            }

            @Override
            public void seek(long seekTimeMs) {
                // NO-OP
            }
        };
    }

    /**
     * Maps the player's stream position to content time in milliseconds, the scale loadUrl uses
     * for the bookmark, so stitched ad time is left out; returns 0 until a stream manager exists.
     */
    double getContentTime() {
        if (mStreamManager != null) {
            return mStreamManager.getContentTimeMsForStreamTimeMs(mVideoPlayer.getCurrentPositionPeriod());
        }
        return 0;
    }


    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        if(mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager=null;
            mAdsLoader.requestStream(buildStreamRequest(videoListItem));
            if (mVideoPlayer != null && !TextUtils.isEmpty(mFallbackUrl)) {
                mVideoPlayer.setStreamUrl(mFallbackUrl);
                mVideoView.setVisibility(View.VISIBLE);
                mVideoPlayer.enableControls(true);
                mVideoView.setUseController(true);
                mVideoPlayer.play();
                playerControlView.setVisibility(View.VISIBLE);
                mVideoView.hideController();
                fragmentCallback.setVisibilityOfLiveStream();
            }
        } else {
            if (mVideoPlayer != null && !TextUtils.isEmpty(mFallbackUrl)) {
                mVideoPlayer.setStreamUrl(mFallbackUrl);
                mVideoView.setVisibility(View.VISIBLE);
                mVideoPlayer.enableControls(true);
                mVideoView.setUseController(true);
                mVideoPlayer.play();
                playerControlView.setVisibility(View.VISIBLE);
                mVideoView.hideController();
                fragmentCallback.setVisibilityOfLiveStream();
            }
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // Exceptions from the view and player updates are caught and logged here, so they do not
        // propagate back into the SDK callback.
        try {
            switch (adEvent.getType()) {
                case AD_PROGRESS:
                    // While an ad plays, the spinner and every player control surface are hidden.
                    progressBar.setVisibility(View.INVISIBLE);
                    mVideoView.setUseController(false);
                    mVideoView.hideController();
                    playerControlView.setVisibility(View.GONE);
                    break;
                case LOADED:
                    googleEventTracker.logEvent("DAI Livestream Event", "adStart", daiEventLabel, 0L);
                    // The pre-roll manager is started only if it exists, and the ad container is
                    // swapped in for the video view; the player view is paused in either case.
                    if (mAdsManager != null) {
                        mAdsManager.start();
                        mAdUiContainer.setVisibility(View.VISIBLE);
                        mVideoView.hideController();
                        mVideoView.setVisibility(View.GONE);
                    }
                    mVideoView.onPause();
                    break;
                case ALL_ADS_COMPLETED:
                    googleEventTracker.logEvent("DAI Livestream Event", "adComplete", daiEventLabel, 0L);
                    // Destroys the pre-roll manager and reverses the LOADED changes: the ad
                    // container is hidden, and the video view, its controller and playback are
                    // restored.
                    if(mAdsManager != null) {
                        mAdsManager.destroy();
                        mAdsManager = null;
                    }
                    mAdUiContainer.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.setUseController(true);
                    mVideoPlayer.play();
                    mVideoView.hideController();
                    fragmentCallback.setVisibilityOfLiveStream();
                    break;
                case CLICKED:
                    // Resumes the pre-roll manager after an ad click.
                    if (mAdsManager != null) {
                        mAdsManager.resume();
                    }
                    break;
                default:
                    Log.d(TAG, String.format("Event: %s\n", adEvent.getType()));
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.d("AD", "onAdEvent: Ad failed to load");
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        // Each manager is set up in its own try, so an exception in one block does not skip the
        // other. The pre-roll loader's event has no stream manager and the DAI loader's event has
        // no pre-roll manager, so each block only runs for the manager that the event carries.
        if (event.getAdsManager() != null) {
            try {
                mAdsManager = event.getAdsManager();
                mAdsManager.addAdErrorListener(this);
                mAdsManager.addAdEventListener(this);
                // init() leads to the LOADED event, where onAdEvent calls start(); the HLS player
                // is paused and hidden meanwhile so only the pre-roll shows.
                mAdsManager.init();
                mVideoPlayer.pause();
                mVideoView.setVisibility(View.GONE);
            } catch(Exception e){
                e.printStackTrace();
            }
        }


        //stream events
        if (event.getStreamManager() != null) {
            try {
                mStreamManager = event.getStreamManager();
                mStreamManager.addAdErrorListener(this);
                mStreamManager.addAdEventListener(this);
                // Once initialised, the stream manager resolves the stream and calls loadUrl on
                // the adapter.
                mStreamManager.init();
                mStreamManager.getStreamId();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read only in onAdError, so it must be set before an error arrives to have any effect.
     */
    public void setFallbackUrl(String url) {
        mFallbackUrl = url;
    }

    /**
     * Detaches this object from each SDK object it registered with, destroys both managers and
     * releases the player. Every field is nulled, so a later onResume or pause does nothing and
     * getContentTime returns 0.
     */
    public void release() {
        if (mStreamManager != null) {
            mStreamManager.removeAdErrorListener(this);
            mStreamManager.removeAdEventListener(this);
            mStreamManager.destroy();
        }
        mStreamManager = null;

        if (mAdsLoader != null) {
            mAdsLoader.removeAdsLoadedListener(this);
            mAdsLoader.removeAdErrorListener(this);
            mAdsLoader = null;
        }
        mAdsLoader = null;

        if (mAdsLoaderDAI != null) {
            mAdsLoaderDAI.removeAdsLoadedListener(this);
            mAdsLoaderDAI.removeAdErrorListener(this);
        }
        mAdsLoaderDAI = null;

        if (mAdsManager != null) {
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.removeAdEventListener(this);
            mAdsManager.destroy();
        }
        mAdsManager = null;

        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        mVideoPlayer = null;
    }

    /**
     * Forwards the resume to the pre-roll manager only; the stream manager is not touched here.
     */
    public void onResume() {
        if(mAdsManager != null) {
            mAdsManager.resume();
        }
    }

    /**
     * Forwards the pause to the pre-roll manager only; it does nothing when no pre-roll is active.
     */
    public void pause() {
        if(mAdsManager != null) {
            mAdsManager.pause();
        }
    }
}
