package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: what a loaded request hands on. The stand-in never sends one. */
public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();

    StreamManager getStreamManager();
}
