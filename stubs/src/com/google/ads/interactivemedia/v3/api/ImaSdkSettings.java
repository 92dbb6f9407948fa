package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: its settings. */
public class ImaSdkSettings {
    private String mPlayerType;

    public void setPlayerType(String playerType) {
        mPlayerType = playerType;
    }
}
