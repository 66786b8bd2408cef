package de.ralvalix.tools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Small helpers shared by the BlueLine classes: loggers and DOM attributes.
 */
public class BluelineUtils
{

    /**
     * Returns the commons-logging logger of the given name.
     */
    public static Log getLog(String name)
    {
        return LogFactory.getLog(name);
    }

    /**
     * Returns the commons-logging logger named after the given class.
     */
    public static Log getLog(Class<?> clazz)
    {
        return LogFactory.getLog(clazz);
    }

    /**
     * Returns the value of the attribute, or null when the element does not carry it (the DOM
     * itself would give an empty string).
     */
    public static String getAttribute(Element element, String name)
    {
        if (!element.hasAttribute(name))
            return null;
        return element.getAttribute(name);
    }
}
