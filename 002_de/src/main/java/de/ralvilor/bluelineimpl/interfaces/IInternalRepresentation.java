/*
 * Adds to the public representation an IDocument getter and signature removal that reports its
 * outcome as a boolean.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IRepresentation;
import com.sytavia.blueline.signature.ISignature;

public interface IInternalRepresentation
  extends IRepresentation {
	public IDocument getDocument();
	public boolean removeSignature(ISignature signature);
}
