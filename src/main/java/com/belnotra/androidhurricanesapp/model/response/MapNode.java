/*
 * Says which layer a map shows and where its camera points. It is Serializable so it can go into a
 * fragment's argument Bundle, which is how WSIMapFragment reads it.
 */
package com.belnotra.androidhurricanesapp.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** What a map shows: its layer and its camera (latitude, longitude, zoom). */
public class MapNode implements Serializable {
    @JsonProperty("layer")
    private String layer;
    @JsonProperty("latitude")
    private double latitude;
    @JsonProperty("longitude")
    private double longitude;
    @JsonProperty("zoom")
    private float zoom;

    public String getLayer() {
        return layer;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getZoom() {
        return zoom;
    }
}
