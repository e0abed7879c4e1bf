/*
 * Registers the shared network client at app startup, before any screen uses it.
 */
package com.tv7.app

import android.app.Application
import com.tv7.app.network.NetworkProvider

class HeavenApp : Application() {
    override fun onCreate() {
        super.onCreate()
        NetworkProvider.registerNetwork(cacheDir, this)
    }
}
