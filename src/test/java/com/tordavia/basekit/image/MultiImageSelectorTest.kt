/*
 * End-to-end Robolectric test of picking photos. MainActivity's photo button opens
 * MultiImageSelectorActivity for a result over three images listed by the fake media store. The
 * picker must return the marked images in the order they were tapped, and once that result comes
 * back, MainActivity must open GifPreviewActivity with those paths and the album flag set.
 */
package com.tordavia.basekit.image

import android.app.Activity
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.peltator.gif.main.MainActivity
import com.peltator.gif.preview.GifPreviewActivity
import com.peltator.gif.testing.MediaStoreProvider
import com.peltator.gif.testing.frame
import com.tordavia.basekit.R
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class MultiImageSelectorTest {
    @Test
    fun markedImagesReturnInOrderAndOpenTheEditorAsFromTheAlbum() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val images = listOf(frame("new", 40, 30, Color.RED), frame("mid", 40, 30, Color.GREEN), frame("old", 40, 30, Color.BLUE))
        MediaStoreProvider.images = images
        // Registered before MainActivity is built, so the picker's image query reaches the fake
        // and sees the three paths in this order.
        MediaStoreProvider.register()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.btn_photo.performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        // Drops the picker's start from the plain started-activity queue, so the read at the end
        // finds the preview.
        shadowOf(main).nextStartedActivity
        // The request code is expected to be 123.
        assertEquals(123, request.requestCode)

        val picker = Robolectric.buildActivity(MultiImageSelectorActivity::class.java, request.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val grid = picker.findViewById<RecyclerView>(R.id.mis_grid)!!
        assertEquals(3, grid.adapter!!.itemCount)
        // Taps old, mid, new, then mid again; the second tap unmarks mid, leaving old then new,
        // kept in tap order rather than grid order.
        listOf(2, 1, 0, 1).forEach { grid.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        picker.findViewById<View>(R.id.mis_btn_done)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        assertEquals(listOf(images[2], images[0]), result.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT))

        // The picker's result is handed back by hand; the idle runs whatever MainActivity posts in
        // answer.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        shadowOf(Looper.getMainLooper()).idle()
        val preview = shadowOf(main).nextStartedActivity
        assertEquals(GifPreviewActivity::class.java.name, preview.component!!.className)
        // key_is_from_album must be 1 for paths that came through the picker.
        assertEquals(1, preview.getIntExtra("key_is_from_album", 0))
        assertEquals(listOf(images[2], images[0]), preview.getStringArrayListExtra("key_preview_paths"))
    }
}
