package com.belnotra.androidhurricanesapp.DIAPlayer;

/**
 * A video to play with ads: a live stream (its asset key and API key) or an on-demand video (its
 * content source and video ids), with its ad tag.
 */
public class VideoListItem {
    private final String mTitle;
    private final String mAssetKey;
    private final String mApiKey;
    private final String mContentSourceId;
    private final String mVideoId;
    private final String mAdTag;

    public VideoListItem(String title, String assetKey, String apiKey, String contentSourceId, String videoId, String adTag) {
        mTitle = title;
        mAssetKey = assetKey;
        mApiKey = apiKey;
        mContentSourceId = contentSourceId;
        mVideoId = videoId;
        mAdTag = adTag;
    }

    /** The key its playback position is kept under: the asset key, else the video id. */
    public String getId() {
        return mAssetKey != null ? mAssetKey : mVideoId;
    }

    public String getAssetKey() {
        return mAssetKey;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getContentSourceId() {
        return mContentSourceId;
    }

    public String getVideoId() {
        return mVideoId;
    }
}
