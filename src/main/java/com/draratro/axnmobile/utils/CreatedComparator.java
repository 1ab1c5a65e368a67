/*
 * Orders content thumbnails by their content item's publish date, newest first, by negating the
 * natural comparison. Any exception during the lookup or comparison is logged and treated as
 * equal.
 */
package com.draratro.axnmobile.utils;

import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;

import java.util.Comparator;

import timber.log.Timber;

public class CreatedComparator implements Comparator<ContentThumbnail> {
  @Override
  public int compare(ContentThumbnail c1, ContentThumbnail c2) {
    try {
      return c1.getContentItem().getPublishDate().compareTo(c2.getContentItem().getPublishDate()) * -1;
    } catch (Exception e) {
      Timber.e(e);
      return 0;
    }
  }
}
