package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.security.IAccessIdentifier;

import de.ralvilor.bluelineimpl.evita.orga.interfaces.ISystemMember;
import de.ralvilor.bluelineimpl.evita.orga.interfaces.ISystemMemberSource;
import de.ralvilor.bluelineimpl.evita.security.impl.AccessIdentifier;
import de.ralvilor.bluelineimpl.evita.security.impl.EntryList;
import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;
import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.SeratioContainer;
import de.ralvilor.shared.seratio.ISeratioConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * 
 * Container holding all units
 * 
 */
public class UnitContainer extends SeratioContainer implements
		ISystemMemberSource {
	private EvitaSecurityManager evitaSecurityManager;
	private static Logger log = Logger
			.getLogger("de.ralvilor.bluelineimpl.evita.orga.impl.UnitContainer");

	/**
	 * Create empty unit container
	 */
	public UnitContainer(ISeratioConnection seratioCon,
			EvitaSecurityManager evitaSecurityManager, OrgaManager orgaManager) {
		super(seratioCon, 2, orgaManager);
		this.evitaSecurityManager = evitaSecurityManager;
	}

	/**
	 * Create empty unit container
	 */
	public UnitContainer(ISeratioConnection seratioCon,
			EvitaSecurityManager evitaSecurityManager, int cntContainers,
			OrgaManager orgaManager) {
		super(seratioCon, cntContainers, orgaManager);
		this.evitaSecurityManager = evitaSecurityManager;
	}

	/**
	 * Reload unit container
	 * 
	 * @throws BlueLineException
	 */
	public void reload() throws BlueLineException {
		resetAllContainers();
		load();
	}

	/**
	 * Load unit container
	 * 
	 * @throws BlueLineException
	 */
	public void load() throws BlueLineException {
		loadUnits();
	}

	/**
	 * Insert a unit into container; the access identifier is looked up for
	 * each unit, with a fallback identifier if none exists.
	 */
	private void insertUnitInContainer(Unit unit) {
		IAccessIdentifier accIdent = evitaSecurityManager
				.getIAccessIdentifier(unit.getSystemID(), "Unit", unit.getGUID());
		if (accIdent == null) {
			accIdent = new AccessIdentifier("-1", unit.getId(),
					unit.getName(), unit.getSystemID(), "Unit");
		}
		unit.setAccessIdentifier(accIdent);

		putEntry(0, unit);
		EntryList el = (EntryList) getEntity(1, unit.getKey(1));
		if (el == null) {
			el = new EntryList(unit.getKey(1));
			putEntry(1, el);
		}
		el.appendEntry(unit);
	}

	/**
	 * Load the evITA units from the seratio database which are not marked as
	 * deleted
	 * 
	 * @throws BlueLineException
	 *             Problems reading from data base
	 */
	public void loadUnits() throws BlueLineException {
		try {
			String sqlCmd = "SELECT " + Unit.getAttributeList() + " FROM "
					+ "[1200]";

			ResultSet rs = seratioCon.executeQuery(sqlCmd);
			try {
				while (rs.next()) {
					Unit unit = new Unit(rs);
					ISystem system = orgaManager.getSystem(unit.getSystemID());
					unit.setSystem(system);
					if (!unit.isDeleted() && (system != null)) {
						insertUnitInContainer(unit);
					}
				}
			} finally {
				rs.close();
			}

		} catch (SQLException e) {
			throw new BlueLineException(e);
		}
	}

	/**
	 * Get unit for particular system with the given unit id.
	 * 
	 * @param systemID
	 *            id of the system
	 * @param id
	 *            id of the unit
	 * @return unit instance or null if not exists.
	 */
	public IUnit getUnit(String systemID, String id) {
		return (IUnit) getEntity(0, Unit.createKey(systemID, id));
	}

	/**
	 * Get units for particular system
	 * 
	 * @param systemID
	 *            id of the system
	 * @return array of units
	 */
	public IUnit[] getUnits(String systemID) {
		EntryList el = (EntryList) getEntity(1, systemID);
		if (el == null)
			return null;
		IContainerEntry[] es = el.getEnries();
		IUnit[] result = new IUnit[es.length];
		for (int i = 0; i < es.length; i++) {
			result[i] = (IUnit) es[i];
		}
		return result;
	}

	/**
	 * Get the units of a particular system as system members
	 * 
	 * @param systemID
	 *            id of the system
	 * @return array of system members or null if none exist
	 */
	public ISystemMember[] getSystemMembers(String systemID) {
		EntryList el = (EntryList) getEntity(1, systemID);
		if (el == null)
			return null;
		IContainerEntry[] es = el.getEnries();
		ISystemMember[] result = new ISystemMember[es.length];
		for (int i = 0; i < es.length; i++) {
			result[i] = (ISystemMember) es[i];
		}
		return result;
	}

	/**
	 * Get all units
	 * 
	 * @return array of units
	 */
	public IUnit[] getAll() {
		IContainerEntry[] entities = getEntities(0);
		IUnit[] result = new IUnit[entities.length];
		for (int i = 0; i < entities.length; i++) {
			result[i] = (IUnit) entities[i];
		}
		return result;
	}

	/**
	 * Update SWASM_IDENTIFIER/SWAGM_RELATION with new unit name
	 */
	private void updateRelationNames(Unit unit) {
		if (unit.isNameChanged()) {
			String sql = AccessIdentifier.createStatementForNameUpdate(
					unit.getSystemID(), "Unit", unit.getId(), unit.getName());
			try {
				seratioCon.executeUpdate(sql);
			} catch (Throwable e) {
				log.error(
						"Problem changing the name in SWASM_IDENTIFIER for unit "
								+ unit.getName(), e);
			}
			sql = GroupRelation.createStatementForNameUpdate(unit.getSystemID(),
					"Unit", unit.getId(), unit.getName());
			try {
				seratioCon.executeUpdate(sql);
			} catch (Throwable e) {
				log
						.error(
								"Problem changing the name in SWAGM_RELATION for unit "
										+ unit.getName(), e);

			}
		}
	}

	/**
	 * Store unit
	 */
	public void storeUnit(IUnit iunit) throws BlueLineException {
		if (!(iunit instanceof Unit)) {
			throw new BlueLineException("Can only handle evITA Units.");
		}
		Unit unit = (Unit)iunit;
		boolean insert_mode = false;

		// Check parameters
		if ((unit.getSystemID() == null)
				|| (unit.getSystemID().trim().length() == 0)) {
			throw new BlueLineException("Cannot store unit without system ID");
		}
		if ((unit.getName() == null) || (unit.getName().trim().length() == 0)) {
			throw new BlueLineException("Cannot store unit without name");
		}

		// Create database INSERT or UPDATE statement
		StringBuffer sql;
		if ((unit.getId() != null) && (unit.getId().equals("0000") == false)
				&& (unit.getId().trim().length() != 0)) {
			// The unit has an id and hence was already stored in the database.
			sql = new StringBuffer("UPDATE ");
			sql.append("[1200]");
			sql.append(" SET ");
			sql.append("[90001202]");
			sql.append("=");
			sql.append(UserContainer.databaseString(unit.getSystemID()));

			sql.append(", ");
			sql.append("[90001203]");
			sql.append("=");
			sql.append(UserContainer.databaseString(unit.getName()));

			sql.append(", ");
			sql.append("[90001204]");
			sql.append("=");
			sql.append(UserContainer.databaseString(unit.getDescription()));

			sql.append(", ");
			sql.append("[90001205]");
			sql.append("=");
			sql.append((unit.getAttributes() != null) ? UserContainer
					.databaseString(unit.getAttributes()) : "null");

			sql.append(" WHERE ");
			sql.append("[90001201]");
			sql.append("=");
			sql.append(UserContainer.databaseString(unit.getId()));
			sql.append(" AND ");
			sql.append("[90001202]");
			sql.append("=");
			sql.append(UserContainer.databaseString(unit.getSystemID()));
		} else {
			// There is no ID for the unit. We have to create one to store
			// the unit into the database.
			String unitID = DBHandler.getNewId(seratioCon, "90001201");
			unit.setId(unitID);
			insert_mode = true;

			sql = new StringBuffer("INSERT INTO ");
			sql.append("[1200]");
			sql.append("(");
			sql.append(Unit.getAttributeList());
			sql.append(") VALUES (");
			sql.append(unit.getInsertAttributeList());
			sql.append(")");
		}

		// Save changes in database
		int res = seratioCon.executeUpdate(sql.toString());
		if (res != 1) {
			// Update of database failed.
			if (insert_mode)
				unit.setId(null);
			throw new BlueLineException("Changed " + res
					+ " units, expected 1.");
		}

		if (insert_mode) {
			// Insert unit into container
			insertUnitInContainer(unit);
		}

		// Update object accordingly
		if (!insert_mode)
			updateRelationNames(unit);
		unit.setNameChanged(false);

	}

}
