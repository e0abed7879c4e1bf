/*
 * Plays one MediaItem, read from the "media" bundle extra, as an HLS stream in ExoPlayer, and
 * sends it to a Cast receiver when a Cast session connects. onCreate reads the item, fills the
 * detail views and builds the stream URI. initializePlayer builds and prepares the player on start
 * and resume. releasePlayer stores its position, window and play flag and frees it on pause and
 * stop, so a later initializePlayer or a saved instance state can restore them. Cover art and a
 * play circle stand in for the player until tapped, and landscape switches a playing player to
 * fullscreen.
 */
package com.tv7.app.ui.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import com.androidquery.AQuery;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.tv7.app.R;
import com.tv7.app.settings.CastPreference;
import com.tv7.app.utils.MediaItem;

/**
 * An activity that plays the selected HLS video locally, with optional sideloaded subtitles and Cast support.
 */
public class LocalPlayerActivity extends AppCompatActivity {

    /**
     * Keys under which onSaveInstanceState stores the released player's state and onCreate reads
     * it back.
     */
    public static final String PLAYBACK_POSITION = "playback_position";
    public static final String CURRENT_WINDOW_INDEX = "current_window_index";
    public static final String AUTOPLAY = "autoplay";

    private static final String TAG = "LocalPlayerActivity";

    /**
     * Set from the intent extras in onCreate and read by the detail views, the player setup, the
     * Cast metadata and the URL builder.
     */
    private MediaItem mSelectedMedia;

    private View mContainer;
    private ImageView mCoverArt;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private TextView mAuthorView;
    private TextView mDurationView;
    private TextView mEpisodeNumberView;
    private TextView mFirstBroadcastView;
    private CastContext mCastContext;
    private CastSession mCastSession;
    /**
     * Built by setupCastListener, registered in initializePlayer and removed in onPause and
     * onStop.
     */
    private SessionManagerListener<CastSession> mSessionManagerListener;

    private ImageButton mPlayCircle;
    private AQuery mAquery;
    private MenuItem item;
    /**
     * Created by initializePlayer; releasePlayer sets it back to null, which makes the next
     * initializePlayer build a fresh one.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;

    /**
     * Copied from the player by releasePlayer. autoPlay feeds setPlayWhenReady when a new player
     * is built, while position and window feed the seek on the branch where the player already
     * exists.
     */
    private long playbackPosition;
    private int currentWindow;
    private boolean autoPlay = false;

    private Uri videoUri;


// *********************************************************************************************
// onCreate

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.player_activity);
        mAquery = new AQuery(this);
        loadViews();
        setupCastListener();
        // setupCastListener runs first so the listener exists before initializePlayer registers
        // it; mCastSession picks up a session that is already active.
        mCastContext = CastContext.getSharedInstance(this);
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();

        // The action bar title needs the media item, so the bar is set up only after the item is
        // read.
        if (getIntent().getExtras() != null) {
            mSelectedMedia = MediaItem.fromBundle(getIntent().getBundleExtra("media"));
            setupActionBar();
        }

        // Built once here and reused by each player the activity creates, since initializePlayer
        // only reads videoUri.
        videoUri = Uri.parse(getMediaUrl());

        playerView = findViewById(fi.taivas.tv7.app.R.id.player_view);

        // Restore saved state of player
        if (savedInstanceState != null) {
            // The defaults give a first start at window 0, position 0, not playing.
            playbackPosition = savedInstanceState.getLong(PLAYBACK_POSITION, 0);
            currentWindow = savedInstanceState.getInt(CURRENT_WINDOW_INDEX, 0);
            autoPlay = savedInstanceState.getBoolean(AUTOPLAY, false);
        }


        (mAquery.id(mCoverArt)).image(mSelectedMedia.getImage(0));
        mCoverArt.setVisibility(View.VISIBLE);
        // The player stays invisible behind the cover art until the play circle is tapped.
        playerView.setVisibility(View.INVISIBLE);
        mTitleView.setText(mSelectedMedia.getSeriesName());
        // An empty episode title falls back to the first-broadcast text in this line.
        if (!mSelectedMedia.getTitle().isEmpty()) {
            mAuthorView.setText(mSelectedMedia.getTitle());
        } else
            mAuthorView.setText(mSelectedMedia.getFirstBroadcast());
        mDescriptionView.setText(mSelectedMedia.getSubTitle());
        // Duration is shown in minutes between the DURATION and MIN string resources, e.g. 45
        // gives "<DURATION>: 45 <MIN>".
        mDurationView.setText(getString(R.string.DURATION) + ": " + Integer.toString(mSelectedMedia.getDuration()) + " " + getString(R.string.MIN));
        mEpisodeNumberView.setText(getString(R.string.EPISODE) + ": " + Integer.toString(mSelectedMedia.getEpisodeNumber()));
        // Episode number 0 is treated as having no episode and hides the line.
        if (mSelectedMedia.getEpisodeNumber() == 0) {
            mEpisodeNumberView.setVisibility(View.GONE);
        }
        mFirstBroadcastView.setText(getString(R.string.FIRST_BROADCAST) + ": " + mSelectedMedia.getFirstBroadcast());
    }

// *********************************************************************************************

    private void loadViews() {
        mTitleView = findViewById(R.id.textView1);
        mDescriptionView = findViewById(R.id.textView2);
        mDurationView = findViewById(R.id.duration);
        mEpisodeNumberView = findViewById(R.id.episodeNumber);
        mFirstBroadcastView = findViewById(R.id.firstBroadcast);
        mAuthorView = findViewById(R.id.textView3);
        mCoverArt = findViewById(R.id.coverArtView);
        mContainer = findViewById(R.id.container);
        // The transition name lets a shared-element transition land on the cover art;
        // finishAfterTransition in onOptionsItemSelected reverses it.
        ViewCompat.setTransitionName(mCoverArt, getString(R.string.transition_image));
        mPlayCircle = findViewById(fi.taivas.tv7.app.R.id.play_circle);
        // Swaps the cover art and play circle for the player and starts it; seekTo(currentWindow,
        // 0L) starts the current window from its beginning, not from the saved position.
        mPlayCircle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCoverArt.setVisibility(View.INVISIBLE);
                        mPlayCircle.setVisibility(View.INVISIBLE);
                        playerView.setVisibility(View.VISIBLE);
                        playerView.hideController();
                        player.seekTo(currentWindow, 0L);
                        // STARTING PLAYER VIA PLAY BUTTON
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            getSupportActionBar().hide();
                            playerView.requestLayout();
                            playerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                        player.setPlayWhenReady(true);
                    }
                });
    }


// *********************************************************************************************

    private void initializePlayer() {
        // Registered on each call, including the branch where the player already exists; onPause
        // and onStop remove it.
        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(this);

            // One data source factory serves both the HLS video and the subtitle file.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, "exo-player"));

            MediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).
                    createMediaSource(videoUri);

            // MediaSource for the sideloaded subtitle, used only if a non-blank subtitle URL exists
            MediaSource mergedSource = null;
            // A null or whitespace-only subtitle URL leaves mergedSource null, and the video is
            // prepared alone below.
            if (mSelectedMedia.getLocalSubtitle() != null
                    && !mSelectedMedia.getLocalSubtitle().trim().isEmpty()) {
                // Declares the sideloaded file as WebVTT with no id and no selection flags,
                // labeled with the SUBTITLE_LANGUAGE resource; C.TIME_UNSET leaves its duration
                // unknown.
                Format subtitleFormat = Format.createTextSampleFormat(
                        null, MimeTypes.TEXT_VTT, Format.NO_VALUE,
                        getString(R.string.SUBTITLE_LANGUAGE));
                MediaSource subtitleSource =
                        new SingleSampleMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse(mSelectedMedia.getLocalSubtitle()), subtitleFormat, C.TIME_UNSET);

                // Plays the video with the sideloaded subtitle.
                mergedSource =
                        new MergingMediaSource(videoSource, subtitleSource);
            }
            playerView.setPlayer(player);
            playerView.setKeepScreenOn(true);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            // autoPlay is false on a first start. After a release or a restored state it holds the
            // last play-when-ready value, so playback resumes only if it was playing.
            player.setPlayWhenReady(autoPlay);
            player.setRepeatMode(Player.REPEAT_MODE_OFF);

// *********************************************************************************************

            ImageButton exoPlay = findViewById(fi.taivas.tv7.app.R.id.exo_play);
            exoPlay.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // STARTING PLAYER VIA EXO_PLAY BUTTON
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                getSupportActionBar().hide();
                                playerView.requestLayout();
                                mContainer.setBackgroundColor(getResources().getColor(R.color.black));
                                playerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                                playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            }
                            player.setPlayWhenReady(true);
                        }
                    });

            // Repeats the subtitle test from above so the branch matches whether mergedSource was
            // built.
            if (mSelectedMedia.getLocalSubtitle() != null && !mSelectedMedia.getLocalSubtitle().trim().isEmpty()) {

                // Fall back to the video without subtitles if playback fails
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        player.prepare(videoSource);
                        player.removeListener(this);
                    }
                });
                player.prepare(mergedSource);
            } else {
                player.prepare(videoSource);
            }
        } else {
            // When the player still exists, as when onResume follows onStart, only a seek runs, to
            // the window and position releasePlayer last stored (0 and 0 if none).
            player.seekTo(currentWindow, playbackPosition);
        }
    }

// *********************************************************************************************

    private void releasePlayer() {
        // Reads the state before release(), since the player can't be queried afterwards; nulling
        // the field makes releasePlayer a no-op on a second call.
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            autoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

// *********************************************************************************************

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes state only once the player is released, when the fields hold its last position;
        // with a live player the keys are left out and onCreate falls back to its defaults.
        if (player == null) {
            outState.putLong(PLAYBACK_POSITION, playbackPosition);
            outState.putInt(CURRENT_WINDOW_INDEX, currentWindow);
            outState.putBoolean(AUTOPLAY, autoPlay);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Building here as well as in onResume means a return from onPause, which released the
        // player, rebuilds it in onResume.
        initializePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Right after onStart this call finds the player already built and only seeks.
        initializePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released on pause, so no player remains once the activity leaves the foreground.
        releasePlayer();
        mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After onPause has already released the player, releasePlayer finds null and changes
        // nothing; the listener removal is repeated as well.
        releasePlayer();
        mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    @Override
    public void onDestroy() {
        // Makes the search item visible again, the one hidden in onCreateOptionsMenu, if the menu
        // was made.
        if (item != null) item.setVisible(true);
        super.onDestroy();
    }

// *********************************************************************************************

    private void setupCastListener() {
        // The ended, resume-failed and start-failed callbacks rebuild the options menu; started
        // and resumed send the media to the receiver; the transitional callbacks do nothing.
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

            // With a media item, loads it on the receiver from position 0 with autoplay, then
            // sleeps 500 ms on the calling thread. Without one, only the menu is rebuilt.
            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                if (null != mSelectedMedia) {

                    loadRemoteMedia(0, true);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the interruption is not lost.
                        Thread.currentThread().interrupt();
                    }
                    return;
                } else {
                    // no media selected: refresh the toolbar state
                    invalidateOptionsMenu();
                }
            }


            private void onApplicationDisconnected() {
                // Only the options menu is rebuilt; local playback is not restarted.
                invalidateOptionsMenu();
            }
        };
    }

    /**
     * Returns without effect when there is no session or remote client; position is the start
     * offset in milliseconds passed to RemoteMediaClient.load.
     */
    private void loadRemoteMedia(int position, boolean autoPlay) {
        if (mCastSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // Attached before load so the status update from this load is caught. The first update
        // opens ExpandedControlsActivity and removes the listener, so each load opens the controls
        // screen at most once through this listener.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(LocalPlayerActivity.this, ExpandedControlsActivity.class);
                startActivity(intent);
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {
            }

            @Override
            public void onQueueStatusUpdated() {
            }

            @Override
            public void onPreloadStatusUpdated() {
            }

            @Override
            public void onSendingRemoteMediaRequest() {
            }

            @Override
            public void onAdBreakStatusUpdated() {
            }
        });
        remoteMediaClient.load(buildMediaInfo(), autoPlay, position);
    }

// *********************************************************************************************
// Orientation changes: fullscreen player in landscape while playing, normal layout otherwise


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Landscape while play-when-ready is set goes fullscreen with a black background.
        // Landscape while paused changes nothing.
        if (player.getPlayWhenReady() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            playerView.requestLayout();
            mContainer.setBackgroundColor(getResources().getColor(R.color.black));
            playerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // Depends only on orientation, so rotating out of landscape restores the system UI, action
        // bar, white background and wrapped height even when paused.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getSupportActionBar().show();
            mContainer.setBackgroundColor(getResources().getColor(R.color.white));
            playerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }


// *********************************************************************************************
// Setting up Cast button

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Reuses the browse menu but hides its search item, which onDestroy shows again; the Cast
        // button is wired to media_route_menu_item.
        getMenuInflater().inflate(R.menu.browse, menu);
        item = menu.findItem(R.id.action_search);
        item.setVisible(false);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        return true;
    }


// *********************************************************************************************
// Setting up menu option

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // R.id.home opens the Cast preferences, while android.R.id.home, the up arrow enabled in
        // setupActionBar, finishes with the reverse transition. true is returned for any item.
        if (item.getItemId() == R.id.home) {
            startActivity(new Intent(this, CastPreference.class));
        } else if (item.getItemId() == android.R.id.home) {
            ActivityCompat.finishAfterTransition(this);
        }
        return true;
    }

// *********************************************************************************************
// Setting up home back button

    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar prefers the episode title and falls back to the series name.
        if (!mSelectedMedia.getTitle().isEmpty()) {
            toolbar.setTitle(mSelectedMedia.getTitle());
        } else
            toolbar.setTitle(mSelectedMedia.getSeriesName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


// *********************************************************************************************
// Constructing video URL
    private String getMediaUrl() {

        // Appends query parameters to the item's base URL: base U with pnid 42 becomes
        // U?pnid=42&vod=…&audioindex=…, with the last two values from the VOD and AUDIOINDEX
        // string resources.
        return mSelectedMedia.getUrl()
                + "?pnid="
                + mSelectedMedia.getPnid()
                + "&vod="
                + getString(R.string.VOD)
                + "&audioindex="
                + getString(R.string.AUDIOINDEX);

    }

// *********************************************************************************************

    private MediaInfo buildMediaInfo() {

        // The series name becomes the Cast subtitle and the episode title the Cast title; images
        // at indices 0 and 1 are both attached.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, mSelectedMedia.getSeriesName());
        movieMetadata.putString(MediaMetadata.KEY_TITLE, mSelectedMedia.getTitle());
        movieMetadata.addImage(new WebImage(Uri.parse(mSelectedMedia.getImage(0))));
        movieMetadata.addImage(new WebImage(Uri.parse(mSelectedMedia.getImage(1))));

        // The receiver gets the same URL as local playback, plus the item's tracks. Duration in
        // minutes becomes milliseconds, e.g. 45 gives 45 * 60 * 1000 = 2,700,000; the trailing
        // 1000L makes the last multiplication a long one.
        return new MediaInfo.Builder(getMediaUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(MimeTypes.APPLICATION_M3U8)
                .setMetadata(movieMetadata)
                .setMediaTracks(mSelectedMedia.getTracks())
                .setStreamDuration(mSelectedMedia.getDuration() * 60 * 1000L)
                .build();
    }

}
