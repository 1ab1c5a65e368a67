/*
 * Calls the feed code directly, with no screens: FeedService.parseItems, the CacheService content
 * cache, Utilities.generatePhoneLayoutThumbnails and the pages' publish checks. All JSON is built
 * from strings. page() gives a content API answer made of a paging header object followed by
 * items. newsPage() gives a feed page with extra fields appended. pin() and ad() give the pinned
 * entries and ads, with times in seconds relative to NOW. The CMS Gson reads those seconds as
 * dates, so every window check runs against the current clock.
 */
package com.draratro.axnmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draratro.axnmobile.model.AppJsonModels.AboutPage;
import com.draratro.axnmobile.model.AppJsonModels.FeedPage;
import com.draratro.axnmobile.model.ContentJsonModels.FeedMeta;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.AdThumbnail;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.model.Thumbnails.HeaderThumbnail;
import com.draratro.axnmobile.services.CacheService;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.utils.CreatedComparator;
import com.draratro.axnmobile.utils.Utilities;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The rules the feeds rest on: paging from the content API's header, the refreshed first page
 * merged into the disk cache, the slots of pinned items and ads, and the publish window of pages.
 */
public class RulesOfFeedsTest extends AppTestBase {

    /** Parses CMS JSON as the app does: dates in seconds. */
    private static final Gson CMS = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong() * 1000))
            .create();
    /**
     * Seconds, matching the CMS deserializer, which multiplies by 1000. Offsets of ±3600 put an
     * entry one hour into the past or the future.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void pagingEndsOnTheLastPageOfTheContentApi() {
        // parseItems updates the paging state of the FeedMeta it is given, so each feed needs its
        // own.
        FeedMeta meta = new FeedMeta(FeedService.SortBy.CREATED, "DESC", null, null, newsPage(""));
        List<GeneralContentWrapper> first = FeedService.parseItems(page(0, 2, 1000, 3), false, true, meta, 1);
        assertEquals(Arrays.asList("Story 1000", "Story 1001", "Story 1002"), titles(first));
        // Story 1000 is created at 1765000000 − (1000 − 1000) seconds, which becomes 1765000000000
        // ms.
        assertEquals(new Date(1765000000000L), first.get(0).getPublishDate());
        assertFalse(meta.isAllFetched());

        // currentPage 1 of 2 is the last page when counting from zero, so paging ends here.
        FeedService.parseItems(page(1, 2, 1003, 1), false, true, meta, 1);
        assertTrue(meta.isAllFetched());

        FeedMeta empty = new FeedMeta(FeedService.SortBy.CREATED, "DESC", null, null, newsPage(""));
        // An answer with no pages marks the feed as fully fetched on the very first call.
        FeedService.parseItems(page(0, 0, 0, 0), false, true, empty, 1);
        assertTrue(empty.isAllFetched());
    }

    @Test
    public void refreshedStoriesGoFirstInTheCacheWhichKeepsItsLength() {
        FeedMeta meta = new FeedMeta(FeedService.SortBy.CREATED, "DESC", null, null, newsPage(""));
        CacheService cache = CacheService.getInstance(app);
        // The cache first holds three stories, 1001 to 1003. Prepending 1000 puts it first and
        // drops 1003, so the length stays at 3.
        cache.writeContentCache("news", FeedService.parseItems(page(0, 1, 1001, 3), false, true, meta, 1));
        cache.prependToContentCache("news", FeedService.parseItems(page(0, 1, 1000, 1), false, true, meta, 1));
        assertEquals(Arrays.asList("Story 1000", "Story 1001", "Story 1002"), titles(cache.readContentCache("news")));
    }

    @Test
    public void publishedPinsAndAdsTakeTheirSlotsAndKeepThemThroughTheDateSorts() {
        // Only Quiz (position 1) and one ad are inside their windows. Old poll has ended, Coming
        // soon has not started yet, and old-ad has expired.
        FeedPage page = newsPage(", \"pinnedContents\": ["
                + pin(1, "Quiz", NOW - 3600, null) + ", " + pin(3, "Old poll", NOW - 7200, NOW - 3600) + ", "
                + pin(4, "Coming soon", NOW + 3600, null) + "], \"adContents\": ["
                + ad("old-ad", NOW - 7200, NOW - 3600) + ", " + ad("ad", NOW - 3600, null) + "]");
        FeedMeta meta = new FeedMeta(FeedService.SortBy.CREATED, "DESC", null, null, page);
        // Eight stories, 1000 to 1007, newest first.
        List<GeneralContentWrapper> stories = FeedService.parseItems(page(0, 1, 1000, 8), false, true, meta, 1);

        List<ContentThumbnail> rows = Utilities.generatePhoneLayoutThumbnails(app, page.getPublicAdContents(),
                page.getPublicPinnedContents(), stories, true, true, true, true, null);
        // The header takes row 0. Quiz lands at row 2, after the first story. The live ad takes
        // row 6. Neither the ended nor the future pin appears.
        List<String> expected = Arrays.asList("HEADER", "Story 1000", "Quiz", "Story 1001", "Story 1002",
                "Story 1003", "AD", "Story 1004", "Story 1005", "Story 1006", "Story 1007");
        assertEquals(expected, rowTitles(rows));
        assertTrue(rows.get(0) instanceof HeaderThumbnail);
        assertTrue(rows.get(2).isPinned());
        assertEquals("http://h/ad", ((AdThumbnail) rows.get(6)).getTarget());

        // The list adapter sorts by date again: rows without an item count as equal and stay.
        rows.sort(new CreatedComparator());
        assertEquals(expected, rowTitles(rows));
    }

    @Test
    public void aPinImageWithoutARevisionStillGetsItsSizedAddress() {
        FeedPage page = newsPage(", \"pinnedContents\": [{\"position\": 1, \"pinnedType\": \"page\", \"size\": \"L\", "
                + "\"targetType\": \"url\", \"target\": \"http://h/1\", \"title\": \"Quiz\", \"publishDate\": " + (NOW - 3600)
                + ", \"image\": {\"url\": \"http://h/quiz.png\", \"path\": \"http://h/quiz\", \"maxResolution\": \"xxxhdpi\", \"extension\": \"png\"}}]");
        // With no revision, the address is the image path, the density folder, the extension and a
        // trailing "?" with nothing after it.
        assertEquals("http://h/quiz/mdpi.png?", page.getPublicPinnedContents().get(0).getThumbnailUrl(app));
    }

    @Test
    public void pagesArePublishedOnlyInsideTheirWindow() {
        // A start in the past is enough when there is no end. A window that holds now passes. An
        // ended window, a future start or a feed page with no publishDate all fail.
        assertTrue(newsPage(", \"publishDate\": " + (NOW - 3600)).isPublished());
        assertTrue(newsPage(", \"publishDate\": " + (NOW - 3600) + ", \"unpublishDate\": " + (NOW + 3600)).isPublished());
        assertFalse(newsPage(", \"publishDate\": " + (NOW - 7200) + ", \"unpublishDate\": " + (NOW - 3600)).isPublished());
        assertFalse(newsPage(", \"publishDate\": " + (NOW + 3600)).isPublished());
        assertFalse(newsPage("").isPublished());
        // The about page has no dates at all and is still published.
        assertTrue(CMS.fromJson("{\"type\": \"about\", \"pageHash\": \"about\", \"title\": \"About\"}", AboutPage.class).isPublished());
    }

    /**
     * The extra text goes just before the closing brace, so it must be empty or begin with a
     * comma.
     */
    private static FeedPage newsPage(String more) {
        return CMS.fromJson("{\"type\": \"feed\", \"pageHash\": \"news\", \"title\": \"News\", "
                + "\"contentTypes\": {\"1\": [\"news\"]}" + more + "}", FeedPage.class);
    }

    /**
     * The position also goes into the target address. A null unpublish leaves that field out.
     */
    private static String pin(int position, String title, long publish, Long unpublish) {
        return "{\"position\": " + position + ", \"pinnedType\": \"page\", \"size\": \"L\", \"targetType\": \"url\", "
                + "\"target\": \"http://h/" + position + "\", \"title\": \"" + title + "\", \"publishDate\": " + publish
                + (unpublish == null ? "" : ", \"unpublishDate\": " + unpublish) + "}";
    }

    private static String ad(String target, long publish, Long unpublish) {
        return "{\"targetType\": \"url\", \"target\": \"http://h/" + target + "\", \"publishDate\": " + publish
                + (unpublish == null ? "" : ", \"unpublishDate\": " + unpublish) + "}";
    }

    /** A content API answer: the paging header, then news items "Story <id>", newest first. */
    private static String page(int current, int pages, int first, int count) {
        // The count is 0 when there are no pages and 10 otherwise, and itemsPerPage is fixed at 3.
        StringBuilder answer = new StringBuilder("[{\"count\": " + (pages == 0 ? 0 : 10) + ", \"pages\": " + pages
                + ", \"itemsPerPage\": 3, \"currentPage\": " + current + "}");
        for (int id = first; id < first + count; id++) {
            // created goes down one second per id, so the items come out newest first: 1000 has
            // 1765000000 and 1001 has 1764999999.
            answer.append(", {\"id\": \"").append(id).append("\", \"type\": \"news\", \"title\": \"Story ").append(id)
                    .append("\", \"created\": ").append(1765000000 - (id - 1000)).append("}");
        }
        return answer.append("]").toString();
    }

    private static List<String> titles(List<GeneralContentWrapper> items) {
        List<String> titles = new ArrayList<>();
        for (GeneralContentWrapper item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static List<String> rowTitles(List<ContentThumbnail> rows) {
        List<String> titles = new ArrayList<>();
        for (ContentThumbnail row : rows) {
            titles.add(row.getTitle());
        }
        return titles;
    }
}
