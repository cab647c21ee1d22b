/*
 * Contract between the frame editor's presenter and its screen: the presenter reads paths, order
 * and frame time through the getters and pushes progress, refreshed lists, durations and the
 * finished result back through the other methods.
 */
package com.peltator.gif.preview;

import android.app.Activity;

import com.tordavia.basekit.mvp.view.MvpView;

import java.util.ArrayList;

/**
 * The frame editor as its presenter sees it; the sticker screen is one too.
 */
public interface PreviewView extends MvpView {
    boolean isReverse();

    ArrayList<String> getPaths();

    /**
     * Time a frame is shown, in ms.
     */
    int getDuration();

    Activity getActivity();

    void showProgress(String msg);

    void dismissProgress();

    void onGifMake(boolean isSuccess, String path);

    void refreshList(ArrayList<String> paths);

    /**
     * duration is in ms, as in getDuration, with text as the label to show for it.
     */
    void refreshDuration(int duration, String text);

    /**
     * Shows frame result, whose size is width x height.
     */
    void onScroll(int result, int width, int height);
}
