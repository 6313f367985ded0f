/*
 * Stand-in for zhy AutoLayout, which no registry serves: a plain RelativeLayout under the name the
 * layouts and casts use (no scaling to a design size).
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
