package de.ralvilor.bluelineimpl.metadata;

import com.sytavia.blueline.MetaDataException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IDefaultMetaDataSource;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataDescriptor;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataSource;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages all meta data sources and the default source and generates IMetaData and IMetaDataDescriptor instances for the various types.<BR/>
 */
public class MetaDataManager {

	/**
	 * Instance for default meta data
	 */
	protected IDefaultMetaDataSource defaultSource;

	/**
	 * All registered Sources for special types
	 */
	protected Hashtable type2source;

	/**
	 * Mapping between meta data descriptor classes and the meta data sources to handle them
	 */
	protected Hashtable class2source;

	/**
	 * Default constructor, creates an instance to handle meta data requests.
	 * @param source an instance to handle default meta data.
	 */
	public MetaDataManager(IDefaultMetaDataSource source) {
		// The default source's descriptor class maps to the default source.
		defaultSource = source;
		type2source = new Hashtable();
		class2source = new Hashtable();
		class2source.put(defaultSource.getMetaDataDescriptorInstance().getClass(), defaultSource);
	}

	/**
	 * Constructor for the meta data manager.
	 * Calls the init method on the default meta data source which initializes the default meta data storage case.
	 * @param defSourceClass name of the default source to be used
	 * @param metaDataDir argument passed to init of IDefaultMetaDataSource, can be everything a meta data source needs to initialize itself. Usually this is
	 * a file system path to the root directory for meta data.
	 */
	public MetaDataManager(String defSourceClass, String metaDataDir, IDescriptorValueTransformator transformator, String serverKey) throws MetaDataException {
		try {
			// The class needs a public no-argument constructor. Any failure to load or create it
			// is wrapped in MetaDataException; init runs only after creation succeeded.
			Class clazz = Class.forName(defSourceClass);
			defaultSource = (IDefaultMetaDataSource)clazz.newInstance();
		}
		catch (Exception e) {
			throw new MetaDataException(e);
		}
		defaultSource.init(metaDataDir, transformator, serverKey);
		type2source = new Hashtable();
		class2source = new Hashtable();
		class2source.put(defaultSource.getMetaDataDescriptorInstance().getClass(), defaultSource);
	}

	/**
	 * Get the meta data source to handle this descriptor.
	 * @param desc identifies the meta data, used to obtain the apropriate source to handle the request.
	 * @return a meta data source that is able to handle this meta data.
	 */
	@SuppressWarnings("rawtypes")
	public IMetaDataSource getSource4Desc(IMetaDataDescriptor desc) {
		// Sources registered for the descriptor's type are tried newest first, and the first whose
		// canHandle accepts wins. Without a type, without registered sources, or when none
		// accepts, the default source is returned.
		IMetaDataSource ret = (IMetaDataSource)class2source.get(desc.getClass());
		if (desc.getType() != null) {
			Vector v = (Vector)type2source.get(desc.getType());
			if (v == null) {
				return defaultSource;
			}
			for (int i = v.size()-1; i >= 0; i--) {
				ret = (IMetaDataSource)v.elementAt(i);
				if (ret.canHandle(desc)) {
					return ret;
				}
			}
		}
		return defaultSource;
	}

	/**
	 * Gets the apropriate meta data source to handle a special type.
	 * @param type is the identifier for the instance handling such meta data, if type 
	 * is not null and no source registered for this type a descriptor to handle it will have make use of the default source.
	 * @return the IMetaDataSource instance to handle the request
	 */
	@SuppressWarnings("rawtypes")
	protected IMetaDataSource getSource4Type(String type) {
		// A null type always goes to the default source.
		if (type == null) {
			return defaultSource;
		}
		Vector v = (Vector)type2source.get(type);
		if (v == null) {
			return defaultSource;
		} else {
			// Returns the most recently registered source for the type without asking canHandle.
			return (IMetaDataSource)v.elementAt(v.size()-1);
		}
	}

	/**
	 * Register a meta data source for a special type impl.
	 * @param source the meta data source.
	 */
	@SuppressWarnings("unchecked")
	public void registerSource(IMetaDataSource source) {
		// The source is appended once per managed type; registering it again adds a second copy,
		// which is then tried first.
		String[] types = source.getManagedTypes();
		for (int i = 0; i < types.length; i++) {
			String type = types[i];
			Vector v = (Vector)type2source.get(type);
			if (v == null) {
				v = new Vector();
				type2source.put(type, v);
			}
			v.add(source);
		}
	}

	/**
	 * Generates an instance of the descriptor for the apropriate type.
	 * @param type identifies the apropriate type and meta data source
	 * @return a descriptor instance
	 */
	public IMetaDataDescriptor getMetaDataDescriptorInstance(String type) {
		// The type is set on the descriptor even when the default source created it; null is
		// passed through.
		IMetaDataSource source = getSource4Type(type);
		IMetaDataDescriptor desc = source.getMetaDataDescriptorInstance();
		desc.setType(type);
		return desc;
	}

}
