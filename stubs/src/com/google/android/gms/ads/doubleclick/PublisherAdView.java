package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/** Stand-in for the Google Mobile Ads SDK: the older publisher view; see BaseAdView. */
public class PublisherAdView extends BaseAdView {
    private AdSize[] mAdSizes;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public void loadAd(PublisherAdRequest request) {
        super.loadAd(request);
    }
}
