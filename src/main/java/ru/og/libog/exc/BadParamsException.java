/*
 * Checked exception with no members beyond its serialization version number.
 */
package ru.og.libog.exc;

public class BadParamsException extends Exception {
	private static final long serialVersionUID = 1L;
}
