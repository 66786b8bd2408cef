/*
 * Entry point to an archive: getSystem, login and createSession give the session that document
 * calls take, and logout ends it. Documents are archived, fetched by ID string or IDocumentID,
 * given new versions, re-keyed, deleted and searched across versions. Import filters are obtained
 * by number, and users, roles, units, internal descriptors and the security manager can be looked
 * up.
 */
package com.sytavia.blueline;

import com.sytavia.blueline.security.ISecurityManager;

public interface IDocumentServer {

	public ISystem getSystem(String systemName) throws BlueLineException;

	public ITicket login(ISystem system, String loginName, char[] password) throws BlueLineException;

	public ISession createSession(ITicket ticket) throws BlueLineException;

	public void close();

	public void logout(ISession session) throws BlueLineException;

	public IDocument getDocument4ID(String id, ISession session) throws BlueLineException;

	public void deleteDocumentByID(IDocumentID id, ISession session) throws BlueLineException;

	public IDocument getDocument4ID(IDocumentID id, ISession session) throws BlueLineException;

	public IDocument getNewDocumentVersion(IDocument idoc, ISession isession) throws BlueLineException;

	public IDocumentHitList searchAllVersions(IDocument doc, ISession session) throws BlueLineException;

	public void updateDocumentKeys(IDocument doc, ISession session) throws BlueLineException;

	public void archiveDocument(IDocument doc, ISession session) throws BlueLineException;

	/**
	 * ImportFilterTest expects numbers 0 to 4 to give filters and 5 to give null.
	 */
	public IDocumentImportFilter getDocumentImportFilter(int type) throws BlueLineException;

	public ISecurityManager getSecurityManager();

	public IUser getUser(ISession session, String userID);

	public IRole getRole(ISession session, String roleID);

	public IUnit getUnit(ISession session, String unitID);

	public IDescriptor[] getInternalDescriptors(ISession session) throws BlueLineException;
}
