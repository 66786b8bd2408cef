package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IFDE;
import com.sytavia.blueline.IQueryResultAggregationConfiguration;
import com.sytavia.blueline.IQueryResultClusterConfiguration;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.metaDataComponents.IGlobalScript;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Marks logic needed for internal, as it provides additional methods which can be useful for internal object creation.
 *
 */
public interface IInternalFactory extends ISerClassFactory {
	
	/**
	 * Builds a document part from a file.
	 */
	public IDocumentPart getDocumentPartInstance(IFDE fde, File f) throws BlueLineException;
	
	/**
	 * Stream overload without a known length. Note that the parameter order differs from the file
	 * overload above.
	 */
	public IDocumentPart getDocumentPartInstance(InputStream inputStream, IFDE fde) throws BlueLineException;
	
	/**
	 * Stream overload with an explicit stream length.
	 */
	public IDocumentPart getDocumentPartInstance(InputStream inputStream, IFDE fde, long streamLength) throws BlueLineException;

	/**
	 * Return the factory type (see Factory)
	 */
	public String getFactoryType();
	
	/**
	 * Create a new global script instance
	 * 
	 * @param session the session
	 * @return new script instance
	 */
	public IGlobalScript createGlobalScriptInstance(ISession session) throws BlueLineException;
	
	/**
	 * The cluster configuration takes an ID and its field names.
	 */
	public IQueryResultClusterConfiguration createQueryResultClusterConfiguration(String id, List<String> fields);
	
	
	/**
	 * Aggregation configuration with an explicit ID.
	 */
	public IQueryResultAggregationConfiguration createQueryResultAggregationConfiguration(String id, IDescriptor column, List<String> metrics);

	/**
	 * The same as above but without an ID argument.
	 */
	public IQueryResultAggregationConfiguration createQueryResultAggregationConfiguration(IDescriptor column, List<String> metrics);
}
