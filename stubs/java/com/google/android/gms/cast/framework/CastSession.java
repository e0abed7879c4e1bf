/*
 * Stand-in for the Google Cast framework, which cannot start here: the real one loads its
 * implementation from Google Play services on the device, and the receiver is a device.
 * Just the members the app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * A session with a Cast receiver; its RemoteMediaClient controls what the receiver plays.
 */
public class CastSession extends Session {

    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(String sessionId) {
        super(sessionId);
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
