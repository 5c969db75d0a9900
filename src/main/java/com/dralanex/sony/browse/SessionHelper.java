/*
 * Carries a launch outcome, a success flag with code and message, set by the adapter's launch
 * listeners.
 */
package com.dralanex.sony.browse;

public class SessionHelper {

	public boolean success = false;
	public int code = 0;
	public String message = "default";

	public SessionHelper() {

	}
	public SessionHelper(boolean success, int code, String message) {
		this.success = success;
		this.code = code;
		this.message = message;
	}
}
