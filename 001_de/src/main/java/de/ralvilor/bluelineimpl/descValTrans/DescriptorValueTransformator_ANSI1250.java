package de.ralvilor.bluelineimpl.descValTrans;

/**
 * Transformator for the archive character set ANSI1250 (Java code page Cp1250).
 */
public class DescriptorValueTransformator_ANSI1250 extends AbstractDescriptorValueTransformator {

	public DescriptorValueTransformator_ANSI1250(String serverKey) {
		super(serverKey, "ANSI1250", "Cp1250");
	}
}
