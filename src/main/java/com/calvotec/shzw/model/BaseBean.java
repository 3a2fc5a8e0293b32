package com.calvotec.shzw.model;

/**
 * Base of every response: the status block.
 */
public class BaseBean {

	/**
	 * Every response wrapper inherits this, so status is read the same way for all answers.
	 */
	public Status status;
}
