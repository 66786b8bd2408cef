package de.ralvilor.shared.seratio.elements;

import com.sytavia.blueline.security.IAccessIdentifier;

import de.ralvilor.bluelineimpl.evita.orga.impl.UserAttributesHandler;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * User row of table DEF_TABLE. The valid state, password change settings and counters are not
 * separate columns: they live in the UserAttributesHandler and are stored as the attributes column
 * string.
 */
public class DBBenutzer implements DBObjectInterface, Serializable
{
	private static final long serialVersionUID = -8191329592752463906L;

	/** Default table name */
	public static final String DEF_TABLE         = "[1000]";

	/** UserID column definition */
	public static final String COL_USERID        = "[90001001]";
	/** SystemID column definition */
	public static final String COL_SYSTEMID      = "[90001002]";
	/** Login column definition */
	public static final String COL_LOGIN         = "[90001003]";
	/** Password column definition */
	public static final String COL_PASSWORD      = "[90001004]";
	/** Lastname column definition */
	public static final String COL_LASTNAME      = "[90001005]";
	/** Firstname column definition */
	public static final String COL_FIRSTNAME     = "[90001006]";
	/** Description column definition */
	public static final String COL_DESCRIPTION   = "[90001007]";
	/** Attributes column definition */
	public static final String COL_ATTRIBUTES    = "[90001008]";
	/** LastPwdChangeTime column definition */
	public static final String COL_LASTLOGIN     = "[90001009]";

	private static Logger log = Logger.getLogger("de.ralvilor.shared.seratio.elements");
	/**
	 * SimpleDateFormat keeps mutable state and is not thread safe. Each instance holds its own, so
	 * one user object shared across threads needs outside locking.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/** ID of the user in the system */
	private String userID     = null;
	/** Unique SystemID */
	private String systemID   = null;
	/** Unique login */
	private String login      = null;
	/** Password */
	private String password   = null;
	/** Lastname */
	private String lastName   = null;
	/** Firstname */
	private String firstName  = null;
	/** User description */
	private String description = null;
	/** Date of the last password change */
	private Timestamp lastPwdChangeTime = null;
	private IAccessIdentifier accIdent = null;
	/**
	 * Replaced as a whole by setAttributes, setAttributeValues and clearAttributeFields.
	 * Supplemental attributes, counters and the valid state set earlier are lost at that point.
	 */
	private UserAttributesHandler uah = new UserAttributesHandler();

	/**
	 * Returns the access identifier for this entry.
	 *
	 * @return Returns the access identifier.
	 *
	 * @see #setAccessIdentifier(IAccessIdentifier)
	 */
	public IAccessIdentifier getAccessIdentifier()
	{
		return this.accIdent;
	}

	/**
	 * Sets the access identifier of this entry.
	 *
	 * @param accIdent Sets the access identifier.
	 *
	 * @see #getAccessIdentifier()
	 */
	public void setAccessIdentifier(IAccessIdentifier accIdent)
	{
		this.accIdent = accIdent;
	}

	/**
	 * Returns the attributes field.
	 *
	 * @return Returns the attributes field.
	 *
	 * @see #setAttributes(String)
	 */
	public String getAttributeField()
	{
		// Returns the same string as getAttributes, the form written to the attributes column.
		return this.uah.toString();
	}

	protected void clearAttributeFields()
	{
		this.uah = new UserAttributesHandler();
	}

	/**
	 * Set user id
	 * @param userID User id
	 */
	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	/**
	 * Returns the user id
	 * @return User id
	 */
	public String getUserID()
	{
		return this.userID;
	}

	/**
	 * Set system id
	 * @param systemID System id
	 */
	public void setSystemID(String systemID)
	{
		this.systemID = systemID;
	}

	/**
	 * Returns the system id
	 * @return System id
	 */
	public String getSystemID()
	{
		return this.systemID;
	}

	/**
	 * Set login
	 * @param login Login
	 */
	public void setLogin(String login)
	{
		this.login = login;
	}

	/**
	 * Returns the login
	 * @return Login
	 */
	public String getLogin()
	{
		return this.login;
	}

	/**
	 * Set password
	 * @param password Password
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Returns the password
	 * @return Password
	 */
	public String getPassword()
	{
		return this.password;
	}

	/**
	 * Set lastname
	 * @param lastName Lastname
	 */
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	/**
	 * Returns the Lastname
	 * @return Last name
	 */
	public String getLastName()
	{
		return this.lastName;
	}

	/**
	 * Set firstname
	 * @param firstName Firstname
	 */
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	/**
	 * Returns the firstname
	 * @return First name
	 */
	public String getFirstName()
	{
		return this.firstName;
	}

	/**
	 * Set description for the user
	 * @param description Description
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Returns the description
	 * @return Description
	 */
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Sets the extended attributes for the user.
	 *
	 * This methods parses the given attribute string and sets the corresponding fields.
	 *
	 * @param attributes The attributes string.
	 *
	 * @see #getAttributes()
	 */
	public void setAttributes(String attributes)
	{
		// Discards the previous handler, including any valid state or counters set on it before.
		this.uah = new UserAttributesHandler(attributes);
	}

	/**
	 * Returns the attributes string.
	 *
	 * @return Returns the attributes string.
	 *
	 * @see #setAttributes(String)
	 */
	public String getAttributes()
	{
		return this.uah.toString();
	}

	/**
	 * Set last password change time
	 * @param lastPwdChangeTime Last password change time
	 */
	public void setLastPWDChangeTime(Timestamp lastPwdChangeTime)
	{
		this.lastPwdChangeTime = lastPwdChangeTime;
	}

	/**
	 * Returns the last password change time
	 * @return Last password change time
	 */
	public Timestamp getLastPWDChangeTime()
	{
		return this.lastPwdChangeTime;
	}

	/**
	 * Sets the valid state
	 *
	 * @param isValid Valid
	 *
	 * @see #isValid()
	 */
	public void setValid(boolean isValid)
	{
		// Kept inside the attributes string, so it is persisted only through the attributes
		// column.
		this.uah.setIsValid(isValid);
	}

	/**
	 * Returns the valid state
	 *
	 * @return Returns the valid state.
	 *
	 * @see #setValid(boolean)
	 */
	public boolean isValid()
	{
		return this.uah.isValid();
	}

	/**
	 * Sets the password change permission.
	 *
	 * @param pwdChangeAllowed  true, if the user the password might be changed.
	 *                          false otherwise.
	 *
	 * @see #canChangePwd()
	 */
	public void setChangePwdAllowed(boolean pwdChangeAllowed)
	{
		this.uah.setPwdChangeAllowed(pwdChangeAllowed);
	}

	/**
	 * Returns the permission to change the password.
	 *
	 * @return Returns the permission to change the password.
	 *
	 * @see #setChangePwdAllowed(boolean)
	 */
	public boolean canChangePwd()
	{
		return this.uah.isPwdChangeAllowed();
	}

	/**
	 * Returns the current mode of password changing.
	 *
	 * @return Returns the current mode of password changing.
	 */
	public int getPwdMode()
	{
		return this.uah.getPwdmode();
	}

	/**
	 * Returns the value of the counter attribute.
	 *
	 * @return Returns the value of the counter attribute.
	 */
	public int getCounter()
	{
		return this.uah.getCounter();
	}

	/**
	 * Returns the number of logins since the last reset of the login counter
	 * @return The number of logins since the last reset of the login counter
	 */
	public int getCounterLogins()
	{
	    return this.uah.getLoginCounter();
	}

	/**
	 * Reset the login counter to zero
	 */
	public void resetLoginCounter()
	{
	    this.uah.setLoginCounter(0);
	}

	/**
	 * Inkrementiere den LoginCounter
	 */
    public void incLoginCounter()
    {
        // Stops at 999: from 998 the counter goes to 999 and stays there on later calls.
        if (this.uah.getLoginCounter() < 999)
        {
        	this.uah.setLoginCounter(this.uah.getLoginCounter() + 1);
        }
    }

	/**
	 * Returns the timetype of the user.
	 *
	 * @return Returns the timetype of the user.
	 */
	public int getTimeType()
	{
		return this.uah.getTimetype();
	}

	/**
	 * Returns all attributes in a sql format string
	 * @return All attributes in a sql format string
	 */
	public String toString()
	{
		return getInsertAttributeList();
	}

	/**
	 * Converts a string to a date object
	 *
	 * @param s Date string in format yyyyMMddHHmmss
	 *
	 * @return Date object or null, if an error occurs
	 */
	private Timestamp string2Date(String s)
	{
		// Any parse failure is logged and turned into null, so a malformed column loads as no
		// timestamp and does not throw.
		try
		{
			if(s == null || s.length() <= 0)
			{
				return null;
			}

			Date date = null;

			// Expects 14 digits in yyyyMMddHHmmss. SimpleDateFormat is lenient by default, so out
			// of range fields roll over instead of failing.
			date = dateFormat.parse(s);

			if(date == null)
			{
			   return null;
			}

			return new Timestamp(date.getTime());
		}
		catch (Exception e)
		{
			log.error("Exception occured", e);

			return null;
		}
	}

	/**
	 * Set all attributes by a given result set
	 *
	 * @param rs Result set
	 *
	 * @exception SQLException cannot get columns
	 */
	public void setAttributeValues(ResultSet rs) throws SQLException
	{
		// Reads nine columns by position in getAttributeList order. The attributes string is the
		// eighth column and the password change time the ninth.
		int index = 1;

		this.userID         = rs.getString(index++);
		this.systemID       = rs.getString(index++);
		this.login          = rs.getString(index++);
		this.password       = rs.getString(index++);
		this.lastName       = rs.getString(index++);
		this.firstName      = rs.getString(index++);
		this.description    = rs.getString(index++);
		String attributes = rs.getString(index++);
		// Parsing here means isValid, the counters and the supplemental attributes reflect the
		// stored string.
		this.uah            = new UserAttributesHandler(attributes);
		this.lastPwdChangeTime = string2Date(rs.getString(index++));
	}

	/**
	 * Returns all attributes formed in a sql insert string
	 *
	 * @return List of attributes in an sql insert string
	 */
	public String getInsertAttributeList()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(quote(this.userID));
		sb.append(", " + quote(this.systemID));
		sb.append(", " + quote(this.login));
		sb.append(", " + quote(this.password));
		sb.append(", " + quote(this.lastName));
		sb.append(", " + quote(this.firstName));
		sb.append(", " + quote(this.description));
		sb.append(", " + quote(this.uah.toString()));

		// Unlike the quoted fields, a missing time is written as SQL null. The pattern is the one
		// string2Date reads, so a value round trips to the second and drops milliseconds.
		if (this.lastPwdChangeTime == null)
		{
			sb.append(", null");
		}

		else
		{
			sb.append(", '" + this.dateFormat.format(this.lastPwdChangeTime) + "'");
		}

		return sb.toString();
	}

	/**
	 * Doubles embedded single quotes. A null field becomes the text 'null', not SQL NULL.
	 */
	private static String quote(String value)
	{
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Returns list of all columns
	 * @return List of all columns
	 */
	public static String getAttributeList()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(COL_USERID);
		sb.append(", " + COL_SYSTEMID);
		sb.append(", " + COL_LOGIN);
		sb.append(", " + COL_PASSWORD);
		sb.append(", " + COL_LASTNAME);
		sb.append(", " + COL_FIRSTNAME);
		sb.append(", " + COL_DESCRIPTION);
		sb.append(", " + COL_ATTRIBUTES);
		sb.append(", " + COL_LASTLOGIN);

		return sb.toString();
	}

	/**
	 * Add a supplemental attribute. If an attribute with the same key already exists in the
	 * list of supplemental attributes, then it will be overwritten.<p>
	 *
	 * @param key    The key of the new extended attribute. The key is case sensitive.
	 * @param value  The value for the new supplemental attribute.
	 * @return       Returns the value of the attribute with that name that
	 *               was overwritten or {@code null} if no attribute with this key was defined.
	 *
	 * @see #getSupplementalAttribute(String)
	 */
	public String addSupplementalAttribute(String key, String value)
	{
		// Goes to the current handler, so a later setAttributes or setAttributeValues drops this
		// value.
		return this.uah.addSupplementalAttribute(key, value);
	}

	/**
	 * Returns the supplemental attribute value for the given key.
	 *
	 * @param key   The key of the supplemental attribute that is searched for.
	 * @return      Returns the value for key {@code key} or {@code null} if
	 *              no such supplemental attribute was defined.
	 *
	 * @see #addSupplementalAttribute(String, String)
	 */
	public String getSupplementalAttribute(String key)
	{
		return this.uah.getSupplementalAttribute(key);
	}

}
