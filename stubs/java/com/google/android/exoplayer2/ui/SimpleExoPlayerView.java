/*
 * Stand-in for ExoPlayer's older SimpleExoPlayerView, which the served ExoPlayer 2.14.2 no longer
 * has: the real 2.14.2 PlayerView under the old name.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.Player;

public class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The old view's getter was not marked nullable.
     */
    @Override
    public Player getPlayer() {
        return super.getPlayer();
    }
}
