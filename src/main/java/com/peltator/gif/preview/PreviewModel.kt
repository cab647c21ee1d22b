/*
 * Holds the state behind the GIF preview screen: the frame duration set from a seek bar, a looping
 * frame-index ticker for the on-screen preview, and the pipeline that turns image paths into a
 * GIF. composeGif sizes every frame to one common box via getMaxSize, which writes newWidth and
 * newHeight, decodes each path with getClipPhoto off the main thread, and hands the bitmaps to
 * GifMaker with the shared executor. The ticker in mDisposable and the compose subscription in
 * mCompositeDisposable are separate: dispose stops only the ticker, while release stops both and
 * shuts the executor.
 */
package com.peltator.gif.preview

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

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.DecimalFormat
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.math.min

/**
 * 预览
 */
class PreviewModel(private var activity: Activity) {
  /**
   * Longest frame duration in milliseconds, read once from default shared preferences with "1000"
   * as the fallback; toFloat throws if the stored value is not a number.
   */
  private val maxDurationStr =
      PreferenceManager.getDefaultSharedPreferences(activity).getString("key_duration_list", "1000")
  private val maxDuration = maxDurationStr.toFloat()
  private val mCompositeDisposable = CompositeDisposable()
  private var mDisposable: Disposable? = null
  /**
   * Starts at half the maximum: with the default 1000, 1000 * 50 / 100 gives 500 ms, which textStr
   * shows in seconds as "0.50".
   */
  var duration: Int = (maxDuration * 50 / 100).toInt()
  var textStr: String = activity.resources.getString(R.string.duration_format, getFormatNum(duration.toFloat() / 1000f))
  private var gifList = arrayListOf<Bitmap>()
  private val mExecutorService = Executors.newCachedThreadPool()

  /**
   * 显示gif图总时间
   */
  fun onSeek(progress: Int, onSeekListener: OnSeekListener) {
    // The seek value is a percentage of maxDuration, clamped to at least 1 so the duration never
    // reaches zero: with 1000, progress 0 gives 10 ms and progress 75 gives 750 ms.
    duration = (max(progress, 1) * maxDuration / 100).toInt()
    textStr = activity.resources.getString(R.string.duration_format, getFormatNum(duration.toFloat() / 1000f))
    onSeekListener.onSeekProgress(duration, textStr)
  }

  /**
   * 开始预览图片删除
   */
  fun startPreview(paths: ArrayList<String>) {
    Router.newIntent(activity)
        .putStringArrayList("key_preview_paths", paths)
        .requestCode(345)
        .to(PreviewDelActivity::class.java)
        .launch()
  }

  /**
   * 制作gif图
   */
  fun composeGif(paths: List<String>, duration: Int, onGifMakerListener: OnGifMakerListener) {
    // gifList is reused across calls, so frames from an earlier compose are dropped first.
    gifList.clear()
    val observer: DisposableObserver<Bitmap> = object : DisposableObserver<Bitmap>() {
      override fun onNext(bitmap: Bitmap) {
        gifList.add(bitmap)
      }

      override fun onError(e: Throwable) {
        LogUtils.i("出错啦" + e.message)
        onGifMakerListener.onGifMakeFail()
      }

      // Runs once every frame has been added; each GIF gets a file named by the current time in
      // milliseconds.
      override fun onComplete() {
        val savePath = File(Environment.getExternalStorageDirectory().toString() + "/peltator/gifmaster/gif", System.currentTimeMillis().toString() + ".gif")
            .absolutePath
        LogUtils.i("开始制作")
        GifMaker(duration, mExecutorService)
            .setImageBitmap(gifList)
            .setListener(onGifMakerListener)
            .setOutPath(savePath)
            .start()
      }
    }
    // Seeds the common frame size from the first image; an empty paths list throws here.
    newWidth = getMaxSize(paths[0], 360)[0]
    newHeight = getMaxSize(paths[0], 360)[1]
    // subscribeOn runs the loops on an IO thread, and the last observeOn delivers onNext and
    // onComplete on the main thread, so gifList is only touched there.
    Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<Bitmap> ->
      for (path in paths) {
        LogUtils.i(path.substring(path.lastIndexOf("/"), path.length) + "," + "widthfirst" + newWidth + "height" + newHeight)
        // Width and height each shrink to the smallest seen across all images; this loop must
        // finish before getClipPhoto, which reads the same fields.
        val maxSize = getMaxSize(path, 360)
        newWidth = min(newWidth, maxSize[0])
        newHeight = min(newHeight, maxSize[1])
        LogUtils.i("widthsecond " + path.substring(path.lastIndexOf("/"), path.length) + "" + newWidth + "...height" + newHeight)
      }
      for (path in paths) {
        emitter.onNext(getClipPhoto(path))
      }
      emitter.onComplete()
    }).observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer)
    // Tracked so release() can cancel a compose that is still running.
    mCompositeDisposable.add(observer)
  }

  /**
   * The longer side becomes maxSize and the other keeps the aspect ratio: 1080x720 with 360 gives
   * 360x240, 720x1080 gives 240x360, and a square takes the else branch as 360x360.
   */
  fun getMaxSize(path: String, maxSize: Int): Array<Double> {
    var width = ImageUtils.getBitmapSize(path).outWidth
    var height = ImageUtils.getBitmapSize(path).outHeight
    LogUtils.d(
        path.substring(
            path.lastIndexOf("/"), path.length
        ) + "," + width + "," + height
    )
    var newWidth = 0.0
    var newHeight = 0.0
    if (width > height) {
      newWidth = maxSize.toDouble()
      newHeight = height * newWidth / width
    } else {
      newHeight = maxSize.toDouble()
      newWidth = width * newHeight / height
    }
    LogUtils.d("$path,$newWidth,$newHeight")
    return arrayOf(newWidth, newHeight)
  }

  /**
   * Scales the decoded image to the shared newWidth and newHeight, truncated to whole pixels.
   */
  fun getClipPhoto(path: String): Bitmap {
    var resource = ImageUtils.zoomBitmap(ImageUtils.getBitmap(path), newWidth.toInt(), newHeight.toInt())
    resource = ImageUtils.compressByScale(resource, newWidth.toInt(), newHeight.toInt())
    return resource
  }

  /**
   * Set by composeGif; 200 holds only until the first compose.
   */
  var newWidth = 200.0
  var newHeight = 200.0

  /**
   * Afterwards the executor takes no new GIF work and a compose still decoding is cancelled.
   */
  fun release() {
    dispose()
    if (!mExecutorService.isShutdown) {
      mExecutorService.shutdown()
    }
    mCompositeDisposable.clear()
  }

  /**
   * Request 333 carries select_result and 345 returns from the screen startPreview opens; other
   * codes, non-OK results and missing data are ignored.
   */
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, onSelectListener: OnSelectListener?) {
    if (data == null || onSelectListener == null) {
      return
    }
    if (resultCode == Activity.RESULT_OK) {
      when (requestCode) {
        333 -> {
          val selectPaths: ArrayList<String> = data.getStringArrayListExtra("select_result")
          onSelectListener.onSelected(selectPaths)
        }
        345 -> {
          val previewPaths: ArrayList<String> = data.getStringArrayListExtra("key_preview_paths")
          onSelectListener.onSelected(previewPaths)
        }
      }
    }
  }

  /**
   * 开始预览gif图
   */
  fun showGifPreview(duration: Int, isReverse: Boolean, paths: ArrayList<String>, onScrollListener: OnScrollListener?) {
    // Cancels any running ticker so only one drives the preview.
    if (mDisposable != null) {
      mDisposable!!.dispose()
    }
    if (paths.size > 0) {
      // Ticks start at once and repeat every duration ms; each is mapped into 0 to size - 1, so
      // the preview loops.
      mDisposable = Flowable.interval(0, duration.toLong(), TimeUnit.MILLISECONDS)
          .onBackpressureBuffer()
          .take(Long.MAX_VALUE)
          .map(Function<Long, Long> { t -> t % paths.size })
          .observeOn(AndroidSchedulers.mainThread())
          .forEach(object : Consumer<Long> {
            override fun accept(tick: Long) {
              // Since tick is already below size, reverse gives size - 1 - tick: with four paths,
              // ticks 0, 1, 2, 3 become 3, 2, 1, 0.
              val progress = if (isReverse) {
                (paths.size.toLong() - tick - 1) % paths.size
              } else {
                tick % paths.size
              }
              onScrollListener?.onScroll(progress.toInt())
            }
          })
    }
  }

  /**
   * 停止gif图预览
   */
  fun dispose() {
    // Stops only the preview ticker; a running compose continues.
    if (mDisposable != null) {
      mDisposable!!.dispose()
    }
  }

  /**
   * Always two decimals, with no grouping, in the device's locale. For example, 1234.5 gives
   * "1234.50", or "1234,50" where the decimal separator is a comma.
   */
  fun getFormatNum(f: Float): String {
    val decimalFormat = DecimalFormat.getInstance()
    decimalFormat.maximumFractionDigits = 2
    decimalFormat.minimumFractionDigits = 2
    decimalFormat.isGroupingUsed = false
    return decimalFormat.format(f)
  }

}
