/*
 * Initialises the toast helper with the application when the process starts, before any screen can
 * show a toast.
 */
package com.peltator.gif

import android.app.Application
import com.tordavia.basekit.utils.ToastUtils

class GifApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ToastUtils.init(this)
    }
}
