/*
 * Callback types for the frame editor: an empty seek bar listener to subclass for just the
 * callbacks needed, and one-method listeners for chosen paths, scroll progress and a seek that
 * yields a duration with its label.
 */
package com.peltator.gif.preview

import android.widget.SeekBar

/**
 * A SeekBar listener whose callbacks do nothing until overridden.
 */
open class OnSeekBarFinishListener : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekbar: SeekBar?, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekbar: SeekBar?) {}

    override fun onStopTrackingTouch(seekbar: SeekBar?) {}
}

interface OnSelectListener {
    fun onSelected(paths: ArrayList<String>)
}

interface OnScrollListener {
    fun onScroll(progress: Int)
}

interface OnSeekListener {
    fun onSeekProgress(duration: Int, text: String)
}
