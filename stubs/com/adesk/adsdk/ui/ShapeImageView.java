/*
 * Stand-in for the ad SDK's image view (see JAdSDK): a plain ImageView.
 */
package com.adesk.adsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShapeImageView extends ImageView {
    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
