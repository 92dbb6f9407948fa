/*
 * Shows the landing screen's feed as a RecyclerView of at most two rows. Position 0 is a met video
 * card; position 1, present only when the configuration holds a headlines list, is a nested
 * RecyclerView driven by a new HeadlineAdapter. Tapping the card's play button sends its stored
 * HLS URL through addVideoPlayer, which takes audio focus and then shows a YouTube player fragment
 * in the weatherNotification container when YouTube is enabled in configuration, or passes the URL
 * to the landing activity's HLS player. The YouTube player logs load, play, pause, resume,
 * completion and errors under the event names imported from HeadlineAdapter, and releases the
 * screen flag, fragment and audio focus when the video ends.
 */
package com.belnotra.androidhurricanesapp.model.adapters;

import static com.belnotra.androidhurricanesapp.model.adapters.HeadlineAdapter.YOU_TUBE_COMPLETED;
import static com.belnotra.androidhurricanesapp.model.adapters.HeadlineAdapter.YOU_TUBE_ERROR;
import static com.belnotra.androidhurricanesapp.model.adapters.HeadlineAdapter.YOU_TUBE_EVENT_CATEGORY;
import static com.belnotra.androidhurricanesapp.model.adapters.HeadlineAdapter.YOU_TUBE_LOADED;
import static com.belnotra.androidhurricanesapp.model.adapters.HeadlineAdapter.YOU_TUBE_PAUSE;
import static com.belnotra.androidhurricanesapp.model.adapters.HeadlineAdapter.YOU_TUBE_PLAY;
import static com.belnotra.androidhurricanesapp.model.adapters.HeadlineAdapter.YOU_TUBE_RESUME;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.GoogleEventTracker;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.response.MetVideo.Item;
import com.belnotra.androidhurricanesapp.model.response.YOUTUBE;
import com.belnotra.androidhurricanesapp.model.response.YouTubeLabel;
import com.belnotra.androidhurricanesapp.utils.Utils;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;

import java.util.List;
import java.util.Objects;

public class MetVideoAdapter extends RecyclerView.Adapter {

    /**
     * View types returned by getItemViewType: MET_UPDATE_TYPE for position 0 and HEADLINES_TYPE
     * for every later position.
     */
    private static final int MET_UPDATE_TYPE = 1;
    private static final int HEADLINES_TYPE = 2;

    /**
     * Assigned from a HurricanesLandingActivity in the constructor, which is what lets the casts
     * to Activity and HurricanesLandingActivity below succeed.
     */
    Context mContext;
    /**
     * Only the item at index 0 is read, since only position 0 binds a video card.
     */
    List<Item> mMetItemList;
    private YouTubePlayerFragment youTubePlayerFragment;
    /** One listener for every play, so that the focus it takes can be abandoned when a video ends. */
    private AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener afChangeListener =
            focusChange -> {
                // Focus changes are ignored.
            };
    /**
     * Set in addVideoPlayer's YouTube branch just after getYouTubeFragment runs; used by
     * onVideoEnded to remove the fragment.
     */
    private FragmentManager youTubeFragmentManager;


    public MetVideoAdapter(HurricanesLandingActivity context, List<Item> mMetVideoItems) {
        mContext = context;
        this.mMetItemList = mMetVideoItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creates a ViewHolder
        View view;
        RecyclerView.ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any type other than HEADLINES_TYPE, including MET_UPDATE_TYPE, gets the video card
        // layout.
        if (viewType == HEADLINES_TYPE) {
            view = inflater.inflate(R.layout.layout_headline_list, parent, false);
            viewHolder = new HeadlineHolder(view);
        } else {
            view = inflater.inflate(R.layout.view_notification_list, parent, false);
            viewHolder = new NotificationViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == HEADLINES_TYPE) {
            HeadlineHolder wxHeadlineHolder = (HeadlineHolder) holder;
            // A new HeadlineAdapter is built on every bind, so it reads the configuration's
            // headline list and priority headline as they are at bind time.
            HeadlineAdapter wxWorksAdapter = new HeadlineAdapter(mContext, HurricanesConfiguration.getInstance().getWxHeadlinesList());
            wxHeadlineHolder.headlineList.setAdapter(wxWorksAdapter);
        } else {
            NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
            // This branch runs only for position 0, so this is the first met video item; an empty
            // list throws IndexOutOfBoundsException.
            Item videoItem = mMetItemList.get(position);

            // A null item leaves the card's views as inflated.
            if (videoItem != null) {
                Utils.setImageAspectRatio((Activity) mContext,viewHolder.networkImageView);
                Glide.with(mContext).load(videoItem.getThumbUrl()).centerCrop().into(viewHolder.networkImageView);
                // The play icon, its URL tag and the title are set only when the item has at least
                // one video.
                if (videoItem.getVideos() != null && videoItem.getVideos().size() > 0) {
                    viewHolder.imageViewPlayIcon.setVisibility(View.VISIBLE);
                    // Position is always 0 here, so the tag holds the HLS URL of the item's first
                    // video.
                    viewHolder.imageViewPlayIcon.setTag(videoItem.getVideos().get(position).getHls());
                    viewHolder.videoTitle.setText(videoItem.getTitle());
                }
            }
        }
    }

    @Override
    public int getItemCount() {

        // One row for the video card, plus one when the headline list is non-null, even if empty.
        // Example: a null list gives 1 and an empty list gives 2.
        int count = 1;

        if (HurricanesConfiguration.getInstance().getWxHeadlinesList() != null) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        int itemViewType = MET_UPDATE_TYPE;

        if (position == 0) {
            itemViewType = MET_UPDATE_TYPE;
        } else {
            itemViewType = HEADLINES_TYPE;
        }
        return itemViewType;
    }


    class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView networkImageView;
        private ImageView imageViewPlayIcon;
        private TextView videoTitle;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            imageViewPlayIcon = itemView.findViewById(R.id.imageViewPlayIcon);
            networkImageView = itemView.findViewById(R.id.metVideoThumb);
            videoTitle = itemView.findViewById(R.id.video_title);
            imageViewPlayIcon.setOnClickListener(this);
        }

        /**
         * Unlike HeadlineAdapter, the tagged URL is passed on without a format check.
         */
        @Override
        public void onClick(View view) {
            networkImageView.setVisibility(View.VISIBLE);
            addVideoPlayer(view.getTag().toString(), false);
        }

    }


    class HeadlineHolder extends RecyclerView.ViewHolder {

        RecyclerView headlineList;

        /**
         * The layout manager, divider and animator are set once per holder; the adapter is
         * attached later in onBindViewHolder.
         */
        public HeadlineHolder(View itemView) {
            super(itemView);
            headlineList = itemView.findViewById(R.id.recyclerViewHeadline);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.VERTICAL, false);
            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(headlineList.getContext(),
                    mLayoutManager.getOrientation());
            headlineList.setLayoutManager(mLayoutManager);
            headlineList.addItemDecoration(mDividerItemDecoration);
            headlineList.setItemAnimator(new DefaultItemAnimator());
        }
    }


    /**
     * Same flow as HeadlineAdapter's: request focus, then YouTube when configuration enables it,
     * else HLS with videoUrl. The only caller passes allowAd false, and the YouTube branch ignores
     * videoUrl.
     */
    private void addVideoPlayer(String videoUrl, boolean allowAd) {
        YOUTUBE youTubeTemp = HurricanesConfiguration.getInstance().getYoutube();
        // Stored so onVideoEnded can abandon focus with the same listener.
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        int result = Objects.requireNonNull(audioManager).requestAudioFocus(afChangeListener,

                // Use the music stream.
                AudioManager.STREAM_MUSIC,

                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // A refused focus request shows a toast and starts nothing.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            // A null YouTube configuration counts as disabled and sends the URL to the HLS player.
            if ((youTubeTemp != null ? youTubeTemp.getENABLED() : false) && !allowAd) {
                YouTubePlayerFragment videoFragment = getYouTubeFragment();
                //This is used to prevent screen from sleep.
                ((HurricanesLandingActivity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // The fragment replaces whatever the activity's weatherNotification container
                // shows; commitAllowingStateLoss lets the commit go ahead even after state was
                // saved.
                youTubeFragmentManager = ((HurricanesLandingActivity) mContext).getFragmentManager();
                youTubeFragmentManager.beginTransaction().replace(R.id.weatherNotification, videoFragment).show(videoFragment).commitAllowingStateLoss();
            } else {
                ((HurricanesLandingActivity) mContext).initialiseHLSPlayer(videoUrl);
            }
        } else {
            Toast.makeText(mContext, R.string.unable_to_play_video, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Creates a new fragment, stores it for onVideoEnded to remove, and initializes it
     * asynchronously with the resource API key.
     */
    private YouTubePlayerFragment getYouTubeFragment() {

        youTubePlayerFragment = YouTubePlayerFragment.newInstance();
        String KEY = mContext.getString(R.string.youTube_api_key);

        youTubePlayerFragment.initialize(KEY,
                new YouTubePlayer.OnInitializedListener() {
                    // Set by onPaused so the next onPlaying logs Resume; start logs Play through
                    // onVideoStarted instead.
                    private boolean pausedYouTube = false;
                    GoogleEventTracker googleEventTracker = HurricanesConfiguration.getInstance().getGaTracker();

                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                        // Restored players skip loading and listener setup.
                        if (!wasRestored) {

                            // The video ID and event label come from the met video items in
                            // configuration; requireNonNull throws if no label is found.
                            YouTubeLabel youTubeLabels = HurricaneUtility.getYouTubeVideoLabels(HurricanesConfiguration.getInstance().getMetVideoItems());
                            String youTubeID = Objects.requireNonNull(youTubeLabels).getYouTubeID();
                            final String youTubeEventLabel = youTubeLabels.getVideoTitle();
                            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                            player.setFullscreen(false);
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
                                    // Log completion, remove the fragment, clear keep-screen-on,
                                    // then abandon the focus taken in addVideoPlayer.
                                    googleEventTracker.logEvent(YOU_TUBE_EVENT_CATEGORY, YOU_TUBE_COMPLETED, youTubeEventLabel, 0);
                                    if (youTubePlayerFragment != null) {
                                        youTubeFragmentManager.beginTransaction().remove(youTubePlayerFragment).commitAllowingStateLoss();
                                    }
                                    ((HurricanesLandingActivity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    audioManager.abandonAudioFocus(afChangeListener);
                                }

                                @Override
                                public void onError(YouTubePlayer.ErrorReason errorReason) {
                                    // The logged value is the enum ordinal, so it follows the
                                    // enum's declaration order.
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
                        // others show a long toast with the result's text.
                        if (errorReason.isUserRecoverableError()) {
                            errorReason.getErrorDialog((HurricanesLandingActivity) mContext, 1).show();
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

}
