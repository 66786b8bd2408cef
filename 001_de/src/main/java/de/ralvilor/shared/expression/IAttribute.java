/*
 * Marks an attribute name that renders itself as text.
 */
package de.ralvilor.shared.expression;

public interface IAttribute extends IStringAble {

}
