/*
 * Response wrapper whose data field is a list of FeatureChinaData entries rather than a single
 * object.
 */
package com.calvotec.shzw.model;

import java.util.ArrayList;

public class FeatureChinaBean extends BaseBean {
	public ArrayList<FeatureChinaData> data;

	public ArrayList<FeatureChinaData> getData() {
		return data;
	}

	public void setData(ArrayList<FeatureChinaData> data) {
		this.data = data;
	}

}
