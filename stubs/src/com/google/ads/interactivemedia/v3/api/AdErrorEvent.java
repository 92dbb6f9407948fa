package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK (an ad service, not rebuilt here): an ad error; see AdsLoader. */
public interface AdErrorEvent {
    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
