/*
 * Declares no methods, so any class may implement it without adding code.
 */
package com.sytavia.blueline.agents;

public interface IAgentExecutionObject {
}
