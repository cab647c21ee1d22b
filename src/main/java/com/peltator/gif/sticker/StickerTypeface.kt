/*
 * Data for one typeface choice; isActive is read by the adapter when binding and set by whoever
 * handles taps.
 */
package com.peltator.gif.sticker

import android.graphics.Typeface

/**
 * A typeface on offer, with its button's drawables when not chosen and when chosen.
 */
class StickerTypeface(val typeface: Typeface, val inactiveRes: Int, val activeRes: Int) {
    var isActive = false
}
