package com.belnotra.androidhurricanesapp.model.wLivestream;

import java.util.List;

/** The live-stream feed: its assets, read with Gson. */
public class WLivestream {
    private List<Asset> assets;

    public List<Asset> getAssets() {
        return assets;
    }
}
