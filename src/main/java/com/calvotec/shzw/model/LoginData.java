package com.calvotec.shzw.model;

/**
 * Sign-in or sign-up answer: the new session.
 */
public class LoginData {

	/**
	 * Carries the uid and sid pair, the same pair Session.toJson sends.
	 */
	public Session session;
}
