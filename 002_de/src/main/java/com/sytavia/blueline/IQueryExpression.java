/*
 * Interface without methods; factories hand it around as an opaque query expression.
 */
package com.sytavia.blueline;

public interface IQueryExpression {
}
