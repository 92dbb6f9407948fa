package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here). A request is answered
 * on the main looper with "no fill", so each screen takes its failure path. Only a test's own call
 * to {@link #setFillForTests(boolean)} makes requests fill, with a plain labelled box.
 */
public class BaseAdView extends FrameLayout {
    private static boolean sFill = false;

    private String mAdUnitId;
    private AdListener mAdListener;

    public BaseAdView(Context context) {
        super(context);
    }

    public static void setFillForTests(boolean fill) {
        sFill = fill;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** Drops the listener, so an answer still on its way reaches no screen. */
    public void destroy() {
        mAdListener = null;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdsStandIn", "ad request for " + mAdUnitId + " " + request.mCustomTargeting);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sFill) {
                TextView ad = new TextView(getContext());
                ad.setText("Ad");
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.BLACK);
                ad.setBackgroundColor(Color.rgb(255, 224, 130));
                removeAllViews();
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            if (mAdListener == null) {
                return;
            }
            if (sFill) {
                mAdListener.onAdLoaded();
            } else {
                LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill");
                mAdListener.onAdFailedToLoad(error);
                mAdListener.onAdFailedToLoad(error.getCode());
            }
        });
    }
}
