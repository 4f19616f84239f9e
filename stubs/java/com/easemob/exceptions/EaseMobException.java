// Stand-in for Easemob chat SDK: the checked error of calls that need a logged-in user.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
