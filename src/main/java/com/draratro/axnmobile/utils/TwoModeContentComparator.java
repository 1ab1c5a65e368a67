/*
 * Orders video items ascending by season, then by episode within a season. An item without episode
 * data counts as season 0, episode 0, so it sorts first. Any exception compares as equal.
 */
package com.draratro.axnmobile.utils;

import com.draratro.axnmobile.model.ContentJsonModels.VideoItem;

import java.util.Comparator;

public class TwoModeContentComparator implements Comparator<VideoItem> {

  @Override
  public int compare(VideoItem videoItem1, VideoItem videoItem2) {
    try {
      int episodeOne = videoItem1.getEpisode() == null ? 0 : videoItem1.getEpisode().getEpisodeNumber();
      int seasonOne = videoItem1.getEpisode() == null ? 0 : videoItem1.getEpisode().getSeasonNumber();
      int episodeTwo = videoItem2.getEpisode() == null ? 0 : videoItem2.getEpisode().getEpisodeNumber();
      int seasonTwo = videoItem2.getEpisode() == null ? 0 : videoItem2.getEpisode().getSeasonNumber();

      // Negating compare(two, one) equals compare(one, two). For example, S2E1 against S1E5
      // differs in season: compare(1, 2) is -1, negated to 1, so S2E1 sorts after S1E5.
      if (seasonTwo == seasonOne) {
        return Integer.compare(episodeTwo, episodeOne) * -1;
      }

      return Integer.compare(seasonTwo, seasonOne) * -1;

    } catch (Exception e) {
      return 0;
    }
  }
}
