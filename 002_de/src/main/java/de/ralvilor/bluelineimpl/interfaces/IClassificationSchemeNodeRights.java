package de.ralvilor.bluelineimpl.interfaces;

/**
 * Right service for classification scheme nodes. See "Rights for classification schemes" in the documentation to
 * get a list of all possible access rights.
 *
 */
public interface IClassificationSchemeNodeRights {

	/**
	 * Names the object class that the masks below apply to.
	 */
	public static final String OBJECT_CLASS_NAME = "ClassificationSchemeNodes";

	/**
	 * Each right is a distinct power of two, so rights combine into one mask with bitwise OR. For
	 * example, SHOW | EDIT = 20. A new right needs the next free bit, 512.
	 */
	public static final long ADD_CHILD_NODE = 1;
	public static final long DELETE = 2;
	public static final long EDIT = 4;
	public static final long MOVE = 8;
	public static final long SHOW = 16;
	public static final long SHOW_DOCUMENTS = 32;
	public static final long ASSIGN_DOCUMENT = 64;
	public static final long UNASSIGN_DOCUMENT = 128;
	public static final long REASSIGN_DOCUMENT = 256;
}
