/*
 * Drives the Categories page of the Home pager, whose category and sub-category rows sit in
 * ListViews. These rows are read by inflating each one through the adapter and tapped with
 * performItemClick. The program lists they open are read with AppTestBase's RecyclerView helpers.
 * Tests cover mapped and unmapped parents, a load interrupted by leaving the app, and Back from a
 * series before and after its info loads.
 */
package com.tv7.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tv7.app.browser.SeriesInfoFragment;
import com.tv7.app.ui.archive.SubVodFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories and series, from the Home pager's Categories tab.
 */
public class ArchiveTest extends AppTestBase {

    private ListView categories() throws InterruptedException {
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(3);
        // Idling lets the pager create page 3, the Categories page, before its fragment is looked
        // up.
        ShadowLooper.idleMainLooper();
        // Pager pages are found by the tag FragmentPagerAdapter gives them: the switcher prefix,
        // the pager's id and the position.
        Fragment vod = current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":3");
        return loadedRows(vod);
    }

    private static ListView loadedRows(Fragment fragment) throws InterruptedException {
        ListView list = fragment.requireView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing no view to reuse makes the adapter inflate and fill a fresh row for each
            // position.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.category)).getText().toString());
        }
        return names;
    }

    private static void tap(ListView list, String name) {
        // The name must be on the list; otherwise indexOf gives -1 and the adapter is asked for
        // row -1.
        int position = names(list).indexOf(name);
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aMappedParentCategoryOpensItsPrograms() throws Exception {
        ListView parents = categories();
        assertEquals(List.of("Teaching", "Documentaries", "Music", "Children"), names(parents));
        // FinnishApi sends parent 5 to the programs of category 7.
        tap(parents, "Music");
        assertEquals("Music", title());
        RecyclerView list = loadedList(current());
        assertTitles(list, "Songs of Hope");
        assertEquals("(series)", row(list, 0)[1]);
    }

    @Test
    public void anUnmappedParentOpensSubCategoriesWhoseRowsOpenPrograms() throws Exception {
        // An unmapped parent opens a SubVodFragment of its sub-categories, titled with its name.
        tap(categories(), "Documentaries");
        assertTrue(current() instanceof SubVodFragment);
        assertEquals("Documentaries", title());
        ListView subs = loadedRows(current());
        assertEquals(List.of("Nature", "History"), names(subs));
        tap(subs, "History");
        assertEquals("History", title());
        assertTitles(loadedList(current()), "Castles of the Coast", "The Printing Press", "Harbour Lights");
        // Back from the programs returns to the sub-category list, not to the Categories page.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(current() instanceof SubVodFragment);
    }

    @Test
    public void categoriesStillLoadingWhenTheAppIsLeftLoadOnReturn() throws Exception {
        // The categories are asked for, and the app is left before they arrive.
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(3);
        // Pausing and stopping before the looper runs leaves the category request unfinished while
        // the app is away.
        controller.pause().stop();
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        Fragment vod = current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":3");
        // All four categories showing and the spinner hidden show that the load completed after
        // the return.
        assertEquals(4, loadedRows(vod).getCount());
        assertEquals(View.GONE, vod.requireView().findViewById(R.id.progress_indicator).getVisibility());
    }

    @Test
    public void aSeriesLeftBeforeItsInfoLoadsClosesCleanly() throws Exception {
        tap(categories(), "Teaching");
        RecyclerView teaching = loadedList(current());
        // The series info request waits until Back has closed the series, its menu not yet made.
        List<Runnable> background = new ArrayList<>();
        // The executor only collects AsyncTask work, so the info request runs at the forEach
        // below, after Back.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        teaching.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_container).performClick();
        // Running the transactions makes the series screen exist before Back, and makes it gone
        // before the held request runs.
        home.getSupportFragmentManager().executePendingTransactions();
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
        background.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        // The Teaching list still has its five rows once the late answer is handled.
        assertEquals(5, loadedList(current()).getAdapter().getItemCount());
    }

    @Test
    public void aSeriesOpensItsInfoAboveItsEpisodes() throws Exception {
        tap(categories(), "Teaching");
        RecyclerView teaching = loadedList(current());
        assertEquals("Morning Word", row(teaching, 0)[0]);
        tapRow(teaching, 0);

        Fragment series = current();
        // The series info is a child fragment of the series screen, shown above its episode list.
        SeriesInfoFragment info = (SeriesInfoFragment) series.getChildFragmentManager().findFragmentById(R.id.seriesinfo_fragment);
        View progress = info.requireView().findViewById(R.id.progress_indicator_guide);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("Morning Word", text(info.requireView(), R.id.series_name));
        assertEquals("A short teaching for every morning.", text(info.requireView(), R.id.caption));
        assertEquals("Morning Word", title());
        // Rebuilding the menu lets the check see that the series screen hides search.
        home.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertFalse(toolbar().getMenu().findItem(R.id.action_search).isVisible());

        RecyclerView episodes = loadedList(series);
        assertTitles(episodes, "Light in the Dark", "Bread for the Day", "The Narrow Gate", "Salt and Light");
        // The duration is shown in minutes, with the episode number before it.
        assertEquals("Episode: 2 Duration: 15 min", row(episodes, 1)[1]);

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(5, loadedList(current()).getAdapter().getItemCount());
    }
}
