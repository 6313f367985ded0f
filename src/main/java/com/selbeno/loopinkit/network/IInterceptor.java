package com.selbeno.loopinkit.network;

import java.util.Map;

/**
  * 用来处理拦截基础参数及签名
  */
public interface IInterceptor {

	/**
	 * 根据 method 参数处理是 POST 还是 GET
	 * @param url 请求的 url
	 * @param method post 或 get
	 */
	boolean concern(String url, String method);

	/**
	 * 发送请求时将固定参数添加到 params 里，并生成 sign 参数
	 * @param method post 或 get
	 * @param params 原始 params
	 */
	boolean handle(String method, Map<String, String> params);
}
