/*
 * Interface with no methods; it places no contract on implementors.
 */
package com.sytavia.blueline;

public interface IHitListInfo {
}
