package com.belnotra.androidhurricanesapp.view;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/** An in-app content card from the content-cards feed, which is a JSON array of cards. */
public class BrazeContentCard {
    private String title;
    private String description;
    private String imageUrl;
    private String url;

    public static List<BrazeContentCard> parse(String json) {
        return Arrays.asList(new Gson().fromJson(json, BrazeContentCard[].class));
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
