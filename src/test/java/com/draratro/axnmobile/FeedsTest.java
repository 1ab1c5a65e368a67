package com.draratro.axnmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.fragments.ContentSubpageFragment;
import com.draratro.axnmobile.ui.fragments.HomeFragment;
import com.draratro.axnmobile.ui.fragments.ScheduleFragment;
import com.draratro.axnmobile.ui.fragments.TwoModeContentSubpageFragment;
import com.draratro.axnmobile.ui.fragments.search.SearchFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;

/**
 * The feeds: the home page with its carousel and tabs, feed lists with paging, refresh and disk
 * cache, the videos page with its filter, the three-block page, search, and pinned items and ads.
 */
public class FeedsTest extends AppTestBase {

    /**
     * Set only by tests that call `serveCopyOfData`; `writeData` writes into its data directory,
     * so calling it while this is still null throws a NullPointerException.
     */
    private StandInServer ownServer;

    @Test
    public void homePageShowsCarouselAndTabsAndFollowsTheCarouselTargets() {
        HomeActivity home = startApp();
        View page = shownFragment(home).getView();
        RecyclerView carousel = page.findViewById(R.id.offersPager);
        TabLayout tabs = page.findViewById(R.id.tabs);
        ViewPager pager = page.findViewById(R.id.feedPager);

        // One tab per published home-slider page; the unpublished "Archive" page has none.
        List<String> tabTitles = new ArrayList<>();
        // Texts go through `String.valueOf`, so a tab without text would show up as "null" in the
        // comparison rather than failing here.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTitles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("News", "Videos"), tabTitles);

        // Slides in position order; the classic slide (position 0, so last) shows its fetched item.
        waitUntil("the first slide", () -> visibleTexts(carousel).contains("Tonight on Channel One"));
        // Index 2 is the last of the three slides; scrolling there lays it out so its fetched
        // title can appear.
        showCarouselItem(carousel, 2);
        waitUntil("the classic slide's title", () -> visibleTexts(carousel).contains("Night Patrol"));

        // The series description on the detail page proves the item behind the slide was fetched,
        // not just the slide's own title.
        showCarouselItem(carousel, 2).performClick();
        waitUntil("the series detail", () -> shownFragment(home) instanceof ContentSubpageFragment);
        assertTrue(visibleTexts(shownFragment(home).getView()).contains("The cops of the night shift keep the city safe."));
        home.onBackPressed();
        waitUntil("the home page again", () -> shownFragment(home) instanceof HomeFragment);

        showCarouselItem(carousel, 1).performClick();
        // A link slide starts an external VIEW intent rather than swapping fragments; the shadow
        // application records it for inspection.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.base() + "/pages/offer.html", browser.getDataString());

        // Back walks the tab history before leaving the page.
        tabs.getTabAt(1).select();
        waitUntil("the videos tab", () -> pager.getCurrentItem() == 1);
        // With tab 1 selected, back only moves the pager to tab 0 and the home fragment stays
        // shown.
        home.onBackPressed();
        waitUntil("the news tab", () -> pager.getCurrentItem() == 0);
        assertTrue(shownFragment(home) instanceof HomeFragment);

        showCarouselItem(carousel, 0).performClick();
        waitUntil("the schedule page", () -> shownFragment(home) instanceof ScheduleFragment);
    }

    @Test
    public void feedListLoadsTheNextPagesWhileScrolling() throws IOException {
        // A private copy of the data is needed because this test replaces the news file before the
        // app first reads it.
        ownServer = serveCopyOfData();
        // Sixty stories, ids 1000 to 1059.
        writeData("content/1.json", newsItems(1000, 60));
        HomeActivity home = startApp();
        chooseInDrawer(home, "News");
        RecyclerView list = shownFragment(home).getView().findViewById(R.id.recyclerList);
        waitUntil("the first stories", () -> visibleTexts(list).contains("Story 1000"));
        // Item count after the first page, used to show that scrolling added rows.
        int shownFirst = list.getAdapter().getItemCount();

        // The list is scrolled to its end on every poll, because each scroll can trigger the next
        // page and grow the count; the wait only ends when Story 1059, the sixtieth, is visible.
        waitUntil("the last story", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return visibleTexts(list).contains("Story 1059");
        });
        assertTrue(list.getAdapter().getItemCount() > shownFirst);
        List<String> pages = new ArrayList<>();
        for (StandInServer.Request request : ownServer.requests()) {
            // Only requests for exactly the news type count, so requests for other feeds are left
            // out.
            if (request.path.endsWith("content.json") && request.params("types[]").equals(Arrays.asList("news"))) {
                // With 50 per page, 60 stories need two pages: page 0 holds ids 1000 to 1049 and
                // page 1 holds ids 1050 to 1059.
                assertEquals("50", request.param("limit"));
                pages.add(request.param("page"));
            }
        }
        // Page 0, then page 1, and nothing past the last page (a repeat may come from a page open).
        assertEquals(Arrays.asList("0", "1"), pages.stream().distinct().collect(Collectors.toList()));
    }

    @Test
    public void pullToRefreshPutsNewStoriesOnTopAndTheNextOpenShowsThemFromTheCache() throws Exception {
        ownServer = serveCopyOfData();
        HomeActivity home = startApp();
        chooseInDrawer(home, "News");
        RecyclerView list = shownFragment(home).getView().findViewById(R.id.recyclerList);
        waitUntil("the stories", () -> visibleTexts(list).contains("Deadline wins best drama"));

        String items = new String(Files.readAllBytes(ownServer.data().toPath().resolve("content/1.json")), StandardCharsets.UTF_8);
        // The bracket is escaped because `replaceFirst` takes a regex; the first `[` is the
        // array's opening, so story 207 becomes its first element.
        writeData("content/1.json", items.replaceFirst("\\[", "[{\"id\": \"207\", \"type\": \"news\", "
                + "\"title\": \"Season three starts in May\", \"uri\": \"{base}/api/1/content/207\", "
                + "\"created\": 1766000000, \"tags\": [], \"shortDescription\": \"Mark the date.\"},"));
        // Size of the request log before the refresh, so only requests made after it are checked.
        int before = ownServer.requests().size();
        pullToRefresh(shownFragment(home));
        waitUntil("the new story", () -> visibleTexts(list).contains("Season three starts in May"));
        List<String> texts = visibleTexts(list);
        assertTrue(texts.indexOf("Season three starts in May") < texts.indexOf("Night Patrol renewed for a third season"));
        // The loading row must be gone once the refresh finishes.
        assertFalse(texts.contains("Loading new content…"));
        // A refresh has to fetch page 0 again.
        assertTrue(ownServer.requests().subList(before, ownServer.requests().size()).stream()
                .anyMatch(r -> r.path.endsWith("content.json") && "0".equals(r.param("page"))));

        // The server now has nothing: the next open shows the stories kept on disk.
        writeData("content/1.json", "[]");
        // Leaving News and opening it again builds a new feed fragment; with the server now
        // returning an empty array, the stories can only come from the disk cache.
        chooseInDrawer(home, "Home");
        chooseInDrawer(home, "News");
        // Looked up again because `list` belongs to the replaced fragment.
        RecyclerView reopened = shownFragment(home).getView().findViewById(R.id.recyclerList);
        waitUntil("the cached stories", () -> visibleTexts(reopened).contains("Season three starts in May"));
        texts = visibleTexts(reopened);
        assertTrue(texts.indexOf("Season three starts in May") < texts.indexOf("Night Patrol renewed for a third season"));
    }

    @Test
    public void videoTypeFilterChangesWhatTheVideosPageLists() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "Videos");
        RecyclerView list = shownFragment(home).getView().findViewById(R.id.recyclerList);
        waitUntil("the videos", () -> visibleTexts(list).contains("Deadline: Interview with the cast"));
        assertTrue(visibleTexts(list).contains("Night Patrol: Season 2 Trailer"));

        // The shadow calls the activity's options-item handling as a real menu tap would.
        shadowOf(home).clickMenuItem(R.id.action_filter);
        waitUntil("the filter drawer", () -> HomeActivity.getFilterDrawerFragment().isDrawerOpen());
        // The drawer's root view is its filter list; it takes the id of the drawer fragment.
        ListView filters = home.findViewById(R.id.filter_drawer);
        assertEquals(Arrays.asList("Behind the scenes", "Clip", "Interview", "Promo", "Trailer", "Web exclusive",
                "Movie", "Music video"), visibleTexts(filters));
        // The index in the visible texts serves as the list position and child index, which only
        // holds while all eight filters are laid out from the top.
        int trailer = visibleTexts(filters).indexOf("Trailer");
        filters.performItemClick(filters.getChildAt(trailer), trailer, trailer);
        // Taken before tapping done, so the request found below is the refetch with the filter.
        int before = server.requests().size();
        home.findViewById(R.id.filter_done).performClick();

        waitUntil("the filtered list", () -> !visibleTexts(list).contains("Deadline: Interview with the cast"));
        assertTrue(visibleTexts(list).contains("Night Patrol: Season 2 Trailer"));
        // `get()` throws when no feed request followed the filter, which fails the test.
        StandInServer.Request request = server.requests().subList(before, server.requests().size()).stream()
                .filter(r -> r.path.endsWith("content.json")).findFirst().get();
        // The chosen label is sent as the only `terms[]` value.
        assertEquals(Arrays.asList("Trailer"), request.params("terms[]"));
    }

    @Test
    public void videosPageWithoutVideoTypesSaysItHasNothingToShow() throws IOException {
        // Relative path, so it resolves against the test's working directory.
        String gb = new String(Files.readAllBytes(Paths.get("stubs/data/instance/gb.json")), StandardCharsets.UTF_8);
        // The trailing comma and space go too, so the JSON stays valid; if the text did not match
        // exactly, `replace` would change nothing.
        serveDataWith("instance/gb.json", gb.replace("\"videoTypes\": {\"1\": [\"trailers\", \"full\"]}, ", ""));
        HomeActivity home = startApp();
        chooseInDrawer(home, "Videos");
        waitUntil("the empty page", () -> visibleTexts(shownFragment(home).getView()).contains("Nothing to show here."));
    }

    @Test
    public void threeBlockPageShowsItsBlocksAboveTheFeed() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "Spotlight");
        View page = shownFragment(home).getView();
        waitUntil("the blocks", () -> visibleTexts(page).contains("Latest"));
        List<String> texts = visibleTexts(page);
        // The collection block with the collection's videos, then the newest items of the feed.
        assertTrue(texts.indexOf("Collection") < texts.indexOf("Night Patrol S2E1: Blackout"));
        assertTrue(texts.indexOf("Latest") < texts.indexOf("Night Patrol renewed for a third season"));

        clickText(page, "Night Patrol renewed for a third season");
        // A news item opens the two-mode detail page; the second wait lets its article load.
        waitUntil("the news detail", () -> shownFragment(home) instanceof TwoModeContentSubpageFragment);
        waitUntil("the article", () -> visibleTexts(shownFragment(home).getView()).contains("Night Patrol renewed for a third season"));
    }

    @Test
    public void searchFromTheActionBarListsResultsAndTabsPerType() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "News");
        shadowOf(home).clickMenuItem(R.id.action_search);
        waitUntil("the search page", () -> shownFragment(home) instanceof SearchFragment);
        View page = shownFragment(home).getView();

        // A two-letter query shows the info message.
        HomeActivity.getSearchView().setQuery("ab", false);
        waitUntil("the info message", () -> page.findViewById(R.id.info_message).getVisibility() == View.VISIBLE);

        // A query with no matches shows the empty message.
        HomeActivity.getSearchView().setQuery("Nothing like this", false);
        waitUntil("the empty message", () -> page.findViewById(R.id.empty_message).getVisibility() == View.VISIBLE);

        // Marks the log so only the search request for "Night" is inspected.
        int before = server.requests().size();
        HomeActivity.getSearchView().setQuery("Night", false);
        waitUntil("the results", () -> visibleTexts(page).contains("Night Patrol renewed for a third season"));
        assertTrue(visibleTexts(page).contains("Night Patrol: Season 2 Trailer"));
        assertFalse(visibleTexts(page).contains("Deadline wins best drama"));
        StandInServer.Request request = server.requests().subList(before, server.requests().size()).stream()
                .filter(r -> r.path.endsWith("content.json")).findFirst().get();
        assertEquals("Night", request.param("search"));
        // One search request asks for all three types at once.
        assertEquals(Arrays.asList("news", "video", "gallery"), request.params("types[]"));

        // Switching to the full results view brings up the per-type tabs.
        page.findViewById(R.id.show_all).performClick();
        ViewPager pager = page.findViewById(R.id.feedPager);
        waitUntil("the result tabs", () -> visibleTexts(page.findViewById(R.id.tabs))
                .equals(Arrays.asList("All", "News", "Videos", "Galleries")));
        ((TabLayout) page.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil("the news tab", () -> pager.getCurrentItem() == 1);
        // Asks the adapter for the fragment at position 1 to read the News tab's own list.
        List<String> news = visibleTexts(((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView());
        assertTrue(news.contains("Night Patrol renewed for a third season"));
        assertFalse(news.contains("Night Patrol: Season 2 Trailer"));
    }

    @Test
    public void newsPageShowsThePublishedPinAndAdInTheirSlots() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "News");
        RecyclerView list = shownFragment(home).getView().findViewById(R.id.recyclerList);
        waitUntil("the stories", () -> visibleTexts(list).contains("Deadline wins best drama"));

        // Row 0 is the header; the pin takes slot 2 and the ad slot 5, the expired ones none.
        List<List<String>> rows = new ArrayList<>();
        // `row` scrolls each position into layout first, so rows below the first screen are read
        // too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(visibleTexts(row(list, i)));
        }
        // The header row is skipped, so index 2 here is list row 3, the pin, and index 5 is list
        // row 6, the ad, which shows no text and so reads as null.
        assertEquals(Arrays.asList("Night Patrol renewed for a third season", "Deadline wins best drama",
                "Take the Night Patrol quiz", "Summer line-up announced", "Casting call for a new series", null,
                "Award season: our nominees", "App update brings reminders"), firstTexts(rows.subList(1, rows.size())));

        row(list, 3).performClick();
        assertEquals(server.base() + "/pages/quiz.html",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Row 6 is the ad slot traced above.
        row(list, 6).performClick();
        assertEquals(server.base() + "/pages/ad.html",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /**
     * Scrolls to the slide, then waits until a holder exists, since layout happens later on the
     * main looper; returns the holder's view for clicking or reading.
     */
    private View showCarouselItem(RecyclerView carousel, int position) {
        carousel.scrollToPosition(position);
        waitUntil("the slide " + position, () -> carousel.findViewHolderForAdapterPosition(position) != null);
        return carousel.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Offset 0 puts the row at the top so it gets laid out; the cast throws ClassCastException if
     * the list uses another layout manager.
     */
    private View row(RecyclerView list, int position) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        waitUntil("the row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A row without any text yields null, which keeps each row's slot in the result.
     */
    private static List<String> firstTexts(List<List<String>> rows) {
        List<String> first = new ArrayList<>();
        for (List<String> row : rows) {
            first.add(row.isEmpty() ? null : row.get(0));
        }
        return first;
    }

    /** The user pulls the list down: the refresh layout calls its listener. */
    private static void pullToRefresh(Fragment feed) throws ReflectiveOperationException {
        // Skips the gesture and calls the private listener field directly; a renamed field throws
        // NoSuchFieldException, and a missing listener throws a NullPointerException on
        // `onRefresh`.
        SwipeRefreshLayout swipe = feed.getView().findViewById(R.id.swipe_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Overwrites the file in `ownServer`'s data copy as UTF-8; later requests for it get the new
     * content.
     */
    private void writeData(String file, String content) throws IOException {
        Files.write(ownServer.data().toPath().resolve(file), content.getBytes(StandardCharsets.UTF_8));
    }

    /** News items "Story <id>", newest first. */
    private static String newsItems(int first, int count) {
        // A comma goes before every element but the first. `created` is 1765000000 minus the id,
        // so Story 1000 gets 1764999000 and Story 1059 gets 1764998941, which puts the lowest id
        // first as the newest; `{base}` is left in the URI as written.
        StringBuilder items = new StringBuilder("[");
        for (int id = first; id < first + count; id++) {
            items.append(id == first ? "" : ",").append("{\"id\": \"").append(id)
                    .append("\", \"type\": \"news\", \"title\": \"Story ").append(id)
                    .append("\", \"uri\": \"{base}/api/1/content/").append(id)
                    .append("\", \"created\": ").append(1765000000 - id).append(", \"tags\": []}");
        }
        return items.append("]").toString();
    }
}
