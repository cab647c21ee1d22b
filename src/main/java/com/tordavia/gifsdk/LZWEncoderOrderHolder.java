/*
 * Pairs a frame's LZWEncoder with its order number and, once set, with the stream for its bytes.
 * Sorting holders orders the frames by that number, and Integer.compare avoids the overflow that
 * subtraction could cause. The stream stays null until setByteArrayOutputStream is called.
 */
package com.tordavia.gifsdk;

import java.io.ByteArrayOutputStream;

/**
 * 一帧的顺序、压缩器与输出流，按顺序排序后拼接
 */
public class LZWEncoderOrderHolder implements Comparable<LZWEncoderOrderHolder> {
    private final int mOrder;
    private final LZWEncoder mLZWEncoder;
    private ByteArrayOutputStream mByteArrayOutputStream;

    public LZWEncoderOrderHolder(LZWEncoder lzwEncoder, int order) {
        mLZWEncoder = lzwEncoder;
        mOrder = order;
    }

    public LZWEncoder getLZWEncoder() {
        return mLZWEncoder;
    }

    public ByteArrayOutputStream getByteArrayOutputStream() {
        return mByteArrayOutputStream;
    }

    public void setByteArrayOutputStream(ByteArrayOutputStream byteArrayOutputStream) {
        mByteArrayOutputStream = byteArrayOutputStream;
    }

    @Override
    public int compareTo(LZWEncoderOrderHolder other) {
        return Integer.compare(mOrder, other.mOrder);
    }
}
