package com.belnotra.androidhurricanesapp.model.wLivestream;

/** One stream of the live-stream feed: its title, thumbnail image and stream URL. */
public class Asset {
    private String title;
    private String image;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
