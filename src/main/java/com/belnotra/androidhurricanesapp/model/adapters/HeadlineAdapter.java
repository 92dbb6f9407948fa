/*
 * Lists weather headlines in a RecyclerView and starts a video when a video headline's play button
 * is tapped. The constructor builds one list with the configuration's highest-priority headline
 * first, followed by the given headlines. Binding shows a thumbnail and play button for video
 * headlines, and an icon chosen from a code for web-content headlines. A tap passes the URL stored
 * in the play button's tag to addVideoPlayer, which takes audio focus and then either swaps a
 * YouTube player fragment into the weatherNotification container or hands the URL to the landing
 * activity's HLS player. The YouTube path logs playback events, and onVideoEnded or stopVideo
 * remove the fragment, clear keep-screen-on and abandon audio focus.
 */
package com.belnotra.androidhurricanesapp.model.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.GoogleEventTracker;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.response.YOUTUBE;
import com.belnotra.androidhurricanesapp.model.response.YouTubeLabel;
import com.belnotra.androidhurricanesapp.utils.Utils;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.wsi.wxworks.WxHeadline;
import com.wsi.wxworks.WxVideoHeadline;
import com.wsi.wxworks.WxWebContentHeadline;

import java.util.ArrayList;
import java.util.Objects;

public class HeadlineAdapter extends RecyclerView.Adapter<HeadlineAdapter.HeadlineViewHolder> {

    /**
     * Event category and action names passed to GoogleEventTracker.logEvent; MetVideoAdapter
     * imports them statically, so renaming them changes both adapters' analytics.
     */
    public static final String YOU_TUBE_EVENT_CATEGORY = "YouTube Video";

    public static final String YOU_TUBE_LOADED = "Loaded";
    public static final String YOU_TUBE_PLAY = "Play";
    public static final String YOU_TUBE_PAUSE = "Pause";
    public static final String YOU_TUBE_RESUME = "Resume";
    public static final String YOU_TUBE_COMPLETED = "Complete";
    public static final String YOU_TUBE_ERROR = "Error";
    /**
     * Set only in the YouTube branch of addVideoPlayer, right after getYouTubeFragment assigns
     * youTubePlayerFragment, so code that finds youTubePlayerFragment non-null also finds this
     * set.
     */
    private FragmentManager youTubeFragmentManager;
    /**
     * Holds the most recently created player fragment; each YouTube play replaces it, so
     * onVideoEnded and stopVideo remove only the latest one.
     */
    private YouTubePlayerFragment youTubePlayerFragment;
    /** One listener for every play, so that the focus it takes can be abandoned when a video stops. */
    private AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener afChangeListener =
            focusChange -> {
                // Focus changes are ignored.
            };

    /**
     * Cast to Activity for window flags, the fragment manager and error dialogs, and to
     * HurricanesLandingActivity for HLS playback, so it must be that activity.
     */
    private Context mContext;

    private ArrayList<WxHeadline> wxHeadlinesList = new ArrayList<>();
    private String TAG = "HeadlineAdapter";

    /**
     * Example: a priority headline H and a list [A, B] give [H, A, B]; with both null the list is
     * empty and getItemCount returns 0.
     */
    HeadlineAdapter(Context context, ArrayList<WxHeadline> wxHeadlines) {

        this.mContext = context;
        this.wxHeadlinesList = new ArrayList<>();

        if (HurricanesConfiguration.getInstance().getHighestPriorityHeadline() != null) {
            this.wxHeadlinesList.add(HurricanesConfiguration.getInstance().getHighestPriorityHeadline());
        }
        if (wxHeadlines != null) {
            this.wxHeadlinesList.addAll(wxHeadlines);
        }
    }

    @Override
    public HeadlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_headlines_layout, parent, false);
        return new HeadlineViewHolder(view);
    }


    @Override
    public void onBindViewHolder(HeadlineViewHolder holder, int position) {

        // Positions index the combined list, so position 0 is the priority headline whenever one
        // was present at construction.
        WxHeadline wxHeadline = wxHeadlinesList.get(position);

        // Headlines of any other type match neither branch and leave the holder's views as
        // inflated or last bound.
        if (wxHeadline instanceof WxVideoHeadline) {
            holder.videoFrame.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
            Utils.setImageAspectRatio((Activity) mContext,holder.metVideoThumb);
            Glide.with(mContext).load(wxHeadline.getThumbnailUrl()).centerCrop().into(holder.metVideoThumb);
            // The tag is how the holder's onClick learns which URL to play.
            holder.playButton.setTag(((WxVideoHeadline) wxHeadline).getVideoContentUrl());
            holder.title.setText(wxHeadline.getTitle());
        } else if (wxHeadline instanceof WxWebContentHeadline) {
            holder.videoFrame.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            // For web-content headlines the thumbnail field carries a code that is lowercased and
            // mapped to a local icon; a null value throws NullPointerException here.
            String wxCode = wxHeadline.getThumbnailUrl().toLowerCase();
            Glide.with(mContext).load(Constants.getWXWorksIconFromCode(wxCode)).centerCrop().into(holder.metVideoThumb);
            holder.title.setText(wxHeadline.getTitle());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        return wxHeadlinesList.size();
    }

    class HeadlineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final String USER_AGENT = "AcmeHLSStreaplayer (Linux;Android " + Build.VERSION.RELEASE +
                ") " + "AcmeHLSStreaplayer" + "/1.0";
        ImageView metVideoThumb;
        TextView title;
        ImageView playButton;
        FrameLayout videoFrame;

        public HeadlineViewHolder(View view) {
            super(view);
            metVideoThumb = view.findViewById(R.id.metVideoThumb);
            playButton = view.findViewById(R.id.imageViewPlayIcon);
            title = view.findViewById(R.id.video_title);
            videoFrame = view.findViewById(R.id.headline_video_layout);
            playButton.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // The tag is set only when a video headline is bound; the play button is hidden for
            // web-content headlines.
            String url = view.getTag().toString();

            // The check is a substring test anywhere in the URL: ".../clip.m3u8" or ".../clip.m4v"
            // passes, ".../clip.mp4" or an empty tag shows the toast.
            if (!TextUtils.isEmpty(url) && (url.contains("m4v") || url.contains("m3u8"))) {
                metVideoThumb.setVisibility(View.VISIBLE);
                addVideoPlayer(url, false);
            } else {
                Toast.makeText(mContext, "Video URI not supported", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Callers here always pass allowAd false, so the choice between YouTube and HLS rests on the
     * YouTube configuration alone. The YouTube branch ignores videoUrl; its video ID comes from
     * the met video items instead.
     */
    private void addVideoPlayer(String videoUrl, boolean allowAd) {
        // A null YouTube configuration counts as disabled, sending playback to the HLS player.
        YOUTUBE youTubeTemp = HurricanesConfiguration.getInstance().getYoutube();
        // Kept in a field so onVideoEnded and stopVideo can abandon focus with the same listener
        // later.
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // Throws if the context has no audio service. The listener ignores focus loss, so
        // playback is not paused by other apps.
        int result = Objects.requireNonNull(audioManager).requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // Playback of either kind starts only after focus is granted; a refusal shows a toast and
        // nothing is played.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            // Example: a config with enabled true gives the YouTube fragment; a null config or
            // enabled false gives initialiseHLSPlayer(videoUrl).
            if ((youTubeTemp != null ? youTubeTemp.getENABLED() : false) && !allowAd) {
                YouTubePlayerFragment videoFragment = getYouTubeFragment();
                //This is used to prevent screen from sleep.
                ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Replace swaps out whatever fragment the activity's weatherNotification container
                // holds. commitAllowingStateLoss lets the commit go ahead even after the activity
                // saved its state, at the cost of the change possibly not being restored.
                youTubeFragmentManager = ((Activity) mContext).getFragmentManager();
                youTubeFragmentManager.beginTransaction().replace(R.id.weatherNotification, videoFragment).show(videoFragment).commitAllowingStateLoss();
            } else {
                ((HurricanesLandingActivity) mContext).initialiseHLSPlayer(videoUrl);
            }
        } else {
            Toast.makeText(mContext, R.string.unable_to_play_video, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates a new player fragment, stores it in youTubePlayerFragment and starts asynchronous
     * initialization with the API key from resources. The listener below runs only once
     * initialization completes or fails.
     */
    private YouTubePlayerFragment getYouTubeFragment() {

        youTubePlayerFragment = YouTubePlayerFragment.newInstance();
        String KEY = mContext.getString(R.string.youTube_api_key);

        youTubePlayerFragment.initialize(KEY,
                new YouTubePlayer.OnInitializedListener() {
                    // Shared by both listeners of this player: onPaused sets it so the next
                    // onPlaying logs Resume. Example: start logs Play, pause logs Pause, play
                    // again logs Resume and clears the flag.
                    private boolean pausedYouTube = false;
                    GoogleEventTracker googleEventTracker = HurricanesConfiguration.getInstance().getGaTracker();
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                        // A restored player skips loading and listener setup, so its events are
                        // not logged.
                        if (!wasRestored) {

                            // The label is looked up from the configuration's met video items, not
                            // from the tapped headline; requireNonNull throws if no label is
                            // found.
                            YouTubeLabel youTubeLabels = HurricaneUtility.getYouTubeVideoLabels(HurricanesConfiguration.getInstance().getMetVideoItems());
                            String youTubeID = Objects.requireNonNull(youTubeLabels).getYouTubeID();
                            final String youTubeEventLabel = youTubeLabels.getVideoTitle();
                            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                            player.setFullscreen(false);
                            // loadVideo starts playback on its own, so no separate play call is
                            // needed.
                            player.loadVideo(youTubeID);

                            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                                @Override
                                public void onPlaying() {
                                    if (pausedYouTube) {
                                        googleEventTracker.logEvent(YOU_TUBE_EVENT_CATEGORY, YOU_TUBE_RESUME, youTubeEventLabel, 0);
                                    }
                                    pausedYouTube = false;
                                }

                                @Override
                                public void onPaused() {
                                    pausedYouTube = true;
                                    googleEventTracker.logEvent(YOU_TUBE_EVENT_CATEGORY, YOU_TUBE_PAUSE, youTubeEventLabel, 0);
                                }

                                @Override
                                public void onStopped() {
                                }

                                @Override
                                public void onBuffering(boolean isBuffering) {
                                }

                                @Override
                                public void onSeekTo(int newPositionMillis) {
                                }
                            });

                            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                                @Override
                                public void onLoading() {
                                }

                                @Override
                                public void onLoaded(String videoId) {
                                    googleEventTracker.logEvent(YOU_TUBE_EVENT_CATEGORY, YOU_TUBE_LOADED, youTubeEventLabel, 0);
                                }

                                @Override
                                public void onAdStarted() {
                                }

                                @Override
                                public void onVideoStarted() {
                                    googleEventTracker.logEvent(YOU_TUBE_EVENT_CATEGORY, YOU_TUBE_PLAY, youTubeEventLabel, 0);
                                }

                                @Override
                                public void onVideoEnded() {
                                    // Cleanup mirrors addVideoPlayer: remove the fragment, clear
                                    // keep-screen-on, then release the audio focus taken before
                                    // playback.
                                    googleEventTracker.logEvent(YOU_TUBE_EVENT_CATEGORY, YOU_TUBE_COMPLETED, youTubeEventLabel, 0);
                                    if (youTubePlayerFragment != null) {
                                        youTubeFragmentManager.beginTransaction().remove(youTubePlayerFragment).commitAllowingStateLoss();
                                    }
                                    ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    audioManager.abandonAudioFocus(afChangeListener);
                                }

                                @Override
                                public void onError(YouTubePlayer.ErrorReason errorReason) {
                                    // The ordinal depends on the enum's declaration order, so the
                                    // logged value shifts if that order changes.
                                    int errorCode = errorReason.ordinal();
                                    googleEventTracker.logEvent(YOU_TUBE_EVENT_CATEGORY, YOU_TUBE_ERROR, youTubeEventLabel, errorCode);
                                }
                            });

                        }
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                        YouTubeInitializationResult errorReason) {
                        // Recoverable failures show the library's dialog with request code 1;
                        // others show the result's text in a long toast.
                        if (errorReason.isUserRecoverableError()) {
                            errorReason.getErrorDialog((Activity) mContext, 1).show();
                        } else {
                            String errorMessage = errorReason.toString();
                            Toast.makeText(mContext,
                                    "YouTubePlayer.onInitializationFailure(): " + errorMessage,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
        return youTubePlayerFragment;
    }

    /**
     * Does nothing before the first YouTube play. Afterwards the field stays set, so later calls
     * remove the same fragment again and abandon focus again. HLS playback is not touched here.
     */
    public void stopVideo() {
        if (youTubePlayerFragment != null) {
            youTubeFragmentManager.beginTransaction().remove(youTubePlayerFragment).commitAllowingStateLoss();
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            audioManager.abandonAudioFocus(afChangeListener);
        }
    }


}
