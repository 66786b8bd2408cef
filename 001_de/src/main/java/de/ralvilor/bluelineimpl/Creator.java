/*
 * Supplies creator identity to the blueline API. The system, unit, role and user IDs come from a
 * UserDescription, and the filing template ID and version come from an ArchivMaskDescription; both
 * are passed once to the constructor.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.ICreator;

import de.ralvilor.shared.archiv.ArchivMaskDescription;
import de.ralvilor.shared.archiv.UserDescription;

/**
 * @see de.ralvilor.shared.archiv.ArchivMaskDescription
 *
 */
public class Creator implements ICreator {

	/**
	 * Either reference may be null, and each getter then returns null instead of throwing.
	 */
	private UserDescription user;
	private ArchivMaskDescription mask;

	public Creator(UserDescription user, ArchivMaskDescription mask) {
		this.user = user;
		this.mask = mask;
	}

	/**
	 * @see com.sytavia.blueline.ICreator#getSystemID()
	 */
	public String getSystemID() {
	  return user == null ? null : user.getSystemID();
	}

	/**
	 * @see com.sytavia.blueline.ICreator#getUnitID()
	 */
	public String getUnitID() {
	  return user == null ? null : user.getUnitID();
	}

	/**
	 * @see com.sytavia.blueline.ICreator#getRoleID()
	 */
	public String getRoleID() {
	  return user == null ? null : user.getRoleID();
	}

	/**
	 * @see com.sytavia.blueline.ICreator#getUserID()
	 */
	public String getUserID() {
	  return user == null ? null : user.getUserID();
	}

	/**
	 * @see com.sytavia.blueline.ICreator#getFilingTemplateID()
	 */
	public String getFilingTemplateID() {
	  // Template data depends only on the mask, so a null user still yields template values.
	  return mask == null ? null : mask.getTemplateID();
	}

	/**
	 * @see com.sytavia.blueline.ICreator#getFilingTemplateVersion()
	 */
	public String getFilingTemplateVersion() {
	  return mask == null ? null : mask.getTemplateVersion();
	}
}
