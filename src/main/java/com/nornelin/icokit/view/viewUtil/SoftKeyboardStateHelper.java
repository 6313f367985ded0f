/*
 * Detects the soft keyboard opening and closing from layout changes. After each global layout it
 * compares the root view's height with the visible window frame. Listeners are told only when the
 * open/closed state flips, because layout passes happen far more often than keyboard changes.
 */
package com.nornelin.icokit.view.viewUtil;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Tells when the soft keyboard opens or closes, judged from how much of the root view the window
 * still shows.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Shrinking by more than this many pixels counts as an open keyboard.
     */
    private static final int KEYBOARD_MIN_HEIGHT = 100;

    private final View activityRootView;
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    private boolean isSoftKeyboardOpened;

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    public SoftKeyboardStateHelper(View activityRootView) {
        this.activityRootView = activityRootView;
        // Registers immediately. The helper stays attached to the view tree observer for the root
        // view's lifetime, because nothing here removes it.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        // Example: with a root of 1920 px and a visible frame of 1100 px, heightDiff is 820, which
        // is over 100, so the keyboard counts as opened with height 820.
        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
        if (!isSoftKeyboardOpened && heightDiff > KEYBOARD_MIN_HEIGHT) {
            isSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && heightDiff < KEYBOARD_MIN_HEIGHT) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
