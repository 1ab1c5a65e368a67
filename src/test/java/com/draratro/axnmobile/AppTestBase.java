package com.draratro.axnmobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.axnmobile.services.SharedPreferencesManager;
import com.draratro.axnmobile.services.api.ApiManager;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.InstanceSelectorActivity;
import com.draratro.axnmobile.ui.SplashActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.StandInServer;

/**
 * Runs the app against the stand-in server of stubs/: activities are started as the app starts
 * them, and the main looper and its clock are driven while the network answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;
    /** How long waitUntil waits before it gives up. */
    protected static final long TIMEOUT_MILLIS = 20000;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<StandInServer> ownServers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = StandInServer.start(new File("stubs/data"), 0);
        }
        server.configureApp();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** A server of this test's own, on a copy of the stand-in data that the test may change. */
    protected StandInServer serveCopyOfData() throws IOException {
        Path data = Files.createTempDirectory("standin");
        Path source = new File("stubs/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        StandInServer copy = StandInServer.start(data.toFile(), 0).configureApp();
        ownServers.add(copy);
        return copy;
    }

    /** Serves the stand-in data with one file replaced, for this test only. */
    protected void serveDataWith(String file, String content) throws IOException {
        Files.write(serveCopyOfData().data().toPath().resolve(file), content.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void resetApp() {
        for (StandInServer own : ownServers) {
            own.stop();
        }
        server.configureApp();
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        server.setAnalyticsDown(false);
        for (String name : SINGLETONS) {
            resetStatics(name);
        }
    }

    /** Classes whose static state would carry one test's application into the next. */
    private static final String[] SINGLETONS = {
            "ui.HomeActivity", "ui.BaseActivity", "ui.fragments.ScheduleFragment", "services.AnimationService",
            "services.ExpandableGalleryManager", "services.api.ApiManager", "services.CastVideoService",
            "services.NetworkStatusService", "services.data.DataManagerService", "services.sptApi.SPTApiManager",
            "services.CacheService", "services.FontService", "services.VideoPlaylistService", "services.HTTPService",
            "services.FavoriteService", "utils.Utilities", "model.DeviceInfo", "adapters.FeedAdapter"};

    private static void resetStatics(String name) {
        try {
            for (Field field : Class.forName("com.draratro.axnmobile." + name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else {
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Idles the main looper, moving its clock on, until the condition holds. The screens are drawn
     * on each round, as drawing is what moves scrolling and sliding views, e.g. the drawers.
     */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ActivityController<?> controller : controllers) {
                Activity activity = controller.get();
                if (!activity.isFinishing() && activity.getWindow().getDecorView().isAttachedToWindow()) {
                    activity.getWindow().getDecorView().draw(canvas);
                }
            }
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /** Starts the activity that the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected Activity followStartedActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        try {
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start an activity of the class and starts it. */
    protected <T extends Activity> T follow(Class<T> activityClass) {
        Intent[] next = new Intent[1];
        waitUntil(activityClass.getSimpleName() + " to be started", () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(activityClass.getName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return launch(activityClass, next[0]);
    }

    /**
     * A later start of the app, with the country chosen and the tips seen: the launcher goes on to
     * the splash screen, which loads the instance and opens the home screen.
     */
    protected HomeActivity startApp() {
        ApiManager.getInstance().setCountryCode("GB");
        SharedPreferencesManager.setTipsAndTricksShowed(true);
        launch(InstanceSelectorActivity.class);
        follow(SplashActivity.class);
        HomeActivity home = follow(HomeActivity.class);
        waitUntil("the home page", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return home;
    }

    /** Chooses a page in the navigation drawer and waits for the drawer to close. */
    protected void chooseInDrawer(HomeActivity home, String title) {
        Fragment before = shownFragment(home);
        HomeActivity.getNavigationDrawerFragment().openDrawer();
        waitUntil("the drawer to open", () -> HomeActivity.getNavigationDrawerFragment().isDrawerOpen());
        ListView drawer = home.findViewById(R.id.drawer_list);
        int position = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (HomeActivity.getInstance().getPages().get(i).getTitle().equals(title)) {
                position = i;
            }
        }
        drawer.performItemClick(null, position, position);
        waitUntil("the drawer to close", () -> !HomeActivity.getNavigationDrawerFragment().isDrawerOpen());
        waitUntil("the page " + title, () -> shownFragment(home) != before && shownFragment(home).isResumed());
    }

    /** The fragment shown in the page container. */
    protected static Fragment shownFragment(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The texts of the visible text views under the view, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown page of the home screen loads while it shows a progress view, or no text yet. */
    protected static boolean pageLoading(HomeActivity home) {
        View page = shownFragment(home) != null ? shownFragment(home).getView() : null;
        return page != null && (visibleTexts(page).isEmpty()
                || find(page, view -> view instanceof ProgressBar && view.isShown()) != null);
    }

    /** The first visible view under root that matches, depth first. */
    protected static View find(View root, Predicate<View> match) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible text view under root that shows exactly the text. */
    protected static TextView findText(View root, String text) {
        return (TextView) find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** Taps the text as a user would: the nearest view around it that reacts to taps gets the tap. */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertTrue("nothing to tap at " + text, view != null);
        view.performClick();
    }

    /** The texts of the dialogs the activity shows. */
    protected static List<String> dialogTexts(FragmentActivity activity) {
        List<String> texts = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                collectTexts(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    protected static boolean showsText(Activity activity, String text) {
        return visibleTexts(activity.getWindow().getDecorView()).contains(text);
    }
}
