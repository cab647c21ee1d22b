/*
 * Declares what MainPresenter needs from the screen: its activity and a progress indicator.
 */
package com.peltator.gif.main

import android.app.Activity

import com.tordavia.basekit.mvp.view.MvpView
import com.peltator.gif.ad.nativeAd.NativeAdView

interface MainView : MvpView, NativeAdView {
    val activity: Activity?

    fun showProgress(msg: String)

    fun dismissProgress()
}
