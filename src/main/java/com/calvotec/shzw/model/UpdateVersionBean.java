/*
 * Response wrapper whose data field, unlike those of the other wrappers, is private, so access
 * goes only through getData and setData.
 */
package com.calvotec.shzw.model;

public class UpdateVersionBean extends BaseBean {

	private UpdateVersionData data;

	public UpdateVersionData getData() {
		return data;
	}

	public void setData(UpdateVersionData data) {
		this.data = data;
	}

}
