/*
 * Stand-in for zhy AutoLayout, which no registry serves: a plain LinearLayout under the name the
 * layouts and casts use (no scaling to a design size).
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
