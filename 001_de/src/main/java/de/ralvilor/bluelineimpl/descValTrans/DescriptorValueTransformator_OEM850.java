package de.ralvilor.bluelineimpl.descValTrans;

/**
 * Transformator for the archive character set OEM850 (Java code page Cp850).
 */
public class DescriptorValueTransformator_OEM850 extends AbstractDescriptorValueTransformator {

	public DescriptorValueTransformator_OEM850(String serverKey) {
		super(serverKey, "OEM850", "Cp850");
	}
}
