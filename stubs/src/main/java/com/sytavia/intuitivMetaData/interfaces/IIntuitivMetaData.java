/*
 * Stand-in for the maker's metadata component (com.sytavia.intuitivMetaData), written for tests of
 * the client library. It is NOT the real component: it has only the members the client calls.
 */
package com.sytavia.intuitivMetaData.interfaces;

import com.sytavia.blueline.ISession;
import com.sytavia.blueline.MetaDataException;
import com.sytavia.blueline.metaDataComponents.IAggregationSummary;
import com.sytavia.blueline.metaDataComponents.IArchiveClass;
import com.sytavia.blueline.metaDataComponents.IArchiveFolderClass;
import com.sytavia.blueline.metaDataComponents.IDocumentTemplate;
import com.sytavia.blueline.metaDataComponents.IFilingEnvironment;
import com.sytavia.blueline.metaDataComponents.IGlobalSettings;
import com.sytavia.blueline.metaDataComponents.IQueryClass;
import com.sytavia.blueline.metaDataComponents.IResultDlg;
import com.sytavia.blueline.metaDataComponents.IStringMatrix;
import com.sytavia.blueline.metaDataComponents.IWFProcess;
import com.sytavia.blueline.metaDataComponents.IWFQueryClass;
import com.sytavia.blueline.metaDataComponents.IWFResultDlg;
import com.sytavia.blueline.metaDataComponents.IWFWorkBasketDefinition;

/**
 * Metadata lookups of the document server. A list lookup answers an array (empty when nothing is
 * known), a lookup by id or name answers null when nothing matches.
 */
public interface IIntuitivMetaData {

	public IArchiveClass[] getArchiveClasses(ISession session) throws MetaDataException;

	public IArchiveClass getArchiveClass(String id, ISession session) throws MetaDataException;

	public IArchiveFolderClass[] getArchiveFolderClasses(ISession session) throws MetaDataException;

	public IArchiveFolderClass getArchiveFolderClass(String id, ISession session) throws MetaDataException;

	public IQueryClass[] getQueryClasses(ISession session) throws MetaDataException;

	public IQueryClass getQueryClass(String id, ISession session) throws MetaDataException;

	public IWFQueryClass[] getWFQueryClasses(ISession session) throws MetaDataException;

	public IWFQueryClass getWFQueryClass(String id, ISession session) throws MetaDataException;

	public IWFProcess getWFProcess(String id, ISession session) throws MetaDataException;

	public IWFProcess[] getWFProcesses(ISession session) throws MetaDataException;

	public IWFWorkBasketDefinition getWFWorkBasketDefinition(String id, ISession session) throws MetaDataException;

	public IWFWorkBasketDefinition[] getWFWorkBasketDefinitions(ISession session) throws MetaDataException;

	public IDocumentTemplate[] getDocumentTemplates(ISession session) throws MetaDataException;

	public IDocumentTemplate getDocumentTemplate(String id, ISession session) throws MetaDataException;

	public IFilingEnvironment[] getFilingEnvironments(ISession session) throws MetaDataException;

	public IFilingEnvironment getFilingEnvironment(String id, ISession session) throws MetaDataException;

	public IStringMatrix[] getStringMatrices(ISession session) throws MetaDataException;

	public IStringMatrix getStringMatrix(String name, ISession session) throws MetaDataException;

	public IResultDlg[] getResultDlgs(ISession session) throws MetaDataException;

	public IResultDlg getResultDlg(String id, ISession session) throws MetaDataException;

	public IWFResultDlg[] getWFResultDlgs(ISession session) throws MetaDataException;

	public IWFResultDlg getWFResultDlg(String id, ISession session) throws MetaDataException;

	public IAggregationSummary[] getAggregationSummaries(ISession session) throws MetaDataException;

	public IAggregationSummary getAggregationSummary(String id, ISession session) throws MetaDataException;

	public IGlobalSettings getGlobalSettings(ISession session) throws MetaDataException;
}
