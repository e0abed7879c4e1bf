/*
 * Checks that HttpHandler and VideoItemLoader turn failures into null and an empty list. It also
 * checks that a SubVodFragment pointed at a failing path ends its loading with no rows.
 */
package com.tv7.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.tv7.app.browser.VideoItemLoader;
import com.tv7.app.ui.archive.SubVodFragment;
import com.tv7.app.ui.HomeActivity;
import com.tv7.app.utils.HttpHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/**
 * A failed request leaves an empty, usable screen: no body, or a body that is not the API's.
 */
public class FailedRequestsTest extends AppTestBase {

    private static final String SITE = "http://sandbox.tvchannel.example";

    @Test
    public void aMissingOrForeignBodyGivesAnEmptyList() {
        // An unknown API path gets an error status and an unreachable address throws; both give
        // null.
        assertNull(new HttpHandler().makeServiceCall(SITE + "/api/jed/no_such_path"));
        assertNull(new HttpHandler().makeServiceCall("http://127.0.0.1:9/unreachable"));
        assertEquals(0, new VideoItemLoader(home, SITE + "/api/jed/no_such_path").loadInBackground().size());
        // This path answers with a body that is not JSON, so parsing fails and the list is empty.
        assertEquals(0, new VideoItemLoader(home, SITE + "/images/cover.png").loadInBackground().size());
    }

    @Test
    public void subCategoriesOfAFailedRequestShowAnEmptyList() throws Exception {
        // Set before the fragment is created, so its request goes to the failing path.
        HomeActivity.vodUrl = SITE + "/api/jed/no_such_path";
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_frame_layout, SubVodFragment.newInstance("Nothing")).commit();
        ShadowLooper.idleMainLooper();
        View progress = current().requireView().findViewById(R.id.progress_indicator);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, ((ListView) current().requireView().findViewById(R.id.list)).getAdapter().getCount());
    }
}
