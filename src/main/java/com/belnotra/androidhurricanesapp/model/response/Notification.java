/*
 * One in-app notification as Jackson reads it from the landing feed: its time-since text, message,
 * banner and image, all kept as strings and read through getters.
 */
package com.belnotra.androidhurricanesapp.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/** An in-app notification of the landing feed. */
public class Notification {
    @JsonProperty("timesince")
    private String timesince;
    @JsonProperty("text")
    private String text;
    @JsonProperty("banner")
    private String banner;
    @JsonProperty("image")
    private String image;

    public String getTimesince() {
        return timesince;
    }

    public String getText() {
        return text;
    }

    public String getBanner() {
        return banner;
    }

    public String getImage() {
        return image;
    }
}
