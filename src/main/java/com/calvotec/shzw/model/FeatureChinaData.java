/*
 * Holds one entry made of six string fields: guan_name, id, addtime, kuwei, guan_path and
 * is_valid. Each field has a plain getter and setter.
 */
package com.calvotec.shzw.model;

public class FeatureChinaData {
	public String guan_name;
	public String id;
	/**
	 * addtime is kept as a string, as is is_valid, so callers handle any date parsing or flag
	 * checks.
	 */
	public String addtime;
	public String kuwei;
	public String guan_path;
	public String is_valid;

	public String getGuan_name() {
		return guan_name;
	}

	public void setGuan_name(String guan_name) {
		this.guan_name = guan_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getKuwei() {
		return kuwei;
	}

	public void setKuwei(String kuwei) {
		this.kuwei = kuwei;
	}

	public String getGuan_path() {
		return guan_path;
	}

	public void setGuan_path(String guan_path) {
		this.guan_path = guan_path;
	}

	public String getIs_valid() {
		return is_valid;
	}

	public void setIs_valid(String is_valid) {
		this.is_valid = is_valid;
	}

}
