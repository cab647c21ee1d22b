/*
 * Robolectric tests that drive MainActivity from its buttons to the screens it starts. setUp marks
 * external storage as mounted and registers MediaStoreProvider before building the activity, so
 * both are in place when it starts. registerVideo fakes a 640x480 video: it writes a placeholder
 * file and gives ShadowMediaMetadataRetriever the metadata plus one scaled frame per sampling
 * time. The tests then answer the chooser or camera intent. awaitStarted and assertFrames check
 * the preview intent, the progress dialog and the saved JPEG frames.
 */
package com.peltator.gif.main

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.MediaStore
import com.peltator.gif.R
import com.peltator.gif.pofile.ProfileActivity
import com.peltator.gif.preview.GifPreviewActivity
import com.peltator.gif.set.SettingsActivity
import com.peltator.gif.testing.MediaStoreProvider
import com.peltator.gif.testing.awaitMain
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        MediaStoreProvider.register()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** A 640x480 video of durationMs whose frames, every 1000 / fps ms, MainModel can take. */
    private fun registerVideo(path: String, durationMs: Int, fps: Int) {
        // A placeholder file, so that the path exists on disk.
        File(path).apply { parentFile!!.mkdirs() }.writeText("video")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
        // The frames-per-second preference is written here, so a test can override it afterwards.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("key_count_list", "$fps").commit()
        // Frames are registered already scaled so that the 640 width becomes image_max_size.
        val ratio = activity.resources.getDimension(R.dimen.image_max_size) / 640
        // 3000 ms at 2 fps gives 6 frames, at 0, 500000, ..., 2500000 microseconds; the count uses
        // integer division, so 1500 ms at 1 fps gives 1.
        for (t in 0 until durationMs * fps / 1000) {
            val frame = Bitmap.createBitmap((640 * ratio).toInt(), (480 * ratio).toInt(), Bitmap.Config.ARGB_8888)
            ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(path), t * 1_000_000L / fps,
                    frame.width, frame.height, frame)
        }
    }

    /** Taps the video button and hands video back as the chooser would; gives the chooser's intent. */
    private fun pickVideo(video: File): Intent {
        activity.btn_video.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Also drains the same start from the plain started list, so awaitStarted does not take
        // the chooser intent for the preview.
        shadowOf(activity).nextStartedActivity
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        return pick.intent
    }

    private fun awaitStarted(): Intent {
        // Waits through awaitMain until some activity start has been recorded, then takes it.
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun assertFrames(preview: Intent, count: Int, width: Int, height: Int) {
        assertEquals(GifPreviewActivity::class.java.name, preview.component!!.className)
        // 0 marks frames that did not come from the album; -1 would mean the extra is missing.
        assertEquals(0, preview.getIntExtra("key_is_from_album", -1))
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        // The dialog must have reached 100 percent and been dismissed by the time the preview
        // starts.
        assertEquals(activity.getString(R.string.toast_convert_progress, 100), shadowOf(progress).message)
        assertFalse(progress.isShowing)
        val paths = preview.getStringArrayListExtra("key_preview_paths")!!
        assertEquals(count, paths.size)
        for (path in paths) {
            val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, size)
            assertEquals(0xD8, File(path).readBytes()[1].toInt() and 0xff) // JPEG's start of image
            assertEquals(width, size.outWidth)
            assertEquals(height, size.outHeight)
        }
    }

    @Test
    fun recordedVideoBecomesFramesFitTo360() {
        activity.btn_record.performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        // Drains the duplicate entry, as pickVideo does.
        shadowOf(activity).nextStartedActivity
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
        assertEquals(222, capture.requestCode)
        // The camera records into the video table's entry made for the recording file.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1),
                capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        // Exactly one recording file must already exist in the hidden video folder before the
        // camera returns.
        val recording = File(Environment.getExternalStorageDirectory(), "peltator/gifmaster/.video").listFiles()!!.single()
        registerVideo(recording.path, 3000, 2)

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        // Recorded video is fit to 360 wide: 640x480 scaled by 360/640 = 0.5625 gives 360x270.
        assertFrames(awaitStarted(), 6, 360, 270)
    }

    @Test
    fun pickedVideoBecomesFramesAsExtracted() {
        val video = File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4")
        // 2000 ms at 1 fps gives frames at 0 and 1 s.
        registerVideo(video.path, 2000, 1)
        assertEquals(Intent.ACTION_GET_CONTENT, pickVideo(video).action)
        val ratio = activity.resources.getDimension(R.dimen.image_max_size) / 640
        // Picked-video frames keep the registered size, with no refit to 360.
        assertFrames(awaitStarted(), 2, (640 * ratio).toInt(), (480 * ratio).toInt())
    }

    @Test
    fun videoTooShortForTwoFramesOnlySaysSo() {
        val video = File(Environment.getExternalStorageDirectory(), "Movies/short.mp4")
        // 1500 ms at 1 fps registers only one frame, fewer than the two needed.
        registerVideo(video.path, 1500, 1)
        pickVideo(video)
        // Runs queued main-thread work, so the toast is posted before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.toast_pic_count), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun frameThatCannotBeTakenEndsInAFailureToast() {
        val errors = mutableListOf<Throwable>()
        // Collects errors that RxJava could not deliver, so the test can prove the failure reached
        // the activity instead.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val video = File(Environment.getExternalStorageDirectory(), "Movies/broken.mp4")
            registerVideo(video.path, 2000, 1)
            // At 2 frames a second the frame at 500 ms has no picture.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("key_count_list", "2").commit()
            pickVideo(video)
            awaitMain { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.toast_convert_fail) }
            assertNull(shadowOf(activity).nextStartedActivity)
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            // Restores the global handler, so other tests get RxJava's default error behaviour.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun settingsAndMyGifsOpenTheirScreens() {
        activity.btn_settings.performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.btn_profile.performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
