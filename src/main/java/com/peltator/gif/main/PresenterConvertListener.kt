/*
 * Connects a running conversion to MainPresenter's view: each progress step replaces the dialog
 * text, a failure closes the dialog and shows a toast, and success posts PreviewLaunchRunnable to
 * the main looper.
 */
package com.peltator.gif.main

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.tordavia.basekit.utils.ToastUtils
import com.peltator.gif.R

/**
 * Reports a conversion to the main screen: progress as a percent, success opens the editor.
 */
internal class PresenterConvertListener(val presenter: MainPresenter, requestCode: Int, resultCode: Int, data: Intent?) : ConvertListener {

    override fun onConvertSuccess(fromAlbum: Boolean, paths: ArrayList<String>) {
        // Posted to the main looper because success can be reported from a worker thread, such as
        // the completion action of an Rx chain.
        Handler(Looper.getMainLooper()).post(PreviewLaunchRunnable(this, paths, fromAlbum))
    }

    override fun onConvertProgress(path: String, percent: Int) {
        // Does nothing once the presenter no longer has an activity to read the string from.
        val activity = presenter.activity ?: return
        presenter.mvpView?.showProgress(activity.getString(R.string.toast_convert_progress, percent))
    }

    override fun onConvertFail(throwable: Throwable) {
        // The dialog is closed even when no activity is left for the toast.
        presenter.mvpView?.dismissProgress()
        val activity = presenter.activity ?: return
        ToastUtils.showShort(activity.getString(R.string.toast_convert_fail))
    }
}
