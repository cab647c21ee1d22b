/*
 * Small replacement for a sticker library that no registry serves: a thing drawn over a StickerView
 * at a position the user can drag.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;

public abstract class Sticker {
    float x;
    float y;
    boolean placed;

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws with its top-left corner at (0, 0).
     */
    public abstract void draw(Canvas canvas);

    boolean contains(float px, float py) {
        return px >= x && px <= x + getWidth() && py >= y && py <= y + getHeight();
    }
}
