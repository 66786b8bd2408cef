/*
 * Interface with no methods; implementing it needs no code at all.
 */
package com.sytavia.blueline;

public interface IDataStore {
}
