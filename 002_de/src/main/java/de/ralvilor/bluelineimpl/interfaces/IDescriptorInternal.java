/*
 * Extends the descriptor interface with a numeric ID accessor that may throw BlueLineException.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDescriptor;

public interface IDescriptorInternal extends IDescriptor {
	public long getNumericID() throws BlueLineException;
}
