/*
 * Gives indexed read access to a counted set of signatures; fetching one may throw
 * BlueLineException.
 */
package de.ralvilor.shared.archiv.signatures;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.signature.ISignature;

public interface ISignatureContainer {

	public abstract int getSignatureCount();

	public abstract ISignature getSignature(int i) throws BlueLineException;

}
