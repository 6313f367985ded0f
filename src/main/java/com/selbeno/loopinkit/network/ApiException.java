/*
 * Runtime exception for server replies with an error status, its message built from the reply's
 * info and status.
 */
package com.selbeno.loopinkit.network;

import com.selbeno.loopinkit.model.HttpResult;

public class ApiException extends RuntimeException {
	private HttpResult mHttpResult;
	private int status;

	public ApiException(String errorInfo) {
		super(errorInfo);
	}

	public ApiException(HttpResult httpResult) {
		this(getApiExceptionMessage(httpResult));
		mHttpResult = httpResult;
	}

	private static String getApiExceptionMessage(HttpResult httpResult) {
		// Info "denied" with status 1001 gives the message "denied(1001)".
		return httpResult.getInfo() + "(" + httpResult.getStatus() + ")";
	}

	public int getStatus() {
		return mHttpResult.getStatus();
	}
}
