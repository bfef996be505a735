package ru.og.libog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Constants for IO operations
 */
public abstract class IO {
	/** We need 2^10 bytes to make one kilobyte */
	public static final int KILOBYTE = 1024;

	/** 8k buffer. */
	public static final int BUF_SIZE_8K = KILOBYTE * 8;

	/** Charset. */
	public static final Charset UTF8 = Charset.forName("UTF-8");

	/** Line feed (newline). */
	public static final char LF = '\n';

	/**
	 * Allocate 1K buffer (some times it is essential to read in small portions).
	 * @return allocated buffer.
	 */
	public static byte[] alloc1KBuf() {
		// A fresh array each call, so buffers are never shared between callers.
		return new byte[KILOBYTE];
	}

	/**
	 * Allocate 8K buffer.
	 * @return allocated buffer.
	 */
	public static byte[] alloc8KBuf() {
		return new byte[BUF_SIZE_8K];
	}

	/**
	 * Read input to the String.
	 * @param fnew - input stream. It is closed before return.
	 * @return loaded configstring
	 * @throws IOException loading failed
	 */
	public static String readAll(final InputStream fnew) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		readAndWrite(fnew, baos);
		// Decodes with the platform default charset, not UTF8.
		return baos.toString();
	}

	/**
	 * Read from one stream and write to another.
	 * @param fnew - input stream
	 * @param baos - output stream
	 * @throws IOException - cannot read or write
	 */
	public static void readAndWrite(final InputStream fnew, final OutputStream baos)
			throws IOException {
		final byte[] scache = IO.alloc8KBuf();
		// len is local, so concurrent calls keep their own count.
		int len;
		while ((len = fnew.read(scache)) != -1) {
			baos.write(scache, 0, len);
		}
		// Closes both streams even though this method did not open them; callers must not reuse
		// them.
		fnew.close();
		baos.close();
	}

	/**
	 * Read file to buffer.
	 * @param path - full filepath
	 * @return read buffer
	 * @throws IOException - fail
	 */
	public static byte[] readFile(final String path) throws IOException {
		final File readFile = new File(path);
		final InputStream in = new FileInputStream(readFile);
		final byte[] buff = IO.alloc8KBuf();
		// Reads the whole file in 8K portions; the returned buffer holds exactly the bytes read.
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n;
		while ((n = in.read(buff)) != -1) {
			out.write(buff, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * Read 1K to buffer
	 * @param fnew - input stream
	 * @return string with data read
	 * @throws IOException - if cannot read
	 */
	public static String readOneTime(final InputStream fnew) throws IOException {
		final byte[] scache = IO.alloc1KBuf();
		// A single read may return fewer bytes than available; only what arrived is converted.
		final int len = fnew.read(scache);
		if (len == -1) {
			throw new IOException("end of stream");
		}

		// Decodes with the platform default charset.
		return new String(scache, 0, len);
	}
}
