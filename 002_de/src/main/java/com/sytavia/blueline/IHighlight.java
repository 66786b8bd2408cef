/*
 * Mutable hit highlight: content, offset and length, plus a penalty value, each with a getter and
 * a setter.
 */
package com.sytavia.blueline;

public interface IHighlight {

	public String getContent();

	public int getOffset();

	public int getLen();

	public int getPenalty();

	public void setContent(String content);

	public void setOffset(int offset);

	public void setLen(int len);

	public void setPenalty(int penalty);
}
