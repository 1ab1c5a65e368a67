package com.draratro.axnmobile.model.AppJsonModels;

import com.draratro.axnmobile.services.FeedService;

import java.util.List;

/**
 * Model interface for page of type feed.
 */
public interface Feed extends BasicDesign, AdvertisingSpace {

    List<FeedService.ContentType> getContentTypes();

    /**
     * In FeedPage and HomeFeedPage this is derived from getContentTypes() on each call.
     */
    BasePage.MainContentType getMainContentType();

    List<PinnedContent> getPinnedContents();

    List<PinnedContent> getPublicPinnedContents();

    List<String> getTagInclude();

    List<String> getTagExclude();

    /**
     * Gets a hash used to identify page identity.
     *
     * @return page hash
     */
    String getPageHash();
}
