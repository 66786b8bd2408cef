/*
 * Value holding a byte array; unlike the other typed values it has no setter.
 */
package com.sytavia.blueline;

public interface IBinaryValue extends IValue {

	public byte[] getValue();
}
