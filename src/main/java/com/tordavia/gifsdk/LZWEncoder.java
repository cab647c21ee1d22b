/*
 * Compresses an array of palette indices into GIF image data. encode() first writes the minimum
 * code size byte. It then packs codes least significant bit first into an int buffer, moves whole
 * bytes into a 255-byte block, and writes each full block behind its length byte. The dictionary
 * maps a pair of prefix code and next index to its code.
 */
package com.tordavia.gifsdk;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * GIF图像数据的LZW压缩：编码长度可变（最长12位），带清除码与结束码，按255字节的子块输出
 */
public class LZWEncoder {
    private static final int MAX_BITS = 12;
    private static final int MAX_CODES = 1 << MAX_BITS;

    private final byte[] mPixels;
    private final int mInitCodeSize;

    private OutputStream mOut;
    private final byte[] mBlock = new byte[255];
    private int mBlockSize;
    private int mBitBuffer;
    private int mBitCount;
    private int mCodeSize;

    /**
     * pixels: 逐行的调色板下标；colorDepth: 下标的位数
     */
    public LZWEncoder(byte[] pixels, int colorDepth) {
        mPixels = pixels;
        mInitCodeSize = Math.max(2, colorDepth);
    }

    public void encode(OutputStream os) throws IOException {
        mOut = os;
        os.write(mInitCodeSize);
        // Colour depth 8 gives clear code 256, end code 257, first free code 258 and 9-bit codes;
        // depth 1 still uses 2 bits, giving clear code 4.
        int clearCode = 1 << mInitCodeSize;
        int endCode = clearCode + 1;
        int next = clearCode + 2;
        mCodeSize = mInitCodeSize + 1;
        Map<Integer, Integer> table = new HashMap<>();
        writeCode(clearCode);
        // pixels must not be empty, because the first index is read without a check.
        int prefix = mPixels[0] & 0xff;
        for (int i = 1; i < mPixels.length; i++) {
            int c = mPixels[i] & 0xff;
            // prefix fits in 12 bits and c in 8, so each pair gets its own key within 20 bits.
            int key = (prefix << 8) | c;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix);
            widen(next);
            if (next < MAX_CODES) {
                table.put(key, next++);
            } else {
                // Once 4096 codes exist, no entry is added: a clear code is written at the current
                // width, and the table and width start over.
                writeCode(clearCode);
                table.clear();
                next = clearCode + 2;
                mCodeSize = mInitCodeSize + 1;
            }
            prefix = c;
        }
        writeCode(prefix);
        widen(next);
        writeCode(endCode);
        // Bits above mBitCount are already zero, so the last partial byte is padded with zeros.
        if (mBitCount > 0) {
            writeByte(mBitBuffer & 0xff);
        }
        flushBlock();
        // A zero-length block ends the image data.
        os.write(0);
    }

    /**
     * next为下一个待分配的编码。解码器比编码器晚一步加入新条目，
     * 所以在写出编码之后、分配next之前判断位数是否不够。
     */
    private void widen(int next) {
        // With 9-bit codes, next reaching 512 widens codes to 10 bits; at 12 bits the width stays.
        if (next >= (1 << mCodeSize) && mCodeSize < MAX_BITS) {
            mCodeSize++;
        }
    }

    private void writeCode(int code) throws IOException {
        // mBitCount is below 8 here and codes are at most 12 bits, so the buffer stays within 20
        // bits; writing 256 at 9 bits into an empty buffer emits 0x00 and leaves one bit pending.
        mBitBuffer |= code << mBitCount;
        mBitCount += mCodeSize;
        while (mBitCount >= 8) {
            writeByte(mBitBuffer & 0xff);
            mBitBuffer >>>= 8;
            mBitCount -= 8;
        }
    }

    private void writeByte(int b) throws IOException {
        mBlock[mBlockSize++] = (byte) b;
        if (mBlockSize == mBlock.length) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        if (mBlockSize > 0) {
            mOut.write(mBlockSize);
            mOut.write(mBlock, 0, mBlockSize);
            mBlockSize = 0;
        }
    }
}
