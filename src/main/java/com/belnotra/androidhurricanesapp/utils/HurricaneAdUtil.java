package com.belnotra.androidhurricanesapp.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class HurricaneAdUtil {
    /** The position of the sponsor ad on the landing screen, sent as the "pos" targeting. */
    public static final String NATIVE_HOME_CURRENT = "NativeHomeCurrent";

    /**
     * Loads the sponsor ad for the position into the root view's adaptiveAdHolderSponsor, which
     * shows only once the ad has loaded.
     */
    public void loadCustomNativeAds2(Context context, String position, View rootView) {
        ViewGroup holder = rootView.findViewById(R.id.adaptiveAdHolderSponsor);
        AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdUnitId(HurricanesConfiguration.getInstance().getmAdTag());
        adView.setAdSizes(AdSize.FLUID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                holder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                holder.setVisibility(View.GONE);
            }
        });
        holder.removeAllViews();
        holder.addView(adView);
        adView.loadAd(new AdManagerAdRequest.Builder().addCustomTargeting("pos", position).build());
    }
}
