/*
 * Plays an HLS stream with ads inside a fragment and switches the player between a pinned 16:9
 * box, a portrait full-screen view and a landscape full-screen view. newInstance packs the
 * arguments, onCreate copies them into fields, and onCreateView wires the views, sizes the
 * container, builds an HLSPlayer wrapped by an HLSAdsWrapper and starts playback at a bookmarked
 * offset. onPause stores that bookmark and pauses, onResume resumes, and onDestroyView or
 * restartVideo release both player objects. The layout methods share videoWidth and pinnedHeight,
 * which a one-shot layout listener fills. Screen-mode messages travel over EventBus in both
 * directions.
 */
package com.belnotra.androidhurricanesapp.DIAPlayer;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.material.appbar.AppBarLayout;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.GoogleEventTracker;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.ScreenMode;
import com.belnotra.androidhurricanesapp.utils.AudioFocusHelper;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Every button wired in findViewsByID uses this fragment as its click listener, so all button taps
 * arrive in onClick and are told apart by view id.
 */
public class HLSPlayerFragment extends Fragment implements View.OnClickListener {
    /**
     * Maps a video item id to the content time read from hlsAdsWrapper at pause. onCreateView and
     * restartVideo read it as the start offset. It is an instance field, so it lasts only as long
     * as this fragment object.
     */
    private final HashMap<String, Double> mBookmarks = new HashMap<>();
    private HLSPlayer mVideoPlayer;
    private String mAssetKey;
    private FrameLayout mParentLayout;
    private StyledPlayerView mVideoView;
    private GoogleEventTracker googleEventTracker;
    private HLSAdsWrapper hlsAdsWrapper;
    /**
     * Static, so every instance in the process shares one cookie manager; the static block below
     * limits it to cookies from the server that set them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
    private View adViewHolder;
    private String daiAdTag;
    private String streamURL;
    private String daiEventLabel;
    private ImageView closeBtn;
    private ImageView closeBtnLive;
    private LinearLayout roundBtn;
    private LinearLayout roundBtnLive;
    private ProgressBar progressBar;
    private String descriptionURL;
    private boolean checkAdCounter;
    private boolean isCcEnabled;
    private SubtitleView subtitleView;
    private ImageView ivSmallScreenLand;
    private ImageView ivSmallScreenLandLive;
    private ImageView ivFullScreenPort;
    private VideoListItem mVideoListItem;
    /**
     * Set true by both full-screen methods and false by setVideoToPinnedState and the small-screen
     * buttons. onConfigurationChanged reads it to decide whether a rotation to portrait needs
     * handling.
     */
    private boolean isVideoFullScreen;
    /**
     * pinnedHeight and videoWidth stay 0 until the first layout pass runs setLayoutAspectRatio's
     * listener; the pinned and portrait full-screen layouts size their views from them.
     */
    private int pinnedHeight;
    private int videoWidth;
    private ImageView ivFullScreenPortLive;
    private PlayerControlView playerControlView;
    private ImageView playBtn;
    private ImageView pauseBtn;
    private FrameLayout frameLayoutLiveControllerHolder;
    private boolean isLiveStream;
    /**
     * Set true only in onCreate and false only in onStop; its only reader is the gate on the
     * rotateVertical event.
     */
    private boolean isVideoPlaying;
    private static Fragment homeFragmentInstance;
    private FrameLayout liveCCHolder;
    private String TAG = "HLSPlayerFragment";
    static {
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the shared manager as the JVM default only when a different handler is set, so
        // creating further fragments leaves it as it is.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        Bundle bundle = getArguments();
        // Without arguments every field keeps its default, and findViewsByID then calls
        // equalsIgnoreCase on a null mAssetKey. The fragment therefore needs the arguments that
        // newInstance supplies.
        if (bundle != null) {
            mAssetKey = bundle.getString("Dai_LiveStream_Key");
            daiAdTag = bundle.getString("dai_ad_tag");
            streamURL = bundle.getString("stream_url");
            daiEventLabel = bundle.getString("dai_event_label");
            descriptionURL = bundle.getString("dai_description_url");
            checkAdCounter = bundle.getBoolean("AD_COUNTER");
            isLiveStream = bundle.getBoolean("is_live_stream");
        }
        // onDestroy clears this flag again, so the screen stays on only while the fragment lives.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Built once per fragment object; its getId is the key for mBookmarks, so every view
        // rebuilt by this fragment reads the same bookmark.
        mVideoListItem = new VideoListItem("Watch Live", mAssetKey, null, null, null, daiAdTag);
        isVideoPlaying = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video, container, false);
        // onDestroyView clears streamURL, so a view rebuilt from the back stack reads it again.
        if (getArguments() != null) {
            streamURL = getArguments().getString("stream_url");
        }
        // Must run first, because setLayoutAspectRatio needs mParentLayout and the HLSPlayer
        // constructor takes mVideoView and subtitleView.
        findViewsByID(root);
        progressBar = root.findViewById(R.id.progressBarLoading);
        setLayoutAspectRatio();
        googleEventTracker = HurricanesConfiguration.getInstance().getGaTracker();
        mVideoPlayer = new HLSPlayer(root.getContext(), mVideoView, googleEventTracker, daiEventLabel, progressBar, subtitleView);
        // Turns off the player's own controls; playback is driven by the fragment's live play and
        // pause buttons instead.
        mVideoPlayer.enableControls(false);
        hlsAdsWrapper = new HLSAdsWrapper(root.getContext(),
                mVideoView,
                mVideoPlayer,
                (ViewGroup) adViewHolder,
                googleEventTracker,
                daiEventLabel,
                progressBar,
                descriptionURL,
                checkAdCounter,
                this,
                playerControlView);
        hlsAdsWrapper.setFallbackUrl(streamURL);
        // On first creation the map is empty and the offset is 0. After a pause that stored 42.5
        // for this item, a rebuilt view passes 42.5 as it is.
        double startOffset = mBookmarks.containsKey(mVideoListItem.getId()) ?
                mBookmarks.get(mVideoListItem.getId())
                : 0;
        mVideoPlayer.setCanSeek(true);
        // Ads and content are started through the wrapper and not the player directly, with the
        // player handed over in the constructor above.
        hlsAdsWrapper.requestAndPlayAds(mVideoListItem, startOffset);
        return root;
    }

    /**
     * Looks up the views, attaches listeners, and sets the first visibility of each control from
     * isLiveStream and mAssetKey.
     */
    private void findViewsByID(View root) {
        mParentLayout = root.findViewById(R.id.containerLayout);
        mVideoView = root.findViewById(R.id.videoView);
        subtitleView = root.findViewById(R.id.exo_subtitles);
        subtitleView.setVisibility(View.GONE);
        roundBtn = root.findViewById(R.id.round_btn);
        roundBtnLive = root.findViewById(R.id.round_btnLive);
        closeBtn = root.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        ivSmallScreenLand = root.findViewById(R.id.ivSmallScreenLand);
        ivSmallScreenLand.setOnClickListener(this);
        ivFullScreenPort = root.findViewById(R.id.ivFullScreenPort);
        ivFullScreenPort.setOnClickListener(this);
        FrameLayout ccButton = root.findViewById(R.id.ccbtn);
        ccButton.setOnClickListener(this);
        adViewHolder = root.findViewById(R.id.adUiContainer);
        frameLayoutLiveControllerHolder = root.findViewById(R.id.liveControllerHolder);
        // This listener is never removed, so it runs on every layout pass. While the holder is
        // visible it hides the built-in control view and posts a new 3000 ms hide each time,
        // though the hide runs only for live streams.
        frameLayoutLiveControllerHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(frameLayoutLiveControllerHolder.getVisibility() == View.VISIBLE) {
                    playerControlView.setVisibility(View.GONE);
                    new Handler().postDelayed(()->{
                        if(isLiveStream) {
                            frameLayoutLiveControllerHolder.setVisibility(View.GONE);
                        }
                    },3000);
                }
            }
        });
        // For live streams, a touch shows the custom controller and hides it again after 3000 ms.
        // Returning false leaves the touch unconsumed, so the player view still gets it.
        mVideoView.setOnTouchListener((view, motionEvent) ->  {
            if(isLiveStream) {
                frameLayoutLiveControllerHolder.setVisibility(View.VISIBLE);
                new Handler().postDelayed(()->{
                    if(isLiveStream) {
                        frameLayoutLiveControllerHolder.setVisibility(View.GONE);
                    }
                },3000);
            }

            return false;
        });
        // INVISIBLE keeps the holder's space in the layout while hiding it; the non-live branch
        // below then switches it to GONE.
        frameLayoutLiveControllerHolder.setVisibility(View.INVISIBLE);
        ivFullScreenPortLive = root.findViewById(R.id.ivFullScreenPortLive);
        ivFullScreenPortLive.setOnClickListener(this);
        ivSmallScreenLandLive = root.findViewById(R.id.ivSmallScreenLandLive);
        playBtn = root.findViewById(R.id.exo_play_live);
        playBtn.setOnClickListener(this);
        pauseBtn = root.findViewById(R.id.exo_pause_live);
        pauseBtn.setOnClickListener(this);
        ivSmallScreenLandLive.setOnClickListener(this);
        closeBtnLive = root.findViewById(R.id.closeBtnLive);
        closeBtnLive.setOnClickListener(this);
        FrameLayout ccButtonLive = root.findViewById(R.id.ccbtn);
        ccButtonLive.setOnClickListener(this);
        liveCCHolder = root.findViewById(R.id.ccbtnLive);
        liveCCHolder.setOnClickListener(this);
        playerControlView = root.findViewById(R.id.playerControlView);
        // The non-live branch shows the portrait full-screen and plain close buttons. The live
        // branch hides them, and setVisibilityOfLiveStream shows the live versions later.
        if (!isLiveStream) {
            playerControlView.setVisibility(View.GONE);
            ivSmallScreenLand.setVisibility(View.GONE);
            ivFullScreenPort.setVisibility(View.VISIBLE);
            closeBtn.setVisibility(View.VISIBLE);
            closeBtnLive.setVisibility(View.GONE);
            frameLayoutLiveControllerHolder.setVisibility(View.GONE);
        } else {
            playerControlView.setVisibility(View.GONE);
            ivSmallScreenLand.setVisibility(View.GONE);
            ivFullScreenPort.setVisibility(View.GONE);
            closeBtn.setVisibility(View.GONE);
        }
        // The comparison ignores case. When the key matches "activity", every button and
        // controller is hidden whatever isLiveStream holds.
        if (mAssetKey.equalsIgnoreCase("activity")) {
            ivFullScreenPort.setVisibility(View.GONE);
            ivSmallScreenLand.setVisibility(View.GONE);
            closeBtn.setVisibility(View.GONE);
            closeBtnLive.setVisibility(View.GONE);
            playerControlView.setVisibility(View.GONE);
            frameLayoutLiveControllerHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes in two cases. If the ad container is visible, it takes audio focus and resumes both
     * wrapper and player. Otherwise it plays only when a stream was already requested and is not
     * playing. Any exception is swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // setVisibilityOfLiveStream sets the ad container to GONE for non-live content, so
            // after that only the second branch can resume playback.
            if (adViewHolder.getVisibility() == View.VISIBLE) {
                new AudioFocusHelper().requestAudioFocus(requireActivity());
                hlsAdsWrapper.onResume();
                mVideoPlayer.play();
                // Playback was just started, so the live controller shows pause and hides play.
                if(isLiveStream) {
                    pauseBtn.setVisibility(View.VISIBLE);
                    playBtn.setVisibility(View.GONE);
                }
            } else if (mVideoPlayer != null && mVideoPlayer.isStreamRequested()
                    && !mVideoPlayer.isPlaying()) {
                mVideoPlayer.play();
                new AudioFocusHelper().requestAudioFocus(requireActivity());
                if(isLiveStream) {
                    pauseBtn.setVisibility(View.VISIBLE);
                    playBtn.setVisibility(View.GONE);
                }
            }
        } catch (Exception exception) {
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means ScreenMode events arrive only while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(ScreenMode screenMode) {
        switch (screenMode) {
            case CC_NOT_PRESENT:
               liveCCHolder.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPause() {
        // The bookmark is stored before the wrapper pauses. Audio focus is released here and again
        // below when the player was still playing.
        if (hlsAdsWrapper != null) {
            // Update our bookmarks.
            mBookmarks.put(mVideoListItem.getId(), hlsAdsWrapper.getContentTime());
            new AudioFocusHelper().releaseAudioFocus(getActivity());
            hlsAdsWrapper.pause();
        }
        try {
            // The player is paused only if it is playing, so pausing an idle player is skipped.
            if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
                new AudioFocusHelper().releaseAudioFocus(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        isVideoPlaying = false;
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Releases the wrapper before the player and then clears both fields, so the null checks
        // in restartVideo and onPause see that no player exists.
        if(hlsAdsWrapper != null) {
            hlsAdsWrapper.release();
        }
        if(mVideoPlayer!= null) {
            mVideoPlayer.release();
        }
        hlsAdsWrapper = null;
        mVideoPlayer = null;
        // With streamURL null, isSameVideo returns false for any non-null URL and true for null,
        // since TextUtils.equals treats two nulls as equal.
        streamURL = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Clears the container's views, unregisters from EventBus, then releases wrapper and player.
     * If a field is already null, the resulting exception is caught and only logged, and the steps
     * after it are skipped.
     */
    public void releaseVideoPlayer() {
        try {
            resetView();
            hlsAdsWrapper.release();
            mVideoPlayer.release();
            hlsAdsWrapper = null;
            mVideoPlayer = null;
            super.onDestroyView();
        } catch (Exception exception) {
            Log.d(TAG, "releaseVideoPlayer: called for null values");
        }
    }

    /**
     * The bundle keys here must match the ones onCreate reads; a renamed key on either side leaves
     * that field null or false.
     */
    public static HLSPlayerFragment newInstance(String daiLiveStreamKey,
                                                String daiAdTag,
                                                String streamURL,
                                                String daiEventLabel,
                                                String descriptionURL,
                                                boolean checkAdCounter,
                                                boolean isLiveStream) {
        Bundle bundle = new Bundle();
        // The DAI live stream key is stored under "Dai_LiveStream_Key" and becomes mAssetKey.
        bundle.putString("Dai_LiveStream_Key", daiLiveStreamKey);
        bundle.putString("dai_ad_tag", daiAdTag);
        bundle.putString("stream_url", streamURL);
        bundle.putString("dai_event_label", daiEventLabel);
        bundle.putString("dai_description_url", descriptionURL);
        bundle.putBoolean("AD_COUNTER", checkAdCounter);
        bundle.putBoolean("is_live_stream", isLiveStream);
        HLSPlayerFragment hlsPlayerFragment = new HLSPlayerFragment();
        hlsPlayerFragment.setArguments(bundle);
        return hlsPlayerFragment;
    }

    /**
     * Runs once on the first layout pass, then removes itself so later passes do not resize the
     * container. It needs mParentLayout's parent to be a RelativeLayout, because the cast would
     * fail otherwise.
     */
    private void setLayoutAspectRatio() {
        mParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics metrics = new DisplayMetrics();
                int width;
                int height;
                // getRealMetrics gives the full physical display size. The height is width times
                // 0.5625, which is 9/16: a 1080-pixel width gives 607.5, cast down to 607.
                requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                width = metrics.widthPixels;
                height = (int) (width * 0.5625f);
                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mParentLayout.getLayoutParams();
                videoWidth = width;
                containerParams.width = width;
                containerParams.height = height;
                pinnedHeight = height;
                mParentLayout.setLayoutParams(containerParams);
                mParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Ignores changes in multi-window mode. Landscape always switches to landscape full screen,
     * while portrait switches to portrait full screen only if the player was already full screen.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (requireActivity().isInMultiWindowMode()) {
            return;
        }
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // setVideoToFullScreenLandscape logs the rotateHorizontal event.
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setVideoToFullScreenLandscape();

        }
        // Portrait is handled only when the player was already full screen.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isVideoFullScreen) {
                requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                requireActivity().getWindow().setStatusBarColor(ContextCompat.getColor(requireActivity(), R.color.nav_bar_bg_color));
                // The rotateVertical event is logged only before onStop has cleared
                // isVideoPlaying.
                if (isVideoPlaying) {
                    if (isVideoFullScreen) {
                        googleEventTracker.logEvent("DAI Livestream Event", "rotateVertical", daiEventLabel, 0);
                    }
                }
                setVideoToFullScreenPortrait();
            }
        }

    }

    /**
     * Uses getMetrics for this orientation's width and height and applies them to the container,
     * video view and ad container. It then passes the width to the host activity.
     */
    private void setVideoToFullScreenLandscape() {
        googleEventTracker.logEvent("DAI Livestream Event", "rotateHorizontal", daiEventLabel, 0);
        isVideoFullScreen = true;
        ivFullScreenPort.setVisibility(View.GONE);
        closeBtn.setVisibility(View.GONE);
        closeBtnLive.setVisibility(View.GONE);
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) mParentLayout.getLayoutParams();
        containerLayoutParams.width = width;
        containerLayoutParams.height = height;
        mParentLayout.setLayoutParams(containerLayoutParams);

        FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoLayoutParams.width = width;
        videoLayoutParams.height = height;
        // The video view's params object, now screen-sized, is given to the ad container too, so
        // the ad overlay covers the same area as the video.
        adViewHolder.setLayoutParams(videoLayoutParams);
        mVideoView.setLayoutParams(videoLayoutParams);
        ((HurricanesLandingActivity) requireActivity()).setVideoToFullScreen(width);
    }

    /**
     * The container becomes videoWidth wide and as tall as the screen. For example, 1080 by 2200
     * with videoWidth 1080 and a 2200-pixel screen height. The ad container gets the same size.
     */
    private void setVideoToFullScreenPortrait() {
        googleEventTracker.logEvent("DAI Livestream Event", "openFullScreen", daiEventLabel, 0);
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        requireActivity().getWindow().setStatusBarColor(ContextCompat.getColor(requireActivity(), R.color.nav_bar_bg_color));
        isVideoFullScreen = true;
        if (!isLiveStream) {
            ivFullScreenPort.setVisibility(View.GONE);
            ivSmallScreenLand.setVisibility(View.VISIBLE);
        } else {
            ivFullScreenPortLive.setVisibility(View.GONE);
            ivSmallScreenLandLive.setVisibility(View.VISIBLE);
        }
        // The close button appears only while the player is buffering or ready.
        // setVideoToPinnedState also accepts the ended state.
        if (mVideoPlayer != null && (mVideoPlayer.getPlayerState() == Player.STATE_BUFFERING ||
                mVideoPlayer.getPlayerState() == Player.STATE_READY)) {
            if (!isLiveStream) {
                closeBtnLive.setVisibility(View.GONE);
                closeBtn.setVisibility(View.VISIBLE);
            } else {
                closeBtn.setVisibility(View.GONE);
                closeBtnLive.setVisibility(View.VISIBLE);
            }
        }
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, height);
        mParentLayout.setLayoutParams(params);

        // The video view first gets a new params object with the pinned height. That same object
        // is then read back and changed to the screen height before it goes to the ad container.
        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(metrics.widthPixels, pinnedHeight);
        mVideoView.setLayoutParams(videoLayoutParams);
        videoLayoutParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        videoLayoutParams.height = height;
        videoLayoutParams.width = videoWidth;
        adViewHolder.setLayoutParams(videoLayoutParams);
        // FULL_SENSOR lets the device rotate again, so turning to landscape reaches
        // onConfigurationChanged and the landscape full-screen layout.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        ((HurricanesLandingActivity) requireActivity()).setVideoToFullScreen(videoWidth);
    }

    /**
     * Locks portrait and restores the player, video and ad container to videoWidth by
     * pinnedHeight. It then sizes the host's colLayout to the screen width by pinnedHeight. Any
     * exception, including a null colLayout, is caught and printed.
     */
    public void setVideoToPinnedState(FrameLayout colLayout, NestedScrollView scrollView,
                                      View relativeLayout) {
        try {
            isVideoFullScreen = false;
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (!isLiveStream) {
                ivFullScreenPort.setVisibility(View.VISIBLE);
                ivSmallScreenLand.setVisibility(View.GONE);
            } else {
                ivFullScreenPortLive.setVisibility(View.VISIBLE);
                ivSmallScreenLandLive.setVisibility(View.GONE);
            }
            if (mVideoPlayer != null && (mVideoPlayer.getPlayerState() == Player.STATE_BUFFERING ||
                    mVideoPlayer.getPlayerState() == Player.STATE_READY || mVideoPlayer.getPlayerState() == Player.STATE_ENDED)) {
                if (!isLiveStream) {
                    closeBtnLive.setVisibility(View.GONE);
                    closeBtn.setVisibility(View.VISIBLE);
                } else {
                    closeBtn.setVisibility(View.GONE);
                    closeBtnLive.setVisibility(View.VISIBLE);
                }
            }
            DisplayMetrics metrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, pinnedHeight);
            mParentLayout.setLayoutParams(params);
            FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(videoWidth, pinnedHeight);
            mVideoView.setLayoutParams(videoLayoutParams);
            videoLayoutParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
            videoLayoutParams.height = pinnedHeight;
            videoLayoutParams.width = videoWidth;
            adViewHolder.setLayoutParams(videoLayoutParams);

            // With a scroll view, both it and colLayout get the pinned height, and the scroll view
            // gets ScrollingViewBehavior. Without one, colLayout is placed below relativeLayout,
            // which must then be non-null.
            if (scrollView != null) {
                CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(metrics.widthPixels, pinnedHeight);
                layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
                scrollView.setLayoutParams(layoutParams);


                FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(metrics.widthPixels, pinnedHeight);
                colLayout.setLayoutParams(videoParams);

            } else {
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(metrics.widthPixels, pinnedHeight);
                relativeLayoutParams.addRule(RelativeLayout.BELOW, relativeLayout.getId());
                colLayout.setLayoutParams(relativeLayoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removing all children of the container empties the player area; EventBus registration is
     * also dropped.
     */
    public void resetView() {
        mParentLayout.removeAllViews();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The close buttons and small-screen buttons only post ScreenMode events, leaving the layout
     * change to the subscriber. The full-screen buttons act directly.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ccbtn:
                toggleCC();
                break;
            case R.id.ccbtnLive:
                toggleCC();
                break;
            case R.id.closeBtn:
            case R.id.closeBtnLive:
                EventBus.getDefault().post(ScreenMode.PLAYKIT_FRAGMENT_CLOSE);
                break;
            case R.id.exo_play_live:
                pauseBtn.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.GONE);
                mVideoPlayer.play();
                break;
            case R.id.exo_pause_live:
                // Pause swaps the buttons only when the player is playing, so tapping it while
                // idle changes nothing.
                if (mVideoPlayer.isPlaying()) {
                    playBtn.setVisibility(View.VISIBLE);
                    pauseBtn.setVisibility(View.GONE);
                    mVideoPlayer.pause();
                }
                break;
            case R.id.ivSmallScreenLand:
            case R.id.ivSmallScreenLandLive:
                EventBus.getDefault().post(ScreenMode.PLAYKIT_FRAGMENT_ORIENTATION_CHANGED);
                // Only the flag is cleared here; the pinned sizing itself happens when
                // setVideoToPinnedState is called.
                isVideoFullScreen = false;
                break;
            case R.id.ivFullScreenPort:
            case R.id.ivFullScreenPortLive:
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                setVideoToFullScreenPortrait();
                break;
        }
    }

    public boolean isVideoFullScreen() {
        return isVideoFullScreen;
    }

    /**
     * Flips the caption flag; the two round indicators always follow the subtitle view's
     * visibility.
     */
    private void toggleCC() {
        isCcEnabled = !isCcEnabled;
        if (isCcEnabled) {
            subtitleView.setVisibility(View.VISIBLE);
            roundBtn.setVisibility(View.VISIBLE);
            roundBtnLive.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
            roundBtn.setVisibility(View.GONE);
            roundBtnLive.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the final control layout unless the asset key matches "activity". For non-live
     * content it also hides the ad container. For live content it turns off the built-in
     * controller and shows the live holder, which the holder's layout listener hides again after
     * 3000 ms.
     */
    void setVisibilityOfLiveStream() {
        if (!mAssetKey.equalsIgnoreCase("activity")) {
            if (!isLiveStream) {
                playerControlView.setVisibility(View.GONE);
                ivSmallScreenLand.setVisibility(View.GONE);
                ivFullScreenPort.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.VISIBLE);
                closeBtnLive.setVisibility(View.GONE);
                frameLayoutLiveControllerHolder.setVisibility(View.GONE);
                adViewHolder.setVisibility(View.GONE);

            } else {
                playerControlView.setVisibility(View.GONE);
                closeBtnLive.setVisibility(View.VISIBLE);
                ivSmallScreenLand.setVisibility(View.GONE);
                ivFullScreenPort.setVisibility(View.GONE);
                ivFullScreenPortLive.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.GONE);
                mVideoView.setUseController(false);
                frameLayoutLiveControllerHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Compares null-safely with the URL read from the arguments; after onDestroyView the stored
     * URL is null.
     */
    public boolean isSameVideo(String streamURL) {
        return TextUtils.equals(streamURL, this.streamURL);
    }

    /**
     * Rebuilds player and wrapper on the existing views and repeats the onCreateView setup,
     * starting from the bookmarked offset. getContext is used here, so the fragment must still be
     * attached.
     */
    public void restartVideo() {
        if(hlsAdsWrapper != null) {
            hlsAdsWrapper.release();
        }
        if(mVideoPlayer!= null) {
            mVideoPlayer.release();
        }
        hlsAdsWrapper = null;
        mVideoPlayer = null;
        googleEventTracker = HurricanesConfiguration.getInstance().getGaTracker();
        mVideoPlayer = new HLSPlayer(getContext(), mVideoView, googleEventTracker, daiEventLabel, progressBar, subtitleView);
        mVideoPlayer.enableControls(false);
        hlsAdsWrapper = new HLSAdsWrapper(getContext(),
                mVideoView,
                mVideoPlayer,
                (ViewGroup) adViewHolder,
                googleEventTracker,
                daiEventLabel,
                progressBar,
                descriptionURL,
                checkAdCounter,
                this,
                playerControlView);
        hlsAdsWrapper.setFallbackUrl(streamURL);
        double startOffset = mBookmarks.containsKey(mVideoListItem.getId()) ?
                mBookmarks.get(mVideoListItem.getId())
                : 0;
        mVideoPlayer.setCanSeek(true);
        hlsAdsWrapper.requestAndPlayAds(mVideoListItem, startOffset);
    }
}
