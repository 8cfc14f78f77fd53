/*
 * Unchecked exception that wraps any throwable as its cause, so callers need not declare it.
 */
package com.belnonex.pfu.raku2library.rack2s.common;

import android.util.Log;

public class Raku2RuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public Raku2RuntimeException(Throwable t) {
		super(t);

		Log.getStackTraceString(t);
	}
}
