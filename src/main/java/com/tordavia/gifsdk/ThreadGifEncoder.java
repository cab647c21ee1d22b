/*
 * Writes GIF frames one at a time into the stream given to start(). addFrame reduces the bitmap to
 * at most 256 colours and writes every header byte for the frame, including the file-level ones
 * only when it is the first frame. It returns a holder whose LZWEncoder has not run yet.
 * finishThread runs that encoder into the same stream, so the pixel data lands right after that
 * frame's colour table. Calls therefore go start, setters, addFrame, finishThread.
 */
package com.tordavia.gifsdk;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把一帧编码为GIF89a的一段：首帧带文件头、逻辑屏幕描述与循环扩展，
 * 每帧带图形控制扩展、图像描述、局部颜色表与LZW数据，末帧带结束符。
 */
public class ThreadGifEncoder {
    private static final int PALETTE_SIZE = 256;

    private OutputStream mOut;
    private boolean mFirstFrame;
    private int mDelay;
    private int mRepeat = -1;
    /**
     * The default of 10 samples every tenth pixel for median cut.
     */
    private int mQuality = 10;

    /**
     * order为0的帧默认是首帧
     */
    public void start(OutputStream os, int order) {
        mOut = os;
        mFirstFrame = order == 0;
    }

    public void setFirstFrame(boolean firstFrame) {
        mFirstFrame = firstFrame;
    }

    /**
     * ms: 帧间隔毫秒，GIF以1/100秒计
     */
    public void setDelay(int ms) {
        // 125 ms gives 12.5, which rounds to 13 hundredths; anything under 5 ms becomes 0.
        mDelay = Math.round(ms / 10f);
    }

    /**
     * 0: 无限循环；-1: 不写循环扩展
     */
    public void setRepeat(int repeat) {
        mRepeat = repeat;
    }

    /**
     * 生成颜色表时的像素采样间隔，越大越快
     */
    public void setQuality(int quality) {
        // Clamped to 1, so medianCut never divides by zero or steps by zero.
        mQuality = Math.max(1, quality);
    }

    public LZWEncoderOrderHolder addFrame(Bitmap image, int order) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = new int[width * height];
        // Pixels are copied row by row, so index y * width + x holds pixel (x, y).
        image.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] indexed = new byte[argb.length];
        int[] palette = quantize(argb, indexed);
        if (mFirstFrame) {
            writeString("GIF89a");
            writeShort(width);
            writeShort(height);
            mOut.write(0x70); // 无全局颜色表，颜色精度8位
            // Background colour index 0, and no pixel aspect ratio.
            mOut.write(0);
            mOut.write(0);
            if (mRepeat >= 0) {
                // Application extension: introducer, label and block size 11, then the 11-byte
                // identifier, a 3-byte sub-block holding id 1 and the loop count, and a
                // terminator.
                mOut.write(new byte[]{0x21, (byte) 0xff, 0x0b});
                writeString("NETSCAPE2.0");
                mOut.write(new byte[]{0x03, 0x01});
                writeShort(mRepeat);
                mOut.write(0);
            }
        }
        // Graphic control extension with packed byte 0, so no transparency or disposal is set; the
        // delay follows, then transparent index 0 and a terminator.
        mOut.write(new byte[]{0x21, (byte) 0xf9, 0x04, 0x00});
        writeShort(mDelay);
        mOut.write(new byte[]{0x00, 0x00});
        // Image descriptor that places the frame at 0,0 with the full bitmap size.
        mOut.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        mOut.write(0x87); // 局部颜色表，256色
        for (int i = 0; i < PALETTE_SIZE; i++) {
            // Short palettes are padded with black, so the table always has the 256 entries that
            // 0x87 declares.
            int rgb = i < palette.length ? palette[i] : 0;
            // Casting to byte keeps the low 8 bits, which writes red, green and blue in that
            // order.
            mOut.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        // Depth 8 makes the LZW code size match the 256-entry table.
        return new LZWEncoderOrderHolder(new LZWEncoder(indexed, 8), order);
    }

    public void finishThread(boolean isLast, LZWEncoder encoder) throws IOException {
        encoder.encode(mOut);
        if (isLast) {
            // 0x3b is the GIF trailer, written once after the last frame's data.
            mOut.write(0x3b);
        }
        mOut.flush();
    }

    /**
     * 不超过256色时原样作颜色表，否则对采样像素做中位切分；indexed得到每个像素在表中的下标
     */
    private int[] quantize(int[] argb, byte[] indexed) {
        Map<Integer, Integer> index = new HashMap<>();
        for (int pixel : argb) {
            // Alpha is dropped, so colours that differ only in alpha share one entry.
            int rgb = pixel & 0xffffff;
            if (!index.containsKey(rgb)) {
                // A 257th distinct colour abandons the exact palette.
                if (index.size() == PALETTE_SIZE) {
                    index = null;
                    break;
                }
                // Indices follow first-seen order, so the first pixel's colour is index 0.
                index.put(rgb, index.size());
            }
        }
        int[] palette;
        if (index != null) {
            palette = new int[index.size()];
            for (Map.Entry<Integer, Integer> entry : index.entrySet()) {
                palette[entry.getValue()] = entry.getKey();
            }
        } else {
            palette = medianCut(argb);
            // The map is refilled below as a cache of nearest-colour results, so each distinct
            // colour is searched only once.
            index = new HashMap<>();
        }
        for (int i = 0; i < argb.length; i++) {
            int rgb = argb[i] & 0xffffff;
            Integer k = index.get(rgb);
            if (k == null) {
                k = nearest(palette, rgb);
                index.put(rgb, k);
            }
            // Indices above 127 become negative bytes; LZWEncoder masks with 0xff, so 200 is
            // stored as -56 and read back as 200.
            indexed[i] = (byte) (int) k;
        }
        return palette;
    }

    private int[] medianCut(int[] argb) {
        // One sample per mQuality pixels, rounded up: 1000 pixels at quality 10 give 100 samples,
        // at 0, 10, ..., 990.
        int[] samples = new int[(argb.length + mQuality - 1) / mQuality];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = argb[i * mQuality] & 0xffffff;
        }
        // 每个盒子是samples中的一段[from, to)
        List<int[]> boxes = new ArrayList<>();
        boxes.add(new int[]{0, samples.length});
        // Each pass splits the box with the widest range on any single channel (shift 16 red, 8
        // green, 0 blue); on ties the first one found wins.
        while (boxes.size() < PALETTE_SIZE) {
            int[] widest = null;
            int widestShift = 0;
            int widestRange = 0;
            for (int[] box : boxes) {
                for (int shift = 0; shift <= 16; shift += 8) {
                    int min = 255;
                    int max = 0;
                    for (int i = box[0]; i < box[1]; i++) {
                        int v = (samples[i] >> shift) & 0xff;
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                    if (max - min > widestRange) {
                        widest = box;
                        widestShift = shift;
                        widestRange = max - min;
                    }
                }
            }
            // No box has a range above zero, so each box holds one colour and splitting stops
            // early, with fewer than 256 entries.
            if (widest == null) {
                break;
            }
            long[] keys = new long[widest[1] - widest[0]];
            for (int i = 0; i < keys.length; i++) {
                int rgb = samples[widest[0] + i];
                // The channel value goes in the high 32 bits, so sorting orders by that channel,
                // and the cast back to int recovers the rgb value.
                keys[i] = ((long) ((rgb >> widestShift) & 0xff) << 32) | rgb;
            }
            Arrays.sort(keys);
            for (int i = 0; i < keys.length; i++) {
                samples[widest[0] + i] = (int) keys[i];
            }
            // Only boxes with a positive range are split, so they hold at least 2 samples and both
            // halves get at least one.
            int middle = widest[0] + keys.length / 2;
            boxes.add(new int[]{middle, widest[1]});
            widest[1] = middle;
        }
        int[] palette = new int[boxes.size()];
        for (int b = 0; b < palette.length; b++) {
            int[] box = boxes.get(b);
            long r = 0;
            long g = 0;
            long bl = 0;
            for (int i = box[0]; i < box[1]; i++) {
                r += (samples[i] >> 16) & 0xff;
                g += (samples[i] >> 8) & 0xff;
                bl += samples[i] & 0xff;
            }
            int n = box[1] - box[0];
            // Each entry is the truncated mean of its box: red samples 10 and 13 give 11.
            palette[b] = (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (bl / n);
        }
        return palette;
    }

    private static int nearest(int[] palette, int rgb) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = ((palette[i] >> 16) & 0xff) - ((rgb >> 16) & 0xff);
            int dg = ((palette[i] >> 8) & 0xff) - ((rgb >> 8) & 0xff);
            int db = (palette[i] & 0xff) - (rgb & 0xff);
            // Squared RGB distance, at most 3 * 255 * 255 = 195075, well within int; the strict
            // less-than keeps the lowest index on ties.
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    private void writeShort(int value) throws IOException {
        // Little-endian: 640 is written as 0x80, then 0x02.
        mOut.write(value & 0xff);
        mOut.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Only the low byte of each char is written, which suits the ASCII signatures passed
            // here.
            mOut.write((byte) s.charAt(i));
        }
    }
}
