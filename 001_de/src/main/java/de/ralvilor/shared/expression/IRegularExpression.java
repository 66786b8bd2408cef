/*
 * Sub-type of expression implemented by the attribute, operator and value leaf node.
 */
package de.ralvilor.shared.expression;

public interface IRegularExpression extends IExpression {

}
