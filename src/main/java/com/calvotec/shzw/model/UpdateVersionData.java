package com.calvotec.shzw.model;

/**
 * Version check answer; status 1 means a newer version at url.
 */
public class UpdateVersionData {

	/**
	 * These are private with getters only, so only the parser fills them. Any status other than 1
	 * means no update.
	 */
	private int status;
	private String url;

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}
}
