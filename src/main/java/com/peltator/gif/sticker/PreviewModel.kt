/*
 * Holds the state behind a GIF preview screen: the frame duration set by a seek bar, a looping
 * frame preview, and composing the chosen images into a GIF file. onSeek turns a percentage into
 * milliseconds and a label, showGifPreview ticks at that interval, and composeGif scales every
 * image to one shared size before handing the bitmaps to GifMaker. release() stops the preview,
 * cancels a running composition and shuts the thread pool.
 */
package com.peltator.gif.sticker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.preference.PreferenceManager

import com.tordavia.basekit.router.Router
import com.tordavia.basekit.utils.ImageUtils
import com.tordavia.basekit.utils.LogUtils
import com.tordavia.gifsdk.GifMaker
import com.tordavia.gifsdk.OnGifMakerListener
import com.peltator.gif.R
import com.peltator.gif.predel.PreviewDelActivity
import com.peltator.gif.preview.OnScrollListener
import com.peltator.gif.preview.OnSeekListener
import com.peltator.gif.preview.OnSelectListener

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.DecimalFormat
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlin.math.min

class PreviewModel(private val activity: Activity) {
    private val mExecutorService=Executors.newCachedThreadPool()
    /**
     * The limit in milliseconds is read as a string from key_duration_list and defaults to 1000.
     */
    private val maxDurationStr = PreferenceManager.getDefaultSharedPreferences(activity).getString("key_duration_list", "1000")
    private val maxDuration: Float = maxDurationStr.toFloat()//gif时长上限
    private val mCompositeDisposable= CompositeDisposable()

    /**
     * Starts at half the limit: with the default 1000 this is 500 ms, which init labels as 0.50.
     */
    var duration = (50 * maxDuration / 100).toInt()
    lateinit var  textStr: String//秒为单位，预览的gif时长
    private var mDisposable: Disposable?=null
    private var gifList = ArrayList<Bitmap>()
    var newWidth=200.0
    var newHeight=200.0

    init {
        textStr = activity.resources.getString(R.string.duration_format, getFormatNum(duration/1000f))
    }

    //progress为百分比，按maxDuration换算出duration
    fun onSeek(progress: Int, onSeekListener: OnSeekListener) {
        // Progress is floored at 1 percent, so the duration never reaches 0. With a limit of 1000,
        // progress 0 or 1 gives 10 ms and 75 gives 750 ms.
        duration = (Math.max(progress, 1) * maxDuration / 100).toInt()
        textStr = activity.resources.getString(R.string.duration_format, getFormatNum(duration/1000f))
        onSeekListener.onSeekProgress(duration, textStr)
    }

    /**
     * Request code 345 matches the branch in onActivityResult that reads the edited list back
     * under key_preview_paths.
     */
    fun startPreview(paths: ArrayList<String>) {
        Router
            .newIntent(activity)
            .putStringArrayList("key_preview_paths", paths)
            .requestCode(345)
            .to(PreviewDelActivity::class.java)
            .launch()
    }

    /**
     * paths must be non-empty, because its first entry seeds the target size. Bitmaps are
     * collected in gifList in path order and passed to GifMaker only after all have been emitted.
     * An error while loading calls onGifMakeFail instead.
     */
    fun composeGif(paths: List<String>, duration: Int, onGifMakerListener: OnGifMakerListener) {
        gifList.clear()
        val observer=object:DisposableObserver<Bitmap>(){
            override fun onComplete() {
                val outPath = File(Environment.getExternalStorageDirectory().toString() + "/sampleapps/gifmaster/gif", System.currentTimeMillis().toString() + ".gif")
                    .absolutePath
                LogUtils.i("开始制作")
                GifMaker(duration, mExecutorService)
                    .setImageBitmap(gifList)
                    .setListener(onGifMakerListener)
                    .setOutPath(outPath)
                    .start()

            }

            override fun onError(e: Throwable) {
                LogUtils.i("出错啦"+e.message)
                onGifMakerListener.onGifMakeFail()
            }

            override fun onNext(bitmap: Bitmap) {
                gifList.add(bitmap)
            }

        }

        newWidth=getMaxSize(paths[0], 360)[0]
        newHeight=getMaxSize(paths[0], 360)[1]
        // subscribeOn runs this block on an io thread, and the last observeOn delivers onNext and
        // onComplete on the main thread, which is where gifList is filled.
        Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
            paths.forEach {
                val maxSize = getMaxSize(it, 360)
                // Width and height are minimised separately, so images fitted to 360x270 and
                // 270x360 give 270x270 for every frame.
                newWidth= min(newWidth, maxSize[0])
                newHeight=min(newHeight, maxSize[1])

            }

            paths.forEach {
                emitter.onNext(this.getClipPhoto(it))
            }
            emitter.onComplete()
        })
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        // Registered so release() can cancel a composition still in progress.
        mCompositeDisposable.add(observer)

    }


    /**
     * Fits the image inside a maxSize square and keeps its ratio: 800x600 gives 360x270, 600x800
     * gives 270x360, and a square image takes the else branch and gives 360x360.
     */
    fun getMaxSize(path: String, maxSize: Int): Array<Double> {
        var width = 0.0
        var height = 0.0

        val oldWidth = ImageUtils.getBitmapSize(path).outWidth
        val oldHeight = ImageUtils.getBitmapSize(path).outHeight

        if (oldWidth > oldHeight) {

            width = maxSize.toDouble()
            height = oldHeight * maxSize.toDouble() / oldWidth
        } else {
            width = oldWidth * maxSize.toDouble() / oldHeight
            height = maxSize.toDouble()
        }
        return arrayOf(width, height)
    }


    fun getClipPhoto(path: String): Bitmap {//缩放到newWidth x newHeight
        var bmp = ImageUtils.getBitmap(path)
        bmp = ImageUtils.zoomBitmap(bmp, newWidth.toInt(), newHeight.toInt())

        return ImageUtils.compressByScale(bmp, newWidth.toInt(), newHeight.toInt())
    }

    /**
     * The preview is disposed first, then the pool stops taking new tasks. Clearing the composite
     * disposes the composition observer, so GifMaker is no longer started.
     */
    fun release(){
        dispose()
        if(!mExecutorService.isShutdown){
            mExecutorService.shutdown()
        }
        mCompositeDisposable.clear()
    }

    /**
     * Nothing happens when data or the listener is null or the result is not RESULT_OK. Code 345
     * comes from startPreview, and code 333 carries its list under select_result.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, onSelectListener: OnSelectListener?) {
        if (data != null && onSelectListener != null) {
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    345 -> {
                        onSelectListener.onSelected(data.getStringArrayListExtra("key_preview_paths"))

                    }
                    333 -> {
                        onSelectListener.onSelected(data.getStringArrayListExtra("select_result"))
                    }
                }
            }
        }

    }

    fun showGifPreview(duration: Int, isReverse: Boolean, paths: ArrayList<String>, onScrollListener: OnScrollListener?) {
        mDisposable?.dispose()
        if (paths.size > 0) {
            // The previous preview is disposed first, so only one runs. Ticks start at once,
            // repeat every duration milliseconds, and are reduced modulo the frame count.
            mDisposable = Flowable.interval(0, duration.toLong(), TimeUnit.MILLISECONDS).onBackpressureBuffer()
                .take(Long.MAX_VALUE)
                .map { t -> t % paths.size }
                .observeOn(AndroidSchedulers.mainThread())
                .forEach { tick ->
                    val position = if (isReverse) {
                        (paths.size - tick - 1) % paths.size
                    } else {
                        tick % paths.size
                    }
                    // With four frames, the reversed order gives 3, 2, 1, 0 and then repeats,
                    // while the forward order gives 0, 1, 2, 3.
                    onScrollListener?.onScroll(position.toInt())
                }

        }
    }

    fun dispose() {
        mDisposable?.dispose()
    }

    /**
     * Always two decimals, with no grouping, in the device's locale: 1234.5 gives "1234.50" and
     * 0.5 gives "0.50", or "0,50" where the decimal separator is a comma.
     */
    fun getFormatNum(num: Float): String {
        val decimalFormatter = DecimalFormat.getInstance()
        decimalFormatter.maximumFractionDigits = 2
        decimalFormatter.minimumFractionDigits = 2
        decimalFormatter.isGroupingUsed = false
        return decimalFormatter.format(num)
    }

}
