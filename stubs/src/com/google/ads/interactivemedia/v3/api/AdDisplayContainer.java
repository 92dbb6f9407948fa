package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** Stand-in for the IMA SDK: where client-side ads would show. */
public class AdDisplayContainer {
    final ViewGroup mContainer;
    final VideoAdPlayer mPlayer;

    AdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
        mContainer = container;
        mPlayer = player;
    }
}
