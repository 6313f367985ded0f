/*
 * A test screen whose five buttons exercise the Loopin SDK and ICOKit. onCreate sets up both
 * libraries once the buttons are wired. onClick picks an action by the clicked view's id: login, a
 * web payment with a toast of its result, or starting ICO. The login and red-dot callbacks only
 * log what they receive, and onDestroy stops both libraries.
 */
package com.nornelin.icokit.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.nornelin.icokit.ICOKit;
import com.nornelin.icokit.R;
import com.nornelin.icokit.view.interfaces.RedDotListener;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.interfaces.OnLoginListener;
import com.selbeno.loopinkit.interfaces.PayCallback;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.ToastUtil;

public class TestActivity extends Activity implements View.OnClickListener, OnLoginListener {

    Button btnLogin;
    Button btnPayMent;
    Button btnICO;
    Button btnWeb;
    Button btnNewPayMent;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so the anonymous callbacks, where this means the callback, can still use
        // the activity as a Context.
        mContext = this;
        setContentView(R.layout.loopin_activity_test);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnPayMent = (Button) findViewById(R.id.btnPayment);
        btnICO = (Button) findViewById(R.id.btnStartICO);
        btnWeb = (Button) findViewById(R.id.btnWeb);
        btnNewPayMent = (Button) findViewById(R.id.btnNewPayment);
        btnLogin.setOnClickListener(this);
        btnPayMent.setOnClickListener(this);
        btnICO.setOnClickListener(this);
        btnWeb.setOnClickListener(this);
        btnNewPayMent.setOnClickListener(this);

        // Both libraries are set up here, before any click can reach them, and onDestroy stops
        // them in the same order.
        Loopin.getInstance().init(this);
        ICOKit.getInstance().init(this, new RedDotListener() {
            @Override
            public void RedDotNotice(int status) {
                LLogger.i("RedDotNotice:" + status);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            // The activity itself is passed; it also implements OnLoginListener, whose two
            // callbacks below only log the session or the failure code and message.
            Loopin.getInstance().showLoginFragment(this);
        } else if (v.getId() == R.id.btnPayment) {
        } else if (v.getId() == R.id.btnWeb) {
            // The third argument is the current time in milliseconds as a decimal string, so each
            // click sends a different value; the callback logs the result code and shows the code
            // and description in a toast.
            Loopin.getInstance().makeWeb(mContext, "10030805", "2", "" + System.currentTimeMillis(), new PayCallback() {
                @Override
                public void onPayResult(PayResult payResult) {
                    Log.i("paytest", "pay result " + payResult.getCode());
                    ToastUtil.getInstance(mContext).showToast("pay result " + payResult.getCode() + payResult.getDesc());
                }
            });
        } else if (v.getId() == R.id.btnStartICO) {
            ICOKit.getInstance().startICO();
        } else if (v.getId() == R.id.btnNewPayment) {
        }
    }

    @Override
    public void onLoginSuccess(String session) {
        LLogger.i("login success:" + session);
    }

    @Override
    public void onLoginFail(int code, String message) {
        LLogger.i("login fail:" + code + "," + message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here ties the libraries' lifetime to this screen.
        Loopin.getInstance().stopSDK();
        ICOKit.getInstance().stopICO();
    }
}
