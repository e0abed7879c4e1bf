/*
 * Opens the TV guide tab and checks its day pager, tab labels and toolbar title. It also checks
 * the highlight on the program now airing, the caption rows, and loading without a network. Pages
 * are found by their FragmentPagerAdapter tag, and rows are read from the laid-out RecyclerView or
 * by binding fresh holders. One test holds the network on an RxJava TestScheduler so answers
 * arrive after a page's view is gone.
 */
package com.tv7.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The TV guide and its offline answers from the HTTP cache.
 */
public class GuideTest extends AppTestBase {

    private ViewPager pager() {
        return current().requireView().findViewById(R.id.panel_view_pager);
    }

    private RecyclerView page(int position) {
        Fragment page = current().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.panel_view_pager + ":" + position);
        // Only pages the pager has created have a fragment; asking for any other position fails on
        // null.
        return page.requireView().findViewById(R.id.guide_recycler);
    }

    private static RecyclerView loaded(RecyclerView rows) throws InterruptedException {
        // Also waits for laid-out children, since findViewByPosition returns null for rows that
        // are not laid out.
        waitFor(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        return rows;
    }

    private static String monthDay(Calendar day, String pattern) {
        // Formats in the Finnish locale, drops the dots and capitalises index 3, the month's first
        // letter. For the 5th the text begins "05 ", and the letter after it is raised.
        String text = new SimpleDateFormat(pattern, new Locale("fi", "FI")).format(day.getTime()).replace(".", "");
        return text.substring(0, 3) + Character.toUpperCase(text.charAt(3)) + text.substring(4);
    }

    @Test
    public void theGuideOpensOnTodayAmong39DaysWithTheAiringProgramHighlighted() throws Exception {
        selectTab(R.id.menu_guide);
        assertEquals(39, pager().getAdapter().getCount());
        // There are 39 days: seven before today, today at position 7, and 31 after, so position 38
        // is today plus 31 days.
        assertEquals(7, pager().getCurrentItem());
        TabLayout tabs = current().requireView().findViewById(R.id.panel_tabs);
        assertEquals("Today", String.valueOf(tabs.getTabAt(7).getText()));
        Calendar day = Calendar.getInstance();
        assertEquals("TV guide   " + monthDay(day, "dd MMMM"), title());
        day.add(Calendar.DAY_OF_YEAR, -7);
        assertEquals(monthDay(day, "dd MMM"), String.valueOf(tabs.getTabAt(0).getText()));
        day.add(Calendar.DAY_OF_YEAR, 38);
        assertEquals(monthDay(day, "dd MMM"), String.valueOf(tabs.getTabAt(38).getText()));

        RecyclerView today = loaded(page(7));
        assertEquals(6, today.getAdapter().getItemCount());
        int now = -1;
        for (int i = 0; i < 6; i++) {
            View row = today.getLayoutManager().findViewByPosition(i);
            if (row != null && ((ColorDrawable) row.getBackground()).getColor()
                    == ContextCompat.getColor(home, R.color.guide_current)) {
                now = i;
            }
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Today's programs start at these hours, and the expected row is the last one that has
        // started. At 14:00 the loop passes 6, 9 and 12 and stops at 17, giving row 3.
        int[] starts = {0, 6, 9, 12, 17, 20};
        int expected = 0;
        while (expected + 1 < starts.length && starts[expected + 1] <= hour) {
            expected++;
        }
        assertEquals(expected, now);
        // The list is scrolled so that the airing program is on screen.
        assertTrue(((LinearLayoutManager) today.getLayoutManager()).findLastVisibleItemPosition() >= now);

        pager().setCurrentItem(8);
        ShadowLooper.idleMainLooper();
        // Waiting for page 9, the new neighbour, gives the move time to finish before the title is
        // read.
        loaded(page(9));
        assertEquals("TV guide   " + monthDay(tomorrow(), "dd MMMM"), title());
        // The Today action returns the pager to position 7.
        toolbar().getMenu().performIdentifierAction(R.id.action_today, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(7, pager().getCurrentItem());
    }

    @Test
    public void aDayLeftBeforeItsAnswerArrivesDoesNotStopTheApp() throws Exception {
        // The days' requests wait until Today and its neighbours are off screen.
        List<Throwable> crashes = new ArrayList<>();
        TestScheduler network = new TestScheduler();
        RxJavaPlugins.setErrorHandler(crashes::add);
        // Requests scheduled on io wait on this scheduler until triggerActions. Errors that RxJava
        // cannot deliver are collected instead of thrown.
        RxJavaPlugins.setIoSchedulerHandler(io -> network);
        try {
            selectTab(R.id.menu_guide);
            Fragment today = current().getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.panel_view_pager + ":7");
            // The far day is shown at once, as at the end of the swipe.
            pager().setCurrentItem(20, false);
            assertNull(today.getView());
            // Releases every held request, including those for pages whose views are gone.
            network.triggerActions();
            assertEquals(6, loaded(page(20)).getAdapter().getItemCount());
            settle();
        } finally {
            // Resetting in finally keeps the test scheduler and the error handler out of later
            // tests.
            RxJavaPlugins.reset();
        }
        assertEquals(List.of(), crashes);
    }

    private static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 1);
        return day;
    }

    @Test
    public void aRowWithACaptionExpandsOnTapAndOneWithoutShowsNoArrow() throws Exception {
        selectTab(R.id.menu_guide);
        RecyclerView today = loaded(page(7));
        int withoutCaption = 0;
        for (int i = 0; i < today.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = today.getAdapter().createViewHolder(today, 0);
            today.getAdapter().bindViewHolder(holder, i);
            View row = holder.itemView;
            String caption = text(row, R.id.caption);
            assertTrue(text(row, R.id.time).matches("\\d\\d:00"));
            if (caption.isEmpty()) {
                // Without a caption, the arrow is hidden but still takes up its space.
                assertEquals(View.INVISIBLE, row.findViewById(R.id.item_arrow).getVisibility());
                withoutCaption++;
                continue;
            }
            assertEquals(View.GONE, row.findViewById(R.id.caption).getVisibility());
            // Each tap toggles the caption between hidden and shown.
            row.performClick();
            assertEquals(View.VISIBLE, row.findViewById(R.id.caption).getVisibility());
            row.performClick();
            assertEquals(View.GONE, row.findViewById(R.id.caption).getVisibility());
        }
        assertEquals(1, withoutCaption);
    }

    @Test
    public void withoutNetworkAPageLoadedBeforeComesFromTheCache() throws Exception {
        selectTab(R.id.menu_guide);
        String firstTitle = text(loaded(page(7)).getLayoutManager().findViewByPosition(0), R.id.program);

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the cached answer is the only source for the next load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        selectTab(R.id.menu_home);
        // Leaving the tab and coming back rebuilds the guide, so page 7 is asked for again.
        selectTab(R.id.menu_guide);
        assertEquals(firstTitle, text(loaded(page(7)).getLayoutManager().findViewByPosition(0), R.id.program));

        // A day never loaded has no cached copy: the page stops loading and stays empty.
        pager().setCurrentItem(20);
        ShadowLooper.idleMainLooper();
        // The spinner is a sibling of the list, so it is found through the list's parent.
        View progress = ((View) page(20).getParent()).findViewById(R.id.progress_indicator);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, page(20).getAdapter().getItemCount());
    }
}
