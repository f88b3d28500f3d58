/*
 * Checks that the launcher path opens MainActivity with both pages. It counts the search fragment
 * and any downloads fragment that has a view, and expects two.
 */
package com.solvirex.mp3down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherOpensMainActivityWithBothPages() {
        launch();
        assertNotNull(activity.getSearchFragment().getView());
        int pages = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchFragment || (fragment instanceof DownloadsFragment && fragment.getView() != null)) {
                pages++;
            }
        }
        assertEquals(2, pages);
    }
}
