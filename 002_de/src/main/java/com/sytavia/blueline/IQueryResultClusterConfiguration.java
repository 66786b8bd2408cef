/*
 * Declares no methods; any class may implement it without code.
 */
package com.sytavia.blueline;

public interface IQueryResultClusterConfiguration {
}
