package com.belnotra.androidhurricanesapp.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A storm of the landing feed. Its priority lists the call letters of the stations that show it
 * first.
 */
public class StormResponse {
    @JsonProperty("id")
    private String id;
    @JsonProperty("priority")
    private List<String> priority;
    @JsonProperty("header")
    private String header;
    @JsonProperty("subHeader")
    private String subHeader;
    @JsonProperty("stormTabs")
    private List<StormTabs> stormTabs;

    public String getId() {
        return id;
    }

    public List<String> getPriority() {
        return priority;
    }

    public String getHeader() {
        return header;
    }

    public String getSubHeader() {
        return subHeader;
    }

    public List<StormTabs> getStormTabs() {
        return stormTabs;
    }
}
