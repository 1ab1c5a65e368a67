package com.draratro.axnmobile.model.AppJsonModels;

/**
 * One entry of the CMS "showList" (tvshow endpoint). It is turned into a partially loaded
 * ContentJsonModels.TVShowItem, whose id is the last path segment of the uri.
 */
public class TVShowItem {

    private String uri;
    private String title;
    private String thumbnailURL;
    private String description;

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public String getDescription() {
        return description;
    }
}
