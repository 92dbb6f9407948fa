package com.belnotra.androidhurricanesapp.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.carnival.sdk.Carnival;

/**
 * Keeps the push channels of the settings in step with the user's choices: a channel is on until
 * the user turns it off in AlertSettingsActivity.
 */
public class CarnivalPushManager {
    private static final String PREFERENCES = "push_channels";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isChannelEnabled(Context context, String channel) {
        return preferences(context).getBoolean(channel, true);
    }

    /** Keeps the user's choice and subscribes to the channel or leaves it. */
    public static void setChannelEnabled(Context context, String channel, boolean enabled) {
        preferences(context).edit().putBoolean(channel, enabled).apply();
        if (enabled) {
            Carnival.subscribe(channel);
        } else {
            Carnival.unsubscribe(channel);
        }
    }

    /** Subscribes to each enabled channel of the settings and leaves each disabled one. */
    public static void subscribeToChannels(Context context) {
        if (HurricanesConfiguration.getInstance().getPushChannels() == null) {
            return;
        }
        for (String channel : HurricanesConfiguration.getInstance().getPushChannels()) {
            setChannelEnabled(context, channel, isChannelEnabled(context, channel));
        }
    }
}
