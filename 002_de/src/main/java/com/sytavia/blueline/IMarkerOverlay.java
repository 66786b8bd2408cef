/*
 * Interface with no methods; it only marks implementing types.
 */
package com.sytavia.blueline;

public interface IMarkerOverlay {
}
