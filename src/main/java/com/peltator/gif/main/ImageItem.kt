package com.peltator.gif.main

/**
 * One extracted frame: its file and its 1-based place among imageTotal.
 */
class ImageItem(val imagePath: String, val imageIndex: Int, val imageTotal: Int)
