/*
 * Builds and fires an ACTION_SEND intent that carries one stream Uri of a given MIME type,
 * optionally pinned to one app's package. Call from() first, then the other setters, then
 * launch(); without from(), launch cannot start anything. If the pinned app is not installed, a
 * toast shown through ToastUtils reports it, so ToastUtils must already be initialized.
 */
package com.tordavia.basekit.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tordavia.basekit.R;

/**
 * 用系统分享把文件发给指定应用：1 微信会话，3 QQ，5 新浪微博
 */
public class LocalShareHelper {
    public static final int TO_WX_SESSION = 1;
    public static final int TO_QQ = 3;
    public static final int TO_SINA = 5;

    private Activity mActivity;
    private int mTarget;
    private String mFileType;
    private Uri mUri;

    public static LocalShareHelper getBuilder() {
        return new LocalShareHelper();
    }

    public LocalShareHelper from(Activity activity) {
        mActivity = activity;
        return this;
    }

    public LocalShareHelper to(int target) {
        mTarget = target;
        return this;
    }

    public LocalShareHelper setFileType(String fileType) {
        mFileType = fileType;
        return this;
    }

    public LocalShareHelper addImageUri(Uri uri) {
        mUri = uri;
        return this;
    }

    public void launch() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mFileType);
        intent.putExtra(Intent.EXTRA_STREAM, mUri);
        // Lets the receiving app read a content Uri that it has no permission of its own for.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        switch (mTarget) {
            case TO_WX_SESSION:
                intent.setPackage("com.tencent.mm");
                break;
            case TO_QQ:
                intent.setPackage("com.tencent.mobileqq");
                break;
            case TO_SINA:
                intent.setPackage("com.sina.weibo");
                break;
            // Any other target, including the unset 0, leaves the package open, so any app that
            // handles the type may be offered.
            default:
                break;
        }
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(mActivity.getString(R.string.share_no_app));
        }
    }
}
