package de.ralvilor.bluelineimpl.descValTrans;

/**
 * Transformator for the archive character set OEM852 (Java code page Cp852).
 */
public class DescriptorValueTransformator_OEM852 extends AbstractDescriptorValueTransformator {

	public DescriptorValueTransformator_OEM852(String serverKey) {
		super(serverKey, "OEM852", "Cp852");
	}
}
