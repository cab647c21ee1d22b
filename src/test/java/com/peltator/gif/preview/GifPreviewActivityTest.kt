/*
 * Robolectric tests of GifPreviewActivity, which plays a list of frame files as an animation and
 * leads on to the delete, crop and share screens. setUp writes three single-colour JPEGs and
 * starts the activity with their paths. Each test works out which frame is showing by sampling one
 * pixel of iv_gif and mapping its strongest channel to 0, 1 or 2. Frames are made and loaded off
 * the main thread, so the tests wait with awaitMain deadlines instead of fixed delays. The crop
 * tests and the cut screen change the same files on disk that the assertions read back.
 */
package com.peltator.gif.preview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import com.peltator.gif.R
import com.peltator.gif.cut.CutActivity
import com.peltator.gif.predel.PreviewDelActivity
import com.peltator.gif.share.ShareActivity
import com.peltator.gif.testing.awaitMain
import com.peltator.gif.testing.frame
import kotlinx.android.synthetic.main.activity_cut.view.*
import kotlinx.android.synthetic.main.activity_gif_preview.*
import kotlinx.android.synthetic.main.activity_preview_del.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale
import kotlin.random.Random
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class GifPreviewActivityTest {
    /**
     * The frame files written in setUp; the activity crops and edits these same paths, so the size
     * checks read them again.
     */
    private lateinit var paths: ArrayList<String>
    private lateinit var controller: ActivityController<GifPreviewActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        // frame() writes under the external storage directory, so storage is marked as mounted
        // before anything is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The green frame is 20 px larger each way, so the opening test can see it cut down to
        // 400×300, the size the other two share.
        paths = arrayListOf(frame("a", 400, 300, Color.RED), frame("b", 420, 320, Color.GREEN), frame("c", 400, 300, Color.BLUE))
        controller = Robolectric.buildActivity(GifPreviewActivity::class.java,
                Intent().putStringArrayListExtra("key_preview_paths", paths)).setup()
        // Runs work that the activity posted while it was created, before any test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** 0, 1 or 2: the frame (red, green, blue) of a colour. */
    private fun index(color: Int) = listOf(Color.red(color), Color.green(color), Color.blue(color)).let { it.indexOf(it.maxOrNull()) }

    /**
     * Assumes iv_gif holds a BitmapDrawable; a null drawable fails the cast, which is why the
     * playback test checks for null before calling this.
     */
    private fun shown() = index((activity.iv_gif.drawable as BitmapDrawable).bitmap.getPixel(5, 5))

    /**
     * Decodes only the bounds, so it reads the size on disk without loading pixels, and gives
     * (width, height).
     */
    private fun size(path: String) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            .also { BitmapFactory.decodeFile(path, it) }.let { it.outWidth to it.outHeight }

    /** The frames shown from now on, until count changes of frame were seen. */
    private fun watch(count: Int): List<Int> {
        // Starts with the current frame and adds each new one, stopping once count changes are
        // seen; e.g. watch(3) from frame 0 going forward gives [0, 1, 2, 0].
        val seen = mutableListOf(shown())
        awaitMain {
            if (shown() != seen.last()) seen.add(shown())
            seen.size > count
        }
        return seen
    }

    @Test
    fun openingCropsEveryFrameToTheCommonSize() {
        // Every file, including the 420×320 one, must already be 400×300 on disk, so the crop is
        // written in place when the screen opens.
        paths.forEach { assertEquals(400 to 300, size(it)) }
        assertEquals(activity.getString(R.string.title_format, 3), activity.tv_title.text.toString())
    }

    @Test
    fun previewLoopsAtTheChosenSpeedPausesAndReverses() {
        // The locale is swapped because the duration text follows it: under German, progress 20
        // must read "0,20", and under the restored default, progress 10 must read "0.10". The
        // seekbar is therefore read as hundredths of a second per frame.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        activity.seekbar.progress = 20
        assertEquals(activity.getString(R.string.duration_format, "0,20"), activity.tv_duration.text.toString())
        Locale.setDefault(locale)
        activity.seekbar.progress = 10
        assertEquals(activity.getString(R.string.duration_format, "0.10"), activity.tv_duration.text.toString())
        // After these two clicks, playback must be running, since the frames have to advance
        // below.
        activity.btn_play_pause.performClick()
        activity.btn_play_pause.performClick()
        // At 0.10 s a frame, three changes take about 0.3 s. The 1.2 s bound also covers waiting
        // for frame 0, so frames that ran much slower than the chosen speed would fail.
        val start = System.currentTimeMillis()
        awaitMain { activity.iv_gif.drawable != null && shown() == 0 }
        assertEquals(listOf(0, 1, 2, 0), watch(3))
        assertTrue(System.currentTimeMillis() - start < 1200)

        // A third click pauses. Thirty rounds of about 10 ms span roughly three frames at this
        // speed, and the shown frame must not move.
        activity.btn_play_pause.performClick()
        val paused = shown()
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(paused, shown())

        // After reverse the order runs 2, 1, 0. The test waits for frame 2 first, so the watched
        // run starts from a known frame.
        activity.btn_reverse.performClick()
        awaitMain { shown() == 2 }
        assertEquals(listOf(2, 1, 0), watch(2))
    }

    @Test
    fun deleteScreenKeepsAtLeastTwoFramesAndRefreshesTheStrip() {
        activity.btn_menu.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PreviewDelActivity::class.java.name, request.intent.component!!.className)
        // The delete screen is built from the very intent the preview sent, as the system would
        // do.
        val del = Robolectric.buildActivity(PreviewDelActivity::class.java, request.intent).setup().get()
        val cells = (0..1).map { del.rv_preview_del.findViewHolderForAdapterPosition(it)!!.itemView }
        // Marking two of the three frames would leave one, so save must show the toast and keep
        // the screen open.
        cells.forEach { it.performClick() }
        del.btn_save.performClick()
        assertEquals("请至少保留两张图片", ShadowToast.getTextOfLatestToast())
        assertFalse(del.isFinishing)

        // A second click unmarks frame b, so only a is marked and two frames remain, which save
        // accepts.
        cells[1].performClick()
        del.btn_save.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(del).resultCode)
        // Robolectric does not route results by itself, so the delete screen's result is handed
        // back by hand.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(del).resultIntent)
        // Only a is gone; b and c keep their order, and both the title count and the strip's
        // adapter must follow.
        assertEquals(listOf("b.jpg", "c.jpg"), activity.paths.map { File(it).name })
        assertEquals(activity.getString(R.string.title_format, 2), activity.tv_title.text.toString())
        assertEquals(2, activity.rv_preview.adapter!!.itemCount)
    }

    @Test
    fun nextMakesTheGifInTheChosenDirectionAndOpensShare() {
        // The GIF is written to external storage, so the permissions are granted before next is
        // pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.btn_reverse.performClick()
        activity.btn_next.performClick()
        // The GIF is made off the main thread, so the test waits until the share screen has been
        // started.
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, share.component!!.className)

        // The result is decoded with the JVM's ImageIO rather than Android, to check the file
        // format on its own.
        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        reader.input = ImageIO.createImageInputStream(File(share.getStringExtra("key_share_path")!!))
        assertEquals(3, reader.getNumImages(true))
        // Reversed before next, so the GIF must hold blue, green, red. It is expected at 360 wide,
        // not the frames' 400.
        assertEquals(listOf(2, 1, 0), (0..2).map { index(reader.read(it).getRGB(5, 5)) })
        assertEquals(360, reader.read(0).width)
    }

    @Test
    fun leavingWhileTheGifIsMadeStillSavesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Seed 7 makes the noise the same on every run. "or Color.BLACK" sets the alpha byte, so
        // every pixel is opaque.
        val random = Random(7)
        for (path in paths) File(path).outputStream().use {
            // PNG data goes into the .jpg paths; the bitmap decoder goes by the file's content,
            // not its name.
            Bitmap.createBitmap(IntArray(400 * 300) { random.nextInt() or Color.BLACK }, 400, 300, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        activity.btn_next.performClick()
        // Left as soon as the frames go to the encoder, so its reports come after the screen is gone.
        awaitMain { ShadowLog.getLogs().any { it.msg == "开始制作" } }
        // The activity is destroyed while the encoder is still running.
        controller.pause().stop().destroy()

        // Exactly one file is expected in this folder, and the wait below ends only once that file
        // is complete.
        val gifs = File(Environment.getExternalStorageDirectory(), "peltator/gifmaster/gif")
        awaitMain { gifs.listFiles()?.singleOrNull()?.readBytes()?.lastOrNull() == 0x3B.toByte() } // the GIF trailer
        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        reader.input = ImageIO.createImageInputStream(gifs.listFiles()!!.single())
        assertEquals(3, reader.getNumImages(true))
        // Runs any reports posted after the screen was destroyed, so a failure in them still
        // surfaces inside this test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cropButtonCropsTheFramesOnDisk() {
        activity.btn_cut.performClick()
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(CutActivity::class.java.name, request.component!!.className)

        // The first cut screen picks 16:9 and then goes back, which must leave every frame at
        // 400×300.
        val back = Robolectric.buildActivity(CutActivity::class.java, request).setup().get().window.decorView
        back.btn_ratio_16_9.performClick()
        back.btn_back.performClick()
        paths.forEach { assertEquals(400 to 300, size(it)) }

        // A fresh cut screen from the same intent: 1:1 and done must crop each 400×300 frame to
        // its 300×300 square.
        val cut = Robolectric.buildActivity(CutActivity::class.java, request).setup().get()
        cut.window.decorView.btn_ratio_1_1.performClick()
        cut.window.decorView.btn_done.performClick()
        assertTrue(cut.isFinishing)
        paths.forEach { assertEquals(300 to 300, size(it)) }

        // Pausing and resuming makes the preview load the frames again; the test waits until the
        // shown bitmap is 300 wide.
        controller.pause().resume()
        awaitMain { (activity.iv_gif.drawable as BitmapDrawable).bitmap.width == 300 }
    }
}
