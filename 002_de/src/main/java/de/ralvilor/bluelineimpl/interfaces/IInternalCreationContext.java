package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.ICreationContext;
import com.sytavia.blueline.ILink;

/**
 * Extension of the creation context
 *
 */
public interface IInternalCreationContext extends ICreationContext {
	
	/**
	 * The link carried by this creation context.
	 */
	public ILink getLink();
}
