package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK: the error a failed ad request reports. */
public class LoadAdError {
    private final int mCode;
    private final String mMessage;

    public LoadAdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
