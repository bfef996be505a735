package ru.og.libog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Properties;

/**
 * File utility files
 * 
 */
public abstract class Fl {
	/** Dot. */
	public static final String DOT = ".";
	/** Comment sign in configuration file. */
	public static final String COMMENT_SIGN = "#";

	/**
	 * Delete all comments from block of bytes read from file
	 * @param bytesRead - array with file content
	 * @return - collection of lines, ready to use
	 */
	public static Collection<String> cropComments(final byte[] bytesRead) {
		// Decodes with the platform default charset, and splits on CRLF or bare LF line endings.
		final String haystack = new String(bytesRead);
		final String[] lines = haystack.split("\r?\n");
		final Collection<String> resultLines = new LinkedList<String>();
		for (final String line : lines) {
			// Only lines whose first character is the sign count as comments; indented ones are
			// kept.
			if (!line.startsWith(COMMENT_SIGN)) {
				resultLines.add(line);
			}
		}
		return resultLines;
	}

	/**
	 * @param first - first part
	 * @param others - others parts
	 * @return - File(fullpath)
	 */
	public static File file(final File first, final String... others) {
		return new File(path(first, others));
	}

	/**
	 * @param others - parts of full path
	 * @return - File(full path)
	 */
	public static File file(final String... others) {
		return new File(path(others));
	}

	/**
	 * getFileName.
	 * @param filename - first part
	 * @param extension - extension
	 */
	public static String filename(final String filename, final FileExtension extension) {
		// Example: "photo" with PNG gives "photo.png".
		return filename + DOT + extension.toString();
	}

	/**
	 * Get full absolute path
	 * @param first - first part
	 * @param others - others parts
	 * @return - full path
	 */
	public static String path(final File first, final String... others) {
		// The absolute path of the first part is prepended, so the result is absolute even if
		// first was relative.
		return path(Col.insertFirst(first.getAbsolutePath(), others));
	}

	/**
	 * Get full absolute path
	 * @param others - parts of full path
	 * @return - full path
	 */
	public static String path(final String... others) {
		final StringBuilder result = new StringBuilder("");
		for (final String f : others) {
			// Every part gets a trailing separator; the last one is removed below.
			result.append(f).append(File.separator);
		}
		// With no parts the builder is empty and this throws StringIndexOutOfBoundsException.
		result.deleteCharAt(result.length() - 1);
		return result.toString();
	}

	/**
	 * Read propertes from file.
	 * @param name - filename
	 * @return - properties
	 * @throws IOException - failed
	 */
	public static Properties properties(final String name) throws IOException {
		final Properties properties = new Properties();
		// FileReader uses the platform default charset rather than the ISO-8859-1 that Properties
		// assumes for streams.
		final Reader reader = new FileReader(name);
		properties.load(reader);
		// Not reached if load throws, leaving the reader open.
		reader.close();
		return properties;
	}

	/**
	 * Save properties to file.
	 * @param filename - filename
	 * @param properties - properties
	 * @throws IOException - fail
	 */
	public static void saveProperties(final String filename, final Properties properties)
			throws IOException {
		final OutputStream fos = new FileOutputStream(filename);
		// An empty comment still writes a comment line, followed by a timestamp line.
		properties.store(fos, "");
		fos.close();
	}
}
