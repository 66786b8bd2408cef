/*
 * Declares no methods, so implementing it requires no code.
 */
package com.sytavia.blueline;

public interface IQueryOptions {
}
