/*
 * Adds a session-cache refresh operation to the agent server interface.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.agents.IAgentServer;

public interface IInternalAgentServer extends IAgentServer {

    public void refreshSessionCache();
}
