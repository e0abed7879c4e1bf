/*
 * Fetches one day's guide on the IO scheduler and delivers the response or error on the main
 * thread. The requested date string is passed back with the response, and the subscription goes to
 * addDisposable.
 */
package com.tv7.app.ui.guide

import com.tv7.app.base.BasePresenter
import com.tv7.app.network.model.ResponseGuide

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GuidePresenter: BasePresenter() {
    fun getGuide(
        date:String,
        success: (guide: ResponseGuide, date: String) -> Unit,
        error: (error: Throwable) -> Unit = {}) {

        addDisposable(networkApi.getTvGuide(date)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                { t: ResponseGuide? -> success(t!!, date) },
                { throwable -> error(throwable) }
            ))
    }
}
