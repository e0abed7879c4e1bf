/*
 * Base ViewModel that collects Rx subscriptions and disposes all of them when the ViewModel is
 * cleared.
 */
package com.tv7.app.base

import androidx.lifecycle.ViewModel
import com.tv7.app.network.Api
import com.tv7.app.network.NetworkProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BasePresenter : ViewModel() {
    private val compositeDisposable = CompositeDisposable()
    /**
     * Read at construction, so registerNetwork must already have run, or the lateinit access
     * throws.
     */
    protected val networkApi: Api = NetworkProvider.nebesaApi

    protected fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }
}
