/*
 * Turns a recorded or picked video into a numbered series of JPEG frames for GIF making, and
 * builds the capture and pick intents that feed it. recordVideoIntent reserves a fresh output file
 * through createMediaFile, whose path stays in recordFile until onActivityResult sees the result,
 * so the same instance must handle both. onActivityResult routes by request code.
 * previewOnBitmapsGot reads the video's metadata through mmrc, extracts frames on an I/O thread,
 * and reports progress and completion on the main thread. release disposes that work.
 */
package com.peltator.gif.main

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.text.TextUtils

import com.tordavia.basekit.mmrc.MediaMetadataRetrieverCompat
import com.tordavia.basekit.utils.DeviceUtils
import com.tordavia.basekit.utils.ImageUtils
import com.tordavia.basekit.utils.LogUtils
import com.tordavia.basekit.utils.ToastUtils
import com.tordavia.basekit.utils.UriUtils
import com.peltator.gif.R
import com.peltator.gif.ad.nativeAd.NativeAdModel

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID

class MainModel(private val activity: Activity) : NativeAdModel() {
    /**
     * Shared by every extraction run; previewOnBitmapsGot releases it once frames are done, have
     * failed, or are too few.
     */
    private val mmrc: MediaMetadataRetrieverCompat
    /**
     * Metadata of the current video, refilled by each previewOnBitmapsGot call and read inside the
     * extraction thread.
     */
    private var width: Int = 0
    private var height: Int = 0
    private var duration: Int = 0
    private var rotation: Float = 0f
    /**
     * Subscription of the running extraction, disposed by release().
     */
    private var disposable: Disposable? = null
    /**
     * Output file of the last capture request; the 222 result branch reads its path.
     */
    private var recordFile: File? = null
    /**
     * Frame count of the current run, capped at 100 before extraction starts.
     */
    private var count: Int = 0

    init {
        this.mmrc = MediaMetadataRetrieverCompat()
    }

    fun recordVideoIntent(): Intent {
        var videoUri: Uri? = null
        var file: File? = null
        val captureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // If the file cannot be created, videoUri and file stay null and the intent is still
        // returned.
        try {
            file = createMediaFile()
            if (file != null) {
                videoUri = Uri.fromFile(file)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Below Android N a plain file Uri is handed to the camera. From N on, a file Uri inside
        // an intent raises FileUriExposedException, so a MediaStore row pointing at the file
        // supplies a content Uri instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
            // Quality 1 asks the camera for high quality.
            captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
        } else {
            val contentValues = ContentValues(1)
            if (file != null) {
                contentValues.put(MediaStore.Video.Media.DATA, file.absolutePath)
            }
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.application.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues))
        }
        return captureIntent

    }

    /**
     * Any app offering video content may answer; the 111 branch of onActivityResult resolves such
     * a result's data.data to a path.
     */
    fun getVideoToGifIntent(): Intent {
        val intent = Intent()
        intent.type = "video/*"
        intent.action = Intent.ACTION_GET_CONTENT
        return intent
    }

    @Throws(IOException::class)
    fun createMediaFile(): File? {
        // Calls clear, which deletes the cache directories, so a new capture starts without files
        // from earlier runs.
        clear()
        if (DeviceUtils.isSDCardEnable()) {
            val sdCardPath = DeviceUtils.getSDCardPath()
            val dir = File("$sdCardPath/peltator/gifmaster/.video")
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    LogUtils.e("文件夹创建失败")
                    return null
                }
            }
            // The last digits of the millisecond clock name the file: 1234567890123 gives 890123
            // and VID_890123.mp4.
            val timeStamp = System.currentTimeMillis().toString().substring(7)
            val fileName = "VID_$timeStamp"
            recordFile = File(dir.toString() + File.separator + fileName + ".mp4")
            // createNewFile may throw IOException, which this method passes on to
            // recordVideoIntent.
            recordFile?.createNewFile()
            return recordFile
        }
        return null
    }

    fun clear() {
        //清空所有缓存
        CleanUtils.deleteDir(Environment.getExternalStorageDirectory().toString() + "/peltator/gifmaster/.compress")
        CleanUtils.deleteDir(Environment.getExternalStorageDirectory().toString() + "/peltator/gifmaster/.video")
        CleanUtils.deleteDir(Environment.getExternalStorageDirectory().toString() + "/peltator/gifmaster/.photo")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, convertListener: ConvertListener?) {
        // Cancelled results and results without data are ignored, even for a capture whose file
        // was written.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                222 -> {
                    if (recordFile != null) {
                        // The path comes from recordFile, set when the capture intent was built,
                        // not from data.
                        val videoPath = recordFile!!.absolutePath
                        previewOnBitmapsGot(true, videoPath, convertListener)
                    }
                }
                123 -> {
                    // The selected image paths are passed on directly, with no frame extraction.
                    val selectImages = data.getStringArrayListExtra("select_result")
                    convertListener?.onConvertSuccess(true, selectImages)
                }
                111 -> {
                    //other video to Gif
                    val realPathFromUri = UriUtils.getRealPathFromUri(activity, data.data)
                    previewOnBitmapsGot(false, realPathFromUri, convertListener)
                }
            }
        }
    }

    private fun previewOnBitmapsGot(recordVideo: Boolean, videoPath: String, convertListener: ConvertListener?) {
        //本次转换设置
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val value = sharedPreferences.getString("key_count_list", "1")
        //帧列表
        val bitmapPaths = ArrayList<String>()
        try {
            mmrc.setMediaDataSource(videoPath)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            convertListener?.onConvertFail(e)
            return
        }

        // Metadata is read on the calling thread; each value is parsed from the retriever's
        // string, and duration is in milliseconds.
        width = mmrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
        height = mmrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
        rotation = mmrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toFloat()
        duration = mmrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toInt()

        // The preference holds frames per second, and frameInterval is the gap between frames in
        // milliseconds. With "5" and a 3000 ms video, the interval is 200 and count is 15.
        val frameInterval = 1000 / java.lang.Float.valueOf(value)
        count = (duration / frameInterval).toInt()
        // With fewer than two frames, the retriever is closed, a toast is shown and no extraction
        // starts.
        if (count < 2) {
            mmrc.release()
            ToastUtils.showShort(activity.resources.getString(R.string.toast_pic_count))
            return
        }
        // The 360 box applies only to frames of recorded video, after rotation.
        val newWidth = getMaxSize(rotation, width, height, 360)[0]
        val newHeight = getMaxSize(rotation, width, height, 360)[1]
        val file = File(Environment.getExternalStorageDirectory().toString() + "/peltator/gifmaster/.photo")
        // With the cap, only the first 100 intervals are sampled: at 5 fps, a 60 s video yields
        // 100 frames covering its first 20 s.
        count = Math.min(100, count)
        disposable = Observable.create(ObservableOnSubscribe<ImageItem> { s ->
            val ratio = activity.resources.getDimension(R.dimen.image_max_size) / Math.max(width, height)
            try {
                for (t in 0 until count) {
                    LogUtils.d("""
                        $count---->${t + 1}
                        rotation-->$rotation
                        width----->$width
                        height---->$height
                        newWidth-->$newWidth
                        newHeight-->$newHeight
                        """)
                    LogUtils.e("t1 " + t)
                    // The timestamp is t intervals in milliseconds times 1000, i.e. microseconds;
                    // frame index 3 at 200 ms intervals is taken at 600000.
                    val frame = mmrc.getScaledFrameAtTime((t * 1000 * frameInterval).toLong(), MediaMetadataRetriever.OPTION_CLOSEST, (width * ratio).toInt(), (height * ratio).toInt())
                    LogUtils.e("t2 " + t)
                    // A random UUID keeps names unique across runs; the suffix is the 1-based
                    // frame number.
                    val filePath = File(file, "vframe_" + UUID.randomUUID() + "_" + (t + 1) + ".jpg").absolutePath
                    // Recorded frames are turned upright by the metadata rotation and fitted to
                    // the 360 box; picked videos are saved as extracted.
                    if (recordVideo) {
                        LogUtils.e("isRecord video")
                        val rotateFrame = ImageUtils.rotate(frame, rotation.toInt(), 0f, 0f)
                        val scaleFrame = ImageUtils.compressByScale(rotateFrame, newWidth.toInt(), newHeight.toInt())
                        ImageUtils.save(scaleFrame, filePath, Bitmap.CompressFormat.JPEG, true)
                    } else {
                        ImageUtils.save(frame, filePath, Bitmap.CompressFormat.JPEG, true)
                    }
                    s.onNext(ImageItem(filePath, t + 1, count))
                }
            } catch (e: Exception) {
                s.onError(e)
                e.printStackTrace()
            }
            // The video is closed once its frames are taken or taking them failed.
            mmrc.release()
            s.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { o ->
                    if (!TextUtils.isEmpty(o.imagePath))
                        // Runs on the main thread, so bitmapPaths is only touched there, and paths
                        // arrive in frame order.
                        bitmapPaths.add(o.imagePath)
                    // Integer percent: frame 3 of 15 gives 20, and the last frame gives 100.
                    val percent = o.imageIndex * 100 / o.imageTotal
                    convertListener?.onConvertProgress(videoPath, percent)
                }
                .doOnComplete(PreviewCompleteAction(convertListener, bitmapPaths))
                .doOnError { throwable -> convertListener?.onConvertFail(throwable) }
                // The failure is reported by doOnError; the empty consumer keeps it from the global handler.
                .subscribe({ }, { })
    }

    /**
     * Fits iWidth by iHeight into a maxSize square keeping the aspect ratio, then swaps the sides
     * for any rotation other than 0 and 180. For example, 1920x1080 at 360 gives 360 by 202.5, or
     * 202.5 by 360 when rotated 90.
     */
    fun getMaxSize(rotation: Float, iWidth: Int, iHeight: Int, maxSize: Int): Array<Double> {
        var newWidth = maxSize.toDouble()
        var newHeight = maxSize.toDouble()
        if (iWidth > iHeight) {
            newHeight = maxSize * iHeight.toDouble() / iWidth
        } else {
            newWidth = maxSize * iWidth.toDouble() / iHeight
        }
        val degrees = rotation.toInt()
        return if (degrees == 0 || degrees == 180) {
            arrayOf(newWidth, newHeight)
        } else {
            arrayOf(newHeight, newWidth)
        }
    }

    /**
     * Disposing stops further progress, completion and failure callbacks from reaching the
     * listener.
     */
    fun release() {
        if (disposable != null)
            disposable!!.dispose()
    }
}
