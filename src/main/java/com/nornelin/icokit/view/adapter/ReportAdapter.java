/*
 * Binds report reasons to list rows, each showing its text and a checkbox that mirrors the item's
 * select flag.
 */
package com.nornelin.icokit.view.adapter;

import android.widget.CheckBox;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.Report;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ReportAdapter extends BaseQuickAdapter<Report> {

    public ReportAdapter(List<Report> list) {
        super(R.layout.loopin_item_report, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Report item) {
        helper.setText(R.id.loopin_tv_report_content, item.getContent());

        // Both states are set every time because row views are reused, so a box left checked by
        // one item would otherwise carry over to an unselected one.
        if (item.isSelect()) {
            ((CheckBox)helper.getView(R.id.loopin_cb_report)).setChecked(true);
        } else {
            ((CheckBox)helper.getView(R.id.loopin_cb_report)).setChecked(false);
        }
    }
}
