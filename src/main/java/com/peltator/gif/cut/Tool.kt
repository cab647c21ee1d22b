/*
 * Helpers shared by the editing screens: overwrite an image file with a bitmap, and show or hide
 * the soft keyboard through the activity's InputMethodManager. inputIsShowing is process-wide
 * state kept in this singleton; nothing here reads or writes it.
 */
package com.peltator.gif.cut

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.inputmethod.InputMethodManager
import com.tordavia.basekit.utils.ImageUtils

object Tool {
    /**
     * Set by the sticker screen while the soft keyboard is up.
     */
    var inputIsShowing = false

    /**
     * Writes bitmap over the file at path, as PNG or JPEG by the file's name.
     */
    fun saveBitmap(bitmap: Bitmap, path: String) {
        // The check ignores case, so .PNG also gives PNG; every other extension is written as
        // JPEG.
        val format = if (path.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        ImageUtils.save(bitmap, path, format, false)
    }

    /**
     * Shows the soft keyboard for the focused view; may be called from any thread.
     */
    fun inputShow(activity: Activity) {
        activity.runOnUiThread {
            // Falls back to the window's root view when nothing has focus, so there is always a
            // view to pass.
            val view = activity.currentFocus ?: activity.window.decorView
            inputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun inputHide(activity: Activity) {
        // Uses the decor view's window token, so the keyboard is hidden whichever view has focus;
        // unlike inputShow this runs on the calling thread.
        inputMethodManager(activity).hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    private fun inputMethodManager(activity: Activity) =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
