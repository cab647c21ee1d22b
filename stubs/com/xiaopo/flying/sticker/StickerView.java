/*
 * Small replacement for the sticker library's view (see Sticker): a FrameLayout whose children are drawn
 * under its stickers. A tap makes a sticker current, a drag moves it, typed keys edit the current text
 * sticker, and save() writes what the view shows to a file.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<Sticker> mStickers = new ArrayList<>();
    private final int mTouchSlop;
    private Sticker mCurrent;
    private boolean mLocked;
    private boolean mMoved;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private OnStickerOperationListener mListener;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setFocusableInTouchMode(true);
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * position 1 puts the sticker at the centre, the only place this layer offers.
     */
    public StickerView addSticker(Sticker sticker, int position) {
        mStickers.add(sticker);
        mCurrent = sticker;
        requestFocus();
        invalidate();
        if (mListener != null) {
            mListener.onStickerAdded(sticker);
        }
        return this;
    }

    public boolean isNoneSticker() {
        return mStickers.isEmpty();
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    /**
     * Writes what the view shows, its children and the stickers on them, as PNG or JPEG by the file's name.
     */
    public void save(File file) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(format, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Stickers are drawn without the border and corner icons that the library's view draws
        // around the current sticker.
        for (Sticker sticker : mStickers) {
            place(sticker);
            canvas.save();
            canvas.translate(sticker.x, sticker.y);
            sticker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrent = findSticker(x, y);
                if (mCurrent == null) {
                    return false;
                }
                mMoved = false;
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                requestFocus();
                if (mListener != null) {
                    mListener.onStickerTouchedDown(mCurrent);
                }
                return true;
            // Only a one-finger drag moves a sticker here. The library's view also zooms and
            // rotates a sticker with two fingers.
            case MotionEvent.ACTION_MOVE:
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved) {
                    mCurrent.x += x - mLastX;
                    mCurrent.y += y - mLastY;
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    if (mMoved) {
                        mListener.onStickerDragFinished(mCurrent);
                    } else {
                        mListener.onStickerClicked(mCurrent);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private Sticker findSticker(float x, float y) {
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            place(mStickers.get(i));
            if (mStickers.get(i).contains(x, y)) {
                return mStickers.get(i);
            }
        }
        return null;
    }

    /**
     * A new sticker goes to the centre once the view has its size.
     */
    private void place(Sticker sticker) {
        if (!sticker.placed && getWidth() > 0) {
            sticker.x = (getWidth() - sticker.getWidth()) / 2f;
            sticker.y = (getHeight() - sticker.getHeight()) / 2f;
            sticker.placed = true;
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                return edit(text.toString(), 0);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                return edit("", beforeLength);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            return edit("", 1);
        }
        int c = event.getUnicodeChar();
        if (c != 0 && edit(String.valueOf((char) c), 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drops the last `delete` characters of the current text sticker, then appends `append`.
     */
    private boolean edit(String append, int delete) {
        if (mLocked || !(mCurrent instanceof TextSticker)) {
            return false;
        }
        TextSticker sticker = (TextSticker) mCurrent;
        String text = sticker.getText();
        text = text.substring(0, Math.max(0, text.length() - delete)) + append;
        sticker.setText(text).resizeText();
        invalidate();
        return true;
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        /**
         * This view never calls onStickerDeleted, onStickerZoomFinished, onStickerFlipped or
         * onStickerDoubleTapped, which the library's view fires from its corner icons and double
         * taps.
         */
        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
