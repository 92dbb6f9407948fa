package com.google.android.gms.common.api;

/** Stand-in for the Play services client library: names a service a client connects to. */
public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }
}
