package com.sytavia.blueline.metaDataComponents;

/**
 * A query class of the meta data.
 */
public interface IQueryClass {

	public String getName();
}
