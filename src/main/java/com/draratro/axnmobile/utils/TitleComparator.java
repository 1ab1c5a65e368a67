/*
 * Orders content thumbnails by title using the default locale's Collator at SECONDARY strength, so
 * accent differences count but case differences do not. Any exception, such as from a null title,
 * is logged and treated as equal.
 */
package com.draratro.axnmobile.utils;

import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;

import java.text.Collator;
import java.util.Comparator;

import timber.log.Timber;

public class TitleComparator implements Comparator<ContentThumbnail> {
  private Collator mCollator;
  public TitleComparator() {
    mCollator = Collator.getInstance();
    mCollator.setStrength(Collator.SECONDARY);
  }
  @Override
  public int compare(ContentThumbnail c1, ContentThumbnail c2) {

    try {
      return mCollator.compare(c1.getTitle(), c2.getTitle());
    } catch (Exception e) {
      Timber.e(e);
      return 0;
    }
  }
}
