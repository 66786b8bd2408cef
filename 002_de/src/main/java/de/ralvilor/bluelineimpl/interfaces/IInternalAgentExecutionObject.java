package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.agents.IAgentExecutionObject;

/**
 * Object providing methods in order to track agent execution in different modes (synchronous / asynchronous)
 * and the info about the last execution time
 *
 */
public interface IInternalAgentExecutionObject extends IAgentExecutionObject {
	/**
	 * Stored additional information about the command objects, causing the event (a String containing IDs in a defined order)
	 */
	public static final String PARAM_ID_AGENT_EVENT_INFO = "00000025-0002-9000-0000-000000000016";
	
	/**
	 * Contains the client ID of the user which has performed the trigger operation (e.g. change an object or add a document in a share folder)
	 */
	public static final String PARAM_ID_AGENT_EVENT_OBJECT_CLIENT_ID = "00000025-0002-9000-0000-000000000017";
	
	/**
	 * The UUID of the currently processed event type
	 */
	public static final String PARAM_ID_AGENT_EVENT_OBJECT_TYPE_UUID = "00000025-0002-9000-0000-000000000019";
		
	/**
	 * The timestamp of the last execution time
	 */
	public static final String PARAM_ID_AGENT_LAST_EXECUTION_TIME = "00000025-0002-9000-0000-00000000001a";
	
	/**
	 * Array overload, which takes several values under one parameter ID. Overload choice follows
	 * the static type: an array held in an Object variable goes to the single-value overload
	 * below.
	 */
	public void addParameter(String id, Object[] additionalParams) throws BlueLineException;
	
	/**
	 * Single-value overload. The PARAM_ID_* constants above are the IDs intended here.
	 */
	public void addParameter(String id, Object additionalParams) throws BlueLineException;
}
