/*
 * Helpers for the Robolectric tests: frame() writes a solid-colour JPEG where the app keeps its
 * frames, and awaitMain() polls a condition while running the main looper until it holds or 20 s
 * pass.
 */
package com.peltator.gif.testing

import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Writes a frame of one colour as a JPEG under the app's frame folder and gives its path. */
fun frame(name: String, width: Int, height: Int, color: Int): String {
    // The .photo folder sits under the external storage directory; its parents are created if
    // missing.
    val file = File(Environment.getExternalStorageDirectory(), "peltator/gifmaster/.photo/$name.jpg")
    file.parentFile!!.mkdirs()
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    // JPEG is lossy even at quality 100, so tests compare the strongest channel or thresholds, not
    // exact colours.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    return file.path
}

/** Runs the main looper until done() holds, while worker threads (Rx, Glide, the GIF encoder) go on. */
fun awaitMain(done: () -> Boolean) {
    // Each round runs the main looper's pending work, then sleeps 10 ms so the other threads can
    // move on.
    val deadline = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // done() is checked once more after the loop, so a condition met right at the deadline still
    // passes.
    assertTrue("timed out", done())
}
