/*
 * Runs on every HTTP reply before subscribers see it: it logs the reply, stores the
 * local-minus-server clock difference on the current user, logs the user out and opens the login
 * screen on status 30007, then throws ApiException for any nonzero status so RxJava delivers it to
 * the subscriber's onError.
 */
package com.selbeno.loopinkit.network;

import android.content.Intent;

import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.TaskMgt;
import com.selbeno.loopinkit.view.activity.LoginActivity;

import rx.functions.Func1;

/**
  * 服务器返回数据的简单处理，此处只做了错误码的判断及时间处理
  */
@SuppressWarnings({ "rawtypes" })
public class HttpFunc implements Func1<HttpResult, Object> {
	@Override
	public Object call(HttpResult httpResult) {
		LLogger.i("httpResult: " + httpResult.toString());
		//更新时间差
		if (UserDao.getInstance().getUser() != null) {
			long curTime = System.currentTimeMillis();
			// E.g. local time 1,000,500 and server time 1,000,000 store "500" as the user's time
			// difference.
			long timediff = curTime - httpResult.getTime();
			DBUser dbUser = UserDao.getInstance().getUser();
			dbUser.setTimeDiff(String.valueOf(timediff));
			UserDao.getInstance().updateUser(dbUser);
		}
		// 状态码为 30007 时转登录页面
		if(httpResult.getStatus() == 30007 && UserDao.getInstance().getUser() != null){
			DBUser dbUser = UserDao.getInstance().getUser();
			dbUser.setIsLogin(false);
			UserDao.getInstance().updateUser(dbUser);
			TaskMgt.getInstance().finishAll();
			Intent intent = new Intent(Loopin.getContext(), LoginActivity.class);
			intent.putExtra("intentType", LoginActivity.TO_LOGIN_FRAGMENT);
			// Required because the activity is started from the SDK's stored context rather than
			// from an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Loopin.getContext().startActivity(intent);
		}

		//若请求返回的状态码不是0，就表示遇到了错误，于是抛出一个ApiException
		if (httpResult.getStatus() != 0) {
			throw new ApiException(httpResult);
		}

		return httpResult;
	}
}
