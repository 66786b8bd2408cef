package de.ralvalix.tools;

/**
 * Constants (IDs, strings, ...) that are identical along all installations
 */
public class BlConstants
{
	/* Meta type strings */
	public static final String METATYPE_DIRECTORY = "DIRECTORY";
	public static final String METATYPE_FAVORITE = "FAVORITE";
	public static final String METATYPE_RECORD = "RECORD";
	public static final String METATYPE_PROCESS = "PROCESS";
	
	/* Classification scheme IDs */
	public static final String CR_FAVORITES = "00000018-0004-9000-0000-000000000101";
	/**
	 * These IDs are 36-character strings with '9' at index 14, the only shape
	 * MigrationUtils.getItaId converts.
	 */
	public static final String CR_DIRECTORIES = "00000018-0004-9000-0000-000000000100";

	/* Role IDs */
	public static final String ROLE_ADMINS = "00000004-0007-9000-0000-000000000002";

	/* Group IDs */
	public static final String GROUP_EVERYONE = "00000004-0006-9000-0000-000000000001";
	public static final String GROUP_OWNER = "00000004-0018-9000-0000-000000000001";
	
	/* Permission IDs */
	public static final String PERM_CHANGE_CLASSIFICATION_SCHEME = "00000003-0008-9000-0000-000000000082";
	public static final String PERM_CHANGE_OWNER = "00000003-0008-9000-0000-000000000001";

	/* Folder manager method IDs */
	public static final String FM_SET_FOLDERNODE_IDS = "com.sytavia.foldermanager.setids";

	/* IDs of Historic View data */
	public static final String ATTRID_DOCUMENT_HISTORIC = "00000007-0002-9000-0000-000000000003";
	public static final String ATTRID_DOCUMENT_HISTORIC_NVK = "00000007-0002-9000-0000-000000000004";
	
	/* Return codes */
	public static final long CHANGE_OWNER_PERMISSION = -2;
	
	/** Display code for default font */
	public static final String DEFAULT_FONT = "#DEFAULT_FONT#";
}
