package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the app under Robolectric against the stand-in server (see AppTour).
 * The environment variable APP_TOUR_PAGES lists, comma-separated, the drawer pages to open after
 * the home screen.
 */
public final class StartApp {

    private StartApp() {
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String pages = System.getenv("APP_TOUR_PAGES");
        System.setProperty("app.tour.pages", pages == null ? "" : pages);
        Result result = JUnitCore.runClasses(AppTour.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
