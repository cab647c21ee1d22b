/*
 * Robolectric test of StickerActivity on two blue 400×300 frames. It picks a colour and a
 * typeface, taps the text sticker in the middle of the view and types into it, then presses done.
 * Afterwards each frame file must be rewritten at the sticker view's width, with yellow text wider
 * than the default sticker text.
 */
package com.peltator.gif.sticker

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import com.peltator.gif.R
import com.peltator.gif.testing.awaitMain
import com.peltator.gif.testing.frame
import com.xiaopo.flying.sticker.TextSticker
import kotlinx.android.synthetic.main.activity_sticker.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class StickerActivityTest {

    /**
     * Idles first, so the list has laid out its rows; otherwise findViewHolderForAdapterPosition
     * gives null and the !! throws.
     */
    private fun clickItem(list: RecyclerView, position: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun doneWritesTheEditedTextOntoEveryFrame() {
        // frame() writes under external storage, so storage is mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val paths = arrayListOf(frame("a", 400, 300, Color.BLUE), frame("b", 400, 300, Color.BLUE))
        val activity = Robolectric.buildActivity(StickerActivity::class.java,
                Intent().putStringArrayListExtra("key_preview_paths", paths)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.btn_down_color.performClick()
        clickItem(activity.rv_sticker_color, 14) // yellow
        activity.btn_down_typeface.performClick()
        clickItem(activity.rv_sticker_typeface, 0)

        // A down and an up 50 ms apart at the view's centre make a tap there, which must pick the
        // text sticker so the twelve W key presses go into its text.
        val x = activity.stickerView.width / 2f
        val y = activity.stickerView.height / 2f
        val now = SystemClock.uptimeMillis()
        activity.stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        activity.stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        repeat(12) {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W))
        }

        activity.btn_done.performClick()
        awaitMain { activity.isFinishing }
        // Width of a sticker holding only the default text; the typed text must make the drawn
        // text wider than this.
        val defaultWidth = TextSticker(activity).setText(activity.getString(R.string.text_sticker_default)).resizeText().width
        for (path in paths) {
            val saved = BitmapFactory.decodeFile(path)
            // Saved frames take the sticker view's width, so they are redrawn at view size rather
            // than kept at 400.
            assertEquals(activity.stickerView.width, saved.width)
            // A pixel near the corner must still be blue, so the frame's content stays under the
            // text.
            assertTrue(Color.blue(saved.getPixel(2, 2)) > 200)
            // Collects every column holding a pixel with high red and green and low blue, i.e.
            // yellow; the span from first to last such column is the drawn text's width.
            val yellow = (0 until saved.width).filter { column ->
                (0 until saved.height).any { row ->
                    val c = saved.getPixel(column, row)
                    Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 100
                }
            }
            assertTrue("text drawn ${yellow.size}", yellow.isNotEmpty())
            assertTrue("typed text widens it", yellow.last() - yellow.first() > defaultWidth)
        }
    }
}
