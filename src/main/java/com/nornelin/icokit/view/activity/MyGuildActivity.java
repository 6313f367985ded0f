/*
 * Lists the guilds of a user passed in by the caller, with a create/join menu when that user is
 * the one logged in. init reads "guildList", "title" and "uid" from the Intent. It compares the
 * uid with the UserDao user to set isCurrentUser, then fills the list or shows the empty view. A
 * tap on a guild opens WebViewActivity on the guild page and closes this screen. String events
 * from RxBus give two more exits, and the subscription made in init is released in onDestroy.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.MenuBean;
import com.nornelin.icokit.model.bean.UserGameInfo;
import com.nornelin.icokit.view.adapter.MyGuildAdapter;
import com.nornelin.icokit.view.widget.NoBottomDividerItemDecoration;
import com.nornelin.icokit.view.widget.NormalDialog;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class MyGuildActivity extends BaseActivity implements View.OnClickListener {

    LinearLayoutManager layoutManager;
    public ImageButton ibCreateGuild;
    public RecyclerView rvMyGuild;
    public RelativeLayout rlNoData;
    public TextView tvTitle;
    ImageButton loopinIbBack;
    Subscription subscription;
    /**
     * True only when the uid extra equals the logged-in user's uid. It decides whether the toolbar
     * button is shown and is passed to MyGuildAdapter.
     */
    private boolean isCurrentUser;
    private Context mContext;
    private List<UserGameInfo.UserGroup> guildList = new ArrayList<>();
    private String uid="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_my_guild);
        initView();
        init();
    }

    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        rvMyGuild = (RecyclerView) findViewById(R.id.loopin_rv_my_guild);
        rlNoData = (RelativeLayout) findViewById(R.id.loopin_rl_no_guild);
        tvTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        ibCreateGuild = (ImageButton) findViewById(R.id.loopin_ib_toolbar);
    }

    private void init() {
        guildList.clear();
        // The Intent list replaces the field, so the clear() above only empties the initial list.
        // getSerializableExtra returns null when the extra is absent, which the log line and the
        // empty check below both allow for.
        guildList = (List<UserGameInfo.UserGroup>) getIntent().getSerializableExtra("guildList");
        LLogger.i("MYguildList: "+(guildList==null?0:guildList.size()));
        tvTitle.setText(getIntent().getStringExtra("title"));
        uid = getIntent().getStringExtra("uid");

        // The create button is visible only on the user's own guild list. For any other uid it is
        // set to GONE and cannot be tapped.
        if (uid.equals(UserDao.getInstance().getUser().getUid())){
            isCurrentUser = true;
            ibCreateGuild.setVisibility(View.VISIBLE);
            ibCreateGuild.setBackground(mContext.getResources().getDrawable(R.drawable.loopin_creation2));
        }else {
            isCurrentUser = false;
            ibCreateGuild.setVisibility(View.GONE);
        }

        layoutManager = new LinearLayoutManager(mContext);
        rvMyGuild.setLayoutManager(layoutManager);
        rvMyGuild.setItemAnimator(new DefaultItemAnimator());
        rvMyGuild.addItemDecoration(new NoBottomDividerItemDecoration(mContext, layoutManager.getOrientation(), mContext.getResources().getColor(R.color.gray98), 5));
        // A null list and an empty list both show the no-data view and hide the list, with no
        // adapter set.
        if (guildList==null||guildList.size()==0){
            rlNoData.setVisibility(View.VISIBLE);
            rvMyGuild.setVisibility(View.GONE);
        }else {
            rlNoData.setVisibility(View.GONE);
            rvMyGuild.setVisibility(View.VISIBLE);
            MyGuildAdapter myGuildAdapter = new MyGuildAdapter(mContext,guildList,isCurrentUser);
            myGuildAdapter.setOnItemClickLitener(new MyGuildAdapter.onItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Example: a guild with id 8 sends "groupId" as the string "8". The screen
                    // then finishes, so it is no longer on the back stack behind the web page.
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("groupId",guildList.get(position).getId()+"");
                    intent.putExtra("titleStr",guildList.get(position).getName());
                    intent.putExtra("indexUrl","/index/guild.html");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            });
            rvMyGuild.setAdapter(myGuildAdapter);
        }
        ibCreateGuild.setOnClickListener(this);
        loopinIbBack.setOnClickListener(this);

        //rxbus监听
        subscription = RxBus.getInstance().toObservable(String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {

                // Runs for each String posted on RxBus while subscribed. "Create" opens
                // CreateGuildActivity and finishes this screen at once.
                if (s.equals("Create")) {
                    Intent intent = new Intent(mContext,CreateGuildActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("titleStr",mContext.getString(R.string.loopin_create));
                    startActivity(intent);
                    finish();
                }
                if (s.equals("toDiscoveryFragment")){
                    // The finish is not immediate: it is posted to mHandler to run 200 ms later.
                    mHandler.sendEmptyMessageDelayed(MSG_TO_DISCOVERY,200);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LLogger.e("rxbus error: " + throwable.toString());
            }
        });

    }
    private final int MSG_TO_DISCOVERY = 101;
    /**
     * Finishes the activity only for MSG_TO_DISCOVERY and ignores any other message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TO_DISCOVERY){
                finish();
            }
        }
    };
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Builds a NormalDialog with JOIN_GUILD and CREATE_GUILD entries. This method only shows
        // the dialog and handles neither choice itself.
        if (id == R.id.loopin_ib_toolbar) {
            List<MenuBean> list = new ArrayList<>();
            list.add(new MenuBean("JOIN_GUILD", ""));
            list.add(new MenuBean("CREATE_GUILD", ""));
            NormalDialog normalDialog = new NormalDialog(mContext);
            normalDialog.addItems(list);
            normalDialog.show();
        } else if (id == R.id.loopin_ib_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subscription is null if init did not reach the subscribe call. Unsubscribing stops
        // bus events from starting activities after the screen is destroyed.
        if (subscription!=null)
            subscription.unsubscribe();
    }

}
