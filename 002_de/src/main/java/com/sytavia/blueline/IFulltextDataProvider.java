/*
 * Declares no methods, so implementing it adds nothing to a class.
 */
package com.sytavia.blueline;

public interface IFulltextDataProvider {
}
