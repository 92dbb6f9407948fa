package com.google.ads.interactivemedia.v3.api.player;

import java.util.HashMap;
import java.util.List;

/** Stand-in for the IMA SDK: the app's player that plays a stream with ads. */
public interface VideoStreamPlayer extends ContentProgressProvider {
    void loadUrl(String url, List<HashMap<String, String>> subtitles);

    void addCallback(VideoStreamPlayerCallback callback);

    void removeCallback(VideoStreamPlayerCallback callback);

    void onAdBreakStarted();

    void onAdBreakEnded();

    void onAdPeriodStarted();

    void onAdPeriodEnded();

    int getVolume();

    void resume();

    void pause();

    void seek(long timeMs);

    interface VideoStreamPlayerCallback {
        void onUserTextReceived(String userText);
    }
}
