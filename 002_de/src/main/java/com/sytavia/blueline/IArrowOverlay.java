/*
 * Interface without methods; any class may implement it without writing code.
 */
package com.sytavia.blueline;

public interface IArrowOverlay {
}
