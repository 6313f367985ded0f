/*
 * Declares one callback through which an implementer receives an integer count.
 */
package com.nornelin.icokit.view.interfaces;

/**
 * //数量接口
 */
public interface RedDotListener {
    void RedDotNotice(int count);
}
