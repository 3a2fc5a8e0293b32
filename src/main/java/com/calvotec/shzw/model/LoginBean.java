/*
 * Response wrapper whose data field holds the LoginData result.
 */
package com.calvotec.shzw.model;

public class LoginBean extends BaseBean {

	public LoginData data;

	public void setData(LoginData data) {
		this.data = data;
	}

	public LoginData getData() {
		return data;
	}

}
