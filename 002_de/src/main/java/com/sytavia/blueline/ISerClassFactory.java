/*
 * Creates every object a caller builds before or while talking to the server: document servers,
 * properties, documents, parts with their format entries, value and query descriptors, query
 * parameters, expressions and sort orders, overlays, signatures and watermarks. The examples use
 * RALVILORClassFactory as the implementation, get a server from a settings file stream, log in,
 * and then build documents, descriptors and parts with the session that server issued. Nothing
 * here holds state between calls; each method returns a new or looked-up object as its signature
 * shows. getFDEInstance and getValueInstance declare UnknownTypeException for type codes the
 * implementation does not know.
 */
package com.sytavia.blueline;

import com.sytavia.blueline.metaDataComponents.IArchiveDlg;
import com.sytavia.blueline.metaDataComponents.IQueryDlg;
import com.sytavia.blueline.signature.ISignature;
import com.sytavia.blueline.signature.ISignatureTools;
import com.sytavia.blueline.watermark.IWatermark;
import com.sytavia.blueline.watermark.IWatermarkContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Factory for the objects of the API.
 */
public interface ISerClassFactory {

	/**
	 * Builds a descriptor from its ID alone; ArchiveExample instead looks one up by name on the
	 * server.
	 */
	public IDescriptor getDescriptorInstance(String id);

	/**
	 * ArchiveExample passes {"INTUITIV"} with a range from the epoch to one day ahead.
	 */
	public IQueryParameter getQueryParameterInstance(String[] periNames, Date from, Date to);

	public IQueryParameter getQueryParameterInstance(ISession session, IQueryDlg queryDlg) throws BlueLineException;

	public IQueryParameter getQueryParameterInstance(ISession session, IQueryDlg queryDlg, IQueryExpression expr)
			throws BlueLineException;

	/**
	 * Same as above but with a query expression as well as the date range.
	 */
	public IQueryParameter getQueryParameterInstance(String[] periNames, IQueryExpression expr, Date from, Date to);

	/**
	 * Gives an empty value descriptor; the examples fill it with addValue and add it to a
	 * document.
	 */
	public IValueDescriptor getValueDescriptorInstance(IDescriptor desc) throws BlueLineException;

	public IValueDescriptor getValueDescriptorInstance(IDescriptor desc, IValue[] val) throws BlueLineException;

	public IValueDescriptor getValueDescriptorInstance(IDescriptor desc, String[] val) throws BlueLineException;

	/**
	 * Its result can be passed to IQueryParameter.addValueDescriptor because IQueryValueDescriptor
	 * extends IValueDescriptor.
	 */
	public IQueryValueDescriptor getQueryValueDescriptorInstance(IDescriptor desc) throws BlueLineException;

	/**
	 * @param fulltextEngine 1 (ASSA) or 2 (VERITY)
	 */
	public IQueryValueDescriptor getQueryValueDescriptorInstance(IDescriptor desc, int fulltextEngine)
			throws BlueLineException;

	public IDocumentID getDocumentIdInstance(String docID) throws BlueLineException;

	public IDocumentID getDocumentIdInstance(String[] initData) throws BlueLineException;

	/**
	 * Part data may be given as a byte array, a stream or a file; ArchiveExample passes text bytes
	 * with FDE type 2.
	 */
	public IDocumentPart getDocumentPartInstance(IFDE fde, byte[] rawData) throws BlueLineException;

	public IDocumentPart getDocumentPartInstance(IFDE fde, InputStream rawDataIn) throws BlueLineException;

	public IDocumentPart getDocumentPartInstance(IFDE fde, File rawFile) throws BlueLineException;

	public IDocument getDocumentInstance(IArchiveDlg archiveDlg, Date documentDate, ISession isession)
			throws BlueLineException;

	public IDocument getDocumentInstance(IArchiveDlg archiveDlg, ISession isession) throws BlueLineException;

	public IDocument getDocumentInstance(String periName, String archivMaskID, String archivMaskVersion,
			ISession isession) throws BlueLineException;

	/**
	 * ArchiveExample and ImportFilterTest pass "INTUITIV", the current date, "0000" and "0001"
	 * with the session.
	 */
	public IDocument getDocumentInstance(String periName, Date documentDate, String archivMaskID,
			String archivMaskVersion, ISession isession) throws BlueLineException;

	public IDocument getDocumentInstance(IDocumentID docID, String archivMaskID, String archivMaskVersion,
			ISession isession, int type) throws BlueLineException;

	public IDocument getDocumentInstance(IDocumentID docID, String archivMaskID, String archivMaskVersion,
			ISession isession) throws BlueLineException;

	public IDocumentServer getDocumentServerInstance();

	/**
	 * ArchiveExample passes a stream over the settings file and casts the result to
	 * DocumentServer.
	 */
	public IDocumentServer getDocumentServerInstance(InputStream props) throws BlueLineException;

	public IDocumentServer getDocumentServerInstance(String initString) throws BlueLineException;

	public IDocumentServer getDocumentServerInstance(IProperties props) throws BlueLineException;

	/**
	 * Takes ItaProperties by its fully qualified name from another package.
	 */
	public IDocumentServer getDocumentServerInstance(de.ralvilor.shared.properties.ItaProperties props) throws BlueLineException;

	public IDocumentServer getDocumentServerInstance(IProperties props, boolean useSSL) throws BlueLineException;

	public IProperties getPropertiesInstance();

	public IProperties getPropertiesInstance(IProperties props);

	/**
	 * Loads properties from a file name and may throw IOException while reading it.
	 */
	public IProperties getPropertiesInstance(String fileName) throws IOException;

	public IMarkerOverlay getMarkerOverlayInstance();

	public IFreehandOverlay getFreehandOverlayInstance();

	public INoteOverlay getNoteOverlayInstance();

	public ICommentOverlay getCommentOverlayInstance();

	public IArrowOverlay getArrowOverlayInstance();

	public IStampOverlay getStampOverlayInstance();

	/**
	 * One overlay factory per kind above, or one picked by a numeric type code.
	 */
	public IOverlay getOverlayInstance(int type);

	/**
	 * ArchiveExample asks for type 2 to build a text part.
	 */
	public IFDE getFDEInstance(int type) throws UnknownTypeException;

	public IOverlayLayer getOverlayLayerInstance(IOverlay ovl);

	public IValue getValueInstance(int valueType) throws UnknownTypeException;

	public IQueryExpression getExpressionInstance(IValueDescriptor desc) throws BlueLineException;

	public IQueryExpression getExpressionInstance(IDescriptor desc, IValue[] values) throws BlueLineException;

	public IQueryExpression getExpressionInstance(IAssaQueryValueDescriptor assaQVD) throws BlueLineException;

	public IQueryExpression getExpressionInstance(IQueryValueDescriptor desc, int op) throws BlueLineException;

	public IQueryExpression getExpressionInstance(IQueryValueDescriptor desc, int op, int fulltextEngine)
			throws BlueLineException;

	public IQueryExpression getExpressionInstance(IQueryValueDescriptor desc) throws BlueLineException;

	public IQueryExpression getExpressionInstance(IDescriptor desc, String[] values) throws BlueLineException;

	public IQueryExpression getExpressionInstance(IDescriptor desc, String[] values, int fulltextEngine)
			throws BlueLineException;

	/**
	 * Combines two expressions, or wraps one, using an int operator code.
	 */
	public IQueryExpression getExpressionInstance(IQueryExpression expr1, IQueryExpression expr2, int op);

	public IQueryExpression getExpressionInstance(IQueryExpression expr, int op);

	/**
	 * Builds an expression directly from a raw where-clause string.
	 */
	public IQueryExpression getExpressionInstance(String whereClause);

	public IOrderByExpression getOrderByExpressionInstance();

	public IOrderByExpression getOrderByExpressionInstance(IDescriptor desc, boolean asc);

	public IOrderByExpression getOrderByExpressionInstance(IAssaQueryValueDescriptor assaQVD, boolean asc)
			throws BlueLineException;

	public String getVersion();

	/**
	 * A signature covering partCount parts starting at firstPartDoc, with its signature bytes and
	 * date.
	 */
	public ISignature getSignatureInstance(ISignatureTools sigTools, long firstPartDoc, long partCount,
			byte[] signature, Date signDate) throws BlueLineException;

	public IWatermarkContainer getWatermarkContainerInstance();

	public IWatermark getWatermarkInstance(int type) throws BlueLineException;
}
