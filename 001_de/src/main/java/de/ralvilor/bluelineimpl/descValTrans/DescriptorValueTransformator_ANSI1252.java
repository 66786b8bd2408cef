package de.ralvilor.bluelineimpl.descValTrans;

/**
 * Transformator for the archive character set ANSI1252 (Java code page Cp1252).
 */
public class DescriptorValueTransformator_ANSI1252 extends AbstractDescriptorValueTransformator {

	public DescriptorValueTransformator_ANSI1252(String serverKey) {
		super(serverKey, "ANSI1252", "Cp1252");
	}
}
