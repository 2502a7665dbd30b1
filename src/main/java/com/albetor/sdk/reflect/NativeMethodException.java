/*
 * Checked exception that keeps a cause and quotes the method name in its message; for example,
 * name init gives "init" native method error, including the quotes.
 */
package com.albetor.sdk.reflect;

public final class NativeMethodException extends Exception {
	private static final long serialVersionUID = 4484790732239291473L;

	public NativeMethodException(String name, Throwable cause) {
		super("\"" + name + "\" native method error", cause);
	}
}
