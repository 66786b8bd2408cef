/*
 * Abstract base for template records that holds the shared fields and the conversions every
 * subclass needs. Subclasses supply setAttributeValues and getInsertAttributeList. The protected
 * helpers string2boolean and string2Date, with the shared dateFormat pattern, turn stored text
 * into booleans and timestamps. Fields are protected so subclasses read and write them directly
 * when mapping rows.
 */
package de.ralvilor.shared.seratio.elements;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public abstract class DBTemplate implements DBObjectInterface
{
    
	/**
	 * Per-instance formatter for 14-digit date text; subclasses can use it to write dates in the
	 * form string2Date reads back.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	protected String templateID = null;
	protected String systemID = null;
	protected String userID = null;
	protected String roleID = null;
	protected String unitID = null;
	protected String dataSpaceID = null;
	protected String version = null;
	/**
	 * A new template is invalid until setValid or a subclass's row mapping sets it.
	 */
	protected boolean isValid = false;
	protected Timestamp createDate = null;
	protected Timestamp deleteDate = null;
	protected String scriptID = null;
	protected String name = null;
	protected String titel = null;
	protected String deleted = null;
	
	/**
	 * Logging Modul.
	 */
	private static Logger log = Logger.getLogger("de.ralvilor.shared.seratio.elements");
	
	
	protected DBTemplate()
	{
	}
	
	public void setTemplateID(String id){ templateID = id; }

	public String getTemplateID(){ return templateID; }

	public void setSystemID(String id){ systemID = id; }

	public String getSystemID(){ return systemID; }

	public void setUserID(String id){ userID = id; }

	public String getUserID(){ return userID; }

	public void setRoleID(String id){ roleID = id; }

	public String getRoleID(){ return roleID; }

	public void setUnitID(String id){ unitID = id; }

	public String getUnitID(){ return unitID; }

	public void setDatabaseID(String id){ dataSpaceID = id; }

	public String getDatabaseID(){ return dataSpaceID; }

	public void setVersion(String version){ this.version = version; }

	public String getVersion(){ return version; }

	public void setValid(boolean isValid){ this.isValid = isValid; }

	public boolean isValid(){ return isValid; }

	public void setCreateDate(Timestamp createDate){ this.createDate = createDate; }

	public Timestamp getCreateDate(){ return createDate; }

	public void setDeleteDate(Timestamp deleteDate){ this.deleteDate = deleteDate; }

	public Timestamp getDeleteDate(){ return deleteDate; }

	public void setScriptID(String id){ this.scriptID = id; }

	public String getScriptID(){ return scriptID; }

	public void setName(String name){ this.name = name; }

	public String getName(){ return name; }

	public void setTitel(String titel){ this.titel = titel; }

	public String getTitel(){ return titel; }

	public void setDeleted(String deleted){ this.deleted = deleted; }

	public String getDeleted(){ return deleted; }

	/**
	 * Dispatches to the subclass's getInsertAttributeList, so the text depends on which subclass
	 * is in use.
	 */
	public String toString()
	{
		return getInsertAttributeList();
	}
	
	/**
	 * True only when s equals match ignoring case; null yields false.
	 */
	protected boolean string2boolean(String s, String match)
	{
		if (s != null)
			return s.equalsIgnoreCase(match);
		return false;
	}

	protected Timestamp string2Date(String s)
	{
		try {
			// Because of the trim, whitespace-only text also counts as no date and never reaches
			// the parser.
			if (s == null || s.trim().length() <= 0)
				return null;
			
			Date date = null;
			
			date = dateFormat.parse(s);
			
			if (date == null)
				return null;
			return new Timestamp(date.getTime());
		} catch(Exception e) {
			log.error("Exception occured", e);
			return null;
		}
	}
	
	public abstract void setAttributeValues(ResultSet rs)
		throws SQLException;
	
	public abstract String getInsertAttributeList();
}
