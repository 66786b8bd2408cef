package de.ralvilor.bluelineimpl.config;

import com.sytavia.blueline.openapi.IArchiveListener;
import com.sytavia.blueline.openapi.IDocIDQueryListener;
import com.sytavia.blueline.openapi.IDocumentPartListener;
import com.sytavia.blueline.openapi.IInitListener;
import com.sytavia.blueline.openapi.IKeyChangeListener;
import com.sytavia.blueline.openapi.ILoginListener;
import com.sytavia.blueline.openapi.IQueryActionListener;
import com.sytavia.blueline.openapi.IQueryListener;

import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.shared.properties.ItaProperties;

import java.lang.reflect.Array;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Section [OpenApi]: the listener classes DocumentServer calls. Each key holds class names
 * separated by ","; QueryActionListener holds one. The classes need a public no-argument
 * constructor. They are created once, on the first call of a getter; a class that cannot be
 * created, or is no listener of the kind, is logged and left out. A getter answers an empty array when no
 * listener of its kind is there.
 */
public class OpenApiConfig {

	static final String SECTION = "OpenApi";

	private static Logger logger = Logger.getLogger("blueline.config");

	private String initListenerClasses;

	private String loginListenerClasses;

	private String keyChangeListenerClasses;

	private String archiveListenerClasses;

	private String queryListenerClasses;

	private String didQueryListenerClasses;

	private String docPartListenerClasses;

	private String queryActionListenerClass;

	private boolean listenersCreated = false;

	private IInitListener[] initListener;

	private ILoginListener[] loginListener;

	private IKeyChangeListener[] keyChangeListener;

	private IArchiveListener[] archiveListener;

	private IQueryListener[] queryListener;

	private IDocIDQueryListener[] didQueryListener;

	private IDocumentPartListener[] docPartListener;

	private IQueryActionListener queryActionListener;

	/**
	 * The document server these settings were last handed to.
	 */
	private DocumentServer documentServer = null;

	OpenApiConfig(ItaProperties props) {
		this.initListenerClasses = BLConfig.getString(props, SECTION, "InitListener", null);
		this.loginListenerClasses = BLConfig.getString(props, SECTION, "LoginListener", null);
		this.keyChangeListenerClasses = BLConfig.getString(props, SECTION, "KeyChangeListener", null);
		this.archiveListenerClasses = BLConfig.getString(props, SECTION, "ArchiveListener", null);
		this.queryListenerClasses = BLConfig.getString(props, SECTION, "QueryListener", null);
		this.didQueryListenerClasses = BLConfig.getString(props, SECTION, "DidQueryListener", null);
		this.docPartListenerClasses = BLConfig.getString(props, SECTION, "DocPartListener", null);
		this.queryActionListenerClass = BLConfig.getString(props, SECTION, "QueryActionListener", null);
	}

	public IInitListener[] getInitListener() {
		createListeners();
		return initListener;
	}

	public ILoginListener[] getLoginListener() {
		createListeners();
		return loginListener;
	}

	public IKeyChangeListener[] getKeyChangeListener() {
		createListeners();
		return keyChangeListener;
	}

	public IArchiveListener[] getArchiveListener() {
		createListeners();
		return archiveListener;
	}

	public IQueryListener[] getQueryListener() {
		createListeners();
		return queryListener;
	}

	public IDocIDQueryListener[] getDidQueryListener() {
		createListeners();
		return didQueryListener;
	}

	public IDocumentPartListener[] getDocPartListener() {
		createListeners();
		return docPartListener;
	}

	public IQueryActionListener getQueryActionListener() {
		createListeners();
		return queryActionListener;
	}

	/**
	 * Called by DocumentServer once its init succeeded.
	 */
	public void setDocumentServerReferenzes(DocumentServer documentServer) {
		this.documentServer = documentServer;
	}

	private synchronized void createListeners() {
		if (listenersCreated)
			return;
		initListener = (IInitListener[]) createListeners(initListenerClasses, IInitListener.class);
		loginListener = (ILoginListener[]) createListeners(loginListenerClasses, ILoginListener.class);
		keyChangeListener = (IKeyChangeListener[]) createListeners(keyChangeListenerClasses,
				IKeyChangeListener.class);
		archiveListener = (IArchiveListener[]) createListeners(archiveListenerClasses,
				IArchiveListener.class);
		queryListener = (IQueryListener[]) createListeners(queryListenerClasses, IQueryListener.class);
		didQueryListener = (IDocIDQueryListener[]) createListeners(didQueryListenerClasses,
				IDocIDQueryListener.class);
		docPartListener = (IDocumentPartListener[]) createListeners(docPartListenerClasses,
				IDocumentPartListener.class);
		IQueryActionListener[] queryAction = (IQueryActionListener[]) createListeners(
				queryActionListenerClass, IQueryActionListener.class);
		queryActionListener = queryAction.length == 0 ? null : queryAction[0];
		listenersCreated = true;
	}

	/**
	 * @return an array of the given listener type, empty when none is set or could be created
	 * (the login listeners are read without a null check)
	 */
	private Object[] createListeners(String classNames, Class type) {
		Vector listeners = new Vector();
		StringTokenizer tokens = new StringTokenizer(classNames == null ? "" : classNames, ",");
		while (tokens.hasMoreTokens()) {
			String className = tokens.nextToken().trim();
			if (className.length() == 0)
				continue;
			try {
				listeners.addElement(type.cast(Class.forName(className).newInstance()));
			} catch (Exception e) {
				logger.error("Cannot create listener " + className, e);
			}
		}
		Object[] result = (Object[]) Array.newInstance(type, listeners.size());
		listeners.copyInto(result);
		return result;
	}
}
