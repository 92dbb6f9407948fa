package com.belnotra.androidhurricanesapp.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The landing feed: the active storms, the pages (such as "Tropics" and "WatchesWarnings"), the
 * in-app notifications, the live stream flag and the station's call letters.
 */
public class LandingResponse {
    @JsonProperty("stationCallLetters")
    private String stationCallLetters;
    @JsonProperty("storms")
    private List<StormResponse> stormResponse;
    @JsonProperty("pages")
    private List<PageResponse> pages;
    @JsonProperty("notifications")
    private List<Notification> notifications;
    @JsonProperty("livestream")
    private LiveStream livestream;

    public String getStationCallLetters() {
        return stationCallLetters;
    }

    public List<StormResponse> getStormResponse() {
        return stormResponse;
    }

    public List<PageResponse> getPages() {
        return pages;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public LiveStream getLivestream() {
        return livestream;
    }
}
