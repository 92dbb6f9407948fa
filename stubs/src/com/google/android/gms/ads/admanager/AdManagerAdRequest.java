package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

/** Stand-in for the Google Mobile Ads SDK: an Ad Manager request with custom targeting. */
public class AdManagerAdRequest extends AdRequest {

    public static class Builder {
        private final AdManagerAdRequest mRequest = new AdManagerAdRequest();

        public Builder addCustomTargeting(String key, String value) {
            mRequest.mCustomTargeting.put(key, value);
            return this;
        }

        public AdManagerAdRequest build() {
            return mRequest;
        }
    }
}
