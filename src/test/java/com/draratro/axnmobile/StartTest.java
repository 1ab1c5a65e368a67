package com.draratro.axnmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.InstanceSelectorActivity;
import com.draratro.axnmobile.ui.SplashActivity;
import com.draratro.axnmobile.ui.TipsAndTricksActivity;

import org.junit.Test;

/**
 * The start of the app: country choice, splash with the version check and the instance, tips,
 * and the home screen with its drawer.
 */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartGoesFromCountryChoiceThroughTipsToHome() {
        InstanceSelectorActivity selector = launch(InstanceSelectorActivity.class);
        RecyclerView countries = selector.findViewById(R.id.recyclerList);
        waitUntil("the country list", () -> countries.getAdapter().getItemCount() == 3);
        countries.measure(0, 0);
        countries.layout(0, 0, 1080, 1920);
        assertTrue(showsText(selector, "United Kingdom"));

        countries.getChildAt(0).performClick();
        assertTrue(selector.findViewById(R.id.next).isEnabled());
        selector.findViewById(R.id.next).performClick();

        follow(SplashActivity.class);
        TipsAndTricksActivity tips = follow(TipsAndTricksActivity.class);
        assertTrue(showsText(tips, "Welcome"));

        HomeActivity home = followHome(tips);
        ListView drawer = home.findViewById(R.id.drawer_list);
        assertEquals(HomeActivity.getInstance().getPages().size(), drawer.getAdapter().getCount());
    }

    private HomeActivity followHome(TipsAndTricksActivity tips) {
        tips.onBackPressed();
        return follow(HomeActivity.class);
    }
}
