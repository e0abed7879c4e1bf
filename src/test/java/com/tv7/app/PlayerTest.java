package com.tv7.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.tv7.app.settings.CastPreference;
import com.tv7.app.ui.video.ExpandedControlsActivity;
import com.tv7.app.ui.video.LocalPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The player screen, Cast and Cast settings: opened from a search result, as a person would.
 */
public class PlayerTest extends AppTestBase {

    private static final String SITE = "http://sandbox.tvchannel.example";
    private static final String REINDEER_URL = SITE
            + "/video/vod.m3u8?pnid=5005&vod=FI1&audioindex=0";

    private Intent playerIntent(String query, int position) throws Exception {
        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery(query, true);
        ShadowLooper.idleMainLooper();
        tapRow(loadedList(current()), position);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LocalPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ActivityController<LocalPlayerActivity> openPlayer(String query, int position) throws Exception {
        return Robolectric.buildActivity(LocalPlayerActivity.class, playerIntent(query, position)).setup();
    }

    private static Player player(LocalPlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    @Test
    public void aPlayableItemOpensThePlayerWhosePlayButtonStartsTheStream() throws Exception {
        ActivityController<LocalPlayerActivity> controller = openPlayer("reindeer", 0);
        LocalPlayerActivity player = controller.get();
        View screen = player.findViewById(R.id.container);
        assertEquals("Wild North", text(screen, R.id.textView1));
        assertEquals("Reindeer Summer", text(screen, R.id.textView3));
        assertEquals("A herd follows the coast.", text(screen, R.id.textView2));
        assertEquals("Duration: 45 min", text(screen, R.id.duration));
        assertEquals("Episode: 1", text(screen, R.id.episodeNumber));
        assertEquals("First broadcast: 08.10.2026", text(screen, R.id.firstBroadcast));
        assertEquals("Reindeer Summer", String.valueOf(((Toolbar) player.findViewById(R.id.toolbar)).getTitle()));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.player_view).getVisibility());

        player.findViewById(R.id.play_circle).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_view).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.coverArtView).getVisibility());
        assertTrue(player(player).getPlayWhenReady());
        assertEquals(REINDEER_URL, player(player).getCurrentMediaItem().playbackProperties.uri.toString());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertFalse(player.getSupportActionBar().isShowing());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.findViewById(R.id.player_view).getLayoutParams().height);

        controller.recreate();
        assertTrue(player(controller.get()).getPlayWhenReady());
    }

    @Test
    public void thePlayerLeftBeforeItsMenuIsMadeClosesCleanly() throws Exception {
        ActivityController<LocalPlayerActivity> player = Robolectric.buildActivity(LocalPlayerActivity.class,
                playerIntent("reindeer", 0)).create().start().resume();
        player.pause().stop().destroy();
        assertTrue(player.get().isDestroyed());
    }

    @Test
    public void aBlankTitleShowsTheFirstBroadcast() throws Exception {
        View untitled = openPlayer("hope", 2).get().findViewById(R.id.container);
        assertEquals("Songs of Hope", text(untitled, R.id.textView1));
        assertEquals("24.10.2026", text(untitled, R.id.textView3));
        assertEquals("Episode: 3", text(untitled, R.id.episodeNumber));
    }

    @Test
    public void episodeZeroIsHidden() throws Exception {
        View single = openPlayer("castles", 0).get().findViewById(R.id.container);
        assertEquals(View.GONE, single.findViewById(R.id.episodeNumber).getVisibility());
    }

    @Test
    public void startingACastSessionLoadsTheItemOnTheReceiverAndOpensTheExpandedControls() throws Exception {
        LocalPlayerActivity player = openPlayer("reindeer", 0).get();
        Toolbar toolbar = player.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
        ShadowLooper.idleMainLooper();

        MediaInfo media = CastContext.getSharedInstance(player).getSessionManager().getCurrentCastSession()
                .getRemoteMediaClient().getMediaInfo();
        assertEquals(REINDEER_URL, media.getContentId());
        assertEquals("application/x-mpegURL", media.getContentType());
        assertEquals("Reindeer Summer", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("Wild North", media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals(2, media.getMetadata().getImages().size());
        assertEquals(SITE + "/subtitles/fi.vtt", media.getMediaTracks().get(0).getContentId());
        assertEquals(ExpandedControlsActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSettingsItemOpensCastSettingsTitledWithTheVersion() throws Exception {
        LocalPlayerActivity player = openPlayer("reindeer", 0).get();
        ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.home, 0);
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(CastPreference.class.getName(), intent.getComponent().getClassName());
        PreferenceActivity settings = Robolectric.buildActivity(CastPreference.class, intent).setup().get();
        assertEquals("Version 2.2", String.valueOf(settings.findPreference("app_version").getTitle()));
    }
}
