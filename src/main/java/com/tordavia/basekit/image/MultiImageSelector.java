/*
 * Builder that starts the image picker for a result, passing how many images may be chosen; the
 * chosen paths come back under EXTRA_RESULT.
 */
package com.tordavia.basekit.image;

import android.app.Activity;
import android.content.Intent;

/**
 * 图片选择器：选中的路径按选择顺序以select_result返回
 */
public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SELECT_COUNT = "max_select_count";

    /**
     * Limit used only after multi() is called.
     */
    private int mCount = 9;
    private boolean mMulti;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /**
     * 此选择器只列出已有图片，不提供拍照入口
     */
    public MultiImageSelector showCamera(boolean show) {
        // show is ignored and the builder returned as is.
        return this;
    }

    public MultiImageSelector count(int count) {
        mCount = count;
        return this;
    }

    public MultiImageSelector multi() {
        mMulti = true;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        // Single mode caps the choice at 1 whatever count was set, so count(5) without multi()
        // still sends 1.
        intent.putExtra(EXTRA_SELECT_COUNT, mMulti ? mCount : 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
