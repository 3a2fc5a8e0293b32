/*
 * Holds a specification's name, its attr_type string and a list of GoodsSpecificationValue
 * choices. getValue returns the list itself, so changes made through it affect this object.
 */
package com.calvotec.shzw.model;

import java.util.ArrayList;

public class GoodsSpecification {

	public String name;

	public ArrayList<GoodsSpecificationValue> value;

	public String attr_type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<GoodsSpecificationValue> getValue() {
		return value;
	}

	public void setValue(ArrayList<GoodsSpecificationValue> value) {
		this.value = value;
	}

	public String getAttr_type() {
		return attr_type;
	}

	public void setAttr_type(String attr_type) {
		this.attr_type = attr_type;
	}

}
