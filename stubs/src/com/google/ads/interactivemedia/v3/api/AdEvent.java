package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: an ad event. The stand-in never loads an ad, so it sends none. */
public interface AdEvent {
    AdEventType getType();

    enum AdEventType { AD_PROGRESS, LOADED, ALL_ADS_COMPLETED, CLICKED }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
