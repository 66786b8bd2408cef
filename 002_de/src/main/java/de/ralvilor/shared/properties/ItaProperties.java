package de.ralvilor.shared.properties;

import com.sytavia.blueline.IProperties;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Settings in sections, read from an ini file:
 * <pre>
 * [Global]
 * ArchivServerName=archiv
 * ArchivPort=2000
 * </pre>
 * Blank lines and lines starting with ";" or "#" are skipped, as are lines without "=". Key and
 * value are trimmed; the value runs from the first "=" to the end of the line, so it may contain
 * "=". Keys before the first section go to the section "". Section and key names are matched
 * exactly, including case. An unset key reads as null.
 */
public class ItaProperties implements IProperties {

    /**
     * Section name to a HashMap of key to value.
     */
    private HashMap sections = new HashMap();

    public ItaProperties() {
    }

    /**
     * Reads the ini text from the stream (platform charset). The stream is not closed.
     */
    public ItaProperties(InputStream in) throws IOException {
        load(in);
    }

    /**
     * Reads the ini file of the given name.
     */
    public ItaProperties(String fileName) throws IOException {
        InputStream in = new FileInputStream(fileName);
        try {
            load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Copies all sections and keys; later changes to either object do not touch the other.
     */
    public ItaProperties(ItaProperties props) {
        Iterator it = props.sections.keySet().iterator();
        while (it.hasNext()) {
            Object section = it.next();
            this.sections.put(section, new HashMap((HashMap) props.sections.get(section)));
        }
    }

    public String getProperty(String section, String key) {
        HashMap keys = (HashMap) this.sections.get(section);
        if (keys == null)
            return null;
        return (String) keys.get(key);
    }

    public void setProperty(String section, String key, String value) {
        HashMap keys = (HashMap) this.sections.get(section);
        if (keys == null) {
            keys = new HashMap();
            this.sections.put(section, keys);
        }
        keys.put(key, value);
    }

    private void load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String section = "";
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
                continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int idx = line.indexOf('=');
            if (idx != -1) {
                setProperty(section, line.substring(0, idx).trim(), line.substring(idx + 1).trim());
            }
        }
    }
}
