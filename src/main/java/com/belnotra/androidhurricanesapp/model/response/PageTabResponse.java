package com.belnotra.androidhurricanesapp.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/** One tab of a page: its title and its nodes. */
public class PageTabResponse {
    @JsonProperty("tabName")
    private String tabName;
    @JsonProperty("pageTabNodes")
    private List<PageNodeResponse> pageTabNodes;

    public String getTabName() {
        return tabName;
    }

    public List<PageNodeResponse> getPageTabNodes() {
        return pageTabNodes;
    }
}
