/*
 * Builds a content list from the test data file, runs it through FeedService.parseItems, and
 * checks by id that each item got its type and its typed fields: episode and season, publish date,
 * article body, gallery pictures and video collection.
 */
package com.draratro.axnmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.FeedService;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Content API lists are read into the item class of each type, with dates in epoch seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentParsingTest {

    @Test
    public void everyItemTypeIsReadIntoItsOwnModel() throws Exception {
        String items = new String(Files.readAllBytes(Paths.get("stubs/data/content/1.json")), StandardCharsets.UTF_8);
        // The data file holds a bare JSON array. It is trimmed so that the first character is its
        // bracket, and substring(1) drops that bracket, which leaves the same items with a paging
        // object put in front of them.
        String list = "[{\"count\":0,\"pages\":1}," + items.trim().substring(1);
        List<GeneralContentWrapper> parsed = FeedService.parseItems(list, false, false, null, 1);

        Map<String, GeneralContentWrapper> byId = new HashMap<>();
        for (GeneralContentWrapper item : parsed) {
            byId.put(item.getId(), item);
        }
        // byId keeps one entry per id, so equal counts mean no item was dropped and no two items
        // share an id.
        assertEquals(JsonParser.parseString(items).getAsJsonArray().size(), byId.size());
        assertEquals(FeedService.ContentType.VIDEO, byId.get("102").getContentType());
        assertEquals(1, byId.get("102").getEpisode());
        assertEquals(2, byId.get("102").getSeason());
        // The date is kept in milliseconds: a value given in seconds is multiplied by 1000, so
        // 1765800000 becomes 1765800000000.
        assertEquals(1765800000000L, byId.get("102").getPublishDate().getTime());
        assertTrue(byId.get("201").getBody().startsWith("<p>The crew returns"));
        assertEquals(3, byId.get("301").getGalleryItems().size());
        assertEquals(FeedService.ContentType.MOVIE, byId.get("401").getContentType());
        assertEquals(FeedService.ContentType.SERIES, byId.get("402").getContentType());
        assertEquals(FeedService.ContentType.VIDEO_COLLECTION, byId.get("300").getContentType());
        assertEquals("Best of Night Patrol", byId.get("300").getVideoCollection().getTitle());
    }
}
