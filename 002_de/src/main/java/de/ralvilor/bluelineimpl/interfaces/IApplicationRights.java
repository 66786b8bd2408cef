package de.ralvilor.bluelineimpl.interfaces;

/**
 * Rights, describing the access rights for applications (= agents)
 *
 */
public interface IApplicationRights {

    /**
     * Names the object class that these rights apply to.
     */
    public static final String OBJECT_CLASS_NAME = "Applications";
    /**
     * The only right defined for applications.
     */
    public static final long USE = 1;
}
