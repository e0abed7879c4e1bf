/*
 * Retrofit endpoints for the TV guide and the web TV guide of one date, each emitting the parsed
 * response wrapper as an Observable.
 */
package com.tv7.app.network

import com.tv7.app.network.model.ResponseGuide
import com.tv7.app.network.model.ResponseWebTvGuide
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface Api {

    @GET("/api/jed/get_tv7_android_tv_guide_date")
    fun getTvGuide(@Query("date") date: String): Observable<ResponseGuide>

    @GET("/api/jed/get_tv7_android_web_tv_guide_date")
    fun getWebTvGuide(@Query("date") date: String): Observable<ResponseWebTvGuide>

}
