package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

/** Stand-in for the IMA SDK: a request for a live or on-demand stream with ads. */
public class StreamRequest {
    private Map<String, String> mAdTagParameters;

    public void setAdTagParameters(Map<String, String> adTagParameters) {
        mAdTagParameters = adTagParameters;
    }
}
