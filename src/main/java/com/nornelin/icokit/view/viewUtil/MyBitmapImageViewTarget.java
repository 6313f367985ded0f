package com.nornelin.icokit.view.viewUtil;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.selbeno.loopinkit.widget.RoundedImageView;

/**
 * Glide target that draws a loaded bitmap into a RoundedImageView.
 */
public class MyBitmapImageViewTarget extends BitmapImageViewTarget {

    /**
     * Adds nothing to BitmapImageViewTarget. The type only limits the view to RoundedImageView.
     */
    public MyBitmapImageViewTarget(RoundedImageView view) {
        super(view);
    }
}
