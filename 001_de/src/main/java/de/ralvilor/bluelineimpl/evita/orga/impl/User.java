/*
 * Holds one user row and converts it both ways: setAttributeValues reads a ResultSet whose columns
 * follow getAttributeList, and getInsertAttributeList renders the same fields back as a
 * comma-separated SQL value list in that order. Flags, counters, the mail address and free
 * key/value pairs live in a UserAttributesHandler, which is parsed from and serialized into the
 * single attribute column. Password expiry and change rules come from an attached UserPasswordInfo
 * when one is set, and otherwise from the handler's mode, counter and time type. getKey returns
 * the lookup keys selected by the CONT_ constants.
 */
package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUser;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import de.ralvilor.bluelineimpl.evita.orga.interfaces.ISystemMember;
import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class User implements ISeratioTableAccess, IContainerEntry, IUser, ISystemMember
{
    public static final String DEF_TABLE = "[1000]";

    /**
     * Bracketed column identifiers used when building SQL; NAME_COL_USERID is the user ID column
     * without brackets.
     */
    public static final String COL_USERID = "[90001001]";
    public static final String NAME_COL_USERID = "90001001";
    public static final String COL_SYSTEMID = "[90001002]";
    public static final String COL_LOGIN = "[90001003]";
    public static final String COL_PASSWORD = "[90001004]";
    public static final String COL_LASTNAME = "[90001005]";
    public static final String COL_FIRSTNAME = "[90001006]";
    public static final String COL_DESCRIPTION = "[90001007]";
    public static final String COL_ATTRIBUTES = "[90001008]";
    public static final String COL_LASTLOGIN = "[90001009]";
    private static Logger  log = Logger.getLogger("de.ralvilor.bluelineimpl.evita.orga.impl.User");
    /**
     * Selectors accepted by getKey.
     */
    public static final int CONT_SYSID_ID = 0;
    public static final int CONT_SYSID = 1;

    /**
     * Fourteen-digit year-to-second format used for the ninth column, both when string2Date reads
     * it and when getInsertAttributeList writes it.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private String userID = null;
    private String systemID = null;
    private String login = null;
    private String password = null;
    private String lastName = null;
    private String firstName = null;
    private String description = null;
    private Timestamp            lastPwdChangeTime = null;

    private ISystem system = null;

    private UserPasswordInfo userPasswordInfo = null;
    private IAccessIdentifier       accIdent = null;
    /**
     * Holds every attribute-column value. setAttributes, setAttributeValues and
     * clearAttributeFields replace it wholesale, so earlier flags and counters are discarded at
     * that point.
     */
    private UserAttributesHandler uah=new UserAttributesHandler();
    
    /**
     * Set only by setLogin or setLoginNameChanged; loading from a ResultSet leaves it as it is.
     */
    private boolean loginNameChanged = false;

    public User() {}

    public User(ResultSet rs) throws SQLException
    {
        setAttributeValues(rs);
    }


    public IAccessIdentifier getAccessIdentifier() { return accIdent; }

    public void setAccessIdentifier(IAccessIdentifier accIdent) { this.accIdent = accIdent; }

    /**
     * A user has no parent access sources, so this returns a new empty array.
     */
    public IAccessIdentifierSource[] getAccessIdentifierParents() { return new IAccessIdentifierSource[0]; }


    public String getAttributeField()
    {
        return uah.toString();
    }

    public String addSupplementalAttribute(String key, String value)
    {
        String s = uah.addSupplementalAttribute(key, value);
        return s;
    }

    public String getSupplementalAttribute(String key)
    {
        return uah.getSupplementalAttribute(key);
    }
    
    /**
     * Replaces the handler with a default one: valid, password change allowed, all counters 0,
     * empty mail address and no supplemental pairs.
     */
    protected void clearAttributeFields()
    {
        uah = new UserAttributesHandler();
    }
    
    public void setId(String userID)
    {
        this.userID = userID;
    }

    public String getId()
    {
        return userID;
    }

    public ISystem getSystem() { return system; }


    public String getGUID() { return getId(); }

    public String getType() { return "Person"; }


    /**
     * A null system clears the reference but keeps the previous systemID.
     */
    public void setSystem(ISystem system)
    {
        this.system = system;
        if (system != null) systemID = system.getId();
    }

    public String getSystemID()
    {
        return systemID;
    }

    public void setLogin(String login)
    {
        this.login = login;
        loginNameChanged = true;
    }

    public String getLogin()
    {
        return login;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Parses the serialized attribute string into a new handler; null gives a handler holding the
     * defaults.
     */
    public void setAttributes(String attributes)
    {
        uah= new UserAttributesHandler(attributes);
    }

    public String getAttributes()
    {
        return getAttributeField();
    }

    public void setLastPWDChangeTime(Timestamp lastpwdchangetime)
    {
        lastPwdChangeTime = lastpwdchangetime;
    }

    public Timestamp getLastPWDChangeTime()
    {
        return lastPwdChangeTime;
    }

    public void setValid(boolean isValid)
    {
        uah.setIsValid(isValid);
    }

    public boolean isValid()
    {
        return uah.isValid();
    }
    public void setChangePwdAllowed(boolean allow)
    {
        uah.setPwdChangeAllowed(allow);
    }
    
    /**
     * When a UserPasswordInfo is attached, only its lifespan unit decides and the handler flag is
     * ignored. Otherwise the handler flag decides, and parsing a CT value of 1 turns that flag
     * off.
     */
    public boolean canChangePassword()
    {
        // lifespan unit 4 disables password changes
        if (userPasswordInfo != null)
            return userPasswordInfo.getPasswordLifespanUnit() != 4;
        else
        return uah.isPwdChangeAllowed();
    }
    
    public int getPwdMode()
    {
        return uah.getPwdmode();
    }
    
    public void setPwdMode(int value)
    {
        uah.setPwdmode(value);
    }
    
    public int getCounter()
    {
        return uah.getCounter();        
    }

    public void setCounter(int value)
    {
        uah.setCounter(value);
    }
    
    public int getCounterLogins()
    {
        return uah.getLoginCounter();        
    }
        
    public void resetLoginCounter()
    {
        uah.setLoginCounter(0);
    }
    
    /**
     * Caps the counter at 999: from 998 it becomes 999, and further calls leave it there.
     */
    public void incLoginCounter()
    {
        if(uah.getLoginCounter()<999)
            uah.setLoginCounter(uah.getLoginCounter()+1);
    }
    
    public int getTimeType()
    {
        return uah.getTimetype();       
    }
    
    public void setTimeType(int value)
    {
        uah.setTimetype(value);
    }
    
    /**
     * Returns the SQL value list, not a readable description.
     */
    public String toString()
    {
        return getInsertAttributeList();
    }

    /**
     * Null or empty input gives null. Text that does not match dateFormat is logged and also gives
     * null, so callers cannot tell a parse failure from a missing value.
     */
    private Timestamp string2Date(String tmpStr)
    {
        try
        {
            if (tmpStr == null || tmpStr.length() <= 0) return null;
            
            Date    tmpDate = null;

            tmpDate = dateFormat.parse(tmpStr);
            if(tmpDate==null) return null;
            return new Timestamp(tmpDate.getTime());
        }
        catch(Exception e)
        {
            log.error("Exception occured",e);
        }
        
        return null;
    }

    /**
     * Reads columns 1 to 9 by position, so the query must select them in getAttributeList order.
     * The ninth column, listed as COL_LASTLOGIN, fills lastPwdChangeTime. loginNameChanged and the
     * attached system are not touched.
     */
    public void    setAttributeValues( ResultSet rs ) throws SQLException
    {
        int index = 1;

        userID              = rs.getString(index++);
        systemID            = rs.getString(index++);
        login               = rs.getString(index++);
        password            = rs.getString(index++);
        lastName            = rs.getString(index++);
        firstName           = rs.getString(index++);
        description         = rs.getString(index++);
        String attributes   = rs.getString(index++);
        uah  = new UserAttributesHandler(attributes);
        lastPwdChangeTime   = string2Date(rs.getString(index++));
    }

    /**
     * Emits values in the same order as getAttributeList. IDs and the attribute field go through
     * quoteLiteral, name fields through UserContainer.databaseString and the password through
     * UserContainer.passwordString. A null change time becomes the SQL keyword null; otherwise it
     * is written as a quoted dateFormat string.
     */
    public String getInsertAttributeList()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(quoteLiteral(userID));
        sb.append(", " + quoteLiteral(systemID));
        sb.append(", " + UserContainer.databaseString(login));
        sb.append(", " + UserContainer.passwordString(password));
        sb.append(", " + UserContainer.databaseString(lastName));
        sb.append(", " + UserContainer.databaseString(firstName));
        sb.append(", " + UserContainer.databaseString(description));

        sb.append(getAttributeField()!=null ? ", "+quoteLiteral(getAttributeField()) : ", null");

        if(lastPwdChangeTime==null)
            sb.append(", null");
        else
            sb.append(", '" + dateFormat.format(lastPwdChangeTime) + "'");

        return sb.toString();
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside, so a'b becomes 'a''b'.
     * Because of String.valueOf, null becomes the quoted text 'null'.
     */
    private static String quoteLiteral(String value)
    {
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            if (ch == '\'') sb.append('\'');
            sb.append(ch);
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * Column list matching the read order of setAttributeValues and the value order of
     * getInsertAttributeList.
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
     * CONT_SYSID_ID gives systemID and GUID joined by an underscore, so system S1 and user U7 give
     * S1_U7. CONT_SYSID gives systemID alone, and any other selector gives null.
     */
    public String getKey(int container)
    {
        switch (container) {
            case CONT_SYSID_ID: {
                return createKey(systemID, getGUID());
            }
            case CONT_SYSID: {
                return systemID;
            }
        }

        return null;
    }

    /**
     * Plain string concatenation, so a null part appears as the text null.
     */
    public static String createKey(String sysID, String id)
    {
        return sysID + "_" + id;
    }
    /**
     * Adds the handler counter in the unit chosen by the time type: 0 days, 1 weeks, 2 months, 3
     * years. For example, counter 3 with type 2 gives three months after d. Any other type returns
     * d unchanged.
     */
    private Date getExpireDate(Date d)
    {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);
        
        switch(getTimeType())
        {
        case 0: c.add(Calendar.DAY_OF_YEAR, uah.getCounter());
                    break;
        case 1: c.add(Calendar.WEEK_OF_YEAR, uah.getCounter());
                    break;
        case 2: c.add(Calendar.MONTH, uah.getCounter());
                    break;
        case 3: c.add(Calendar.YEAR, uah.getCounter());
                    break;
        }
        return c.getTime();
    }
    
    /**
     * The checks run in order and the first one that applies decides: login-count lifespans, then
     * date lifespans from UserPasswordInfo, then the handler's password mode. An attached
     * UserPasswordInfo that has no change date and no login-count unit falls through to the
     * handler.
     */
    public boolean isPasswordExpired(UserPasswordInfo defaultPasswordInfo)
    {
        // lifespan unit 6: lifespan counts successful logins
      	if (userPasswordInfo != null && userPasswordInfo.getPasswordLifespanUnit() == 6)
    	{
    		int nr_logins = userPasswordInfo.getNumberSuccesfulLogins();
    		int lifespan = userPasswordInfo.getPasswordLifespan();
    		// For example, 10 successful logins against a lifespan of 10 counts as expired.
    		return nr_logins >= lifespan;
    	}
        // lifespan unit 5: use the lifespan of the default password info
        else if (userPasswordInfo != null && userPasswordInfo.getPasswordLifespanUnit() == 5 &&
                 defaultPasswordInfo != null && defaultPasswordInfo.getPasswordLifespanUnit() == 6)
    	{
    		// Compares the user's own login count against the default's lifespan.
    		int nr_logins = userPasswordInfo.getNumberSuccesfulLogins();
    		int lifespan = defaultPasswordInfo.getPasswordLifespan();
    		return nr_logins >= lifespan;
    	}
    	else if (userPasswordInfo != null && userPasswordInfo.getLastPasswordChangeDate() != null)
    	{
    		GregorianCalendar c = new GregorianCalendar();
    		c.setTime(userPasswordInfo.getLastPasswordChangeDate());
    		switch(userPasswordInfo.getPasswordLifespanUnit())
    		{
    		// Units 0 and 4 never expire.
    		case 0:
    		case 4:
    			return false;
    		case 1: 
    		{
    			c.add(Calendar.DAY_OF_YEAR, userPasswordInfo.getPasswordLifespan());    					
    			break;
    		}
    		case 2:
    		{
    			c.add(Calendar.MONTH, userPasswordInfo.getPasswordLifespan());
    			break;
    		}
    		case 3:
    		{
    			c.add(Calendar.YEAR, userPasswordInfo.getPasswordLifespan());
    			break;
    		}
    		case 5:
    		{
				// Unit 5 borrows the default info's unit and lifespan, but only for units 1 to 3;
				// any other default unit, or a missing default, means not expired. The lifespan
				// still counts from this user's own change date.
				if (defaultPasswordInfo != null)
				{
		    		switch(defaultPasswordInfo.getPasswordLifespanUnit())
		    		{
		    		case 1:
		    		{
		    			c.add(Calendar.DAY_OF_YEAR, defaultPasswordInfo.getPasswordLifespan());    					
		    			break;
		    		}
		    		case 2:
		    		{
		    			c.add(Calendar.MONTH, defaultPasswordInfo.getPasswordLifespan());
		    			break;
		    		}
		    		case 3:
		    		{
		    			c.add(Calendar.YEAR, defaultPasswordInfo.getPasswordLifespan());
		    			break;
		    		}
		    		default:
		    			return false;
		    		}
				}
				else
					return false;
				break;
    		}
    		// Any other unit leaves the calendar at the change date itself, so the result is true
    		// as soon as that date is in the past.
    		default:
    			break;
    		}
    		if(c.getTime().before(new Date())) return true;
    		return false;
    	}

    	// Fallback when no UserPasswordInfo decided. Mode 2 expires when the login counter reaches
    	// the counter, for example LC 5 against CA 5. Mode 3 adds the counter, in the time-type
    	// unit, to lastPwdChangeTime. Every other mode, and mode 3 without a change time, gives
    	// false.
    	switch(uah.getPwdmode())
        {
        default:
        case 0: return false;
        case 1: return false;
        case 2: return uah.getLoginCounter()>=uah.getCounter();
        case 3: Timestamp lastpwdchange=getLastPWDChangeTime();
              if(lastpwdchange!=null)
              {
                    Date expiredate=getExpireDate(lastpwdchange);
                    return expiredate.before(new Date());
              }
        }
        return false;
    }

    /**
     * Uses the attached UserPasswordInfo's password when present, ignoring this user's own
     * password field.
     */
    public boolean isPasswordEmpty()
    {
        String pwd;
        if (userPasswordInfo != null)
            pwd = userPasswordInfo.getPassword();
        else
            pwd = getPassword();

        return pwd == null || pwd.length() == 0;
    }

    public UserPasswordInfo getUserPasswordInfo()
    {
        return userPasswordInfo;
    }
    public void setUserPasswordInfo(UserPasswordInfo pwi)
    {
        userPasswordInfo = pwi;
    }

    /**
     * Reads the MA attribute, which the handler keeps Base64-decoded in memory.
     */
    public String getEMailAddress() {

    	return getSupplementalAttribute("MA");
    }

    /**
     * Gives null when no UserPasswordInfo is attached.
     */
    public Date getLastLoginDate() {
        return (userPasswordInfo != null) ? userPasswordInfo.getLastLoginDate() : null;
    }

    protected boolean isLoginNameChanged() { return loginNameChanged; }
    protected void setLoginNameChanged(boolean loginNameChanged) { this.loginNameChanged = loginNameChanged; }

}
