package com.tv7.app.ui.live

import com.tv7.app.base.BasePresenter
import com.tv7.app.network.model.ResponseWebTvGuide
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LiveGuidePresenter : BasePresenter() {

    fun getGuide(date: String, success: (ResponseWebTvGuide) -> Unit, error: (Throwable) -> Unit = {}) {

        // The request runs on the io scheduler, and both callbacks are delivered on the main
        // thread. The request is kept with the presenter's other disposables.
        addDisposable(networkApi.getWebTvGuide(date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> success(response) }, { error(it) }))
    }
}
