/*
 * Holds one reset token string behind a getter and setter.
 */
package com.selbeno.loopinkit.model.bean;

public class ResetPwd {
	
	/**
	 * 重置Token
	 */
	private String reset_token;

	public String getReset_token() {
		return reset_token;
	}

	public void setReset_token(String reset_token) {
		this.reset_token = reset_token;
	}
	

}
