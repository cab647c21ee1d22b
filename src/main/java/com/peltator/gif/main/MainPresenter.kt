/*
 * Connects MainView's activity to a MainModel. It starts the capture, video-pick, photo-select,
 * settings and profile screens, and passes each activity result to the model with a
 * PresenterConvertListener. A new model is built before each capture or pick, so the model holding
 * the matching recordFile answers the result. Detaching disposes that model's work and drops both
 * references.
 */
package com.peltator.gif.main

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup

import com.adesk.adsdk.JAdSDK
import com.tordavia.basekit.image.MultiImageSelector
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.router.Router
import com.peltator.gif.pofile.ProfileActivity
import com.peltator.gif.set.SettingsActivity

class MainPresenter : MvpPresenter<MainView>() {
    /**
     * Left internal so PreviewLaunchRunnable can launch the preview with it; null after detach.
     */
    internal var activity: Activity? = null

    private var mainModel: MainModel? = null
    override fun onAttachMvpView(mvpView: MainView) {
        super.onAttachMvpView(mvpView)

        // No model is made when the view has no activity, and then clearCacheDir clears nothing.
        activity = mvpView.activity
        if (activity != null)
            mainModel = MainModel(activity!!)

        clearCacheDir()
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        if (mainModel != null)
            mainModel!!.release()
        activity = null
        mainModel = null
    }

    fun startToRecordGif(requestCode: Int) {
        if (activity != null)
            // A fresh model records the output file that the capture result will read.
            mainModel = MainModel(activity!!)
        if (mainModel != null && activity != null)
            activity!!.startActivityForResult(mainModel!!.recordVideoIntent(), requestCode)
    }

    fun startConvertVideoToGif(requestCode: Int) {
        if (activity != null)
            mainModel = MainModel(activity!!)
        if (mainModel != null) {
            if (activity != null)
                activity!!.startActivityForResult(mainModel!!.getVideoToGifIntent(), requestCode)
            // The interstitial is requested only when a model exists, after the picker has been
            // started.
            JAdSDK.get().interHandler().loadInterstitialAd(null)
            JAdSDK.get().interHandler().showInterstitialAd(false)
        }
    }

    fun startConvertPhotoToGif(requestCode: Int) {
        if (activity != null)
            mainModel = MainModel(activity!!)

        MultiImageSelector.create()
                .showCamera(false)// 是否显示相机
                .count(100)// 最大选择图片数量
                .multi()// 设置模式为多选模式
                .start(activity, requestCode)
        JAdSDK.get().interHandler().loadInterstitialAd(null)
        JAdSDK.get().interHandler().showInterstitialAd(false)

    }

    fun startSettings() {
        if (activity != null)
        {
            Router.newIntent(activity!!)
                    .to(SettingsActivity::class.java)
                    .launch()
            JAdSDK.get().interHandler().loadInterstitialAd(null)
            JAdSDK.get().interHandler().showInterstitialAd(false)
        }
    }

    fun startProfile() {
        if (activity != null)
        {
            Router.newIntent(activity!!)
                    .to(ProfileActivity::class.java)
                    .launch()
            JAdSDK.get().interHandler().loadInterstitialAd(null)
            JAdSDK.get().interHandler().showInterstitialAd(false)
        }
    }

    fun loadNativeAd(vg: ViewGroup) {
        if (mainModel != null)
            // Uses the activity's base context; the native ad is loaded through the model's
            // NativeAdModel base.
            mainModel!!.loadNativeCommonAd(activity!!.baseContext, vg)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mainModel != null)
            // A new listener for each result carries the request code, result code and data.
            mainModel!!.onActivityResult(requestCode, resultCode, data, PresenterConvertListener(this, requestCode, resultCode, data))
    }

    fun clearCacheDir() {
        if (mainModel != null)
            mainModel!!.clear()
    }
}
