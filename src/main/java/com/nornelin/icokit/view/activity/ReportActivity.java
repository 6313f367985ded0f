/*
 * Lets the user report a topic by choosing one of eight fixed reasons, and adds a free-text box
 * when the last reason is chosen. initView wires the back and report buttons, and init fills a
 * two-column grid with the reasons and tracks the single selection. The report button asks the
 * presenter to send the report once a reason is chosen. The presenter builds its request from
 * getReportParams and then calls back onRequestStart, followed by onReportSuccess or
 * onRequestError, which open and close the progress dialog. The topic id comes from the "topicId"
 * intent extra, which init reads before any report can be sent.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IReportView;
import com.nornelin.icokit.model.bean.Report;
import com.nornelin.icokit.presenter.ReportPresenter;
import com.nornelin.icokit.view.adapter.ReportAdapter;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 举报页面
 */

public class ReportActivity extends MvpActivity<IReportView, ReportPresenter> implements IReportView {

    //返回按钮
    ImageButton loopinIbBack;
    //标题
    TextView loopinTvToolbarTitle;
    //举报名字
    TextView loopinTvReportName;
    RecyclerView loopinRvReport;//举报内容列表
    EditText loopinEdtReport;//举报理由
    AutoLinearLayout loopinLlReportContent;
    Button loopinBtnReport;//举报按钮
    private ReportAdapter mReportAdapter;
    private List<Report> reports = new ArrayList<>();
    private Context mContext;
    /**
     * Stays null until a grid item is tapped, and the report button does nothing while it is
     * empty. The tap sets it to the reason's text, and getReportParams replaces it with any typed
     * text.
     */
    private String reportContent;//选择的举报的原因
    /**
     * Read from the "topicId" intent extra in init and put into the request as it is, so it is
     * null when the extra is absent.
     */
    private String topicId;//帖子ID

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_report);
        initView();
        // init must run after initView because it sets the title, adapter and listeners on the
        // views that initView looks up.
        init();
    }

    @NonNull @Override public ReportPresenter createPresenter() {
        return new ReportPresenter(this);
    }

    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinTvReportName = (TextView) findViewById(R.id.loopin_tv_report_name);

        loopinRvReport = (RecyclerView) findViewById(R.id.loopin_rv_report);
        loopinEdtReport = (EditText) findViewById(R.id.loopin_edt_report);
        loopinLlReportContent = (AutoLinearLayout) findViewById(R.id.loopin_ll_report_content);

        loopinBtnReport = (Button) findViewById(R.id.loopin_btn_report);
        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        loopinBtnReport.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // No request is sent until a reason has been picked in the grid, because
                // reportContent is only filled by a tap.
                if (!TextUtils.isEmpty(reportContent)) {
                    getPresenter().report();
                }
            }
        });
    }

    private void init() {
        topicId=this.getIntent().getStringExtra("topicId");
        loopinTvToolbarTitle.setText(mContext.getText(R.string.loopin_report));//设置文字
        // Each Report's id equals its position (0 to 7), and the click handler uses the adapter
        // position to index reports directly, so this order must match the adapter's.
        reports.add(new Report(0, mContext.getText(R.string.loopin_report_content_1).toString(), false));
        reports.add(new Report(1, mContext.getText(R.string.loopin_report_content_2).toString(), false));
        reports.add(new Report(2, mContext.getText(R.string.loopin_report_content_3).toString(), false));
        reports.add(new Report(3, mContext.getText(R.string.loopin_report_content_4).toString(), false));
        reports.add(new Report(4, mContext.getText(R.string.loopin_report_content_5).toString(), false));
        reports.add(new Report(5, mContext.getText(R.string.loopin_report_content_6).toString(), false));
        reports.add(new Report(6, mContext.getText(R.string.loopin_report_content_7).toString(), false));
        reports.add(new Report(7, mContext.getText(R.string.loopin_report_content_8).toString(), false));
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        loopinRvReport.setLayoutManager(layoutManager);
        loopinRvReport.setItemAnimator(new DefaultItemAnimator());
        loopinRvReport.addItemDecoration(new DividerItemDecoration(mContext, 1,
                mContext.getResources().getColor(R.color.white100), 10));
        mReportAdapter = new ReportAdapter(reports);
        loopinRvReport.setAdapter(mReportAdapter);
        loopinRvReport.addOnItemTouchListener(new OnItemClickListener() {
            @Override public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                Report item = (Report) adapter.getItem(position);
                reportContent = item.getContent();
                // Clearing every flag before setting the tapped one keeps at most one reason
                // selected; notifyDataSetChanged then redraws the whole grid to show the change.
                for (Report report : reports) {
                    report.setIsSelect(false);
                }
                reports.get(position).setIsSelect(true);
                mReportAdapter.notifyDataSetChanged();
                // With eight reasons, only position 7 opens the text box. Any other choice empties
                // and hides the box so that old text is not sent, because getReportParams prefers
                // non-empty text over the chosen reason.
                if (position == adapter.getItemCount() - 1) {
                    loopinLlReportContent.setVisibility(View.VISIBLE);
                } else {
                    loopinEdtReport.setText("");
                    loopinLlReportContent.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override public void onReportSuccess() {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(R.string.loopin_report_success);
        finish();
    }

    @Override public Map<String, String> getReportParams() {
        Map<String, String> params = new HashMap<>();
        // sid is added only when a user is stored; otherwise the map has no sid key at all.
        if (UserDao.getInstance().getUser() != null) {
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        params.put(UrlBuilder.topicId, topicId);
        // Typed text takes priority over the chosen reason: picking the last reason and typing
        // "spam links" sends "spam links", while leaving the box empty sends that reason's label.
        // The field itself is overwritten as well.
        if (!TextUtils.isEmpty(loopinEdtReport.getText().toString())) {
            reportContent = loopinEdtReport.getText().toString();
        }
        params.put("reason", reportContent);
        return params;
    }

    @Override public void onRequestStart() {
        // The dialog opened here is closed by onReportSuccess or onRequestError.
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        // The toast shows the exception's message and the screen stays open, so the user can press
        // report again.
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }
}
