/*
 * Drives the app under Robolectric from the home screen to playback and checks which stream the
 * local player or a cast session receives. Most tests call onWifi(), start the app, open a details
 * page through the drawer and a tile, tap its thumbnail, and wait in preparedPlayer() until the
 * player has a media source. The network type is set on the ConnectivityManager shadow. The shared
 * server records every request, and request() searches those records for query parameters and
 * headers. The helpers find views by their text, climb to the view that holds the click listener,
 * poll with waitUntil, and read dialogs from fragment managers or from the latest shown dialog.
 */
package com.draratro.axnmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.draratro.axnmobile.services.CacheService;
import com.draratro.axnmobile.services.dpgapi.DpgApiManager;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.fragments.TwoModeContentSubpageFragment;
import com.draratro.axnmobile.ui.util.cast.ExpandedControlsActivity;
import com.draratro.axnmobile.ui.videoplayer.VideoPlayerActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * Playback of a video chosen in the app: the stream address from MPX/SMIL or the DPG API, the
 * geo block, casting to a connected device, the 18+ gate and the mobile-data warning.
 */
public class PlaybackTest extends AppTestBase {
    /**
     * One hour in milliseconds (3,600,000). ageAcceptanceHoldsForADay multiplies it to backdate
     * the stored acceptance time by 23 or 25 hours.
     */
    private static final long HOUR = 60 * 60 * 1000;

    @Test
    public void videoFromItsDetailPagePlaysTheHlsStreamOfItsSmil() {
        // Wi-Fi is set before the app starts, so the mobile-data warning tested below never stands
        // in front of playback here.
        onWifi();
        HomeActivity home = startApp();
        play(openDetails(home, "Videos", "Night Patrol: Season 2 Trailer"));
        // Returns only once the started VideoPlayerActivity has a player with a media source, so
        // the source casts below are safe to make.
        VideoPlayerActivity player = preparedPlayer();

        // The SMIL of the highest bitrate gives the address, taken over https.
        assertEquals(server.base().replace("http://", "https://") + "/hls/m101.m3u8",
                ((HlsMediaSource) player.getPlayer().getMediaSource()).getUri().toString());
        // request() returns the last recorded request to this exact path. Here it checks that the
        // MPX lookup asked for the JSON form and carried the api-key header.
        StandInServer.Request lookup = request("/mpx/f1/m101");
        assertEquals("json", lookup.param("form"));
        assertEquals("MPX_TOKEN_PLACEHOLDER", lookup.headers.get("api-key"));
        // The SMIL request must carry the bitrate parameter 1200.
        assertEquals("1200", request("/smil/m101").param("bitrate"));
        assertEquals("Night Patrol: Season 2 Trailer", text(player, R.id.title_text));
    }

    @Test
    public void itemWithoutMpxEntryPlaysTheDrmDashStreamOfTheDpgApi() {
        onWifi();
        HomeActivity home = startApp();
        play(openDetails(home, "Collections", "Night Patrol S2E3: The Bridge"));
        VideoPlayerActivity player = preparedPlayer();

        // On this path the address is DASH and keeps the server's own http base, unlike the SMIL
        // path above, which switches to https.
        assertEquals(server.base() + "/dash/drm/5104.mpd",
                ((DashMediaSource) player.getPlayer().getMediaSource()).getUri().toString());
        // The DRM session manager is cast to the default ExoPlayer one to reach its license
        // callback, whose URL must point at the server's license path for item 5104.
        DefaultDrmSessionManager<?> drm = (DefaultDrmSessionManager<?>) player.getPlayer().getDrmSessionManager();
        assertEquals(server.base() + "/license/7/5104", ((HttpMediaDrmCallback) drm.getMediaDrmCallback()).getLicenseUrl());
    }

    @Test
    public void mpxEntryWithoutFilesPlaysTheDpgStreamInstead() throws IOException {
        // The DPG client keeps the address that it is first built with, so it is built here on the
        // main server, whose DPG data the copy shares.
        DpgApiManager.INSTANCE.getConfig(server.base() + "/dpg/partner.json");
        // The fixture is read as UTF-8 from a path relative to the working directory. The replace
        // gives the m102 entry the id m104. The non-greedy regex then swaps that entry's file list
        // for an empty array, so the MPX lookup succeeds but yields nothing to play.
        String mpx = new String(Files.readAllBytes(Paths.get("stubs/data/mpx.json")), StandardCharsets.UTF_8);
        // The Bridge (m104) gets an MPX entry, one that lists no files.
        serveDataWith("mpx.json", mpx.replace("\"mpxId\": \"m102\"", "\"mpxId\": \"m104\"")
                .replaceFirst("\\[\\{\"plfile\\$url\": \"\\{base\\}/smil/m102\".*?\\}\\]\\}\\]", "[]"));
        onWifi();
        HomeActivity home = startApp();
        play(openDetails(home, "Collections", "Night Patrol S2E3: The Bridge"));
        VideoPlayerActivity player = preparedPlayer();

        // Only the end of the address is compared, so the result does not depend on which server
        // base the stream address was built from.
        assertTrue(((DashMediaSource) player.getPlayer().getMediaSource()).getUri().toString().endsWith("/dash/drm/5104.mpd"));
    }

    @Test
    public void geoBlockedItemShowsTheGeoDialogInsteadOfPlaying() {
        onWifi();
        HomeActivity home = startApp();
        play(openDetails(home, "Videos", "Deadline: Interview with the cast"));
        // The activity is taken as soon as it starts, without waiting for a prepared player,
        // because a blocked item never gets one.
        VideoPlayerActivity player = follow(VideoPlayerActivity.class);

        waitUntil("the geo dialog", () -> dialogTexts(player).contains("This video is not available in your country."));
        // A null player shows that playback never started behind the dialog.
        assertNull(player.getPlayer());
    }

    @Test
    public void withACastDeviceTheVideoIsSentToItAndTheExpandedControlsOpen() throws Exception {
        onWifi();
        HomeActivity home = startApp();
        // The session is started on the shared CastContext before the video is chosen, so the app
        // sends the media to the device instead of playing it locally.
        CastSession session = CastContext.getSharedInstance(home).getSessionManager().startSession("TV");
        // A cached position of 30 for content id 101 has to come out as a load position of 30000
        // ms: 30 × 1000.
        CacheService.getInstance(home).writeVideoPositionCache("101", 30);
        play(openDetails(home, "Videos", "Night Patrol: Season 2 Trailer"));

        waitUntil("the media on the device", () -> session.getRemoteMediaClient().getMediaInfo() != null);
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        // The device gets the plain http address, not the https one that the local player uses.
        assertEquals(server.base() + "/hls/m101.m3u8", media.getContentId());
        assertEquals("Night Patrol: Season 2 Trailer", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(95000, media.getStreamDuration());
        assertEquals("video/mp4", media.getContentType());
        assertEquals("101", media.getCustomData().getString("contentId"));
        assertEquals(30000, session.getRemoteMediaClient().getMediaLoadOptions().getPlayPosition());

        List<String> started = new ArrayList<>();
        Intent controls = null;
        // Drains every activity start recorded on the application shadow and keeps the last
        // intent, so the controls can be launched with it below.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getShortClassName());
            controls = intent;
        }
        // Exactly one start is allowed. That shows the local VideoPlayerActivity was not opened as
        // well.
        assertEquals(Collections.singletonList(".ui.util.cast.ExpandedControlsActivity"), started);
        // Launching with the recorded intent must leave the controls activity running, not
        // finishing at once.
        assertFalse(launch(ExpandedControlsActivity.class, controls).isFinishing());
    }

    @Test
    public void ageGateDeclinedLeavesThePageAndAcceptedLetsTheVideoPlay() {
        onWifi();
        HomeActivity home = startApp();
        TwoModeContentSubpageFragment bridge = openDetails(home, "Collections", "Night Patrol S2E3: The Bridge");
        String undercover = "Night Patrol S2E2: Undercover";

        // The tile sits in the list on The Bridge's page. clickable() climbs from the title text
        // to the row that handles the tap.
        clickable(tile(bridge.getView(), undercover)).performClick();
        waitUntil("the age question", () -> ageQuestion() != null);
        ageQuestion().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the question must return to the same fragment instance, not a new copy of the
        // page.
        waitUntil("the page before", () -> shownFragment(home) == bridge);

        clickable(tile(bridge.getView(), undercover)).performClick();
        waitUntil("the age question", () -> ageQuestion() != null);
        // The details page is captured while the question is still up, because it is the page that
        // the acceptance must unlock.
        Fragment details = shownFragment(home);
        ageQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the question to close", () -> ageQuestion() == null);
        // Acceptance hides the 18+ overlay on that page before anything is played.
        assertEquals(View.GONE, details.getView().findViewById(R.id.age_restriction_overlay).getVisibility());
        play((TwoModeContentSubpageFragment) details);
        preparedPlayer();
    }

    @Test
    public void mobileDataWarningStandsBeforePlaybackUnlessAllowedInSettings() {
        // There is no onWifi() here. The expected warning text shows the app treats the network as
        // mobile data.
        HomeActivity home = startApp();
        TwoModeContentSubpageFragment details = openDetails(home, "Videos", "Night Patrol: Season 2 Trailer");
        play(details);
        // The warning is shown as a child dialog of the details fragment, so it is searched in
        // that fragment's child fragment manager.
        waitUntil("the warning", () -> childDialogTexts(details).contains(
                "You are on mobile data. Playing videos may use a lot of data. Continue?"));
        // No activity was started, so the player stays closed while the warning is up.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // commit() writes at once, so the next tap already reads the new setting.
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putBoolean(home.getString(R.string.cellular_data_usage_key), true).commit();
        play(details);
        VideoPlayerActivity player = preparedPlayer();
        // With mobile data allowed, the player opens with no dialog at all.
        assertTrue(dialogTexts(player).isEmpty());
    }

    // ---- the player's rules ----

    @Test
    public void nextAndPreviousKeepThePositionThatTheResumeQuestionOffers() {
        onWifi();
        HomeActivity home = startApp();
        // In the Spotlight playlist, Blackout sits between The Bridge and the Season 2 Trailer, so
        // next leads to the trailer and previous leads back.
        VideoPlayerActivity player = playFromCollection(home, "Night Patrol S2E1: Blackout");
        // The position is 754000 ms, which is 754 s, or 12 min 34 s. It must come back as
        // "0:12:34" in the resume offer.
        player.getPlayer().setDuration(2580000);
        player.getPlayer().seekTo(754000);

        player.findViewById(R.id.next_video).performClick();
        // The player is checked for null before hlsAddress(), which would fail on a missing
        // player.
        waitUntil("the next video", () -> "Night Patrol: Season 2 Trailer".equals(text(player, R.id.title_text))
                && player.getPlayer() != null && hlsAddress(player).endsWith("/hls/m101.m3u8"));

        player.findViewById(R.id.previous_video).performClick();
        waitUntil("the resume question", () -> dialogTexts(player).contains("Continue watching (0:12:34)"));
        clickable(findText(dialogView(player), "Continue watching (0:12:34)")).performClick();
        // Choosing to continue restores Blackout's stream, m102, at the exact position it was left
        // at, and resumes playing.
        assertTrue(hlsAddress(player).endsWith("/hls/m102.m3u8"));
        assertEquals(754000, player.getPlayer().getCurrentPosition());
        assertTrue(player.getPlayer().getPlayWhenReady());
    }

    @Test
    public void fullEpisodeCountsDownToTheNextAndGoesOnAtTheEnd() {
        onWifi();
        HomeActivity home = startApp();
        VideoPlayerActivity player = playFromCollection(home, "Night Patrol S2E3: The Bridge");
        // The duration is 45:00. At 2695000 ms, 5 s remain, which gives played "0:44:55",
        // remaining "0:00:05" and a countdown of 5 seconds.
        player.getPlayer().setDuration(2700000);
        player.getPlayer().seekTo(2695000);

        waitUntil("the countdown", () -> player.findViewById(R.id.layout_next_episode).getVisibility() == View.VISIBLE
                && "Next episode in 5 seconds.".equals(text(player, R.id.next_episode_counter)));
        assertEquals("0:44:55", text(player, R.id.played_time));
        assertEquals("0:00:05", text(player, R.id.remained_time));

        // Ending playback must load the next item of the playlist after The Bridge, which is
        // Blackout, as a fresh HLS source.
        player.getPlayer().setPlaybackState(Player.STATE_ENDED);
        waitUntil("the next episode", () -> player.getPlayer() != null
                && player.getPlayer().getMediaSource() instanceof HlsMediaSource);
        assertEquals("Night Patrol S2E1: Blackout", text(player, R.id.title_text));
    }

    @Test
    public void qualitySettingCapsTheBitrateExceptInHighQualityOnWifi() {
        HomeActivity home = startApp();
        // Mobile data is allowed, so no warning blocks the player. The quality is "low" with high
        // quality on Wi-Fi enabled, so the cap depends on the network that the player starts on.
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putBoolean(home.getString(R.string.cellular_data_usage_key), true)
                .putBoolean(home.getString(R.string.high_quality_on_wifi_key), true)
                .putString(home.getString(R.string.pref_video_quality_key), "low").commit();
        VideoPlayerActivity player = playFromCollection(home, "Night Patrol S2E1: Blackout");
        // On mobile data the "low" setting caps the track selector at 560000 bps.
        assertEquals(560000, maxVideoBitrate(player));

        // The network switches before moving on, so the next player is built on Wi-Fi. MAX_VALUE
        // means no cap at all.
        onWifi();
        player.findViewById(R.id.next_video).performClick();
        waitUntil("the next video", () -> player.getPlayer() != null && hlsAddress(player).endsWith("/hls/m101.m3u8"));
        assertEquals(Integer.MAX_VALUE, maxVideoBitrate(player));
    }

    @Test
    public void ageAcceptanceHoldsForADay() {
        onWifi();
        HomeActivity home = startApp();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        // The stored acceptance is 23 hours old, which is inside the one-day span, so the question
        // must not come up.
        prefs.edit().putBoolean("age-restriction-users", true)
                .putLong("age-restriction-session", System.currentTimeMillis() - 23 * HOUR).commit();
        TwoModeContentSubpageFragment bridge = openDetails(home, "Collections", "Night Patrol S2E3: The Bridge");
        clickable(tile(bridge.getView(), "Night Patrol S2E2: Undercover")).performClick();
        // The wait is for Undercover's own text on a new page, which shows it opened without
        // stopping at the question.
        waitUntil("the page", () -> shownFragment(home) != bridge && shownFragment(home).getView() != null
                && findText(shownFragment(home).getView(), "Going undercover has its price.") != null);
        assertNull(ageQuestion());

        home.onBackPressed();
        // At 25 hours old the acceptance has lapsed, so the same tap must raise the question
        // again.
        prefs.edit().putLong("age-restriction-session", System.currentTimeMillis() - 25 * HOUR).commit();
        clickable(tile(bridge.getView(), "Night Patrol S2E2: Undercover")).performClick();
        waitUntil("the age question", () -> ageQuestion() != null);
    }

    @Test
    public void changeToAMeteredNetworkPausesPlaybackWithTheWarning() {
        onWifi();
        HomeActivity home = startApp();
        play(openDetails(home, "Videos", "Night Patrol: Season 2 Trailer"));
        VideoPlayerActivity player = preparedPlayer();
        assertTrue(player.getPlayer().getPlayWhenReady());

        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes mobile, and every network callback the app registered is told
        // a network is available, as if the connection had changed.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
        waitUntil("the warning", () -> dialogTexts(player).contains(
                "You are on mobile data. Playing videos may use a lot of data. Continue?"));
        // The player is paused while the warning stands, and Cancel finishes the player activity.
        assertFalse(player.getPlayer().getPlayWhenReady());
        clickable(findText(dialogView(player), "Cancel")).performClick();
        assertTrue(player.isFinishing());
    }

    // ---- helpers ----

    private TwoModeContentSubpageFragment openDetails(HomeActivity home, String page, String title) {
        // Each of the three steps waits on its own condition. The page counts as ready only once
        // its thumbnail container has a click listener, which play() relies on.
        chooseInDrawer(home, page);
        clickable(tile(shownFragment(home).getView(), title)).performClick();
        waitUntil("the details of " + title, () -> shownFragment(home) instanceof TwoModeContentSubpageFragment
                && shownFragment(home).getView() != null
                && shownFragment(home).getView().findViewById(R.id.thumbnail_container).hasOnClickListeners());
        return (TwoModeContentSubpageFragment) shownFragment(home);
    }

    /** Taps the video of the detail page. */
    private static void play(TwoModeContentSubpageFragment details) {
        details.getView().findViewById(R.id.thumbnail_container).performClick();
    }

    /**
     * Plays a video of the collection shown on the Spotlight page, with the collection as playlist:
     * by episode, latest first (The Bridge, Blackout, Season 2 Trailer).
     */
    private VideoPlayerActivity playFromCollection(HomeActivity home, String title) {
        chooseInDrawer(home, "Spotlight");
        // Until the collection has loaded, the title may only stand in the latest items below it.
        waitUntil("the Spotlight page to load", () -> !pageLoading(home));
        // preparedPlayer() waits for the activity that this tap starts and for its media source.
        clickable(tile(shownFragment(home).getView(), title)).performClick();
        return preparedPlayer();
    }

    private static String hlsAddress(VideoPlayerActivity player) {
        // Returns "" for a DASH source or no source, so endsWith checks inside waitUntil simply
        // fail until the HLS source arrives. Callers must check getPlayer() for null first.
        return player.getPlayer().getMediaSource() instanceof HlsMediaSource
                ? ((HlsMediaSource) player.getPlayer().getMediaSource()).getUri().toString() : "";
    }

    private static int maxVideoBitrate(VideoPlayerActivity player) {
        // Reads the cap from the current player's DefaultTrackSelector parameters, so it always
        // reflects the newest player.
        return ((DefaultTrackSelector) player.getPlayer().getTrackSelector()).getParameters().maxVideoBitrate;
    }

    /** The view of the dialog the activity shows. */
    private static View dialogView(FragmentActivity activity) {
        // Returns the decor view of the first DialogFragment in the support fragment manager that
        // has a dialog, or null when none is shown. Child managers are not searched.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }

    private VideoPlayerActivity preparedPlayer() {
        VideoPlayerActivity player = follow(VideoPlayerActivity.class);
        waitUntil("the player to be prepared", () -> player.getPlayer() != null && player.getPlayer().getMediaSource() != null);
        return player;
    }

    private static StandInServer.Request request(String path) {
        StandInServer.Request found = null;
        // The loop does not stop at the first match, so a path requested more than once yields its
        // latest request. The assertion fails with the path when none matched.
        for (StandInServer.Request request : server.requests()) {
            if (request.path.equals(path)) {
                found = request;
            }
        }
        assertTrue("no request to " + path, found != null);
        return found;
    }

    private static String text(android.app.Activity activity, int id) {
        // Throws if the id is missing from the activity or names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The 18+ question, while it is shown. */
    private static AlertDialog ageQuestion() {
        // Only the latest dialog is checked. It counts only while it is showing and its text
        // contains the question, so after dismissal this returns null, which the waits rely on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && visibleTexts(dialog.getWindow().getDecorView()).contains("This content is for adults only. Are you over 18?")
                ? (AlertDialog) dialog : null;
    }

    private static List<String> childDialogTexts(Fragment fragment) {
        List<String> texts = new ArrayList<>();
        // Collects the texts of every dialog shown by the fragment's child DialogFragments, such
        // as the mobile-data warning on a details page. Dialogs of the activity are not included.
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof DialogFragment && ((DialogFragment) child).getDialog() != null) {
                texts.addAll(visibleTexts(((DialogFragment) child).getDialog().getWindow().getDecorView()));
            }
        }
        return texts;
    }

    private static void onWifi() {
        // Marks a connected Wi-Fi network as active on the application's ConnectivityManager
        // shadow. It does not notify any network callbacks.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The title of a tile in the list under the view, scrolling the list until it is shown. */
    private TextView tile(View root, String title) {
        // The first AbsListView under the root is the one scrolled, and it may be null. The
        // one-slot array lets the lambda advance the position between polls.
        AbsListView list = (AbsListView) find(root, view -> view instanceof AbsListView);
        int[] position = {0};
        waitUntil("the tile " + title, () -> {
            if (findText(root, title) != null) {
                return true;
            }
            if (list != null && list.getCount() > 0) {
                // Each failed poll selects the next row, wrapping by the count. With 5 rows the
                // selections run 0, 1, 2, 3, 4, 0 and so on, until the row with the title is
                // bound.
                list.setSelection(position[0]++ % list.getCount());
            }
            return false;
        });
        return findText(root, title);
    }

    private static View clickable(View view) {
        // Rows usually put the listener on a container above the title text, so the loop climbs
        // parents until it finds a view that has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
