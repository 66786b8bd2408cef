/*
 * Declares no methods; implementing it requires no code from a class.
 */
package com.sytavia.blueline;

public interface IFaksimFDE {
}
