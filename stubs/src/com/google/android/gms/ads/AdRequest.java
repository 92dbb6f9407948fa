package com.google.android.gms.ads;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Google Mobile Ads SDK: an ad request with its custom targeting. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    protected final Map<String, String> mCustomTargeting = new HashMap<>();

    public static class Builder {
        private final AdRequest mRequest = new AdRequest();

        public AdRequest build() {
            return mRequest;
        }
    }
}
