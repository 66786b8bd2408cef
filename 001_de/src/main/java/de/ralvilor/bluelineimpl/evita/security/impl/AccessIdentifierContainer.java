/*
 * Loads every row of the SWASM_IDENTIFIER table into AccessIdentifier objects and hands each one
 * to the SeratioContainer base through putEntry. Lookups later rebuild the same systemID_type_guid
 * key that AccessIdentifier.getKey produces, so the load must run before any lookup can find
 * anything.
 */
package de.ralvilor.bluelineimpl.evita.security.impl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.security.IAccessIdentifier;

import de.ralvilor.bluelineimpl.evita.orga.impl.OrgaManager;
import de.ralvilor.bluelineimpl.evita.shared.SeratioContainer;
import de.ralvilor.shared.seratio.ISeratioConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AccessIdentifierContainer extends SeratioContainer  {
    public AccessIdentifierContainer(ISeratioConnection seratioCon, OrgaManager orgaManager) {
        super(seratioCon, orgaManager);
    }
    /**
     * @see de.ralvilor.bluelineimpl.evita.shared.IContainer#reload()
     */
    public void reload() throws BlueLineException {
        // The containers are reset first, so the following load starts from empty containers
        // instead of adding to earlier entries.
        resetAllContainers();
        load();
    }
    /**
     * @see de.ralvilor.bluelineimpl.evita.shared.IContainer#load()
     */
    public void load() throws BlueLineException {
        try {
            // The column order of this SELECT must match the index order that
            // AccessIdentifier.setAttributeValues reads (id, guid, name, systemID, type).
            String sqlCmd = new StringBuffer().append("SELECT ").append(AccessIdentifier.getAttributeList()).
                    append(" FROM ").append(AccessIdentifier.DEF_TABLE).toString();
            ResultSet rs = seratioCon.executeQuery(sqlCmd);
            try {
                while(rs.next()) {
                    AccessIdentifier ident =  new AccessIdentifier(rs);
                    putEntry(ident);
                }
            } finally {
                // Closing in finally releases the result set even if building or storing an entry
                // throws.
                rs.close();
            }
        } catch (SQLException e) {
            throw new BlueLineException(e);
        }
    }
    /**
     * Provides the AccessIdentifier matching system ID, type and GUID.
     *
     * @param systemID System ID the AccessIdentifier belongs to.
     * @param type AccessIdentifier type
     * @param guid AccessIdentifier GUID.
     * @return the found AccessIdentifier
     */
    public IAccessIdentifier getAccessIdentifier (String systemID, String type, String guid) {
        // Stored system IDs are trimmed, with null turned into "", and a blank type becomes
        // "Unknown", so the arguments must match those stored values; for example, "S1", "User",
        // "42" looks up "S1_User_42".
        return (IAccessIdentifier)getEntity(AccessIdentifier.generateKey(systemID, type, guid));
    }
    
}
