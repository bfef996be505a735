package ru.pelnorex.netlib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import wj.app.lib.logger.Logger;

/**
 * Static helpers; the command counter is shared across the process without synchronisation.
 */
public class NetUtils {
	/**
	 * Алгоритм хеширования по умолчанию 
	 */
	private static final String DEFAULT_ALGORITHM = "MD5";

	/**
	 * Внутренний счетччик номеров комманды 
	 */
	private static int num = 1;


	/** 
	 * Получение хеша файла по алгоритму {@link #getDefaultAlgorithm()}
	 * 
	 * @param file Обьект файла
	 * @return - Хеш файла 
	 */
	public static String getDefaultHash(File file) {
		return getHash(file, DEFAULT_ALGORITHM);
	}
	
	/** 
	 * Получение алгоритма по умолчанию
	 * 
	 * @return - Названеи алгоритма
	 */
	public static String getDefaultAlgorithm() {
		return DEFAULT_ALGORITHM;
	}
	
	/** 
	 * Получение хеша файла
	 * 
	 * @param file Обьект файла
	 * @return - Хеш файла 
	 */
	public static String getHash(File file, String algorithm) {
		
		// All failures are logged and turn into an empty string, so callers must treat "" as no
		// hash.
		try (FileInputStream inputStream = new FileInputStream(file)) {
			StringBuilder sb = new StringBuilder();
			// The stream is closed on every path when the try block exits.
			
			MessageDigest digest = MessageDigest.getInstance(algorithm);

			byte[] bytes = new byte[512 * 1024];
			int read = -1;
			// Stops on a zero-length read as well as end of file.
			while ((read = inputStream.read(bytes)) > 0) {
				digest.update(bytes, 0, read);
			}

			byte[] messageDigest = digest.digest();

			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF keeps negative bytes from sign-extending; each byte gives two
				// lowercase hex digits, 32 for MD5.
				sb.append(String.format("%02x", (0xFF & aMessageDigest)));
			}

			return sb.toString();
		} 
		catch (NoSuchAlgorithmException e) {Logger.instance().e(e.getMessage());}
		catch (FileNotFoundException e) {Logger.instance().e(e.getMessage());}
		catch (IOException e) {Logger.instance().e(e.getMessage());}
		
		return "";
	}
	
	/** 
	 * Получение номера следующей комманды
	 *  
	 * @return - Номер следующей комманды
	 */
	public static int getNextCommandNum() {
		// Incremented before returning, so the first value handed out is 2.
		num++;
		// num can never exceed MAX_VALUE, so this resets only when it reaches it exactly, wrapping
		// back to 1.
		if (num >= Integer.MAX_VALUE)
			num = 1;
		
		return num;
	}
}
