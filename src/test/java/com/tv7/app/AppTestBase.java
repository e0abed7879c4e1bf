/*
 * Gives each Robolectric test a freshly launched HomeActivity and helpers that drive it. Tab
 * selection runs the main looper so the chosen fragment is in place, and current() returns
 * whatever fragment fills the main frame. The row helpers wait for a list to fill and then read or
 * tap its rows.
 */
package com.tv7.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tv7.app.ui.HomeActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Every test starts the app as AppStart does: the API stand-in, Picasso's provider, HomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<HomeActivity> controller;
    protected HomeActivity home;

    @Before
    public void startApp() throws Exception {
        controller = AppStart.launch();
        home = controller.get();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppStart.waitFor(condition);
    }

    /**
     * Lets background work that should not change anything have its chance to.
     */
    protected static void settle() throws InterruptedException {
        // Waits one second of wall time, so work posted meanwhile can run before the test checks
        // that nothing changed.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    protected void selectTab(int menuId) {
        BottomNavigationView nav = home.findViewById(R.id.navigation);
        nav.setSelectedItemId(menuId);
        // Runs the fragment transaction that the selection posts, so current() sees the new tab.
        ShadowLooper.idleMainLooper();
    }

    protected Fragment current() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_frame_layout);
    }

    protected Toolbar toolbar() {
        return home.findViewById(R.id.toolbar);
    }

    protected String title() {
        // String.valueOf turns a null title into "null" rather than throwing.
        return String.valueOf(home.getSupportActionBar().getTitle());
    }

    /**
     * Waits for the fragment's video list to fill and returns it.
     */
    protected static RecyclerView loadedList(Fragment fragment) throws InterruptedException {
        RecyclerView list = fragment.requireView().findViewById(R.id.list);
        // Waits for at least one row; an adapter that is set but empty is not enough.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * The texts of a row as the list shows them: title and description.
     */
    @SuppressWarnings("unchecked")
    protected static String[] row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A new holder of view type 0 is bound to the position, so any row can be read without
        // scrolling to it; every row is read as type 0.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return new String[] {text(holder.itemView, R.id.textView1), text(holder.itemView, R.id.textView2)};
    }

    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(row(list, i)[0]);
        }
        return titles;
    }

    /**
     * Taps the row as a person would, on its text.
     */
    protected static void tapRow(RecyclerView list, int position) throws InterruptedException {
        // Scrolls first because findViewHolderForAdapterPosition finds only rows that are laid
        // out. The click goes to text_container, the row's text, rather than to the row itself.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_container).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void assertTitles(RecyclerView list, String... expected) {
        // Order counts: the titles must match the expected list one for one.
        assertEquals(List.of(expected), titles(list));
    }
}
