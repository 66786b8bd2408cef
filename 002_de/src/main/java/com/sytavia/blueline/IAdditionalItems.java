/*
 * Declares no methods, so implementing it requires no code at all.
 */
package com.sytavia.blueline;

public interface IAdditionalItems {
}
