package com.draratro.axnmobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.axnmobile.ui.HomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app against the stand-in server of stubs/: activities are started as the app starts
 * them, and the main looper and its clock are driven while the network answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = StandInServer.start(new File("stubs/data"), 0);
        }
        server.configureApp();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void resetApp() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        HomeActivity.setInstance(null);
        HomeActivity.setNewInstance(null);
        server.setAnalyticsDown(false);
    }

    /** Idles the main looper, moving its clock on, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    protected static boolean showsText(Activity activity, String text) {
        return visibleTexts(activity.getWindow().getDecorView()).contains(text);
    }
}
