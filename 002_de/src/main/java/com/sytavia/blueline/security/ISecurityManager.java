/*
 * Rights checks take a session and a long right value, naming the security object either directly
 * or by class name and name.
 */
package com.sytavia.blueline.security;

import com.sytavia.blueline.ISession;

/**
 * Answers the rights questions of a session.
 */
public interface ISecurityManager {

	public IAccessIdentifier getAccessIdentifier(ISession session, String type, String guid);

	public boolean hasRight(ISession session, String securityObjectClassName, String securityObjectName, long right);

	public boolean hasRight(ISession session, ISecurityObject securityObject, long right);
}
