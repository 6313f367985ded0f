/*
 * Hosts one of three account screens over a partly transparent background, chosen by comparing the
 * int extra "intentType" with the constants below. onCreate looks up the layout and background
 * view by name, fades the background, and hands off to init. init creates LoginFragment,
 * ChangePwdFragment or BindAccountFragment and places it through toFragment, using its class name
 * as the tag. onBackPressed finds the current fragment by that same tag to decide whether to
 * close. saveFragment and hideFragment keep a restorable LoginFragment across state saves, paired
 * with onSaveInstanceState.
 */
package com.selbeno.loopinkit.view.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.RelativeLayout;

import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.view.fragment.BindAccountFragment;
import com.selbeno.loopinkit.view.fragment.ChangePwdFragment;
import com.selbeno.loopinkit.view.fragment.LoginFragment;

public class LoginActivity extends BaseActivity{
    /**
     * Values the caller puts in the "intentType" extra; any other value, including the default 0,
     * shows no fragment.
     */
    public static final int TO_LOGIN_FRAGMENT = 1001;
    public static final int TO_CHANGE_PWD_FRAGMENT = 1002;
    public static final int TO_BIND_ACC_FRAGMENT = 1003;

    public RelativeLayout ll_login_background;
    /**
     * 意图类型：顶部代表意图的int常量用于区分跳转页面
     */
    private int intentType;

    int ll_bg_id;
    LoginFragment mLoginFragment;
    FragmentManager fragmentManager;
    /**
     * Written to the saved state, set true by saveFragment and cleared when back is pressed.
     */
    private boolean isSave = false;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        int layoutId = mContext.getResources().getIdentifier("loopin_activity_login", "layout", mContext.getPackageName());
        setContentView(layoutId);
        ll_bg_id = mContext.getResources().getIdentifier("ll_login_background","id", mContext.getPackageName());
        ll_login_background = (RelativeLayout) findViewById(ll_bg_id);
        Drawable mDrawable = ll_login_background.getBackground();
        // mutate gives this view its own drawable state, so the alpha of 170 out of 255 (about two
        // thirds opaque) does not carry over to other users of the same resource.
        mDrawable.mutate().setAlpha(170);
        init(savedInstanceState);
    }
    private void init(Bundle savedInstanceState){
        intentType = getIntent().getIntExtra("intentType",0);
        if(intentType == TO_LOGIN_FRAGMENT){
            // A local variable: the mLoginFragment field is set only by saveFragment.
            LoginFragment mLoginFragment = new LoginFragment();
            toFragment(mLoginFragment, mLoginFragment.getClass().getName());
        }
        else if(intentType == TO_CHANGE_PWD_FRAGMENT){
            ChangePwdFragment mChangePwdFragment = new ChangePwdFragment();
            toFragment(mChangePwdFragment,mChangePwdFragment.getClass().getName());
        }
        else if(intentType == TO_BIND_ACC_FRAGMENT){
            BindAccountFragment mBindAccountFragment = new BindAccountFragment();
            toFragment(mBindAccountFragment,mBindAccountFragment.getClass().getName());
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isSave", isSave);
        super.onSaveInstanceState(outState);
        // Stores the fragment under its class name, the key that saveFragment reads back with
        // getFragment.
        if (mLoginFragment != null)
            getSupportFragmentManager().putFragment(outState, LoginFragment.class.getName(), mLoginFragment);
    }

    private void saveFragment(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();

        mLoginFragment = (LoginFragment) Fragment.instantiate(this, LoginFragment.class.getName());
        // A fresh start adds a new instance; after a restore, the instance from the saved state
        // replaces the one just created, and it is then hidden and shown again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(ll_bg_id, mLoginFragment,
                    LoginFragment.class.getName()).commit();
        } else {
            mLoginFragment = (LoginFragment) getSupportFragmentManager().getFragment(savedInstanceState, LoginFragment.class.getName());
        }
        hideFragment();
        getSupportFragmentManager().beginTransaction().show(mLoginFragment).commit();
        isSave = true;
    }

    private void hideFragment() {

        getSupportFragmentManager().beginTransaction().hide(mLoginFragment).commit();
    }

    private void toFragment(Fragment toFragment, String tag) {
        // Also fills the fragmentManager field that onBackPressed relies on.
        fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(tag)!=null){
            fragmentManager.beginTransaction().show(toFragment).commit();
        }else {
            fragmentManager.beginTransaction().replace(ll_bg_id, toFragment, tag).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells Loopin to run hideToshowSettingDialog when this screen is destroyed.
        Loopin.getInstance().hideToshowSettingDialog();
    }

    @Override
    public void onBackPressed() {
        isSave = false;
        // super.onBackPressed is never called. With LoginFragment present, back closes the screen
        // only while that fragment is visible and does nothing while it is hidden; with no known
        // tag found, back does nothing.
        if(fragmentManager.findFragmentByTag(LoginFragment.class.getName())!=null){
            Fragment fragment = fragmentManager.findFragmentByTag(LoginFragment.class.getName());
            if (!fragment.isHidden()){
                finish();
            }
        }else if(fragmentManager.findFragmentByTag(ChangePwdFragment.class.getName())!=null
                || fragmentManager.findFragmentByTag(BindAccountFragment.class.getName())!=null){
            // Leaves the screen as the fragments' own back buttons do.
            finish();
        }

    }
}
