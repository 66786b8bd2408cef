/*
 * Marks a serializable expression-tree node that renders itself as text.
 */
package de.ralvilor.shared.expression;

import java.io.Serializable;

public interface IExpression extends Serializable, IStringAble {


}
