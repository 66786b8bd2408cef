/*
 * Declares no methods; any class can implement it without code.
 */
package com.sytavia.blueline;

public interface ILink {
}
