package com.sytavia.blueline.metaDataComponents;

import com.sytavia.blueline.security.ISecurityObject;

import java.util.Date;

/**
 * A query dialog of the meta data: its databases and time range; rights are granted on it.
 */
public interface IQueryDlg extends ISecurityObject {

	public String getLabel();

	public String[] getDatabaseIDs();

	public Date getQueryFrom();

	public Date getQueryTo();
}
