/*
 * Interface with no methods; implementing it adds nothing to a class.
 */
package com.sytavia.blueline;

public interface IQueryResultAggregationConfiguration {
}
