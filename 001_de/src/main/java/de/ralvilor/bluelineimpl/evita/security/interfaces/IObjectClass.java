/*
 * String constants naming kinds of object classes, such as document displays, menu items, systems
 * or databases, plus the accessor contract for an object class's ID and name. Implementations set
 * and read ID and name separately; nothing here ties either to a constant.
 */
package de.ralvilor.bluelineimpl.evita.security.interfaces;

public interface IObjectClass {
	public static final String DOCUMENT_DIPLAYS  = "DocumentDisplays";
	public static final String ARCHIVE_DOC_CLASSES = "ArchiveDocClasses";
	public static final String DESCRIPTOR_DEFINITIONS = "DescriptorDefinitions";
	public static final String GLOBAL_SCRIPTS = "GlobalScripts";
	public static final String MENU_ITEMS = "MenuItems";
	public static final String QUERY_DOC_CLASSES = "QueryDocClasses";
	public static final String RESULT_DLG_DEFINITIONS = "ResultDlgDefinitions";
	public static final String STAMP_DEFINITIONS = "StampDefinitions";
	public static final String SYSTEMS = "Systems";
	public static final String DATABASES = "Databases";

	public String getObjectClassID();

	public void setObjectClassID(String objectClassID);

	public String getObjectClassName();

	public void setObjectClassName(String objectClassName);
}
