/*
 * Declares no methods; implementing it requires nothing from a class.
 */
package com.sytavia.blueline;

public interface IHotSpot {
}
