package com.ib.xmlshop.data.json;

/**
 * Credentials sent as JSON to the auth and orders endpoints. cookie_md5hash is the stored login
 * hash; Gson leaves it out while it is null.
 */
public class Login {
	String login;
	String password;
	String cookie_md5hash;

	public void setLogin(String login) {
		this.login = login;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCookie_md5hash(String cookie_md5hash) {
		this.cookie_md5hash = cookie_md5hash;
	}
}
