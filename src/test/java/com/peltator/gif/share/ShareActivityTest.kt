/*
 * Robolectric test of ShareActivity. Given a GIF path, each of three share buttons must send it as
 * an ACTION_SEND intent to one fixed package, through the app's content provider; the home button
 * must open MainActivity and finish the share screen.
 */
package com.peltator.gif.share

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import com.peltator.gif.R
import com.peltator.gif.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {
    @Test
    fun eachButtonSendsTheGifToItsAppAndHomeOpensTheMainScreen() {
        val gif = File(Environment.getExternalStorageDirectory(), "peltator/gifmaster/gif/1.gif")
        gif.parentFile!!.mkdirs()
        // Only three bytes are written, and their count is read back through the provider below.
        gif.writeBytes(byteArrayOf(0x47, 0x49, 0x46))
        val activity = Robolectric.buildActivity(ShareActivity::class.java,
                Intent().putExtra("key_share_path", gif.path)).setup().get()

        // Maps each share button id to the package its send intent must target.
        val targets = mapOf(R.id.share_to_qq to "com.tencent.mobileqq", R.id.share_to_wxsession to "com.tencent.mm",
                R.id.share_to_sina to "com.sina.weibo")
        for ((button, app) in targets) {
            activity.findViewById<View>(button)!!.performClick()
            val send = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals(app, send.`package`)
            assertEquals("image/gif", send.type)
            val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // The file under external storage is exposed through the app's provider authority,
            // keeping the gifmaster/gif/1.gif part of its path.
            assertEquals("content://com.peltator.gif.provider/gifmaster/gif/1.gif", uri.toString())
            // Reading the URI back must give the three bytes written, so the provider maps it to
            // the real file.
            assertEquals(3, activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.size)
        }

        activity.findViewById<View>(R.id.btn_home)!!.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
