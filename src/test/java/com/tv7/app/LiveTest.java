package com.tv7.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tv7.app.ui.home.HomePagerFragment;
import com.tv7.app.ui.live.LiveFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The Live tab and Back on it.
 */
public class LiveTest extends AppTestBase {

    @Test
    public void liveShowsCoverStreamAndTodaysGuideAndPlaysFullScreenInLandscape() throws Exception {
        selectTab(R.id.menu_live);
        assertTrue(current() instanceof LiveFragment);
        assertEquals("Live", title());
        View live = current().requireView();
        PlayerView playerView = live.findViewById(R.id.player_view);
        assertEquals("http://sandbox.tvchannel.example/live/live2.m3u8",
                playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        ImageView cover = live.findViewById(R.id.video_placeholder);
        waitFor(() -> cover.getDrawable() != null);

        RecyclerView guide = live.findViewById(R.id.list);
        waitFor(() -> guide.getAdapter().getItemCount() > 0);
        assertEquals(6, guide.getAdapter().getItemCount());
        assertEquals(View.GONE, live.findViewById(R.id.progress_indicator_guide).getVisibility());
        int highlighted = 0;
        for (int i = 0; i < 6; i++) {
            RecyclerView.ViewHolder holder = guide.getAdapter().createViewHolder(guide, 0);
            guide.getAdapter().bindViewHolder(holder, i);
            assertTrue(text(holder.itemView, R.id.time).matches("\\d\\d:00"));
            if (((ColorDrawable) holder.itemView.getBackground()).getColor()
                    == ContextCompat.getColor(home, R.color.guide_current)) {
                highlighted++;
            }
        }
        assertEquals(1, highlighted);

        live.findViewById(R.id.play_circle).performClick();
        assertEquals(View.GONE, live.findViewById(R.id.placeholder).getVisibility());
        assertTrue(playerView.getPlayer().getPlayWhenReady());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, playerView.getLayoutParams().height);
        assertFalse(home.getSupportActionBar().isShowing());
        assertEquals(View.GONE, home.findViewById(R.id.navigation).getVisibility());

        live.findViewById(R.id.back_video).performClick();
        assertNotEquals(ViewGroup.LayoutParams.MATCH_PARENT, playerView.getLayoutParams().height);
        assertFalse(playerView.getPlayer().getPlayWhenReady());
        assertTrue(home.getSupportActionBar().isShowing());
    }

    @Test
    public void backMinimizesTheFullScreenPlayerFirstThenReturnsHome() throws Exception {
        selectTab(R.id.menu_live);
        View live = current().requireView();
        live.findViewById(R.id.play_circle).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();

        home.onBackPressed();
        assertTrue(current() instanceof LiveFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.navigation).getVisibility());
        assertNotEquals(ViewGroup.LayoutParams.MATCH_PARENT, live.findViewById(R.id.player_view).getLayoutParams().height);

        home.onBackPressed();
        waitFor(() -> current() instanceof HomePagerFragment);
        assertEquals("Home", title());
        assertNotNull(AppStart.homeList(home));
    }
}
