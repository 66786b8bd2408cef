/*
 * Stand-in for the maker's metadata component (com.sytavia.intuitivMetaData), written for tests of
 * the client library. It is NOT the real component: it has only the members the client calls.
 */
package com.sytavia.intuitivMetaData.implementation;

import com.sytavia.blueline.IDocumentServer;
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
import com.sytavia.intuitivMetaData.interfaces.IIntuitivMetaData;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The metadata of one document server. This stand-in holds only the archive classes of
 * metadata.xml beside it; every other list lookup answers an empty array and every other lookup by
 * id or name answers null.
 */
public class IntuitivMetaData implements IIntuitivMetaData {

	private IDocumentServer documentServer;

	private IArchiveClass[] archiveClasses;

	public IntuitivMetaData(IDocumentServer documentServer) throws MetaDataException {
		this.documentServer = documentServer;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			NodeList nodes = builder.parse(getClass().getResourceAsStream("metadata.xml"))
					.getElementsByTagName("archiveClass");
			archiveClasses = new IArchiveClass[nodes.getLength()];
			for (int i = 0; i < archiveClasses.length; i++)
				archiveClasses[i] = new ArchiveClass((Element) nodes.item(i));
		} catch (Exception e) {
			throw new MetaDataException(e);
		}
	}

	/**
	 * Parses an XML text into a DOM document (Seratio.getScriptsAsHTML, RetentionRuleWrapper). The
	 * flag is passed by every caller as true; this stand-in does not use it.
	 */
	public static Document parseDocument(String xml, boolean flag) throws MetaDataException {
		return parseXMLStream(xml);
	}

	/**
	 * Parses an XML text into a DOM document (CacheHandling).
	 */
	public static Document parseXMLStream(String xml) throws MetaDataException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			throw new MetaDataException(e);
		} catch (SAXException e) {
			throw new MetaDataException(e);
		} catch (IOException e) {
			throw new MetaDataException(e);
		}
	}

	public IArchiveClass[] getArchiveClasses(ISession session) throws MetaDataException {
		return archiveClasses;
	}

	public IArchiveClass getArchiveClass(String id, ISession session) throws MetaDataException {
		for (int i = 0; i < archiveClasses.length; i++)
			if (archiveClasses[i].getID().equals(id))
				return archiveClasses[i];
		return null;
	}

	public IArchiveFolderClass[] getArchiveFolderClasses(ISession session) throws MetaDataException {
		return new IArchiveFolderClass[0];
	}

	public IArchiveFolderClass getArchiveFolderClass(String id, ISession session) throws MetaDataException {
		return null;
	}

	public IQueryClass[] getQueryClasses(ISession session) throws MetaDataException {
		return new IQueryClass[0];
	}

	public IQueryClass getQueryClass(String id, ISession session) throws MetaDataException {
		return null;
	}

	public IWFQueryClass[] getWFQueryClasses(ISession session) throws MetaDataException {
		return new IWFQueryClass[0];
	}

	public IWFQueryClass getWFQueryClass(String id, ISession session) throws MetaDataException {
		return null;
	}

	public IWFProcess getWFProcess(String id, ISession session) throws MetaDataException {
		return null;
	}

	public IWFProcess[] getWFProcesses(ISession session) throws MetaDataException {
		return new IWFProcess[0];
	}

	public IWFWorkBasketDefinition getWFWorkBasketDefinition(String id, ISession session) throws MetaDataException {
		return null;
	}

	public IWFWorkBasketDefinition[] getWFWorkBasketDefinitions(ISession session) throws MetaDataException {
		return new IWFWorkBasketDefinition[0];
	}

	public IDocumentTemplate[] getDocumentTemplates(ISession session) throws MetaDataException {
		return new IDocumentTemplate[0];
	}

	public IDocumentTemplate getDocumentTemplate(String id, ISession session) throws MetaDataException {
		return null;
	}

	public IFilingEnvironment[] getFilingEnvironments(ISession session) throws MetaDataException {
		return new IFilingEnvironment[0];
	}

	public IFilingEnvironment getFilingEnvironment(String id, ISession session) throws MetaDataException {
		return null;
	}

	public IStringMatrix[] getStringMatrices(ISession session) throws MetaDataException {
		return new IStringMatrix[0];
	}

	public IStringMatrix getStringMatrix(String name, ISession session) throws MetaDataException {
		return null;
	}

	public IResultDlg[] getResultDlgs(ISession session) throws MetaDataException {
		return new IResultDlg[0];
	}

	public IResultDlg getResultDlg(String id, ISession session) throws MetaDataException {
		return null;
	}

	public IWFResultDlg[] getWFResultDlgs(ISession session) throws MetaDataException {
		return new IWFResultDlg[0];
	}

	public IWFResultDlg getWFResultDlg(String id, ISession session) throws MetaDataException {
		return null;
	}

	public IAggregationSummary[] getAggregationSummaries(ISession session) throws MetaDataException {
		return new IAggregationSummary[0];
	}

	public IAggregationSummary getAggregationSummary(String id, ISession session) throws MetaDataException {
		return null;
	}

	public IGlobalSettings getGlobalSettings(ISession session) throws MetaDataException {
		return null;
	}
}
