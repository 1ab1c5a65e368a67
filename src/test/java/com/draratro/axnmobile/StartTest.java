/*
 * Tests the app's start-up flows by launching activities under Robolectric and stepping from each
 * screen to the next one it opens. Each step goes through the AppTestBase helpers launch, follow
 * and waitUntil. The tests check which activity each step leads to, the texts and dialogs shown,
 * and the country code ApiManager keeps. chooseCountry is shared by the first-start tests to pick
 * a country from the list and confirm it.
 */
package com.draratro.axnmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.draratro.axnmobile.services.api.ApiManager;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.InstanceSelectorActivity;
import com.draratro.axnmobile.ui.OnboardingActivity;
import com.draratro.axnmobile.ui.SplashActivity;
import com.draratro.axnmobile.ui.TipsAndTricksActivity;
import com.draratro.axnmobile.ui.fragments.FeedFragment;
import com.draratro.axnmobile.ui.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start of the app: country choice, splash with the version check and the instance, tips,
 * and the home screen with its drawer.
 */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartGoesFromCountryChoiceThroughTipsToHome() {
        // Fails early if the test does not run with the app's own Application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SonyMobileApplication);
        // Row 0 is the country stored as "GB", as the check on the country code below shows.
        InstanceSelectorActivity selector = chooseCountry(0);

        follow(SplashActivity.class);
        TipsAndTricksActivity tips = follow(TipsAndTricksActivity.class);
        assertTrue(showsText(tips, "Welcome"));
        // Leaving the tips with back leads on to onboarding, whose skip button opens home.
        tips.onBackPressed();
        follow(OnboardingActivity.class).findViewById(R.id.skip).performClick();
        HomeActivity home = follow(HomeActivity.class);
        waitUntil("the home page", () -> shownFragment(home) instanceof HomeFragment);

        // The drawer lists the instance's published pages; the home page has none of the schedule
        // pages' unpublished kind, so every page of the instance data is there.
        ListView drawer = home.findViewById(R.id.drawer_list);
        assertEquals(10, drawer.getAdapter().getCount());
        // The chosen country is still kept once home is reached.
        assertEquals("GB", ApiManager.getInstance().getCountryCode());

        // The next start skips the country list and the tips.
        HomeActivity.setInstance(null);
        launch(InstanceSelectorActivity.class);
        follow(SplashActivity.class);
        follow(HomeActivity.class);
    }

    @Test
    public void countryWithoutInstanceGoesBackToTheList() {
        // Row 1 is a country with no instance, so the splash sends the user back to the list and
        // the stored code is cleared to "".
        chooseCountry(1);
        follow(SplashActivity.class);
        follow(InstanceSelectorActivity.class);
        assertEquals("", ApiManager.getInstance().getCountryCode());
    }

    @Test
    public void newerRequiredVersionStopsAtTheUpdateDialog() throws Exception {
        // The served data requires version 2233; the test expects this to be newer than the app,
        // so the splash offers an update.
        serveDataWith("app-version.json", "{\"version\": 2233, \"lastModified\": 1700000000}");
        // With a country already kept, the selector goes straight on to the splash, as on the
        // second start above.
        ApiManager.getInstance().setCountryCode("GB");
        launch(InstanceSelectorActivity.class);
        SplashActivity splash = follow(SplashActivity.class);
        waitUntil("the update dialog", () -> dialogTexts(splash).contains("Update"));
        // Home was never created, so the update dialog stopped the flow.
        assertTrue(HomeActivity.getInstance() == null);
    }

    @Test
    public void drawerChoiceOpensThePage() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "News");
        assertTrue(shownFragment(home) instanceof FeedFragment);
        waitUntil("the news", () -> visibleTexts(shownFragment(home).getView()).contains("Deadline wins best drama"));
        // An episode title from the schedule data must not appear among the news items.
        assertFalse(visibleTexts(shownFragment(home).getView()).contains("Night Patrol S2E1: Blackout"));
    }

    private InstanceSelectorActivity chooseCountry(int row) {
        InstanceSelectorActivity selector = launch(InstanceSelectorActivity.class);
        RecyclerView countries = selector.findViewById(R.id.recyclerList);
        waitUntil("the country list", () -> countries.getAdapter().getItemCount() == 3);
        // The list is measured and laid out by hand so that it has child views; without this,
        // getChildAt gives nothing to click.
        countries.measure(0, 0);
        countries.layout(0, 0, 1080, 1920);
        assertTrue(showsText(selector, "United Kingdom"));
        // getChildAt counts only rows laid out within the 1920-pixel height, so row must be one of
        // them.
        countries.getChildAt(row).performClick();
        selector.findViewById(R.id.next).performClick();
        return selector;
    }
}
