/*
 * Checks ProfileActivity's list of saved GIFs end to end. It creates files in the gif folder with
 * fixed modification times, opens each one through a click, and deletes one through a long press.
 * Only the .gif and .GIF files are expected, newest first, even though notes.txt is the newest
 * file.
 */
package com.peltator.gif.pofile

import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.peltator.gif.share.ShareActivity
import com.peltator.gif.testing.awaitMain
import kotlinx.android.synthetic.main.activity_profile.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    @Test
    fun savedGifsAreListedNewestFirstOpenedAndDeleted() {
        val dir = File(Environment.getExternalStorageDirectory(), "peltator/gifmaster/gif").apply { mkdirs() }
        val times = mapOf("old.gif" to 1_000L, "new.GIF" to 3_000L, "mid.gif" to 2_000L, "notes.txt" to 4_000L)
        // setLastModified fixes the times, so the order does not depend on how fast the files are
        // created.
        times.forEach { (name, time) -> File(dir, name).apply { writeText("x") }.setLastModified(time) }

        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Loading may finish after setup, so the test waits for three items.
        awaitMain { activity.rv_profile.adapter!!.itemCount == 3 }
        assertEquals(View.GONE, activity.emptyView.visibility)
        // Lets the list lay out, so view holders exist for positions 0 to 2.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = (0..2).map {
            activity.rv_profile.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
            val share = shadowOf(activity).nextStartedActivity
            assertEquals(ShareActivity::class.java.name, share.component!!.className)
            // Every open passes key_share_gif_is_origin as 1, along with the file's path.
            assertEquals(1, share.getIntExtra("key_share_gif_is_origin", 0))
            File(share.getStringExtra("key_share_path")!!).name
        }
        assertEquals(listOf("new.GIF", "mid.gif", "old.gif"), opened)

        // A held press opens the delete dialog and no share screen when it is let go.
        val cell = activity.rv_profile.findViewHolderForAdapterPosition(0)!!.itemView
        val down = SystemClock.uptimeMillis()
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // Advances the looper past the long-press timeout, with margin, so the long press fires
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200L))
        cell.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // A long press must not also count as a click.
        assertNull(shadowOf(activity).nextStartedActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the deletion and list update queued by the dialog button, after which only two
        // items remain.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(File(dir, "new.GIF").exists())
        assertEquals(2, activity.rv_profile.adapter!!.itemCount)
    }
}
