/*
 * Keeps a single non-cancelable ProgressDialog in a static field. A new dialog is built whenever
 * the requested activity is not the current owner. It is not shown for a finishing activity.
 * dismiss clears the field, so the next show starts fresh.
 */
package com.tordavia.basekit.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 同一时间只有一个进度框，再次显示时只更新文字
 */
public class ProgressDialogUtil {
    private static ProgressDialog sDialog;

    public static void showProgress(Activity activity, String msg) {
        if (sDialog == null || sDialog.getOwnerActivity() != activity) {
            dismiss();
            sDialog = new ProgressDialog(activity);
            sDialog.setOwnerActivity(activity);
            sDialog.setCancelable(false);
        }
        sDialog.setMessage(msg);
        if (!sDialog.isShowing() && !activity.isFinishing()) {
            sDialog.show();
        }
    }

    public static void dismiss() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }
}
