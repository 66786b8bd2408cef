/*
 * Unchecked exception thrown when an expression node receives a null argument.
 */
package de.ralvilor.shared.expression;

public class ParameterFormatException extends RuntimeException {

	public ParameterFormatException(String msg) {
		super(msg);
	}
}
