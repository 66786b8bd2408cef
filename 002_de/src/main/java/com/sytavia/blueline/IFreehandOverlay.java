/*
 * Interface without methods; any class may implement it with no code.
 */
package com.sytavia.blueline;

public interface IFreehandOverlay {
}
