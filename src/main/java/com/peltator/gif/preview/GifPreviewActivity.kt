/*
 * Turns a list of frame image files into an editable gif preview and hands export to the
 * presenter. On create it decodes every frame, takes the smallest width and height among them,
 * sizes the sticker canvas and preview image to fit image_max_size at that aspect, and crops each
 * frame file in place to the shared size. Playback is run by the presenter, which calls onScroll
 * with frame indexes; the activity decodes frames lazily into a cache that is cleared on every
 * resume. On export, if stickers exist, loadNext renders each frame with its stickers to a PNG in
 * sequence, then passes those files to the presenter.
 */
package com.peltator.gif.preview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar

import com.adesk.adsdk.utils.JLog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tordavia.basekit.PermissionKit
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpAppCompatActivity
import com.tordavia.basekit.permisson.RequestListener
import com.tordavia.basekit.permisson.RequestOptions
import com.tordavia.basekit.router.Router
import com.tordavia.basekit.statusbar.ImmersionBar
import com.tordavia.basekit.utils.ProgressDialogUtil
import com.umeng.analytics.MobclickAgent
import com.peltator.gif.R
import com.peltator.gif.cut.CutActivity
import com.peltator.gif.cut.Tool
import com.peltator.gif.share.ShareActivity
import com.peltator.gif.sticker.StickerActivity
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker
import kotlinx.android.synthetic.main.activity_gif_preview.*

import java.io.File

@CreatePresenter(value = PreviewPresenter::class)
class GifPreviewActivity : MvpAppCompatActivity<PreviewView, PreviewPresenter>(), PreviewView, View.OnClickListener {
    /**
     * Frame file paths, also read by the presenter through getPaths; refreshList refills this same
     * list object rather than replacing it.
     */
    private var paths = ArrayList<String>()
    /**
     * Decoded frame cache where entry i is frame i; filled by onScroll and emptied in onResume.
     */
    private var bitmaps = ArrayList<Bitmap>()

    /**
     * PNG paths written by loadNext, one per frame, in frame order.
     */
    private var stickerPaths = ArrayList<String>()
    private var isFromAlbum = false
    /**
     * Frame duration as last reported by the presenter through refreshDuration; 500 until the
     * first report.
     */
    private var duration = 500
    /**
     * Mirrors the selected state of btn_reverse and is read by the presenter through isReverse().
     */
    private var isReverse = false
    /**
     * Both adapters are assigned in onCreate before anything that uses them, such as refreshList
     * and onScroll, can run.
     */
    private lateinit var mAdapter: ThumbnailAdapter
    private lateinit var mIndicatorAdapter: IndicatorAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gif_preview)
        ImmersionBar.with(this)
            .statusBarColor(R.color.colorPrimaryDark)
            .fitsSystemWindows(true)
            .statusBarDarkFont(false, 0.2f)
            .init()

        paths = intent.getStringArrayListExtra("key_preview_paths")
        // Large starting values, so the first decoded frame always replaces them.
        var minWidth = 999999
        var minHeight = 999999
        val originBitmaps = ArrayList<Bitmap>()
        for (path in paths) {
            val bitmap = BitmapFactory.decodeFile(path)
            if (bitmap.width < minWidth) {
                minWidth = bitmap.width
            }
            if (bitmap.height < minHeight) {
                minHeight = bitmap.height
            }
            originBitmaps.add(bitmap)
        }
        // The box fits the smaller dimension pair into maxSize. For example, with maxSize 600,
        // minWidth 300 and minHeight 400, the width is 600/400*300 = 450 and the height is 600.
        // With minWidth 800 and minHeight 400, the width is 600 and the height is 600/800*400 =
        // 300. The two minimums may come from different frames.
        val maxSize = resources.getDimension(R.dimen.image_max_size)
        if (minWidth < minHeight) {
            stickerView.layoutParams.width = (maxSize / minHeight * minWidth).toInt()
            stickerView.layoutParams.height = maxSize.toInt()
        } else {
            stickerView.layoutParams.width = maxSize.toInt()
            stickerView.layoutParams.height = (maxSize / minWidth * minHeight).toInt()
        }
        // The preview image takes exactly the sticker canvas box, so stickers line up with the
        // frame under them.
        iv_gif.layoutParams.width = stickerView.layoutParams.width
        iv_gif.layoutParams.height = stickerView.layoutParams.height
        // Crop every frame to the smallest common size and overwrite the source file
        for (idx in originBitmaps.indices) {
            // The crop starts at the top-left corner, so frames larger than the minimum lose their
            // right and bottom edges.
            val newBitmap = Bitmap.createBitmap(originBitmaps[idx], 0, 0, minWidth, minHeight)
            Tool.saveBitmap(newBitmap, paths[idx])
        }
        // This is true only when the extra equals 1; a missing extra counts as 0.
        isFromAlbum = intent.getIntExtra("key_is_from_album", 0) == 1
        // These run after paths is set and the files are cropped, so both adapters receive the
        // final list.
        setListener()
        initIndicator()
        initThumbnail()

        tv_title.text = String.format(resources.getString(R.string.title_format), paths.size)
        MobclickAgent.onEvent(this@GifPreviewActivity, "view_gif_edit")
        // Every sticker callback is left empty, so sticker edits here trigger no extra work.
        stickerView.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            override fun onStickerFlipped(sticker: Sticker) {
            }

            override fun onStickerClicked(sticker: Sticker) {
                if (sticker is TextSticker) {
                }
            }

            override fun onStickerDeleted(sticker: Sticker) {}

            override fun onStickerDragFinished(sticker: Sticker) {}

            override fun onStickerTouchedDown(sticker: Sticker) {}

            override fun onStickerZoomFinished(sticker: Sticker) {}

            override fun onStickerDoubleTapped(sticker: Sticker) {
            }

            override fun onStickerAdded(sticker: Sticker) {
            }

        })
    }


    fun initThumbnail() {
        mAdapter = ThumbnailAdapter(paths)
        rv_preview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_preview.adapter = mAdapter
        rv_preview.addItemDecoration(SpaceItemDecoration(10))
    }

    fun initIndicator() {
        mIndicatorAdapter = IndicatorAdapter(paths)
        rv_preview_indicator.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_preview_indicator.adapter = mIndicatorAdapter
        rv_preview_indicator.addItemDecoration(SpaceItemDecoration(10))
    }


    /**
     * The presenter calls this with the frame index to show. It decodes any missing frames up to
     * that index, shows the frame, and keeps both strips scrolled to it.
     */
    override fun onScroll(result: Int, width: Int, height: Int) {
        // The cache grows by appending every frame up to result in order, so entry i is always
        // frame i, whatever order result arrives in after each clear.
        while (bitmaps.size <= result) {
            // The next frame to decode is always the one at the cache size. For example, an empty
            // cache with result 3 decodes frames 0, 1, 2 and 3.
            bitmaps.add(BitmapFactory.decodeFile(paths[bitmaps.size]))
        }
        iv_gif.setImageBitmap(bitmaps[result])
        mIndicatorAdapter.selectItem(result)
        rv_preview.scrollToPosition(result)
        rv_preview_indicator.scrollToPosition(result)
    }

    private fun setListener() {
        btn_back.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        btn_menu.setOnClickListener(this)

        // Every progress change is forwarded to the presenter. Releasing the bar marks the state
        // as playing and restarts the preview.
        seekbar.setOnSeekBarChangeListener(object : OnSeekBarFinishListener() {
            override fun onProgressChanged(seekbar: SeekBar?, progress: Int, fromUser: Boolean) {
                super.onProgressChanged(seekbar, progress, fromUser)
                mvpPresenter.onSeek(progress)
            }

            override fun onStopTrackingTouch(seekbar: SeekBar?) {
                super.onStopTrackingTouch(seekbar)
                btn_play_pause.isSelected = false
                mvpPresenter.showGifPreview(true)
            }
        })
        btn_play_pause.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // A selected button means paused, so the negated state is passed on: selected true
                // leads to showGifPreview(false).
                btn_play_pause.isSelected = !btn_play_pause.isSelected
                mvpPresenter.showGifPreview(!btn_play_pause.isSelected)
            }

        })
        btn_reverse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Playback restarts after the flag changes, so the presenter reads the new
                // direction.
                btn_reverse.isSelected = !btn_reverse.isSelected
                isReverse = btn_reverse.isSelected
                btn_play_pause.isSelected = false
                mvpPresenter.showGifPreview(true)
            }

        })
        btn_text.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // This opens the text sticker screen with the current paths. Unlike cut, it does
                // not stop the preview first; onPause does that.
                Router.newIntent(this@GifPreviewActivity)
                    .to(StickerActivity::class.java)
                    .putStringArrayList("key_preview_paths", paths)
                    .launch()
            }

        })
        btn_cut.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mvpPresenter.showGifPreview(false)
                Router.newIntent(this@GifPreviewActivity)
                    .to(CutActivity::class.java)
                    .putStringArrayList("key_preview_paths", paths)
                    .launch()
            }
        })
    }

    /**
     * The presenter supplies both the numeric duration kept for getDuration and the text shown to
     * the user.
     */
    override fun refreshDuration(duration: Int, string: String) {
        this.duration = duration
        tv_duration.text = string
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> finish()
            R.id.btn_next -> {
                // Export runs only once both storage permissions are granted; on denial nothing
                // happens.
                PermissionKit.getInstance(this)
                    .request(
                        RequestOptions.Builder()
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .build(),
                        object : RequestListener {
                            override fun onGranted() {
                                mvpPresenter.stopPreview()
                                // Without stickers, the presenter builds the gif from the frame
                                // paths. Otherwise each frame is first rendered with its stickers.
                                if (stickerView.isNoneSticker()) {
                                    mvpPresenter.makeGif()

                                } else {
                                    showProgress(resources.getString(R.string.toast_gif_create))
                                    // Clearing the list keeps a repeated export from appending to
                                    // the previous run's paths.
                                    stickerPaths.clear()
                                    loadNext(0)
                                }
                            }

                            override fun onDenied(list: List<String>?) {

                            }
                        })

            }
            R.id.btn_menu -> mvpPresenter.startToPreview()
        }
    }


    /**
     * These accessors are how the presenter reads the activity's current state.
     */
    override fun isReverse(): Boolean {
        return isReverse
    }

    override fun getPaths(): ArrayList<String> {
        return paths
    }

    override fun getDuration(): Int {
        return duration
    }

    override fun getActivity(): Activity? {
        return this
    }

    override fun showProgress(msg: String) {
        ProgressDialogUtil.showProgress(this, msg)
    }

    override fun dismissProgress() {
        ProgressDialogUtil.dismiss()
    }

    /**
     * This unlocks the stickers that loadNext locked during rendering. It moves to sharing only on
     * success with a non-empty path.
     */
    override fun onGifMake(isSuccess: Boolean, path: String) {
        stickerView.setLocked(false)
        if (isSuccess && !TextUtils.isEmpty(path)) {
            Router.newIntent(this@GifPreviewActivity)
                .to(ShareActivity::class.java)
                .putString("key_share_path", path)
                .launch()
        }
    }

    /**
     * The list is refilled in place, so the presenter and the adapters keep the same reference;
     * the title count is updated to match.
     */
    override fun refreshList(path: ArrayList<String>) {
        this.paths.clear()
        this.paths.addAll(path)
        mAdapter.setNewData(this.paths)
        mIndicatorAdapter.setNewData(this.paths)
        tv_title.text = String.format(resources.getString(R.string.title_format), this.paths.size)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mvpPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Emptying the cache makes onScroll decode frames again from the files as they are now,
        // rather than showing bitmaps cached before another screen was opened.
        bitmaps.clear()
        mvpPresenter.showGifPreview(true)
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the activity leaves the foreground.
        mvpPresenter.showGifPreview(false)
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }


    // Renders each frame with the stickers on top, one after another, then builds the gif
    private fun loadNext(index: Int) {
        // The output directory is created on demand each time this runs.
        val stickerDir = File(Environment.getExternalStorageDirectory(), "/peltator/gifmaster/sticker")
        if (!stickerDir.exists()) {
            stickerDir.mkdirs()
        }
        // Files are named by frame index, so each export overwrites the previous run's files of
        // the same index.
        val stickerFile = File(stickerDir, "sticker$index.png")
        // The recursion ends after the last frame. For example, with 3 frames, indexes 0, 1 and 2
        // render, then loadNext(3) passes the three PNG paths to makePath's presenter call,
        // makeGif.
        if (index >= paths.size) {
            mvpPresenter.makeGif(stickerPaths)
            return
        }
        // The path is added before loading, so the list order matches frame order.
        stickerPaths.add(stickerFile.absolutePath)
        JLog.e("load" + index)
        // Memory and disk caching are both skipped, so each load reads the frame file as it is
        // currently on disk.
        Glide.with(iv_gif)
            .asBitmap()
            .load(paths[index])
            .apply(
                com.bumptech.glide.request.RequestOptions()
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
            )
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    JLog.e("load" + (index + 1))
                    // The frame is drawn under the locked stickers and the sticker canvas is saved
                    // to the file. Only then does the next frame start, so frames render one at a
                    // time.
                    iv_gif.setImageBitmap(resource)
                    stickerView.setLocked(true)
                    stickerView.save(stickerFile)
                    loadNext(index + 1)
                }

            })


    }

}
