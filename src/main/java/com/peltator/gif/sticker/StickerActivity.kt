/*
 * Lets the user place text stickers over a sequence of image frames, then burns those stickers
 * into every frame file. onCreate decodes the frames and crops them to a common size. It sizes the
 * sticker area to fit, builds the thumbnail, indicator, color and typeface bars, and adds one
 * default text sticker. A global layout listener watches the window's visible frame to tell when
 * the soft keyboard opens or closes, and toggles a toolbar popup and the lower bar to match. The
 * presenter drives preview playback through onScroll and reads paths, duration and direction back
 * through the PreviewView getters. Done chains loadNext frame by frame, rendering the sticker view
 * over each frame and overwriting its file.
 */
package com.peltator.gif.sticker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.Toast

import com.adesk.adsdk.utils.JLog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpAppCompatActivity
import com.tordavia.basekit.router.Router
import com.tordavia.basekit.statusbar.ImmersionBar
import com.tordavia.basekit.utils.ProgressDialogUtil
import com.umeng.analytics.MobclickAgent
import com.peltator.gif.R
import com.peltator.gif.cut.Tool
import com.peltator.gif.preview.IndicatorAdapter
import com.peltator.gif.preview.PreviewView
import com.peltator.gif.preview.SpaceItemDecoration
import com.peltator.gif.share.ShareActivity
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker
import kotlinx.android.synthetic.main.activity_sticker.*
import kotlinx.android.synthetic.main.layout_sticker.view.*

import java.io.File
import kotlin.math.abs

@CreatePresenter(PreviewPresenter::class)
class StickerActivity : MvpAppCompatActivity<PreviewView, PreviewPresenter>(), PreviewView, View.OnClickListener {

    /**
     * Returned by isReverse(); nothing in this class sets it, so it stays false.
     */
    private var isReverse: Boolean = false

    // 帧之间的延迟
    private var duration: Int = 500

    /**
     * Content view of mSoftKeyboardTopPopupWindow, inflated once in initStickerBarUp.
     */
    private lateinit var popupView: View
    /**
     * True while the keyboard is judged open; onStickerClicked skips Tool.inputShow when it is
     * set, and onDestroy calls Tool.inputShow when it is still set.
     */
    private var isShow: Boolean = false
    /**
     * Last keyboard state seen by the layout listener, kept so the closing branch runs only on a
     * shown-to-hidden change.
     */
    private var mIsSoftKeyBoardShowing: Boolean = false
    /**
     * The text sticker that color and typeface picks apply to, assigned from the sticker listener
     * on add, click and drag end; it must be set before those pickers are used.
     */
    private lateinit var textSticker: TextSticker
    /**
     * Toolbar popup placed just above the soft keyboard while it is open.
     */
    private lateinit var mSoftKeyboardTopPopupWindow: PopupWindow

    private lateinit var mAdapter: ThumbnailAdapter
    private lateinit var mIndicatorAdapter: IndicatorAdapter

    /**
     * Frame file paths, in frame order; the same list object is handed to the presenter and both
     * adapters, and refreshList edits it in place.
     */
    private var paths = ArrayList<String>()
    /**
     * Preview cache filled lazily by onScroll; index i holds the decode of paths[i].
     */
    private var bitmaps = ArrayList<Bitmap>()
    private var stickerPaths = ArrayList<String>()

    /**
     * Setup order matters: frames are cropped before any view reads them, and the sticker listener
     * is registered before the first sticker is added so that onStickerAdded can fill textSticker.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker)

        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimaryDark)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false, 0.2f)
                .init()

        // Paths are passed in by the caller under this key.
        paths = intent.getStringArrayListExtra("key_preview_paths")

        // 原图
        val originBitmaps = ArrayList<Bitmap>()

        // 计算最小宽高
        var minWidth = 999999
        // Both minimums start far above any real frame size, so the first decoded frame always
        // replaces them.
        var minHeight = 999999
        // Every frame is decoded at full size here only to measure it; the decoded originals are
        // kept for the crop below.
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

        // 调整stickerView
        val width = resources.getDimension(R.dimen.image_max_size)
        // Scales the smallest frame size to fit a square of image_max_size on its longer side.
        // Example: min size 400x300 with a max of 900 takes the else branch, giving 900 wide and
        // 900/400*300 = 675 high.
        if (minWidth < minHeight) {
            stickerView.layoutParams.width = (width / minHeight * minWidth).toInt()
            stickerView.layoutParams.height = width.toInt()
        } else {
            stickerView.layoutParams.width = width.toInt()
            stickerView.layoutParams.height = (width / minWidth * minHeight).toInt()
        }

        // The frame view takes the sticker area's exact size, so the frame and the text drawn over
        // it line up.
        iv_gif.layoutParams.width = stickerView.layoutParams.width
        iv_gif.layoutParams.height = stickerView.layoutParams.height

        // 裁剪
        for (i in originBitmaps.indices) {
            // Each frame is cut from its top-left corner to minWidth x minHeight and written back
            // over its own file, so every frame ends up the same size.
            Tool.saveBitmap(Bitmap.createBitmap(originBitmaps[i], 0, 0, minWidth, minHeight), paths[i])
        }

        // Stored in isFromAlbum, which nothing else in this class reads.
        isFromAlbum = intent.getIntExtra("key_is_from_album", 0) == 1

        btn_back.setOnClickListener(this)
        btn_done.setOnClickListener(this)

        // Both lists share paths, so the indicator and thumbnail positions match frame indexes.
        initIndicator()
        initThumbnail()
        initStickerBarUp()
        initStickerBarDown()

        MobclickAgent.onEvent(this, "view_gif_edit")

        // Only TextSticker instances update textSticker; the other sticker kinds are ignored.
        stickerView.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {
                if (sticker is TextSticker) {
                    textSticker = sticker
                }
            }

            // Tapping a text sticker makes it the edit target, brings up the keyboard unless it is
            // already up, and hides the upper color/typeface panel.
            override fun onStickerClicked(sticker: Sticker) {
                if (sticker is TextSticker) {
                    textSticker = sticker
                    if (!isShow) {
                        Tool.inputShow(this@StickerActivity)
                    }
                    ll_up.visibility = View.GONE
                }
            }

            // Deleting any sticker calls Tool.inputHide, even when the deleted one is not text.
            override fun onStickerDeleted(sticker: Sticker) {
                Tool.inputHide(this@StickerActivity)
            }

            override fun onStickerDragFinished(sticker: Sticker) {
                if (sticker is TextSticker) {
                    textSticker = sticker
                }
            }

            override fun onStickerZoomFinished(sticker: Sticker) {

            }

            override fun onStickerFlipped(sticker: Sticker) {

            }

            override fun onStickerDoubleTapped(sticker: Sticker) {

            }

            override fun onStickerTouchedDown(sticker: Sticker) {

            }

        })
        // A local that shadows the textSticker field; the field is assigned through onStickerAdded
        // instead.
        val textSticker = TextSticker(applicationContext)
                .setText(resources.getString(R.string.text_sticker_default))
                .setTextColor(Color.WHITE)
                .resizeText()
        stickerView.addSticker(textSticker, 1)
    }


    /**
     * Horizontal thumbnail strip, with 10 passed to SpaceItemDecoration for item spacing.
     */
    fun initThumbnail() {
        mAdapter = ThumbnailAdapter(paths)
        rv_preview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_preview.adapter = mAdapter
        rv_preview.addItemDecoration(SpaceItemDecoration(10))
    }

    /**
     * Horizontal indicator strip; onScroll moves its selected item as the preview advances.
     */
    fun initIndicator() {
        mIndicatorAdapter = IndicatorAdapter(paths)
        rv_preview_indicator.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_preview_indicator.adapter = mIndicatorAdapter
        rv_preview_indicator.addItemDecoration(SpaceItemDecoration(10))
    }

    /**
     * Builds the keyboard toolbar popup and its buttons, installs the keyboard listener, and calls
     * Tool.inputShow after a short delay.
     */
    private fun initStickerBarUp() {
        // Inflated with a null parent because it becomes a PopupWindow's content and not part of
        // the layout.
        popupView = layoutInflater.inflate(R.layout.layout_sticker, null)
        popupView.btn_keyboard.setOnClickListener {
            Tool.inputShow(this)
            mSoftKeyboardTopPopupWindow.dismiss()
        }
        popupView.btn_add_sticker.setOnClickListener {
            val textSticker = TextSticker(applicationContext)
                    .setText(resources.getString(R.string.text_sticker_default))
                    .setTextColor(Color.WHITE)
                    .resizeText()
            stickerView.addSticker(textSticker, 1)
        }
        popupView.btn_color.setOnClickListener {
            mSoftKeyboardTopPopupWindow.dismiss()
            ll_down.visibility = View.GONE
            ll_up.visibility = View.VISIBLE
            rv_sticker_color.visibility = View.VISIBLE
            rv_sticker_typeface.visibility = View.GONE
            btn_up_color.setBackgroundColor(resources.getColor(R.color.bg_sticker_btn_active))
            btn_up_typeface.setBackgroundColor(resources.getColor(R.color.bg_sticker_btn_inactive))
            Tool.inputShow(this)
        }
        popupView.btn_typeface.setOnClickListener {
            mSoftKeyboardTopPopupWindow.dismiss()
            ll_down.visibility = View.GONE
            ll_up.visibility = View.VISIBLE
            rv_sticker_color.visibility = View.GONE
            rv_sticker_typeface.visibility = View.VISIBLE
            btn_up_color.setBackgroundColor(resources.getColor(R.color.bg_sticker_btn_inactive))
            btn_up_typeface.setBackgroundColor(resources.getColor(R.color.bg_sticker_btn_active))
            Tool.inputHide(this)
        }
        // The constructor's focusable=true is overridden a few lines down by isFocusable = false.
        mSoftKeyboardTopPopupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        mSoftKeyboardTopPopupWindow.isTouchable = true
        mSoftKeyboardTopPopupWindow.isOutsideTouchable = false
        // A non-focusable popup does not take input focus, so typing still reaches the activity
        // window while the popup is shown.
        mSoftKeyboardTopPopupWindow.isFocusable = false
        mSoftKeyboardTopPopupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        // The keyboard has no direct open/close callback, so every layout pass of the decor view
        // is checked by KeyboardOnGlobalChangeListener.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(KeyboardOnGlobalChangeListener())
        // Tool.inputShow is called 800 ms after start, from this background thread, whether or not
        // the sleep was interrupted, because it sits in finally.
        Thread(Runnable {
            try {
                Thread.sleep(800)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } finally {
                Tool.inputShow(this)
            }
        }).start()
    }

    /**
     * Infers keyboard state from how much the visible window frame is shortened compared with the
     * full display height.
     */
    private inner class KeyboardOnGlobalChangeListener : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            val rect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rect)
            // Space taken from the bottom of the window. Example: on a 1920-high display with an
            // 800-high keyboard, rect.bottom is 1120 and the difference is 800.
            val heightDifference = screenHeight - rect.bottom
            val preKeyBoardShowing = mIsSoftKeyBoardShowing
            // More than a fifth of the display counts as the keyboard; with 1920 that is 384, so
            // 800 is judged open, while a small inset is not.
            if (abs(heightDifference) > screenHeight / 5) {
                mIsSoftKeyBoardShowing = true
                // Runs on every layout pass while the keyboard is open; the popup is anchored at
                // the bottom, offset upward by the keyboard height so it sits on top of it.
                showKeyboardTopPopupWindow(screenWidth / 2, heightDifference)
                Tool.inputIsShowing = true
                ll_down.visibility = View.GONE
                isShow = true
            } else {
                // Without the previous state, every ordinary layout pass would reset the bars and
                // dismiss the popup.
                if (preKeyBoardShowing) {
                    mIsSoftKeyBoardShowing = false
                    Tool.inputIsShowing = false
                    ll_down.visibility = View.VISIBLE
                    mSoftKeyboardTopPopupWindow.dismiss()
                    isShow = false
                }
            }
        }

        /**
         * Both sizes are read from the default display on every access instead of being cached.
         */
        private val screenHeight: Int
            get() = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.height
        private val screenWidth: Int
            get() = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.width
    }

    /**
     * Fills the color grid with 24 resource colors and the typeface grid with 6 typefaces, and
     * routes all eight bar buttons to onClick.
     */
    private fun initStickerBarDown() {
        val colorData = ArrayList<StickerColor>()
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_1)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_2)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_3)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_4)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_5)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_6)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_7)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_8)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_9)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_10)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_11)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_12)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_13)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_14)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_15)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_16)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_17)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_18)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_19)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_20)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_21)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_22)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_23)))
        colorData.add(StickerColor(resources.getColor(R.color.sticker_color_24)))

        val stickerColorAdapter = StickerColorAdapter(this, colorData)
        // Single selection: every color is cleared, the tapped one is marked, and the list redraws
        // before the current text sticker gets the color.
        stickerColorAdapter.onItemClickListener = object : BaseAdapter.OnItemClickListener<StickerColor> {
            override fun onItemClick(view: View?, data: StickerColor?, position: Int) {
                for (color in colorData) {
                    color.isClicked = false
                }
                data!!.isClicked = true
                stickerColorAdapter.notifyDataSetChanged()
                textSticker.setTextColor(data.color)
                stickerView.invalidate()
            }
        }
        rv_sticker_color.adapter = stickerColorAdapter
        // 8 columns, so the 24 colors lay out as 3 rows.
        rv_sticker_color.layoutManager = GridLayoutManager(this, 8)

        // Two fonts are loaded from assets and four are styles of Typeface.DEFAULT; each entry
        // carries an inactive and an active drawable.
        val typefaceData = ArrayList<StickerTypeface>()
        typefaceData.add(StickerTypeface(Typeface.createFromAsset(assets, "fonts/gaoduanhei.ttf"), R.drawable.typeface_gaoduanhei_inactive, R.drawable.typeface_gaoduanhei_active))
        typefaceData.add(StickerTypeface(Typeface.createFromAsset(assets, "fonts/kuaile.ttf"), R.drawable.typeface_kuaile_inactive, R.drawable.typeface_kuaile_active))
        typefaceData.add(StickerTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), R.drawable.typeface_heiti_inactive, R.drawable.typeface_heiti_active))
        typefaceData.add(StickerTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD), R.drawable.typeface_heiti_bolder_inactive, R.drawable.typeface_heiti_bolder_active))
        typefaceData.add(StickerTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC), R.drawable.typeface_heiti_bolder_italic_inactive, R.drawable.typeface_heiti_bolder_italic_active))
        typefaceData.add(StickerTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC), R.drawable.typeface_heiti_italic_inactive, R.drawable.typeface_heiti_italic_active))

        val stickerTypefaceAdapter = StickerTypefaceAdapter(this, typefaceData)
        // Same single-selection scheme as the colors, with the typeface applied and the sticker
        // view redrawn first.
        stickerTypefaceAdapter.onItemClickListener = object : BaseAdapter.OnItemClickListener<StickerTypeface> {
            override fun onItemClick(view: View?, data: StickerTypeface?, position: Int) {
                textSticker.setTypeface(data!!.typeface)
                stickerView.invalidate()
                for (typeface in typefaceData) {
                    typeface.isActive = false
                }
                data.isActive = true
                stickerTypefaceAdapter.notifyDataSetChanged()
            }
        }
        rv_sticker_typeface.adapter = stickerTypefaceAdapter
        // 2 columns, so the 6 typefaces lay out as 3 rows.
        rv_sticker_typeface.layoutManager = GridLayoutManager(this, 2)

        btn_up_add_sticker.setOnClickListener(this)
        btn_up_keyboard.setOnClickListener(this)
        btn_up_color.setOnClickListener(this)
        btn_up_typeface.setOnClickListener(this)
        btn_down_add_sticker.setOnClickListener(this)
        btn_down_keyboard.setOnClickListener(this)
        btn_down_color.setOnClickListener(this)
        btn_down_typeface.setOnClickListener(this)
    }

    /**
     * width is used as the x offset and heightDifference as the y offset from the bottom of
     * container.
     */
    private fun showKeyboardTopPopupWindow(width: Int, heightDifference: Int) {
        mSoftKeyboardTopPopupWindow.showAtLocation(container,
                Gravity.BOTTOM, width, heightDifference)
    }

    /**
     * Called by the presenter with the frame index to show; it also keeps both strips scrolled to
     * that frame.
     */
    override fun onScroll(result: Int, width: Int, height: Int) {
        // Frames are decoded lazily and appended in order up to result, so bitmaps[result] is
        // always frame result, whatever order the frames arrive in.
        while (bitmaps.size <= result) {
            bitmaps.add(BitmapFactory.decodeFile(paths[bitmaps.size]))
        }
        iv_gif.setImageBitmap(bitmaps[result])
        mIndicatorAdapter.selectItem(result)
        rv_preview.scrollToPosition(result)
        rv_preview_indicator.scrollToPosition(result)
    }

    /**
     * Only the delay is kept; the string is ignored. The presenter reads it back through
     * getDuration.
     */
    override fun refreshDuration(duration: Int, string: String) {
        this.duration = duration
    }

    /**
     * Upper and lower bar buttons that share a case do the same thing; only btn_up_keyboard also
     * hides both grids and clears isShow.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> finish()
            R.id.btn_done -> {
                // Called before any frame is written; onScroll also sets iv_gif, which loadNext
                // sets for each frame.
                mvpPresenter.stopPreview()
                // With no stickers there is nothing to burn in, so the screen closes without
                // touching the files.
                if (stickerView.isNoneSticker()) {
                    Toast.makeText(this, "没有添加文字", Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    showProgress(resources.getString(R.string.toast_gif_create))
                    // Cleared so a second Done starts from frame 0 with an empty list.
                    stickerPaths.clear()
                    loadNext(0)
                }
            }
            R.id.btn_up_add_sticker, R.id.btn_down_add_sticker -> {
                val textSticker = TextSticker(applicationContext)
                        .setText(resources.getString(R.string.text_sticker_default))
                        .setTextColor(Color.WHITE)
                        .resizeText()
                stickerView.addSticker(textSticker, 1)
            }
            R.id.btn_down_keyboard -> {
                Tool.inputShow(this)
                ll_up.visibility = View.GONE
            }
            R.id.btn_up_keyboard -> {
                Tool.inputShow(this)
                ll_up.visibility = View.GONE
                rv_sticker_color.visibility = View.GONE
                rv_sticker_typeface.visibility = View.GONE
                isShow = false
            }
            // Opens the upper panel on the color grid and highlights only the color button.
            R.id.btn_up_color, R.id.btn_down_color -> {
                ll_up.visibility = View.VISIBLE
                rv_sticker_color.visibility = View.VISIBLE
                rv_sticker_typeface.visibility = View.GONE
                btn_up_color.setBackgroundColor(resources.getColor(R.color.bg_sticker_btn_active))
                btn_up_typeface.setBackgroundColor(resources.getColor(R.color.bg_sticker_btn_inactive))
            }
            R.id.btn_up_typeface, R.id.btn_down_typeface -> {
                ll_up.visibility = View.VISIBLE
                rv_sticker_color.visibility = View.GONE
                rv_sticker_typeface.visibility = View.VISIBLE
                btn_up_color.setBackgroundColor(resources.getColor(R.color.bg_sticker_btn_inactive))
                btn_up_typeface.setBackgroundColor(resources.getColor(R.color.bg_sticker_btn_active))
            }
        }
    }

    /**
     * Processes one frame per call and starts the next only from the load callback, so frames are
     * written strictly in order and the views are never shared by two loads.
     */
    private fun loadNext(index: Int) {
        // Past the last frame every file has been written; closes the progress dialog and the
        // screen.
        if (index >= paths.size) {
            Toast.makeText(this, "添加成功", Toast.LENGTH_LONG).show()
            dismissProgress()
            finish()
            return
        }
        val file = File(paths[index])
        stickerPaths.add(file.absolutePath)
        JLog.e("load$index")
        // Memory and disk caches are bypassed, so each bitmap is read from the file as it is on
        // disk now.
        Glide.with(iv_gif).asBitmap().load(paths[index]).apply(RequestOptions()
                .skipMemoryCache(true)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
        ).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                JLog.e("load" + (index + 1))
                iv_gif.setImageBitmap(resource)
                // Locks the stickers before the image is taken, so they cannot be moved mid-save.
                stickerView.setLocked(true)
                // Overwrites the same frame file with the rendered view; iv_gif already holds this
                // frame.
                stickerView.save(file)
                // Recursion depth is one per frame, but each call comes from a separate Glide
                // callback.
                loadNext(index + 1)
            }

        })
    }

    /**
     * Read by the presenter to choose the playback direction.
     */
    override fun isReverse(): Boolean {
        return this.isReverse
    }

    /**
     * Returns the live list, not a copy, so the presenter sees refreshList changes.
     */
    override fun getPaths(): ArrayList<String> {
        return this.paths
    }

    override fun getDuration(): Int {
        return this.duration
    }

    /**
     * Never null here.
     */
    override fun getActivity(): Activity? {
        return this
    }

    /**
     * 展示进度框
     */
    override fun showProgress(msg: String) {
        ProgressDialogUtil.showProgress(this, msg)
    }

    /**
     * 关闭进度框
     */
    override fun dismissProgress() {
        ProgressDialogUtil.dismiss()
    }

    /**
     * Unlocks the stickers; a share screen opens only when the result succeeded and carries a
     * non-empty path.
     */
    override fun onGifMake(isSuccess: Boolean, path: String) {
        stickerView.setLocked(false)
        if (isSuccess && !TextUtils.isEmpty(path)) {
            // 跳转到分享页面
            Router.newIntent(this).to(ShareActivity::class.java).putString("key_share_path", path).launch()
        }
    }

    /**
     * The list is refilled in place so every holder of the paths reference sees the new frames.
     */
    override fun refreshList(path: ArrayList<String>) {
        this.paths.clear()
        this.paths.addAll(path)
        mAdapter.setNewData(paths)
        mIndicatorAdapter.setNewData(paths)
    }

    // 是否是从相册进入的
    private var isFromAlbum = false

    /**
     * Results are passed on to the presenter after the framework handles them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mvpPresenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Clears the decode cache so onScroll re-reads frames from disk, then asks the presenter to
     * show the preview again.
     */
    override fun onResume() {
        super.onResume()
        bitmaps.clear()
        mvpPresenter.showGifPreview(true)
        MobclickAgent.onResume(this)
    }

    /**
     * Mirrors onResume: the preview is turned off while the screen is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        mvpPresenter.showGifPreview(false)
        MobclickAgent.onPause(this)
    }

    /**
     * Releases the status bar helper and, if the keyboard was judged open, calls Tool.inputShow.
     */
    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
        if (isShow) {
            Tool.inputShow(this)
        }
    }

}
