/*
 * Carries an account name and token together with one of two callback kinds: the first constructor
 * sets mode and a PayResultCallback, the second sets a PayCallback; whichever callback is not
 * passed stays null, and mode stays 0 when the second constructor is used.
 */
package com.pn.sdk.account;

import com.pn.sdk.ali.PayCallback;
import com.pn.sdk.wechat.PayResultCallback;

public class AuthRequest {

	public String accountName = "";
	public String token = "";
	public PayCallback authHandler;
	public int mode;
	public PayResultCallback request;

	public AuthRequest(String accountName, String token, int mode, PayResultCallback request) {
		super();
		this.accountName = accountName;
		this.token = token;
		this.mode = mode;
		this.request = request;
	}

	public AuthRequest(String accountName, String token, PayCallback authHandler) {
		super();
		this.accountName = accountName;
		this.token = token;
		this.authHandler = authHandler;
	}
}
