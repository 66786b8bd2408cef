/*
 * Declares a source of raw bytes for a document part, set up through an init call taking a string.
 * Data is read either whole or within two long bounds, as a byte array or as an InputStream. Every
 * member declares OpenApiException.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.openapi.OpenApiException;

import java.io.InputStream;

public interface IRawDataListener {
	public void init(String paramString) throws OpenApiException;
	public byte[] getRawData(IDocumentPartForListener paramIDocumentPartForListener) throws OpenApiException;
	public byte[] getRawData(IDocumentPartForListener paramIDocumentPartForListener, 
			long paramLong1, long paramLong2) throws OpenApiException;
	public InputStream getRawDataAsStream(IDocumentPartForListener paramIDocumentPartForListener) throws OpenApiException;
	public InputStream getRawDataAsStream(IDocumentPartForListener paramIDocumentPartForListener, 
			long paramLong1, long paramLong2) throws OpenApiException;
}
