/*
 * Declares access to a rendering service: sessions keyed by a signature string, stream URLs and
 * input streams, keep-alive calls and version info.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.imagingservice.ImagingServiceException;

import java.io.InputStream;

public interface IInternalRenderServiceWrapper {
	public abstract InputStream getStream(String streamURL);
	
	public abstract int endSession(String streamURL) throws ImagingServiceException;
	
	public abstract String getStreamURL(String pdmaSignature);
	
	public abstract ImagingServiceVersion getVersionInfo();
	
	public abstract long keepAlive(String pdmaSignature);
	
	/**
	 * Returns a wrapper of this same type; startSession and endSession are the only members
	 * declaring ImagingServiceException.
	 */
	public abstract IInternalRenderServiceWrapper startSession(String pdmaSignature) throws ImagingServiceException;
}
