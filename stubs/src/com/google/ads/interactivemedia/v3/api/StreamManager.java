package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: a stream with ad breaks. The stand-in never loads one. */
public interface StreamManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void removeAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void destroy();

    String getStreamId();

    CuePoint getPreviousCuePointForStreamTimeMs(long streamTimeMs);

    long getStreamTimeMsForContentTimeMs(long contentTimeMs);

    long getContentTimeMsForStreamTimeMs(long streamTimeMs);
}
