package com.belnotra.androidhurricanesapp.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/** A page of the landing feed, such as "Tropics", with its header and tabs. */
public class PageResponse {
    @JsonProperty("name")
    private String name;
    @JsonProperty("header")
    private String header;
    @JsonProperty("subHeader")
    private String subHeader;
    @JsonProperty("pageTabs")
    private List<PageTabResponse> pageTabs;

    public String getName() {
        return name;
    }

    public String getHeader() {
        return header;
    }

    public String getSubHeader() {
        return subHeader;
    }

    public List<PageTabResponse> getPageTabs() {
        return pageTabs;
    }
}
