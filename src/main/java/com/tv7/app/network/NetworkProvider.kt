/*
 * Builds a single Retrofit client for Api at startup and keeps it in a global. Requests pass
 * through OkHttp with a 10 MB disk cache. Fetched responses are rewritten to be cacheable for five
 * minutes. When there is no connection or the call throws, the request is sent again as
 * cache-only, accepting entries up to a day stale. registerNetwork must run before nebesaApi or
 * isNetworkAvailable is used, since both rely on lateinit fields.
 */
package com.tv7.app.network

import android.content.Context
import android.net.ConnectivityManager
import com.tv7.app.R
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object NetworkProvider {
    lateinit var nebesaApi: Api

    /**
     * Five minutes in seconds as text, 300, which is put into the max-age header.
     */
    private val MINUTES_5 = "" + 5 * 60

    private lateinit var context: Context

    fun registerNetwork(cache: File, context: Context) {
        NetworkProvider.context = context
        // The context is assigned first because provideRetrofitInterface reads it for the base
        // URL.
        nebesaApi = provideRetrofitInterface(cache).create(Api::class.java)
    }

    private fun provideRetrofitInterface(cacheFile: File): Retrofit {
        val cache10Mb = 10 * 1024 * 1024
        val cache = Cache(cacheFile, cache10Mb.toLong())
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE
        // The network interceptor runs only on responses actually fetched, before OkHttp stores
        // them, so cached copies carry the rewritten max-age.
        val httpClient = OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(logging)
            .addNetworkInterceptor(CachingControlInterceptor())
            .addInterceptor(provideOfflineCacheInterceptor())
            .build()
        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.SITE_PATH))
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.createWithScheduler(
                    Schedulers.io()
                )
            )
            .build()
    }

    // Falls back to the cached response when the network is unavailable or the request fails
    private fun provideOfflineCacheInterceptor(): Interceptor {
        return Interceptor { chain ->
            try {
                if (isNetworkAvailable()) {
                    return@Interceptor chain.proceed(chain.request())
                } else {
                    return@Interceptor chain.proceed(getCacheRequest(chain))
                }
            } catch (e: Exception) {
                // A failed online attempt retries against the cache. If nothing usable is cached,
                // OkHttp answers an onlyIfCached request with a 504 response.
                return@Interceptor chain.proceed(getCacheRequest(chain))
            }
        }
    }

    private fun getCacheRequest(chain: Interceptor.Chain): Request =
        with(CacheControl.Builder()) {
            onlyIfCached()
            // For example, a guide cached 20 hours ago is still served offline, while one cached
            // 30 hours ago is not.
            maxStale(1, TimeUnit.DAYS)
            build()
        }
        .let { chain.request().newBuilder().cacheControl(it).build() }

    /**
     * Overrides whatever caching headers the server sent with a fixed five-minute max-age.
     */
    class CachingControlInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse = chain.proceed(chain.request())
            return originalResponse.newBuilder()
                .header("Cache-Control", "max-age=$MINUTES_5")
                .build()
        }
    }

    fun isNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo.isConnected
    }

}
