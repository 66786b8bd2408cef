package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.ISystem;

import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;
import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.SeratioContainer;
import de.ralvilor.shared.seratio.ISeratioConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Container for system objects.
 */
public class SystemContainer extends SeratioContainer {

	private EvitaSecurityManager evitaSecurityManager;
	
	public SystemContainer(ISeratioConnection seratioCon, EvitaSecurityManager evitaSecurityManager, OrgaManager orgaManager) {
		super(seratioCon, 3, orgaManager);
		this.evitaSecurityManager = evitaSecurityManager;
	}

	public SystemContainer(ISeratioConnection seratioCon, EvitaSecurityManager evitaSecurityManager, int cntContainers, OrgaManager orgaManager) {
		super(seratioCon, cntContainers, orgaManager);
		this.evitaSecurityManager = evitaSecurityManager;
	}
	
	
	/**
	 * Reloads all systems from database
	 * @throws BlueLineException
	 */
	public void reload() throws BlueLineException {
		resetAllContainers();
		load();
	}
	
	/**
	 * loads all systems from database
	 * @throws BlueLineException
	 */
	public void load() throws BlueLineException {
		loadSystems();
	}

	/**
	 * Loads all systems from database
	 * @throws BlueLineException
	 */
	public void loadSystems() throws BlueLineException {
		try {
			String sqlCmd = new StringBuffer()
				.append("SELECT ")
				.append(System.getAttributeList())
				.append(" FROM ")
				.append(System.DEF_TABLE)
				.toString();
			ResultSet rs = seratioCon.executeQuery(sqlCmd);
			try {
				while (rs.next()) {
					System system = new System(rs);
					if (!system.isDeleted())
						putEntry(0, system);
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw (new BlueLineException(e));
		}
	}
	
	/**
	 * Return a System.
	 * @param id system id of the system
	 * @return system or null if no system with this id exists
	 */
	public ISystem getSystem(String id) {
		return (ISystem)getEntity(0,id);
	}
	
	/**
	 * Return all systems.
	 * @return array containing all loaded systems
	 */
	public ISystem[] getAll() {
		IContainerEntry[] entities = getEntities(0);
		ISystem[] result = new ISystem[entities.length];
		for (int i=0; i<entities.length; i++)
			result[i] = (ISystem)entities[i];
		return result;
	}

}
