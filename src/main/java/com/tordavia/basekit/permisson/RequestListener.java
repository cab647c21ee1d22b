/*
 * Result of a permission request: one of the two methods is called for each request that
 * completes.
 */
package com.tordavia.basekit.permisson;

import java.util.List;

public interface RequestListener {
    /**
     * 所有权限均已获得
     */
    void onGranted();

    /**
     * permissions: 被拒绝的权限
     */
    void onDenied(List<String> permissions);
}
