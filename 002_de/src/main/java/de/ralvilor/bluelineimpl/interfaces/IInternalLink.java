/*
 * Extends the public link type with a content repository ID, a string property getter and setter,
 * an external link string and a folder-manager link type.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.ILink;
import com.sytavia.foldermanager.FMLinkType;

public interface IInternalLink
  extends ILink {
  /**
   * CUSTOMPROPERTY0 to CUSTOMPROPERTY9 each hold their own name as value, giving ten fixed String
   * keys of the type setProperty and getProperty take.
   */
  public static final String CUSTOMPROPERTY0 = "CUSTOMPROPERTY0";
  public static final String CUSTOMPROPERTY1 = "CUSTOMPROPERTY1";
  public static final String CUSTOMPROPERTY2 = "CUSTOMPROPERTY2";
  public static final String CUSTOMPROPERTY3 = "CUSTOMPROPERTY3";
  public static final String CUSTOMPROPERTY4 = "CUSTOMPROPERTY4";
  public static final String CUSTOMPROPERTY5 = "CUSTOMPROPERTY5";
  public static final String CUSTOMPROPERTY6 = "CUSTOMPROPERTY6";
  public static final String CUSTOMPROPERTY7 = "CUSTOMPROPERTY7";
  public static final String CUSTOMPROPERTY8 = "CUSTOMPROPERTY8";
  public static final String CUSTOMPROPERTY9 = "CUSTOMPROPERTY9";

	public String getContentRepositoryID();

	/**
	 * Only the setter declares BlueLineException; getProperty declares no checked exception.
	 */
	void setProperty(String name, String value) throws BlueLineException;

	String getProperty(String name);

	public abstract String getExternalLink();

	public abstract FMLinkType getLinkType();
}
