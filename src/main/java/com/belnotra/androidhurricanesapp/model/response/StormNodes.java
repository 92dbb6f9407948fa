package com.belnotra.androidhurricanesapp.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One node of a storm tab. The node type is a String ("image" or "text") or, for a map, an object
 * holding a "map" entry.
 */
public class StormNodes {
    @JsonProperty("stormNodeType")
    private Object stormNodeType;
    @JsonProperty("stormNodeText")
    private String stormNodeText;
    @JsonProperty("stormNodeSrc")
    private String stormNodeSrc;
    @JsonProperty("loopImages")
    private List<String> loopImages;

    public StormNodes() {
    }

    StormNodes(PageNodeResponse node) {
        stormNodeType = node.getNodeType();
        stormNodeText = node.getNodeText();
        stormNodeSrc = node.getNodeSrc();
        loopImages = node.getLoopImages();
    }

    public Object getStormNodeType() {
        return stormNodeType;
    }

    public String getStormNodeText() {
        return stormNodeText;
    }

    public String getStormNodeSrc() {
        return stormNodeSrc;
    }

    public List<String> getLoopImages() {
        return loopImages;
    }
}
