/*
 * Lists the join applications for the group named by the "groupId" intent extra, page by page, and
 * lets the user agree to or reject each one or open the applicant's profile. The presenter takes
 * its request parameters from getListParams and guildOperationParams and answers through the
 * IApplyView callbacks. The fields page and isLoadingMore connect a load-more request to the
 * rollback in onRequestError. A row tap sets uid and mPosition before calling the presenter, so
 * the parameters and the row update both refer to that row.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IApplyView;
import com.nornelin.icokit.model.bean.Apply;
import com.nornelin.icokit.presenter.ApplyAdapter;
import com.nornelin.icokit.presenter.ApplyPresenter;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyActivity extends MvpActivity<IApplyView, ApplyPresenter> implements IApplyView, BaseQuickAdapter.RequestLoadMoreListener {

    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    RecyclerView loopinRvApply;

    private Context mContext;
    private ApplyAdapter applyAdapter;
    LinearLayoutManager layoutManager;

    /**
     * One-based page number sent with every list request; onLoadMoreRequested increments it before
     * fetching, and a failed next page takes it back.
     */
    private int page = 1;
    /** True while a next page is on its way. */
    private boolean isLoadingMore;
    private String groupId;
    private String uid;
    /**
     * Index of the row last tapped. Agree and reject successes replace the item at this index, so
     * it must still point at the row the reply belongs to.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_apply);
        initView();
        init();
    }

    @Override
    @NonNull
    public ApplyPresenter createPresenter() {
        return new ApplyPresenter(this);
    }

    private void initView(){
        loopinIbBack = (ImageButton)this.findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView)this.findViewById(R.id.loopin_tv_toolbar_title);
        loopinRvApply = (RecyclerView)this.findViewById(R.id.loopin_rv_apply);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void init(){
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));
        groupId = getIntent().getStringExtra("groupId");

        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        loopinRvApply.setLayoutManager(layoutManager);
        loopinRvApply.setItemAnimator(new DefaultItemAnimator());
        // set divider
        loopinRvApply.addItemDecoration(new DividerItemDecoration(mContext,layoutManager.getOrientation(),
                mContext.getResources().getColor(R.color.gray100),1));

        loopinRvApply.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void SimpleOnItemChildClick(BaseQuickAdapter adapter, android.view.View view, int position) {
                // Set before the presenter call, because guildOperationParams reads uid and the
                // success callbacks read mPosition.
                mPosition = position;
                Apply apply = (Apply)adapter.getItem(position);
                uid = apply.getUid();
                int viewId = view.getId();
                if (viewId == R.id.apply_btn_agree) {
                    getPresenter().agreeJoin(apply);
                } else if (viewId == R.id.apply_btn_reject) {
                    getPresenter().rejectJoin(apply);
                } else if (viewId == R.id.apply_item_icon) {
                    Intent intent = new Intent(mContext, UserActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("uid", uid);
                    intent.putExtra("titleStr", apply.getNickname());
                    startActivity(intent);
                }
            }
        });

        // First request, sent with page 1.
        getPresenter().getApplyList();
    }

    @Override
    public void onApplyListSuccess(List<Apply> applies) {
        Loopin.getInstance().hideProgressDialog();
        isLoadingMore = false;
        // The adapter is built only once, from the first page's data; later pages are appended
        // below.
        if(applyAdapter == null) {
            applyAdapter = new ApplyAdapter(applies);
            loopinRvApply.setAdapter(applyAdapter);
            applyAdapter.openLoadAnimation();
            // Asks for load-more with a page size of 10, the same size the check below uses to
            // detect the last page.
            applyAdapter.openLoadMore(10);
            applyAdapter.setOnLoadMoreListener(this);
            applyAdapter.isFirstOnly(false);
         }
        // Page 1 was already passed to the constructor, so only later, non-empty pages are
        // appended.
        if(page > 1 && applies.size() > 0){
            applyAdapter.addData(applies);
        }

        // A short page is the last one. With 25 applications the pages hold 10, 10 and 5, and the
        // third page stops further load-more requests.
        if(applies.size() < 10) {
            applyAdapter.loadComplete();
        }
    }

    @Override
    public void onAgreeSuccess(Apply apply) {
        Loopin.getInstance().hideProgressDialog();
        applyAdapter.updateItem(mPosition, apply);
    }

    @Override
    public void onRejectSuccess(Apply apply) {
        Loopin.getInstance().hideProgressDialog();
        applyAdapter.updateItem(mPosition, apply);
    }

    @Override
    public Map<String, String> getListParams() {
        Map<String,String> params = new HashMap<>();
        // The sid is added only when a user is stored; groupId and page are always sent.
        if(UserDao.getInstance().getUser() != null)
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        params.put(UrlBuilder.groupId, groupId);
        params.put(UrlBuilder.page, page + "");
        return params;
    }

    @Override
    public Map<String, String> guildOperationParams() {
        Map<String,String> params = new HashMap<>();
        if(UserDao.getInstance().getUser() != null)
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        params.put(UrlBuilder.groupId, groupId);
        params.put(UrlBuilder.uid, uid);
        return params;
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext,false,"");
    }

    @Override
    public void onRequestError(Throwable throwable) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(throwable.getMessage());
        // Only a failed load-more rolls back. If page 3 fails, page returns to 2, and the next
        // scroll asks for page 3 again. Failed agree, reject or first-page requests leave page
        // alone.
        if (isLoadingMore) {
            isLoadingMore = false;
            page--;
            applyAdapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request because getListParams reads page when building the
        // parameters.
        page++;
        isLoadingMore = true;
        getPresenter().getApplyList();
    }
}
