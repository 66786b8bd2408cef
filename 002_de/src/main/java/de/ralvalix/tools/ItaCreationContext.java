package de.ralvalix.tools;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.ILink;

import de.ralvilor.bluelineimpl.interfaces.IInternalCreationContext;

/**
 * Dummy implementation of IInternalCreationContext that can be used for creating ITA objects
 * without an initial link. Initial links are not supported for ITA at all.
 */
public class ItaCreationContext implements IInternalCreationContext
{
	/**
	 * Created when the class loads, so getInstance only reaches its null branch if the field is
	 * cleared.
	 */
	private static ItaCreationContext instance = new ItaCreationContext();
	
	/**
	 * Default constructor.
	 */
	private ItaCreationContext()
	{
		
	}
	
	/**
	 * Returns the default instance.
	 * @return The default instance.
	 */
	public static ItaCreationContext getInstance()
	{
		if (ItaCreationContext.instance == null) ItaCreationContext.instance = new ItaCreationContext();
		return ItaCreationContext.instance;
	}
	
	/**
	 * Not supported at all for ITA.
	 * @throws BlueLineException
	 */
	public void initLink(String informationObjectID, String nodeID)
	{
		// Always throws; callers must not request an initial link for ITA objects.
		throw new BlueLineException("Initial links are not suppported for ITA.");
	}

	/**
	 * There is no link for ITA.
	 */
	public ILink getLink()
	{
		// Always null; callers must handle a missing link.
		return null;
	}

	/**
	 * Not supported at all for ITA.
	 * @throws BlueLineException
	 */
	public void initLinkFromProcessInstance(String processInstanceID)
	{
		throw new BlueLineException("Initial links are not suppported for ITA.");
	}
}
