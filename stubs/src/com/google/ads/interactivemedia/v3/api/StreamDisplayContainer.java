package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

/** Stand-in for the IMA SDK: where a stream with ads would show. */
public class StreamDisplayContainer {
    final ViewGroup mContainer;
    final VideoStreamPlayer mPlayer;

    StreamDisplayContainer(ViewGroup container, VideoStreamPlayer player) {
        mContainer = container;
        mPlayer = player;
    }
}
