/*
 * Stand-in for ExoPlayer's older ExoPlayerFactory, which the served ExoPlayer 2.14.2 no longer
 * has. It hands on to 2.14.2: the player is a real SimpleExoPlayer built by its Builder.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
