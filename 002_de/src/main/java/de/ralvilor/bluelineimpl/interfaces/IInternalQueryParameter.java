/*
 * Widens the public query parameter with internal query-building hooks: extended from and where
 * strings, the statement to execute, information object types, aggregation configuration, a
 * no-results flag, a newest-version flag and folder information. None of its members declare
 * checked exceptions, unlike the query definition base, whose accessors all declare
 * BlueLineException.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.IQueryResultAggregationConfiguration;
import com.sytavia.blueline.InformationObjectType;
import com.sytavia.blueline.QueryPart;

import java.util.Date;
import java.util.List;

public interface IInternalQueryParameter
  extends IQueryParameter {

	@Deprecated
	public String getExtendedFrom();
	@Deprecated
	public void setExtendedFrom(String paramString);
	public String getExtendedWhere();
	public void setExtendedWhere(String paramString);
	public void setQueryToExecute(String paramString);
	/**
	 * Returns the public IQueryParameter type rather than this internal one.
	 */
	public IQueryParameter createResettedClone();
	public void initFolderInformation(String paramString1, String paramString2, 
									  Date paramDate, String paramString3);
	public void setInformationObjectTypes(InformationObjectType[] paramArrayOfInformationObjectType);
	public InformationObjectType[] getInformationObjectTypes();
	public boolean isNewestVersionOnly();
	public String getWhereClause(boolean paramBoolean);
	public void setQueryResultAggregationConfiguration(IQueryResultAggregationConfiguration paramIQueryResultAggregationConfiguration);
	public boolean isReturnNoResults();
	public void setReturnNoResults(boolean paramBoolean);
	public String getQueryToExecute(boolean paramBoolean);
	/**
	 * Takes two lists of QueryPart and returns the statement as a String.
	 */
	public String getQueryStatement(List<QueryPart> paramList1, List<QueryPart> paramList2);
	public void retrievePrimaryParentDescriptors(List<String> paramList, 
												 String paramString);
}
