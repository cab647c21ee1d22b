/*
 * Runs once conversion has finished. It first hides the progress indicator through the presenter's
 * view. Then, if the presenter still holds an activity and at least one frame path exists, it
 * opens GifPreviewActivity with the paths and an album flag stored as 1 or 0.
 */
package com.peltator.gif.main

import com.tordavia.basekit.router.Router
import com.peltator.gif.preview.GifPreviewActivity

internal class PreviewLaunchRunnable(private val convertListener: PresenterConvertListener, private val paths: ArrayList<String>, private val isFromAlbum: Boolean) : Runnable {

    override fun run() {
        if (convertListener.presenter.mvpView != null) {
            convertListener.presenter.mvpView!!.dismissProgress()
        }
        val activity = convertListener.presenter.activity
        if (activity != null && paths.size > 0) {
            Router.newIntent(activity)
                    .putStringArrayList("key_preview_paths", paths)
                    .putInt("key_is_from_album", if (isFromAlbum) 1 else 0)
                    .to(GifPreviewActivity::class.java)
                    .launch()
        }
    }
}
