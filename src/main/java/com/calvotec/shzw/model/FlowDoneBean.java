/*
 * Response wrapper whose data field holds the FlowDoneData result.
 */
package com.calvotec.shzw.model;

public class FlowDoneBean extends BaseBean {

	public FlowDoneData data;

	public FlowDoneData getData() {
		return data;
	}

	public void setData(FlowDoneData data) {
		this.data = data;
	}

}
