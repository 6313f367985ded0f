/*
 * The view supplies the report request's parameters and is told when the report succeeds.
 */
package com.nornelin.icokit.interfaces;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.Map;

/**
 * View of the report screen.
 */
public interface IReportView extends IBaseView {
    Map<String, String> getReportParams();

    void onReportSuccess();
}
