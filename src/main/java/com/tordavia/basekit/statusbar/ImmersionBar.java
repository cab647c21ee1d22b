/*
 * Applies a status bar color, text shade and fitsSystemWindows setting to one activity's window.
 * with() wraps the activity and the setters only record values. Nothing touches the window until
 * init() runs, so call init last, after the content view is set. destroy() drops the activity
 * reference, and init cannot be called after that.
 */
package com.tordavia.basekit.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 状态栏：颜色、fitsSystemWindows、深色或浅色文字
 */
public class ImmersionBar {
    private Activity mActivity;
    private int mColor = Color.BLACK;
    private boolean mFitsSystemWindows;
    private boolean mDarkFont;
    private float mAlpha;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColor(int colorRes) {
        mColor = ContextCompat.getColor(mActivity, colorRes);
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    /**
     * 深色文字；系统不支持时把状态栏颜色按alpha加深，保证文字可读
     */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        mDarkFont = darkFont;
        mAlpha = alpha;
        return this;
    }

    public void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int color = mColor;
        View decor = mActivity.getWindow().getDecorView();
        // Any earlier light-status-bar flag is cleared first, so calling init again with dark font
        // off turns it back off.
        int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (mDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (mDarkFont) {
            // Before Android M there is no light-status-bar flag, so each channel is scaled by 1 -
            // alpha instead: with alpha 0.2, red 200 becomes 160.
            color = Color.rgb((int) (Color.red(color) * (1 - mAlpha)), (int) (Color.green(color) * (1 - mAlpha)),
                    (int) (Color.blue(color) * (1 - mAlpha)));
        }
        decor.setSystemUiVisibility(flags);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        mActivity.getWindow().setStatusBarColor(color);
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // Only the first child of the content frame gets the setting; with no content view set,
        // nothing changes.
        if (content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(mFitsSystemWindows);
        }
    }

    public void destroy() {
        mActivity = null;
    }
}
