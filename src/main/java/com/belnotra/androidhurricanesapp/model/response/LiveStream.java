package com.belnotra.androidhurricanesapp.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/** The landing feed's live stream flag, "true" (any case) while the station streams. */
public class LiveStream {
    @JsonProperty("liveStreamActive")
    private String liveStreamActive;

    public String getLiveStreamActive() {
        return liveStreamActive;
    }
}
