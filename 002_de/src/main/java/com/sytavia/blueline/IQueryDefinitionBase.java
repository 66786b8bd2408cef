/*
 * Declares no methods; it marks a type without any contract.
 */
package com.sytavia.blueline;

public interface IQueryDefinitionBase {
}
