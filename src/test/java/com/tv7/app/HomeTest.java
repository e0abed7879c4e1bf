package com.tv7.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.tv7.app.ui.home.HomePagerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, the Home lists and their paging, search, and Back on Home.
 */
public class HomeTest extends AppTestBase {

    private Fragment page(int position) {
        return current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + position);
    }

    private ViewPager pager() {
        return home.findViewById(R.id.home_pager);
    }

    @Test
    public void startOpensHomeWithTodaysRecommendedList() throws Exception {
        assertEquals("Home", title());
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        List<String> tabTitles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTitles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(List.of("Recommended", "Newest", "Most viewed", "Categories"), tabTitles);
        Menu nav = ((BottomNavigationView) home.findViewById(R.id.navigation)).getMenu();
        assertEquals(5, nav.size());

        RecyclerView list = loadedList(page(0));
        assertEquals(15, list.getAdapter().getItemCount());
        // Newest first; a blank title shows the series name and first broadcast.
        assertEquals("News from the Mission Field", row(list, 0)[0]);
        assertTrue(titles(list).contains("Songs of Hope 24.10.2026"));
        assertEquals("Songs of Hope", row(list, titles(list).indexOf("Be Still"))[1]);
    }

    @Test
    public void recommendedLoadsTheNextPageAtItsEndUntilAShortPage() throws Exception {
        RecyclerView list = loadedList(page(0));
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() > 15);
        assertEquals(18, list.getAdapter().getItemCount());
        assertEquals("Light in the Dark", row(list, 17)[0]);
        assertEquals("Wild North", row(list, 13)[1]);
    }

    @Test
    public void newestAndMostViewedDoNotPage() throws Exception {
        for (int position : new int[] {1, 2}) {
            pager().setCurrentItem(position);
            ShadowLooper.idleMainLooper();
            RecyclerView list = loadedList(page(position));
            assertEquals(15, list.getAdapter().getItemCount());
            list.scrollBy(0, 100000);
            settle();
            assertEquals(15, list.getAdapter().getItemCount());
        }
        assertEquals("Reindeer Summer", row(loadedList(page(2)), 0)[0]);
    }

    @Test
    public void aSubmittedSearchOpensItsResults() throws Exception {
        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("reindeer", true);
        ShadowLooper.idleMainLooper();
        assertEquals("Search - reindeer", title());
        assertTitles(loadedList(current()), "Reindeer Summer");

        search.setQuery("zebra", true);
        ShadowLooper.idleMainLooper();
        View progress = current().requireView().findViewById(R.id.progress_indicator);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) current().requireView().findViewById(R.id.list)).getAdapter().getItemCount());

        // Words with a space are one query, not "light" alone.
        search.setQuery("light in the dark", true);
        ShadowLooper.idleMainLooper();
        assertTitles(loadedList(current()), "Light in the Dark");
    }

    @Test
    public void aListStillLoadingWhenTheAppIsLeftLoadsOnReturn() throws Exception {
        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("reindeer", true);
        // The results are asked for, and the app is left before they arrive.
        home.getSupportFragmentManager().executePendingTransactions();
        controller.pause().stop();
        controller.restart().resume();
        assertTitles(loadedList(current()), "Reindeer Summer");
    }

    @Test
    public void backOnHomeReturnsToTheFirstTabBeforeLeaving() {
        pager().setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        home.onBackPressed();
        assertEquals(0, pager().getCurrentItem());
        assertFalse(home.isFinishing());
        assertTrue(current() instanceof HomePagerFragment);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
