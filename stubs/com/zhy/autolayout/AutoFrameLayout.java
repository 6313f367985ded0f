/*
 * Stand-in for zhy AutoLayout, which no registry serves: a plain FrameLayout under the name the
 * layouts and casts use (no scaling to a design size).
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AutoFrameLayout extends FrameLayout {

    public AutoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
