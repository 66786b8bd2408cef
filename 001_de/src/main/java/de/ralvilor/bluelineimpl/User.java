/*
 * Wraps a DBBenutzer record as an IUser, passing identity, password and attribute reads through to
 * it while keeping the role list, current role and groups in memory. When a UserPasswordInfo is
 * supplied, canChangePassword, isPasswordExpired, isPasswordEmpty and getLastLoginDate read it
 * before, or instead of, the record's own fields. The current role and the groups together become
 * the access identifier parents used for security checks. Call setRoleList before relying on
 * getCurrRole, since only that method or setCurrRole assigns a current role.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IGroup;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUser;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import de.ralvilor.bluelineimpl.evita.orga.impl.UserPasswordInfo;
import de.ralvilor.shared.seratio.elements.DBBenutzer;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class User implements IUser
{
   /**
    * Backing record; most getters read it without a null check, and only getDescription guards
    * against null.
    */
   private DBBenutzer ben = null;
   private ITASystem system = null;
   /**
    * Never empty once setRoleList has run, because a null or empty input is replaced by a single
    * NoRole.
    */
   private IRole[] roleList;
   /**
    * Stays null until setRoleList or setCurrRole is called; setRoleList points it at the first
    * role.
    */
   private IRole currRole;
   private IGroup[] groups;
	/**
	 * Optional password policy data; when it is null, password checks fall back to the counters
	 * and modes on ben.
	 */
	private UserPasswordInfo userPasswordInfo;

   public User(DBBenutzer ben, ITASystem system, UserPasswordInfo pwi)
   {
      super();
      this.ben = ben;
      this.system = system;
		userPasswordInfo = pwi;
   }

	public DBBenutzer getBen()
	{
		return ben;
	}
	public void setBen(DBBenutzer ben)
	{
		this.ben = ben;
	}
   
   public IRole[] getRoleList()
   {
      return roleList;
   }

   public void setRoleList(IRole[] roleList)
   {
      // Example: setRoleList(null) or an empty array yields a one-element list holding a NoRole
      // for this user's system, so index 0 below exists.
      if (roleList==null || roleList.length==0)
         this.roleList = new IRole[] {new NoRole(getSystem())};
      else
         this.roleList = roleList;
      // This replaces any role chosen earlier through setCurrRole.
      currRole = this.roleList[0];
   }

   public IRole getCurrRole()
   {
      return currRole;
   }
   public void setCurrRole(IRole currRole)
   {
      this.currRole = currRole;
   }

   public String getLogin()
   {
      return ben.getLogin();
   }

   public String getLastName()
   {
      return ben.getLastName();
   }

   public String getFirstName()
   {
      return ben.getFirstName();
   }

   public String getId()
   {
      return ben.getUserID();
   }
   

   public ISystem getSystem()
   {
      return system;
   }
      
	public boolean canChangePassword()
	{
		//lifespan unit 4 means the password may not be changed
		if (userPasswordInfo != null)
			return userPasswordInfo.getPasswordLifespanUnit() != 4;
		else
			return ben.canChangePwd();
	}

   /**
    * Adds ben's counter to the given date, in the unit chosen by its time type. Example: type 1
    * with counter 2 moves the date two weeks later. A time type outside 0 to 3 returns the date
    * unchanged.
    */
   private Date getExpireDate(Date lastLogin)
   {
      GregorianCalendar c = new GregorianCalendar();
      c.setTime(lastLogin);
      switch(ben.getTimeType())
      {  
      case 0 : //day
         c.add(Calendar.DAY_OF_YEAR,ben.getCounter());
         break;
      case 1 : //week
         c.add(Calendar.WEEK_OF_YEAR,ben.getCounter());
         break;
      case 2 : //month
         c.add(Calendar.MONTH,ben.getCounter());
         break;
      case 3 : //year
         c.add(Calendar.YEAR,ben.getCounter());
         break;
      }
      return c.getTime();
   }
   
   /**
    * The branches are tried in order: per-user login-count mode (unit 6), then user-defined unit 5
    * with a login-count default, then a time-based lifespan from the last change date, then the
    * record's own password mode. Example: unit 6, lifespan 10 and 10 successful logins gives true.
    */
   public boolean isPasswordExpired(UserPasswordInfo defaultPasswordInfo)   
   {
		if (userPasswordInfo != null && userPasswordInfo.getPasswordLifespanUnit() == 6)
		{
			//Login mode, unlimited in time
			int nr_logins = userPasswordInfo.getNumberSuccesfulLogins();
			int lifespan = userPasswordInfo.getPasswordLifespan();
			//Here we do a >=, so we should check this immediately after increasing the number of logins
			return (nr_logins >= lifespan);			
		}
		else if (userPasswordInfo != null && userPasswordInfo.getPasswordLifespanUnit() == 5
				&& defaultPasswordInfo != null && defaultPasswordInfo.getPasswordLifespanUnit() == 6)
		{
			//if the user is set to 'user defined' and the default is login mode, we read the lifespan from the default info
			int nr_logins = userPasswordInfo.getNumberSuccesfulLogins();
			int lifespan = defaultPasswordInfo.getPasswordLifespan();
			//Here we do a >=, so we should check this immediately after increasing the number of logins
			return (nr_logins >= lifespan);						
		}
		else if (userPasswordInfo != null && userPasswordInfo.getLastPasswordChangeDate() != null)
      {
		   GregorianCalendar c = new GregorianCalendar();
		   c.setTime(userPasswordInfo.getLastPasswordChangeDate());
		   //Here we start time-based
			switch (userPasswordInfo.getPasswordLifespanUnit())
			{
			// Units 0 and 4 never expire by time. An unlisted unit leaves c at the change date, so
			// the password counts as expired as soon as that date is in the past.
			case 0:
			case 4:
				return false;
			case 1: //days
				c.add(Calendar.DAY_OF_YEAR, userPasswordInfo.getPasswordLifespan());
				break;
			case 2: //months
				c.add(Calendar.MONTH, userPasswordInfo.getPasswordLifespan());
				break;
			case 3: //years
				c.add(Calendar.YEAR, userPasswordInfo.getPasswordLifespan());
				break;
			case 5:
				//If the user is set to 'user defined', we read the defaultPasswordInfo data
				//if that is set to days or months or years, we make the same calculation as above ...
				if (defaultPasswordInfo != null)
				{
					switch (defaultPasswordInfo.getPasswordLifespanUnit())
					{
					case 1:
						c.add(Calendar.DAY_OF_YEAR, defaultPasswordInfo.getPasswordLifespan());
						break;
					case 2:
						c.add(Calendar.MONTH, defaultPasswordInfo.getPasswordLifespan());
						break;
					case 3:
						c.add(Calendar.YEAR, defaultPasswordInfo.getPasswordLifespan());
						break;
					// Any other default unit, such as 0 or 4, imposes no time limit.
					default:
						return false;
					}
				} else 
					return false;
				break;
			}
	      // Expired only when the computed end lies strictly before now, so a lifespan of 0
	      // expires the password just after the change.
	      if (c.getTime().before(new Date()))
	         return true;
	      else
	         return false;
      }
      else
      {
		   // This is the mode stored on the record itself, used when there is no UserPasswordInfo
		   // or it has no change date.
		   switch(ben.getPwdMode())
		   {
		   case 0 : //standard
		      return false;
		   case 1 : //multi-edit
		      return false;
			case 2 : //number of logins
			   // Example: counter 5 with 5 counted logins gives true, the same >= rule as the
			   // login mode above.
			   return ben.getCounterLogins()>=ben.getCounter();
		   case 3 : //valid until a given date
		      Timestamp timestamp = ben.getLastPWDChangeTime();
		      // Without a recorded change time, the switch ends at the final false.
		      if (timestamp!=null)
		      {
		         Date expiredate = getExpireDate(timestamp);
		         return expiredate.before(new Date());
		      }
		      break;
		   }
      }
      return false;
   }
   
   /**
    * A null or blank value in UserPasswordInfo falls back to the record's password. Only that
    * fallback gets the plain length test, so a record password made of spaces counts as set.
    */
   public boolean isPasswordEmpty()
   {
	   String pwd = null;
	   if (userPasswordInfo != null)
			pwd=userPasswordInfo.getPassword();
	   if (pwd == null || pwd.trim().length()==0)
	   		pwd=getPassword();
       return (pwd==null || pwd.length() == 0);
   }

   protected ITASystem getITASystem()
   {
      return system;
   }

   public String getPassword()
   {
      return ben.getPassword();
   }
   protected String getAttributeField()
   {
      return ben.getAttributeField();
   }
   
	public void incLoginCounter()
	{
		ben.incLoginCounter();
	}
   
   protected void resetLoginCounter()
   {
      ben.resetLoginCounter();
   }
   
   public IAccessIdentifier getAccessIdentifier()
   {
      return ben.getAccessIdentifier();
   }

   /**
    * The current role comes first, then each group in order. Returns null rather than an empty
    * array when there is neither a role nor a group.
    */
   public IAccessIdentifierSource[] getAccessIdentifierParents()
   {
      Vector v = new Vector();
      if (currRole!=null)
         v.addElement(currRole);
      if (getGroups()!=null)
      {
         for (int i=0; i<groups.length; i++)
         {
            v.addElement(groups[i]);
         }
      }
      IAccessIdentifierSource[] accessIdentifierParents =
         new IAccessIdentifierSource[v.size()];
      v.copyInto(accessIdentifierParents);
      if (accessIdentifierParents.length==0)
         return null;
      return accessIdentifierParents;
   }

   public String getSystemID()
   {
      return system.getId();
   }
   
   public IGroup[] getGroups()
   {
      return groups;
   }
   public void setGroups(IGroup[] groups)
   {
      this.groups = groups;
   }
   
   /**
    * The GUID is the same value as getId, the record's user ID.
    */
   public String getGUID()
   {
      return getId();
   }


/* (non-Javadoc)
 * @see com.sytavia.blueline.IUser#getType()
 */
public String getType() {
	//we know nothing about special types, so its a Person
	return "Person";
}

public String addSupplementalAttribute(String identifier, String value) {
	return ben.addSupplementalAttribute(identifier, value);
}

public String getSupplementalAttribute(String identifier) {
	return ben.getSupplementalAttribute(identifier);
}

/**
 * The email address is held as the supplemental attribute under the key MA.
 */
public String getEMailAddress() {
	return ben.getSupplementalAttribute("MA");
}


/* (non-Javadoc)
 * @see com.sytavia.blueline.IUser#getLastLoginDate()
 */
public Date getLastLoginDate() {
	// Null when no UserPasswordInfo was supplied; the record is not consulted here.
	if (userPasswordInfo != null)
		return userPasswordInfo.getLastLoginDate();
	return null;
}

public String getDescription()
{
	if (ben != null)
		return ben.getDescription();
	return null;
}
}
