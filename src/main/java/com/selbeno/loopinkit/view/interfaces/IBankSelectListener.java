/*
 * Callbacks from the bank picker; bankDismiss also follows every selection, since selecting
 * dismisses.
 */
package com.selbeno.loopinkit.view.interfaces;

/**
 * 支持的银行选择交互回调接口.
 */

public interface IBankSelectListener {

    /**
     * 当选择了一个银行时回调.
     */
    public void selectBank(String bankName);

    void bankDismiss();
}
