/*
 * Stand-in for the Google Cast framework, which cannot start here: the real one loads its
 * implementation from Google Play services on the device, and the receiver is a device.
 * Just the members the app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One per application: built from the OptionsProvider that the manifest names.
 */
public class CastContext {

    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final Context applicationContext;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager();
    private final List<CastStateListener> castStateListeners = new ArrayList<>();

    private CastContext(Context applicationContext, CastOptions castOptions) {
        this.applicationContext = applicationContext;
        this.castOptions = castOptions;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.applicationContext != applicationContext) {
            // Only getCastOptions is used here; this stub never calls
            // getAdditionalSessionProviders, which the real CastContext reads to add session
            // providers.
            sharedInstance = new CastContext(applicationContext,
                    readOptionsProvider(applicationContext).getCastOptions(applicationContext));
        }
        return sharedInstance;
    }

    private static OptionsProvider readOptionsProvider(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String className = info.metaData == null ? null : info.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            if (className == null) {
                throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
            return (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot load the Cast OptionsProvider", e);
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Listeners are only stored: nothing in this stub calls onCastStateChanged, while the real
     * CastContext notifies them whenever the cast state changes.
     */
    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }
}
