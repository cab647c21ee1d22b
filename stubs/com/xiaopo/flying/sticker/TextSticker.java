/*
 * Small replacement for the sticker library's text sticker (see Sticker): one line of text in a colour
 * and a typeface.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int mPadding;
    private String mText = "";
    private int mWidth;
    private int mHeight;

    public TextSticker(Context context) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                context.getResources().getDisplayMetrics()));
        mPadding = (int) mPaint.getTextSize() / 4;
        resizeText();
    }

    public TextSticker setText(String text) {
        mText = text;
        return this;
    }

    public String getText() {
        return mText;
    }

    public TextSticker setTextColor(int color) {
        mPaint.setColor(color);
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        return resizeText();
    }

    /**
     * Fits the sticker's box to its text.
     */
    public TextSticker resizeText() {
        // The library's resizeText() shrinks the text size to fit a fixed box. Here the text size
        // stays at its 24sp, and the box grows or shrinks around the text.
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        mWidth = (int) Math.ceil(mPaint.measureText(mText)) + 2 * mPadding;
        mHeight = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * mPadding;
        return this;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawText(mText, mPadding, mPadding - mPaint.getFontMetrics().ascent, mPaint);
    }
}
