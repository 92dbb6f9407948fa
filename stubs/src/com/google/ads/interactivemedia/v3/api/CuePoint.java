package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: an ad break in a stream. */
public interface CuePoint {
    long getStartTimeMs();

    long getEndTimeMs();

    boolean isPlayed();
}
