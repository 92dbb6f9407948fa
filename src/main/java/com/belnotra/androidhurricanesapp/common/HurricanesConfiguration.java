/*
 * A singleton, created lazily and shared through getInstance, whose JSON-mapped fields load fills
 * in place from the settings asset. Until load runs, the getters return null or 0 and getGaTracker
 * returns null. The live-stream response is the only field set at run time, through its setter.
 * The push channels and the landing URL, for example, are read from here by other classes.
 */
package com.belnotra.androidhurricanesapp.common;

import android.content.Context;

import com.belnotra.androidhurricanesapp.model.response.MapNode;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The app's settings, read once from assets/configuration.json, and the live-stream feed last
 * fetched.
 */
public class HurricanesConfiguration {
    private static final String SETTINGS_FILE = "configuration.json";
    /**
     * Made by the first getInstance call and shared by every caller after that.
     */
    private static HurricanesConfiguration sInstance;

    @JsonProperty("landingUrl")
    private String landingUrl;
    @JsonProperty("liveStreamUrl")
    private String liveStreamUrl;
    @JsonProperty("contentCardsUrl")
    private String contentCardsUrl;
    @JsonProperty("planPrepareUrl")
    private String planPrepareUrl;
    @JsonProperty("weatherNewsUrl")
    private String weatherNewsUrl;
    @JsonProperty("adTag")
    private String adTag;
    @JsonProperty("imaAdTagTemplate")
    private String imaAdTagTemplate;
    @JsonProperty("preRollFrequency")
    private int preRollFrequency;
    @JsonProperty("gaTrackingId")
    private String gaTrackingId;
    @JsonProperty("carnivalSdkKey")
    private String carnivalSdkKey;
    @JsonProperty("pushChannels")
    private List<String> pushChannels;
    @JsonProperty("appRateCount")
    private int appRateCount;
    @JsonProperty("tropicalMap")
    private MapNode tropicalMap;
    @JsonProperty("localRadarMap")
    private MapNode localRadarMap;

    /**
     * Not read from the settings; it holds whatever setLiveStreamResponse last stored, and is null
     * before that.
     */
    private String liveStreamResponse;
    private GoogleEventTracker gaTracker;

    /**
     * Synchronized, so two threads that call it first at the same moment still get the same
     * object.
     */
    public static synchronized HurricanesConfiguration getInstance() {
        if (sInstance == null) {
            sInstance = new HurricanesConfiguration();
        }
        return sInstance;
    }

    /** Reads the settings that ship with the app and starts the analytics tracker. */
    public void load(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            // readerForUpdating writes the parsed values into this object rather than making a new
            // one, so callers who already hold the instance see them; keys the file lacks leave
            // their fields as they were.
            new ObjectMapper().readerForUpdating(this).readValue(in);
        }
        // Built after the read because it needs the tracking id from the file; if the read throws,
        // no new tracker is made.
        gaTracker = new GoogleEventTracker(context, gaTrackingId);
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getLiveStreamUrl() {
        return liveStreamUrl;
    }

    public String getContentCardsUrl() {
        return contentCardsUrl;
    }

    public String getmPlanPrepareUrl() {
        return planPrepareUrl;
    }

    public String getmWeatherNewsUrl() {
        return weatherNewsUrl;
    }

    public String getmAdTag() {
        return adTag;
    }

    /** A format string that takes the ad tag. */
    public String getAdIMAURL() {
        return imaAdTagTemplate;
    }

    /** A play gets a pre-roll when the pre-roll count is 0 or a multiple of this. */
    public int getAdFREQUENCYMAXENGAGE() {
        return preRollFrequency;
    }

    public String getCarnivalSDKKey() {
        return carnivalSdkKey;
    }

    public List<String> getPushChannels() {
        return pushChannels;
    }

    /** The storm page visit at which the app asks once to be rated. */
    public int getAppRateCount() {
        return appRateCount;
    }

    public MapNode getTropicalMap() {
        return tropicalMap;
    }

    public MapNode getLocalRadarMap() {
        return localRadarMap;
    }

    public String getLiveStreamResponse() {
        return liveStreamResponse;
    }

    public void setLiveStreamResponse(String liveStreamResponse) {
        this.liveStreamResponse = liveStreamResponse;
    }

    public GoogleEventTracker getGaTracker() {
        return gaTracker;
    }
}
