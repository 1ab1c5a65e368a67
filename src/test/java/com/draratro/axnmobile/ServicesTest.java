/*
 * Drives the app under Robolectric and checks three things: push handling, the analytics calls
 * posted under /spt/, and the stored session and personalisation screen that follows the tips.
 * Each test acts through activities, the notification service or DataManagerService. It then reads
 * back what the server recorded through sent(), or what the database holds through
 * currentSession() and storedItems(). The database helpers subscribe to a reactive result and
 * block in waitUntil until a value arrives, so they return only after the asynchronous work is
 * done. The request log on the static server is read by every helper, so it is cleared before each
 * test and before any later count.
 */
package com.draratro.axnmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.database.AnalyticsItem;
import com.draratro.axnmobile.model.database.Session;
import com.draratro.axnmobile.services.FirebaseNotificationService;
import com.draratro.axnmobile.services.api.ApiManager;
import com.draratro.axnmobile.services.data.DataManagerService;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.InstanceSelectorActivity;
import com.draratro.axnmobile.ui.OnboardingActivity;
import com.draratro.axnmobile.ui.SplashActivity;
import com.draratro.axnmobile.ui.TipsAndTricksActivity;
import com.draratro.axnmobile.ui.fragments.FeedFragment;
import com.draratro.axnmobile.ui.fragments.HomeFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/**
 * Push messages, the SPT analytics kept in Room, and the personalisation after the tips.
 */
public class ServicesTest extends AppTestBase {

    /**
     * Milliseconds in a minute; because it is a long, minutes * MINUTE is computed in long
     * arithmetic, e.g. 31 * 60000 = 1,860,000 ms.
     */
    private static final long MINUTE = 60 * 1000L;

    /**
     * Runs before every test so that sent() only counts calls made by the current test, not calls
     * left on the shared server by an earlier one.
     */
    @Before
    public void forgetRequests() {
        server.requests().clear();
    }

    /**
     * Two pushes on the subscribed topic must give two notifications, and opening each one must
     * land on the page named by its own pageLink.
     */
    @Test
    public void eachPushNotificationOpensItsOwnPageLink() {
        startApp();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("channel-gb"));

        push(new RemoteMessage.Builder("channel-gb").addData("gcm.notification.body", "New on TV").addData("pageLink", "news"));
        push(new RemoteMessage.Builder("channel-gb").addData("gcm.notification.body", "New videos").addData("pageLink", "videos"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // The body text matches each notification back to its pageLink, so the check does not
            // depend on the order getAllNotifications returns.
            String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            // Replays a tap on the notification: its saved content intent starts the splash, which
            // must hand over to HomeActivity.
            launch(SplashActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
            HomeActivity home = follow(HomeActivity.class);
            waitUntil("the page linked from " + text, () -> shownFragment(home) instanceof FeedFragment);
            // E.g. the "New on TV" notification must show a feed whose menu_element page hash is
            // "news".
            assertEquals(text.equals("New on TV") ? "news" : "videos",
                    ((BasePage) shownFragment(home).getArguments().getSerializable("menu_element")).getPageHash());
        }
    }

    @Test
    public void refreshPushReplacesTheInstanceWhenTheDrawerOpens() throws Exception {
        HomeActivity home = startApp();
        String gb = new String(Files.readAllBytes(Paths.get("stubs/data/instance/gb.json")), StandardCharsets.UTF_8);
        // The served gb instance differs from the file only in the News title and the topic name,
        // so each change seen later can be traced to the refresh.
        serveDataWith("instance/gb.json", gb.replace("\"title\": \"News\"", "\"title\": \"Headlines\"")
                .replace("\"channel-gb\"", "\"channel-gb-2\""));

        push(new RemoteMessage.Builder("channel-gb").addData("refresh", "1").addData("instanceUpdatedAt", "1700000100"));
        waitUntil("the refreshed instance", () -> HomeActivity.getNewInstance() != null);
        // Until the drawer opens, the current instance still answers with the old title even
        // though the new one has arrived.
        assertEquals("News", HomeActivity.getInstance().getPagebyHash("news").getTitle());

        HomeActivity.getNavigationDrawerFragment().openDrawer();
        waitUntil("the drawer to open", () -> HomeActivity.getNavigationDrawerFragment().isDrawerOpen());
        ListView drawer = home.findViewById(R.id.drawer_list);
        assertTrue(visibleTexts(drawer).contains("Headlines"));
        assertFalse(visibleTexts(drawer).contains("News"));
        // Taking over the new instance moves the push subscription from the old topic to the new
        // one.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("channel-gb-2"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("channel-gb"));

        HomeActivity.getNavigationDrawerFragment().closeDrawer();
        // The identity check shows the home fragment was built from the new instance's home feed,
        // not from the old instance.
        waitUntil("the new home page", () -> shownFragment(home) instanceof HomeFragment
                && HomeActivity.getInstance().getHomeFeed() == shownFragment(home).getArguments().getSerializable("menu_element"));
    }

    @Test
    public void personalisationAfterTheTipsSendsTheChosenItems() {
        OnboardingActivity onboarding = openPersonalisation();
        RecyclerView grid = onboarding.findViewById(R.id.recyclerList);
        assertTrue(showsText(onboarding, "Action"));
        // With nothing picked yet, the next button is disabled.
        assertFalse(onboarding.findViewById(R.id.next).isEnabled());

        // Picks the second tile, which the body below must report as id 2, titled Drama.
        grid.getChildAt(1).findViewById(R.id.image).performClick();
        onboarding.findViewById(R.id.next).performClick();
        waitUntil("the choice to be sent", () -> !sent("app-interaction").isEmpty());
        follow(HomeActivity.class);

        // The first app-interaction body records the pick as a click on a personalization item.
        JsonObject choice = sent("app-interaction").get(0);
        assertEquals("personalization", choice.get("app_item").getAsString());
        assertEquals("2", choice.get("app_item_name_id").getAsString());
        assertEquals("Drama", choice.get("app_item_name_title").getAsString());
        assertEquals("click", choice.get("app_action_name").getAsString());
        // The home's installation is waited for too, so that no call of this test reaches the next.
        waitUntil("the session and the installation to be sent", () -> !sent("session").isEmpty()
                && !sent("installation").isEmpty());
        // The pick carries the same session_id as the session call, which ties it to that session.
        assertEquals(sent("session").get(0).get("session_id"), choice.get("session_id"));
    }

    @Test
    public void homeSendsTheInstallationAndKeepsOneSession() {
        // Fixes ANDROID_ID so that both the installation_id and the session's installation_id can
        // be compared to a known value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        startApp();
        // The first start posts exactly one installation call and one session call.
        waitUntil("the installation and the session", () -> sent("installation").size() == 1 && sent("session").size() == 1);
        assertEquals("a1b2c3", sent("installation").get(0).get("installation_id").getAsString());
        JsonObject session = sent("session").get(0);
        assertEquals("a1b2c3", session.get("installation_id").getAsString());
        // The posted session id is the one stored locally.
        assertEquals(session.get("session_id").getAsString(), currentSession().sessionId);

        // A later start within the 30 minutes goes on with the stored session.
        launch(HomeActivity.class);
        waitUntil("the second installation call", () -> sent("installation").size() == 2);
        assertEquals(session.get("session_id").getAsString(), currentSession().sessionId);
        // No second session call is made; only the installation is posted again.
        assertEquals(1, sent("session").size());
    }

    // Rules

    @Test
    public void sessionExpiresAfterThirtyMinutesWithoutInteraction() {
        // A session started 29 minutes ago, with no interaction since, is still the current one.
        Session recent = sessionStartedMinutesAgo(29);
        assertEquals(recent.sessionId, currentSession().sessionId);

        // The one-element array lets the callback set a flag that waitUntil polls; the recent
        // session is deleted first so that currentSession next sees the 31-minute-old one.
        boolean[] deleted = new boolean[1];
        DataManagerService.getInstance().deleteSession(recent).subscribe(() -> deleted[0] = true);
        waitUntil("the session to be deleted", () -> deleted[0]);
        // At 31 minutes the stored session is past the limit, so currentSession yields a different
        // id, and that id is posted as a new session call.
        Session old = sessionStartedMinutesAgo(31);
        Session renewed = currentSession();
        assertNotEquals(old.sessionId, renewed.sessionId);
        waitUntil("the new session to be sent", () -> sent("session").size() == 1);
        assertEquals(renewed.sessionId, sent("session").get(0).get("session_id").getAsString());
        assertEquals(renewed.sessionId, currentSession().sessionId);
    }

    @Test
    public void callsMadeWhileTheApiIsDownAreSentOnceAtTheNextStart() {
        // While the analytics API fails, calls are stored; once it is back, the next home start
        // sends them once and empties the store, and a further start resends nothing.
        server.setAnalyticsDown(true);
        OnboardingActivity onboarding = openPersonalisation();
        RecyclerView grid = onboarding.findViewById(R.id.recyclerList);
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        grid.getChildAt(1).findViewById(R.id.image).performClick();
        onboarding.findViewById(R.id.next).performClick();
        // Both choices and the session are kept, then the installation sent from home.
        waitUntil("the choices to be kept", () -> storedItems().size() == 3);
        follow(HomeActivity.class);
        // The fourth stored call is the installation posted from home.
        waitUntil("the installation to be kept", () -> storedItems().size() == 4);

        server.setAnalyticsDown(false);
        // Clearing the log here means the counts below only see the resent calls.
        server.requests().clear();
        launch(HomeActivity.class);
        waitUntil("the kept calls to be sent", () -> sent("app-interaction").size() == 2 && storedItems().isEmpty());
        List<String> resent = new ArrayList<>();
        for (JsonObject choice : sent("app-interaction")) {
            resent.add(choice.get("app_item_name_title").getAsString());
        }
        // Checked with containsAll, since the order in which the two picks are resent is not
        // asserted.
        assertTrue(resent.containsAll(Arrays.asList("Action", "Drama")));

        server.requests().clear();
        launch(HomeActivity.class);
        waitUntil("the next installation call", () -> sent("installation").size() == 1);
        // A third start posts only a new installation call, because the stored calls were removed
        // after the successful resend.
        assertTrue(sent("app-interaction").isEmpty());
        assertTrue(sent("session").isEmpty());
    }

    /**
     * Creates and starts the notification service through Robolectric, then hands it the message
     * directly.
     */
    private void push(RemoteMessage.Builder message) {
        Robolectric.setupService(FirebaseNotificationService.class).onMessageReceived(message.build());
    }

    /** The bodies the app posted to the SPT API call, in order. */
    private static List<JsonObject> sent(String call) {
        // Filters the shared request log by path, e.g. "session" matches only /spt/session, and
        // parses each body as a JSON object; a body that is not an object would throw.
        List<JsonObject> bodies = new ArrayList<>();
        for (StandInServer.Request request : server.requests()) {
            if (request.path.equals("/spt/" + call)) {
                bodies.add(JsonParser.parseString(request.body).getAsJsonObject());
            }
        }
        return bodies;
    }

    /**
     * Subscribes to the stored session and waits until one is emitted; the first value emitted is
     * returned.
     */
    private Session currentSession() {
        List<Session> session = new ArrayList<>();
        DataManagerService.getInstance().getSession().subscribe(found -> session.add(found));
        waitUntil("the session", () -> !session.isEmpty());
        return session.get(0);
    }

    /**
     * Returns the first list emitted for the stored analytics calls; callers poll it inside
     * waitUntil to watch the store grow or empty.
     */
    private List<AnalyticsItem> storedItems() {
        List<List<AnalyticsItem>> items = new ArrayList<>();
        DataManagerService.getInstance().getStoredAnalyticsEvents().subscribe(found -> items.add(found));
        waitUntil("the stored calls", () -> !items.isEmpty());
        return items.get(0);
    }

    private Session sessionStartedMinutesAgo(int minutes) {
        Session session = new Session();
        // Start and last interaction are both set to the given number of minutes before now, e.g.
        // 31 gives 1,860,000 ms ago.
        session.sessionStart = new Date(System.currentTimeMillis() - minutes * MINUTE);
        session.lastInteraction = session.sessionStart;
        boolean[] stored = new boolean[1];
        DataManagerService.getInstance().addSession(session).subscribe(() -> stored[0] = true);
        waitUntil("the session to be stored", () -> stored[0]);
        return session;
    }

    /** A first start up to the personalisation, which comes after the tips. */
    private OnboardingActivity openPersonalisation() {
        // The country code is set before the selector launches, so the first start uses GB.
        ApiManager.getInstance().setCountryCode("GB");
        launch(InstanceSelectorActivity.class);
        follow(SplashActivity.class);
        // Backing out of the tips moves the flow on to the personalisation screen.
        follow(TipsAndTricksActivity.class).onBackPressed();
        OnboardingActivity onboarding = follow(OnboardingActivity.class);
        RecyclerView grid = onboarding.findViewById(R.id.recyclerList);
        // Measuring and laying out the grid at 1080x1920 creates its child views, so tests can
        // reach tiles through getChildAt.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return onboarding;
    }
}
