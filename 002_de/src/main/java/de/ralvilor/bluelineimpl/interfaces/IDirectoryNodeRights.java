package de.ralvilor.bluelineimpl.interfaces;

/**
 * Rights for directory nodes. See "Rights for directory tree" in the documentation to
 * get a list of all possible access rights.
 *
 */
public interface IDirectoryNodeRights {
    /**
     * Names the object class that the masks below apply to.
     */
    public static final String OBJECT_CLASS_NAME = "DirectoryNodes";
    
    /**
     * These bit values repeat those of the classification scheme node rights but carry different
     * meanings. Compare masks only within the same OBJECT_CLASS_NAME.
     */
    public static final long ADD_CHILD_NODE = 1;
    public static final long DELETE = 2;
    public static final long EDIT = 4;
    public static final long MOVE = 8;
    public static final long SHOW = 16;
    public static final long SHOW_CONTENT = 32;
    public static final long ADD_DOCUMENT = 64;
    public static final long REMOVE_DOCUMENT = 128;
    public static final long MOVE_DOCUMENT = 256;
}
