/*
 * Session subclass built from plain system, unit, role and user IDs. All three of its password
 * methods throw NotImplementedException, and it adds a getter for the inherited user description.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.NotImplementedException;

import de.ralvilor.shared.archiv.UserDescription;

/**
 * @see de.ralvilor.bluelineimpl.Session
 *
 */
public class DummySession extends Session {
	
	
	/**
	 * Constructor
	 */
	public DummySession(String systemID, String unitID, String roleID, String userID) {
	   // All four IDs are passed unchanged to the Session constructor.
	   super(systemID, unitID, roleID, userID);
	}
	
	/**
	 * @see com.sytavia.blueline.ISession#changePassword(String, String)
	 */
	public boolean changePassword(String oldPwd, String newPwd) throws BlueLineException {
        // Callers must be ready for this exception on any password call to this session type.
        throw new NotImplementedException("changePassword is not implemented in DummySession.");
	}

	/**
	 * @see com.sytavia.blueline.ISession#isPasswordExpired()
	 */
	public boolean isPasswordExpired() throws BlueLineException {
        throw new NotImplementedException("isPasswordExpired is not implemented in DummySession.");
	}

	/**
	 * @see com.sytavia.blueline.ISession#canChangePassword()
	 */
	public boolean canChangePassword() throws BlueLineException {
        throw new NotImplementedException("canChangePassword is not implemented in DummySession.");
	}
	/**
	 * @return UserDescription
	 */
	public UserDescription getUserDescription() {
		// Reads the userDesc field inherited from Session; this class never assigns it.
		return this.userDesc;
	}

}
