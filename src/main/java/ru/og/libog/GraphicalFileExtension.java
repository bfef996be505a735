package ru.og.libog;

/**
 * Extension for graphical files.
 */
public enum GraphicalFileExtension implements FileExtension {
	/** Portable Network Graphics. Lossless compression. */
	PNG,
	/** High-resolution photography. Lossy compression. */
	JPG;

	@Override
	public String toString() {
		// Lower case matches the usual file suffix, e.g. JPG gives "jpg".
		return this.name().toLowerCase();
	}
}
