/*
 * Fills a container with the title of a native ad taken from the ad SDK and hands display and tap
 * events on that container back to the SDK's stream.
 */
package com.peltator.gif.ad.nativeAd

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.adesk.adsdk.JAdSDK

open class NativeAdModel {
    /**
     * Shows a native ad's title in viewGroup, which stays hidden when the SDK has no ad.
     */
    fun loadNativeCommonAd(context: Context, viewGroup: ViewGroup) {
        val stream = JAdSDK.get().nativeHandler().loadAdStream(context)
        if (stream == null) {
            viewGroup.visibility = View.GONE
            return
        }
        val title = TextView(context)
        title.text = stream.appTitle
        // Clears earlier content first, so calling this again leaves a single title rather than a
        // growing list.
        viewGroup.removeAllViews()
        viewGroup.addView(title)
        viewGroup.visibility = View.VISIBLE
        // Reported only once the title is in place and the container is visible.
        stream.handleShow(viewGroup)
        viewGroup.setOnClickListener { stream.handleClick(it) }
    }
}
