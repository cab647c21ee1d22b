/*
 * Robolectric tests of GifMaker. Three solid frames and one many-coloured frame, all 128×96, are
 * encoded on another thread at 250 ms each, and a listener reports success or failure. The file is
 * then read with the JVM's ImageIO to check the frame count, size, delay, colours and the looping
 * extension. With no images, failure must be reported at once.
 */
package com.tordavia.gifsdk

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.w3c.dom.Element
import java.io.File
import javax.imageio.ImageIO
import javax.imageio.metadata.IIOMetadataNode
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class GifMakerTest {
    /**
     * Set by the listener: the path on success, and a flag on failure; the wait loop ends on
     * either one.
     */
    private var succeeded: String? = null
    private var failed = false
    private val listener = object : OnGifMakerListener {
        override fun onGifSucceed(path: String) {
            succeeded = path
        }

        override fun onGifMakeFail() {
            failed = true
        }

        override fun onProgress(progress: String) {}
    }

    private fun solid(color: Int) = Bitmap.createBitmap(128, 96, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** 12288 colours: more than one colour table holds, and more codes than one LZW table holds. */
    private fun gradient() = Bitmap.createBitmap(128, 96, Bitmap.Config.ARGB_8888).apply {
        // Red runs 0 to 254 in steps of 2, green 0 to 190, and blue is x·y mod 256, so
        // neighbouring pixels rarely share a colour.
        for (x in 0 until width) for (y in 0 until height) setPixel(x, y, Color.rgb(x * 2, y * 2, (x * y) % 256))
    }

    @Test
    fun framesAreJoinedIntoOneLoopingGifInOrder() {
        val out = File(RuntimeEnvironment.getApplication().cacheDir, "gif/out.gif")
        val colors = listOf(Color.RED, Color.GREEN, Color.BLUE)
        // A delay of 250 ms must appear in the file as 25, since a GIF stores delays in hundredths
        // of a second.
        GifMaker(250).setImageBitmap(colors.map { solid(it) } + gradient()).setListener(listener).setOutPath(out.path).start()
        val deadline = System.currentTimeMillis() + 20_000
        // Idles the main looper so callbacks posted there reach the listener; it gives up after 20
        // s.
        while (succeeded == null && !failed && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(out.path, succeeded)

        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        reader.input = ImageIO.createImageInputStream(out)
        assertEquals(4, reader.getNumImages(true))
        for (i in 0 until 4) {
            val frame = reader.read(i)
            assertEquals(128, frame.width)
            assertEquals(96, frame.height)
            val tree = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0") as Element
            val control = tree.getElementsByTagName("GraphicControlExtension").item(0) as Element
            assertEquals("25", control.getAttribute("delayTime"))
            // Solid frames must keep their exact colour; the mask drops alpha before comparing.
            if (i < 3) assertEquals(colors[i] and 0xffffff, frame.getRGB(10, 10) and 0xffffff)
        }
        // the many-coloured frame comes back close to its colours on average
        val decoded = reader.read(3)
        var error = 0L
        for (x in 0 until 128) for (y in 0 until 96) {
            val rgb = decoded.getRGB(x, y)
            error += abs((rgb shr 16 and 0xff) - x * 2) + abs((rgb shr 8 and 0xff) - y * 2) + abs((rgb and 0xff) - (x * y) % 256)
        }
        // The bound allows a mean error of 24 per channel: 128·96·3·24 = 884,736 in total.
        assertTrue("mean error ${error / (128 * 96 * 3)}", error < 128 * 96 * 3 * 24)
        val loop = (reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0") as Element)
                .getElementsByTagName("ApplicationExtension").item(0) as IIOMetadataNode
        assertEquals("NETSCAPE", loop.getAttribute("applicationID"))
        // The NETSCAPE extension's data is 1, then the loop count's low and high bytes; a count of
        // 0 means repeat forever.
        assertEquals(0, (loop.userObject as ByteArray)[1].toInt())
    }

    @Test
    fun noImagesReportFailure() {
        // No images are set, and failed is checked without waiting, so the failure must be
        // reported before start() returns.
        GifMaker(100).setListener(listener).setOutPath("unused.gif").start()
        assertTrue(failed)
    }
}
