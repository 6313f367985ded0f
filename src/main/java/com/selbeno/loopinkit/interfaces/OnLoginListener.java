package com.selbeno.loopinkit.interfaces;

/**
 * 登录监听
 */
public interface OnLoginListener {

	/**
	 * 登录成功时的回调
	 * @param data 登录返回的数据
	 */
	void onLoginSuccess(String data);

	/**
	 * 当登录失败时的回调
	 * @param errorNumber 错误码
	 * @param errorMessage 错误信息
	 */
	void onLoginFail(int errorNumber, String errorMessage);
}
