/*
 * Adapts Android's TextWatcher to a one-method listener, forwarding text on every change.
 */
package com.nornelin.icokit.view.viewUtil;

import android.text.Editable;
import android.text.TextWatcher;

import com.nornelin.icokit.interfaces.EditChangeListener;

/**
 * TextWatcher that hands the new text of an edit box to an EditChangeListener.
 */
public class MTextWatcher implements TextWatcher {

    private EditChangeListener mEditChangeListener;

    public MTextWatcher(EditChangeListener editChangeListener) {
        mEditChangeListener = editChangeListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The only callback that forwards anything; a null listener makes the watcher do nothing.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mEditChangeListener != null) {
            mEditChangeListener.EditChange(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
