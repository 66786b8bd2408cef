/*
 * Declares no methods, so it only marks implementing classes by type.
 */
package com.sytavia.blueline;

public interface IDataProvider {
}
