/*
 * Rx completion step that hands the extracted frame paths to the listener as coming from a video;
 * a null listener makes it a no-op.
 */
package com.peltator.gif.main

import io.reactivex.functions.Action

/**
 * Runs when frame extraction completes: the frames came from a video, not the album.
 */
internal class PreviewCompleteAction(private val listener: ConvertListener?, private val paths: ArrayList<String>) : Action {
    override fun run() {
        listener?.onConvertSuccess(false, paths)
    }
}
