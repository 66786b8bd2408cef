/*
 * Common contract: each node yields its textual form so parents can concatenate children into
 * expression text.
 */
package de.ralvilor.shared.expression;

public interface IStringAble {
	String getContentAsString();
}
