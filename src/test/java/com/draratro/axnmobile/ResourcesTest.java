package com.draratro.axnmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.draratro.axnmobile.ui.view.PinnedPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The resource pipeline: the app's layouts inflate with its own and the libraries' resources, and
 * ButterKnife binds through the ids of both R packages.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void customViewInflatesItsLayoutAndBindsItsViews() {
        PinnedPager pager = new PinnedPager(RuntimeEnvironment.getApplication());
        assertNotNull(pager.findViewById(R.id.collectionPager));
        assertEquals(R.id.loading_layout, sony.networks.ce.R.id.loading_layout);
    }
}
