/*
 * Marks a comparison value that renders itself as text.
 */
package de.ralvilor.shared.expression;

public interface IValue extends IStringAble {

}
