/*
 * Shows the games passed in by the caller as a list and opens a web page for the chosen game.
 * onCreate inflates the layout, then initView binds the toolbar and list views, and then init
 * reads the "myGames" list and the "titleStr" title from the launching Intent. An empty list keeps
 * the no-game placeholder and attaches no adapter. Otherwise a MyGameAdapter displays the list. A
 * tap on a row reads mList at that position and starts WebViewActivity with the game id, the game
 * name and the index page path.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.User;
import com.nornelin.icokit.view.adapter.MyGameAdapter;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selbeno.loopinkit.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyGameActivity extends BaseActivity {
    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    RecyclerView loopinRvMyGame;
    RelativeLayout loopinRlNoGame;
    MyGameAdapter myGameAdapter;
    private Context mContext;
    /**
     * init replaces this with the list from the Intent, so this empty list is only seen before
     * init runs.
     */
    private List<User.UserGame> mList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_my_game);
        initView();
        init();
    }

    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinRvMyGame = (RecyclerView) findViewById(R.id.loopin_rv_my_game);
        loopinRlNoGame = (RelativeLayout) findViewById(R.id.loopin_rl_no_game);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        mList= (List<User.UserGame>) getIntent().getSerializableExtra("myGames");
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        loopinRvMyGame.setLayoutManager(layoutManager);
        loopinRvMyGame.setItemAnimator(new DefaultItemAnimator());
        loopinRvMyGame.addItemDecoration(new DividerItemDecoration(mContext, layoutManager.getOrientation(), mContext.getResources().getColor(R.color.gray100), 1));
        // The touch listener reads mList at tap time, so it sees the list assigned from the Intent
        // above. Example: tapping position 0 whose game id is 17 sends "gameItemId" as the string
        // "17", because the id is concatenated with an empty string.
        loopinRvMyGame.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("gameItemId",mList.get(position).getId()+"");
                intent.putExtra("titleStr",mList.get(position).getName());
                intent.putExtra("indexUrl","/index/index.html");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // At size zero the placeholder is shown and no adapter is set, so the list stays blank.
        if (mList.size()==0){
            loopinRlNoGame.setVisibility(View.VISIBLE);
        }else {
            loopinRlNoGame.setVisibility(View.GONE);
            myGameAdapter = new MyGameAdapter(mList);
            loopinRvMyGame.setAdapter(myGameAdapter);
            myGameAdapter.openLoadAnimation();
            myGameAdapter.openLoadMore(50);
            myGameAdapter.isFirstOnly(false);
        }
    }
}
