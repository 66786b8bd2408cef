/*
 * Stand-in for the maker's metadata component (com.sytavia.intuitivMetaData), written for tests of
 * the client library. It is NOT the real component: an archive class as read from metadata.xml.
 */
package com.sytavia.intuitivMetaData.implementation;

import com.sytavia.blueline.metaDataComponents.IArchiveClass;

import org.w3c.dom.Element;

/**
 * One archive class: id, name and the display rules, as the attributes of an archiveClass element
 * give them. Its security class is ArchiveClasses, its security id the class id.
 */
public class ArchiveClass implements IArchiveClass {

	private Element element;

	ArchiveClass(Element element) {
		this.element = element;
	}

	public String getID() {
		return element.getAttribute("id");
	}

	public String getName() {
		return element.getAttribute("name");
	}

	public String getDisplayNameRule() {
		return element.getAttribute("displayNameRule");
	}

	public String getDisplayTypeRule() {
		return element.getAttribute("displayTypeRule");
	}

	public String getSecurityObjectClassName() {
		return "ArchiveClasses";
	}

	public String getSecurityObjectID() {
		return getID();
	}
}
