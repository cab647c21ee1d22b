/*
 * Screen that previews a centred crop of the first frame at one of four aspect ratios and, on
 * done, crops every frame in the list the same way and writes each back over its own file. The
 * ratio field is the state shared by both paths: the ratio buttons set it through choose, and both
 * the preview and the final save read it inside crop, so the saved frames always match the last
 * preview shown.
 */
package com.peltator.gif.cut

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.tordavia.basekit.statusbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.peltator.gif.R
import kotlinx.android.synthetic.main.activity_cut.*

/**
 * Crops every frame in key_preview_paths to a centred region of the chosen aspect ratio and writes
 * each over its own file. Back leaves the frames as they were.
 */
class CutActivity : AppCompatActivity() {
    private var paths = ArrayList<String>()
    // Decoded once in onCreate and reused for every preview refresh; only this first frame is ever
    // previewed.
    private lateinit var first: Bitmap
    // Width divided by height of the region crop keeps.
    private var ratio = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cut)
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimaryDark)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false, 0.2f)
                .init()
        paths = intent.getStringArrayListExtra("key_preview_paths")
        // The extra must hold at least one path, since the first one is decoded here.
        first = BitmapFactory.decodeFile(paths[0])

        // Each button maps to width over height: 4:3 gives about 1.333 and 3:4 gives 0.75.
        val ratios = mapOf(btn_ratio_1_1 to 1f, btn_ratio_4_3 to 4f / 3, btn_ratio_3_4 to 3f / 4, btn_ratio_16_9 to 16f / 9)
        for ((button, value) in ratios) {
            button.setOnClickListener {
                // Marks only the tapped button selected and clears the others.
                ratios.keys.forEach { it.isSelected = it == button }
                choose(value)
            }
        }
        // Starts on square so the highlighted button matches the initial ratio of 1.
        btn_ratio_1_1.isSelected = true
        choose(1f)

        btn_back.setOnClickListener { finish() }
        btn_done.setOnClickListener {
            // Each frame is decoded, cropped and overwritten in turn on the main thread, and each
            // gets its own centred region from its own size, so frames of different sizes all end
            // at the chosen ratio.
            for (path in paths) {
                Tool.saveBitmap(crop(BitmapFactory.decodeFile(path)), path)
            }
            finish()
        }
    }

    private fun choose(value: Float) {
        ratio = value
        iv_cut.setImageBitmap(crop(first))
    }

    /**
     * The largest region of the ratio, centred: 400x300 at 1:1 keeps the middle 300x300.
     */
    private fun crop(bitmap: Bitmap): Bitmap {
        // A bitmap wider than the ratio allows keeps full height and trims the sides; otherwise it
        // keeps full width and trims top and bottom. For 300x400 at 16:9, 300 is not more than 400
        // x 1.78, so height is 300 / 1.78 = 168 and rows 116 to 284 are kept.
        val region = if (bitmap.width > bitmap.height * ratio) {
            val width = (bitmap.height * ratio).toInt()
            Rect((bitmap.width - width) / 2, 0, (bitmap.width + width) / 2, bitmap.height)
        } else {
            val height = (bitmap.width / ratio).toInt()
            Rect(0, (bitmap.height - height) / 2, bitmap.width, (bitmap.height + height) / 2)
        }
        return Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height())
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }
}
