package com.belnotra.androidhurricanesapp.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/** One tab of a storm: its title, its nodes and, for the forecast cone, a storm surge image. */
public class StormTabs {
    @JsonProperty("stormTabName")
    private String stormTabName;
    @JsonProperty("stormSurgeSrc")
    private String stormSurgeSrc;
    @JsonProperty("stormNodes")
    private List<StormNodes> stormNodes;

    public StormTabs() {
    }

    /** A page tab in the form of a storm tab, with the same nodes, so one adapter shows both. */
    public StormTabs(PageTabResponse pageTab) {
        stormTabName = pageTab.getTabName();
        stormNodes = new ArrayList<>();
        if (pageTab.getPageTabNodes() != null) {
            for (PageNodeResponse node : pageTab.getPageTabNodes()) {
                stormNodes.add(new StormNodes(node));
            }
        }
    }

    public String getStormTabName() {
        return stormTabName;
    }

    public String getStormSurgeSrc() {
        return stormSurgeSrc;
    }

    public List<StormNodes> getstormNodes() {
        return stormNodes;
    }
}
