/*
 * Looks up localized texts by key in the resource bundle whose name a subclass sets, and fills
 * numbered %n placeholders with the given parameters. The bundle is chosen by the session's locale
 * when a session with a locale is given, otherwise by the default locale. If the bundle or the key
 * cannot be found, a small built-in English default text is used instead, or else the key itself,
 * with the same substitution. The default map is built once, on first need, under a lock and
 * published through a volatile field.
 */
package de.ralvalix.messages;

import com.sytavia.blueline.ISession;

import java.util.HashMap;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class MessageBase {

	private static final Log log = LogFactory.getLog(MessageBase.class);
	
	protected String resourceBundleName = null;
	private volatile HashMap<String, String> defaultTexts = null;
	
	/**
	 * For a non-null key this never returns null: a failed bundle lookup falls back to
	 * getDefaultText, which ends with the key itself.
	 */
	public String getMessage(ISession session, String key, boolean quiet, String... params) {
		String msg = getMessage(this.resourceBundleName, session, key, quiet, params);
		if (msg == null) {
			msg = getDefaultText(key, params);
		}
		return msg;
	}
	
	public String getMessage(ISession session, String key, String... params) {
		return getMessage(session, key, false, params);
	}

	public String getMessage(String key, String... params) {
		return getMessage((ISession)null, key, params);
	}

    protected String getMessage(String resourceBundleName, ISession session, String key, boolean quiet, String... params) {
        ResourceBundle bundle;
        String msg = null;
        try {
            if (session != null && session.getLocale() != null) {
                bundle = ResourceBundle.getBundle(resourceBundleName, session.getLocale());
            } else {
                bundle = ResourceBundle.getBundle(resourceBundleName);
            }
        } catch (Exception e) {
            log.error("Exception in opening MessageBundle: " + resourceBundleName, e);
            return null;
        }
        try {
            msg = bundle.getString(key);
        } catch (RuntimeException e) {
            if (!quiet) {
                log.warn("Exception in retrieving key: " + key + " from MessageBundle:" + resourceBundleName, e);
            }
            return null;
        }
        return replaceParams(msg, params);
    }

	/**
	 * Replaces %1 with params[0], %2 with params[1], and so on, skipping null entries; for example
	 * "Page %1 of %2" with "3" and "9" gives "Page 3 of 9".
	 */
	protected static String replaceParams(String msg, String[] params) {
		if (params == null || params.length == 0) {
			return msg;
		}
		for (int i=0; i<params.length; i++) {
			if (params[i] != null) {
				msg = msg.replace("%"+(i+1), params[i]);
			}
		}
		return msg;
	}

	private static void addText(HashMap<String, String> texts, String key, String value) {
		texts.put(key, value);
	}

	private synchronized void initDefaultTexts() {
		if (defaultTexts == null) {
			HashMap<String, String> texts = new HashMap<String, String>();
			addText(texts, "ERR_PDF_PROTECTED", "Error: PDF file cannot be displayed, because it is protected by a password");
			addText(texts, "ERR_FORMAT_NOT_SUPPORTED", "Error: Document format \"%1\" cannot be shown as PDF.");
			addText(texts, "ERR_CANNOT_CREATE_DOCUMENTPART", "Can't create documentpart: ");
			defaultTexts = texts;
		}
	}

	protected String getDefaultText(String key, String[] params) {
		if (defaultTexts == null) {
			initDefaultTexts();
		}
		String msg = defaultTexts.get(key);
		if (msg != null) {
			return replaceParams(msg, params);
		}
		return replaceParams(key, params);
	}

}
