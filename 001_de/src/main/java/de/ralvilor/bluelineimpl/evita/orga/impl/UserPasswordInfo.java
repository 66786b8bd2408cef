/*
 * Holds one user's password and login record for one system, turns the record's text columns into
 * typed fields, and builds SQL text to write it back. Reading goes through setAttributeValues,
 * which takes 19 columns by position, in the order getAttributeList names them, and parses each
 * through a private or public String setter. Writing uses getAttributeList with
 * getInsertAttributeList for an insert, or getUpdateSqlString for an update of a subset of columns
 * keyed by user id and system id. Lifespans are held as a unit code plus a count, and getLifespan
 * and lifespanString convert them between the two-field and the text form. The isNew flag marks a
 * record built in memory until setSaved is called.
 */
package de.ralvilor.bluelineimpl.evita.orga.impl;

import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UserPasswordInfo {

	/**
	 * Placed verbatim after UPDATE in getUpdateSqlString.
	 */
	public static final String DEF_TABLE = "[1500]"; //blue seratio table name

	/**
	 * Column names in the order getAttributeList lists them and setAttributeValues reads them; the
	 * two internal columns further down appear in neither list.
	 */
	public static final String COL_USERID = "[90001501]";
	public static final String COL_SYSTEMID = "[90001502]";
	public static final String COL_PWD = "[90001503]";
	public static final String COL_PWD_FORMAT = "[90001504]";
	public static final String COL_MIN_PWD_LENGTH = "[90001505]";
	public static final String COL_IS_INITIAL_PWD = "[90001506]";
	public static final String COL_IS_USER_LOCKED = "[90001507]";
	public static final String COL_NO_FAILED_LOGINS = "[90001508]";
	public static final String COL_MAX_NO_FAILED_LOGINS = "[90001509]";
	public static final String COL_CREATION_DATE = "[90001510]";
	public static final String COL_LAST_PWD_CHANGE_DATE = "[90001511]";
	public static final String COL_LAST_LOGIN = "[90001512]";
	public static final String COL_PWD_LIFESPAN = "[90001513]";
	public static final String COL_USER_LIFESPAN = "[90001514]";
	public static final String COL_MAX_PERIOD_AFTER_LOGIN = "[90001515]";
	public static final String COL_USER_MUST_CHANGE_PWD = "[90001516]";
	public static final String COL_PWD_ENCRYPTION = "[90001517]";
	public static final String COL_NO_ENTRIES_PWD_HISTORY = "[90001518]";
	public static final String COL_NO_SUCCESFUL_LOGINS = "[90001519]";
	public static final String COL_UNUSED_DELETED = "[90001598]"; //interne Nutzung, nicht verwenden!!!
	public static final String COL_UNUSED_UPDATEDATE = "[90001599]"; //interne Nutzung, nicht verwenden!!!

	/**
	 * Unit codes for the lifespan fields; lifespanString compares against the literals 1 to 6, so
	 * a changed value here must be changed there too. UNIT_NONE equals the 0 that the unit getters
	 * return when no unit is set.
	 */
	public static final int UNIT_DAYS = 1;
	public static final int UNIT_MONTHS = 2;
	public static final int UNIT_YEARS = 3;
	public static final int UNIT_UNLIMITED = 4;
	public static final int UNIT_DEFAULT = 5;
	public static final int UNIT_LOGINS = 6;
	public static final int UNIT_NONE = 0;
	
	/**
	 * Boxed forms for the setters that take an Integer, such as setPasswordLifespanUnit.
	 */
	public static final Integer IUNIT_DAYS =  new Integer(UNIT_DAYS);
	public static final Integer IUNIT_MONTHS =  new Integer(UNIT_MONTHS);
	public static final Integer IUNIT_YEARS =  new Integer(UNIT_YEARS);
	public static final Integer IUNIT_UNLIMITED =  new Integer(UNIT_UNLIMITED);
	public static final Integer IUNIT_NONE =  new Integer(UNIT_NONE);
	public static final Integer IUNIT_DEFAULT =  new Integer(UNIT_DEFAULT);
	public static final Integer IUNIT_LOGINS =  new Integer(UNIT_LOGINS);


	/**
	 * Count stored together with the unlimited unit when the text is "N".
	 */
	private static final Integer IVALUE_ZERO =  new Integer(0);

    /**
     * Marker text written for the password format and for lifespans on new records; getLifespan
     * maps it to UNIT_DEFAULT with count 0, and lifespanString writes it back quoted. defaultInt,
     * -1, is the count new records start with.
     */
    private 	static final String defaultString 			= "<default>";
    private     static final Integer defaultInt 			= new Integer(-1);

	/**
	 * Pattern of four-digit year, then month, day, hour, minute and second with no separators,
	 * applied in the default time zone. SimpleDateFormat is not thread-safe, and this per-instance
	 * formatter serves both parsing and formatting, so one instance must not be used by several
	 * threads at once.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");

	private String  userId;
	private String 	systemId;
	private String 	password;
	private String 	passwordFormat;
	private Integer minPasswordLength;
	private Boolean	initialPassword;
	private Boolean	locked;
	private Integer	numberOfFailedLogins;
	private Integer maxNumberOfFailedLogins;
	private Date creationDate;
	private Date lastPasswordChangeDate;
	private Date lastLoginDate;
	/**
	 * Each lifespan is a pair: a UNIT_ code and a count in that unit. For unlimited and default
	 * the count is 0.
	 */
	private Integer		 passwordLifespanUnit;
	private Integer 	 passwordLifespan;
	private Integer 	 userLifespanUnit;
	private Integer 	 userLifespan;
	private Integer 	 maxPeriodAfterLoginUnit;
	private Integer 	 maxPeriodAfterLogin;
	private Boolean userMustChangePassword;
	private String passwordEncryption;
	private Integer numberEntriesPasswordHistory;
	private Integer numberSuccesfulLogins;

	/**
	 * True only after the connection constructor; the ResultSet constructor sets it false and the
	 * no-argument constructor leaves the false default.
	 */
	private boolean isNew;

	/**
     * INITIAL ERSTELLUNG EINES USER_PWD_INFO-VEKTORS
     * 
	 * @param rs
     * @throws SQLException
     */
	public UserPasswordInfo(ResultSet rs) throws SQLException {
		// Reads the cursor's current row, so the caller must have positioned it and selected the
		// columns in getAttributeList order.
		setAttributeValues(rs);
		isNew = false;
	}

	/**
	 * Leaves every field null, so the getters return their fallback values until setters are
	 * called.
	 */
	public UserPasswordInfo() {
	}
	
    /**
     * ERSTELLEN EINES NEUEN USER_PWD_INFO-SATZES
     * 
     * @param seratioCon
     * @param systemID
     * @throws SQLException
     * @throws SeratioException
     */
	public UserPasswordInfo(ISeratioConnection seratioCon, String systemID) throws SQLException, SeratioException {
		isNew = true;
		// userId is not set here, so it has to be supplied with setUserId before the insert or
		// update text is built.
		setSystemId(systemID);
		// Empty rather than null, so databaseString writes '' instead of null.
		setPassword("");
		setPasswordFormat(defaultString);
		// -1 for the minimum length and for the maximum of failed logins; integerString writes it
		// as '-1'.
		setMinPasswordLength(defaultInt);
		setInitialPassword(new Boolean(true));
		setLocked(new Boolean(false));
		setMaxNumberOfFailedLogins(defaultInt);
		// Goes through getLifespan: the marker gives UNIT_DEFAULT with count 0, which
		// lifespanString turns back into '<default>'. The user lifespan is not set and so is
		// written as null.
		setPasswordLifespan(defaultString);
		setMaxPeriodAfterLogin(defaultString);
		setUserMustChangePassword(new Boolean(false));
		setPasswordEncryption("HASH");
		setNumberEntriesPasswordHistory(defaultInt);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSystemId() {
		return systemId;
	}


	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}


	public String getPassword() {
		return password;
	}


	public void setPassword(String password) {
		this.password = password;
	}


	public String getPasswordFormat() {
		return passwordFormat;
	}


	public void setPasswordFormat(String passwordFormat) {
		this.passwordFormat = passwordFormat;
	}


	/**
	 * Getters unbox with a fallback: 0 here and for the history size, -1 for the login counters,
	 * Integer.MAX_VALUE for lifespan counts and 0 for lifespan units.
	 */
	public int getMinPasswordLength() {
		return minPasswordLength != null ? minPasswordLength.intValue() : 0;
	}


	public void setMinPasswordLength(Integer minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}


	/**
	 * Text that is null or not a plain integer leaves the field null, so the getter then returns
	 * 0.
	 */
	public void setMinPasswordLength(String text) {
		setMinPasswordLength(getIntValue(text));
	}


	public boolean isInitialPassword() {
		return initialPassword != null ? initialPassword.booleanValue() : false;
	}


	public void setInitialPassword(Boolean initialPassword) {
		this.initialPassword = initialPassword;
	}


	/**
	 * The private String overloads are called from setAttributeValues with raw column text.
	 */
	private void setInitialPassword(String text) {
		setInitialPassword(getBooleanValue(text));
	}


	public boolean isLocked() {
		return locked != null ? locked.booleanValue() : false;
	}


	public void setLocked(Boolean locked) {
		this.locked = locked;
	}


	private void setLocked(String text) {
		setLocked(getBooleanValue(text));
	}


	/**
	 * -1 when unset keeps a missing value apart from a real count of 0.
	 */
	public int getNumberOfFailedLogins() {
		return numberOfFailedLogins != null ? numberOfFailedLogins.intValue() : -1;
	}


	public void setNumberOfFailedLogins(Integer numberOfFailedLogins) {
		this.numberOfFailedLogins = numberOfFailedLogins;
	}


	private void setNumberOfFailedLogins(String text) {
		setNumberOfFailedLogins(getIntValue(text));
	}


	public int getMaxNumberOfFailedLogins() {
		return maxNumberOfFailedLogins != null ? maxNumberOfFailedLogins.intValue() : -1;
	}


	public void setMaxNumberOfFailedLogins(Integer maxNumberFailedLogins) {
		this.maxNumberOfFailedLogins = maxNumberFailedLogins;
	}

	public void setMaxNumberOfFailedLogins(String text) {
		setMaxNumberOfFailedLogins(getIntValue(text));
	}


	public Date getCreationDate() {
		return creationDate;
	}


	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}


	private void setCreationDate(String text) {
		setCreationDate(getDateValue(text));
	}


	public Date getLastPasswordChangeDate() {
		return lastPasswordChangeDate;
	}


	public void setLastPasswordChangeDate(Date lastPasswordChangeDate) {
		this.lastPasswordChangeDate = lastPasswordChangeDate;
	}


	private void setLastPasswordChangeDate(String text) {
		setLastPasswordChangeDate(getDateValue(text));
	}


	/**
	 * Die Datenbank speichert intern das Datum der letzten Anmeldung in der Zeitzone von UTC, wobei intern ohne Umrechung
     * auf GMT ermittelt werden kann. Um auf die im Client gültige Zeitzone zu kommen, wird das Objekt deshalb
     * A) nur lesend verwendet
     * B) erst nach der Konvertierung auf die aktuelle Zeitzone verwendet
	 */
	public Date getLastLoginDate() {
		return lastLoginDate;
	}


	public void setLastLoginDate(Date lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	private void setLastLoginDate(String text) 
    {
		// The stored value is read as UTC and shifted by the default zone's offset at that date,
		// including daylight saving. With an offset of +3,600,000 ms, a stored 120000 time part
		// becomes 13:00. Null or unparseable text leaves the field unchanged.
		Date itaDate = getDateValue(text);
        if (itaDate != null)
        {
            long offset = TimeZone.getDefault().getOffset(itaDate.getTime());
            long realDate = itaDate.getTime() + offset;
    		setLastLoginDate(new Date(realDate));
        }
	}


	public int getPasswordLifespanUnit() {
		return passwordLifespanUnit != null ? passwordLifespanUnit.intValue() : 0;
	}


	public void setPasswordLifespanUnit(Integer passwordLifespanUnit) {
		this.passwordLifespanUnit = passwordLifespanUnit;
	}


	public int getPasswordLifespan() {
		// An unset count reads as the largest int value instead of 0.
		return passwordLifespan != null ? passwordLifespan.intValue() : Integer.MAX_VALUE;
	}


	public void setPasswordLifespan(Integer passwordLifespan) {
		this.passwordLifespan = passwordLifespan;
	}

	/**
	 * "N" is matched exactly, without trimming, and means unlimited with count 0; any other text
	 * goes to getLifespan. Example: "90D" gives unit 1 and count 90. Null or unrecognized text
	 * leaves both fields as they were.
	 */
	public void setPasswordLifespan(String text) {
        if ("N".equals(text))
        {
            setPasswordLifespanUnit(IUNIT_UNLIMITED);
            setPasswordLifespan(IVALUE_ZERO);
        }
        else
        {
            Lifespan lifespan = getLifespan(text);
            if (lifespan != null)
            {
                setPasswordLifespanUnit(new Integer(lifespan.unit));
                setPasswordLifespan(new Integer(lifespan.value));
            }    
        }
	}


	public int getUserLifespanUnit() {
		return userLifespanUnit != null ? userLifespanUnit.intValue() : 0;
	}


	public void setUserLifespanUnit(Integer userLifespanUnit) {
		this.userLifespanUnit = userLifespanUnit;
	}


	public int getUserLifespan() {
		return userLifespan != null ? userLifespan.intValue() : Integer.MAX_VALUE;
	}


	public void setUserLifespan(Integer userLifespan) {
		this.userLifespan = userLifespan;
	}

	/**
	 * Unlike the password lifespan there is no "N" branch, so "N" makes getLifespan return null
	 * and both fields stay as they were.
	 */
	private void setUserLifespan(String text) {
		Lifespan lifespan = getLifespan(text);
		if (lifespan != null)
		{
			setUserLifespanUnit(new Integer(lifespan.unit));
			setUserLifespan(new Integer(lifespan.value));
		}
	}


	public int getMaxPeriodAfterLoginUnit() {
		return maxPeriodAfterLoginUnit != null ? maxPeriodAfterLoginUnit.intValue() : 0;
	}


	public void setMaxPeriodAfterLoginUnit(Integer maxPeriodAfterLoginUnit) {
		this.maxPeriodAfterLoginUnit = maxPeriodAfterLoginUnit;
	}


	public int getMaxPeriodAfterLogin() {
		return maxPeriodAfterLogin != null ? maxPeriodAfterLogin.intValue() : Integer.MAX_VALUE;
	}


	public void setMaxPeriodAfterLogin(Integer maxPeriodAfterLogin) {
		this.maxPeriodAfterLogin = maxPeriodAfterLogin;
	}


    /**
     * Same parsing as the user lifespan; "N" is not recognized here either.
     */
    public void setMaxPeriodAfterLogin(String text) {
        Lifespan lifespan = getLifespan(text);
        if (lifespan != null)
        {
            setMaxPeriodAfterLoginUnit(new Integer(lifespan.unit));
            setMaxPeriodAfterLogin(new Integer(lifespan.value));
        }
    }


	public boolean isUserMustChangePassword() {
		return userMustChangePassword != null ? userMustChangePassword.booleanValue() : false;
	}


	public void setUserMustChangePassword(Boolean userMustChangePassword) {
		this.userMustChangePassword = userMustChangePassword;
	}


	private void setUserMustChangePassword(String text) {
		setUserMustChangePassword(getBooleanValue(text));
	}


	public String getPasswordEncryption() {
		return passwordEncryption;
	}


	public void setPasswordEncryption(String passwordEncryption) {
		this.passwordEncryption = passwordEncryption;
	}


	public int getNumberEntriesPasswordHistory() {
		return numberEntriesPasswordHistory != null ? numberEntriesPasswordHistory.intValue() : 0;
	}


	public void setNumberEntriesPasswordHistory(Integer numberEntriesPasswordHistory) {
		this.numberEntriesPasswordHistory = numberEntriesPasswordHistory;
	}


	public void setNumberEntriesPasswordHistory(String text) {
		setNumberEntriesPasswordHistory(getIntValue(text));
	}

	public int getNumberSuccesfulLogins() {
		return numberSuccesfulLogins != null ? numberSuccesfulLogins.intValue() : -1;
	}


	public void setNumberSuccesfulLogins(Integer numberSuccesfulLogins) {
		this.numberSuccesfulLogins = numberSuccesfulLogins;
	}


	private void setNumberSuccesfulLogins(String text) {
		setNumberSuccesfulLogins(getIntValue(text));
	}


	/**
	 * Only the exact text "0" is false; any other text, including "" or "N", is true, and null
	 * stays null.
	 */
	private Boolean getBooleanValue(String text)
	{
		Boolean value = null;
		if (text != null)
		{	
			if ("0".equals(text)) value = new Boolean(false);
			else                  value = new Boolean(true);
		}
		return value;
	}

	/**
	 * No trimming, so " 5" fails to parse; the exception is swallowed and null is returned.
	 */
	private Integer getIntValue(String text)
	{
		Integer value = null;
		if (text != null)
		{
			try
			{
				value = new Integer(text);
			}
			catch(Exception e) {}
		}
		return value;
	}

	/**
	 * DateFormat.parse(String) reads from the start and may ignore trailing text, and the default
	 * formatter is lenient; a failed parse is swallowed and gives null.
	 */
	private Date getDateValue(String text)
	{
		Date date = null;
		if (text != null)
		{
			try
			{
				date = sdf.parse(text);
			}
			catch(Exception e) {}
		}
		return date;
	}

    /**
     * Inner result holder of getLifespan; a null Lifespan means the text was not recognized.
     */
    private class Lifespan {
    	public int unit;
    	public int value;
    }

    // parses "<default>" or a number followed by a unit letter (D, M, Y, L)
    private Lifespan getLifespan(String text)
    {
        Lifespan rc = null;
		if (defaultString.equals(text))
		{
			rc = new Lifespan();
			rc.unit = UNIT_DEFAULT;
			rc.value = 0;
		}
		else if (text != null && text.trim().length() > 0)
		{
			int length = text.trim().length();
			String unit = text.trim().substring(length - 1);
			if ("D".equals(unit))
			{
				rc = new Lifespan();
				rc.unit = UNIT_DAYS;
			}
			else if ("M".equals(unit))
			{
				rc = new Lifespan();
				rc.unit = UNIT_MONTHS;
			}
			else if ("Y".equals(unit))
			{
				rc = new Lifespan();
				rc.unit = UNIT_YEARS;
			}
			else if ("L".equals(unit))
			{
				rc = new Lifespan();
				rc.unit = UNIT_LOGINS;
			}
			
			// The number is parsed only once a unit letter matched, and Integer's constructor is
			// not guarded here. "12M" has trimmed length 3, unit "M" and number text "12", giving
			// 12. "M" alone leaves empty number text, and the NumberFormatException then leaves
			// setAttributeValues.
			if (rc != null)
			{
				String valueString = text.trim().substring(0, length - 1);	
				Integer ivalue = new Integer(valueString);
				rc.value = ivalue.intValue();
			}
		}
		return rc;
	}

	public void setAttributeValues(ResultSet rs) throws SQLException
    {
        int index = 1;
		setUserId(rs.getString(index++));
		setSystemId(rs.getString(index++));
		setPassword(rs.getString(index++));
		setPasswordFormat(rs.getString(index++));
		setMinPasswordLength(rs.getString(index++));
		setInitialPassword(rs.getString(index++));
		setLocked(rs.getString(index++));
		setNumberOfFailedLogins(rs.getString(index++));
		setMaxNumberOfFailedLogins(rs.getString(index++));
		setCreationDate(rs.getString(index++));
		setLastPasswordChangeDate(rs.getString(index++));
		setLastLoginDate(rs.getString(index++));
		setPasswordLifespan(rs.getString(index++));
		setUserLifespan(rs.getString(index++));
		setMaxPeriodAfterLogin(rs.getString(index++));
		setUserMustChangePassword(rs.getString(index++));
		setPasswordEncryption(rs.getString(index++));
		setNumberEntriesPasswordHistory(rs.getString(index++));
		setNumberSuccesfulLogins(rs.getString(index++));
	}

	/**
	 * Quoted text in the formatter's pattern in the default zone, or the unquoted SQL keyword
	 * null.
	 */
	private String dateString(Date date)
	{
		if (date == null)
		{
			return "null";
		}

		return new StringBuffer().append("'").append(sdf.format(date)).append("'").toString();
	}

	/**
	 * Text form read back by getLifespan and the "N" check. Unit 4 gives 'N', unit 5 gives
	 * '<default>', and units 1, 2, 3 and 6 give the count plus D, M, Y or L, for example unit 2
	 * with count 6 gives '6M'. A null unit, unit 0, or a null count for a counted unit gives null.
	 */
	private String lifespanString(Integer unit, Integer value)
	{
		if (unit == null)
		{
			return "null";
		}
		if (unit.intValue() == 4)
		{	
			return "'N'";
		}
		if (unit.intValue() == 5)
		{	
			return "'" + defaultString + "'";
		}
		if (unit.intValue() == 1 && value != null)
		{	
			return new StringBuffer().append("'").append(value.intValue()).append("D'").toString();
		}
		if (unit.intValue() == 2 && value != null)
		{	
			return new StringBuffer().append("'").append(value.intValue()).append("M'").toString();
		}
		if (unit.intValue() == 3 && value != null)
		{	
			return new StringBuffer().append("'").append(value.intValue()).append("Y'").toString();
		}
		if (unit.intValue() == 6 && value != null)
		{	
			return new StringBuffer().append("'").append(value.intValue()).append("L'").toString();
		}
		return "null";
	}

	/**
	 * '1' and '0' match getBooleanValue, which reads "0" as false and other text as true.
	 */
	private String booleanString(Boolean value)
	{
		if (value == null)
		{
			return "null";
		}
		
		if (value.booleanValue())
		{
			return "'1'";
		}
		return "'0'";
	}

	// doubles single quotes so the value cannot terminate the SQL string literal
	private static String escapeQuotes(String text)
	{
		if (text == null)
		{
			return null;
		}
		// Example: it's becomes it''s.
		return text.replace("'", "''");
	}

	/**
	 * Escapes and quotes the text; null becomes the unquoted keyword null.
	 */
	private String databaseString(String text)
	{
		if (text != null)
		{
			return new StringBuffer().append("'").append(escapeQuotes(text)).append("'").toString();
		}
		return "null";
	}

	/**
	 * Quoted decimal text, for example 8 gives '8'; no escaping is applied, since the text holds
	 * only digits and a minus sign.
	 */
	private String integerString(Integer value)
	{
		if (value != null)
		{
			return new StringBuffer().append("'").append(value.intValue()).append("'").toString();
		}
		return "null";
	}

	/**
	 * Values in the same order as getAttributeList. User id and system id are quoted directly
	 * without databaseString, unlike the other text fields.
	 */
	public String getInsertAttributeList()
    {
		StringBuffer sb = new StringBuffer();

		sb.append(new StringBuffer().append("'").append(escapeQuotes(userId)).append("'").toString());
		sb.append(new StringBuffer().append(", '").append(escapeQuotes(systemId)).append("'").toString());
		sb.append(new StringBuffer().append(", ").append(databaseString(password)).toString());
		sb.append(new StringBuffer().append(", ").append(databaseString(passwordFormat)).toString());
		sb.append(new StringBuffer().append(", ").append(integerString(minPasswordLength)).toString());
		sb.append(new StringBuffer().append(", ").append(booleanString(initialPassword)).toString());
		sb.append(new StringBuffer().append(", ").append(booleanString(locked)).toString());
		sb.append(new StringBuffer().append(", ").append(integerString(numberOfFailedLogins)).toString());
		sb.append(new StringBuffer().append(", ").append(integerString(maxNumberOfFailedLogins)).toString());
		sb.append(new StringBuffer().append(", ").append(dateString(creationDate)).toString());
		sb.append(new StringBuffer().append(", ").append(dateString(lastPasswordChangeDate)).toString());
		sb.append(new StringBuffer().append(", ").append(dateString(lastLoginDate)).toString());
		sb.append(new StringBuffer().append(", ").append(lifespanString(passwordLifespanUnit, passwordLifespan)).toString());
		sb.append(new StringBuffer().append(", ").append(lifespanString(userLifespanUnit, userLifespan)).toString());
		sb.append(new StringBuffer().append(", ").append(lifespanString(maxPeriodAfterLoginUnit, maxPeriodAfterLogin)).toString());
		sb.append(new StringBuffer().append(", ").append(booleanString(userMustChangePassword)).toString());
		sb.append(new StringBuffer().append(", ").append(databaseString(passwordEncryption)).toString());
		sb.append(new StringBuffer().append(", ").append(integerString(numberEntriesPasswordHistory)).toString());
		sb.append(new StringBuffer().append(", ").append(integerString(numberSuccesfulLogins)).toString());

		return sb.toString();
	}

	/**
	 * The 19 columns written by an insert and read by setAttributeValues; the two internal columns
	 * are left out.
	 */
	public static String getAttributeList()
    {
		StringBuffer sb = new StringBuffer();
		sb.append(COL_USERID);
		sb.append(", ").append(COL_SYSTEMID);
		sb.append(", ").append(COL_PWD);
		sb.append(", ").append(COL_PWD_FORMAT);
		sb.append(", ").append(COL_MIN_PWD_LENGTH);
		sb.append(", ").append(COL_IS_INITIAL_PWD);
		sb.append(", ").append(COL_IS_USER_LOCKED);
		sb.append(", ").append(COL_NO_FAILED_LOGINS);
		sb.append(", ").append(COL_MAX_NO_FAILED_LOGINS);
		sb.append(", ").append(COL_CREATION_DATE);
		sb.append(", ").append(COL_LAST_PWD_CHANGE_DATE);
		sb.append(", ").append(COL_LAST_LOGIN);
		sb.append(", ").append(COL_PWD_LIFESPAN);
		sb.append(", ").append(COL_USER_LIFESPAN);
		sb.append(", ").append(COL_MAX_PERIOD_AFTER_LOGIN);
		sb.append(", ").append(COL_USER_MUST_CHANGE_PWD);
		sb.append(", ").append(COL_PWD_ENCRYPTION);
		sb.append(", ").append(COL_NO_ENTRIES_PWD_HISTORY);
		sb.append(", ").append(COL_NO_SUCCESFUL_LOGINS);
		return sb.toString();
	}

    /**
     * Writes only six columns: password format, lock flag, the three lifespans and the must-change
     * flag. Password, counters and dates are not changed by it. The lock flag is built from
     * isLocked, so null is written as '0', while the must-change flag goes through booleanString
     * and null is written as null.
     */
    public String getUpdateSqlString()
    {
        StringBuffer sql = new StringBuffer("UPDATE ");
        sql.append(DEF_TABLE);
        sql.append(" SET ");
        sql.append(COL_PWD_FORMAT); sql.append("="); sql.append(databaseString(getPasswordFormat()));
        sql.append(", ");
        sql.append(COL_IS_USER_LOCKED); sql.append("='"); sql.append(isLocked() ? "1":"0"); sql.append("'");
        sql.append(", ");
        sql.append(COL_PWD_LIFESPAN); sql.append("="); sql.append(lifespanString(passwordLifespanUnit, passwordLifespan));
        sql.append(", ");
        sql.append(COL_USER_LIFESPAN); sql.append("="); sql.append(lifespanString(userLifespanUnit, userLifespan));
        sql.append(", ");
        sql.append(COL_MAX_PERIOD_AFTER_LOGIN); sql.append("="); sql.append(lifespanString(maxPeriodAfterLoginUnit, maxPeriodAfterLogin));
        sql.append(", ");
        sql.append(COL_USER_MUST_CHANGE_PWD); sql.append("="); sql.append(booleanString(userMustChangePassword));
        sql.append(" WHERE ");
        sql.append(COL_USERID); sql.append("='"); sql.append(escapeQuotes(getUserId())); sql.append("' AND ");
        sql.append(COL_SYSTEMID); sql.append("='"); sql.append(escapeQuotes(getSystemId())); sql.append("'");
        return sql.toString();
    }

    public boolean isNew()
    {
        // True only for records made with the connection constructor until setSaved is called.
        return isNew;
    }

    public void setSaved()
    {
        // Changes only the flag; no field is written or reloaded.
        isNew = false;
    }
}
