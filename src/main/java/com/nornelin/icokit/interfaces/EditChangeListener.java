package com.nornelin.icokit.interfaces;

/**
 * Told the new text of an edit box after each change.
 */
public interface EditChangeListener {
    /**
     * Called after every change, so it may run once per typed character.
     */
    void EditChange(CharSequence s);
}
