/*
 * Connects the preview screen to a PreviewModel. Attaching builds the model from the view's
 * activity. Detaching releases the model and clears both references, so the later callbacks check
 * for null. Preview, seeking, album selection and GIF composition all go to the model, and its
 * listeners pass results back to the view. makeGif() disposes the running preview and shows a
 * progress message before it composes from the view's paths.
 */
package com.peltator.gif.sticker

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.utils.AlbumNotifyUtils
import com.tordavia.basekit.utils.LogUtils
import com.tordavia.gifsdk.OnGifMakerListener
import com.peltator.gif.R
import com.peltator.gif.preview.OnScrollListener
import com.peltator.gif.preview.OnSeekListener
import com.peltator.gif.preview.OnSelectListener
import com.peltator.gif.preview.PreviewView

class PreviewPresenter : MvpPresenter<PreviewView>() {
    /**
     * Set on attach only when the view supplies an activity, and null after detach, so every model
     * call here is a safe call that does nothing when it is absent.
     */
    private var previewModel: PreviewModel? = null
    /**
     * Kept so that model callbacks can tell whether the screen is still attached.
     */
    private var activity: Activity? = null

    override fun onAttachMvpView(mvpView: PreviewView?) {
        super.onAttachMvpView(mvpView)
        activity = mvpView?.getActivity()
        activity?.let { previewModel = PreviewModel(it) }
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        // The model is released before its reference is dropped, since it cannot be reached
        // afterwards.
        previewModel?.release()
        activity = null
        previewModel = null
    }

    fun stopPreview() {
        // Unlike detach, this keeps the model reference, so a later call can start a preview
        // again.
        previewModel?.dispose()
    }

    fun startToPreview() {
        mvpView?.let {
            previewModel?.startPreview(it.getPaths())
        }
    }

    fun addText() {
        mvpView?.let {
            previewModel?.startPreview(it.getPaths())
        }
    }

    /**
     * 按需倒序后生成gif
     */
    fun makeGif(paths: List<String>) {
        // The order is fixed here before composing; with reverse on, paths [a, b, c] are composed
        // as [c, b, a].
        val orderedPaths = if (mvpView.isReverse()) paths.reversed() else paths
        mvpView?.let {
            previewModel?.composeGif(orderedPaths, it.getDuration(), object : OnGifMakerListener {
                override fun onProgress(progress: String?) {
                    // Reports that arrive after detach, when activity is null, are skipped.
                    if (!TextUtils.isEmpty(progress) && activity != null) {
                        LogUtils.d("progress$progress")
                        val template = activity!!.getResources().getString(R.string.toast_gif_create_progress)
                        // The progress string is parsed as a fraction and scaled to a percentage,
                        // so "0.25" is shown as 25.0 in the template.
                        it.showProgress(String.format(template, progress!!.toFloat() * 100))
                    }
                }

                override fun onGifSucceed(path: String) {
                    // The activity is dropped at detach; a screen that is gone is not told.
                    if (activity == null) return
                    AlbumNotifyUtils.notifyScanDcim(activity, path)
                    it.onGifMake(true, path)
                    it.dismissProgress()
                }

                override fun onGifMakeFail() {
                    // An empty path goes with the false flag, and this branch does not check the
                    // activity.
                    it.onGifMake(false, "")
                    it.dismissProgress()
                }
            })
        }
    }

    fun makeGif() {
        previewModel?.dispose()
        mvpView?.let {
            val message = activity!!.getResources().getString(R.string.toast_gif_sticker)
            it.showProgress(message)
        }
        // makeGif(paths) applies the reverse order itself
        makeGif(mvpView.getPaths())
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        previewModel?.onActivityResult(requestCode, resultCode, data, object : OnSelectListener {
            override fun onSelected(result: ArrayList<String>) {
                mvpView?.refreshList(result)
            }
        })
    }

    fun showGifPreview(isShow: Boolean) {
        // Preview starts only when attached, with a model, and with isShow true; any other case
        // disposes the preview and hides progress.
        if (activity != null && previewModel != null && isShow) {
            previewModel?.let {
                // The model's duration and text reach the view before playback starts.
                mvpView?.refreshDuration(it.duration, it.textStr)
                it.showGifPreview(mvpView.getDuration(), mvpView.isReverse(), mvpView.getPaths(), object : OnScrollListener {
                    override fun onScroll(position: Int) {
                        // The model's scaled size is truncated to whole pixels for the view.
                        mvpView?.onScroll(position, it.newWidth.toInt(), it.newHeight.toInt())
                    }
                })
            }
        } else {
            previewModel?.dispose()
            mvpView.dismissProgress()
        }
    }

    fun onSeek(progress: Int) {
        previewModel?.onSeek(progress, object : OnSeekListener {
            override fun onSeekProgress(duration: Int, text: String) {
                // Seek results use the same view refresh as the start of the preview.
                mvpView?.refreshDuration(duration, text)
            }
        });
    }
}
