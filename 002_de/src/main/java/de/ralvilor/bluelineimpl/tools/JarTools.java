package de.ralvilor.bluelineimpl.tools;

import de.ralvalix.tools.BluelineUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.commons.logging.Log;

/**
 * Static helpers for loading classes from extra class paths and reading jar entries.
 */
public class JarTools {

	/**
	 * Interner Logger
	 */
	private static final Log LOG = BluelineUtils.getLog("blueline.tools.jartools");

	/**
	 * Converts a ".class" resource path into a fully qualified class name.
	 */
	protected static String getClassName(String resourcename) {
		// The replace keeps the length, so cutting at the original length works; e.g.
		// "a/b/C.class" gives "a.b.C". The name must end in ".class".
		String result = resourcename.replace('/', '.');
		result = result.substring(0, resourcename.length() - ".class".length());
		return result;
	}

	/**
	 * Loads the class from the given class path and instantiates it if it implements the given interface.
	 */
	public static Object getInstance(String classPath, String className, Class intf)  {
		ClassLoader loader = null;
		try {
			loader = createClassLoader(classPath);
		} catch (MalformedURLException e) {
			LOG.error("Cannot create classloader for classpath: >" + classPath + "<",e);
			return null;
		}
		return getInstance(loader, className, intf);
	}
	
	/**
	 * Loads the class with the given loader and instantiates it if it implements the given interface.
	 */
	public static Object getInstance(ClassLoader loader, String className, Class intf)  {

		Class clazz = null;
		try {
			clazz = loader.loadClass(className);
		} catch (ClassNotFoundException exception) {
			LOG.error("Cannot load class <" + className +">. Class ignored.",exception);
			return null;
		}

		// Classes that do not implement intf yield null without a log entry; instantiation needs
		// an accessible no-arg constructor.
		if (intf.isAssignableFrom(clazz)) {
			try {
				return clazz.newInstance();
			} catch (Exception e) {
				LOG.error("Cannot create instance of class <" + clazz.getName() +">. Class ignored.",e);
				return null;
			}

		}
		return null;
	}
	
	/**
	 * Writes the jar entry with the given path into the given file.
	 */
	public static void extractFile(JarFile archive, String path, File out) throws IOException {
		InputStream inputStream = extractInputAsStream(archive, path);
		if (inputStream == null) {
			throw new IOException("file >"+ path +"< not found in jar");
		}
		// The output file is opened only after the entry is found, so a missing entry leaves out
		// untouched; copyStream closes both streams.
		OutputStream outputStream;
		try {
			outputStream = new BufferedOutputStream(new FileOutputStream(out));
		} catch (IOException e) {
			inputStream.close();
			throw e;
		}
		copyStream(inputStream, outputStream, true);
	}

	/**
	 * Returns a stream on the file entry with the given path, or null if there is none.
	 */
	public static InputStream extractInputAsStream(JarFile jarfile, String path) throws IOException {
		if (path == null) {
			return null;
		}
		ZipEntry entry;
		// Linear scan over all entries; directories never match, and the name must match exactly,
		// case included.
		Enumeration<JarEntry> en = jarfile.entries();
		while (en.hasMoreElements()) {
			entry = en.nextElement();
			if (!entry.isDirectory()) {
				if (entry.getName().equals(path)) {
					return jarfile.getInputStream(entry);
				}
			}
		}
		return null;
	}

	/**
	 * Copies the input stream into the output stream, optionally closing both.
	 */
	public static void copyStream(InputStream inputStream, OutputStream outputStream, boolean closeStreams) throws IOException {
		// Reads in 128-byte chunks until end of stream; with closeStreams false both streams stay
		// open for the caller.
		byte[] b = new byte[128];
		int le = 0;
		try {
			while ((le = inputStream.read(b)) != -1) {
				outputStream.write(b, 0, le);
			}
		} finally {
			if (closeStreams) {
				try {
					inputStream.close();
				} finally {
					outputStream.close();
				}
			}
		}
	}

	protected static ClassLoader createClassLoader(String deliveredadditionalClassPath) throws MalformedURLException {
		// The URLClassLoader gets the system class loader as parent.
		return new URLClassLoader(JarTools.getCLUrls(null, deliveredadditionalClassPath));
	}

	protected static ClassLoader createClassLoader(String jarFile, String deliveredadditionalClassPath) throws MalformedURLException {
		return new URLClassLoader(JarTools.getCLUrls(jarFile, deliveredadditionalClassPath));
	}

	/**
	 * Collects the URLs of the readable files named by the jar file and the class path.
	 */
	protected static URL[] getCLUrls(String jarFile, String deliveredadditionalClassPath) throws MalformedURLException {
		ArrayList<URL> urlList = new ArrayList<URL>();
		File jff;
	
		if (jarFile != null) {
			jff = new File(jarFile);
			if (jff.exists() && jff.canRead() && jff.isFile()){
				urlList.add(new URL("file://" + jff.getAbsoluteFile()));
			} else {
				LOG.error("JarFile " + jff.getAbsolutePath() + " doesn't exists.->ignored");
			}

		}

		if (deliveredadditionalClassPath != null) {
			String sep2use = null;
			// Separator choice: ';' if present, else ':', else File.pathSeparator; e.g. "a.jar:b.jar"
			// splits into two entries.
			if (deliveredadditionalClassPath.indexOf(';') >= 0){
				sep2use = ";";
			} else if (deliveredadditionalClassPath.indexOf(':') >= 0) {
				sep2use = ":";
			} else {
				sep2use = File.pathSeparator;
			}

			StringTokenizer classPath = new StringTokenizer(deliveredadditionalClassPath,sep2use);
			while (classPath.hasMoreTokens()) {
				String pathElement = classPath.nextToken();
				if (pathElement != null) {
					jff = new File(pathElement);
					// Missing, unreadable or non-file entries are logged and skipped, so the
					// result may be shorter or empty.
					if (jff.exists() && jff.canRead() && jff.isFile()){
						urlList.add(new URL("file://" + jff.getAbsoluteFile()));
					}  else {	
						LOG.error("JarFile " + jff.getAbsolutePath() + " doesn't exists.->ignored");
					}
				}
			}
		}

		URL[] urls = new URL[urlList.size()];
		urlList.toArray(urls);

		return urls;
	}

}
