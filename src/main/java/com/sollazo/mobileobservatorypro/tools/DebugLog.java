/*
 * Logs the name of whatever method calls it, read from a stack trace taken at the call.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.util.Log;

/**
 * Debug trace helper: logs the calling class and method under the tag "DebugLog".
 */
public final class DebugLog {
	private DebugLog() {
	}

	/** Logs the caller's class and method with no message. */
	public static void logEmpty() {
		// Element 0 is logEmpty itself and element 1 its caller; the length check covers a trace
		// with frames omitted, which the VM is allowed to return.
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length > 1) {
			Log.d("DebugLog", stack[1].getClassName() + "." + stack[1].getMethodName());
		}
	}
}
