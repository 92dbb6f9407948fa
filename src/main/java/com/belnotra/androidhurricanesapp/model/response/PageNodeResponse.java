package com.belnotra.androidhurricanesapp.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One node of a page tab. The node type is a String ("image" or "text") or, for a map, an object
 * holding a "map" entry.
 */
public class PageNodeResponse {
    @JsonProperty("nodeType")
    private Object nodeType;
    @JsonProperty("nodeText")
    private String nodeText;
    @JsonProperty("nodeSrc")
    private String nodeSrc;
    @JsonProperty("loopImages")
    private List<String> loopImages;

    public Object getNodeType() {
        return nodeType;
    }

    public String getNodeText() {
        return nodeText;
    }

    public String getNodeSrc() {
        return nodeSrc;
    }

    public List<String> getLoopImages() {
        return loopImages;
    }
}
