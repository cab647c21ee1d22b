/*
 * Connects PreviewView to a PreviewModel that lives from attach to detach: the model is built only
 * when the attached view supplies an activity, and it is released and dropped at detach, so most
 * later calls go through a null-safe model and do nothing. View actions flow into the model, and
 * its callbacks (seek text, preview frame index, GIF progress, success or failure, and paths
 * returned from other screens) flow back to the view.
 */
package com.peltator.gif.preview

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.utils.AlbumNotifyUtils
import com.tordavia.basekit.utils.LogUtils
import com.tordavia.gifsdk.OnGifMakerListener
import com.peltator.gif.R

/**
 * 预览
 */
class PreviewPresenter : MvpPresenter<PreviewView>() {
    private var activity: Activity? = null
    private var previewModel: PreviewModel? = null

    override fun onAttachMvpView(mvpView: PreviewView?) {
        super.onAttachMvpView(mvpView)
        activity = mvpView?.activity
        if (activity != null) {
            previewModel = PreviewModel(activity!!)
        }
    }


    /**
     * Release comes before the model is dropped so the ticker, any running compose and the
     * executor are all stopped.
     */
    override fun onDetachMvpView() {
        super.onDetachMvpView()
        previewModel?.release()
        activity=null
        previewModel = null
    }

    fun stopPreview() {
        previewModel?.dispose()
    }

    /**
     * This and addText open the same preview-delete screen with the view's paths; the edited list
     * returns through onActivityResult.
     */
    fun startToPreview() {
        mvpView?.run {
            previewModel?.startPreview(paths)
        }
    }

    fun addText() {
        mvpView?.run {
            previewModel?.startPreview(paths)
        }
    }

    /**
     * 生成Gif
     */
    fun makeGif(paths: List<String>) {
        // When isReverse is set the frames are composed in reverse order, as the preview shows
        // them.
        val newPath: List<String> = if (mvpView.isReverse) {
            paths.reversed()
        } else {
            paths
        }
        mvpView?.run {
            // The view's duration is the time each frame is shown.
            previewModel?.composeGif(newPath, duration, object : OnGifMakerListener {
                override fun onGifSucceed(path: String) {
                    LogUtils.d("make success")
                    // The activity is dropped at detach; a screen that is gone is not told.
                    if (this@PreviewPresenter.activity == null) return
                    // Asks the media scanner to index the new file before the view is told of
                    // success.
                    AlbumNotifyUtils.notifyScanDcim(this@PreviewPresenter.activity, path)
                    this@run.onGifMake(true, path)
                    this@run.dismissProgress()
                }

                override fun onGifMakeFail() {
                    LogUtils.d("make fail")
                    this@run.onGifMake(false, "")
                    this@run.dismissProgress()
                }

                // Progress arrives as a fraction string, so "0.25" is shown as 25. Empty values,
                // and those that arrive after detach, are skipped; a non-numeric value throws.
                override fun onProgress(progress: String?) {
                    if (!TextUtils.isEmpty(progress) && this@PreviewPresenter.activity != null) {
                        LogUtils.d("progress$progress")
                        val string = String.format(
                                this@PreviewPresenter.activity!!.resources.getString(R.string.toast_gif_create_progress),
                                progress!!.toFloat() * 100)
                        this@run.showProgress(string)
                    }

                }
            })
        }
    }

    /**
     * 制作gif图
     */
    fun makeGif() {
        // Stops the preview ticker first so it does not keep driving the screen while the GIF is
        // built.
        previewModel?.dispose()
        mvpView?.run {
            val string = this@PreviewPresenter.activity!!.resources.getString(R.string.toast_gif_create)
            this@run.showProgress(string)
        }
        // makeGif(paths) applies the reverse order itself
        makeGif(mvpView.paths)
    }


    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        previewModel?.onActivityResult(requestCode, resultCode, data, object : OnSelectListener {
            override fun onSelected(paths: ArrayList<String>) {
                // Whichever screen returned, the list it sent replaces the view's list.
                mvpView?.run {
                    this@run.refreshList(paths)
                }
            }

        })
    }

    /**
     * 是否显示预览图
     */
    fun showGifPreview(isShow: Boolean) {
        // Hiding, or a missing activity or model, stops the ticker and closes any progress shown.
        if (activity == null || previewModel == null || !isShow) {
            previewModel?.dispose()
            mvpView.dismissProgress()
        } else {
            previewModel?.run {
                // The view first gets the model's current duration and text; the ticker period
                // itself is read from the view's duration.
                mvpView?.refreshDuration(this.duration, this.textStr)
                previewModel?.showGifPreview(mvpView.duration, mvpView.isReverse, mvpView.paths, object : OnScrollListener {
                    override fun onScroll(progress: Int) {
                        mvpView?.run {
                            onScroll(progress, newWidth.toInt(), newHeight.toInt())
                        }
                    }
                })
            }
        }
    }

    /**
     * 滑动改变gif图的时间
     */
    fun onSeek(progress: Int) {
        previewModel?.run {
            onSeek(progress, object : OnSeekListener {
                // Each seek recomputes the duration in the model, which reports it back here for
                // the view to show.
                override fun onSeekProgress(duration: Int, text: String) {
                    mvpView?.refreshDuration(duration,text)
                }

            })
        }
    }

}
