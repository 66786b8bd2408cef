/*
 * Marks a serializable logical operator that renders itself as text.
 */
package de.ralvilor.shared.expression;

import java.io.Serializable;

public interface IOperation extends IStringAble, Serializable {
	
}
