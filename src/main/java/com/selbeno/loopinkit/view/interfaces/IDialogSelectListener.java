package com.selbeno.loopinkit.view.interfaces;

/**
 * 对话框确认
 */

public class IDialogSelectListener {

}
