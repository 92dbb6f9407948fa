package com.google.ads.interactivemedia.v3.api.player;

/** Stand-in for the IMA SDK: tells the SDK how far the content has played. */
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
