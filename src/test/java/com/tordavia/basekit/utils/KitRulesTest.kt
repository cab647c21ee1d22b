/*
 * Robolectric tests of two helpers. ImageUtils must rotate, scale and save a bitmap into a folder
 * that does not exist yet, recycling it as it saves. UriUtils must turn both a media content URI
 * and a file URI into a file path.
 */
package com.tordavia.basekit.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import com.peltator.gif.testing.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class KitRulesTest {
    @Test
    fun rotatedFrameIsTurnedScaledAndSavedIntoANewFolder() {
        // The top-left pixel is marked red, so the turn's direction shows in where it ends up.
        val frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE); setPixel(0, 0, Color.RED) }
        val turned = ImageUtils.rotate(frame, 90, 0f, 0f)
        assertEquals(30 to 40, turned.width to turned.height)
        // A 90° turn of a 40×30 bitmap gives 30×40, and the red pixel moves from (0,0) to (29,0),
        // the top-right corner, so the turn is clockwise.
        assertEquals(Color.RED, turned.getPixel(29, 0))

        // Scales to 15×20, half of 30×40 each way.
        val scaled = ImageUtils.compressByScale(turned, 15, 20)
        val path = File(Environment.getExternalStorageDirectory(), "wiped/folder/f.png").path
        // The wiped/folder path does not exist yet, so save must create it; with true as the last
        // argument, the bitmap must be recycled afterwards.
        assertTrue(ImageUtils.save(scaled, path, Bitmap.CompressFormat.PNG, true))
        assertTrue(scaled.isRecycled)
        val size = ImageUtils.getBitmapSize(path)
        assertEquals(15 to 20, size.outWidth to size.outHeight)
    }

    @Test
    fun fileAndContentUrisGiveTheFilePath() {
        MediaStoreProvider.images = listOf("/sdcard/Movies/clip.mp4")
        MediaStoreProvider.register()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // The fake provider returns its one listed path whatever the URI, so this checks that
        // content URIs are resolved through a query.
        assertEquals("/sdcard/Movies/clip.mp4", UriUtils.getRealPathFromUri(activity, Uri.parse("content://media/external/video/media/7")))
        // Uri.fromFile encodes the space, and the result must give it back decoded.
        assertEquals("/sdcard/a b.mp4", UriUtils.getRealPathFromUri(activity, Uri.fromFile(File("/sdcard/a b.mp4"))))
    }
}
