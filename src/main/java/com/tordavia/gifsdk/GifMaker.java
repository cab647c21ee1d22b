/*
 * Builds an animated GIF from a list of bitmaps or image file paths. Each frame is encoded on an
 * executor thread into its own byte buffer, and the buffers are then joined in sorted order and
 * written to the output path. Callers set the input, output path and listener, then call start.
 * Each worker calls workDone, and the call that finishes the last frame writes the file. Progress,
 * success and worker failures reach the listener through a main-looper Handler, while the frame
 * counters and segment list are shared across threads.
 */
package com.tordavia.gifsdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GifMaker {

    private static final int msgWhatSucceed = 100;
    private static final int msgWhatFail = 101;
    private static final int msgWhatProgress = 102;

    private ExecutorService mExecutor;//线程池

    private List<Bitmap> mBitmapList;//bitmap文件
    private List<String> mPathList;//文件路径

    private String mOutputPath;//输出路径

    private ByteArrayOutputStream mFinalOutputStream = new ByteArrayOutputStream();//仅用来保存最后数据

    private int mDelayTime;//间隔时间

    private int mCurrentWorkSize;//当前工作数
    private int mTotalWorkSize;//总工作数

    /**
     * Workers append holders in the order they finish, not frame order, hence the synchronized
     * wrapper and the sort before the segments are joined.
     */
    private List<LZWEncoderOrderHolder> mEncodeOrders = Collections.synchronizedList(new ArrayList<LZWEncoderOrderHolder>());//顺序控制规则

    private OnGifMakerListener mOnGifMakerListener;//回调

    private Handler mHandler;

    public GifMaker(int delayTime) {
        this(delayTime, Executors.newCachedThreadPool());
    }

    public GifMaker(int delayTime, ExecutorService executorService) {
        mExecutor = executorService;
        mDelayTime = delayTime;
        // After success or failure both input lists are set to null, so calling start again
        // without setting new images reports failure.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mOnGifMakerListener == null)
                    return;
                switch (msg.what) {
                    case msgWhatSucceed:
                        mOnGifMakerListener.onGifSucceed(mOutputPath);
                        mBitmapList = null;
                        mPathList = null;
                        break;
                    case msgWhatFail:
                        mOnGifMakerListener.onGifMakeFail();
                        mBitmapList = null;
                        mPathList = null;
                        break;
                    case msgWhatProgress:
                        mOnGifMakerListener.onProgress(msg.obj.toString());
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }


    /**
     * Setting one input source clears the other, so start sees at most one of them.
     */
    public GifMaker setImageBitmap(List<Bitmap> images) {
        mBitmapList = images;
        mPathList = null;
        return this;
    }

    public GifMaker setImagePath(List<String> imagePaths) {
        mPathList = imagePaths;
        mBitmapList = null;
        return this;
    }

    public GifMaker setOutPath(String outPath) {
        mOutputPath = outPath;
        return this;
    }

    public GifMaker setListener(OnGifMakerListener listener) {
        mOnGifMakerListener = listener;
        return this;
    }

    public void start() {
        // Segments of an earlier run are dropped, so a second start writes only its own frames.
        mEncodeOrders.clear();
        mFinalOutputStream.reset();
        if (mBitmapList != null) {
            mTotalWorkSize = mBitmapList.size();
            mCurrentWorkSize = mTotalWorkSize;
            for (int i = 0; i < mBitmapList.size(); i++) {
                mExecutor.execute(new EncodeGifRunnable(mBitmapList.get(i), i));
            }
        } else if (mPathList != null) {
            mTotalWorkSize = mPathList.size();
            mCurrentWorkSize = mTotalWorkSize;
            for (int i = 0; i < mPathList.size(); i++) {
                mExecutor.execute(new EncodeGifRunnable(mPathList.get(i), i));
            }
        } else if (mOnGifMakerListener != null) {
            mOnGifMakerListener.onGifMakeFail();
        }
    }

    /**
     * Synchronized so each frame's decrement and the zero check happen once, and only one caller
     * writes the file. Progress is 1 - remaining/total: with 4 frames, after the second finishes,
     * remaining is 2 and the message is "0.5".
     */
    private synchronized void workDone() throws IOException {
        mCurrentWorkSize--;
        Message msg = mHandler.obtainMessage();
        msg.obj = Float.valueOf(1 - (float) mCurrentWorkSize / (float) mTotalWorkSize).toString();
        msg.what = msgWhatProgress;
        mHandler.sendMessage(msg);
        if (mCurrentWorkSize == 0) {
            // Segments are ordered by the holders' own comparison before being joined into the
            // final stream.
            Collections.sort(mEncodeOrders);
            for (LZWEncoderOrderHolder holder : mEncodeOrders) {
                mFinalOutputStream.write(holder.getByteArrayOutputStream().toByteArray());
            }
            byte[] resultStreamBytes = mFinalOutputStream.toByteArray();
            File outputFile = new File(mOutputPath);
            if (!outputFile.getParentFile().exists()) {
                outputFile.getParentFile().mkdirs();
            }
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            try {
                bufferedOutputStream.write(resultStreamBytes);
                bufferedOutputStream.flush();
            } finally {
                bufferedOutputStream.close();
            }
            mHandler.sendEmptyMessage(msgWhatSucceed);
        }
    }

    private class EncodeGifRunnable implements Runnable {

        Bitmap mBitmap;
        String mPicPath;
        /**
         * Each runnable owns its encoder and buffer, so frames encode in parallel without sharing
         * encoder state.
         */
        ThreadGifEncoder mThreadGifEncoder = new ThreadGifEncoder();
        ByteArrayOutputStream mCurrentOutputStream = new ByteArrayOutputStream();
        int mOrder;


        EncodeGifRunnable(String picPath, int order) {
            mThreadGifEncoder.setQuality(100);
            mThreadGifEncoder.setDelay(mDelayTime);
            mThreadGifEncoder.start(mCurrentOutputStream, order);
            // Only order 0 is flagged as the first frame, and only the frame whose order equals
            // the total minus one passes true to finishThread.
            mThreadGifEncoder.setFirstFrame(order == 0);
            mThreadGifEncoder.setRepeat(0);
            mPicPath = picPath;
            mOrder = order;
        }

        EncodeGifRunnable(Bitmap bitmap, int order) {
            mThreadGifEncoder.setQuality(100);
            mThreadGifEncoder.setDelay(mDelayTime);
            mThreadGifEncoder.start(mCurrentOutputStream, order);
            mThreadGifEncoder.setFirstFrame(order == 0);
            mThreadGifEncoder.setRepeat(0);
            mBitmap = bitmap;
            mOrder = order;
        }

        @Override
        public void run() {
            try {
                if (mBitmap == null) {
                    // Path inputs are decoded here on the worker thread rather than in start.
                    mBitmap = ImageUtil.getBitmap(mPicPath);
                }
                LZWEncoderOrderHolder orderHolder = mThreadGifEncoder.addFrame(mBitmap, mOrder);
                mThreadGifEncoder.finishThread(mOrder == mTotalWorkSize - 1, orderHolder.getLZWEncoder());
                orderHolder.setByteArrayOutputStream(mCurrentOutputStream);
                mEncodeOrders.add(orderHolder);
                // The bitmap goes to ImageUtil.recycleBitmaps after encoding, whether the caller
                // supplied it or it was decoded here.
                ImageUtil.recycleBitmaps(mBitmap);
                workDone();
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(msgWhatFail);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(msgWhatFail);
            }
        }
    }


}
