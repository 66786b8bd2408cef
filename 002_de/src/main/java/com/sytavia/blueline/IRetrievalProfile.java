/*
 * Declares no methods, so implementing it places no contract on a class.
 */
package com.sytavia.blueline;

public interface IRetrievalProfile {
}
