package ru.og.libog;

/**
 * Enumeration for filename extensions
 * 
 */
public interface FileExtension {
}
