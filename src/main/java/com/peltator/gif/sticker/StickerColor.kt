/*
 * One colour choice, with a mutable flag the adapter reads when binding.
 */
package com.peltator.gif.sticker

/**
 * A text colour on offer; isClicked marks the chosen one.
 */
class StickerColor(val color: Int) {
    var isClicked = false
}
