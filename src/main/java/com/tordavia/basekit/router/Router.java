/*
 * Fluent builder around one Intent: to sets the target screen, the put methods add extras, and
 * launch starts it. A request code of 0 or more with an Activity context gives
 * startActivityForResult; any other context starts the screen in a new task.
 */
package com.tordavia.basekit.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 页面跳转：设置了requestCode时以startActivityForResult启动
 */
public class Router {
    private final Context mContext;
    private final Intent mIntent = new Intent();
    /**
     * -1 means no result is wanted; any value from 0 up asks for one.
     */
    private int mRequestCode = -1;

    private Router(Context context) {
        mContext = context;
    }

    public static Router newIntent(Context context) {
        return new Router(context);
    }

    public Router to(Class<?> cls) {
        mIntent.setClass(mContext, cls);
        return this;
    }

    public Router putString(String key, String value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public Router putInt(String key, int value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public Router putStringArrayList(String key, ArrayList<String> value) {
        mIntent.putStringArrayListExtra(key, value);
        return this;
    }

    public Router requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public void launch() {
        // A request code given with a non-Activity context is dropped and the screen is started
        // normally, since only an Activity can receive a result.
        if (mRequestCode >= 0 && mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(mIntent, mRequestCode);
        } else {
            if (!(mContext instanceof Activity)) {
                // Starting an activity from a non-Activity context, such as the application, needs
                // FLAG_ACTIVITY_NEW_TASK.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(mIntent);
        }
    }
}
