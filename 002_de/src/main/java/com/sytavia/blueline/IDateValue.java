/*
 * Typed IValue holding a java.util.Date, with a getter and a setter.
 */
package com.sytavia.blueline;

import java.util.Date;

public interface IDateValue extends IValue {

	public Date getValue();

	public void setValue(Date value);
}
