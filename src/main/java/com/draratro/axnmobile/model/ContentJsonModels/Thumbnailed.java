package com.draratro.axnmobile.model.ContentJsonModels;

/**
 * MPXFeedItem builds new Images per call. TVShowItem and VideoItem return the stored instance.
 */
public interface Thumbnailed
{
    BaseItem.Images getImages();
}
