/*
 * Drives the app through its first-run flow in one JUnit test and records each screen it reaches.
 * The test method moves between screens by clicking views and waiting on conditions, and calls
 * show at each step. show waits for the screen to settle, then writes a numbered PNG and prints
 * the screen's texts. The screens counter is the only shared state, so pictures are numbered in
 * the order show is called.
 */
package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draratro.axnmobile.AppTestBase;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.InstanceSelectorActivity;
import com.draratro.axnmobile.ui.OnboardingActivity;
import com.draratro.axnmobile.ui.SplashActivity;
import com.draratro.axnmobile.ui.TipsAndTricksActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * A run of the app from a clean state, as a user would go: the country list, a choice, the
 * splash screen, the tips, the personalisation and the home screen with its drawer, then the drawer pages asked for.
 * Each screen is printed with its visible texts and saved as a picture in target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour extends AppTestBase {

    /**
     * Incremented by show before the picture is named, so the first picture gets the prefix 01.
     */
    private int screens;

    @Test
    public void tour() throws IOException {
        // Turns off the log stream, so log lines don't mix with the screen listing.
        ShadowLog.stream = null;
        System.out.println("Stand-in server at " + server.base());
        InstanceSelectorActivity selector = launch(InstanceSelectorActivity.class);
        RecyclerView countries = selector.findViewById(R.id.recyclerList);
        // Waiting for at least one item keeps the getChildAt(0) click below from landing on a
        // missing row.
        waitUntil("the country list", () -> countries.getAdapter().getItemCount() > 0);
        show("Country list", selector);
        countries.getChildAt(0).performClick();
        selector.findViewById(R.id.next).performClick();
        show("Country chosen", selector);

        show("Splash", follow(SplashActivity.class));
        TipsAndTricksActivity tips = follow(TipsAndTricksActivity.class);
        show("Tips", tips);
        tips.findViewById(R.id.done).performClick();
        OnboardingActivity personalisation = follow(OnboardingActivity.class);
        show("Personalisation", personalisation);
        personalisation.findViewById(R.id.skip).performClick();

        HomeActivity home = follow(HomeActivity.class);
        waitUntil("the home page", () -> shownFragment(home) != null);
        show("Home", home);
        HomeActivity.getNavigationDrawerFragment().openDrawer();
        // Opening and then closing the drawer, each with a wait on isDrawerOpen, leaves it closed
        // before any drawer pages are chosen.
        waitUntil("the drawer to open", () -> HomeActivity.getNavigationDrawerFragment().isDrawerOpen());
        show("Home with its drawer", home);
        HomeActivity.getNavigationDrawerFragment().closeDrawer();
        waitUntil("the drawer to close", () -> !HomeActivity.getNavigationDrawerFragment().isDrawerOpen());

        // An unset property yields "", which splits into one empty entry that the isEmpty check
        // skips; "a,,b" likewise yields a, an empty entry that is skipped, and b.
        for (String page : System.getProperty("app.tour.pages", "").split(",")) {
            if (!page.isEmpty()) {
                chooseInDrawer(home, page);
                show(page, home);
            }
        }
    }

    private void show(String name, Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The screen is shown once its texts have stopped changing for a while and its page is no
        // longer loading, or when the time that waitUntil allows has passed.
        List<String> texts = visibleTexts(decor);
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        for (int still = 0; still < 10 && System.currentTimeMillis() < end; ) {
            waitUntil("the screen to settle", () -> true);
            List<String> now = visibleTexts(decor);
            boolean loading = activity instanceof HomeActivity && pageLoading((HomeActivity) activity);
            // still counts consecutive unchanged samples, so equal, equal, changed gives 1, 2, 0.
            still = now.equals(texts) && !loading ? still + 1 : 0;
            texts = now;
        }
        screens++;
        if (activity instanceof FragmentActivity) {
            // Dialog texts are added after the loop, so they take no part in the settling
            // comparison.
            texts.addAll(dialogTexts((FragmentActivity) activity));
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Non-word runs become one dash, so the seventh screen is saved as
        // 07-Home-with-its-drawer.png.
        File picture = new File(dir, String.format("%02d-%s.png", screens, name.replaceAll("\\W+", "-")));
        // createBitmap rejects zero sizes, so an unmeasured view gets no picture, though its path
        // is still printed.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("== Screen " + screens + ": " + name + " (" + activity.getClass().getSimpleName() + ", "
                + picture.getPath() + ")");
        for (String text : texts) {
            // Newlines are flattened so each text stays on one output line.
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
