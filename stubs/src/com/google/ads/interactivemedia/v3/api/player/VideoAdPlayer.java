package com.google.ads.interactivemedia.v3.api.player;

/** Stand-in for the IMA SDK: the player that would play client-side ads. */
public interface VideoAdPlayer {
}
