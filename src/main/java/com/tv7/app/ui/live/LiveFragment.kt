/*
 * Plays a live HLS stream in an ExoPlayer view that sits as a strip sized from the screen width,
 * or fills the screen in landscape. onViewCreated builds and prepares the player and wires the
 * listeners. The play buttons start playback through playInLandscape. Rotation, the back arrow and
 * processBackPress switch between the strip and full screen through maximizePlayer and
 * minimizePlayer. The player view's layout height doubles as shared state, since MATCH_PARENT is
 * the only sign the code reads to tell that the player is maximized.
 */
package com.tv7.app.ui.live

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.squareup.picasso.Picasso
import com.tv7.app.R
import com.tv7.app.ui.HomeActivity
import com.tv7.app.utils.Utils

class LiveFragment : Fragment() {

    /**
     * Assigned in onViewCreated and released in onDestroyView; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var exoplayer: SimpleExoPlayer
    /**
     * Height-to-width ratio of the minimized player, that is 9/16.
     */
    private val aspectRatio = 0.5625f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set height to player
        requireView().findViewById<SimpleExoPlayerView>(R.id.player_view).layoutParams.height = getPlayerMinimizedHeight()

        // Initialize player
        exoplayer = ExoPlayerFactory.newSimpleInstance(requireContext())

        // Prepare player
        requireView().findViewById<SimpleExoPlayerView>(R.id.player_view).player = exoplayer
        requireView().findViewById<SimpleExoPlayerView>(R.id.player_view).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        val dataSourceFactory = DefaultDataSourceFactory(requireContext(),
            Util.getUserAgent(requireContext(), "exo-player"))
        // The stream URL is read from the LIVE_2 string resource.
        val videoSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(getString(R.string.LIVE_2)))
        // prepare only loads the source; nothing plays until a play path sets playWhenReady to
        // true.
        exoplayer.prepare(videoSource)

        // Load thumbnail
        Picasso.get().load(getString(R.string.WEB_TV_COVER_IMAGE)).into(requireView().findViewById<ImageView>(R.id.video_placeholder))

        // play on Touch
        requireView().findViewById<ImageButton>(R.id.exo_play).setOnTouchListener { _, event ->
            if(event.action == MotionEvent.ACTION_UP) {
                // Acts on finger release; the player is maximized only when the device is already
                // in landscape.
                playInLandscape()
            }
            // Returning false leaves the touch unconsumed, so the button's own click handling
            // still runs after this listener.
            false
        }

        // play on Center Button
        requireView().findViewById<ImageButton>(R.id.play_circle).setOnClickListener {
            val placeholder = requireView().findViewById<FrameLayout>(R.id.placeholder)
            // Only this centre button hides the cover image; the other play button leaves it as it
            // is.
            placeholder.visibility = View.GONE
            playInLandscape()
        }

        // listener for controller visibility
        requireView().findViewById<SimpleExoPlayerView>(R.id.player_view)
            .setControllerVisibilityListener { visibility ->
                if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    val playerView = requireView().findViewById<SimpleExoPlayerView>(R.id.player_view)
                    // A MATCH_PARENT height means the player is maximized, and only then does the
                    // back arrow follow the controller's visibility.
                    if(playerView.layoutParams.height == FrameLayout.LayoutParams.MATCH_PARENT) {
                        requireView().findViewById<ImageView>(R.id.back_video).visibility = visibility
                    }
                }
            }

        // minimize on Back button
        requireView().findViewById<ImageView>(R.id.back_video).setOnClickListener {
            val playerView = requireView().findViewById<SimpleExoPlayerView>(R.id.player_view)
            // Pauses before shrinking, so the stream stops instead of carrying on in the strip.
            playerView.player.playWhenReady = false
            minimizePlayer()
        }
    }

    /**
     * Back while the player fills the screen minimizes it, as the back arrow does, and answers
     * false; otherwise true, and the host leaves this tab.
     */
    fun processBackPress(): Boolean {
        val playerView = requireView().findViewById<SimpleExoPlayerView>(R.id.player_view)
        // Any height other than MATCH_PARENT means the player is minimized, so there is nothing to
        // undo here.
        if (playerView.layoutParams.height != FrameLayout.LayoutParams.MATCH_PARENT) {
            return true
        }
        // Reuses the back arrow's click listener, which pauses and then minimizes the player.
        requireView().findViewById<ImageView>(R.id.back_video).performClick()
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player made in onViewCreated for this view.
        exoplayer.release()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape maximizes and every other orientation minimizes, whether or not the stream is
        // playing.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maximizePlayer()
        } else {
            minimizePlayer()
        }
    }

    private fun playInLandscape() {
        // In portrait the player starts in the strip without a size change.
        if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maximizePlayer()
        }
        requireView().findViewById<SimpleExoPlayerView>(R.id.player_view).player.playWhenReady = true
    }

    private fun maximizePlayer() {
        requireView().findViewById<SimpleExoPlayerView>(R.id.player_view).systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        (requireActivity() as HomeActivity).enterFullScreen(true)
        // This height is the marker that processBackPress and the controller listener test for.
        requireView().findViewById<SimpleExoPlayerView>(R.id.player_view).layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        // Shows the back arrow only while the controller is visible, matching what the visibility
        // listener does.
        if(requireView().findViewById<SimpleExoPlayerView>(R.id.player_view).isControllerVisible) {
            requireView().findViewById<ImageView>(R.id.back_video).visibility = View.VISIBLE
        }
    }

    private fun minimizePlayer() {
        // Replaces the immersive flags set by maximizePlayer with LAYOUT_STABLE alone.
        requireView().findViewById<SimpleExoPlayerView>(R.id.player_view).systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        (requireActivity() as HomeActivity).enterFullScreen(false)
        requireView().findViewById<SimpleExoPlayerView>(R.id.player_view).layoutParams.height = getPlayerMinimizedHeight()
        requireView().findViewById<ImageView>(R.id.back_video).visibility = View.GONE
    }

    private fun getPlayerMinimizedHeight(): Int {
        val displaySize = Utils.getDisplaySize(requireContext())
        // For example, an x of 1080 gives 1080 × 0.5625 = 607.5, which toInt truncates to 607
        // pixels.
        return (displaySize.x * aspectRatio).toInt()
    }
}
