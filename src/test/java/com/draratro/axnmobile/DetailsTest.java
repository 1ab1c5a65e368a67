/*
 * Each test starts the app with startApp, opens a page from the navigation drawer, waits with
 * waitUntil until the test server's data shows, and then checks the visible texts, the adapter
 * rows and the requests the app sent. The private helpers support this: requested reads the
 * server's request log, rows and titles unwrap header adapters, and clickNear and touch tap views.
 * Where Robolectric lacks the touch or key path, pressBack and tapLink reach into framework or
 * library fields and methods by reflection. A test that changes the data calls serveDataWith
 * before startApp, so the app already points at the changed copy when it starts.
 */
package com.draratro.axnmobile;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.ui.FullScreenGalleryActivity;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.IndexableAbsListView;
import com.draratro.axnmobile.ui.fragments.AboutFragment;
import com.draratro.axnmobile.ui.fragments.ContentSubpageFragment;
import com.draratro.axnmobile.ui.fragments.FeedFragment;
import com.draratro.axnmobile.ui.fragments.PhoneVideoCollectionFragment;
import com.draratro.axnmobile.ui.fragments.TwoModeContentSubpageFragment;
import com.draratro.axnmobile.ui.fragments.WebViewFragment;
import com.draratro.axnmobile.ui.videoplayer.VideoPlayerActivity;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * The pages opened from the menu besides the feeds, and the detail pages opened from the lists:
 * video collections, videos, articles, galleries, movies and series, the TV shows A-Z, FAQ,
 * About and the in-app web view.
 */
public class DetailsTest extends AppTestBase {

    @Test
    public void collectionsPageShowsEachCollectionAndSeeAllOpensIt() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "Collections");
        View page = shownFragment(home).getView();
        // This waits for the last collection video in the expected list, so all eight texts are
        // present before subList(0, 8) is taken.
        waitUntil("the collection's videos", () -> visibleTexts(page).contains("Night Patrol S2E3: The Bridge"));
        // The collection's videos come from the CMS in the collection's order.
        assertTrue(requested("/web/api/2.0/collection", "channel_id", "1", "collection_id", "300"));
        assertEquals(asList("Best of Night Patrol", "All", "Night Patrol: Season 2 Trailer", "The night shift is back.",
                "Night Patrol S2E1: Blackout", "A blackout hits the city.", "Night Patrol S2E3: The Bridge", "Streamed through DPG."),
                visibleTexts(page).subList(0, 8));
        // The freshest videos below, newest first, as many as the preview count.
        ListView list = page.findViewById(R.id.listview);
        // titles reads positions 7 to 11 of the unwrapped adapter, which is five rows. It casts
        // each row to ContentThumbnail, so these positions must hold thumbnails.
        assertEquals(asList("Night Patrol: Season 2 Trailer", "Night Patrol S2E1: Blackout", "Night Patrol S2E2: Undercover",
                "Night Patrol S2E3: The Bridge", "Deadline: Interview with the cast"), titles(rows(list), 7, 12));

        // findViewById on the page returns the first all_button in the tree, which here is the
        // collection's own button.
        page.findViewById(R.id.all_button).performClick();
        waitUntil("the collection page", () -> shownFragment(home) instanceof TwoModeContentSubpageFragment
                && visibleTexts(shownFragment(home).getView()).contains("Watch the best moments"));
        AbsListView videos = shownFragment(home).getView().findViewById(R.id.listview);
        // All eight rows must be in the adapter before titles reads up to index 7. Position 3 is
        // left unchecked by the two assertions below.
        waitUntil("the videos and the related items", () -> videos.getAdapter() != null && rows(videos).getCount() == 8);
        assertTrue(visibleTexts(shownFragment(home).getView()).contains("Best of Night Patrol"));
        // Trailer first, then the episodes by number; then items related by the collection's tags,
        // without its own videos.
        assertEquals(asList("Night Patrol: Season 2 Trailer", "Night Patrol S2E1: Blackout", "Night Patrol S2E3: The Bridge"),
                titles(rows(videos), 0, 3));
        assertEquals(asList("Night Patrol renewed for a third season", "Behind the scenes of Night Patrol",
                "Night Patrol S2E2: Undercover", "Night Patrol"), titles(rows(videos), 4, 8));
    }

    @Test
    public void seeAllOfTheFreshestVideosOpensTheirFeed() {
        HomeActivity home = startApp();
        View page = openCollectionsWithTheFreshestVideos(home);
        ListView list = page.findViewById(R.id.listview);
        // A ListView has child views only for the rows on screen, so the row must be scrolled in
        // before its text can be found.
        list.setSelection(6);
        waitUntil("the freshest row", () -> visibleTexts(page).contains("Newest videos"));
        // The page holds several all_button views, so the tap goes to the one in the row of the
        // heading, not the first in the tree.
        clickNear(page, "Newest videos", R.id.all_button);
        waitUntil("the feed", () -> shownFragment(home) instanceof FeedFragment);
        View feed = shownFragment(home).getView();
        waitUntil("its videos", () -> visibleTexts(feed).contains("Night Patrol: Season 2 Trailer"));
        // All videos of the channel, newest first, without a type filter.
        assertTrue(requested("/api/1/content.json", "types[]", "video", "sort", "created", "sort_order", "DESC"));
        assertEquals("Newest videos", HomeActivity.getActionbarTitle().getText().toString());
    }

    @Test
    public void videoFromAListShowsItsDetailRelatedItemsShareAndPlay() {
        // commit() writes the preference at once, before the app is started.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.cellular_data_usage_key), true).commit();
        HomeActivity home = startApp();
        chooseInDrawer(home, "Collections");
        View page = shownFragment(home).getView();
        waitUntil("the videos", () -> visibleTexts(page).contains("Night Patrol S2E1: Blackout"));
        clickText(page, "Night Patrol S2E1: Blackout");
        waitUntil("the video page", () -> shownFragment(home) instanceof TwoModeContentSubpageFragment);
        Fragment detail = shownFragment(home);
        // Waiting for more than four texts ensures that subList(0, 4) below has all its elements.
        waitUntil("the related items", () -> visibleTexts(detail.getView()).contains("Related")
                && visibleTexts(detail.getView()).size() > 4);
        assertEquals(asList("Night Patrol S2E1: Blackout", "A blackout hits the city and the patrol is on its own.", "Related",
                "Night Patrol: Season 2 Trailer"), visibleTexts(detail.getView()).subList(0, 4));
        // Related: the item's own type and the general types, by its tags.
        assertTrue(requested("/api/1/content.json", "types[]", "video", "limit", "6", "terms[]", "Night Patrol"));

        detail.getView().findViewById(R.id.share_button).performClick();
        // The share button starts a chooser, and the send intent itself is carried in the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.base() + "/pages/102.html", share.getStringExtra(Intent.EXTRA_TEXT));

        detail.getView().findViewById(R.id.thumbnail_container).performClick();
        // The thumbnail tap starts the player; follow waits for that start and then launches the
        // activity.
        follow(VideoPlayerActivity.class);
    }

    @Test
    public void adultVideoAsksForTheAgeOnceADay() {
        HomeActivity home = startApp();
        View page = openCollectionsWithTheFreshestVideos(home);
        ListView list = page.findViewById(R.id.listview);
        // Row 9 is scrolled into view so its views exist before clickText looks for them.
        list.setSelection(9);
        waitUntil("the adult video", () -> visibleTexts(page).contains("Night Patrol S2E2: Undercover"));

        // Declined: back to the list.
        clickText(page, "Night Patrol S2E2: Undercover");
        // The dialog is shown asynchronously, so the test waits until it both exists and is
        // showing.
        waitUntil("the age question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the list again", () -> shownFragment(home) instanceof PhoneVideoCollectionFragment);

        // Accepted: the video shows, and is not asked for again.
        clickText(page, "Night Patrol S2E2: Undercover");
        // A dialog from the first tap already exists, so a null check is not needed here.
        waitUntil("the age question", () -> ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View detail = shownFragment(home).getView();
        // The overlay hides once the age is accepted, which shows that the detail page opened the
        // video.
        waitUntil("the video", () -> detail.findViewById(R.id.age_restriction_overlay).getVisibility() == View.GONE);
        home.onBackPressed();
        waitUntil("the list again", () -> shownFragment(home) instanceof PhoneVideoCollectionFragment);
        // The latest dialog is recorded before the third tap. If the tap built a new dialog,
        // getLatestDialog would no longer be this one.
        Dialog asked = ShadowDialog.getLatestDialog();
        clickText(page, "Night Patrol S2E2: Undercover");
        waitUntil("the video page", () -> shownFragment(home) instanceof TwoModeContentSubpageFragment);
        assertTrue(ShadowDialog.getLatestDialog() == asked && !asked.isShowing());
    }

    @Test
    public void articleShowsItsBodyWithTheStyleAndItsLinksOpenInTheApp() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "News");
        View page = shownFragment(home).getView();
        waitUntil("the news", () -> visibleTexts(page).contains("Night Patrol renewed for a third season"));
        clickText(page, "Night Patrol renewed for a third season");
        waitUntil("the article", () -> shownFragment(home) instanceof TwoModeContentSubpageFragment);
        WebView body = shownFragment(home).getView().findViewById(R.id.article_body);
        // The shadow records the HTML and base URL that were last passed to loadDataWithBaseURL,
        // so the generated page can be inspected.
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<body><p>The crew returns next year.</p>"));
        // The bundled style sheet, with the app's main colour in place of its placeholder.
        assertTrue(html, html.contains("a { color: #") && !html.contains("%mainColor%"));
        // Relative addresses in the body resolve against the channel's content host.
        assertEquals(server.base(), shadowOf(body).getLastLoadDataWithBaseURL().baseUrl);

        // A tapped link opens in the in-app web view.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, server.base() + "/pages/terms.html");
        // The test calls the WebViewClient directly, as the engine would on a tapped link, and the
        // app answers by opening its own web view page.
        waitUntil("the web view", () -> shownFragment(home) instanceof WebViewFragment);
        WebView web = shownFragment(home).getView().findViewById(R.id.webview);
        assertEquals(server.base() + "/pages/terms.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void galleryShowsItsPicturesAndOpensThemFullScreen() {
        HomeActivity home = startApp();
        Fragment detail = openGalleryPage(home);
        waitUntil("the pictures", () -> visibleTexts(detail.getView()).contains("The set"));
        // Page 1 of 3 with the picture's title and caption, then the gallery's title and text.
        assertEquals(asList("1", "3", "The set", "The night set"), visibleTexts(detail.getView()).subList(0, 4));
        assertTrue(visibleTexts(detail.getView()).containsAll(asList("Behind the scenes of Night Patrol", "Pictures from the set.")));

        ViewPager pager = detail.getView().findViewById(R.id.pager);
        // The first pager page holds the first picture, and tapping its thumbnail starts the
        // full-screen gallery.
        pager.getChildAt(0).findViewById(sony.networks.ce.R.id.thumbnail).performClick();
        FullScreenGalleryActivity gallery = follow(FullScreenGalleryActivity.class);
        waitUntil("the full screen picture", () -> showsText(gallery, "The night set"));
        ViewPager fullPager = gallery.findViewById(R.id.pager);
        fullPager.setCurrentItem(1);
        // Both conditions are needed: the pager must have moved, and the gallery must have set its
        // result, which it does on the page change.
        waitUntil("the second picture", () -> fullPager.getCurrentItem() == 1 && shadowOf(gallery).getResultCode() == 321);
        assertTrue(visibleTexts(fullPager).containsAll(asList("The cast", "The cast at work")));
        Intent result = shadowOf(gallery).getResultIntent();
        // The pos extra carries the index of the picture last seen, here 1.
        assertEquals(1, result.getIntExtra("pos", -1));

        // Back on the detail page the carousel shows the picture last seen.
        gallery.finish();
        // receiveResult hands the gallery's result code and intent to onActivityResult of home,
        // matched to the intent that started the gallery.
        shadowOf(home).receiveResult(new Intent(home, FullScreenGalleryActivity.class), 321, result);
        waitUntil("the carousel to follow", () -> pager.getCurrentItem() == 1);
    }

    @Test
    public void swipingFromTheFirstPictureIntoAnAdultGalleryAsksForTheAge() throws Exception {
        String content = new String(Files.readAllBytes(new File("stubs/data/content/1.json").toPath()), StandardCharsets.UTF_8);
        // The replace puts a new gallery tagged Night Patrol and 18+ in front of item 401, by
        // swapping the text that opens item 401 for the new item followed by that same text. The
        // target must match the file exactly, including the two-space indent; otherwise nothing
        // changes and the count of 4 below is never reached.
        serveDataWith("content/1.json", content.replace("  {\"id\": \"401\"", "  {\"id\": \"302\", \"type\": \"gallery\", "
                + "\"title\": \"After hours\", \"uri\": \"{base}/api/1/content/302\", \"created\": 1765800000, \"tags\": [\"Night Patrol\", \"18+\"], "
                + "\"images\": {\"primary\": {\"uri\": \"{base}/img/301.png\", \"width\": 1280, \"height\": 720}, "
                + "\"gallery\": [{\"uri\": \"{base}/img/301-1.png\", \"title\": \"Late\", \"width\": 1280, \"height\": 720}]}},\n  {\"id\": \"401\""));
        HomeActivity home = startApp();
        ViewPager pager = openGalleryPage(home).getView().findViewById(R.id.pager);
        // The related gallery's picture follows the three of this one.
        waitUntil("the related gallery", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        pager.getChildAt(0).findViewById(sony.networks.ce.R.id.thumbnail).performClick();
        FullScreenGalleryActivity gallery = follow(FullScreenGalleryActivity.class);
        ViewPager fullPager = gallery.findViewById(R.id.pager);
        // Position 3 is the fourth picture, the first one after the three of this gallery, so it
        // belongs to the added adult gallery.
        fullPager.setCurrentItem(3);
        waitUntil("the age question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(showsText(gallery, "After hours"));
    }

    /**
     * Opens Spotlight, taps the gallery by its title and returns the detail fragment once it is
     * shown.
     */
    private Fragment openGalleryPage(HomeActivity home) {
        chooseInDrawer(home, "Spotlight");
        View page = shownFragment(home).getView();
        waitUntil("the gallery", () -> visibleTexts(page).contains("Behind the scenes of Night Patrol"));
        clickText(page, "Behind the scenes of Night Patrol");
        waitUntil("the gallery page", () -> shownFragment(home) instanceof TwoModeContentSubpageFragment);
        return shownFragment(home);
    }

    @Test
    public void seriesShowsItsTextAndItsComingBroadcasts() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Shows");
        View page = shownFragment(home).getView();
        IndexableAbsListView list = page.findViewById(R.id.recyclerList);
        // The adapter must hold all twelve shows before setSelection can reach row 6.
        waitUntil("the shows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        list.setSelection(6);
        waitUntil("the series", () -> visibleTexts(page).contains("Night Patrol"));
        clickText(page, "Night Patrol");
        waitUntil("the series page", () -> shownFragment(home) instanceof ContentSubpageFragment);
        View detail = shownFragment(home).getView();
        waitUntil("the broadcasts", () -> visibleTexts(detail).contains("Night Patrol Marathon"));
        assertEquals(asList("Night Patrol", "The cops of the night shift keep the city safe."), visibleTexts(detail).subList(0, 2));
        // The item was loaded from the show's address, its broadcasts by programme and channel.
        assertTrue(requested("/api/1/content/402"));
        assertTrue(requested("/web/api/2.0/schedule", "program_id", "402", "channel", "1"));
        // The Heist is another show, so its absence means the broadcasts were filtered to this
        // programme.
        assertTrue(!visibleTexts(detail).contains("The Heist"));
        // Only the broadcast on air, if any, is marked as running.
        assertTrue(Collections.frequency(visibleTexts(detail), " - Now") <= 1);
    }

    @Test
    public void showsAreListedByLetterWithAnIndexAndAGenreFilter() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Shows");
        View page = shownFragment(home).getView();
        IndexableAbsListView list = page.findViewById(R.id.recyclerList);
        waitUntil("the shows", () -> visibleTexts(page).containsAll(asList("B", "Blue Harbour", "G", "Glass Tower")));
        assertTrue(requested("/web/api/2.0/tvshow", "channel", "1", "orderByLetters", "1"));
        // Zero Hour is further down the list, so it is not on screen at first.
        assertTrue(!visibleTexts(page).contains("Zero Hour"));

        // A touch at the foot of the index bar goes to the last letter.
        touch(list, list.getWidth() - 10, list.getHeight() - 10);
        waitUntil("the last letter", () -> visibleTexts(page).contains("Zero Hour"));

        // Only the action shows, with the genre sent as the CMS asks.
        HomeActivity.getFilterDrawerFragment().openDrawer();
        waitUntil("the filter drawer", () -> HomeActivity.getFilterDrawerFragment().isDrawerOpen());
        // The drawer's list takes the id of the fragment it belongs to.
        ListView filters = home.findViewById(R.id.filter_drawer);
        waitUntil("the genres", () -> visibleTexts(filters).equals(asList("Action", "Drama")));
        // The first child is the first genre listed, Action, and it is tapped before Done applies
        // the filter.
        filters.performItemClick(filters.getChildAt(0), 0, 0);
        home.findViewById(R.id.filter_done).performClick();
        waitUntil("the filter drawer to close", () -> !HomeActivity.getFilterDrawerFragment().isDrawerOpen());
        waitUntil("the action shows", () -> visibleTexts(page).contains("Glass Tower") && !visibleTexts(page).contains("Night Patrol"));
        // Once filtered, only the letters that still have shows remain, each followed by its shows
        // and their texts.
        assertEquals(asList("G", "Glass Tower", "Forty floors to the top.", "T", "The Heist", "One night, one vault."),
                visibleTexts(page).subList(0, 6));
        // The genres[] value is compared exactly as the request carries it, trailing newline
        // included.
        assertTrue(requested("/web/api/2.0/tvshow", "channel", "1", "genres[]", "QWN0aW9u\n"));
    }

    @Test
    public void faqListsSectionsAndATapShowsTheAnswer() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "FAQ");
        View page = shownFragment(home).getView();
        waitUntil("the questions", () -> visibleTexts(page).contains("Reminders"));
        // Answers start out collapsed, so only the section headings and the questions are visible.
        assertEquals(asList("Watching", "Where can I watch full episodes?", "Can I cast to my TV?", "Reminders",
                "How do I set a reminder?"), visibleTexts(page));
        clickText(page, "Can I cast to my TV?");
        waitUntil("the answer", () -> visibleTexts(page).contains("Yes, with the cast button of the player."));
        // The answer opens right under its question, before the next section heading.
        assertEquals(asList("Watching", "Where can I watch full episodes?", "Can I cast to my TV?",
                "Yes, with the cast button of the player.", "Reminders", "How do I set a reminder?"), visibleTexts(page));
        clickText(page, "Can I cast to my TV?");
        waitUntil("the answer to close", () -> !visibleTexts(page).contains("Yes, with the cast button of the player."));
    }

    @Test
    public void aboutLinkOpensTheWebViewWithTitleShareAndHistory() throws Exception {
        HomeActivity home = startApp();
        chooseInDrawer(home, "About");
        TextView about = shownFragment(home).getView().findViewById(R.id.content);
        // The text is trimmed before the comparison, so whitespace around it does not matter.
        assertEquals("Channel One brings action series and movies.\n\nTerms of use", about.getText().toString().trim());

        tapLink(about, "Terms of use");
        waitUntil("the web view", () -> shownFragment(home) instanceof WebViewFragment);
        WebView web = shownFragment(home).getView().findViewById(R.id.webview);
        String terms = server.base() + "/pages/terms.html";
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());
        // The page's title goes to the action bar.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Terms of use");
        assertEquals("Terms of use", HomeActivity.getActionbarTitle().getText().toString());

        shownFragment(home).getView().findViewById(R.id.share_button).performClick();
        // Here the send intent is started directly, not wrapped in a chooser as on the video page.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(terms, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Terms of use", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // Back walks the pages seen in the web view (as its engine records them on following a link
        // in the page), then leaves it.
        shadowOf(web).pushEntryToHistory(terms);
        // The history now holds terms and then privacy, so the first Back returns to terms and the
        // second, with no history left, leaves the web view.
        shadowOf(web).pushEntryToHistory(server.base() + "/pages/privacy.html");
        pressBack(web);
        assertEquals(terms, web.getUrl());
        pressBack(web);
        waitUntil("the about page", () -> shownFragment(home) instanceof AboutFragment);
    }

    /** Whether the app asked for the path with each of the given parameter values (name, value, ...). */
    private static boolean requested(String path, String... params) {
        // Any single logged request that matches the path and every name and value pair is enough.
        // With no pairs, a match on the path alone returns true.
        for (StandInServer.Request request : server.requests()) {
            boolean matches = request.path.equals(path);
            for (int i = 0; matches && i < params.length; i += 2) {
                // params must come in name and value pairs, since an odd count reads past the end
                // of the array at params[i + 1].
                matches = request.params(params[i]).contains(params[i + 1]);
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }

    /** The list's rows, without the header rows a grid with a header adds. */
    private static ListAdapter rows(AbsListView list) {
        // A grid or list with a header wraps its adapter, for instance in a HeaderViewListAdapter,
        // and that wrapper counts the header rows.
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // The wrapped adapter is returned, so the row indexes used in the tests are positions
        // among the items only.
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static List<String> titles(ListAdapter adapter, int from, int to) {
        List<String> titles = new ArrayList<>();
        for (int i = from; i < to; i++) {
            // The from index is inclusive and to is exclusive. A row that is not a
            // ContentThumbnail fails the cast, and a row with no content item yet fails on
            // getTitle.
            titles.add(((ContentThumbnail) adapter.getItem(i)).getContentItem().getTitle());
        }
        return titles;
    }

    /** Taps the view with the id in the row that shows the text. */
    private static void clickNear(View root, String text, int id) {
        View view = findText(root, text);
        // findViewById also matches the view itself, so the walk stops at the first view, starting
        // from the text, whose subtree holds the id.
        while (view != null && view.findViewById(id) == null) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertTrue("no view near " + text, view != null);
        view.findViewById(id).performClick();
    }

    /**
     * Presses Back in the web view. The web engine hands the keys it does not use to the view's
     * key listener; Robolectric's web view has no engine, so the keys go to the listener here.
     */
    private static void pressBack(WebView web) throws ReflectiveOperationException {
        // The key listener is kept in View's private listener holder, so reflection reads the
        // holder and then its mOnKeyListener field.
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(web);
        Field key = listeners.getClass().getDeclaredField("mOnKeyListener");
        key.setAccessible(true);
        // If no key listener was set, listener is null here and the onKey call fails.
        View.OnKeyListener listener = (View.OnKeyListener) key.get(listeners);
        // Both the down and the up events are sent, so the back press still arrives whichever of
        // the two the listener acts on.
        listener.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        listener.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events use the same point, and the up comes 50 ms after the down, so the index bar
        // sees a short tap. A metaState of 0 means no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Taps the link: the text's link method hands the tapped link on as on a device (Robolectric's
     * text layout cannot find the link under a touch point, so the link is handed over directly).
     */
    private static void tapLink(TextView text, String link) throws ReflectiveOperationException {
        Spanned spanned = (Spanned) text.getText();
        // A range with equal start and end finds the spans that cover the link's first character.
        // If the link text is absent, indexOf gives -1, no span is found, and [0] fails.
        URLSpan span = spanned.getSpans(text.getText().toString().indexOf(link), text.getText().toString().indexOf(link), URLSpan.class)[0];
        Method dispatch = BetterLinkMovementMethod.class.getDeclaredMethod("dispatchUrlClick", TextView.class, ClickableSpan.class);
        dispatch.setAccessible(true);
        // dispatchUrlClick is private, so the call works only if the text view's movement method
        // is a BetterLinkMovementMethod.
        dispatch.invoke(text.getMovementMethod(), text, span);
    }

    /** The collections page once its last row, the freshest videos, has its items. */
    private View openCollectionsWithTheFreshestVideos(HomeActivity home) {
        chooseInDrawer(home, "Collections");
        View page = shownFragment(home).getView();
        ListView list = page.findViewById(R.id.listview);
        // This waits for row 11, the freshest videos, to have both its row and its content item
        // loaded, and not just the row count.
        waitUntil("the freshest videos", () -> list.getAdapter().getCount() == 12
                && ((ContentThumbnail) list.getAdapter().getItem(11)).getContentItem() != null);
        return page;
    }
}
