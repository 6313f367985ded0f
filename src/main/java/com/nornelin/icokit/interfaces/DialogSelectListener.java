package com.nornelin.icokit.interfaces;

/**
 * Told when a menu dialog closes.
 */
public interface DialogSelectListener {
    /**
     * Gets no choice, only the fact that the dialog closed.
     */
    void onDismiss();
}
