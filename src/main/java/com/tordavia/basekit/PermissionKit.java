/*
 * Runtime permission helper: request drops the permissions already held and either answers at once
 * or adds a headless fragment that asks the system and reports back. The fragment gets the missing
 * permissions and the listener in plain fields set before it is added, then removes itself when
 * the result arrives, so every request uses a fresh fragment.
 */
package com.tordavia.basekit;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.tordavia.basekit.permisson.RequestListener;
import com.tordavia.basekit.permisson.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已全部获得时立即回调onGranted，否则经系统对话框后回调
 */
public class PermissionKit {
    public static final String TAG = "PermissionKit";
    private final Activity mActivity;

    private PermissionKit(Activity activity) {
        mActivity = activity;
    }

    public static PermissionKit getInstance(Activity activity) {
        return new PermissionKit(activity);
    }

    /**
     * An empty permission list leaves nothing missing, so onGranted runs at once without any
     * dialog.
     */
    public void request(RequestOptions options, RequestListener listener) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // Passed as fields rather than arguments, so only a fragment made here has them; one the
        // system restores starts with both null and, by the checks below, asks for nothing and
        // reports nothing.
        fragment.mPermissions = missing.toArray(new String[0]);
        fragment.mListener = listener;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state; the fragment's onCreate then starts the system dialog.
        mActivity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * 无界面的Fragment，代为申请权限并接收结果
     */
    public static class RequestFragment extends Fragment {
        /**
         * Marks this fragment's own request, so results carrying any other code are ignored.
         */
        private static final int REQUEST_CODE = 0x51;
        String[] mPermissions;
        RequestListener mListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Asks only for the permissions request found missing.
            if (mPermissions != null) {
                requestPermissions(mPermissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mListener == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            // grantResults runs parallel to permissions; every entry not granted is gathered for
            // onDenied.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            // Removed before the listener runs, so the fragment never stays in the activity after
            // answering.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                mListener.onGranted();
            } else {
                mListener.onDenied(denied);
            }
        }
    }
}
