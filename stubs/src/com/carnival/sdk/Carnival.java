package com.carnival.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Carnival push SDK, which is not served (a push service commands other
 * machines). It hands out this device's token and keeps, on the device, the channels it was asked
 * to subscribe to; no push server is told and no push arrives.
 */
public final class Carnival {
    private static final String TOKEN = "deviceToken";
    private static final String CHANNELS = "channels";
    private static SharedPreferences sPreferences;

    private Carnival() {
    }

    public static void startEngine(Context context, String sdkKey) {
        sPreferences = context.getSharedPreferences("carnival", Context.MODE_PRIVATE);
        if (!sPreferences.contains(TOKEN)) {
            sPreferences.edit().putString(TOKEN, UUID.randomUUID().toString()).apply();
        }
    }

    public static String getDeviceToken() {
        return sPreferences.getString(TOKEN, null);
    }

    public static Set<String> getSubscribedChannels() {
        return new HashSet<>(sPreferences.getStringSet(CHANNELS, new HashSet<>()));
    }

    public static void subscribe(String channel) {
        Set<String> channels = getSubscribedChannels();
        channels.add(channel);
        sPreferences.edit().putStringSet(CHANNELS, channels).apply();
    }

    public static void unsubscribe(String channel) {
        Set<String> channels = getSubscribedChannels();
        channels.remove(channel);
        sPreferences.edit().putStringSet(CHANNELS, channels).apply();
    }
}
