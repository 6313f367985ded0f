/*
 * Stand-in for multi-image-selector (me.nereo), which no registry serves: the builder that opens
 * the image picker (MultiImageSelectorActivity, on the system's picker). The result comes back to
 * the caller's onActivityResult with RESULT_OK and the chosen files' paths as a string list under
 * EXTRA_RESULT.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";

    private int mCount = 9;
    private boolean mMulti = true;
    private ArrayList<String> mOrigin;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /** The system picker decides whether it offers the camera. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    /** Most images one pick returns (in multi mode, counting the origin ones). */
    public MultiImageSelector count(int count) {
        mCount = count;
        return this;
    }

    /** One image: the result holds just the new pick. */
    public MultiImageSelector single() {
        mMulti = false;
        return this;
    }

    public MultiImageSelector multi() {
        mMulti = true;
        return this;
    }

    /** Paths already chosen; in multi mode the result keeps them and adds the new picks. */
    public MultiImageSelector origin(ArrayList<String> images) {
        mOrigin = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_COUNT, mCount);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MULTI, mMulti);
        if (mOrigin != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, mOrigin);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
