/*
 * Callbacks a conversion reports through: progress for each file, then either the resulting paths
 * or the error.
 */
package com.peltator.gif.main

interface ConvertListener {
    /**
     * fromAlbum: the paths are picked photos rather than frames taken from a video.
     */
    fun onConvertSuccess(fromAlbum: Boolean, paths: ArrayList<String>)

    fun onConvertProgress(path: String, percent: Int)

    fun onConvertFail(throwable: Throwable)
}
